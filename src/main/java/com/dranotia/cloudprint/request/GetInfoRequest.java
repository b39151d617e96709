/*
 * GET request for the info path, with no query and a JSON accept type.
 */
package com.dranotia.cloudprint.request;

public class GetInfoRequest extends GetRequest
{
	public GetInfoRequest()
	{
		super(INFO_PATH);
	}
	
	private static final String INFO_PATH = "/info";
}
