package com.wm.util.codec;

/**
 * State of one BinaryCodec encode or decode run. This codec writes every value in full, so there
 * are no shared references to keep: a fresh instance is passed per run and holds nothing.
 */
public class SimpleReferenceManager
{
	public SimpleReferenceManager()
	{
	}
}
