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
	Hashtable m_prefixes = new Hashtable();
	
	/**
	 * Each proper prefix is kept in m_prefixes, which tells getBytes to keep reading, and maps to
	 * an empty buffer unless it has bytes of its own.
	 */
	public boolean add(String unicodeString, byte bytes[])
	{
		int i;
		if(m_mapEncode == null)
		  m_mapEncode = new Hashtable();
		
		// Register every prefix with an empty buffer so a partial match can continue; a prefix
		// that has bytes of its own keeps them
		for(i=1;i<unicodeString.length();i++)
		{
		  m_prefixes.put(unicodeString.substring(0,i),Boolean.TRUE);
		  if(!m_mapEncode.containsKey(unicodeString.substring(0,i)))
		    m_mapEncode.put(unicodeString.substring(0,i),ByteBuffer.allocate(0));
		}
		m_mapEncode.put(unicodeString,ByteBuffer.wrap(bytes));
		return true;
	}
	/*
	 * Returns the bytes mapped to the longest string at the input position, which is left
	 * after that string, or an empty buffer if there is no mapping.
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
		ByteBuffer best = null;
		int bestLength = 0;
		try
		{
		  // One UTF-16 unit is read at a time while the string read is a prefix of a longer one,
		  // and the longest string with bytes wins. Without one, the input rewinds and the result
		  // is empty.
		  do
		  {		    
			  c = inputData.getNextChar16();
			  buf += c;
			  if(!m_mapEncode.containsKey(buf))
			    break;
        r = (ByteBuffer)m_mapEncode.get(buf);
        if(r.capacity() != 0)
        {
          best = r;
          bestLength = buf.length();
        }
		  }
		  while(m_prefixes.containsKey(buf));
		}
		catch(BufferUnderflowException e)
		{
			// Running out mid-sequence rethrows, so the caller can retry with more input. At end
			// of input the longest match so far counts.
			if(!inputData.isEndOfInput())
			{
				inputData.restorePosition();
				throw e;
			}
		}
		inputData.restorePosition();
		if(best == null)
		  return ByteBuffer.allocate(0);
		inputData.skipChars(bestLength);
		// This is the buffer stored in the table itself, so the same instance is shared by
		// every caller.
		return best;
	}

}
