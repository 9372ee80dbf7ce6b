package com.wm.txn;

/**
 * A transaction on shared data: commitTXN keeps the changes made in it, abortTXN undoes them.
 * Either one ends it.
 */
public interface ITransaction
{
	public void commitTXN() throws TransactionException;

	public void abortTXN() throws TransactionException;
}
