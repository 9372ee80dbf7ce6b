package com.wm.g11n.io.charset;

import java.nio.CharBuffer;

/**
 * Writes into the caller's CharBuffer. Chars that do not fit are held and written ahead of any
 * later char, so output order is kept and nothing is lost.
 */
public class CharOutput
  {
    //---- public interface ----

    public boolean hasRemaining()
      {
        return (m_out != null) && m_out.hasRemaining();
      }

    public boolean hasLeftOverChars()
      {
        return m_overflow.length() > 0;
      }

    public void setOutput(CharBuffer outBuffer)
      {
        m_out = outBuffer;
      }

    public void reset()
      {
        m_overflow.setLength(0);
      }

    /** false means the char was held back, not lost. */
    public boolean put(char data)
      {
        if (flush() && (m_out != null) && m_out.hasRemaining())
          {
            m_out.put(data);
            return true;
          }
        m_overflow.append(data);
        return false;
      }

    public boolean put(String src)
      {
        boolean complete = true;
        for (int i = 0; i < src.length(); i++)
          {
            complete = put(src.charAt(i));
          }
        return complete;
      }

    /** Writes the held chars that fit; true once none is left. */
    public boolean flush()
      {
        int n = (m_out == null) ? 0 : Math.min(m_out.remaining(), m_overflow.length());
        if (n > 0)
          {
            m_out.put(m_overflow.substring(0, n));
            m_overflow.delete(0, n);
          }
        return m_overflow.length() == 0;
      }

    //---- protected variables ----

    protected CharBuffer m_out;
    protected StringBuilder m_overflow = new StringBuilder();
  }
