package com.wm.util.codec;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes a value tree to a stream and reads it back. A value is null, a String, a byte[], an
 * IData (its entries in order, keys and values alike coded as values) or an IDataPortable (its
 * class name and its getAsData contents; it is rebuilt with the public no-arg constructor and
 * setFromData). Each value starts with a one-byte tag; lengths and counts are 4-byte ints.
 * Decoded IData objects are plain ones from IDataFactory, whatever class was written.
 */
public class BinaryCodec
{
	private static final int NULL = 0;
	private static final int STRING = 1;
	private static final int BYTES = 2;
	private static final int DATA = 3;
	private static final int PORTABLE = 4;

	public BinaryCodec()
	{
	}

	/**
	 * Writes the value; the stream is flushed but not closed.
	 */
	public void encode(Object inValue, OutputStream inOut, SimpleReferenceManager inRefs)
		throws IOException
	{
		DataOutputStream out = new DataOutputStream(inOut);
		write(inValue, out);
		out.flush();
	}

	/**
	 * Reads one value; the stream is not closed.
	 */
	public Object decode(InputStream inIn, SimpleReferenceManager inRefs)
		throws IOException
	{
		return read(new DataInputStream(inIn));
	}

	private void write(Object inValue, DataOutputStream out) throws IOException
	{
		if (inValue == null)
		{
			out.writeByte(NULL);
		}
		else if (inValue instanceof String)
		{
			out.writeByte(STRING);
			writeBytes(((String) inValue).getBytes(StandardCharsets.UTF_8), out);
		}
		else if (inValue instanceof byte[])
		{
			out.writeByte(BYTES);
			writeBytes((byte[]) inValue, out);
		}
		else if (inValue instanceof IDataPortable)
		{
			out.writeByte(PORTABLE);
			writeBytes(inValue.getClass().getName().getBytes(StandardCharsets.UTF_8), out);
			writeData(((IDataPortable) inValue).getAsData(), out);
		}
		else if (inValue instanceof IData)
		{
			out.writeByte(DATA);
			writeData((IData) inValue, out);
		}
		else
		{
			throw new IOException("BinaryCodec cannot encode " + inValue.getClass().getName());
		}
	}

	private void writeBytes(byte[] inBytes, DataOutputStream out) throws IOException
	{
		out.writeInt(inBytes.length);
		out.write(inBytes);
	}

	private void writeData(IData inData, DataOutputStream out) throws IOException
	{
		int count = 0;
		IDataCursor csr = inData.getCursor();
		for (boolean more = csr.first(); more; more = csr.next())
			count++;
		out.writeInt(count);
		for (boolean more = csr.first(); more; more = csr.next())
		{
			write(csr.getKey(), out);
			write(csr.getValue(), out);
		}
		csr.destroy();
	}

	private Object read(DataInputStream in) throws IOException
	{
		int tag = in.readByte();
		switch (tag)
		{
		case NULL:
			return null;
		case STRING:
			return new String(readBytes(in), StandardCharsets.UTF_8);
		case BYTES:
			return readBytes(in);
		case DATA:
			return readData(in);
		case PORTABLE:
			String className = new String(readBytes(in), StandardCharsets.UTF_8);
			IData data = readData(in);
			IDataPortable obj;
			try
			{
				obj = (IDataPortable) Class.forName(className).getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException | ClassCastException e)
			{
				throw new IOException("BinaryCodec cannot rebuild " + className, e);
			}
			obj.setFromData(data);
			return obj;
		default:
			throw new IOException("BinaryCodec: unknown tag " + tag);
		}
	}

	private byte[] readBytes(DataInputStream in) throws IOException
	{
		int len = in.readInt();
		if (len < 0)
			throw new IOException("BinaryCodec: negative length " + len);
		byte[] bytes = new byte[len];
		in.readFully(bytes);
		return bytes;
	}

	private IData readData(DataInputStream in) throws IOException
	{
		IData data = IDataFactory.create();
		IDataCursor csr = data.getCursor();
		int count = in.readInt();
		for (int i = 0; i < count; i++)
		{
			Object key = read(in);
			if ((key != null) && !(key instanceof String))
				throw new IOException("BinaryCodec: key is not a String");
			csr.insertAfter((String) key, read(in));
		}
		csr.destroy();
		return data;
	}
}
