package com.dranotia.ipp.attribute;

import com.dranotia.ipp.tag.IppParseException;
import com.dranotia.ipp.tag.StreamUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class UnknownTagAttribute extends Attribute
{
	public UnknownTagAttribute(BufferedInputStream bis) throws IppParseException, IOException
	{
		// Marks the attribute's tag byte so any parse failure rewinds the stream to it before
		// rethrowing. The caller can then read the bytes again.
		bis.mark(Integer.MAX_VALUE);
		
		try
		{
			// the stream helpers may throw an IppParseException or an IOException without
			// declaring them
			if (false)
			{
				throw (IOException) null;
			}
			if (false)
			{
				throw (IppParseException) null;
			}

			// read and throw away the attribute tag
			StreamUtil.readByte(bis);
			
			readName(bis);
			  
			while (true) 
			{
				Short nameLength = StreamUtil.readShort(bis);
	
				// seek through this attribute's name
				for (int index = 0; index < nameLength; index++)
		        {
					StreamUtil.readByte(bis);
		        }
	
		        // Each entry with a zero-length name is a further value of this attribute and is
		        // skipped as well. Reading stops at the first entry that isn't one.
		        if (StreamUtil.isZeroLengthValueNext(bis)) 
		        {	        	
		            // zero length value takes the peek values tag previously read and throws away the name length (2 bytes)
		            StreamUtil.readByte(bis);
		            StreamUtil.readShort(bis);
		        }
		        else
		        {
		            break;
		        }
		    }
		}
		catch (IppParseException e)
		{
			bis.reset();
	        throw e;
		}
		catch (IOException e)
		{
			bis.reset();
	        throw e;
		}
	}

	@Override
	public ByteArrayOutputStream encode() 
	{
		return new ByteArrayOutputStream();
	}
}
