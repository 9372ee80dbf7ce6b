/*
 * Extends SocketLink with the state of one proxied connection (socket, buffered streams, link
 * parameters, listener, credentials, host, port, last-use time and state) and builds the IData
 * header sent with a request. The constructor taking only LinkParameters gives the instance an id
 * made of the class name and a generated UUID.
 */
package com.wm.driver.comm.b2b.socket.proxy;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.driver.comm.b2b.socket.SocketLink;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILinkListener;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.comm.LinkParameters;
import com.wm.util.text.UUID;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.Socket;
import java.util.Properties;

public class ProxySocketLink extends SocketLink {


	// States
	public final int AVAIL=1;
	public final int INUSE=2;


	public static final boolean log=true;


	// ID's of the gateway
	private String id;

	protected Socket socket;
	protected BufferedOutputStream out;
	protected BufferedInputStream in;
	protected LinkParameters linkParms;
	protected ILinkListener linkListener;
	protected String basicAuth;
	protected int port;
	protected String host;
	protected long lastUsed=0;
	/**
	 * Each link starts in the AVAIL (1) state.
	 */
	protected int state=AVAIL;
	protected IDataBinCoder inBinCoder=null, outBinCoder=null;

	private static Object idlock = new Object();

	/**
	 * Generates a UUID while holding the class-wide idlock, so calls from different instances
	 * generate one at a time.
	 */
	private String nextUUID() {
		String uuid = null;
		synchronized (idlock) {
			uuid = UUID.generate();
		}
		return uuid;
	}

	public ProxySocketLink(LinkParameters lp) throws CommException {
		super(lp);

		// Assign a gatewayID.
		id="ProxySocketLink:" + UUID.generate();
	}

	/**
	 * This constructor leaves id null.
	 */
	public ProxySocketLink(Socket s, LinkParameters lp) throws CommException {
		super(s, lp);
	}

	/**
	 * Builds a new header with four keys in insertion order: Session fixed to "false",
	 * Authorization from basicAuth, and Cookie and Content-Type read from p, where an absent key
	 * gives null.
	 */
	protected IData createHeader(Properties p) {
		IData hdr = IDataFactory.create();
		IDataCursor cr = hdr.getCursor();

		// Copy the incoming headers over to the outgoing header.
		cr.insertAfter("Session","false");
		cr.insertAfter("Authorization", basicAuth);
		cr.insertAfter("Cookie",p.get("Cookie"));
		cr.insertAfter("Content-Type",p.get("Content-Type"));
		cr.destroy();
		return hdr;
	}

}
