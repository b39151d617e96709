package com.dranotia.ipp.attribute;

import com.dranotia.ipp.tag.IppParseException;
import com.dranotia.ipp.tag.IppTags;
import com.dranotia.ipp.tag.StreamUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

/**
 * Holds an IPP nameWithLanguage attribute.
 */
public class NameWithLanguageAttribute extends Attribute
{
  protected Map<String, String> pairs;

  /**
   * Creates a new instance of the attribute from an IPP stream.
   * @param reader IPP stream to read attribute from.
   * @throws IppParseException Thrown when the IPP stream is not a valid nameWithLanguage attribute.
   * @throws IOException Thrown for any IO error.
   */
  public NameWithLanguageAttribute(BufferedInputStream reader) throws IOException, IppParseException
  {
    // The mark spans everything read, so any failure rewinds the stream to the tag byte before the
    // exception is rethrown.
    reader.mark(Integer.MAX_VALUE);
    IppParseException e = new IppParseException("invalid attribute", "invalid");

    try
    {
      // the stream helpers may throw an IOException without declaring it
      if (false)
      {
        throw (IOException) null;
      }

      if (IppTags.NAME_WITH_LANGUAGE_TAG != StreamUtil.readByte(reader))
      {
        throw e;
      }

      readName(reader);
      String nameVal;
      String pairVal;
      int pairLen;

      pairs = new Hashtable<String, String>();
      // Reads the two-byte length written before the first pair (each later pair's is read at the
      // end of the loop). The pair's own name and value lengths follow and drive the parse.
      pairLen = StreamUtil.readShort(reader);
      while (true)
      {
        int nameLen = StreamUtil.readShort(reader);

        nameVal = "";
        for (Short i = 0; i < nameLen; ++i)
        {
          nameVal += String.valueOf(StreamUtil.readChar(reader));
        }

        pairVal = "";
        pairLen = StreamUtil.readShort(reader);
        for (Short i = 0; i < pairLen; ++i)
        {
          pairVal += String.valueOf(StreamUtil.readChar(reader));
        }

        addPair(nameVal, pairVal);

        // A repeated tag with a zero name length introduces another pair. Anything else ends the
        // attribute.
        if (!StreamUtil.isZeroLengthValueNext(reader))
        {
          break;
        }

        StreamUtil.readByte(reader);
        StreamUtil.readShort(reader);
        pairLen = StreamUtil.readShort(reader);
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
  public NameWithLanguageAttribute(String name)
  {
    setName(name);
    pairs = new Hashtable<String, String>();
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

    // With no pairs nothing is written, the name included.
    if (hasValue())
    {
      int n = name.length();
      os.write(IppTags.NAME_WITH_LANGUAGE_TAG.byteValue());
      os.write((byte)((n >> 8) & 0xFF));
      os.write((byte)(n & 0xFF));
      for (int i = 0; i < n; ++i)
      {
        os.write((byte)name.charAt(i));
      }

      // Keys come out in Hashtable iteration order, not insertion order, so pairs can be written
      // in a different order from the one they were added in.
      String[] names = pairs.keySet().toArray(new String[0]);
      for (int i = 0; i < names.length; ++i)
      {
        if (i > 0)
        {
          os.write(IppTags.NAME_WITH_LANGUAGE_TAG.byteValue());
          os.write((byte)((IppTags.ZERO_LENGTH >> 8) & 0xFF));  // upper byte of value length
          os.write((byte)(IppTags.ZERO_LENGTH & 0xFF));         // lower byte of value length
        }

        String name = names[i];
        String pairVal = pairs.get(name);

        n = name.length();
        int m = pairVal.length();
        // The outer length covers both inner two-byte length fields plus the text. For example,
        // name "ab" and value "xyz" give 2 + 3 + 4 = 9, written as 0x00 0x09.
        os.write((byte)(((n+m+4) >> 8) & 0xFF));
        os.write((byte)((n+m+4) & 0xFF));
        os.write((byte)((n >> 8) & 0xFF));
        os.write((byte)(n & 0xFF));
        for (int j = 0; j < n; ++j)
        {
          // write(int) keeps only the low 8 bits of each character.
          os.write(name.charAt(j));
        }
        os.write((byte)((m >> 8) & 0xFF));
        os.write((byte)(m & 0xFF));
        for (int j = 0; j < m; ++j)
        {
          os.write(pairVal.charAt(j));
        }
      }
    }

    return os;
  }

  /**
   * Adds a name/value pair to the collection.
   * @param name Name.
   * @param value Value.
   */
  protected void addPair(String name, String value)
  {
    // A repeated name replaces the earlier value. Hashtable throws NullPointerException for a null
    // name or value.
    pairs.put(name, value);
  }

  /**
   * Has a value been set?
   * @return True if the attribute has one or more values set.
   * @see Attribute#hasValue()
   */
  @Override
  public boolean hasValue()
  {
    return (pairs.size() > 0);
  }

  /**
   * Returns the name/value pairs associated with this attribute.
   * @return The name/value pairs associated with this attribute.
   */
  public Map<String, String> getPairs()
  {
    // This is the live map, so changes made through it show up in later encode calls.
    return pairs;
  }

  /**
   * Removes all values associated with this attribute.
   */
  public void clearPairs()
  {
    pairs.clear();
  }
}
