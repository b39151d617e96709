package com.dranotia.google.result;

/**
 * Just holds a result.
 *
 */
public class ResultHolder implements Result {

	/** The result object */
	private Object value;
	
	/**
	 * Sets the value
	 */
	public void setValue(Object value) {
		// There is no null check. Any object, including null, replaces the previous value.
		this.value = value;
	}
}
