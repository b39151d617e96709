/*
 * Base for requests sent with the POST method on a given path.
 */
package com.dranotia.cloudprint.request;

public abstract class PostRequest extends Request 
{
	protected PostRequest(String path)
	{
		super(POST_METHOD, path);
	}
	
	public static final String POST_METHOD = "POST";
}
