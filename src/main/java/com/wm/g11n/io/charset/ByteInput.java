package com.wm.g11n.io.charset;

import com.wm.g11n.ui.DEBUG;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * Supplies input bytes as ints 0..255 from a ByteBuffer or an InputStream. Bytes read after
 * savePosition() are kept so restorePosition() can replay them before the source is read again.
 */
public class ByteInput 
  {
    //---- public interface ----
    
    public void setInput(ByteBuffer inBuffer, boolean endOfInput)
      {
        // Replaces only the source. Saved bytes and a replay in progress are kept and still come
        // first.
        m_dataSource = new ByteInputByteBuffer(inBuffer);
        m_isEndofInput = endOfInput;
      }
    
    public void setInput(InputStream inStream, boolean endOfInput)
      {
        m_dataSource = new ByteInputStream(inStream);
        m_isEndofInput = endOfInput;
      }
    
    
    /***
     * This method will get the next byte from the input.
     *
     * @return Returns the next byte on input stream source based.
     **/
    public int getNextByte()
      throws BufferUnderflowException
      {
        /** While saving is enabled, every byte read is also stored in a
         * buffer that grows as needed, so it can be replayed after
         * restorePosition().
         */
        if (m_bRestoreMode)
          {
            // While replaying, saved bytes come from the buffer before any byte is taken from the
            // source.
            if (m_iRestoredBytes < m_iSavedBytes)
              {
                final int ch = m_SaveRestoreBuffer.get();
                m_iRestoredBytes++;
                return ch;
              }
            else
              { // end of byte recover
                // The backlog is used up, so this read and later reads go to the source.
                m_bRestoreMode = false;
              }
          }
        
        if (m_dataSource == null)
          throw new BufferUnderflowException();
        
        final int dataByte = m_dataSource.getNextByteImpl();
        
        // A stream source returns -1 at its end. A ByteBuffer source throws
        // BufferUnderflowException itself.
        if (dataByte < 0) // a negative value signals end of input.
          {
            DEBUG.println("ByteInput: getNextByte: BUE");
            throw new BufferUnderflowException();
          }
        
        if (m_SaveRestoreEnabled)
          { // expand buffer to twice size.
            // The capacity doubles (16, 32, 64, ...). The flip makes the copy take exactly the
            // bytes written so far.
            if (m_SaveRestoreBuffer.remaining() == 0)
              {
                final IntBuffer tempBuffer = IntBuffer.allocate(m_SaveRestoreBuffer.capacity() * 2);
                m_SaveRestoreBuffer.flip();
                tempBuffer.put(m_SaveRestoreBuffer);
                m_SaveRestoreBuffer = tempBuffer;
              }
            
            
            m_SaveRestoreBuffer.put(dataByte);
            m_iSavedBytes++;
          }
        
        return dataByte;
      }
    
    public void savePosition()
      {
        /**
         * savePosition() enables saving of read bytes. The purpose is to allow
         * read accesses for types decoders beyond a potential chunk or page 
         * border. This must be arranged by the caller. In case of unavailable
         * target bytes a MalformedInputException must be triggered. The exception 
         * routine must reset the byteposition back to the last known good byteposition.
         *
         * It is not permissable to stack savePosition() commands.
         */
        
        m_SaveRestoreEnabled = true;
        if (m_SaveRestoreBuffer == null)
          { // setup fresh
            m_SaveRestoreBuffer = IntBuffer.allocate(16);
            m_iSavedBytes = 0;
            m_iRestoredBytes = 0;
          }
        else
          {
            // look if we are still replaying saved bytes.
            if ((m_bRestoreMode == true) && (m_iSavedBytes != m_iRestoredBytes))
              { // yes, still in recover run
                // Keeps only the bytes not yet replayed and counts from them. For example, 5 saved
                // and 2 replayed leaves 3 saved and 0 replayed.
                m_iSavedBytes -= m_iRestoredBytes; // number of saved bytes not yet replayed
                // make read bytes disappear from buffer
                m_SaveRestoreBuffer.compact();
                m_SaveRestoreBuffer.clear(); // position 0, limit/end = capacity
                m_iRestoredBytes = 0;
              }
            else
              {
                // A buffer grown past 256 entries by a long lookahead is replaced by a fresh
                // 16-entry one rather than kept.
                if (m_SaveRestoreBuffer.capacity() > 256)
                  { // move back to default size
                    m_SaveRestoreBuffer = IntBuffer.allocate(16);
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
       returns number of saved bytes
    */
    public int restorePosition()
      {
        // With nothing saved, the replay state is left as it is and 0 is returned.
        if (m_SaveRestoreEnabled && (m_iSavedBytes > 0))
          { // switch to recover mode
            m_bRestoreMode = true;
            // Replay starts at the first byte saved since savePosition().
            m_SaveRestoreBuffer.rewind();
            m_iRestoredBytes = 0;
          }
        return m_iSavedBytes;
      }
    
    /***
     * This method return the remaining bytes in the the input.
     * It takes the restore mode into account. All remaining bytes in
     * the save buffer still need analyse and will be read first.
     *
     * @return Returns the remaining bytes in the input stream including recover size
     **/
    public  int remaining()
      {
        int remaining = 0;
        if (m_bRestoreMode)
          {
            // Bytes waiting for replay are counted on top of the source's own count.
            remaining = (m_iSavedBytes - m_iRestoredBytes);
          }
        
        // For an InputStream this is available(), which may report fewer bytes than will actually
        // arrive.
        remaining += (m_dataSource != null) ? m_dataSource.remaining() : 0;
        return remaining;
      }
    
    
    /**
     * This method will skip over the next numBytes bytes.
     */
    public boolean skipBytes ( int numBytes)
      {
        try
          {
            // A count of zero or less skips nothing and returns true.
            if (numBytes > 0)
              {
                for (int i=0; i < numBytes; i++)
                  {
                    getNextByte();
                  }
              }
          }
        catch (BufferUnderflowException e)
          {
            // Bytes read before the underflow stay consumed.
            return false;
          }
        return true;
      }
    
    
    public
    boolean isEndOfInput()
      {
        // True only when no replay or source bytes are left and the caller marked this chunk as
        // the last one.
        return (remaining() == 0) && m_isEndofInput;
      }
    
    public
    void reset()
      {
        /**
         * This method will reset the ByteInput.
         */
        m_SaveRestoreBuffer = null;
        // The source and the end-of-input flag are kept.
        m_SaveRestoreEnabled = false;
        m_bRestoreMode = false;
        m_iSavedBytes = 0;
        m_iRestoredBytes = 0;
      }
    
    
    //---- protected local classes ----
    
    protected interface ByteInputInternal
      {
        public int getNextByteImpl() throws BufferUnderflowException;
        public int remaining();
      }
    
    protected class ByteInputByteBuffer implements ByteInputInternal
      {
        protected ByteBuffer m_ByteBuffer;
        
        public ByteInputByteBuffer(ByteBuffer byteBuffer)
          {
            m_ByteBuffer = byteBuffer;
          }
        
        public int getNextByteImpl()
          throws BufferUnderflowException
          {
            byte data = m_ByteBuffer.get();
            DEBUG.println("getNextByteImpl: "+Integer.toHexString((int)data & 0xff));
            
            // Maps a signed byte to 0..255. For example, -1 becomes 255 and -128 becomes 128.
            return (data >= 0) ? (int)data : 256 + (int)data;
          }/* getNextByteImpl */
         public int remaining()
          {
            return m_ByteBuffer.remaining();
          }
        
      }
    
    
    protected class ByteInputStream implements ByteInputInternal
      {
        protected InputStream m_InputStream;
        
        public ByteInputStream(InputStream inputStream)
          {
            m_InputStream = inputStream;
          }
        
        public int getNextByteImpl()
          throws BufferUnderflowException
          {
            try 
              {
                // Returns 0..255, or -1 at end of stream. getNextByte turns -1 into an underflow.
                return m_InputStream.read();
              }
            catch(IOException e)
              {
                // Read failures reach callers as an underflow, the same as running out of input.
                throw new BufferUnderflowException();
              }
          }/* getNextByteImpl */
        public int remaining()
          {
            try
              {
                return m_InputStream.available();
              }
            catch (IOException e)
              {
                // If available() fails, this reports no bytes.
                return 0;
              }
          }
        
        
      }
    
    //---- protected variables ----
    
    protected boolean m_SaveRestoreEnabled = false;
    protected IntBuffer m_SaveRestoreBuffer = null;
    protected boolean m_bRestoreMode = false;
    protected int m_iSavedBytes = 0;
    protected int m_iRestoredBytes = 0;
    protected ByteInputInternal m_dataSource = null;
    protected boolean m_isEndofInput; // indicates if this is the last input chunk in a stream sequence.
  }
