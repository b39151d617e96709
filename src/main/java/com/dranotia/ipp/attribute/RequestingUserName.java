package com.dranotia.ipp.attribute;

/**
 * RequestingUserName is a useful attribute that contains a 'requesting-user-name' attribute, 
 * and therefore allows you to simply add a string to an attribute that is pre-filled 
 * with the correct name.
 */
public class RequestingUserName extends NameWithoutLanguageAttribute {
	public RequestingUserName() {
		super(NAME);
	}

	/**
	 * val goes to addValue as given. No length or content check is made here.
	 */
	public RequestingUserName(String val) {
		super(NAME);
		this.addValue(val);
	}

	public static final String NAME = "requesting-user-name";		//$NON-NLS-1$
}
