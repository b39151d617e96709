/*
 * Status-code constants; ACCESS_DENIED is another name for FORBIDDEN, 403.
 */
package com.dranotia.client.http;

public class HttpStatus {

	public static final int UNAUTHORIZED = 401;
	
	public static final int FORBIDDEN = 403;

	public static final int ACCESS_DENIED = FORBIDDEN;

}
