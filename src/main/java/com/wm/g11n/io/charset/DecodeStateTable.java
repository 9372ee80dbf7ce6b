/*
 * Decodes bytes with a state table. Each entry of m_StateTable, indexed by state times 256 plus
 * the byte, either moves to a new state and adds to an offset into m_Values, or is terminal and
 * carries an action that yields the value. readChar walks bytes until a terminal action writes
 * output and returns the byte count. On error it rewinds the input and the state to where the
 * character began. The current state outlives each call, which carries a shift into the next
 * character. Byte runs can also map to strings, keyed by their hex.
 */
package com.wm.g11n.io.charset;

import com.wm.g11n.ui.DEBUG;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;
import java.util.Hashtable;

public class DecodeStateTable 
{
	/**
	 * Bit 31 marks a terminal entry and bits 24-30 hold the next state; terminal entries keep the
	 * action in bits 20-23 and a value or offset below. So 0x81200041 is terminal, goes to state
	 * 1, has action 2 and holds value 0x0041.
	 */
	protected int m_StateTable[];
	protected char m_Values[];
	
	/**
	 * m_LastValidState is the rollback point. m_Offset sums the non-terminal offsets within one
	 * character and is cleared when that character ends or fails.
	 */
	protected int m_CurrentState = 0;
	protected int m_SavedState = 0;
	protected int m_LastValidState = 0;
	protected int m_Offset = 0;
	
	protected Hashtable m_MultiCharValues;
	
	protected StringBuffer m_HexByteSequence = new StringBuffer();
	
	public DecodeStateTable(DataInputStream d ) 	throws IOException
	{
		m_StateTable = CharsetData.readIntArray(d);
		m_Values = CharsetData.readCharArray(d);
	}

	/**
	 * Shares the read-only tables of loaded, with a decode state of its own.
	 */
	public DecodeStateTable(DecodeStateTable loaded)
	{
		m_StateTable = loaded.m_StateTable;
		m_Values = loaded.m_Values;
		m_MultiCharValues = loaded.m_MultiCharValues;
	}

	public int readChar (ByteInput in, CharOutput chars, boolean stopAtStateChange)
			throws UnmappableCharacterException, MalformedInputException, 
				BufferUnderflowException, CharsetStateChangeNotification
	{
		int value = 0;
		char value2 = 0;
		int entry;
		int action;
		int B;
		int byteCount = 0;
		// set once a non-terminal transition has been taken
		boolean partialSeqFound = false;
		boolean shift = false;
		
		// The state and the input mark are both set here, so an error anywhere inside one
		// character returns to this point.
		m_LastValidState = m_CurrentState;

		in.savePosition();

		try {
		while(true)
		{
			/*  Get the byte to operate on */
			B = in.getNextByte();
			
			if (byteCount == 0) // we have started to read a new char
			{
				m_HexByteSequence = new StringBuffer();
			}
			
			if ( m_MultiCharValues != null ) {
				m_HexByteSequence.append(Integer.toHexString(B));
			}
			
			DEBUG.println("DecodeStateTable: readChar: read the byte: " + Integer.toHexString(B));
			byteCount++;
	
			/*  Set the byte specific variables to their default values */
			value = 0;
			value2 = 0;
			shift = false;
	
			/*  Do the transition */
			
			try {
				// State 1 with byte 0x41 reads index 321; an index past the table is reported as
				// malformed input.
				entry = m_StateTable[m_CurrentState*256+B];
			}
			catch (ArrayIndexOutOfBoundsException bounds)
			{
				in.restorePosition();
				m_CurrentState =  m_LastValidState;
				m_Offset = 0;
				throw new MalformedInputException(1);
			}
	
			m_CurrentState = nextState(entry);
	
			/*  Do the action */
			if(isTerminal(entry))
			{
				action = getActionCode(entry);
				DEBUG.println("action:" + Integer.toHexString(action) +
					" code:" + Integer.toHexString(entry) +
					" state:" + Integer.toHexString(m_CurrentState) +
					" byte:" + Integer.toHexString(B));
	
				switch(action)
				{
					// Entry 0 yields value 0, which then goes to the multi-character lookup below;
					// a value of 0xFFFF is unmappable.
					case 0:
						/*  No value but not an error */
						if(entry != 0)
						{
							value = getBMPValue(entry);	
							if(value == 0xFFFF)
							{
								in.restorePosition();
								m_CurrentState = m_LastValidState;
								m_Offset = 0;
								throw new UnmappableCharacterException(1);	
							}
						}
						break;
					
					case 1:
						// The low 20 bits are relative to 0x10000, so 0x00041 becomes 0x10041.
						value = (int) getNonBMPValue(entry) + 0x10000;
						break;
						
					case 2:
						value = getBMPValue(entry);	
						break;

					case 3:
						value = (int) getNonBMPValue(entry) + 0x10000;
						break;
	
					case 4:
						// The final offset, the low 9 bits, is added to the offsets gathered by
						// earlier steps to index m_Values.
						m_Offset += getFinalOffset(entry);
						value = m_Values[m_Offset];
						break;
					
					case 5:
						m_Offset += getFinalOffset(entry);
						value =  m_Values[m_Offset];
						if ((value <= 0xD7FF) )  break;
						// A high surrogate is paired with the next table value. A value from
						// 0xDC00 to 0xDFFF is first lowered by 0x0400, so 0xDC00 becomes 0xD800,
						// and is then paired the same way.
						if ((value >= 0xD800) &&
							(value <= 0xDBFF) ) 
						{
							value2 = m_Values[m_Offset+1];
							break;
						}
						if ((value >= 0xDC00) &&
							(value <= 0xDFFF) ) 
						{
							value -= 0x0400;
							value2 = m_Values[m_Offset+1];
							break;
						}
						// The real value is the next table entry; when that entry is 0, the
						// current state becomes the rollback point.
						if ((value == 0xE000) ||
							(value == 0xE001) ) 
						{
							value = m_Values[m_Offset+1];
							if(value == 0)
							{
								m_LastValidState = m_CurrentState;
							}
							break;
						}
						/*  Any other value falls thru to 6 and is unmappable */
				
					case 6:
						in.restorePosition();
						m_CurrentState = m_LastValidState;
						m_Offset = 0;
						throw new UnmappableCharacterException(1);
					
					case 8:
						// A shift moves the mark and rollback state past itself, so a later error
						// rewinds only to after the shift. The loop then reads on, and byteCount
						// keeps the shift byte, so a shift followed by a two-byte char returns 3.
						in.savePosition();
						m_LastValidState = m_CurrentState;		
						shift = true;
						if ( m_MultiCharValues != null ) {
							// Cleared here because byteCount is no longer 0, so the reset at the
							// top of the loop will not fire for the next character.
							m_HexByteSequence = new StringBuffer();
						}
						if ( stopAtStateChange ) {
							throw new CharsetStateChangeNotification(byteCount);
						}
						break;
						
					default: /* 
								* This should never happen, but it might if something gets 
								* corrupted, so deal with it.
								*/
						in.restorePosition();
						m_CurrentState = m_LastValidState;
						m_Offset = 0;
						throw new MalformedInputException(1);
				}
		
				m_Offset = 0;
				
				/*  Output the value and reset the state */
				
				if(shift == false)
				{
					// Value 0, 0xFFFF or 0xFFFE has no direct char, so the byte sequence is looked
					// up in the multi-character table first; without an entry it goes on below.
					if ( m_MultiCharValues != null && ( value == 0 || value == 0xffff || 
						value == 0xfffe)) {
						String s = (String) m_MultiCharValues.get(m_HexByteSequence.toString());
						if ( s != null ) {
							for ( int i = 0 ; i < s.length() ; i++ ) {
								chars.put( s.charAt(i) );
							}
							return byteCount;
						}
					}
					
					if (value != 0xFFFF && value != 0xFFFE )
					{
						DEBUG.println("about to write " + Integer.toHexString(value));
						if(value <= 0xFFFF) 
						{
						    chars.put( (char)value );
						}
						else 
						{
						    chars.put((char)(0xD800 + (((value&0xFF0000)-1)<<6) + (value>>10)));
						    chars.put((char)(0xDC00 + (value&~0xFC00)));
						}
						
						if (value2 <= 0xFFFF && value2 > 0x0000)
						{
						    chars.put((char) value2);
						}
						else if (value2 > 0xFFFF)
						{
						    chars.put((char)(0xD800 + (((value2&0xFF0000)-1)<<6) + (value2>>10)));
						    chars.put((char)(0xDC00 + (value2&~0xFC00)));
						}
					}
					else
					{
						m_CurrentState = m_LastValidState;
						m_Offset = 0;
						throw new UnmappableCharacterException(in.restorePosition());
					}
					break;
				}
			}
			else 
			{
				// The low 24 bits add to the offset, and partialSeqFound records that a sequence
				// has begun, which decides how an underflow is reported.
				m_Offset += getOffset(entry);
				partialSeqFound = true;
			}
		}
		}
		catch (ArrayIndexOutOfBoundsException bounds)
		{
			in.restorePosition();
			m_CurrentState = m_LastValidState;
			m_Offset = 0;
			throw new MalformedInputException(1);
		}
		catch (BufferUnderflowException underflow)
		{
			// Unless a sequence had begun and the input has ended, the underflow is rethrown after
			// rewinding, so the same character can be retried with more bytes.
			m_CurrentState = m_LastValidState;
			m_Offset = 0;
			/*  A sequence cut off by the end of input is malformed */
			if (partialSeqFound && in.isEndOfInput())
			{
				in.restorePosition();
				throw new MalformedInputException(1);
			}
			in.restorePosition();
			DEBUG.println("DecodeStateTable: readChar: throwing underflow");
			throw underflow;
		}
		
		return byteCount;
	}

	static boolean isTerminal(int e) 	{
		return ((e & 0x80000000) != 0);
	}
	static int nextState(int e) 
	{
		return (e & 0x7F000000) >> 24;
	}
	
	/**
	 * Only m_CurrentState is saved; the offset and rollback state are not.
	 */
	public void saveState() {
		m_SavedState = m_CurrentState;
	}
	
	public void restoreState() {
		m_CurrentState = m_SavedState;
	}
	
	public void reset() {
		m_Offset = 0;
		m_LastValidState = 0;
		m_SavedState = 0;
		m_CurrentState = 0;
	}
	
	static long getOffset(int e) {
		return (e & 0xFFFFFF);
	}
	static int getActionCode(int e)	{
		return (e & 0xF00000) >> 20;
	}
	static char getBMPValue(int e) 	{
		return (char)(e & 0xFFFF);
	}
	static long getNonBMPValue(int e) {
		return (e & 0xFFFFF);
	}
	static long getFinalOffset(int e) {
		return (e & 0x01FF);
	}
	
	/**
	 * Each byte becomes unpadded lower-case hex, so {0x0A, 0x41} gives "a41", the same form
	 * readChar builds. The table is created even when u is empty.
	 */
	public void addMultiCharValues(byte[] k, String u) {
		if (m_MultiCharValues == null) {
			m_MultiCharValues = new Hashtable();
		}
		if (u == null || u.length() == 0) {
			return;
		}
		
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < k.length; i++) {
			sb.append(Integer.toHexString(k[i] & 0xff));
		}
		m_MultiCharValues.put(sb.toString(), u);
		
		return;
	}
}
