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
 * Holds a set of IPP keyword attributes.
 */
public class KeywordAttribute extends Attribute
{
  protected List<String> values;

  /**
   * Creates a new instance of the attribute from an IPP stream.
   * @param reader IPP stream to read attribute from.
   * @throws IppParseException Thrown when the IPP stream is not a valid keyword attribute.
   * @throws IOException Thrown for any IO error.
   */
  public KeywordAttribute(BufferedInputStream reader) throws IOException, IppParseException
  {
    // The mark covers everything read, so either catch rewinds the stream to the tag byte before
    // rethrowing.
    reader.mark(Integer.MAX_VALUE);
    IppParseException e = new IppParseException("invalid attribute", "invalid");

    try
    {
      // the stream helpers may throw an IOException without declaring it
      if (false)
      {
        throw (IOException) null;
      }

      if (IppTags.KEYWORD_TAG != StreamUtil.readByte(reader))
      {
        throw e;
      }
  
      readName(reader);
      values = new ArrayList<String>();
  
      // The first value follows the name. Further values each arrive after a repeated tag and zero
      // name length, which are consumed at the loop's end.
      while (true)
      {
        String val = "";
        Short len = StreamUtil.readShort(reader);
        // A zero length gives an empty string, which is kept because addValue drops only null.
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
  public KeywordAttribute(String name)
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

    // Without values nothing is written, so the attribute and its name are left out.
    if (hasValue())
    {
      os.write(IppTags.KEYWORD_TAG.byteValue());

      // Lengths are two bytes, high byte first, and only the low 8 bits of each character are
      // written. For example, "abc" becomes 00 03 61 62 63.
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

        // Later values replace the name with the repeated tag and a zero name length.
        if (i > 0)
        {
          os.write(IppTags.KEYWORD_TAG.byteValue());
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
   * Adds a keyword attribute value.
   * @param value The value to be added.
   */
  protected void addValue(String value)
  {
    // Null is dropped without error, so the list never holds null and encode reads val.length()
    // without a check.
    if (value != null)
    {
      values.add(value);
    }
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
