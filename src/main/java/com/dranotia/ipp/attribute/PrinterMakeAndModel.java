package com.dranotia.ipp.attribute;

/**
 * PrinterMakeAndModel is a useful attribute that contains a 'printer-make-and-model' attribute, 
 * and therefore allows you to simply add a string to an attribute that is pre-filled 
 * with the correct name.
 */
public class PrinterMakeAndModel extends TextWithoutLanguageAttribute {
	public PrinterMakeAndModel() {
		super(NAME);
	}

	/**
	 * Only the name is fixed. val is passed to addValue without any check made here.
	 */
	public PrinterMakeAndModel(String val) {
		super(NAME);
		this.addValue(val);
	}

	public static final String NAME = "printer-make-and-model";		//$NON-NLS-1$
}
