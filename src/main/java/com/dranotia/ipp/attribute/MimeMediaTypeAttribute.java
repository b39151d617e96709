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
 * Holds a set of IPP mimeMediaType attributes.
 */
public class MimeMediaTypeAttribute extends Attribute
{
  protected List<String> values;

  /**
   * Creates a new instance of the attribute from an IPP stream.
   * @param reader IPP stream to read attribute from.
   * @throws IppParseException Thrown when the IPP stream is not a valid mimeMediaType attribute.
   * @throws IOException Thrown for any IO error.
   */
  public MimeMediaTypeAttribute(BufferedInputStream reader) throws IOException, IppParseException
  {
    // The mark spans everything read, so a parse or IO failure leaves the stream at the tag byte
    // when the exception escapes.
    reader.mark(Integer.MAX_VALUE);
    IppParseException e = new IppParseException("invalid attribute", "invalid");

    try
    {
      // the stream helpers may throw an IOException without declaring it
      if (false)
      {
        throw (IOException) null;
      }

      if (IppTags.MIME_MEDIA_TYPE_TAG != StreamUtil.readByte(reader))
      {
        throw e;
      }
  
      readName(reader);
  
      values = new ArrayList<String>();
      // Reads one value per pass. A repeated tag followed by a zero name length marks the next
      // value and is consumed at the bottom of the loop.
      while (true)
      {
        String val = "";
        Short len = StreamUtil.readShort(reader);
        // Length zero yields an empty string, and that value is still kept.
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
  public MimeMediaTypeAttribute(String name)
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

    // An instance with no values writes nothing, not even its name.
    if (hasValue())
    {
      os.write(IppTags.MIME_MEDIA_TYPE_TAG.byteValue());

      // Two-byte lengths, high byte first. Each character contributes only its low 8 bits, so
      // values must be single-byte text shorter than 65536 characters.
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

        // Additional values carry the tag again and a zero name length instead of the name.
        if (i > 0)
        {
          os.write(IppTags.MIME_MEDIA_TYPE_TAG.byteValue());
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
   * Adds a mimeMediaType attribute value.
   * @param value The value to be added.
   */
  protected void addValue(String value)
  {
    // Null values are ignored, so getValues never returns a null element and encode needs no
    // check.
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
