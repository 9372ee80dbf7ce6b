package com.wm.g11n.io.charset;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Hashtable;

/*
 * To map N unicode characters to M bytes, implemented
 * with a hash table.
 */

public class NtoMMap 
{
	boolean m_hasMappings = false;
	Hashtable m_mapEncode;
	
	/**
	 * Each proper prefix maps to an empty buffer, which tells getBytes to keep reading.
	 */
	public boolean add(String unicodeString, byte bytes[])
	{
		int i;
		if(m_mapEncode == null)
		  m_mapEncode = new Hashtable();
		
		// Register every prefix with an empty buffer so a partial match can continue; a prefix
		// that has bytes of its own keeps them
		for(i=1;i<unicodeString.length();i++)
		  if(!m_mapEncode.containsKey(unicodeString.substring(0,i)))
		    m_mapEncode.put(unicodeString.substring(0,i),ByteBuffer.allocate(0));
		m_mapEncode.put(unicodeString,ByteBuffer.wrap(bytes));
		return true;
	}
	/*
	 * Returns the bytes mapped to the characters at the input position,
	 * or an empty buffer if there is no mapping.
	 */
	public ByteBuffer getBytes(CharInput inputData) throws BufferUnderflowException
	{	  
	  // Without any mappings, the result is empty and the input position is unchanged.
	  if(m_mapEncode == null)
	    return ByteBuffer.allocate(0);

    inputData.savePosition();

	  char c = 0;
		ByteBuffer r = null;


		String buf = "";
		try
		{
		  // One UTF-16 unit is read at a time until a non-empty buffer is found. A string missing
		  // from the table rewinds and gives an empty result.
		  do
		  {		    
			  c = inputData.getNextChar16();
			  buf += c;
			  if(!m_mapEncode.containsKey(buf))
			  {
			    inputData.restorePosition();
			    return ByteBuffer.allocate(0);
			  }
        r = (ByteBuffer)m_mapEncode.get(buf);
		  }
		  while(r.capacity() == 0);         		  
			// This is the buffer stored in the table itself, so the same instance is shared by
			// every caller.
			return r;
		}
		catch(BufferUnderflowException e)
		{
			// Running out mid-sequence rethrows, so the caller can retry with more input. At end
			// of input it counts as no match.
			if(!inputData.isEndOfInput())
			{
				inputData.restorePosition();
				throw e;
			}
			inputData.restorePosition();
			return ByteBuffer.allocate(0);
		}
	}

}
