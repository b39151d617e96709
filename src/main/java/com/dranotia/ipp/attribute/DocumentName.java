package com.dranotia.ipp.attribute;

/**
 * DocumentName is a useful attribute that contains a 'document-name' attribute, 
 * and therefore allows you to simply add a string to an attribute that is pre-filled 
 * with the correct name.
 */
public class DocumentName extends NameWithoutLanguageAttribute{
	public DocumentName() {
		super(NAME);
	}

	/**
	 * val goes to addValue as given, with no check here.
	 */
	public DocumentName(String val) {
		super(NAME);
		this.addValue(val);
	}

	public static final String NAME = "document-name";		//$NON-NLS-1$
}
