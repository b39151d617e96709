/*
 * Abstract base of every request. The subclass constructor sets a fixed method and path, and may
 * overwrite the protected query, accept, content-type and timeout fields. The defaults are an
 * empty query and content type, a JSON accept type and a timeout of 0.
 */
package com.dranotia.cloudprint.request;

abstract public class Request 
{
	protected Request(String method, String path)  
	{
		this.method = method;
		this.path = path;
		
		this.query = "";
		this.accept = JSON_CONTENT_TYPE;
		this.contentType = "";
		this.timeout = 0;
	}
	
	public String getMethod()
	{
		return method;
	}
	
	public String getPath()
	{
		return path;
	}

	public String getQuery()
	{
		return query;
	}

	/**
	 * An empty query yields the bare path. Otherwise /info with the query a=b gives /info?a=b.
	 * Placeholders such as {user} and {source} are returned unreplaced.
	 */
	public String getFullPath()
	{
		String qryStr = getQuery();
		
		if (qryStr.length() == 0)
		{
			return path;
		}
		else
		{
			return path + '?' + qryStr;			
		}
	}
	
	public String getAccept()
	{	
		return accept;
	}

	public String getContentType()
	{		
		return contentType;
	}
	
	public int getTimeout()
	{
		return timeout;
	}

	private String method;
	private String path;
	
	/**
	 * Subclass constructors assign these fields directly. None of the constructors shown sets
	 * query to null, which getFullPath would need.
	 */
	protected String query;
	protected String accept;
	protected String contentType;
	protected int timeout;
	
	public static final String JSON_CONTENT_TYPE = "application/json";
	public static final String PDF_CONTENT_TYPE = "application/pdf";
	public static final String JPEG_CONTENT_TYPE = "image/jpeg";
	public static final String PNG_CONTENT_TYPE = "image/png";
}
