package com.dranotia.cloudprint.request;

/** Utility class for duplex conversion.
 */
public class DuplexConverter
{

	/** Normalizes the duplex value to match expected values within Cloud Print.
	 * @param duplex the duplex value.
	 * @return the normalized duplex value.
	 */
	public static String normalizeDuplex(String duplex)
	{
		// Maps long names to short codes, e.g. two-sided-long-edge becomes long; anything else,
		// including off, is returned unchanged. Null throws.
		if (duplex.equals("one-sided"))
		{
			duplex = DocumentMetadata.PRINT_CONFIGURATION_SIDES_ONE_SIDED;
		}
		else if (duplex.equals("two-sided-long-edge"))
		{
			duplex = DocumentMetadata.PRINT_CONFIGURATION_SIDES_TWO_SIDED_LONG_EDGE;
		}
		else if (duplex.equals("two-sided-short-edge"))
		{
			duplex = DocumentMetadata.PRINT_CONFIGURATION_SIDES_TWO_SIDED_SHORT_EDGE;
		}
		
		return duplex;
	}
}
