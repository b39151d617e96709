/*
 * Integer attribute named job-id; the value constructor passes its argument to addPositive.
 */
package com.dranotia.ipp.attribute;

public class JobIdAttribute extends IntegerAttribute
{		
	public static final String JOB_ID = "job-id";

	public JobIdAttribute()
	{
		super(JOB_ID);
	}
	
	public JobIdAttribute(Integer value)
	{
		super(JOB_ID);
		this.addPositive(value);
	}
}
