/*
 * HTTP status codes, and the source names that HttpRequestTransport.setSource accepts and
 * substitutes for {source} in request URIs.
 */
package com.dranotia.print.transport;

public class ServiceConstants {

	public static final int STATUS_UNAUTHORIZED = 401;
	public static final int STATUS_PAYMENT_REQUIRED = 402;
	
	public static final String SOURCE_EMAIL = "email";	
	public static final String SOURCE_PRINT = "print";
	public static final String SOURCE_WEB = "web";
	public static final String SOURCE_MOBILE = "mobile";
}
