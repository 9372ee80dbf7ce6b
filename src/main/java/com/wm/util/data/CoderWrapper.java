package com.wm.util.data;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;

/**
 * A wrapper class which wraps a Object in IData.
 * 
 */
public class CoderWrapper implements IDataPortable {

	private Object _object;

	/**
	 * Default constructor.
	 */
	public CoderWrapper()
	{
	}

	/**
	 * Constructs a CoderWrapper with the parameter.
	 * 
	 * @param obj
	 *            Java object(ex, byte[], Values,...) which to be encoded
	 */
	public CoderWrapper(Object obj)
	{
		_object = obj;
	}

	/**
	 * Returns an IData holding the wrapped Java object under
	 * "CODEDOBJECT".
	 */
	public IData getAsData()
	{
		IData idata = new Mem();
		IDataCursor ic = idata.getCursor();
		// The key must match the one setFromData reads. A null object is stored as a null value.
		ic.insertAfter("CODEDOBJECT", _object);
		ic.destroy();
		return idata;
	}

	/**
	 * Sets the wrapped object from the "CODEDOBJECT" entry of the IData,
	 * if present.
	 */
	public void setFromData(IData idata)
	{
		IDataCursor ic = idata.getCursor();
		// When the key is absent, the wrapped object keeps its previous value.
		if (ic.first("CODEDOBJECT"))
			_object = ic.getValue();
		ic.destroy();
	}

	/**
	 * Gets the java object.
	 */
	public byte[] getObject()
	{
		// Throws ClassCastException unless the wrapped object is a byte array.
		return (byte[])_object;
	}

	/**
	 * Sets the java object.
	 */
	public void setObject(byte[] b)
	{
		_object = b;
	}
}
