/*
 * Default ports and timeouts: both ports are 631 and both timeouts are 10000.
 */
package com.dranotia.transport;

public class TransportDefaults 
{
	public static final int DEFAULT_PORT = 631;
	public static final int DEFAULT_SECURE_PORT = 631;
	public static final int CONNECT_TIMEOUT = 10 * 1000;
	public static final int READ_TIMEOUT = 10 * 1000;
}
