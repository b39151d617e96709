/*
 * PUT request asking for documents to be sorted by one field in one direction. The constructor
 * checks both values before building the query.
 */
package com.dranotia.cloudprint.request;

public class SortDocumentsRequest extends PutRequest  
{	
	public SortDocumentsRequest(String sort, String order)
	{
		super(SORT_PATH);
		
		// Only the SORT_BY_* and ORDER_* values pass; e.g. title and asc give
		// source={source}&sort=title&order=asc.
		if (SORT_BY_UPLOAD_TIME.equals(sort) || SORT_BY_TITLE.equals(sort))
		{
		}
		else
		{
			// Throwing here happens after the superclass constructor has run but before query is
			// set, and the half-built object is never returned.
			throw new IllegalArgumentException("sort is invalid");
		}
		
		if (ORDER_ASC.equals(order) || ORDER_DESC.equals(order))
		{
		}
		else
		{
			throw new IllegalArgumentException("order is invalid");
		}
		
		// Each append adds an ampersand only when result already holds text, so the first pair
		// gets none.
		String result = "";
		
		result = result + (result.length() > 0 ? "&" : "") + "source={source}";
		result = result + (result.length() > 0 ? "&" : "") + "sort=" + sort;
		result = result + (result.length() > 0 ? "&" : "") + "order=" + order;
		
		this.query = result;
	}
	
	public static final String SORT_BY_UPLOAD_TIME = "uploadTime";
	public static final String SORT_BY_TITLE = "title";
	public static final String ORDER_ASC = "asc";
	public static final String ORDER_DESC = "desc";
	private static final String SORT_PATH = "/users/{user}/printdocs/sort";
}
