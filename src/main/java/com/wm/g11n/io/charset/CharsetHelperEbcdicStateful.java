/*
 * Encodes and decodes stateful EBCDIC, where runs of two-byte codes sit between shift bytes. The
 * encoder tracks whether it is in the one-byte or two-byte state. It writes 0x0e before a two-byte
 * code that follows one-byte output, and 0x0f before a one-byte code or at flush, counting those
 * bytes in its results. Decoding goes to the state table, whose current state carries the shift
 * between calls.
 */
package com.wm.g11n.io.charset;

import com.wm.g11n.ui.DEBUG;

import java.nio.BufferUnderflowException;
import java.nio.charset.CoderResult;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;

public class CharsetHelperEbcdicStateful extends CharsetHelperSimple {
	
	protected static final int SINGLEBYTE_STATE = 0;
	protected static final int DOUBLEBYTE_STATE = 1;
	
	protected static final byte SI = (byte)0x0e;
	protected static final byte SO = (byte)0x0f;
	int m_EncoderState = SINGLEBYTE_STATE;
	int m_EncoderStateSaved = SINGLEBYTE_STATE;
	int m_DecoderState = SINGLEBYTE_STATE;

	/* (non-Javadoc)
	 * @see com.wm.g11n.io.charset.CharsetHelperSimple#initImpl(com.wm.g11n.io.charset.CharsetData)
	 */
	protected void initImpl(CharsetData data) {
		super.initImpl(data);
		m_EncoderState = SINGLEBYTE_STATE;
		m_DecoderState = SINGLEBYTE_STATE;
	}
	
	public boolean isStateful() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.wm.g11n.io.charset.CharsetHelperSimple#encoderEncode(com.wm.g11n.io.charset.CharInput, boolean, com.wm.g11n.io.charset.ByteOutput)
	 */
	public int encoderEncode(CharInput input, boolean more, ByteOutput out) 
		throws UnmappableCharacterException, MalformedInputException, BufferUnderflowException {
		
		int offset = 0;

		// The size is taken without shift bytes, so it is the raw code length of 1 or 2. Any other
		// size, such as -1 at the end of input or a longer N-to-M sequence, writes no shift.
		int size = encoderGetOutputSize(input, false);

		if (size == 1 && m_EncoderState == DOUBLEBYTE_STATE) {
			out.put(SO);
			offset = 1;
			m_EncoderState = SINGLEBYTE_STATE;
		}
		
		if (size == 2 && m_EncoderState == SINGLEBYTE_STATE) {
			out.put(SI);
			offset = 1;
			m_EncoderState = DOUBLEBYTE_STATE;
		}
		
		// The count includes the shift byte, so a two-byte code written from the one-byte state
		// returns 3.
		offset += super.encoderEncode(input, false, out);
		
		return offset;
	}

	/* (non-Javadoc)
	 * @see com.wm.g11n.io.charset.CharsetHelperSimple#encoderGetOutputSize(com.wm.g11n.io.charset.CharInput, boolean)
	 */
	public int encoderGetOutputSize(CharInput input, boolean includeShifts) {
		int offset = super.encoderGetOutputSize(input, false);
		
		// With includeShifts set, shift bytes are included. In the two-byte state, 1 becomes 2 and 2
		// becomes 3. A two-byte code from the one-byte state needs 4: its 0x0e and a closing 0x0f.
		if (includeShifts == false) return offset;

		if (m_EncoderState == DOUBLEBYTE_STATE) {
			return offset+1;
		}
		else if (offset == 2 && m_EncoderState == SINGLEBYTE_STATE) {
			return offset+2;
		}
		return offset;
	}
	
	public void encoderReset() {
		super.encoderReset();
		m_EncoderState = SINGLEBYTE_STATE;
	}
	
	public int encoderFlush(ByteOutput out) {
		int count = super.encoderFlush(out);
		
		// An open two-byte run is closed with 0x0f, leaving the one-byte state, and the extra byte
		// is counted.
		if (m_EncoderState == DOUBLEBYTE_STATE) {
			out.put(SO);
			m_EncoderState = SINGLEBYTE_STATE;
			count++;
		}
		return count;
	}
	
	/**
	 * Only the shift state is saved; encoderReset and initImpl leave the saved copy unchanged.
	 */
	public void encoderSaveStatus() {
		m_EncoderStateSaved = m_EncoderState;
	}
	
	public void encoderRestoreStatus() {
		m_EncoderState = m_EncoderStateSaved;
	}
	
	public int encoderWriteReplacement(ByteOutput output, byte[] rep, int maxBytes) {
		DEBUG.println("CharsetHelperEbcdicStateful: encoderWriteReplacement: " + maxBytes);
		int count = 0;
		
		// The budget becomes twice the replacement length plus one, so a one-byte replacement gets
		// 3.
		if(maxBytes == -1 ) {

	                /* Treat -1 as unlimited, not 0 */

			maxBytes = (rep.length * 2)+1;
		}
		
		// A shift byte is written whenever one byte of budget is left, but the replacement only if
		// the remaining budget covers all of it. In the two-byte state, a one-byte replacement
		// with maxBytes 1 writes only 0x0f and returns 1.
		if (m_EncoderState == DOUBLEBYTE_STATE && rep.length == 1) {
			if (maxBytes > 0) {
				output.put(SO);
				m_EncoderState = SINGLEBYTE_STATE;
				count++;
				maxBytes--;
				DEBUG.println("  SO");
			}
		} else if (m_EncoderState == SINGLEBYTE_STATE && rep.length == 2) {
			if (maxBytes > 0) {
				output.put(SI);
				m_EncoderState = DOUBLEBYTE_STATE;
				count++;
				maxBytes--;
				DEBUG.println("  SI");
			}
		}

		if (maxBytes >= rep.length) {
			count += rep.length;
			output.put(rep);
			DEBUG.println("  replacement " + count);
		}
		
		return count;
	}

	/* decoder */
	public int decoderDecode(ByteInput in, CharOutput chars,
			boolean changeOnSISO) throws CharsetStateChangeNotification {

		// With changeOnSISO set, a shift byte ends the call with a CharsetStateChangeNotification
		// instead of reading on.
		try {
			return m_DecodeStateTable.readChar(in, chars, changeOnSISO );
		} catch (MalformedInputException err) {
			lastError = CoderResult.malformedForLength(err.getInputLength());
			return -1;
		} catch (UnmappableCharacterException err) {
			lastError = CoderResult.unmappableForLength(err.getInputLength());
			return -1;
		}
	}
	
	public void decoderReset() {
		m_DecoderState = SINGLEBYTE_STATE;
		m_DecodeStateTable.reset();
	}
	
	public void decoderSaveStatus() {
		// The decoder's shift state lives in the table's current state, so saving and restoring
		// act there.
		m_DecodeStateTable.saveState();
	}
	
	public void decoderRestoreStatus() {
		m_DecodeStateTable.restoreState();
	}
}
