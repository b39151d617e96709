/*
 * Parses and encodes an attribute holding a list of strings under the name-without-language tag.
 * The stream constructor reads each value as a length followed by that many readChar calls. It
 * loops while a zero-name continuation follows and rewinds to the mark on any failure. encode
 * writes the values back in list order with the same layout.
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

public class NameWithoutLanguageAttribute extends Attribute {
	protected List<String> values;

	public NameWithoutLanguageAttribute(BufferedInputStream stream) throws IppParseException, IOException {
		stream.mark(Integer.MAX_VALUE);
		IppParseException invalidAttribute = new IppParseException("invalid attribute", "invalid");
		try {
			// the stream helpers may throw an IOException without declaring it
			if (false) {
				throw (IOException) null;
			}

			if (IppTags.NAME_WITHOUT_LANGUAGE_TAG != StreamUtil.readByte(stream)) {
				throw invalidAttribute;
			}
			readName(stream);
			values = new ArrayList<String>();
			while (true) {
				// A zero length leaves the loop unrun and adds an empty string as a value.
				String value = "";
				Short len = StreamUtil.readShort(stream);
				for (Short ch = 0; ch < len; ch = (short) (ch + 1)) {
					value += StreamUtil.readChar(stream);
				}
				addValue(value);
				// further values repeat the tag with a zero-length name
				if (!StreamUtil.isZeroLengthValueNext(stream)) {
					return;
				}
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

	public NameWithoutLanguageAttribute(String name) {
		setName(name);
		values = new ArrayList<String>();
	}

	@Override
	public ByteArrayOutputStream encode() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		if (hasValue() == true) {
			int len = name.length();
			stream.write(IppTags.NAME_WITHOUT_LANGUAGE_TAG);
			// Lengths are two bytes, high byte first: a 300-character name gives 01 2C.
			stream.write((byte) ((len >> 8) & 0xFF));
			stream.write((byte) (len & 0xFF));
			for (int i = 0; i < len; i++) {
				// ByteArrayOutputStream.write keeps only the low 8 bits of each char.
				stream.write(name.charAt(i));
			}
			for (int i = 0; i < values.size(); i++) {
				String otherValue = values.get(i);
				// Only the first value shares the named header; each later one gets the tag and a
				// zero name length, which the reader's continuation check expects.
				if (i > 0) {
					stream.write(IppTags.NAME_WITHOUT_LANGUAGE_TAG);
					stream.write((byte) ((IppTags.ZERO_LENGTH >> 8) & 0xFF));
					stream.write((byte) (IppTags.ZERO_LENGTH & 0xFF));
				}
				len = otherValue.length();
				stream.write((byte) ((len >> 8) & 0xFF));
				stream.write((byte) (len & 0xFF));
				for (int j = 0; j < len; j++) {
					stream.write(otherValue.charAt(j));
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

	/**
	 * Returns the live list itself, so values added to it are counted by hasValue and written by
	 * encode.
	 */
	public List<String> getValues() {
		return values;
	}

	public void clearValues() {
		values.clear();
	}
}
