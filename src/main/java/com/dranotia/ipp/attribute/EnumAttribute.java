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
 * Holds a set of IPP enumeration (enum) attributes.
 */
public class EnumAttribute extends Attribute
{
  protected List<Integer> integers;

  /**
   * Creates a new instance of the attribute from an IPP stream.
   * @param reader IPP stream to read attribute from.
   * @throws IppParseException Thrown when the IPP stream is not a valid enumeration attribute.
   * @throws IOException Thrown for any IO error.
   */
  public EnumAttribute(BufferedInputStream reader) throws IOException, IppParseException
  {
    // The mark covers everything read, so any failure below rewinds the stream to the tag byte
    // before rethrowing.
    reader.mark(Integer.MAX_VALUE);
    IppParseException e = new IppParseException("invalid attribute", "invalid");

    try
    {
      // the stream helpers may throw an IOException without declaring it
      if (false)
      {
        throw (IOException) null;
      }

      if (IppTags.ENUM_TAG != StreamUtil.readByte(reader))
      {
        throw e;
      }

      readName(reader);
      integers = new ArrayList<Integer>();

      // Each value must declare length 4. Any other length, including one after a repeated tag,
      // rejects the whole attribute and rewinds the stream.
      while (4 == StreamUtil.readShort(reader))
      {
        addValue(StreamUtil.readInt(reader));

        // The attribute ends unless a repeated tag with a zero name length follows, which the two
        // reads below consume.
        if (!StreamUtil.isZeroLengthValueNext(reader))
        {
          return;
        }

        StreamUtil.readByte(reader);
        StreamUtil.readShort(reader);
      }
      // a value whose length is not 4 is not a valid enum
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
  public EnumAttribute(String name)
  {
    setName(name);
    integers = new ArrayList<Integer>();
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

    // With no values nothing is written, the name included.
    if (hasValue())
    {
      os.write(IppTags.ENUM_TAG.byteValue());

      int n = name.length();
      os.write((byte)((n >> 8) & 0xFF));
      os.write((byte)(n & 0xFF));

      for (int i = 0; i < n; ++i)
      {
        // write(int) keeps only the low 8 bits of each character.
        os.write(name.charAt(i));
      }

      for (int i = 0; i < integers.size(); ++i)
      {
        // A null element throws NullPointerException when unboxed for the shifts below.
        Integer j = integers.get(i);
        if (i > 0)
        {
          os.write(IppTags.ENUM_TAG.byteValue());
          os.write((byte)((IppTags.ZERO_LENGTH >> 8) & 0xFF));  // upper byte of value length
          os.write((byte)(IppTags.ZERO_LENGTH & 0xFF));         // lower byte of value length
        }

        // Fixed length 4, then the value high byte first: 258 gives 00 00 01 02, and -1 gives FF
        // FF FF FF.
        os.write(0);
        os.write(4);
        os.write((byte)((j >> 24) & 0xFF));
        os.write((byte)((j >> 16) & 0xFF));
        os.write((byte)((j >> 8) & 0xFF));
        os.write((byte)(j & 0xFF));
      }
    }

    return os;
  }

  /**
   * Adds an enumerated value.
   * @param value The value to be added.
   */
  protected void addValue(Integer value)
  {
    integers.add(value);
  }

  /**
   * Has a value been set?
   * @return True if the attribute has one or more values set.
   * @see Attribute#hasValue()
   */
  @Override
  public boolean hasValue()
  {
    return (integers.size() > 0);
  }

  /**
   * Returns the list of values associated with this attribute.
   * @return The list of values associated with this attribute.
   */
  public List<Integer> getValues()
  {
    // This is the live list, so changes made through it show up in later encode calls.
    return integers;
  }

  /**
   * Removes all values associated with this attribute.
   */
  public void clearValues()
  {
    integers.clear();
  }
}
