/*
 * Maps each input byte to the character one above its unsigned value, and each character back to
 * the byte one below it, one unit per call. Both directions return 1 on success and -1 on failure.
 */
package com.wm.g11n.io.charset;

import com.wm.g11n.ui.DEBUG;

import java.nio.BufferUnderflowException;
import java.nio.charset.CoderResult;
import java.nio.charset.MalformedInputException;

/**
 * Demonstration charset helper: decoding shifts each byte up by one,
 * encoding shifts each character down by one.
 */
public class DemoCharsetHelper extends CharsetHelper 
{
	public void initImpl(CharsetData data)
	{

	}
	
	
	public int decoderDecode(ByteInput buffer, CharOutput output, boolean stopOnChange)
	{
		int read = 0;
		try
		{
			// The mask keeps the value in 0..255, so byte 0xff becomes 255 and decodes to char
			// 0x100 rather than to a negative value.
			read = 0xff & buffer.getNextByte();
		}
		catch(BufferUnderflowException e)
		{
			lastError = CoderResult.UNDERFLOW;
			DEBUG.println("... underflow");
			return -1;
		}
		DEBUG.println("DemoCharsetHelper: decoderDecode: received byte: "+Integer.toHexString(read));
		char c = (char)(read + 1);
		output.put(c);
		DEBUG.println("... and wrote "+Integer.toHexString(c));
		return 1;		
	}

	public boolean encoderCanEncode(CharInput input)
	{
		return true;
	}
	
	public int encoderGetOutputSize(CharInput input, boolean includeShifts)
	{
		return 1;
	}

	
	public int encoderEncode(CharInput input, boolean flush, ByteOutput output)
	{
		try
		{
			int c = input.getNextChar32();
			--c;
			// The clamp makes code point 0 encode like code point 1, both to byte 0x00.
			if(c < 0)
				c = 0;
			// Only code points up to 0x100 fit; for example, 0x100 minus one gives 255, which is
			// written as byte 0xff.
			if(c > 255)
				return -1;
			byte b = (byte)(c & 0xff);
			output.put(b);
			DEBUG.println("... and write byte "+Integer.toHexString(b));
			return 1;
		}
		catch(MalformedInputException e)
		{
			return -1;
		}
	}
}
