package com.dranotia.ipp.attribute;

/**
 * Sides is a useful attribute that contains '<i>one-sided</i>', <i>'two-sided-long-edge'</i> or '<i>two-sided-short-edge</i>' sides
 * value, and therefore allows you to create an attribute that
 * is pre-filled with this one, self-describing value.
 */
public class Sides extends KeywordAttribute {
	public Sides() {
		super(NAME);
	}

	public Sides(String val) {
		super(NAME);
		// val must equal one of the three constants below, or IllegalArgumentException is thrown.
		// A null val throws NullPointerException from equals.
		if (val.equals(ONE_SIDED)|| val.equals(TWO_SIDED_LONG_EDGE) || val.equals(TWO_SIDED_SHORT_EDGE))
			this.addValue(val);
		else
			throw new IllegalArgumentException();
	}

	public static final String NAME = "sides"; 		//$NON-NLS-1$
	
	public static final String ONE_SIDED = "one-sided"; 			//$NON-NLS-1$
	public static final String TWO_SIDED_LONG_EDGE = "two-sided-long-edge"; 			//$NON-NLS-1$
	public static final String TWO_SIDED_SHORT_EDGE = "two-sided-short-edge"; 			//$NON-NLS-1$
}
