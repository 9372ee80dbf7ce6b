package com.wm.driver.comm.b2b.socket;

import com.wm.io.comm.CommException;
import com.wm.util.comm.LinkParameters;

import java.net.Socket;

/**
 * A link over a socket; subclasses build the header that goes ahead of each message.
 */
public class SocketLink {

	public SocketLink(LinkParameters lp) throws CommException {
	}

	public SocketLink(Socket s, LinkParameters lp) throws CommException {
	}
}
