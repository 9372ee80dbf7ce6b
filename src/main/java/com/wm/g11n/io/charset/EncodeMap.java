package com.wm.g11n.io.charset;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.UnmappableCharacterException;

/**
 * EncodeMap is a mapping for converting a single
 * unicode character to a sequence of bytes. 
 *
 */

public class EncodeMap 
{
	protected int m_maxbytesperchar;

	// The mapping is stored in this compressed form.
	protected char m_Stage1[] = null;
	protected int  m_Stage2[] = null;
	protected byte m_Stage3[] = null;
	
	/**
	 * The stage arrays are kept as given.
	 */
	public EncodeMap(char s1[], int s2[],byte s3[], int max)
	{
		m_Stage1 = s1;
		m_Stage2 = s2;
		m_Stage3 = s3;
		m_maxbytesperchar = max;
	}
	
	/**
	 * The stream must hold stage 1, stage 2 and stage 3 in that order.
	 */
	public EncodeMap(int max, DataInputStream dis) throws IOException
	{
		m_maxbytesperchar = max;
		m_Stage1 = CharsetData.readCharArray(dis);
		m_Stage2 = CharsetData.readIntArray(dis);
		m_Stage3 = CharsetData.readByteArray(dis);
	}
	
	/**
	 * return >0 on success (returns [ offset | length ] packed into one int:
	 * the offset shifted left by 3 and the length in the low 3 bits),
	 * -1 if the character can't be mapped.
	 */
	protected int getOffsetAndSize(int unicodeChar)
	{
		// Example for U+4E2D: stage 1 index 0x4E2D>>10 = 19, stage 2 column (0x4E2D>>4)%64 = 34,
		// and position 13 inside the 16-entry block.
		try
		{
			int a;
			int b;
			int c;
			int last;
			
			// Index into the first stage by the upper bits of the character
			a = m_Stage1[unicodeChar>>10];
	
			// 1024 marks a block without mappings
			if(a==1024)
				return -1;
			// Used to mask the character in a block
			c = (unicodeChar >> 4) % 64;
			// Index into a page to find what block of 16 bytes of information 
			// we need to read to map the character
			b = m_Stage2[a*64+c];		
			// A block of -1 means that the block is invalid.
			if(b==-1)
				return -1;
			// Offset in 8-bits the mapping information can be found.
			c = (b*16+(unicodeChar%16))*m_maxbytesperchar;
			// Find the last byte before the first zero byte following the lead byte.
			// A zero lead byte is only valid for the null character or when
			// it is followed by a non-zero byte.
			last = 0;
			for(int i = 0; i < m_maxbytesperchar; i++)
			{
				if(m_Stage3[c+i] == 0 && (unicodeChar != 0 || i != 0))
				{
					if(i != 0)
						break;
					if(m_maxbytesperchar <= 1 || m_Stage3[c+1] == 0)
						return -1;
				}
				last = i;
			}
			// Offset 40 with two bytes used gives last = 1, so 1 + (40<<3) + 1 = 322; 322&7 = 2
			// and 322>>3 = 40. The length must stay below 8.
			return (last + ((c) << 3) + 1);
		}
		catch(ArrayIndexOutOfBoundsException exc)
		{
			// Negative characters and characters past the end of any stage land here and count as
			// unmappable.
			return -1;
		}
	}
	
	public boolean canEncode(int unicodeChar)
	{
		return (getOffsetAndSize(unicodeChar) != -1);
	}
		
	public int getLength(int unicodeChar)
	{
		int c = getOffsetAndSize(unicodeChar);
		
		if(c == -1)
			return -1;
		return (c&7);
	}

	public byte[] getBytes(int unicodeChar) throws UnmappableCharacterException
	{
		int c = getOffsetAndSize(unicodeChar);

		// Any negative result means unmappable; no bytes are written or returned.
		if(c < 0)
			throw new UnmappableCharacterException(1);
		else
		{
			byte b[] = new byte[(c & 7)];
			int d;
			for(d = 0;d<(c&7);d++)
				b[d] = m_Stage3[(c>>3)+d];
			return b;
		}
	}

	public int getBytes(int unicodeChar, ByteOutput output) throws UnmappableCharacterException
	{
		int c = getOffsetAndSize(unicodeChar);

		if(c < 0)
			throw new UnmappableCharacterException(1);
		else
		{
			int d;
			for(d = 0;d<(c&7);d++)
				output.put(m_Stage3[(c>>3)+d]);
			return (c&7);
		}
	}	
}
