package com.wm.util.codec;

/**
 * Base64 with the standard alphabet and padding, byte arrays in and out.
 */
public class Base64
{
	public static byte[] encode(byte[] inData)
	{
		return java.util.Base64.getEncoder().encode(inData);
	}

	public static byte[] decode(byte[] inData)
	{
		return java.util.Base64.getDecoder().decode(inData);
	}
}
