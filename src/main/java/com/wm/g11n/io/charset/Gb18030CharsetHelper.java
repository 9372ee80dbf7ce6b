package com.wm.g11n.io.charset;

import com.wm.g11n.ui.DEBUG;

import java.nio.BufferUnderflowException;
import java.nio.charset.CoderResult;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;

/**
 * This contains code for converting between GB18030 and Unicode.
 * It also handles the algorithmically mapped four-byte ranges.
 */
public class Gb18030CharsetHelper extends CharsetHelperSimple
{


	/**
	 * Decodes a four-byte GB18030 sequence using the linear ranges.
	 */
	public int algorithmicDecode(ByteInput buffer, CharOutput output) throws MalformedInputException
	{
		int b[] = new int[4];
		
		// Saved so that every malformed exit can rewind to the first byte of the sequence.
		buffer.savePosition();

		int i = 0;
		try
		{
			for(i=0;i<4;i++)
			{
				b[i] = buffer.getNextByte();
				if (b[i] == 0)
				{
					/**
					 * buffer underflows
					 */
					lastError=CoderResult.UNDERFLOW;
					buffer.restorePosition();
					return -1;
				}
				switch(i)
				{
				case 0:
				{
					// A first byte of 128 or 255 yields one U+FFFD and reports one byte consumed.
					if(b[i] == 128 || b[i] == 255)
					{
						output.put((char)0xfffd);
						return 1;
					}
					/*
					* Must be in 0x81 - 0xfe
					*/
					if(b[i] < 0x81 || b[i] > 0xfe)
					{
						lastError=CoderResult.malformedForLength(i+1);
						buffer.restorePosition();
						throw new MalformedInputException(i);
					}
				}	break;
				case 1:
				case 3:
				{
					/*
					* Must be in 0x30 - 0x39
					*/
					if(b[i] < 0x30 || b[i] > 0x39)
					{
						lastError=CoderResult.malformedForLength(i+1);
						buffer.restorePosition();
						throw new MalformedInputException(i);
					}
				}	break;
				case 2:
				{
					/*
					* Must be in 0x81 - 0xfe
					*/
					if(b[i] < 0x81 || b[i] > 0xfe)
					{
						lastError=CoderResult.malformedForLength(i+1);
						buffer.restorePosition();
						throw new MalformedInputException(i);
					}
				}	break;
				default:
					lastError=CoderResult.malformedForLength(i);
					buffer.restorePosition();
					throw new MalformedInputException(i);						
				}
			}
			// Columns 2 and 3 of a gb18030Ranges row bound the linear code. Column 0 is the
			// Unicode value at the row's start, and column 1 is the Unicode value at its end.
			long code =Gb18030Data.linear_18030(b[0],b[1],b[2],b[3]);
			int d=0;

			DEBUG.println(Long.toHexString(code));

			/*
			* Walk through the ranges to find the one containing the linear code.
			*/
			for(d=0;d < 13;d++)
			{
				DEBUG.print(Long.toHexString(Gb18030Data.gb18030Ranges[d][2]) + " ");
				DEBUG.println(Long.toHexString(Gb18030Data.gb18030Ranges[d][3])+ " " + d);
				if( code <= Gb18030Data.gb18030Ranges[d][3] && code >= Gb18030Data.gb18030Ranges[d][2])
				{
					code = code - Gb18030Data.gb18030Ranges[d][2]+Gb18030Data.gb18030Ranges[d][0];
					if(code > 0xffff)
					{
						long us = (code & 0xff0000)-1;
						long ls = (code & 0x0003ff);
						us = 0xd800 + (us<<6)+(code >> 10);
						ls = 0xdc00 + ls;
						output.put((char)us);
						output.put((char)ls);
						return 4;
					}
					output.put((char)code);
					return 4;
				}
			}
		}
		catch(BufferUnderflowException e)
		{
			/*
			* Before the end of input, the rest of the code may come with the next
			* buffer: put back what was read and wait for it. At the end of input the
			* bytes read are malformed.
			*/
			if(i == 0)
			{
				lastError=CoderResult.UNDERFLOW;
				//Leave the buffer unchanged
				return -1;
			}
			if(!buffer.isEndOfInput())
			{
				lastError=CoderResult.UNDERFLOW;
				buffer.restorePosition();
				return -1;
			}
			lastError=CoderResult.malformedForLength(i);
			buffer.restorePosition();
			throw new MalformedInputException(i);
		}
		// A well-formed four-byte sequence that lies in none of the 13 ranges is malformed for
		// length 1.
		lastError=CoderResult.malformedForLength(1);
		buffer.restorePosition();
		throw new MalformedInputException(1);
	}
	
	

	/**
	 * Returns 4 after writing the sequence, or 0 when b lies in no range so that the caller can
	 * fall back to the table.
	 */
	public int algorithmicEncode(int b, ByteOutput output)
	{	
		DEBUG.println("Gb18030CharsetHelper: algorithmicEncode: fired for "+b);
		// Loop over ranges until we find the correct one
		for(int i=0;i<13;i++)
		{
			if(b <= Gb18030Data.gb18030Ranges[i][1] && 
			   b >= Gb18030Data.gb18030Ranges[i][0])
			{
				// The offset from LINEAR_18030_BASE is split in mixed radix 10, 126, 10. Offset
				// 12600 gives 0x82 0x30 0x81 0x30; offset 0 gives 0x81 0x30 0x81 0x30.
				long code=(b-Gb18030Data.gb18030Ranges[i][0])+Gb18030Data.gb18030Ranges[i][2];
				code =code-Gb18030Data.LINEAR_18030_BASE;
				// This code seperates the data blobs into the four bytes in reverse order.
				byte bb4 = (byte)(0x30+(code%10));
				code/=10;
				byte bb3 = (byte)(0x81+(code%126));
				code/=126;
				byte bb2 = (byte)(0x30+(code%10));
				code/=10;
				byte bb1 = (byte)(0x81+code); 
				output.put(bb1);
				output.put(bb2);
				output.put(bb3);
				output.put(bb4);
				return 4;
			}
		}
		return 0;
	}

	public Gb18030CharsetHelper()
	{
		DEBUG.println("Gb18030CharsetHelper: (init)");
	}



	
	public int encoderEncode(CharInput input, boolean flush, ByteOutput output) throws UnmappableCharacterException, MalformedInputException 
	{
		int c=0;
		/**
		 * the character for mapping have to be restored to position
		 * 0 if the lookup failed
		 */
		input.savePosition();
		// The position is saved first so that a character outside the ranges is rewound for the
		// table lookup in the superclass.
		if((c = algorithmicEncode(input.getNextChar32(),output)) != 0)
		{
			return c;
		}
		input.restorePosition();
		return super.encoderEncode(input,flush,output);
	}
	
	public int decoderDecode(ByteInput input, CharOutput output, boolean stopOnChange) throws CharsetStateChangeNotification 
	{
		int c=-1;
		try
		{
			// The table lookup runs first; the four-byte algorithmic form is tried only when it
			// returns a negative value.
			if(((c = super.decoderDecode(input, output,false))<0))
			{
				DEBUG.println("GB18030: mapping failed: trying algorithmic");
				c = algorithmicDecode(input, output);
				DEBUG.println("Gb18030CharsetHelper: decoderDecode: algorithmic "+c);		
			}
			DEBUG.println("Gb18030CharsetHelper: decoderDecode: lookup "+c);
		}
		/**
		 * buffer underflows, so leave the buffer untouched
		 */
		catch(BufferUnderflowException e)
		{
			c = -1;
			lastError=CoderResult.UNDERFLOW;
		}
		/**
		 * in the case of malformed input the lastError will be set in the called method
		 */
		catch(Exception e)
		{
			c = -1;
		}
		return c;
	}
	
	public boolean encoderCanEncode(CharInput input)
	{
		int b = input.lookUpNextChar();
		// These must be the same ranges algorithmicEncode tests, so that the capability check and
		// the encoding agree.
		for(int i=0;i<13;i++)
		{
			if(b <= Gb18030Data.gb18030Ranges[i][1] && 
			   b >= Gb18030Data.gb18030Ranges[i][0])
			{
				return true;
			}
		}
		return super.encoderCanEncode(input);
	}

	public int encoderGetOutputSize(CharInput input, boolean includeShifts)
	{
		int b = input.lookUpNextChar();
		// Loop over ranges until we find the correct one
		for(int i=0; i<13; i++)
		{
			if(b <= Gb18030Data.gb18030Ranges[i][1] && 
			   b >= Gb18030Data.gb18030Ranges[i][0])
			{
				return 4;
			}
		}
		// ASCII is sized at one byte without consulting the table.
		if(b <= 0x7f)
			return 1;

		return super.encoderGetOutputSize(input, includeShifts);
	}
}
