/*
 * Maps paper-size labels to dimensions in inches, with two negative sentinel entries, and turns a
 * size string into a width/height pair. Lookup goes through a label-keyed map built once at class
 * load. parseSize accepts either an explicit "w,h" pair or a label.
 */
package com.dranotia.imaging.mobile.activities;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum PaperSize
{
    eLETTER("letter", 8.5f, 11.0f),
    eLEGAL("legal", 8.5f, 14.0f),
    eTABLOID("tabloid", 11f, 17f),
	eA3("a3", 11.69f, 16.54f),
	eA4("a4", 8.27f, 11.69f),
	eA5("a5", 5.83f, 8.27f),
    /**
     * -2 marks a size taken from the tile and equals AUTO_SIZE_VALUE; -1 matches what parseSize
     * reports when no size is found.
     */
    eAUTOSIZE("fromtile", -2.0f, -2.0f),
    eDEFAULT("default", -1.0f, -1.0f);

    public static final float AUTO_SIZE_VALUE = -2.0f;
    
    private String label;
    public float width;
    public float height;

    PaperSize(String label, float width, float height)
    {
        this.label = label;
        this.width = width;
        this.height = height;
    }

    private static final Map<String, PaperSize> BY_NAME = new HashMap<String, PaperSize>();

    static {
        for (PaperSize tag : EnumSet.allOf(PaperSize.class)) {
            // Keys are the lower-case labels from toString, not the constant names.
            BY_NAME.put(tag.toString(), tag);
        }
    }

    public static PaperSize fromName(String name)
    {
        // Lower-casing lets "A4" find eA4; an unknown label returns null, and a null name throws.
        return BY_NAME.get(name.toLowerCase());
    }

    public static float[] parseSize(String physicalSize, boolean landscape)
    {
        float width = -1.0f;
        float height = -1.0f;
        // "8.5,11" gives [8.5, 11] whatever landscape is. A pair that fails to parse keeps -1 for
        // each value not yet read, so "8.5,x" gives [8.5, -1].
        if (physicalSize.contains(","))
        {
            String[] values = physicalSize.split(",");
            if (values.length > 1)
            {
                try
                {
                    width = Float.parseFloat(values[0]);
                    height = Float.parseFloat(values[1]);
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            PaperSize paperSize = PaperSize.fromName(physicalSize);
            if (paperSize != null)
            {
               // For a label, the stored pair is kept when landscape is true and swapped
               // otherwise, e.g. "a4" with false gives [11.69, 8.27]; an unknown label gives [-1,
               // -1].
               if (landscape)
               {
                   width = paperSize.width;
                   height = paperSize.height;
               }
               else
               {
                   width = paperSize.height;
                   height = paperSize.width;
               }
            }
        }
        return new float[]{width, height};
    }

    @Override
    public String toString()
    {
        return this.label;
    }
}
