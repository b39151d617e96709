/*
 * Checks whether a host accepts a TCP connection on port 9780. It runs a ProbeThread, waits at
 * most ten seconds for it, and then reads the probe's connected flag.
 */
package com.dranotia.plugins.ldd;

import android.util.Log;

public class ConnectionVerifier {

	public boolean isReachable(String pserverName) {

		boolean result = false;

		ProbeThread probeThread = new ProbeThread(this, pserverName, 9780);
		probeThread.start();

		long millisToWaitForResponse = 10 * 1000; // 10secs
		try {

			// join returns when the probe finishes or when the timeout runs out, whichever comes
			// first, so a host that answers slowly still gives false.
			probeThread.join( millisToWaitForResponse );
			probeThread.closeSocket();

		} catch (InterruptedException ie) {
			probeThread.closeSocket();
			Thread.currentThread().interrupt();
		}
    
		
		if ( probeThread.isConnected() == true ) {
			result = true;
		}
		else {			
			Log.d("ConnectionVerifier",
					"[o] Failed to connect: "
							+ (probeThread.getError() == null ? "Unknown"
									: probeThread.getError().getMessage()));
			probeThread.interrupt();
			
		}

		

		return result;
		
	}

}
