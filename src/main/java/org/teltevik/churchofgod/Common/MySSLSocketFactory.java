/*
 * Adapts an SSLContext to Apache's SSLSocketFactory. Both socket-creating overrides hand the work
 * to the context's own factory, so the context's settings decide how those sockets connect.
 */
package org.teltevik.churchofgod.Common;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * https 소켓을 주어진 SSLContext 에서 만드는 SSLSocketFactory
 */
public class MySSLSocketFactory extends SSLSocketFactory {

	private final SSLContext sslContext;

	public MySSLSocketFactory(SSLContext context) throws Exception {
		// A null keystore satisfies the superclass constructor, while the sockets themselves come
		// from sslContext.
		super((KeyStore) null);
		sslContext = context;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}
}
