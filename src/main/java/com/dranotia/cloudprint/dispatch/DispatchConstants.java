/*
 * Shared constants for dispatching: HTTP and HTTPS ports, connect and read timeouts, two HTTP
 * status codes, and the labels that name where a request came from.
 */
package com.dranotia.cloudprint.dispatch;

public class DispatchConstants {
	public static final int HTTP_PORT = 80;
	public static final int HTTPS_PORT = 443;
	public static final int SSL_PORT = 443;
	public static final int CONNECT_TIMEOUT = 10000;
	public static final int READ_TIMEOUT = 10000;
	/**
	 * StatusCodeDispatchException compares its stored code with these two values to answer
	 * isUnauthorized and isPaymentRequired.
	 */
	public static final int UNAUTHORIZED_STATUS = 401;
	public static final int PAYMENT_REQUIRED_STATUS = 402;
	public static final String EMAIL_SOURCE = "email";
	public static final String PRINT_SOURCE = "print";
	public static final String WEB_SOURCE = "web";
	public static final String MOBILE_SOURCE = "mobile";
}
