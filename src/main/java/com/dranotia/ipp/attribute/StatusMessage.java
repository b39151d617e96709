package com.dranotia.ipp.attribute;

/**
 * StatusMessage is a useful attribute that contains a 'status-message' attribute, 
 * and therefore allows you to simply add a string to an attribute that is pre-filled 
 * with the correct name.
 */
public class StatusMessage extends TextWithoutLanguageAttribute {
	public StatusMessage() {
		super(NAME);
	}

	/**
	 * val goes to addValue as given, with no check here.
	 */
	public StatusMessage(String val) {
		super(NAME);
		this.addValue(val);
	}

	public static final String NAME = "status-message";		//$NON-NLS-1$
}
