/*
 * Holds a scale percentage and an x/y offset, with defaults 100, 0 and 0. The fields can be parsed
 * from, and written back to, a comma-separated "scale,offsetX,offsetY" string.
 */
package com.dranotia.imaging.mobile.activities;

public class ScaleParams
{
    public double scalePercent;
    public double offsetX;
    public double offsetY;

    public ScaleParams()
    {
        resetDefaults();
    }

    public ScaleParams( String csvParms )
    {
        resetDefaults();
        if( csvParms != null )
        {
            final int numExpected = 3;
            // The limit keeps any further commas in the third field, so "50,1,2,3" yields "2,3",
            // which fails to parse.
            String[] fields = csvParms.split( ",", numExpected );
            try
            {
                if( fields.length == numExpected )
                {
                    double parsedScalePercent = Double.parseDouble( fields[0] );
                    double parsedOffsetX = Double.parseDouble( fields[1] );
                    double parsedOffsetY = Double.parseDouble( fields[2] );
                    // Fields are assigned only after all three parse, so any bad value leaves
                    // every default in place.
                    scalePercent = parsedScalePercent;
                    offsetX = parsedOffsetX;
                    offsetY = parsedOffsetY;
                }
            }
            catch( NumberFormatException ex )
            {
            }
        }
    }

    private void resetDefaults()
    {
        final double defaultScalePercent = 100;
        final double defaultOffsetX = 0;
        final double defaultOffsetY = 0;

        scalePercent = defaultScalePercent;
        offsetX = defaultOffsetX;
        offsetY = defaultOffsetY;
    }

    public boolean isDefault()
    {
        // Exact comparison against the defaults; a value such as 100.0001 counts as changed.
        return (100 == scalePercent) && (0 == offsetX) && (0 == offsetY);
    }

    @Override
    public String toString()
    {
        final String delim = ",";
        return(scalePercent + delim + offsetX + delim + offsetY);
    }
}
