package com.dranotia.ipp.attribute;

import com.dranotia.ipp.tag.IppParseException;
import com.dranotia.ipp.tag.IppTags;
import com.dranotia.ipp.tag.StreamUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UriSchemeAttribute extends Attribute 
{
     protected List<String> values;

	/**
	 * Reads a URI_SCHEME_TAG attribute: the tag, readName, then one or more length-prefixed
	 * values, each extra value written as a repeat with a zero name length. Any failure resets the
	 * stream to the mark, and the checked exception leaves unchecked through rethrow.
	 */
	public UriSchemeAttribute(BufferedInputStream bis)
	{
        try
        {
            bis.mark(Integer.MAX_VALUE);

            String err = "invalid attribute";
            IppParseException e = new IppParseException(err, "invalid");
            try 
            {
                // the stream helpers may throw an IOException without declaring it
                if (false)
                {
                    throw (IOException) null;
                }

                // Any other tag is rejected after only the tag byte is consumed, and reset moves
                // back to it.
                if (IppTags.URI_SCHEME_TAG != StreamUtil.readByte(bis)) 
                {
                    throw e;
                }

                readName(bis);

                values = new ArrayList<String>();

                while (true) 
                {
                    String scheme = "";
                    Short valueLength = StreamUtil.readShort(bis);
                    // A zero length adds an empty string rather than skipping the value.
                    for (Short i = 0; i < valueLength; i++) 
                    {
                        scheme += StreamUtil.readChar(bis);
                    }

                    addValue(scheme);

                    if (StreamUtil.isZeroLengthValueNext(bis)) 
                    {
                        // Read zero length Attribute Value
                        StreamUtil.readByte(bis);

                        // Read in length of multi-value Attribute
                        StreamUtil.readShort(bis);
                    }
                    else
                    {
                        break;
                    }
                }
            }
            catch (IppParseException e2)
            {
                bis.reset();
                throw e2;
            }
            catch (IOException e2)
            {
                bis.reset();
                throw e2;
            } 
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
	}

	/**
	 * No values yet, so encode yields an empty stream until addValue is called.
	 */
	public UriSchemeAttribute(String tagName)
	{
	    this.setName(tagName);
	    values = new ArrayList<String>();
	}

	@Override
	public ByteArrayOutputStream encode() 
	{
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();

	    // An attribute without values is left out entirely; the name is never written alone.
	    if (hasValue())
	    {
	        int nameLength = name.length();

	        // Value Tag
	        baos.write(IppTags.URI_SCHEME_TAG.byteValue());

	        // Attribute Name Length
	        baos.write((byte) ((nameLength >> 8) & 0x00FF));
	        // The name length goes out high byte first; e.g. 300 becomes 0x01, 0x2C. Lengths above
	        // 65535 lose their upper bits.
	        baos.write((byte) (nameLength & 0x00FF));

	        // Attribute Name
	        for (int i = 0; i < nameLength; i++)
	            baos.write((byte)name.charAt(i));

	        for (int i = 0; i < values.size(); i++)
	        {
	            String keyOrValue = values.get(i);

	            // Each later value repeats the tag with a zero name length, which the parsing
	            // constructor treats as another value of the same attribute.
	            if (i > 0)
	            {
	                // Value Tag
	                baos.write(IppTags.URI_SCHEME_TAG.byteValue());

	                // Name Length
	                baos.write((byte) ((IppTags.ZERO_LENGTH >> 8) & 0x00FF));
	                baos.write((byte) (IppTags.ZERO_LENGTH & 0x00FF));
	            }

	            // Value Length
	            int valueLength = keyOrValue.length();
	            baos.write((byte) ((valueLength >> 8) & 0x00FF));
	            baos.write((byte) (valueLength & 0x00FF));

	            // Value Data
	            for (int j = 0; j < valueLength; j++)
	            {
	                // The cast keeps only the low 8 bits of each char.
	                baos.write((byte)keyOrValue.charAt(j));
	            }
	        }
	    }

	    return baos;
	}

    protected void addValue(String value)
    {
        this.values.add(value);
    }

    @Override
    public boolean hasValue()
    {
        return values.size() > 0;
    }

    public List<String> getValues()
    {
        // Returns the live list; caller changes affect encode.
        return values;
    }

    public void clearValues()
    {
        values.clear();
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
