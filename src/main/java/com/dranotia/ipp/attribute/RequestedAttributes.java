package com.dranotia.ipp.attribute;

/**
 * RequestedAttributes is a useful attribute that contains a 'requested-attributes' attribute,
 * pre-filled with the '<i>all</i>' keyword, so the device answers with every attribute it holds.
 */
public class RequestedAttributes extends KeywordAttribute {
	/**
	 * ALL is added as a value during construction.
	 */
	public RequestedAttributes() {
		super(NAME);
		this.addValue(ALL);
	}

	public static final String NAME = "requested-attributes";		//$NON-NLS-1$

	public static final String ALL = "all";		//$NON-NLS-1$
}
