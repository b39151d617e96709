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
 * Holds a set of IPP integer attributes.
 */
public class IntegerAttribute extends Attribute
{
  protected List<Integer> integers;

  /**
   * Creates a new instance of the attribute from an IPP stream.
   * @param reader IPP stream to read attribute from.
   * @throws IppParseException Thrown when the IPP stream is not a valid integer attribute.
   * @throws IOException Thrown for any IO error.
   */
  public IntegerAttribute(BufferedInputStream reader)
    throws IOException, IppParseException
  {
    // The mark covers everything read, so a failure anywhere below leaves the stream back at the
    // tag byte.
    reader.mark(Integer.MAX_VALUE);
    IppParseException e = new IppParseException("invalid attribute", "invalid");

    try
    {
      // the stream helpers may throw an IOException without declaring it
      if (false)
      {
        throw (IOException) null;
      }

      if (IppTags.INTEGER_TAG != StreamUtil.readByte(reader))
      {
        throw e;
      }

      readName(reader);
      integers = new ArrayList<Integer>();
      // Each value must declare length 4. Any other length, even after a repeated tag, rejects the
      // whole attribute and rewinds the stream.
      while (4 == StreamUtil.readShort(reader))
      {
        addValue(StreamUtil.readInt(reader));

        // A repeated tag with a zero name length means another value follows. Anything else ends
        // the attribute here.
        if (!StreamUtil.isZeroLengthValueNext(reader))
        {
          return;
        }

        StreamUtil.readByte(reader);
        StreamUtil.readShort(reader);
      }
      // a value whose length is not 4 is not a valid integer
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
  public IntegerAttribute(String name)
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

    // An instance with no integers encodes to an empty stream, without its name.
    if (hasValue())
    {
      os.write(IppTags.INTEGER_TAG.byteValue());

      int n = name.length();
      os.write((byte)((n >> 8) & 0xFF));
      os.write((byte)(n & 0xFF));

      for (int i = 0; i < n; ++i)
      {
        os.write(name.charAt(i));
      }
      for (int i = 0; i < integers.size(); ++i)
      {
        Integer j = integers.get(i);

        if (i > 0)
        {
          os.write(IppTags.INTEGER_TAG.byteValue());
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
   * Adds an integer value.
   * @param value The value to be added.
   */
  protected void addValue(Integer value)
  {
    integers.add(value);
  }

  /**
   * Add non-negative integer.
   * @param i Non-negative integer.
   */
  protected void addNonNegative(Integer i)
  {
    // Zero is accepted. A negative value throws IllegalArgumentException and nothing is added. A
    // null argument throws NullPointerException on unboxing.
    if (i < 0)
    {
      throw new IllegalArgumentException();
    }
    addValue(i);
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
   * Add positive integer.
   * @param i Positive integer.
   */
  protected void addPositive(Integer i)
  {
    // Zero and negatives throw IllegalArgumentException, so the smallest accepted value is 1.
    if (i < 1)
    {
      throw new IllegalArgumentException();
    }
    addValue(i);
  }

  /**
   * Returns the list of values associated with this attribute.
   * @return The list of values associated with this attribute.
   */
  public List<Integer> getIntegers()
  {
    // This is the live list, so edits through it change what encode writes.
    return integers;
  }

  /**
   * Removes all values associated with this attribute.
   */
  public void clearIntegers()
  {
    integers.clear();
  }
}
