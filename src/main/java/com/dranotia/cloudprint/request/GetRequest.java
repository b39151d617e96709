/*
 * Base for requests sent with the GET method on a given path.
 */
package com.dranotia.cloudprint.request;

public abstract class GetRequest extends Request 
{
	protected GetRequest(String path)
	{
		super(GET_METHOD, path);
	}
	
	public static final String GET_METHOD = "GET";
}
