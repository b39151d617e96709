/*
 * Holds the list of language tags for the natural-language attribute and converts it to and from
 * the tagged wire form. The no-argument constructor names it attributes-natural-language, while
 * the String constructor takes any name. The stream constructor reads the tag, the name and one or
 * more length-prefixed values, and rewinds to its mark on failure. encode mirrors that layout and
 * returns an empty stream when there are no values.
 */
package com.dranotia.ipp.attribute;

import com.dranotia.ipp.tag.IppParseException;
import com.dranotia.ipp.tag.IppTags;
import com.dranotia.ipp.tag.StreamUtil;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NaturalLanguageAttribute extends Attribute {
	public static final String NAME = "attributes-natural-language";
	protected List<String> values;

	public NaturalLanguageAttribute() {
		setName(NAME);
		values = new ArrayList<String>();
	}

	public NaturalLanguageAttribute(BufferedInputStream stream) throws IppParseException, IOException {
		// The mark covers the whole attribute, so the reset calls below return to its tag byte.
		stream.mark(Integer.MAX_VALUE);
		IppParseException invalidAttribute = new IppParseException("invalid attribute", "invalid");
		try {
			// the stream helpers may throw an IOException without declaring it
			if (false) {
				throw (IOException) null;
			}

			if (IppTags.NATURAL_LANGUAGE_TAG != StreamUtil.readByte(stream)) {
				throw invalidAttribute;
			}
			readName(stream);
			values = new ArrayList<String>();
			while (true) {
				String language = "";
				Short len = StreamUtil.readShort(stream);
				for (Short ch = 0; ch < len; ch = (short) (ch + 1)) {
					// Builds the value with one readChar per counted unit, so a length of 2
					// followed by e and n yields en.
					language += StreamUtil.readChar(stream);
				}
				addValue(language);
				// further values repeat the tag with a zero-length name
				if (!StreamUtil.isZeroLengthValueNext(stream)) {
					return;
				}
				// Drops the repeated tag and zero name length before reading the next value's
				// length.
				StreamUtil.readByte(stream);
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

	public NaturalLanguageAttribute(String name) {
		setName(name);
		values = new ArrayList<String>();
	}

	@Override
	public ByteArrayOutputStream encode() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		if (hasValue() == true) {
			int len = name.length();
			stream.write(IppTags.NATURAL_LANGUAGE_TAG);
			stream.write((byte) ((len >> 8) & 0xFF));
			stream.write((byte) (len & 0xFF));
			for (int i = 0; i < len; i++) {
				stream.write(name.charAt(i));
			}
			for (int i = 0; i < values.size(); i++) {
				String language = values.get(i);
				if (i > 0) {
					stream.write(IppTags.NATURAL_LANGUAGE_TAG);
					stream.write((byte) ((IppTags.ZERO_LENGTH >> 8) & 0xFF));
					stream.write((byte) (IppTags.ZERO_LENGTH & 0xFF));
				}
				// Each value is its length in two bytes, then its chars; en encodes as 00 02 65
				// 6E.
				len = language.length();
				stream.write((byte) ((len >> 8) & 0xFF));
				stream.write((byte) (len & 0xFF));
				for (int j = 0; j < len; j++) {
					stream.write(language.charAt(j));
				}
			}
		}
		return stream;
	}

	protected void addValue(String value) {
		values.add(value);
	}

	@Override
	public boolean hasValue() {
		return (values.size() > 0);
	}

	public List<String> getValues() {
		return values;
	}

	public void clearValues() {
		values.clear();
	}
}
