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
 * Resolutions are stored as three-element Integer[] indexed by CROSS_FEED_INDEX, FEED_INDEX and
 * UNITS_INDEX, under RESOLUTION_TAG.
 */
public class ResolutionListAttribute extends Attribute {
	public static final int CROSS_FEED_INDEX = 0;
	public static final int FEED_INDEX = 1;
	public static final int UNITS_INDEX = 2;
	protected List<Integer[]> resolutions;

	public ResolutionListAttribute(BufferedInputStream stream) throws IppParseException, IOException {
		// Rewind point for the catch blocks, so a rejected attribute leaves the stream unread.
		stream.mark(Integer.MAX_VALUE);
		IppParseException invalidAttribute = new IppParseException("invalid attribute", "invalid");
		try {
			// the stream helpers may throw an IOException without declaring it
			if (false) {
				throw (IOException) null;
			}

			if (IppTags.RESOLUTION_TAG != StreamUtil.readByte(stream)) {
				throw invalidAttribute;
			}
			readName(stream);
			resolutions = new ArrayList<Integer[]>();
			while (true) {
				Short len = StreamUtil.readShort(stream);
				// Each value is two four-byte integers plus one byte, 9 bytes in all.
				if (9 != len) {
					throw invalidAttribute;
				}
				// Arguments are evaluated left to right, so the stream order is cross-feed, feed,
				// units.
				addResolution(StreamUtil.readInt(stream), StreamUtil.readInt(stream),
						Integer.valueOf(StreamUtil.readByte(stream)));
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

	public ResolutionListAttribute(String name) {
		setName(name);
		resolutions = new ArrayList<Integer[]>();
	}

	@Override
	public ByteArrayOutputStream encode() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		if (hasValue() == true) {
			int len = name.length();
			stream.write(IppTags.RESOLUTION_TAG);
			stream.write((byte) ((len >> 8) & 0xFF));
			stream.write((byte) (len & 0xFF));
			for (int i = 0; i < len; i++) {
				stream.write(name.charAt(i));
			}
			for (int i = 0; i < resolutions.size(); i++) {
				Integer[] otherValues = resolutions.get(i);
				if (i > 0) {
					stream.write(IppTags.RESOLUTION_TAG);
					stream.write((byte) ((IppTags.ZERO_LENGTH >> 8) & 0xFF));
					stream.write((byte) (IppTags.ZERO_LENGTH & 0xFF));
				}
				// The fixed length of 9 is written as two bytes.
				stream.write(0);
				stream.write(9);
				// Big-endian; cross-feed 600, feed 600 and units 3 give 00 00 02 58 00 00 02 58 03.
				stream.write((byte) ((otherValues[CROSS_FEED_INDEX] >> 24) & 0xFF));
				stream.write((byte) ((otherValues[CROSS_FEED_INDEX] >> 16) & 0xFF));
				stream.write((byte) ((otherValues[CROSS_FEED_INDEX] >> 8) & 0xFF));
				stream.write((byte) (otherValues[CROSS_FEED_INDEX] & 0xFF));
				stream.write((byte) ((otherValues[FEED_INDEX] >> 24) & 0xFF));
				stream.write((byte) ((otherValues[FEED_INDEX] >> 16) & 0xFF));
				stream.write((byte) ((otherValues[FEED_INDEX] >> 8) & 0xFF));
				stream.write((byte) (otherValues[FEED_INDEX] & 0xFF));
				// Only the low byte of the units element is written, so values outside 0 to 255 do
				// not come back unchanged.
				stream.write((byte) (otherValues[UNITS_INDEX] & 0xFF));
			}
		}
		return stream;
	}

	protected void addResolution(Integer crossFeed, Integer feed, Integer units) {
		resolutions.add(new Integer[] {crossFeed, feed, units});
	}

	@Override
	public boolean hasValue() {
		return (resolutions.size() > 0);
	}

	public List<Integer[]> getResolutions() {
		return resolutions;
	}

	public void clearResolutions() {
		resolutions.clear();
	}
}
