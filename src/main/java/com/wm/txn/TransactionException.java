package com.wm.txn;

/**
 * Thrown when a transaction cannot be started or ended.
 */
public class TransactionException extends Exception
{
	public TransactionException(String inMessage)
	{
		super(inMessage);
	}
}
