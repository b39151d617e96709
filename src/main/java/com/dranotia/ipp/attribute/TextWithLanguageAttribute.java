/*
 * Parses and encodes an attribute whose values are name/value string pairs under the
 * text-with-language tag. On the wire, each value is a two-byte total length, then a
 * length-prefixed name and a length-prefixed value. The reader loops over such values while a
 * zero-name continuation follows, and resets the stream to its mark on failure. encode writes one
 * value per map entry in the Hashtable's key order, which need not match the order in which they
 * were read.
 */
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
 * Name/value string pairs under TEXT_WITH_LANGUAGE_TAG, kept in a Hashtable. A repeated name keeps
 * only its last value, and null names or values are rejected.
 */
public class TextWithLanguageAttribute extends Attribute {
	protected Map<String, String> entries;

	public TextWithLanguageAttribute(BufferedInputStream stream) throws IppParseException, IOException {
		stream.mark(Integer.MAX_VALUE);
		IppParseException invalidAttribute = new IppParseException("invalid attribute", "invalid");
		try {
			// the stream helpers may throw an IOException without declaring it
			if (false) {
				throw (IOException) null;
			}

			if (IppTags.TEXT_WITH_LANGUAGE_TAG != StreamUtil.readByte(stream)) {
				throw invalidAttribute;
			}
			readName(stream);
			entries = new Hashtable<String, String>();
			// skip the total length of the name/value pair
			StreamUtil.readShort(stream);
			while (true) {
				// This local name is the pair's first string and is separate from the attribute
				// name read above.
				String name = "";
				Short len = StreamUtil.readShort(stream);
				for (Short ch = 0; ch < len; ch = (short) (ch + 1)) {
					name += StreamUtil.readChar(stream);
				}
				String value = "";
				len = StreamUtil.readShort(stream);
				for (Short ch = 0; ch < len; ch = (short) (ch + 1)) {
					value += StreamUtil.readChar(stream);
				}
				addEntry(name, value);
				// further values repeat the tag with a zero-length name
				if (!StreamUtil.isZeroLengthValueNext(stream)) {
					return;
				}
				StreamUtil.readByte(stream);
				StreamUtil.readShort(stream);
				// skip the total length of the next pair
				StreamUtil.readShort(stream);
			}
		} catch (IppParseException pe) {
			stream.reset();
			throw pe;
		} catch (IOException ioe) {
			stream.reset();
			throw ioe;
		}
	}

	public TextWithLanguageAttribute(String name) {
		setName(name);
		entries = new Hashtable<String, String>();
	}

	@Override
	public ByteArrayOutputStream encode() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		if (hasValue() == true) {
			int len = name.length();
			stream.write(IppTags.TEXT_WITH_LANGUAGE_TAG);
			stream.write((byte) ((len >> 8) & 0xFF));
			stream.write((byte) (len & 0xFF));
			for (int i = 0; i < len; i++) {
				stream.write(name.charAt(i));
			}
			// Keys are copied to an array first, and each value is then looked up by its key.
			String[] names = entries.keySet().toArray(new String[0]);
			for (int i = 0; i < names.length; i++) {
				if (i > 0) {
					stream.write(IppTags.TEXT_WITH_LANGUAGE_TAG);
					stream.write((byte) ((IppTags.ZERO_LENGTH >> 8) & 0xFF));
					stream.write((byte) (IppTags.ZERO_LENGTH & 0xFF));
				}
				// Inside the loop, name is the entry key, shadowing the attribute name field
				// written above.
				String name = names[i];
				String val = entries.get(name);
				int nameLen = name.length();
				int valLen = val.length();
				// The total counts both strings plus their two 2-byte lengths: name en with value
				// Hello gives 2 + 5 + 4 = 11, written as 00 0B.
				stream.write((byte) (((nameLen + valLen + 4) >> 8) & 0xFF));
				stream.write((byte) ((nameLen + valLen + 4) & 0xFF));
				stream.write((byte) ((nameLen >> 8) & 0xFF));
				stream.write((byte) (nameLen & 0xFF));
				for (int j = 0; j < nameLen; j++) {
					stream.write(name.charAt(j));
				}
				stream.write((byte) ((valLen >> 8) & 0xFF));
				stream.write((byte) (valLen & 0xFF));
				for (int j = 0; j < valLen; j++) {
					stream.write(val.charAt(j));
				}
			}
		}
		return stream;
	}

	protected void addEntry(String name, String value) {
		entries.put(name, value);
	}

	@Override
	public boolean hasValue() {
		return (entries.size() > 0);
	}

	/**
	 * Returns the live map, so entries put through it are encoded.
	 */
	public Map<String, String> getEntries() {
		return entries;
	}

	public void clearEntries() {
		entries.clear();
	}
}
