package com.wm.g11n.io.charset;

import com.wm.g11n.ui.DEBUG;

import java.nio.BufferUnderflowException;
import java.nio.CharBuffer;
import java.nio.charset.MalformedInputException;

/**
 * Reads UTF-16 chars from a CharBuffer and joins surrogate pairs into code points. It uses the
 * same save/replay scheme as ByteInput.
 */
public class CharInput 
  {
    //---- public interface ----
    
    /***
     * This method will get the next UCS4 codepoint in the
     * input stram.
     *
     * @return Returns the next UCS4 codepoint on input stream source based.
     **/
    public int getNextChar32()
      throws BufferUnderflowException, MalformedInputException
      {  
        /**
         * This method gets the next char32 value from the input stream.
         * If the char16 value at input buffer is a high surrogate, it 
         * will try to lookup the next char16 value. If it is a low 
         * surrogate then return the proper char32 value.
         * If the char16 value at input buffer is a low surrogate, it 
         * will throw exception.
         **/
        final int high;
        final int low;
        int ch = -1; // helps only java exception handling, not to leave it uninitalized.

        try {
            // char saverestore for lookahead. A caller's save is kept; without one, a save of
            // this char alone, so the buffer does not grow with the whole input.
            if (!m_SaveRestoreEnabled || m_bOwnSave || (m_SaveRestoreBuffer == null))
            {
              savePosition();
              m_bOwnSave = true;
            }
            
            ch = getNextChar16();
            // High surrogates are 0xD800..0xDBFF, and low surrogates are 0xDC00..0xDFFF.
            if ((ch < 0xD800) || (ch > 0xDBFF)) {
                if ((ch >= 0xDC00) && (ch <= 0xDFFF)) { // lone low surrogate
                    // move back one char in the stream
                    m_SaveRestoreBuffer.position(m_SaveRestoreBuffer.position() - 1);
                    m_bRestoreMode = true;
                    // the replay goes on from the pushed-back char, saved chars after it included
                    m_iRestoredBytes = m_SaveRestoreBuffer.position();
                    throw(new MalformedInputException(1));
                }
                return ch;
            } else {
                high = ch;
            }

            low = getNextChar16();
            // The high surrogate stays consumed, and the failing char is pushed back. The
            // malformed length of 1 covers the high surrogate alone.
            if ((low < 0xDC00) || (low > 0xDFFF)) { //MalformedInput
                // move back one char in the stream
                m_SaveRestoreBuffer.position(m_SaveRestoreBuffer.position() - 1);
                m_bRestoreMode = true;
                m_iRestoredBytes = m_SaveRestoreBuffer.position();
                DEBUG.println("CharInput: getNextChar32: lone surrogate return");
                throw(new MalformedInputException(1));
            } 
        } catch (BufferUnderflowException e) {
            // ch is still -1 if the first read underflowed. Otherwise a high surrogate was read
            // and the input ran out before its low half.
            if (ch != -1) {
                // move back one char in the stream
                m_SaveRestoreBuffer.position(m_SaveRestoreBuffer.position() - 1);
                // Pushes the high surrogate back so it is read again when more input is supplied.
                m_bRestoreMode = true;
                m_iRestoredBytes = m_iSavedBytes-1;
                // With no more chunks to come, the lone high surrogate is malformed rather than
                // incomplete.
                if (m_isEndofInput)
                  throw(new MalformedInputException(1));
            }
            throw e;
        }

        /**********************************
            If we reach this point, we have a valid char32
            value
         **********************************/

        // combine the surrogate pair into the char32 value.
        return (0x10000 + ((high - 0xD800) << 10) + 
            (low - 0xDC00));
      }

    /***
     * This method will return the next UCS4 character in the input stream
     * without consuming it.
     *
     * @return Returns the next UCS4 codepoint on input stream source, or 0xFFFF
     * if it is malformed or truncated at end of input.
     **/
    public int lookUpNextChar()
      throws BufferUnderflowException
      {
        int retChar;

        try
          {
            // Saves, reads, then replays, so the char(s) read here are returned again by the next
            // read. Because saves do not stack, this also ends any save the caller started.
            savePosition();
            retChar = getNextChar32();
            restorePosition();
            return retChar;
          }
        catch (BufferUnderflowException be)
          {
            restorePosition();
            // More input may still come, so the caller gets the underflow and can retry with the
            // next chunk.
            if (isEndOfInput() == false)
              throw be; // more input may follow.

            // 0xFFFF marks a char that is broken or cut off at the end of input.
            return 0xFFFF; // was broken at end of input
          }
        catch (Exception e)
          {
            restorePosition();
            return 0xFFFF;
          }
      }

    /**
     * Unlike getNextChar32, this never throws for a lone surrogate. The single char is returned
     * and consumed.
     */
    public int skipNextChar32()
    {
        /**
         * This method consumes the next char32 value from the input stream.
         * A high surrogate followed by a low surrogate is combined into the
         * char32 value; otherwise the single char16 value is returned and a
         * following non low surrogate is left in the stream.
         * Returns 0xFFFF if no input is available.
         **/
        final int low;
        int ch = -1; // helps only java exception handling, not to leave it uninitalized.

        try {
            
            ch = getNextChar16();
            if ((ch < 0xD800) || (ch > 0xDBFF)) {
                return ch;
            }

            // Saving starts after the high surrogate, so only the low-surrogate candidate is
            // replayed if it does not match.
            savePosition();
            m_bOwnSave = true;
            low = getNextChar16();
            if ((low < 0xDC00) || (low > 0xDFFF)) { //MalformedInput
                // move back one char in the stream
                restorePosition();
                return ch;
            } 
        } catch (BufferUnderflowException e) {
            // Returns 0xFFFF if nothing could be read. If input ended after a high surrogate, the
            // high surrogate is returned alone.
            if (ch == -1) {
                return 0xFFFF;
            }
            else
                return ch;
        }

        /**********************************
            If we reach this point, we have a valid char32
            value
         **********************************/

        // combine the surrogate pair into the char32 value.
        return (0x10000 + ((ch - 0xD800) << 10) + 
            (low - 0xDC00));
    }


    public void setInput(CharBuffer inBuffer, boolean endOfInput)
      {
        m_dataSource = new CharInputCharBuffer(inBuffer);
        m_isEndofInput = endOfInput;
      }
    
    
    /***
     * This method will get the next char16 from the input.
     *
     * @return Returns the next char16 on input stream source based.
     **/
    public char getNextChar16()
      throws BufferUnderflowException
      {
        /** While saving is enabled, every char read is also stored in a
         * buffer that grows as needed, so it can be replayed after
         * restorePosition().
         */
        if (m_bRestoreMode)
          {
            if (m_iRestoredBytes < m_iSavedBytes)
              {
                final char ch = m_SaveRestoreBuffer.get();
                m_iRestoredBytes++;
                DEBUG.println("CharInput: getNextChar16: restoring from buffer "+Integer.toHexString(ch));
                return ch;
              }
            else
              { // end of char recover
                m_bRestoreMode = false;
              }
          }
        
        if (m_dataSource == null)
          throw new BufferUnderflowException();
        
        // At the end of a CharBuffer source, get() throws BufferUnderflowException.
        final char dataChar = m_dataSource.getNextCharImpl();
        
        if (dataChar < 0)
          {
            throw new BufferUnderflowException();
          }
        
        if (m_SaveRestoreEnabled)
          { // expand buffer to twice size.
            if (m_SaveRestoreBuffer.remaining() == 0)
              {
                final CharBuffer tempBuffer = CharBuffer.allocate(m_SaveRestoreBuffer.capacity() * 2);
                m_SaveRestoreBuffer.flip();
                tempBuffer.put(m_SaveRestoreBuffer);
                m_SaveRestoreBuffer = tempBuffer;
              }
            
            
            m_SaveRestoreBuffer.put(dataChar);
            m_iSavedBytes++;
          }

        
        
        return dataChar;
      }
    
    /**
     * Same save rules as ByteInput.savePosition(), counted in chars.
     */
    public void savePosition()
      {
        /**
         * savePosition() enables saving of read chars. The purpose is to allow
         * read accesses for types decoders beyond a potential chunk or page 
         * border. This must be arranged by the caller. In case of unavailable
         * target chars a MalformedInputException must be triggered. The exception 
         * routine must reset the position back to the last known good position.
         *
         * It is not permissable to stack savePosition() commands.
         */
        
        m_bOwnSave = false;
        m_SaveRestoreEnabled = true;
        if (m_SaveRestoreBuffer == null)
          { // setup fresh
            m_SaveRestoreBuffer = CharBuffer.allocate(16);
            m_iSavedBytes = 0;
            m_iRestoredBytes = 0;
          }
        else
          {
            // look if we are still replaying saved chars.
            if ((m_bRestoreMode == true) && (m_iSavedBytes != m_iRestoredBytes))
              { // yes, still in recover run
                // For example, 5 chars saved and 2 replayed leaves 3 saved and 0 replayed.
                m_iSavedBytes -= m_iRestoredBytes; // number of saved chars not yet replayed
                // make read chars disappear from buffer
                m_SaveRestoreBuffer.compact();
                m_SaveRestoreBuffer.clear(); // position 0, limit/end = capacity
                m_iRestoredBytes = 0;
              }
            else
              {
                if (m_SaveRestoreBuffer.capacity() > 256)
                  { // move back to default size
                    m_SaveRestoreBuffer = CharBuffer.allocate(16);
                  }
                else
                  { // unused. just clear.
                    m_SaveRestoreBuffer.clear();
                  }
                m_iSavedBytes = 0;
                m_iRestoredBytes = 0;
              }
          }
      } // end savePosition
    
    
    /**
       starts recover mode
       returns number of saved chars
    */
    public int restorePosition()
      {
        // With nothing saved, the replay state is left as it is and 0 is returned.
        if (m_SaveRestoreEnabled && (m_iSavedBytes > 0))
          { // switch to recover mode
            m_bRestoreMode = true;
            m_SaveRestoreBuffer.rewind();
            m_iRestoredBytes = 0;
          }
        return m_iSavedBytes;
      }
    
    /***
     * This method return the remaining chars in the the input.
     * It takes the restore mode into account. All remaining chars in
     * the save buffer still need analyse and will be read first.
     *
     * @return Returns the remaining chars in the input stream including recover size
     **/
    public  int remaining()
      {
        int remaining = 0;
        if (m_bRestoreMode)
          {
            remaining = (m_iSavedBytes - m_iRestoredBytes);
          }
        
        // Replay backlog plus the chars left in the source buffer.
        remaining += (m_dataSource != null ) ? m_dataSource.remaining() : 0;
        return remaining;
      }
    
    
    /**
     * This method will skip over the next numChars chars.
     */
    public boolean skipChars ( int numChars)
      {
        try
          {
            if (numChars > 0)
              {
                for (int i=0; i < numChars; i++)
                  {
                    // Skips UTF-16 units, so a surrogate pair counts as two.
                    getNextChar16();
                  }
              }
          }
        catch (BufferUnderflowException e)
          {
            return false;
          }
        return true;
      }
    
    
    public
    boolean isEndOfInput()
      {
        // True only when nothing is left to replay or read and this is the final chunk.
        return (remaining() == 0) && m_isEndofInput;
      }
    
    public
    void reset()
      {
        // The source and the end-of-input flag are kept.
        m_bRestoreMode = false;
        /**
         * This method will reset the CharInput.
         */
        m_SaveRestoreBuffer = null;
        m_iSavedBytes = 0;
        m_iRestoredBytes = 0;
      }
    
    
    //---- protected local classes ----
    
    protected interface CharInputInternal
      {
        public char getNextCharImpl() throws BufferUnderflowException;
        public int remaining();
      }
    
    protected class CharInputCharBuffer implements CharInputInternal
      {
        protected CharBuffer m_CharBuffer;
        
        public CharInputCharBuffer(CharBuffer charBuffer)
          {
            m_CharBuffer = charBuffer;
          }
        
        public char getNextCharImpl()
          throws BufferUnderflowException
          {
            char data = m_CharBuffer.get();
            DEBUG.println("getNextByteImpl: "+Integer.toHexString((int)data));
            
            return data;
          }/* getNextCharImpl */
         public int remaining()
          {
            return m_CharBuffer.remaining();
          }
        
      }
    
    
    
    
    //---- protected variables ----
    
    protected boolean m_SaveRestoreEnabled = false;
    /**
     * The save was begun by getNextChar32 or skipNextChar32 for its own lookahead, not by the
     * caller.
     */
    protected boolean m_bOwnSave = false;
    protected CharBuffer m_SaveRestoreBuffer = null;
    protected boolean m_bRestoreMode = false;
    protected int m_iSavedBytes = 0;
    protected int m_iRestoredBytes = 0;
    protected CharInputInternal m_dataSource = null;
    /**
     * Counts as the last chunk until setInput says otherwise.
     */
    boolean m_isEndofInput = true;
  }
