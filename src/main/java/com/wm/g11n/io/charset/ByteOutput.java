/*
 * Buffers bytes for an output ByteBuffer that may run out of room. Bytes that do not fit are held
 * in an overflow buffer that grows as needed. Every put first calls flush, so held bytes always
 * reach the output before newer ones and byte order is kept. A false result means some bytes are
 * still held, and setOutput can then supply fresh room for the next flush.
 */
package com.wm.g11n.io.charset;

import com.wm.g11n.ui.DEBUG;

import java.nio.ByteBuffer;

public class ByteOutput
  {
    //---- public interface ----

    public boolean hasRemaining()
      {
        return m_out.hasRemaining();
      }/* hasRemaining */

    public boolean hasLeftOverBytes()
      {
        // The overflow buffer is non-null only while at least one byte is held, because a full
        // flush sets it back to null.
        return m_overflowBuffer != null;
      }

    public void setOutput(ByteBuffer outBuffer)
      {
        m_out = outBuffer;
      }

    public void reset()
      {
        // Any held bytes are discarded without being written.
        m_overflowBuffer = null;
      }

    //========= put byte

    public boolean put(byte data)
      {
        // If flush cannot empty the overflow buffer, the output is now full or absent, so the byte
        // below goes to the overflow buffer behind the older bytes.
        flush(); // write pending overflow bytes first.
        
        if ((m_out != null) && m_out.hasRemaining())
          {
            m_out.put(data);
            return true;
          }
        else
          {
            // buffer byte
            if (m_overflowBuffer == null)
              m_overflowBuffer = ByteBuffer.allocate(16);

            // A full overflow buffer is replaced by one of double capacity (16, 32, 64, ...), and
            // flip plus put copies every held byte across.
            if (m_overflowBuffer.remaining() == 0)
              {
                final ByteBuffer tempBuffer = ByteBuffer.allocate(m_overflowBuffer.capacity() * 2);
                m_overflowBuffer.flip();
                tempBuffer.put(m_overflowBuffer);
                m_overflowBuffer = tempBuffer;
              }

            m_overflowBuffer.put(data);
            return false;
          }
      }

    //========= put ByteBuffer

    public boolean put(ByteBuffer src)
      {
        // write pending overflow bytes first.
        flush();

        // create read handle
        final ByteBuffer readBuffer = src.asReadOnlyBuffer();
        // Reading goes through a read-only view from index 0, so all of src is written whatever
        // its position, and src's own position is left unchanged.
        readBuffer.rewind(); // read fresh.
        DEBUG.println("src has "+readBuffer.remaining());
        boolean complete = true;
        while (readBuffer.hasRemaining())
          {
            final byte data = readBuffer.get();
            DEBUG.println("ByteOutput: put (buffer): putting"+Integer.toHexString(data));

            // After the first held-back byte every later byte is held too. The result is then
            // false.
            complete = put(data);
          }
        return complete;
      }/* put ByteBuffer */


    public boolean put(byte[] src)
      {
        // A null array writes nothing and counts as complete.
        if (src == null)
          return true;
        boolean complete = true;
        for (int i = 0; i < src.length; i++)
          {
            complete = put(src[i]); 
          }
        return complete;
      }/* put byte[] */

    public boolean flush()
      {
        // Returns true when nothing is held.
        if ((m_overflowBuffer == null) || (m_overflowBuffer.position() <= 0))
          {
            return true;
          }

        // try first.
        if ((m_out != null) && (m_out.remaining() >= m_overflowBuffer.position()))
          {
            m_overflowBuffer.flip();
            m_out.put(m_overflowBuffer);
            m_overflowBuffer = null;
            return true; // full flush
          }
        else if ((m_out != null) && (m_out.remaining() > 0))
          {
            // insert what fits.
            final int canPut = m_out.remaining();
            // The buffer is not flipped, so indexes 0 to position-1 hold the pending bytes. For
            // example, with 10 pending and 4 free, bytes 0-3 are written and a new 6-byte buffer
            // keeps bytes 4-9.
            final byte[] outArray = m_overflowBuffer.array();// not flipped.
            final int pending = m_overflowBuffer.position();

            m_out.put(outArray, 0, canPut);
            // instanciate a smaller buffer remainder

            m_overflowBuffer = ByteBuffer.allocate(pending - canPut);
            m_overflowBuffer.put(outArray, canPut, pending-canPut);

            return false; 
          }

        // Reached when the output is null or full, so nothing was moved.
        return false;
      }/* flush */

    //---- protected variables ----

    protected ByteBuffer m_out;
    protected ByteBuffer m_overflowBuffer = null;
  }
