package com.dranotia.ipp.attribute;

import com.dranotia.ipp.tag.IppParseException;
import com.dranotia.ipp.tag.IppTags;
import com.dranotia.ipp.tag.StreamUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a set of IPP dateTime attributes.
 */
public class DateTimeAttribute extends Attribute
{
  protected List<String> values;

  /**
   * Creates a new instance of the attribute from an IPP stream.
   * @param reader IPP stream to read attribute from.
   * @throws IppParseException Thrown when the IPP stream is not a valid dateTime attribute.
   * @throws IOException Thrown for any IO error.
   */
  public DateTimeAttribute(BufferedInputStream reader) throws IOException, IppParseException
  {
    // The mark covers everything read, so a failure anywhere below rewinds the stream to the tag
    // byte before the exception escapes.
    reader.mark(Integer.MAX_VALUE);
    IppParseException e = new IppParseException("invalid attribute", "invalid");

    try
    {
      // the stream helpers may throw an IOException without declaring it
      if (false)
      {
        throw (IOException) null;
      }

      if (IppTags.DATE_TIME_TAG != StreamUtil.readByte(reader))
      {
        throw e;
      }

      readName(reader);

      values = new ArrayList<String>();
      // Every value must declare length 11. Any other length, including one reached after a
      // repeated tag, rejects the whole attribute, and the stream is rewound.
      while (11 == StreamUtil.readShort(reader))
      {
        String val = "";
        for (int i = 0; i < 11; ++i)
        {
          val += String.valueOf(StreamUtil.readChar(reader));
        }
        addValue(val);

        // When the next bytes are not a repeated tag with a zero name length, the attribute ends
        // after this value.
        if (!StreamUtil.isZeroLengthValueNext(reader))
        {
          return;
        }

        StreamUtil.readByte(reader);
        StreamUtil.readShort(reader);
      }
      // a value whose length is not 11 is not a valid dateTime
      throw e;
    }
    catch (IppParseException ppe)
    {
      reader.reset();
      throw ppe;
    }
    catch (IOException ioe)
    {
      reader.reset();
      throw ioe;
    }
  }

  /**
   * Creates a new instance of the attribute from a string which will be the attribute name.
   * @param name The name of the attribute.
   */
  public DateTimeAttribute(String name)
  {
    setName(name);
    values = new ArrayList<String>();
  }

  /**
   * Returns the attribute encoded as a byte array.
   * @return The attribute encoded as a byte array.
   * @see Attribute#encode()
   */
  @Override
  public ByteArrayOutputStream encode()
  {
    ByteArrayOutputStream os = new ByteArrayOutputStream();

    // With no values the result is empty, and the name is not written either.
    if (hasValue())
    {
      os.write(IppTags.DATE_TIME_TAG.byteValue());

      int n = name.length();
      os.write((byte)((n >> 8) & 0xFF));  // upper byte of value length
      os.write((byte)(n & 0xFF));         // lower byte of value length
      for (int i = 0; i < n; ++i)
      {
        os.write((byte)name.charAt(i));
      }
      for (int i = 0; i < values.size(); ++i)
      {
        String val = values.get(i);

        if (i > 0)
        {
          os.write(IppTags.DATE_TIME_TAG.byteValue());
          os.write((byte)((IppTags.ZERO_LENGTH >> 8) & 0xFF));  // upper byte of value length
          os.write((byte)(IppTags.ZERO_LENGTH & 0xFF));         // lower byte of value length
        }

        // The value length is always written as 11, whatever the stored string holds.
        os.write(0);         // upper byte of value length
        os.write(11);         // lower byte of value length
  
        // Writes the first 11 characters of each value, low 8 bits each. A value shorter than 11
        // characters makes charAt throw StringIndexOutOfBoundsException.
        for (int j = 0; j < 11; ++j)
        {
          os.write((byte)val.charAt(j));
        }
      }
    }

    return os;
  }

  /**
   * Adds a datetime attribute value.
   * @param value The value to be added.
   */
  protected void addValue(String value)
  {
    values.add(value);
  }

  /**
   * Has a value been set?
   * @return True if the attribute has one or more values set.
   * @see Attribute#hasValue()
   */
  @Override
  public boolean hasValue()
  {
    return (values.size() > 0);
  }

  /**
   * Returns the list of values associated with this attribute.
   * @return The list of values associated with this attribute.
   */
  public List<String> getValues()
  {
    return values;
  }

  /**
   * Removes all values associated with this attribute.
   */
  public void clearValues()
  {
    values.clear();
  }
}
