/*
 * Keeps octet-string values as Strings and moves them to and from the wire under the octet-string
 * tag. Reading checks the tag and reads the name. It then takes length-prefixed values one
 * readChar at a time while a zero-name continuation follows. Any IppParseException or IOException
 * resets the stream to the mark set on entry. Encoding writes the same layout, one byte per char.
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

public class OctetStringAttribute extends Attribute {
	protected List<String> values;

	public OctetStringAttribute(BufferedInputStream stream) throws IppParseException, IOException {
		stream.mark(Integer.MAX_VALUE);
		// One exception object is built up front and thrown for the wrong-tag case.
		IppParseException invalidAttribute = new IppParseException("invalid attribute", "invalid");
		try {
			// the stream helpers may throw an IOException without declaring it
			if (false) {
				throw (IOException) null;
			}

			if (IppTags.OCTET_STRING_TAG != StreamUtil.readByte(stream)) {
				throw invalidAttribute;
			}
			readName(stream);
			values = new ArrayList<String>();
			while (true) {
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
				// These two reads skip the continuation's tag byte and its zero name length.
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

	public OctetStringAttribute(String name) {
		setName(name);
		values = new ArrayList<String>();
	}

	@Override
	public ByteArrayOutputStream encode() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Nothing is written, not even the tag, while the list is empty.
		if (hasValue() == true) {
			int len = name.length();
			stream.write(IppTags.OCTET_STRING_TAG);
			stream.write((byte) ((len >> 8) & 0xFF));
			stream.write((byte) (len & 0xFF));
			for (int i = 0; i < len; i++) {
				stream.write(name.charAt(i));
			}
			for (int i = 0; i < values.size(); i++) {
				String otherValue = values.get(i);
				if (i > 0) {
					stream.write(IppTags.OCTET_STRING_TAG);
					stream.write((byte) ((IppTags.ZERO_LENGTH >> 8) & 0xFF));
					stream.write((byte) (IppTags.ZERO_LENGTH & 0xFF));
				}
				// The length written is the String's char count, which matches the number of chars
				// written after it.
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
	 * The list returned is the field itself, so edits change what encode writes.
	 */
	public List<String> getValues() {
		return values;
	}

	public void clearValues() {
		values.clear();
	}
}
