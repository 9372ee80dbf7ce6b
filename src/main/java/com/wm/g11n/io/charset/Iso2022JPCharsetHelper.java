package com.wm.g11n.io.charset;

import com.wm.g11n.ui.DEBUG;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.CoderResult;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;

/**
 * Charset helper for the stateful ISO-2022-JP encoding.
 **/
public class Iso2022JPCharsetHelper extends CharsetHelper 
{
	protected static final int ASCII_STATE = 1;
	protected static final int JISX0201_STATE = 2;
	protected static final int JISX0201KANA_STATE = 3;
	protected static final int JISX0208_STATE = 4;
	protected static final int JISC6226_STATE = 5;

	/**
	 * Holds the value that decoderRestoreStatus returns to; it is kept in step with stateTable's
	 * own saved state.
	 */
	private int saved_state = ASCII_STATE; //Initial state
	private int current_state;
	private DecodeStateTable stateTable;
	
	/**
	 * encoder shift state
   */
	private int encode_state;

	private EncodeMap map;
	
	public Iso2022JPCharsetHelper()
	{
	  this.current_state = ASCII_STATE;	
		encode_state=ASCII_STATE;
	}

	public void initImpl(CharsetData data)
	{
	 	map = data.getEncodeMap();
		stateTable = data.getDecodeStateTable();
	}

  /**
   * Indicate this converter is stateful
   */

  public boolean isStateful()
  {
    return true;
  }
  /**
   * This will check if there is a shift sequence at the input buffer
   * and advance the buffer position past what was read should it find one.
   * If not, then the current_state is NOT updated and the input position is reset to where it was.
   * return number of bytes read (not including the backtrack on failure)
   */
	protected int checkInputForShiftSequence(ByteInput input)
	{
    DEBUG.println("ISO2022JPCharsetHelper: starting state check");
    
    if(input.remaining()==0)
    {
      return 0;
    }
    input.savePosition();
    try
    {
      int b[] = new int[3];

      b[0] = input.getNextByte();
      // 27 is ESC; any other first byte is ordinary data and is left unread.
      if(b[0] != 27)
      {
        input.restorePosition();
        return 0;
      }
      b[1]=input.getNextByte();
      if(b[1] == '(')
      {
        b[2]=input.getNextByte();
        if(b[2] == 'B')
        {
          DEBUG.println("===ASCII state");
          current_state = ASCII_STATE;
          return 3;
        }
        if(b[2] == 'J')
        {
          DEBUG.println("===JISX0201 state");
          current_state = JISX0201_STATE;
          // Another shift sequence may follow ESC ( J at once. It is consumed too and its length
          // added, so the later one decides current_state.
          return 3 + checkInputForShiftSequence(input);
        }
        if(b[2] == 'I')
        {
          DEBUG.println("===JISX0201 kana state");
          current_state = JISX0201KANA_STATE;
          return 3;
        }
        input.restorePosition();
        return 0;
      }
      else if(b[1] == '$')
      {
        b[2] = input.getNextByte();
        if(b[2] == 'B')
        {
          DEBUG.println("===JISX0208 state");
          current_state = JISX0208_STATE;
          return 3;
        }
        if(b[2] == '@')
        {
          DEBUG.println("===JIS C 6226 state... ick");
          current_state = JISC6226_STATE;
          return 3;
        }
        input.restorePosition();
        return 0;
      }
      else
      {
        input.restorePosition();
        return 0;
      }
    }
    
    
    /*
    If we got an underflow we simply restore the original Buffer position.
    This will allow us to pick up where we left off later when the 
    Buffer contains more data.
    */
    
    catch(BufferUnderflowException e)
    {
      /* if this is the end of the input stream ... then it is 
         not malformed, it just does not say anything we understand otherwise everything
         will be fine.
      */
      if( input.isEndOfInput()){
         input.restorePosition();
         return 0;
      }else{
         input.restorePosition();      
         throw e;
      }
    }
	}

	public void decoderReset()
	{
		// The encoder shift state is also cleared here, not only the decoder state.
		encode_state = ASCII_STATE;
		current_state = ASCII_STATE;
		saved_state = ASCII_STATE;
		stateTable.reset();
	}

	public void decoderSaveStatus()
	{
		saved_state = current_state;
    stateTable.saveState();
	}
	



	public void decoderRestoreStatus()
	{
		current_state = saved_state;
		stateTable.restoreState();
	}
	
	public int decoderDecode(ByteInput input, CharOutput output, boolean stopOnChange) throws CharsetStateChangeNotification
	{
		int inBuf;
		int inBufLen;

		int shiftBytes =0;
			
		inBufLen = input.remaining(); 
		// Empty input returns -1 without setting lastError.
		if(inBufLen == 0)
			return -1;


		try
		{
			/**
			 * the existence of a shift (change state) sequence is presented to user as a 
			 * notification back through the decoder.
			 * The current_state is updated on return of the method used for shift detection.
			 */
			shiftBytes = checkInputForShiftSequence(input); // May throw a buffer underflow
			// A shift is reported as a notification carrying its byte count, not as a character.
			// The position is saved past the escape so a later rewind doesn't read it again.
			if(shiftBytes > 0){
			  input.savePosition();
			  throw new CharsetStateChangeNotification(shiftBytes);
			}
			
			// Saved after the escape check so that a failure rewinds only to the start of this
			// character.
			input.savePosition();
			
			if(input.remaining() == 0)
				return -1;
			if(current_state == ASCII_STATE || 
			   current_state == JISX0201_STATE ||
			   current_state == JISX0201KANA_STATE)
			{
				inBuf = input.getNextByte();
				shiftBytes ++;
				// In the single-byte states, bytes of 127 and above are malformed and are left
				// unconsumed.
				if(inBuf < 127)
				{
					// In JIS X 0201 Roman, backslash stands for U+00A5 and tilde stands for
					// U+203E.
					if(current_state == JISX0201_STATE && inBuf == '\\')
					{
						output.put((char)0xa5);
						return shiftBytes;
					}
					else if(current_state == JISX0201_STATE && inBuf == '~')
					{
						output.put((char)0x203e);
						return shiftBytes;
					}
					if(current_state == JISX0201KANA_STATE)
					{
						// Kana byte 0x21 maps to U+FF61 (65377), and byte 0x5F maps to U+FF9F.
						output.put((char)(65377+(inBuf-'!')));
						return shiftBytes;
					}
					output.put((char)inBuf);
					return shiftBytes;
				}
				else
				{
					input.restorePosition();
					lastError = CoderResult.malformedForLength(1);
					return -1;
				}							
			}
			else if(current_state == JISC6226_STATE)
			{
				// JIS C 6226 text is not decoded. Each byte is reported as unmappable for length
				// 1, and the position is rewound.
				input.getNextByte();
				input.restorePosition();
				shiftBytes++;
				lastError = CoderResult.unmappableForLength(1);
				return -1;
			}
			DEBUG.println("about to read");
			// Two-byte JIS X 0208 characters are decoded by the state table.
			shiftBytes += stateTable.readChar(input,output,true);
			return shiftBytes;
		}
		/*
		If we got an underflow we simply restore the original Buffer position.
		This will allow us to pick up where we left off later when the 
		Buffer contains more data.
		*/
		catch(BufferUnderflowException e)
		{
			DEBUG.println("buffer underflow caught " + input.remaining());
			input.restorePosition();
			lastError = CoderResult.UNDERFLOW;
			return -1;
		}
		catch(MalformedInputException e)
		{
			lastError = CoderResult.malformedForLength(e.getInputLength());
			return -1;
		}
		catch (UnmappableCharacterException e)
		{
			lastError = CoderResult.unmappableForLength(e.getInputLength());
			return -1;
		}
	}

  public int decoderFlush(ByteInput input, CharOutput output)
    throws UnmappableCharacterException,
           MalformedInputException
  {
    int read = 0;
    // Shift notifications are swallowed, so flushing goes on through the remaining bytes. A
    // failure ends it with the matching exception; an underflow here means the rest is malformed.
    while(input.remaining() > 0)
    {
      int r;
      try
      {
        r = decoderDecode(input,output,false);
      }
      catch(CharsetStateChangeNotification e)
      {
        continue;
      }
      if(r < 0)
      {
        if(lastError != null && lastError.isUnmappable())
          throw new UnmappableCharacterException(lastError.length());
        throw new MalformedInputException((lastError == null || lastError.isUnderflow()) ? input.remaining() : lastError.length());
      }
      read += r;
    }
    return read;
  }
	
  protected byte[] getShiftSequence(int state)
  {
    // Gives ESC followed by two bytes selecting the set, or null for an unknown state.
    switch(state)
    {
    case ASCII_STATE: return new byte[] {  27, '(', 'B' };
    case JISX0201_STATE: return new byte[] {  27, '(', 'J' };
    case JISX0201KANA_STATE: return new byte[] {  27, '(', 'I' };
    case JISX0208_STATE: return new byte[] {  27, '$', 'B' };
    case JISC6226_STATE: return new byte[] {  27, '$', '@' };
    }
    return null;
  }
	
	protected byte[] getResetShiftSequence()
	{
		return new byte[] {  27, '(', 'B' };
	}
	
  public boolean encoderCanEncode(CharInput input)
  {
    int x = input.lookUpNextChar();
    return canEncodeASCII(x) || canEncodeJIS201Roman(x) || canEncodeJIS201Kana(x) || map.canEncode(x);
  }
  public int encoderGetOutputSize(CharInput input, boolean includeShifts)
  {
    int x = input.lookUpNextChar();
    // ASCII is tested first, so characters below 0x80 never take the Roman branch. With includeShifts, the
    // count includes 3 bytes to shift in and, for non-ASCII sets, 3 bytes to shift back. For
    // example, a JIS X 0208 character while in ASCII needs 3 + 2 + 3 = 8.
    if(canEncodeASCII(x))
    {
      if(encode_state != ASCII_STATE && includeShifts)
        return 4; 
      return 1;
    }
    else if(canEncodeJIS201Roman(x))
    {
      if(encode_state != JISX0201_STATE && includeShifts)
        return 7;
      else if(includeShifts)
        return 4;
      return 1;
    }
    else if(canEncodeJIS201Kana(x))
    {
      if(encode_state != JISX0201KANA_STATE && includeShifts)
        return 7;
      else if(includeShifts)
        return 4;
      return 1;
    }
    else if(map.canEncode(x))
    {
      if(encode_state != JISX0208_STATE && includeShifts)
        return 8; 
      else if(includeShifts)
        return 5;
      return 2;
    }
    return -1;
  }

	/**
	 * Check is a character can be encoded in ASCII state
	 */
	protected boolean canEncodeASCII(int val)
	{
		return (val < 0x80);
	}

	protected boolean canEncodeJIS201Roman(int val)
	{
		// Backslash and tilde are excluded because those codes mean U+00A5 and U+203E in this set.
		return (val < 0x80 && val != (int)'\\' && val != (int)'~') || (val == 0xa5 || val == 0x203e);
	}
	
  protected boolean canEncodeJIS201Kana(int val)
  {
    // This is the halfwidth katakana range U+FF61 to U+FF9F.
    return (val >= 0xff61 && val <= 0xff9f);
  }

	/**
	 * Writes the replacement bytes, shifting back to ASCII first if needed.
	 * A negative maxLength means no limit.
	 */
	public int encoderWriteReplacement(ByteOutput output, byte[] replacement, int maxLength)
	{
		int written = 0;
		if(encode_state != ASCII_STATE)
		{
			// A positive limit below 3 cannot hold the reset sequence, so nothing is written.
			// Reset bytes that do not fit are held by the output, not lost.
			if(maxLength > 0 && maxLength < 3)
				return 0;
			output.put(ByteBuffer.wrap(getResetShiftSequence()));
			encode_state = ASCII_STATE;
			written = 3;
		}
		// For example, with a limit of 4 in a non-ASCII state, a 1-byte replacement fits after the
		// 3-byte reset, giving 4 bytes written.
		if(maxLength < 0 || replacement.length + written <= maxLength)
		{
			written += replacement.length;
			output.put(replacement);
		}
		return written;
	}
	
	
	public int encoderEncode(CharInput input, boolean flush, ByteOutput output) throws UnmappableCharacterException, MalformedInputException
	{
		// Saved so that an unmappable character is rewound before the exception is thrown.
		input.savePosition();
		int b = input.getNextChar32();
    int written = 0;
		DEBUG.println("Iso2022JPCharsetHelper: encoderEncode: "+Integer.toHexString(b));
		// Each branch switches state only when needed and counts the 3 shift bytes in its return
		// value.
		if(canEncodeASCII(b))
		{
      byte[] shift;
      if(encode_state != ASCII_STATE)
      {
        shift = getShiftSequence(ASCII_STATE);
        output.put(ByteBuffer.wrap(shift));
        encode_state = ASCII_STATE;
        written = 3;
      }
			output.put((byte)b);
			return written + 1;
		}
		else if(canEncodeJIS201Roman(b))
		{
			byte v = 0;
      byte[] shift;
      if(encode_state != JISX0201_STATE)
      {
        shift = getShiftSequence(JISX0201_STATE);
        output.put(ByteBuffer.wrap(shift));
        encode_state = JISX0201_STATE;
        written = 3;
      }
			if(b == 0xa5) 
				v = '\\';
			else if(b == 0xaf)
				v = (byte)0x203e;
			else if(b < 127)
				v = (byte)b;
			else
				v = (byte)(0xa1+(b-0xff61));
			output.put(v);
			return written + 1;
		}
    else if(canEncodeJIS201Kana(b))
    {
      byte v = 0;
      byte[] shift;
      if(encode_state != JISX0201KANA_STATE)
      {
        shift = getShiftSequence(JISX0201KANA_STATE);
        output.put(ByteBuffer.wrap(shift));
        encode_state = JISX0201KANA_STATE;
        written = 3;
      }
      // U+FF61 becomes 0x21 and U+FF9F becomes 0x5F, matching the decoder's kana mapping.
      if(b == 0xa5)
        v = '\\';
      else if(b == 0xaf)
        v = (byte)0x203e;
      else if(b < 127)
        v = (byte)b;
      else
        v = (byte)(0x21+(b-0xff61));
      output.put(v);
      return written + 1;
    }
		if(map.canEncode(b))
		{
      byte[] shift;
      if(encode_state != JISX0208_STATE)
      {
        shift = getShiftSequence(JISX0208_STATE);
        output.put(ByteBuffer.wrap(shift));
        encode_state = JISX0208_STATE;
        written = 3;
      }
			return written + map.getBytes(b,output);
		}
		input.restorePosition();
		throw new UnmappableCharacterException(1);
	}

	public int encoderFlush(ByteOutput output)
	{
		int written = super.encoderFlush(output);
		// Reset bytes that do not fit are held by the output and go out on the next flush.
		if(encode_state != ASCII_STATE) 
		{
			output.put(ByteBuffer.wrap(getResetShiftSequence()));
			encode_state = ASCII_STATE;
			return written + 3;
		}
		return written;
	}

	public void encoderReset()
	{
		// Only the encoder state is reset; decoder state is untouched.
		encode_state = ASCII_STATE;
	}
}
