package com.dranotia.ipp.attribute;

import com.dranotia.ipp.tag.IppParseException;
import com.dranotia.ipp.tag.IppTags;
import com.dranotia.ipp.tag.StreamUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UriAttribute extends Attribute 
{
	 protected List<String> values;
	
	/**
	 * Reads a URI_TAG attribute: the tag, readName, then one or more length-prefixed values, each
	 * extra value written as a repeat with a zero name length. On failure the stream is reset to
	 * the mark and the checked exception escapes unchecked through rethrow.
	 */
	public UriAttribute(BufferedInputStream bis)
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

				// Any other tag is rejected after only the tag byte is read, and reset returns the
				// stream to it.
				if (IppTags.URI_TAG != StreamUtil.readByte(bis)) 
				{
					throw e;
				}
				
				readName(bis);
				  
				values = new ArrayList<String>();
				
				while (true) 
				{
				    String uri = "";
				    Short valueLength = StreamUtil.readShort(bis);
		
				    // A value length of 0 adds an empty string to the list.
				    for (Short i = 0; i < valueLength; i++) 
				    {
				    	uri += StreamUtil.readChar(bis);
				    }
				    
				    addValue(uri);
		
			        if (StreamUtil.isZeroLengthValueNext(bis)) 
			        {
				        // read the next value's tag (1 byte) and the attribute's zero name length (2 bytes)
				        StreamUtil.readByte(bis);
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
	 * Starts with no values; encode writes nothing until one is added.
	 */
	public UriAttribute(String tagName)
	{
	    this.setName(tagName);
	    values = new ArrayList<String>();
	}

	@Override
	public ByteArrayOutputStream encode() 
	{
		ByteArrayOutputStream encodedAttribute = new ByteArrayOutputStream();
		
		// With no values the result is an empty stream, so the name alone is never written.
		if (hasValue())
		{
		    int nameLength = name.length();
		    
		    // write name portion of attibute
		    
		    encodedAttribute.write(IppTags.URI_TAG);
		    // Two-byte big-endian length; e.g. a length of 300 writes 0x01 then 0x2C. Bits above
		    // 16 are dropped.
		    encodedAttribute.write((nameLength >> 8) & 0xff);
		    encodedAttribute.write(nameLength & 0xff);
		    
		    for (int i = 0; i < nameLength; i++)
		    {
		    	// ByteArrayOutputStream.write keeps only the low 8 bits of each char.
		    	encodedAttribute.write(name.charAt(i));
		    }
		    
		    // write value portion of attibute
		    
		    for (int i = 0; i < values.size(); i++)
		    {
		        String keyOrValue = values.get(i);
		        
		        // Every value after the first is written as its own tag with a zero name length,
		        // the form the parsing constructor reads back as further values.
		        if (i > 0)
		        {
		        	// add keyword as a duplicate attribute
		            encodedAttribute.write(IppTags.URI_TAG);
		            encodedAttribute.write((IppTags.ZERO_LENGTH >> 8) & 0xff);
		            encodedAttribute.write(IppTags.ZERO_LENGTH & 0xff);
		        }
		        
		        int valueLength = keyOrValue.length();
		        encodedAttribute.write((valueLength >> 8) & 0xff);
		        encodedAttribute.write(valueLength & 0xff);
		        
		        for (int j = 0; j < valueLength; j++)
		        {
		        	encodedAttribute.write(keyOrValue.charAt(j));
		        }
		    }
		}
		
		return encodedAttribute;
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
	    // The live list is returned, so changes made through it show up in encode.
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
