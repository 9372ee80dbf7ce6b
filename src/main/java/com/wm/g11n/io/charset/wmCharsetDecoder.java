package com.wm.g11n.io.charset;

import com.wm.g11n.ui.DEBUG;

import java.io.InputStream;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;

/**
 * The <code>wmCharsetDecoder</code> class implements the <code>CharsetDecoder</code> abstract class and allows
 * the application to decode byte buffer and byte stream to get a character or characters.
 * <p>
 * The <code>wmCharsetDecoder</code> class is an implementation of the
 * <code>CharsetDecoder</code> abstract class that makes it possible to decode byte data.
 * The class provides methods to get a character
 *　<p>
 * this class is not thread-safe, if the application intends to be thread-safe, it has to do the synchronization by itself
 * The <code>wmCharsetDecoder</code> class provides the following method:
 * <ul>
 * <li> <code> CharBuffer readField(ByteBuffer bu, int offset, int padding)</code> :read a field of bytes and converts it into chars held in the
 * output buffer
 * <li> <code> readChar(ByteBuffer bu, boolean Report)</code> :read in a char from a byte buffer
 * <li> <code> readChar(InputStream in, boolean Report)</code> : read in a char from a byte input stream
 * <p>
 * <code>wmCharsetDecoder</code> inherited the following method from the Super class:
 * <ul>
 * <li> <code> CoderResult flush(CharBuffer out)</code> : To end the decoding operation, output any remaining data in internal buffers
 * users should invoke this method repeatedly until no input is received from internal buffer
 * <li> <code> CoderResult decode(ByteBuffer in, CharBuffer out, boolean endOfInput)</code> : decode the bytes in the input buffer and put the outcome into the
 * output buffer
 * all the changes made to output buffer and input buffer will be reflected by the corresponding buffer
 * <li> <code> void reset\(\)</code> : reset decoder
 * <li> <code>abstract  CoderResult decodeLoop(ByteBuffer in, CharBuffer out)</code> : implementation of the decoding operation
 * <li> <code> CoderResult implFlush(CharBuffer out)</code> : subclass should override this method to implement the flush opertaion.
 * Subclass should create a hook method called by the flush method.
 * Usually the subclass should take the following actions to finish the flush
 * <ol>
 *  <li>Flush any remaining state</li>
 *  <li>Execute any needed finalization actions</li>
 *  <li>Return CoderResult.UNDERFLOW to indicate completion, or
 *      CoderResult.OVERFLOW to indicate that there is insufficient room
 *      in the output buffer and that the flush operation must be reinvoked
 *      after emptying the output buffer.</li>
 *  </ol>
 * <li> <code> void implReset()</code> : subclass should override this method to implement reset operation,
 * a hook method called by the reset method.
 * Usually the subclass should take the following actions to finish the reset
 * <ol>
 *  <li>undo any changes of previous decoding process</li>
 *  <li>get decoder ready to receive byte buffer</li>
 *  </ol>
 * </p>
 */
 public class wmCharsetDecoder extends CharsetDecoder
{
	
	////////////////////////////////////////////////////////////////
	//                       Data members
	////////////////////////////////////////////////////////////////
   
	
    protected Charset  m_Charset;           // the charset
	
	protected CharsetHelper m_Helper;       // helper object
    
	/**
	 * Holds chars already decoded but not yet returned by genericReadChar. It is read before any
	 * new input, so readField clears it first.
	 */
	protected CharacterPipeline pipeline;   // used to store the decoding outcome

	protected CharOutput m_Out = new CharOutput();   //output buffer

	/**
	 * Counts input bytes consumed, including skipped bad sequences and escape sequences. getCount
	 * returns and clears it.
	 */
	protected int m_Count = 0;                       //counter used for counting

	protected ByteInput m_Input = new ByteInput();   //input buffer

	/**
	 * decodeLoop, implFlush and genericReadChar read these two fields; onMalformedInput and
	 * onUnmappableCharacter set them. readField reads the superclass malformedInputAction() and
	 * unmappableCharacterAction() instead. Both start at REPORT, as the superclass actions do.
	 */
	protected CodingErrorAction m_MalformedAction = CodingErrorAction.REPORT;  //malformed action

	protected CodingErrorAction m_UnmappableAction = CodingErrorAction.REPORT; //unmappable action
    
	protected boolean m_bEndTest = false;           //set while isEndOfInput() probes the decoder state

	protected CoderResult lastError;                 //last decoding result

    ////////////////////////////////////////////////////////////////
	//                          Constructor
	////////////////////////////////////////////////////////////////
	/**
	 * Initializes a CharsetDecoder.
	 * @param cs
	 * @param a Average number of chars per input byte
	 * @param m Max number of chars per input byte
	 */
    public  wmCharsetDecoder(Charset cs, CharsetHelper helper, float a, float m) {
		// Java requires the superclass constructor to run first, so a null charset is rejected
		// only after it.
		super(cs, a, m);
        if (cs == null) throw new IllegalArgumentException();
        
        m_Charset = cs;
		m_Helper = helper;
		pipeline = new CharacterPipeline();
    }
  /**
    * This method implement the decoding operation, it is a hook method called by decode method
    * Mainly it reads inputbuffer, converts them into char, and writes these chars into output buffer
    * it will be kept executing until no decoded bytes are held in internal buffer
	* if unmappable error or malformed error occurs, it will take action according to malformed action or unmappable action
    *<p>
    *<li> If the CodingErrorAction is set to IGNORE, the byte sequences are ignored, and the
    *     converting is continued.
    *<li> If the CodingErrorAction is set to REPLACE, the byte sequences are replaced with
    *     the replacement string, and the converting is continued.
    *<li> If the CodingErrorAction is set to REPORT, the process is immediately stopped and the
    *     error is returned.
    *</p>
      * @param in Byte buffer that hold the bytes intended to be decoded
      * @param out Character buffer, the decoded bytes is changed to char and held in output buffer
      * @return CoderResult.Overflow indicates the output buffer do not have enough space to hold the
      *  outcome, we need to empty the output buffer before we can go on with the process, and it
      *  sometimes indicates the output buffer or input buffer contains too less information to
      *  do the decoding, we must add more bytes to output buffer or remove some chars from input buffer
      *  to continue.
      *  CoderResult.UNDERFLOW means the end of input has been reached
    */  
     protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
		
		// During the isEndOfInput probe, the empty final decode must consume nothing and leave no
		// output.
		if (m_bEndTest == true) return CoderResult.UNDERFLOW;
		// Inside decode() the superclass has already recorded this call's endOfInput flag, so the
		// probe reports it for the current call.
		boolean endOfInput = isEndOfInput();
	    
		m_Input.setInput(in, endOfInput);
		m_Out.setOutput(out);
	    
		while (m_Input.remaining() > 0) {
			try {
				// This is checked before each helper call. OVERFLOW makes the caller drain out and
				// call decode again.
				if (m_Out.hasRemaining() == false) return CoderResult.OVERFLOW;
				
				// A count of zero or more is added to m_Count. A negative value means the cause is
				// in the helper's last error.
				int result =  m_Helper.decoderDecode(m_Input, m_Out, false);
				// Malformed and unmappable results are thrown so that both share the handling in
				// the catch blocks below.
				if ( result < 0 ) {
					// exception occurs

				    CoderResult cr = m_Helper.getLastError();
				    // On UNDERFLOW with endOfInput set and bytes left, the superclass decode()
				    // turns this into a malformed result for those bytes.
				    if (cr.isUnderflow()) {
				    	DEBUG.println("wmCharsetDecoder: genericReadChar: underflow");
						return CoderResult.UNDERFLOW;
				    }
				    else if (cr.isMalformed())
					       throw new MalformedInputException(cr.length());
				    else if (cr.isUnmappable())
					       throw new UnmappableCharacterException(cr.length());
				    
				   /* should not get here */
            			DEBUG.println("wmCharsetDecoder: genericReadChar: overflow?");
				    return CoderResult.OVERFLOW;
				}
				else {
					m_Count += result;
				}
			}
			catch (UnmappableCharacterException e) {
				 // the inputs cannot be mapped into characters in target encoding
				 // need to check the CodingErrorAction and do corresponding steps
				if (m_UnmappableAction == CodingErrorAction.IGNORE) {
				    DEBUG.println("wmCharsetDecoder: unmappable ignored");

				    // Skipping the reported length moves past the bad bytes. Without it, the next
				    // helper call would fail on them again.
				    m_Input.skipBytes(e.getInputLength());
					m_Count += e.getInputLength();
				}
				if (m_UnmappableAction == CodingErrorAction.REPLACE) {
				    DEBUG.println("wmCharsetDecoder: unmappable replaced");

					m_Input.skipBytes(e.getInputLength());
					m_Out.put(replacement());
					m_Count += e.getInputLength();
				}
				if (m_UnmappableAction == CodingErrorAction.REPORT) {
				    DEBUG.println("wmCharsetDecoder: unmappable reported");
					// REPORT returns without skipping. The superclass decode() then applies its
					// own malformedInputAction() or unmappableCharacterAction() to this result.
					return CoderResult.unmappableForLength(e.getInputLength());
				}
			}
			catch (MalformedInputException e) {
				// input sequence is malformed
				if (m_MalformedAction == CodingErrorAction.IGNORE) {
				    DEBUG.println("wmCharsetDecoder: malformed ignored");

				    m_Input.skipBytes(e.getInputLength());
					m_Count += e.getInputLength();
				}
				if (m_MalformedAction == CodingErrorAction.REPLACE) {
				    DEBUG.println("wmCharsetDecoder: malformed replaced");
				    DEBUG.println("bytes to skip: " + e.getInputLength());
				    
				    m_Input.skipBytes(e.getInputLength());
					m_Out.put(replacement());
					m_Count += e.getInputLength();
				}
				if (m_MalformedAction == CodingErrorAction.REPORT) {
				    DEBUG.println("wmCharsetDecoder: malformed reported");
					return CoderResult.malformedForLength(e.getInputLength());
				}
			}
			catch (BufferUnderflowException e) {
				return CoderResult.UNDERFLOW;
			}
			catch (BufferOverflowException e) {
				return CoderResult.OVERFLOW;
			}
			catch (CharsetStateChangeNotification e) {
				// Escape bytes count as consumed, and decoding continues in the new state.
				m_Count += e.getCount();
			}
        }
        
		return CoderResult.UNDERFLOW;
	}
	protected void implOnMalformedInput(CodingErrorAction newAction) {
		m_MalformedAction = newAction;
	}

	protected void implOnUnmappableCharacter(CodingErrorAction newAction) {
		m_UnmappableAction = newAction;
	}

  /**
    * computes the decoded bytes
    *
    * @return int the decoded bytes
    * Callers should call resetCount first.
    *
	* @see wmCharsetDecoder#resetCount()
    */ 
	public int getCount() {
		
		// A second call without new decoding in between returns 0.
		int result = m_Count;
		m_Count = 0;
		return result;
    }
    
  /**
    * reset decoder, this method is protected access which is only used internally.
    * After resetting, the Object is ready to decode a new input buffer
    * @return void
    * 
    * @see CharsetDecoder#reset()
    */
	protected void implReset(){
		// The isEndOfInput probe calls reset(). The flag keeps that call from dropping helper
		// state, the count and buffered chars.
		if (m_bEndTest == false) {
			m_Helper.decoderReset();
			m_Count = 0;
			m_Out.reset();
			m_Input.reset();
		}
	}

  /**
    * flush use this method to finish the converting after decoding all the bytes in memory
    * this method will be continuously executed until no decoded bytes are held in internal buffer.
    * When we want to execute flush method, decode operation has to be executed before we can finish
    * since finish means you can only execute reset method and cannot execute decode method 
    *
    * @param out The char buffer that hold the decoded chars
    * @return The CoderResult, if it is CoderResult.OVERFLOW, user must empty outbuf before they can execute implFluch method again
    *
    * @see CharsetDecoder#implFlush(CharBuffer)
    */
	protected CoderResult implFlush(CharBuffer out) {
		
		try {
		    // The probe passes a null buffer, so this return must come before setOutput.
		    if (m_bEndTest == true) return CoderResult.UNDERFLOW;
			m_Out.setOutput(out);
			
			int bFlushComplete = 0;
			int retCode = 0;
			
			// decoderFlush returns 0 once nothing is left. Any other value is added to m_Count and
			// the loop repeats.
			while ( bFlushComplete == 0 ) {
				try {
					retCode = m_Helper.decoderFlush(m_Input, m_Out);
					bFlushComplete = (retCode == 0) ? 1 : 0;
					m_Count += retCode;
				}
				 catch (UnmappableCharacterException e) {
				 // the inputs cannot be mapped into characters in target encoding
				 // need to check the CodingErrorAction and do corresponding steps
				if (m_UnmappableAction == CodingErrorAction.IGNORE) {
				    DEBUG.println("wmCharsetDecoder: unmappable ignored");

				    m_Input.skipBytes(e.getInputLength());
				}
				if (m_UnmappableAction == CodingErrorAction.REPLACE) {
				    DEBUG.println("wmCharsetDecoder: unmappable replaced");

					m_Input.skipBytes(e.getInputLength());
					m_Out.put(replacement());
				}
				if (m_UnmappableAction == CodingErrorAction.REPORT) {
				    DEBUG.println("wmCharsetDecoder: unmappable reported");
					return CoderResult.unmappableForLength(e.getInputLength());
				}
			}
			catch (MalformedInputException e) {
				// input sequence is malformed
				if (m_MalformedAction == CodingErrorAction.IGNORE) {
				    DEBUG.println("wmCharsetDecoder: malformed ignored");

				    m_Input.skipBytes(e.getInputLength());
				}
				if (m_MalformedAction == CodingErrorAction.REPLACE) {
				    DEBUG.println("wmCharsetDecoder: malformed replaced");

				    m_Input.skipBytes(e.getInputLength());
					m_Out.put(replacement());
				}
				if (m_MalformedAction == CodingErrorAction.REPORT) {
				    DEBUG.println("wmCharsetDecoder: malformed reported");
					return CoderResult.malformedForLength(e.getInputLength());
				}
			}
		}        
			
			// Chars that do not fit in out stay held. OVERFLOW keeps the superclass in its end
			// state, so flush can be called again after out is drained.
			m_Out.flush();
			if (m_Out.hasLeftOverChars())
				return CoderResult.OVERFLOW; 
			else
				return CoderResult.UNDERFLOW;
		}
		
		catch (BufferOverflowException e) {
			return CoderResult.OVERFLOW;
		}
	}

	/**
    * read a field of bytes and converts it into chars held in the output buffer
    * @param in contains the bytes to be decoded
    * @param fieldIndex the start position of input buffer that should be decoded
    * @param fieldWidth Length of the field in bytes, if fieldWidth is greater than the remaining bytes of in, it is reduced to them
    * 
    *
    * @return A CharBuffer holding the decoded field
    * @exception MalformedInputException if a decoding error is to be reported
    */
	public CharBuffer readField(ByteBuffer in, int fieldIndex, int fieldWidth) 
			                  throws CharacterCodingException{
		// A fieldIndex equal to capacity is accepted. in.position also throws
		// IllegalArgumentException past the limit, and it moves the caller's position to
		// fieldIndex.
		if (fieldIndex > in.capacity()) throw new IllegalArgumentException();
		else in.position(fieldIndex);
		int limit = fieldWidth;
		int nDecoded  = 0;
		// Example: with limit 10, fieldIndex 6 and fieldWidth 8, the field is cut to 4 bytes.
		if(limit > in.remaining())
		    limit = in.remaining();
		// in must be backed by an accessible array. The wrapped view starts at fieldIndex and
		// covers limit bytes, so reading it leaves the position of in at fieldIndex.
		ByteBuffer inBuffer = ByteBuffer.wrap(in.array(), fieldIndex, limit);
		// With maxCharsPerByte() of 1.0, as wmCharset supplies, a 4-byte field gets room for 4
		// chars. An empty field still gets room for 1.
		int size = Math.round(maxCharsPerByte()) * limit;
		if (size <= 0) size = 1;
		CharBuffer outBuffer = CharBuffer.allocate(size);
		// The pipeline is cleared so that chars left from an earlier readChar are not put into
		// this field.
		implReset();
		m_Input.reset();
		m_Out.reset();
		pipeline.clear();
		// The end-of-input flag comes from the superclass state of earlier decode() calls, not
		// from this field.
		m_Input.setInput(inBuffer, isEndOfInput());
		m_Out.setOutput(outBuffer);
		char c;
		CodingErrorAction action;
		CoderResult result;
		int count;
		resetCount();
		// The loop counts bytes consumed, not chars. Each pass adds the bytes used for one
		// returned char; chars still in the pipeline, such as a low surrogate, are taken after
		// the last byte.
		while (nDecoded < limit || pipeline.pipelineNotEmpty()) {
			try {
				c = genericReadChar(false);
				// (char)0xFFFF is the no-char sentinel from genericReadChar, and the cause is in
				// getLastError().
				if (c != (char)0xFFFF)
					outBuffer.put(c);
				else {
					result = getLastError();
					// Underflow or overflow ends the field early, and bytes after that point are
					// not decoded.
					if (result.isUnderflow() || result.isOverflow()) break;
					if (result.isMalformed()) {
						action = malformedInputAction();
						if (action == CodingErrorAction.IGNORE)
							continue;
						else if (action == CodingErrorAction.REPLACE)
							outBuffer.put('\ufffd');
						else
							throw new MalformedInputException(result.length());
					}
					if (result.isUnmappable()) {
						action = unmappableCharacterAction();
						if (action == CodingErrorAction.IGNORE)
							continue;
						else if (action == CodingErrorAction.REPLACE)
							outBuffer.put('\ufffd');
						else
							throw new MalformedInputException(result.length());
					}
				}
			} catch (CharsetStateChangeNotification e) {
			}
				// getCount also clears m_Count, so each pass adds only its own bytes.
				count = getCount();// due to exception, genericReadChar will return
			    nDecoded += count;
			    }
		
		outBuffer.flip();
		return outBuffer;
		
		
	}
	
/**
    * it is used to reset the char counter maintained by decoder
    *
    * @return void
    */

	
	public void resetCount() {
		
		m_Count = 0;
	}
	  /**
    * This method is used to decode several bytes into a character if there are enough bytes in the 
    * input byte buffer
    * 
    * @param in Input buffer contains bytes that intended to be decoded
    * @param throwStateEx if true, a CharsetStateChangeNotification raised while decoding is passed
    *                     on to the caller
    * @return target char, it equals to 0xFFFF if error occurs or not enough input bytes to do the decoding
    */

	
	public char readChar(ByteBuffer in, boolean throwStateEx) throws
		CharacterCodingException, CharsetStateChangeNotification {
		    // A char left in the pipeline by an earlier call is returned before any byte of in is
		    // read.
		    m_Input.setInput(in, isEndOfInput());
	        return genericReadChar(throwStateEx);
            }
	
            		
     /**
    * This method is used to decode several bytes into a character
    * 
    * @param in Input stream is the stream that contains the bytes intended to be decoded
    * @return target char, it equals to 0xFFFF if error occurs or not enough input bytes to do the decoding 
    */
	
	public char readChar(InputStream in) throws CharacterCodingException {
		try {
			return readChar(in, false);
		}
		catch (CharsetStateChangeNotification e){
			// A state change reaching here is reported as a malformed sequence of its byte count.
			lastError = CoderResult.malformedForLength(e.getCount());
			return(char)0xFFFF;
		}
	}

	/**
    * This method is used to decode several bytes into a character
    * 
    * @param in Input stream is the stream that contains the bytes intended to be decoded
    * @param throwStateEx if true, a CharsetStateChangeNotification raised while decoding is passed
    *                     on to the caller
    * @return target char, it equals to 0xFFFF if error occurs or not enough input bytes to do the decoding
    *   
    * @exception CharsetStateChangeNotification if encounter any escape sequence and throwStateEx is true
    */
	public char readChar(InputStream in, boolean throwStateEx) 
			 throws CharacterCodingException, CharsetStateChangeNotification {
		
		m_Input.setInput(in, isEndOfInput());
		return genericReadChar(throwStateEx);
    }


       /**
    * This method holds the decoding operation for several decoding operation
    * we need to keep decoding bytes from input buffer until a char is decoded 
    * or we hit the end of input.
    * During the process when illegal byte sequence are encountered, this method
    * will take action according to CodingErrorAction, if CodingErrorAction is REPORT
    * this method will just return '0xFFFF' and set lastetr flag to indicate to indicate the error
    * Escape sequence, if any, will be passed to CharsetHelper to set the converter, and then 
    * the remaining sequence after escape sequence will be passed to converter. if throwStateEx is set,
    * CharsetStateChangeNotification will be passed out indicating current position is right behind the escape sequence
    * After each success or fail operation, all the chars this method obtains will be put into pipeline, users 
    * can retrieve these chars by calling pipeline.popPipeline method.
    * 
    * @param throwStateEx if true, a CharsetStateChangeNotification raised while decoding is passed
    *                     on to the caller
    *
    * @see CharsetHelper#decoderDecode(ByteInput, CharOutput, boolean)
    * @see CharacterPipeline 
    * @exception CharsetStateChangeNotification if escaping sequence encountered and throwStateEx equals true   
    */
	 private char genericReadChar(boolean throwStateEx) throws 
			CharacterCodingException, CharsetStateChangeNotification {
		
		int retCode;
	    
		// Chars decoded by an earlier call are handed out one per call before more input is read.
		if (pipeline.pipelineNotEmpty()) {
			DEBUG.println("reading pipeline");
			return pipeline.popPipeline();
		}
		// A fresh 256-char buffer is used per call, so whatever a single helper step writes must
		// fit in it.
		CharBuffer out = CharBuffer.allocate(256);
		m_Out.setOutput(out);
        
		try {
			while ( m_Input.remaining() > 0 ) {
				if (!m_Out.hasRemaining()) {
					lastError =  CoderResult.OVERFLOW;
					return (char)0xFFFF;
				}
				try {
					retCode = m_Helper.decoderDecode(m_Input, m_Out, throwStateEx);
				}
				catch (CharsetStateChangeNotification e) {
					// Escape bytes count as consumed. Without throwStateEx, decoding continues in
					// the new state.
					m_Count += e.getCount();
					if (throwStateEx == true) throw e;
					else
						continue;
				}
				if ( retCode < 0 ) {
					// exception occurs

					CoderResult cr = m_Helper.getLastError();
					// A null last error is treated as end of input.
					if (cr == null)	{ 
						// no more bytes in input
						return (char)0xFFFF;
						}
					else {
						if (cr.isUnderflow()) {
							DEBUG.println("wmCharsetDecoder: genericReadChar: underflow");
							// no enough bytes in input to do the decoding
							lastError = CoderResult.UNDERFLOW;
							return (char)0xFFFF;
							}
						else if (cr.isMalformed()) {
							
							if (m_MalformedAction == CodingErrorAction.IGNORE) {
							    DEBUG.println("wmCharsetDecoder: malformed ignored");

								// Each consecutive ignored sequence adds one level of recursion.
								m_Input.skipBytes(cr.length());
								m_Count += cr.length();
								return genericReadChar(throwStateEx);
							}
							if (m_MalformedAction == CodingErrorAction.REPLACE) {
							    DEBUG.println("wmCharsetDecoder: replacement char");

								//skip the rest of the bytes and return substitution string
								m_Input.skipBytes(cr.length());
								// The replacement goes through the pipeline like decoded output.
								pipeline.addToPipeline(replacement());
								m_Count += cr.length();
								return pipeline.popPipeline();
							}
							// The bad bytes stay in the input. The caller sees 0xFFFF and gets
							// this result from getLastError().
							if (m_MalformedAction == CodingErrorAction.REPORT) {
							    DEBUG.println("wmCharsetDecoder: report malformed sequence");
								lastError = cr;
								return (char)0xFFFF;
							}
						}
						else if (cr.isUnmappable()) {
							   if (m_UnmappableAction == CodingErrorAction.IGNORE) {
							       DEBUG.println("wmCharsetDecoder: unmappable ignored");
				                   // ignore the rest of input sequence
				                   m_Input.skipBytes(cr.length());
								   m_Count += cr.length();
								   return genericReadChar(throwStateEx);
							   }
							   if (m_UnmappableAction == CodingErrorAction.REPLACE) {
							       DEBUG.println("wmCharsetDecoder: unmappable replaced");

								   //skip the rest of the bytes and return substitution string
								   m_Input.skipBytes(cr.length());
								   pipeline.addToPipeline(replacement());
								   m_Count += cr.length();
								   return pipeline.popPipeline();
							   }
							   if (m_UnmappableAction == CodingErrorAction.REPORT) {
							       DEBUG.println("wmCharsetDecoder: unmappable reported");
								   lastError = cr;
								   return (char)0xFFFF;
							   }
							
						}
						else {
							DEBUG.println("wmCharsetDecoder: genericReadChar: overflow?");

							lastError = CoderResult.OVERFLOW;
							return (char)0xFFFF;
						}
					}
				}
				else {
					// A step can yield several chars. All are queued and the first is returned
					// now; the rest come on later calls.
					m_Count += retCode;
					// analyse the outbuffer
					out.flip();
					while (out.position() < out.limit())
						{
						pipeline.addToPipeline(out.get());
						}
					return pipeline.popPipeline();
				}

							}
			DEBUG.println("wmCharsetDecoder: genericReadChar: end of input reached");
			lastError = CoderResult.UNDERFLOW;
			return (char)0xFFFF;
			}
			catch (BufferUnderflowException e) {
				lastError =  CoderResult.UNDERFLOW;
				return (char)0xFFFF;
			}
			catch (BufferOverflowException e) {
				lastError =  CoderResult.OVERFLOW;
				return (char)0xFFFF;
		    }
    }
    /**
    * this method is the accessor method to lastError
    *
    * @return return decoding outcome
    */

	

	
	public CoderResult getLastError(){
		return lastError;
	}

    /**
    * this method is to check if end of input has reached
    *
    * It tries flush(null), which only succeeds once the decoder has been told that
    * the input has ended, and then restores that state with reset() and an empty final
    * decode. While m_bEndTest is set, decodeLoop, implFlush and implReset leave the
    * decoding state untouched.
    *
    * @return true if the end of input has been reached
    */
	protected boolean isEndOfInput() {
		m_bEndTest = true;
		try {
			// flush(null) throws IllegalStateException unless the decoder has reached its end or
			// flushed state. implFlush returns before touching the null buffer.
			flush(null);
		}
		catch (Exception e) {
			m_bEndTest = false;
			return false;
		}
		// reset() puts the superclass back in its reset state, and the empty final decode moves it
		// to the end state again, so later flush() calls still succeed.
		reset();
		decode(ByteBuffer.allocate(0), null, true);
		m_bEndTest = false;
		return true;
	}
}
