/*
 * Reads and writes an attribute whose values are integer ranges, each kept as a two-element
 * Integer[] of lower and upper bound. The stream constructor checks the tag and reads the name. It
 * then collects ranges until no zero-name continuation follows, and rewinds the stream if anything
 * fails. encode writes the same layout back, and writes nothing at all when the list is empty.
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

public class IntegerRangeListAttribute extends Attribute {
	public static final int LOWER_INDEX = 0;
	public static final int UPPER_INDEX = 1;
	protected List<Integer[]> ranges;

	public IntegerRangeListAttribute(BufferedInputStream stream) throws IppParseException, IOException {
		// The mark has no practical read limit, so reset in either catch block returns to the tag
		// byte however far parsing got.
		stream.mark(Integer.MAX_VALUE);
		IppParseException invalidAttribute = new IppParseException("invalid attribute", "invalid");
		try {
			// the stream helpers may throw an IOException without declaring it
			if (false) {
				throw (IOException) null;
			}

			if (IppTags.RANGE_OF_INTEGER_TAG != StreamUtil.readByte(stream)) {
				throw invalidAttribute;
			}
			readName(stream);
			ranges = new ArrayList<Integer[]>();
			while (true) {
				Short len = StreamUtil.readShort(stream);
				// Each range value is two 4-byte ints, so any value length other than 8 is
				// rejected.
				if (8 != len) {
					throw invalidAttribute;
				}
				// Arguments are evaluated left to right, so the first int read is the lower bound;
				// the range 1 to 100 arrives as 00 00 00 01 00 00 00 64.
				addRange(StreamUtil.readInt(stream), StreamUtil.readInt(stream));
				// further values repeat the tag with a zero-length name
				if (!StreamUtil.isZeroLengthValueNext(stream)) {
					return;
				}
				// Consumes the repeated tag and the zero name length, so the loop starts again at
				// the next value length.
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

	public IntegerRangeListAttribute(String name) {
		setName(name);
		ranges = new ArrayList<Integer[]>();
	}

	@Override
	public ByteArrayOutputStream encode() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// An attribute with no ranges encodes to an empty stream, with no tag or name.
		if (hasValue() == true) {
			int len = name.length();
			stream.write(IppTags.RANGE_OF_INTEGER_TAG);
			stream.write((byte) ((len >> 8) & 0xFF));
			stream.write((byte) (len & 0xFF));
			for (int i = 0; i < len; i++) {
				stream.write(name.charAt(i));
			}
			for (int i = 0; i < ranges.size(); i++) {
				Integer[] otherValues = ranges.get(i);
				if (i > 0) {
					stream.write(IppTags.RANGE_OF_INTEGER_TAG);
					stream.write((byte) ((IppTags.ZERO_LENGTH >> 8) & 0xFF));
					stream.write((byte) (IppTags.ZERO_LENGTH & 0xFF));
				}
				stream.write(0);
				stream.write(8);
				stream.write((byte) ((otherValues[LOWER_INDEX] >> 24) & 0xFF));
				stream.write((byte) ((otherValues[LOWER_INDEX] >> 16) & 0xFF));
				stream.write((byte) ((otherValues[LOWER_INDEX] >> 8) & 0xFF));
				stream.write((byte) (otherValues[LOWER_INDEX] & 0xFF));
				stream.write((byte) ((otherValues[UPPER_INDEX] >> 24) & 0xFF));
				stream.write((byte) ((otherValues[UPPER_INDEX] >> 16) & 0xFF));
				stream.write((byte) ((otherValues[UPPER_INDEX] >> 8) & 0xFF));
				stream.write((byte) (otherValues[UPPER_INDEX] & 0xFF));
			}
		}
		return stream;
	}

	protected void addRange(Integer lower, Integer upper) {
		ranges.add(new Integer[] {lower, upper});
	}

	@Override
	public boolean hasValue() {
		return (ranges.size() > 0);
	}

	/**
	 * Returns the live list, so changes made through it show up in hasValue and encode.
	 */
	public List<Integer[]> getRanges() {
		return ranges;
	}

	public void clearRanges() {
		ranges.clear();
	}
}
