/*
 * Name-with-language attribute named job-name; the one-argument constructor pairs the value with
 * en-us, the two-argument one with the given language.
 */
package com.dranotia.ipp.attribute;

public class JobNameAttribute extends NameWithLanguageAttribute 
{	
	public static final String JOB_NAME = "job-name";

	public JobNameAttribute()
	{
		super(JOB_NAME);
	}
	
	public JobNameAttribute(String value)
	{
		super(JOB_NAME);
		this.addPair("en-us", value);
	}
	
	public JobNameAttribute(String language, String value)
	{
		super(JOB_NAME);
		this.addPair(language, value);
	}
}
