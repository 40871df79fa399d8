/*
 * Makes an HttpCookie usable with Java object serialization by writing its attributes one by one,
 * since the cookie itself sits in transient fields. Because the wrapped field is final, readObject
 * cannot assign it and builds clientCookie instead, which getCookie then prefers; a freshly
 * constructed wrapper returns the original cookie.
 */
package com.velvelin.fbvideofetch.server;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

/**
 * A wrapper object around {@link java.net.HttpCookie} that can be serialized.
 */
public class SerializableHttpCookie implements Serializable {

	/**
	 * Fixed so serialized streams stay readable across rebuilds, as long as the write and read
	 * order below stays the same.
	 */
	private static final long serialVersionUID = 6374381323722046732L;

	// The wrapped HttpCookie.
	private transient final HttpCookie cookie;

	private transient HttpCookie clientCookie;

	public SerializableHttpCookie(HttpCookie cookie) {
		this.cookie = cookie;
	}

	/** Returns the cookie encapsulated by this object. */
	public HttpCookie getCookie() {
		HttpCookie bestCookie = cookie;
		if (clientCookie != null) {
			bestCookie = clientCookie;
		}
		return bestCookie;
	}

	/**
	 * Writes name and value first because readObject needs them to construct the cookie, then the
	 * remaining attributes in the exact order readObject reads them back.
	 */
	private void writeObject(ObjectOutputStream out) {
		try {
			out.writeObject(cookie.getName());
			out.writeObject(cookie.getValue());
			out.writeObject(cookie.getComment());
			out.writeObject(cookie.getCommentURL());
			out.writeObject(cookie.getDomain());
			out.writeLong(cookie.getMaxAge());
			out.writeObject(cookie.getPath());
			out.writeObject(cookie.getPortlist());
			out.writeInt(cookie.getVersion());
			out.writeBoolean(cookie.getSecure());
			out.writeBoolean(cookie.getDiscard());
		} catch (Throwable t) {
			throw rethrow(t);
		}

	}

	private void readObject(ObjectInputStream in) {
		try {
			String name = (String) in.readObject();
			String value = (String) in.readObject();
			clientCookie = new HttpCookie(name, value);

			clientCookie.setComment((String) in.readObject());
			clientCookie.setCommentURL((String) in.readObject());
			clientCookie.setDomain((String) in.readObject());
			clientCookie.setMaxAge(in.readLong());
			clientCookie.setPath((String) in.readObject());
			clientCookie.setPortlist((String) in.readObject());
			clientCookie.setVersion(in.readInt());
			clientCookie.setSecure(in.readBoolean());
			clientCookie.setDiscard(in.readBoolean());
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
