package com.wm.g11n.io.charset;

import java.nio.BufferUnderflowException;
import java.nio.CharBuffer;
import java.nio.charset.CoderResult;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;

/**
 * Base of every charset helper. wmCharset creates a helper by reflection (public no-argument
 * constructor) and hands it the mapping data through init; the decoder and encoder then do all
 * conversion through these methods. A method that fails returns a negative value and leaves the
 * cause in lastError.
 */
public abstract class CharsetHelper {
	protected CoderResult lastError;
	protected CharsetData m_Data;

	public void init(CharsetData data) {
		m_Data = data;
		initImpl(data);
	}

	protected abstract void initImpl(CharsetData data);

	public boolean isStateful() {
		return false;
	}

	public CoderResult getLastError() {
		return lastError;
	}

	public int getMinBytesPerChar() {
		return m_Data.getMinBytesPerChar();
	}

	/**
	 * Decodes one character (or a shift) from in into chars. Returns the bytes used, or a negative
	 * value with the cause in lastError.
	 */
	public abstract int decoderDecode(ByteInput in, CharOutput chars, boolean stopOnChange)
		throws CharsetStateChangeNotification;

	/**
	 * Decodes what is left at the end of input. Returns the bytes used; 0 when nothing is left.
	 */
	public int decoderFlush(ByteInput in, CharOutput chars)
		throws UnmappableCharacterException, MalformedInputException {
		return 0;
	}

	public void decoderReset() {
	}

	/**
	 * Encodes one character (or an N-to-M sequence) from input. Returns the bytes written, or a
	 * negative value with the cause in lastError. The end of input is a BufferUnderflowException.
	 */
	public abstract int encoderEncode(CharInput input, boolean flush, ByteOutput out)
		throws UnmappableCharacterException, MalformedInputException;

	/**
	 * Tells whether the next character of input can be encoded, without consuming it.
	 */
	public abstract boolean encoderCanEncode(CharInput input);

	/**
	 * The byte count of the next character of input, shift bytes included when includeShifts is
	 * set; -1 if it cannot be encoded. Nothing is consumed.
	 */
	public abstract int encoderGetOutputSize(CharInput input, boolean includeShifts);

	/**
	 * Writes what ends the output, such as a closing shift. Returns the bytes written; negative if
	 * they did not fit.
	 */
	public int encoderFlush(ByteOutput out) {
		return 0;
	}

	public void encoderReset() {
	}

	public int encoderWriteReplacement(ByteOutput out, byte[] replacement) {
		return encoderWriteReplacement(out, replacement, -1);
	}

	/**
	 * Writes the replacement if it fits in maxBytes (negative: no limit). Returns the bytes
	 * written, 0 if it did not fit.
	 */
	public int encoderWriteReplacement(ByteOutput out, byte[] replacement, int maxBytes) {
		if (maxBytes < 0 || replacement.length <= maxBytes) {
			out.put(replacement);
			return replacement.length;
		}
		return 0;
	}

	/**
	 * Writes padChar as often as it fits in count bytes, shifts included, and ends in the initial
	 * shift state. Returns the bytes written, or -1 with the cause in lastError.
	 */
	public int encoderWritePadding(ByteOutput out, char padChar, int count) {
		int written = 0;
		try {
			while (true) {
				CharInput pad = new CharInput();
				pad.setInput(CharBuffer.wrap(new char[] {padChar}), true);
				int size = encoderGetOutputSize(pad, true);
				if (size < 0) {
					lastError = CoderResult.unmappableForLength(1);
					return -1;
				}
				if (size == 0 || written + size > count) break;
				int r = encoderEncode(pad, true, out);
				if (r < 0) return -1;
				written += r;
			}
			int r = encoderFlush(out);
			if (r < 0) {
				lastError = CoderResult.OVERFLOW;
				return -1;
			}
			return written + r;
		} catch (UnmappableCharacterException e) {
			lastError = CoderResult.unmappableForLength(e.getInputLength());
		} catch (MalformedInputException e) {
			lastError = CoderResult.malformedForLength(e.getInputLength());
		} catch (BufferUnderflowException e) {
			lastError = CoderResult.UNDERFLOW;
		}
		return -1;
	}
}
