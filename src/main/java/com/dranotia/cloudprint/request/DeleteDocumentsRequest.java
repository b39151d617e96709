/*
 * DELETE request for several documents at once. Its query lists the ids, separated by commas,
 * after the source placeholder.
 */
package com.dranotia.cloudprint.request;

public class DeleteDocumentsRequest extends DeleteRequest 
{	
	public DeleteDocumentsRequest(String[] documents)
	{
		super(DOCUMENTS_PATH);
		
		// Both a null array and an empty array throw before any query is built.
		if (null == documents)
		{
			throw new IllegalArgumentException("documentIds is null");
		}
		
		int count = documents.length;
		
		if (0 == count) 
		{
			throw new IllegalArgumentException("documentIds is a zero length array");
		}
		
		String result = "";
		
		// The first append sees an empty result, so it gets no leading ampersand. For example, ids
		// a and b give source={source}&documents=a,b.
		result = result + (result.length() > 0 ? "&" : "") + "source={source}";
		result = result + (result.length() > 0 ? "&" : "") + "documents=";
		
		for (int idx = 0; idx < count; idx++)
		{
			result += idx > 0 ? "," : "";
			result += documents[idx];
		}
		
		this.query = result;
	}
	
	private static final String DOCUMENTS_PATH = "/users/{user}/printdocs";
}
