/*
 * Encodes and decodes through the tables of a loaded CharsetData. Encoding first tries the N-to-M
 * map on the input and falls back to one code point through the encode map. Decoding reads one
 * character sequence from the decode state table. Decode errors are stored in lastError as a
 * CoderResult and reported by a -1 return.
 */
package com.wm.g11n.io.charset;

import com.wm.g11n.ui.DEBUG;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.CoderResult;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;

public class CharsetHelperSimple extends CharsetHelper {
	protected EncodeMap m_UnicodeMap;
	protected NtoMMap m_NtoMMap;
	protected DecodeStateTable m_DecodeStateTable;
	
	/**
	 * Each helper gets its own decode table copy but shares the encode and N-to-M maps with the
	 * cached data.
	 */
	protected void initImpl(CharsetData data) {
		m_UnicodeMap = data.getEncodeMap();
		m_DecodeStateTable = data.getDecodeStateTable();
		m_NtoMMap = data.getNtoMMap();
	}
	

	public int encoderEncode(CharInput input, boolean more, ByteOutput out) 
		throws UnmappableCharacterException, MalformedInputException, BufferUnderflowException {

		// The mark lets a missed N-to-M match or an unmappable code point rewind the input, so
		// nothing counts as consumed.
		input.savePosition();
		
		if (m_NtoMMap != null) {
			ByteBuffer n2m = m_NtoMMap.getBytes(input);
			if (n2m.capacity() != 0) {
				out.put(n2m);
				// A zero-capacity buffer means no N-to-M match; otherwise its capacity is the byte
				// count written.
				return n2m.capacity();
			}
			else {
				input.restorePosition();
			}
		}
		
		int c = input.getNextChar32();

		DEBUG.println("CharsetHelperSimple: encoderEncode: " + Integer.toHexString(c));
		try {
			return m_UnicodeMap.getBytes(c, out);
		}
		
		catch(UnmappableCharacterException unc)
		{
			DEBUG.println("CharsetHelperSimple: encoderEncode: Unmappable");
			input.restorePosition();
			throw unc;
		}
	}

	public boolean encoderCanEncode(CharInput input) throws BufferUnderflowException {
		if (m_NtoMMap != null) {
			try {
				input.savePosition();
				ByteBuffer n2m = m_NtoMMap.getBytes(input);
				if (n2m.capacity() != 0) {
					input.restorePosition();
					return true;
				}
			}
			catch (BufferUnderflowException bue) {
				// restore the position; rethrow unless the input has ended
				if (input.isEndOfInput()) {
					input.restorePosition();
				}
				else {
					input.restorePosition();
					throw bue;
				}
				
			}	
		}
		int c = input.lookUpNextChar();
		// 0xFFFF from lookUpNextChar is taken as no character to encode.
		if(c == 0xFFFF)
			return false;
		
		return m_UnicodeMap.canEncode(c);
	}
	
	/**
	 * includeShifts is ignored. The result is the byte length of the next N-to-M match or code point.
	 */
	public int encoderGetOutputSize(CharInput input, boolean includeShifts) throws BufferUnderflowException {
		
		if (m_NtoMMap != null) {
			try {
				input.savePosition();
				ByteBuffer n2m = m_NtoMMap.getBytes(input);
				if (n2m.capacity() != 0) {
					input.restorePosition();
					return n2m.capacity();
				}
			}
			catch (BufferUnderflowException bue) {
				// restore the position; rethrow unless the input has ended
				if (input.isEndOfInput()) {
					input.restorePosition();
				}
				else {
					input.restorePosition();
					throw bue;
				}				
			}
		}
		
		int c = input.lookUpNextChar();
		
		// The same 0xFFFF case gives a size of -1.
		if(c == 0xFFFF)
			return -1;
		DEBUG.println("CharsetHelperSimple: encoderGetOutputSize: return " + m_UnicodeMap.getLength(c));
		return m_UnicodeMap.getLength(c);
	}
	
	public int decoderDecode(ByteInput in, CharOutput chars, boolean stopOnChange) throws CharsetStateChangeNotification{
		
		try {
			// stopOnChange is not passed on, so shift bytes never raise a state-change
			// notification here.
			return m_DecodeStateTable.readChar(in, chars, false);
		} catch ( MalformedInputException err ) {
			lastError = CoderResult.malformedForLength( err.getInputLength() );
			return -1;
		}catch (UnmappableCharacterException err) {
			lastError = CoderResult.unmappableForLength( err.getInputLength() );
			return -1;
		}
	}
	
	public void decoderReset() {
		m_DecodeStateTable.reset();
	}
}
