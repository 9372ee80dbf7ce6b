/*
 * Keeps a first-in, first-out queue of chars in a CharBuffer. The buffer's position is the count
 * of queued chars, and the oldest char is at index 0. The buffer is never flipped, so its limit
 * stays at its capacity. Chars are added at the position, and popPipeline moves every later char
 * down by one.
 */
package com.wm.g11n.io.charset;

import com.wm.g11n.ui.DEBUG;

import java.nio.BufferUnderflowException;
import java.nio.CharBuffer;

public class CharacterPipeline
  {
    public CharacterPipeline()
      {
        pipeline = CharBuffer.allocate(256);
      }
    
    public CharacterPipeline(int initialSize)
      {
        // A size of zero or less throws IllegalArgumentException.
        if (initialSize > 0)
          pipeline = CharBuffer.allocate(initialSize);
        else
          throw (new IllegalArgumentException());
      }
    
    public void addToPipeline(char ch)
      {
        DEBUG.println("CharacterPipeline: addToPipeline(char):"+Integer.toHexString(ch)+" "+pipeline.position());
        // The capacity is fixed, so a put into a full buffer throws BufferOverflowException.
        pipeline.put(ch);
      }
    
    public void addToPipeline(String str)
      {
        DEBUG.println("CharacterPipeline: addToPipeline(str)");
        pipeline.put(str);
      }
    
    public char popPipeline()
      {
        DEBUG.println("CharacterPipeline: popPipeline");
        try
          {
            int position = pipeline.position();
            pipeline.rewind();
            char returnChar = pipeline.get();
            // compact shifts the chars after index 0 down by one. For example, if 'a','b','c' are
            // queued (position 3), 'a' is returned and the position becomes 2.
            pipeline.compact();
            // shorten the buffer.
            if (position > 1)
              pipeline.position(position-1);
            else
              pipeline.position(0);
            DEBUG.println(Integer.toHexString(returnChar)+" "+pipeline.position());
            return returnChar;
          }
        catch(BufferUnderflowException ex)
          {
            return 0;
          }
      }/* popPipeline */
    
    public char peekPipeline()
      {
        try
          {
            int position = pipeline.position();
            pipeline.rewind();
            char returnChar = pipeline.get();
            // Restoring the saved position leaves the queue as it was.
            pipeline.position(position);
            return returnChar;
          }
        catch (BufferUnderflowException e)
          {
            return 0;
          }
      }/* peekPipeline */
    
    public int remaining()
      {
        return pipeline.position();
      }
    
    public boolean pipelineNotEmpty()
      {
        if (pipeline.position() > 0)
          {
            return true;
          }
        return false;
      }
    
    public String toString()
      {
        return pipeline.toString();
      }
    
    public void clear()
      {
        // A new buffer always has capacity 256, even when the constructor was given another size.
        pipeline = CharBuffer.allocate(256);
      }
    
    public static void main(String[] args)
      {
        
        
      }
   
    protected CharBuffer pipeline;
  }
