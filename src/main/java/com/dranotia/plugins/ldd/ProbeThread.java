/*
 * Opens a TCP socket to host:port on its own thread, then closes it again. It records either that
 * the connection succeeded or the exception that stopped it. ConnectionVerifier starts it, joins
 * with a timeout, and reads isConnected and getError.
 */
package com.dranotia.plugins.ldd;

import java.net.InetAddress;
import java.net.Socket;

class ProbeThread extends Thread {

	private String host;
	private int port;
	private boolean connected = false;
	private Exception error = null;

	final ConnectionVerifier verifier;
	private Socket socket ;

	public ProbeThread(final ConnectionVerifier verifier, String host, int port) {
		this.verifier = verifier;
		this.host = host;
		this.port = port;
	}

	public void closeSocket() {
		if ( socket != null) {
			try {
				socket.close();

			} catch (Exception any) {

			}
		}
	}
	

	public boolean isConnected() {
		return connected;
	}

	public Exception getError() {
		return error;
	}

	@Override
	public void run() {
		socket = null;

		try {
			InetAddress remoteAddress = InetAddress.getByName(host);

			socket = new Socket(remoteAddress, port);
			// Set only after the Socket constructor returns, which means the connection was made.
			connected = true;
		} catch (Exception e) {
			this.error = e;
			this.connected = false;
			e.printStackTrace();
		} finally {
			if (socket != null) {
				try {
					socket.close();
					socket = null;
				} catch (Exception ignored) {

				}
			}

		}

	}
}
