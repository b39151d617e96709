package com.dranotia.ipp.attribute;

/**
 * DataSection is a useful attribute that contains a 'requested-attributes' attribute, pre-filled
 * with the '<i>all</i>' keyword, so the device answers with every attribute it holds.
 */
public class DataSection extends TextAttribute {
	/**
	 * ALL is added as a value during construction.
	 */
	public DataSection() {
		super(NAME);
		this.addValue(ALL);
	}

	public static final String NAME = "requested-attributes";		//$NON-NLS-1$

	public static final String ALL = "all";		//$NON-NLS-1$
}
