package com.wm.driver.comm.b2b.socket;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.io.comm.CommException;
import com.wm.util.comm.LinkParameters;

import java.net.Socket;
import java.util.Properties;

/**
 * A link over a socket; subclasses build the header that goes ahead of each message.
 */
public class SocketLink {

	// States
	public final int AVAIL=1;

	public SocketLink(LinkParameters lp) throws CommException {
	}

	public SocketLink(Socket s, LinkParameters lp) throws CommException {
	}

	/**
	 * The header of an outgoing message; the plain link sends an empty one.
	 */
	protected IData createHeader(Properties p) {
		return IDataFactory.create();
	}
}
