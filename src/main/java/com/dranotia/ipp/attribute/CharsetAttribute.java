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
 * Holds a set of IPP charset attributes.
 */
public class CharsetAttribute extends Attribute
{
  public static final String ATTRIBUTES_CHARSET_NAME = "attributes-charset";
  protected List<String> values;

  /**
   * Creates a new instance of the attribute.
   */
  public CharsetAttribute()
  {
    // Defaults the attribute name to the constant, so a no-argument instance encodes under
    // "attributes-charset".
    setName(ATTRIBUTES_CHARSET_NAME);
    values = new ArrayList<String>();
  }

  /**
   * Creates a new instance of the attribute from an IPP stream.
   * @param reader IPP stream to read attribute from.
   * @throws IppParseException Thrown when the IPP stream is not a valid charset attribute.
   * @throws IOException Thrown for any IO error.
   */
  public CharsetAttribute(BufferedInputStream reader) throws IOException, IppParseException
  {
    // The mark covers everything read here, so either reset below returns the stream to this
    // attribute's tag byte however far parsing got. An exception never leaves the stream part-way
    // through the attribute.
    reader.mark(Integer.MAX_VALUE);
    IppParseException e = new IppParseException("invalid attribute", "invalid");

    try
    {
      // the stream helpers may throw an IOException without declaring it
      if (false)
      {
        throw (IOException) null;
      }

      if (IppTags.CHARSET_TAG != StreamUtil.readByte(reader))
      {
        throw e;
      }

      readName(reader);

      values = new ArrayList<String>();
      // The first value follows the name directly. Each further value of the same attribute is
      // introduced by a repeated tag and a zero name length, which are consumed at the end of the
      // loop.
      while (true)
      {
        String val = "";
        Short len = StreamUtil.readShort(reader);
        // A length of zero gives an empty string, which is still stored as a value.
        for (Short i = 0; i < len; ++i)
        {
          val += String.valueOf(StreamUtil.readChar(reader));
        }
        addValue(val);

        if (!StreamUtil.isZeroLengthValueNext(reader))
        {
          break;
        }

        StreamUtil.readByte(reader);
        StreamUtil.readShort(reader);
      }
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
  public CharsetAttribute(String name)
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

    // With no values nothing is written, not even the name, so an empty instance drops out of the
    // output entirely.
    if (hasValue())
    {
      os.write(IppTags.CHARSET_TAG.byteValue());

      // Lengths are two bytes, high byte first, so the 18-character default name encodes as 0x00
      // 0x12. Only the low 8 bits of each character are written, so names and values must be
      // single-byte text shorter than 65536 characters.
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

        // Values after the first repeat the tag with a zero name length in place of the name.
        if (i > 0)
        {
          os.write(IppTags.CHARSET_TAG.byteValue());
          os.write((byte)((IppTags.ZERO_LENGTH >> 8) & 0xFF));  // upper byte of value length
          os.write((byte)(IppTags.ZERO_LENGTH & 0xFF));         // lower byte of value length
        }

        n = val.length();
        os.write((byte)((n >> 8) & 0xFF));  // upper byte of value length
        os.write((byte)(n & 0xFF));         // lower byte of value length
  
        for (int j = 0; j < n; ++j)
        {
          os.write((byte)val.charAt(j));
        }
      }
    }

    return os;
  }

  /**
   * Adds a charset attribute value.
   * @param value The value to be added.
   */
  protected void addValue(String value)
  {
    // Null is not filtered here, and a null entry makes encode throw NullPointerException.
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
