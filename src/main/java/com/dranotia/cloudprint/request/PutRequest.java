/*
 * Base for requests sent with the PUT method on a given path.
 */
package com.dranotia.cloudprint.request;

public abstract class PutRequest extends Request 
{
	protected PutRequest(String path)
	{
		super(PUT_METHOD, path);
	}
	
	public static final String PUT_METHOD = "PUT";
}
