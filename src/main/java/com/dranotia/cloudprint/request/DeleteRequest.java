/*
 * Base for requests sent with the DELETE method on a given path.
 */
package com.dranotia.cloudprint.request;

public abstract class DeleteRequest extends Request 
{
	protected DeleteRequest(String path)
	{
		super(DELETE_METHOD, path);
	}
	
	public static final String DELETE_METHOD = "DELETE";
}
