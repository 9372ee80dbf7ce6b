package com.wm.g11n.io.charset;

import com.wm.g11n.ui.DEBUG;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;

/**
 * wmCharsetEncoder.java This class implements Java's CharsetEncoder
 * 
 *  wmCharsetEncoder handles the CharsetEncoder implmentation.
 *  It also assists in a workaround around repeated flush and reset calls.
 **/
public class wmCharsetEncoder extends CharsetEncoder {
	/**
	 * <code>m_Helper</code> The unified interface to the Encoder.
	 */
	protected CharsetHelper m_Helper;

	/**
	 * <code>padChar</code> default pad character. Initialized to ' '.
	 */
	private char padChar = ' ';

	/**
	 * <code>m_Count</code> Counter of charaters written.
	 */
	protected int m_Count = 0;

	/**
	 * <code>m_padCount</code> Counter of pad character bytes written on the
	 * last encode() or encodeLoop() method.
	 */
	protected int m_padCount = 0;

	/**
	 * <code>m_Out</code> Generic interface to ByteBuffer so that Helper
	 * classes can easily write.
	 */
	protected ByteOutput m_Out = new ByteOutput();

	/**
	 * <code>m_In</code> Generic interface to CharBuffer so that Helper classes
	 * can easily read.
	 */
	protected CharInput m_In = new CharInput();

	/**
	 * <code>m_bFlushBugWorkAround</code> Set while implFlush runs, so that
	 * the reset and encode calls made from it are ignored.
	 */
	protected boolean m_bFlushBugWorkAround = false;

	/**
	 * <code>m_bEndTest</code> boolean to denote that we are doing a end of
	 * input test
	 */
	protected boolean m_bEndTest = false;

	/**
	 * Creates a new <code>wmCharsetEncoder</code> instance.
	 * 
	 * 
	 * @param cs
	 *            The charset this encoder is for
	 * @param impl
	 *            The CharsetHelper that implements the encoder
	 * @param averageBytesPerChar
	 * @param maxBytesPerChar
	 * @param replacement
	 */
	public wmCharsetEncoder(java.nio.charset.Charset cs, CharsetHelper impl,
			float averageBytesPerChar, float maxBytesPerChar,
			byte[] replacement) {
		// The base constructor checks the replacement through isLegalReplacement before m_Helper
		// is assigned on the next line, so that method must not use m_Helper.
		super(cs, averageBytesPerChar, maxBytesPerChar, replacement);
		this.m_Helper = impl;
	}

	/**
	 * <code>implReset</code> call <code>reset</code> on this instance. It is
	 * skipped while a flush or an end of input test is in progress.
	 */
	protected void implReset() {
		DEBUG.println("implReset");
		// implFlush and isEndOfInput call reset() themselves. Skipping the body while either flag
		// is set keeps the helper state, the counters and the held output from being cleared in
		// the middle of those calls.
		if (m_bFlushBugWorkAround == false) {
			if (m_bEndTest == false) {
				DEBUG.println("wmCharsetEncoder: implReset fired");
				m_Helper.encoderReset();
				m_Count = 0;
				m_padCount = 0;
				m_Out.reset();
				m_In.reset();
			}
		}
	}

	/**
	 * <code>isEndOfInput</code> internal function that tests if CharsetDecoder
	 * is finished. It does this by attempting to flush the encoder, if an
	 * exception is thrown, it is false. Once we know we are at end of file, we
	 * have to reset the Java CharsetEncoder to reset its state.
	 * 
	 * 
	 * @return a <code>boolean</code> value
	 */
	protected boolean isEndOfInput() {
		// While m_bEndTest is set, implFlush and encodeLoop return UNDERFLOW at once, so this
		// probe touches neither the helper nor the buffers.
		m_bEndTest = true;
		try {
			// The base class allows flush only after an encode call with endOfInput true, and
			// throws otherwise. encode records that flag before calling encodeLoop, so this
			// succeeds exactly when the caller's current encode call is the last one.
			flush(null);
		} catch (Exception e) {
			m_bEndTest = false;
			return false;
		}
		// we have to reset java's internal flags, so do a reset,
		// then encode an empty buffer as end of input.
		reset();
		// encodeLoop returns at once while m_bEndTest is set, so the null output buffer is never
		// written.
		encode(CharBuffer.allocate(0), null, true);
		m_bEndTest = false;
		return true;
	}

	/**
	 * <code>canEncode</code> Queries whether this encoder
	 * is capable of encoding the given character.
	 * 
	 * 
	 * @param codePoint code point of the character to test.
	 * @return a <code>boolean</code> true= can encode, false=
	 *         cannot
	 */
	public boolean canEncode(int codePoint) {
		DEBUG.println("wmCharsetEncoder: canEncode: "+Integer.toHexString(codePoint));
		return m_Helper.encoderCanEncode(getCharInputFromChar(codePoint));
	}

	/**
	 * <code>canEncode</code> Queries whether this encoder
	 * is capable of encoding the given character.
	 * 
	 * 
	 * @param c the character to test.
	 * @return a <code>boolean</code> true= can encode, false=
	 *         cannot
	 */
	public boolean canEncode(char c) {
		DEBUG.println("wmCharsetEncoder: canEncode: "+Integer.toHexString(c));
		return m_Helper.encoderCanEncode(getCharInputFromChar(c));
	}

	/**
	 * <code>getCharInputFromChar</code> A utility function that takes a
	 * character, or UTF32 codepoint, and converts, if necessary, to a
	 * surrogate pair and pack into the standard CharInput format.
	 * 
	 * 
	 * @param codePoint input UTF32 codePoint to convert
	 * @return a <code>CharInput</code> the new CharInput object packed for
	 *         this character
	 */
	public CharInput getCharInputFromChar(int codePoint) {
		CharInput ci = new CharInput();
		CharBuffer cb = null;

		// Code points from 0x10000 up become a surrogate pair. Example: 0x1F600 - 0x10000 =
		// 0xF600, and shifting right by 10 gives 0x3D, so the high unit is 0xD83D. The low 10
		// bits, 0x200, give 0xDE00. Masking codePoint itself equals masking codePoint - 0x10000,
		// since 0x10000 has zero low bits.
		if (codePoint < 0x10000) {
			cb = CharBuffer.allocate(1);
			cb.put((char) codePoint);
		} else {
			cb = CharBuffer.allocate(2);
			cb
					.put((char) (0xd800 + ((codePoint - 0x10000) >> 10)));
			cb.put((char) (0xdc00 + (codePoint & 0x3ff)));
		}
		cb.flip();
		// The one character is marked as the whole input.
		ci.setInput(cb, true);
		return ci;
	}

	/**
	 * <code>getCount</code> returns and clears the count of characters
	 * encoded since the last call to getCount.
	 * 
	 * 
	 * @return a <code>int</code> the count
	 */
	public int getCount() {
		// Read and clear: each call returns only what was counted since the previous call or
		// reset.
		int ret = m_Count;
		m_Count = 0;
		return ret;
	}

	/**
	 * <code>setPadChar</code> change the character that is used to pad.
	 * 
	 * 
	 * @param b a <code>char</code> value
	 * @exception IllegalArgumentException
	 */
	public void setPadChar(char b) throws IllegalArgumentException {
		DEBUG.println("wmCharsetEncoder: setPadChar: trying to set char to "+b);
		int s = m_Helper.encoderGetOutputSize(getCharInputFromChar(b), false);
		int minPadSize = m_Helper.getMinBytesPerChar();
		// A pad character is accepted only if it encodes to one byte or to exactly the helper's
		// minimum bytes per character. On rejection padChar keeps its old value.
		if (s != 1) {
			if (s == minPadSize)
				padChar = b;
			else {
				throw new IllegalArgumentException();
			}
		} else
			padChar = b;
	}

	/**
	 * <code>getPadChar</code> Get the pad character used during encode
	 * operations.
	 * 
	 * 
	 * @return a <code>char</code> value
	 */
	public char getPadChar() {
		return padChar;
	}

	/**
	 * <code>getPadByte</code> Get the byte value of the padChar
	 * 
	 * 
	 * @return a <code>byte</code> value
	 */
	public byte getPadByte() {
		byte[] b = getPadBytes();
		return b[0];
	}

	/**
	 * <code>getPadBytes</code> utility function to get a byte array that
	 * matches the current pad character.
	 * 
	 * 
	 * @return a <code>byte[]</code> value
	 */
	public byte[] getPadBytes() {
		byte[] ret = null;
		try {

			// The returned array always has length 1, which getPadByte relies on. On the caught
			// errors the result is a single zero byte.
			ByteBuffer bbb = ByteBuffer.allocate(1);
			ByteOutput bb = new ByteOutput();
			bb.setOutput(bbb);
			m_Helper.encoderEncode(getCharInputFromChar(padChar), false, bb);
			ret = bbb.array();

		} catch (ArrayIndexOutOfBoundsException e) {
			DEBUG.println("wmCharsetEncoder: getPadByte: Pad Byte returned an array index exception");
			ret = new byte[1];
			ret[0] = 0;
		} catch (UnmappableCharacterException e) {
			ret = new byte[1];
			ret[0] = 0;
		} catch (MalformedInputException e) {
			ret = new byte[1];
			ret[0] = 0;
		}
		return ret;
	}

	/**
	 * <code>implFlush</code> This is the overriden implmementation of the
	 * Java method. It flushes the helper and then resets the Java encoder
	 * state.
	 * 
	 * 
	 * @param out The ByteBuffer to flush to
	 * @return a <code>CoderResult</code> The result of the coder.
	 */
	protected CoderResult implFlush(ByteBuffer out) {
		DEBUG.println("implFlush");
		// This flush comes from the isEndOfInput probe, so it must not write anything or change
		// helper state.
		if (m_bEndTest) {
			return CoderResult.UNDERFLOW;
		}
		// While set, the reset and encode calls below are no-ops in implReset and encodeLoop, so
		// they only reset the base class state. On the two OVERFLOW returns the flag stays set
		// until a later flush returns UNDERFLOW.
		m_bFlushBugWorkAround = true;
		try {
			m_Out.setOutput(out);
			// Bytes held back from an earlier overflow go out before the helper's own flush
			// output.
			m_Out.flush();
			m_Helper.encoderFlush(m_Out);
			// Output that did not fit is reported as OVERFLOW so the caller drains the buffer and
			// calls flush again.
			if (m_Out.hasLeftOverBytes()) {
				// An empty final encode after the reset leaves the base class in its end-of-input
				// state, which the next flush call requires.
				reset();
				encode(CharBuffer.allocate(0), null, true);
				return CoderResult.OVERFLOW;
			}
		} catch (BufferUnderflowException e) {
			// OK for flush to fail, most Encoders won't write on flush()
		} catch (BufferOverflowException e) {
			reset();
			encode(CharBuffer.allocate(0), null, true);
			return CoderResult.OVERFLOW;
		}
		reset();
		encode(CharBuffer.allocate(0), null, true);
		// The flag is cleared only on this path, after the base class state has been restored.
		m_bFlushBugWorkAround = false;
		return CoderResult.UNDERFLOW;
	}

	/**
	 * <code>encodeLoop</code> This is the overriden implmementation of the
	 * Java method.
	 * <b>DO NOT CALL THIS METHOD DIRECTLY. use encode() instead.</b>
	 * 
	 * 
	 * @param in Input CharBuffer to encode
	 * @param out Output ByteBuffer to place encoded bytes
	 * @return a <code>CoderResult</code> result of the Encoder
	 */
	protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
		DEBUG.println("wmCharsetEncoder: encodeLoop");
		// Calls that implFlush or isEndOfInput make through encode() must not consume input or
		// write output.
		if (m_bFlushBugWorkAround)
			return CoderResult.UNDERFLOW;
		if (m_bEndTest)
			return CoderResult.UNDERFLOW;
		int count = 0;
		// The helper is told whether more input can follow, as found by isEndOfInput.
		boolean bDone = isEndOfInput();
		m_In.setInput(in, bDone);
		m_Out.setOutput(out);

		if (!m_Out.flush()) { // if we couldn't flush, it means we have
			// shared data
			return CoderResult.OVERFLOW;
		}
		// The loop ends only through a return. The helper signals the end of input with
		// BufferUnderflowException and a full output with BufferOverflowException.
		while (true) {
			try {
				count = m_Helper.encoderEncode(m_In, true, m_Out);
				if (m_Out.hasLeftOverBytes()) {
					// we need to stop because we are off a character boundary
					return CoderResult.OVERFLOW; // notify user buffer is
					// full
				}
				if (count < 0) {
					// an error reported by the helper
					CoderResult cr = m_Helper.getLastError();
					if (cr.isMalformed()) {
						throw new MalformedInputException(cr.length());
					} else if (cr.isUnmappable()) {
						throw new UnmappableCharacterException(cr.length());
					}
				} else {
					m_Count = m_Count + count; // increment our counter
					// THIS FALLS THROUGH TO WHILE(TRUE)
				}
			} catch (MalformedInputException e) {
				// IGNORE and REPLACE move past the failing input and keep looping. REPORT stops.
				if (malformedInputAction() == CodingErrorAction.IGNORE) {
					m_In.skipNextChar32();
				}
				if (malformedInputAction() == CodingErrorAction.REPLACE) {
					m_In.skipNextChar32();
					DEBUG.println("wmCharsetEncoder: encodeLoop: replace value");
					// Replacement bytes written here are added to m_Count.
					m_Count += m_Helper.encoderWriteReplacement(m_Out,
							replacement());
				}
				if (malformedInputAction() == CodingErrorAction.REPORT) {
					// The input goes back to the failing position, and the returned value is
					// reported as the error length.
					return CoderResult.malformedForLength(m_In.restorePosition());
				}
			} catch (UnmappableCharacterException e) {
				if (unmappableCharacterAction() == CodingErrorAction.IGNORE) {
					m_In.skipNextChar32();
				}
				if (unmappableCharacterAction() == CodingErrorAction.REPLACE) {
					DEBUG
							.println("wmCharsetEncoder: encodeLoop: replacing unmappable");
					m_In.skipNextChar32();
					m_Count += m_Helper.encoderWriteReplacement(m_Out, replacement());
				}
				if (unmappableCharacterAction() == CodingErrorAction.REPORT) {
					return CoderResult.unmappableForLength(m_In.restorePosition());
				}
			} catch (BufferOverflowException e) {
				return CoderResult.OVERFLOW;
			} catch (BufferUnderflowException e) {
				DEBUG.println("caught BUE: should be end of input");
				return CoderResult.UNDERFLOW;
			}
		}
	}

	/**
	 * <code>getPadByteCount</code> accessor to get the number of bytes
	 * written as padding on the previous encode or encodeLoop operations.
	 * 
	 * 
	 * @return a <code>int</code> count of padding bytes written.
	 */
	public int getPadByteCount() {
		// Read and clear, like getCount.
		int ret = m_padCount;
		m_padCount = 0;
		return ret;
	}

	/**
	 * <code>encodeToBytes</code> This is the extended encoder implementation
	 * that provides fixed width encoding, padding the output up to max
	 * bytes. If you just need to encode to a straight byte array, use the
	 * standard Java encode() method.
	 * 
	 * 
	 * @param in Standard Java String
	 * @param out Output byte array
	 * @param off Offset into the Ouput byte array to start writing
	 * @param max number of bytes maximum to write
	 * @param endOfInput tells the encoder that this is the end of all input, no
	 *            more data.
	 * @return a <code>CoderResult</code> result of the encoding.
	 */
	public CoderResult encodeToBytes(String in, byte[] out, int off, int max,
			boolean endOfInput) {

		DEBUG.println("wmCharsetEncoder: encodeToBytes");
		int written = 0;
		// A negative max is treated as zero, so the field has no room.
		if (max < 1)
			max = 0;
		if (in == null) {
			DEBUG
					.println("wmCharsetEncoder: encodeToBytes: source is null");
			in = "";
		}

		if ((off < 0) || (off > out.length)) {
			DEBUG
					.println("wmCharsetEncoder: encodeToBytes: targetStart is invalid");
			throw new IllegalArgumentException();
		}

		// The window from off to off+max must lie inside out. Example: with out.length 10 and off
		// 4, max may be up to 6, and max 7 throws.
		if (off + max > out.length) {
			DEBUG
					.println("wmCharsetEncoder: encodeToBytes: length too large");
			throw new IllegalArgumentException();
		}
		// Output is confined to the window from off to off+max.
		ByteBuffer bb = ByteBuffer.wrap(out, off, max);
		CharBuffer src = CharBuffer.wrap(in);
		m_Out.setOutput(bb);
		CharInput chi = new CharInput();
		chi.setInput(src, true);
		boolean bBigBuffer = false;
		boolean eofStop = false;
		// Each character's encoded size is checked before it is written, so a character is never
		// split at the end of the field. The first character that does not fit stops encoding.
		while ((chi.remaining() > 0) && (eofStop == false)) {
			try {
				// check to see that we have room for the next character
				if ((bBigBuffer == false)
						&& ((written + m_Helper.encoderGetOutputSize(chi, true)) > max)) {
					// if we are at end of buffer, stop decode
					DEBUG
							.println("wmCharsetEncoder: encodeToBytes: character exceeds size");
					m_Count = m_Count + written;
					eofStop = true;
				} else if (bBigBuffer == false) {
					int r = m_Helper.encoderEncode(chi, true, m_Out);
					if (r >= 0) {
						written += r;
					} else {
						// an error reported by the helper
						CoderResult cr = m_Helper.getLastError();
						if (cr.isMalformed()) {
							throw new MalformedInputException(cr.length());
						} else if (cr.isUnmappable()) {
							throw new UnmappableCharacterException(cr.length());
						}
					}
				}
				// flush once input is exhausted or encoding has stopped
				if (bBigBuffer || (chi.remaining() == 0) || eofStop) {
					// A negative result means the helper's held output did not fit.
					int r = m_Helper.encoderFlush(m_Out);
					if (r < 0)
						return CoderResult.OVERFLOW;
					written += r;
				}
			} catch (MalformedInputException e) {
				if (malformedInputAction() == CodingErrorAction.IGNORE) {
					chi.skipNextChar32();
				}
				if (malformedInputAction() == CodingErrorAction.REPLACE) {
					// Replacement bytes are limited to the room left, max - written.
					written += m_Helper.encoderWriteReplacement(m_Out,
							replacement(), (max - written));
					chi.skipNextChar32();
				}
				if (malformedInputAction() == CodingErrorAction.REPORT) {
					return CoderResult.malformedForLength(e.getInputLength());
				}
			} catch (UnmappableCharacterException e) {
				if (unmappableCharacterAction() == CodingErrorAction.IGNORE) {
					chi.skipNextChar32();
				}
				if (unmappableCharacterAction() == CodingErrorAction.REPLACE) {
					written += m_Helper.encoderWriteReplacement(m_Out,
							replacement(), (max - written));
					chi.skipNextChar32();
				}
				if (unmappableCharacterAction() == CodingErrorAction.REPORT) {
					return CoderResult.unmappableForLength(e.getInputLength());
				}
			} catch (BufferOverflowException e) {
				m_Count = m_Count + written;
				return CoderResult.OVERFLOW;
			} catch (BufferUnderflowException e) {
				DEBUG.println("BufferUnderflowException: should be end of input");
				// At the true end of input this returns before any padding is written. Otherwise
				// bBigBuffer stops further encode calls, and later passes only flush the helper.
				if (endOfInput && (chi.remaining() == 0)) {
					m_Count = m_Count + written;
					return CoderResult.UNDERFLOW;
				}
				bBigBuffer = true;
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				m_Count = m_Count + written;
				return CoderResult.OVERFLOW;
			}
			DEBUG.println("$$$ loop end $$$: written=="+written);
		}

		// Pads the rest of the field. Example: max 10 with written 7 asks for 3 bytes of padChar.
		int r = m_Helper.encoderWritePadding(m_Out, padChar, (max - written));
		if (r < 0)
			return m_Helper.getLastError();
		// Padding counts both in m_padCount and in m_Count.
		m_padCount = m_padCount + r;
		m_Count = m_Count + r;
		// Characters still left in src mean the field was too short for the whole input.
		if (src.remaining() > 0)
			return CoderResult.OVERFLOW;
		// otherwise, there is nothing left to encode
		return CoderResult.UNDERFLOW;
	}

	/**
	 * <code>encodeToBytes</code> This is the extended encoder implementation
	 * that provides fixed width encoding, padding the output up to max
	 * bytes. If you just need to encode to a straight byte array, use the
	 * standard Java encode() method.
	 * 
	 * @param src Standard Java CharBuffer
	 * @param dst Output ByteBuffer
	 * @param start Offset start position to write on the output buffer
	 * @param max number of bytes maximum to write
	 * @param endOfInput tells the encoder that this is the end of all input, no
	 *            more data.
	 * @return a <code>CoderResult</code> result of the encoding.
	 * 
	 * @see CharBuffer
	 * @see ByteBuffer
	 */
	public CoderResult encodeToBytes(CharBuffer src, ByteBuffer dst,
			int start, int max, boolean endOfInput) {
		DEBUG.println("wmCharsetEncoder: encodeToBytes (buffered version)");
		int written = 0;
		// A negative max is treated as zero, so the field has no room.
		if (max < 1)
			max = 0;
		if (src == null) {
			DEBUG
					.println("wmCharsetEncoder: encodeToBytes: source is null");
			src = CharBuffer.wrap("");
		}

		if ((start < 0) || (start > dst.capacity())) {
			DEBUG
					.println("wmCharsetEncoder: encodeToBytes: start is invalid");
			throw new IllegalArgumentException();
		}

		if (max > dst.capacity()) {
			DEBUG
					.println("wmCharsetEncoder: encodeToBytes: length too large");
			throw new IllegalArgumentException();
		}
		// Together these checks require 0 <= start and start+max <= capacity.
		if ((max < 0) || ((start + max) > dst.capacity())) {
			throw new IllegalArgumentException();
		}
		// This overwrites the caller's position and limit. After return the limit is still
		// start+max.
		dst.position(start);
		dst.limit(start + max);
		m_Out.setOutput(dst);
		CharInput chi = new CharInput();
		chi.setInput(src, true);
		boolean bBigBuffer = false;
		boolean eofStop = false;
		while ((chi.remaining() > 0) && (eofStop == false)) {
			try {
				// check to see that we have room for the next character
				if ((bBigBuffer == false)
						&& ((written + m_Helper.encoderGetOutputSize(chi, true)) > max)) {
					// if we are at end of buffer, stop decode
					DEBUG
							.println("wmCharsetEncoder: encodeToBytes: character exceeds size");
					m_Count = m_Count + written;
					eofStop = true;
				} else if (bBigBuffer == false) {
					int r = m_Helper.encoderEncode(chi, true, m_Out);
					if (r >= 0) {
						written += r;
					} else {
						// an error reported by the helper
						CoderResult cr = m_Helper.getLastError();
						if (cr.isMalformed()) {
							throw new MalformedInputException(cr.length());
						} else if (cr.isUnmappable()) {
							throw new UnmappableCharacterException(cr.length());
						}
					}
				}
				// flush once input is exhausted or encoding has stopped
				if (bBigBuffer || (chi.remaining() == 0) || eofStop) {
					int r = m_Helper.encoderFlush(m_Out);
					if (r < 0)
						return CoderResult.OVERFLOW;
					written += r;
				}
			} catch (MalformedInputException e) {
				if (malformedInputAction() == CodingErrorAction.IGNORE) {
					chi.skipNextChar32();
				}
				if (malformedInputAction() == CodingErrorAction.REPLACE) {
					written += m_Helper.encoderWriteReplacement(m_Out,
							replacement(), (max - written));
					chi.skipNextChar32();
				}
				if (malformedInputAction() == CodingErrorAction.REPORT) {
					return CoderResult.malformedForLength(e.getInputLength());
				}
			} catch (UnmappableCharacterException e) {
				if (unmappableCharacterAction() == CodingErrorAction.IGNORE) {
					chi.skipNextChar32();
				}
				if (unmappableCharacterAction() == CodingErrorAction.REPLACE) {
					written += m_Helper.encoderWriteReplacement(m_Out,
							replacement(), (max - written));
					chi.skipNextChar32();
				}
				if (unmappableCharacterAction() == CodingErrorAction.REPORT) {
					return CoderResult.unmappableForLength(e.getInputLength());
				}
			} catch (BufferOverflowException e) {
				m_Count = m_Count + written;
				return CoderResult.OVERFLOW;
			} catch (BufferUnderflowException e) {
				DEBUG.println("BufferUnderflowException: should be end of input");
				if (endOfInput && (chi.remaining() == 0)) {
					m_Count = m_Count + written;
					return CoderResult.UNDERFLOW;
				}
				bBigBuffer = true;
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				m_Count = m_Count + written;
				return CoderResult.OVERFLOW;
			}
			DEBUG.println("$$$ loop end $$$: written=="+written);
		}

		// Pads the rest of the field. Example: max 10 with written 7 asks for 3 bytes of padChar.
		int r = m_Helper.encoderWritePadding(m_Out, padChar, (max - written));
		if (r < 0) {
			DEBUG.println("Danger, Will Robinson");
			return m_Helper.getLastError();
		}
		m_padCount = m_padCount + r;
		m_Count = m_Count + r;

		if (src.remaining() > 0)
			return CoderResult.OVERFLOW;
		// otherwise, there is nothing left to encode
		return CoderResult.UNDERFLOW;
	}

	/**
	 * <code>isLegalReplacement</code> Determines if array can be used as a
	 * replacement for this Encoder. Legal replacements are dependant on the
	 * target char set the name of the instance of the CharsetEncoder
	 * implementation is associated.
	 * 
	 * @param repl The array to be tested
	 * @return a <code>boolean</code> true = array is a legal replace,
	 *         false= not legal
	 */
	public boolean isLegalReplacement(byte[] repl) {
		// This is also called from the base constructor before m_Helper is set, so the check uses
		// only a new decoder for charset().
		try {
			CharsetDecoder cd = charset().newDecoder();
			cd.onMalformedInput(CodingErrorAction.REPORT);
			cd.onUnmappableCharacter(CodingErrorAction.REPORT);
			// Any exception, including malformed or unmappable input under REPORT, makes the array
			// illegal.
			cd.decode(ByteBuffer.wrap(repl));
			return true;
		} catch (Exception e) {
			if (DEBUG.VALUE())
				e.printStackTrace();
			return false;
		}
	}

}// end of wmCharsetEncoder
