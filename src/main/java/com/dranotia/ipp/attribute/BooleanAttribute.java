package com.dranotia.ipp.attribute;

import com.dranotia.ipp.tag.IppParseException;
import com.dranotia.ipp.tag.IppTags;
import com.dranotia.ipp.tag.StreamUtil;
import lombok.SneakyThrows;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * BooleanAttribute is a specific attribute for boolean values and therefore
 * should be used when declaring or parsing boolean attributes.
 */
public class BooleanAttribute extends Attribute {
    /**
     * Construct a BooleanAttribute object from the stream of data from an MFP.
     * The attribute is written per the IPP specification.
     * 
     * @param inputStream
     *            The Boolean Attribute portion of the stream.
     */
    @SneakyThrows
    public BooleanAttribute(BufferedInputStream inputStream) {
        // The unlimited read limit keeps the mark valid across the whole attribute, so any failure
        // can reset to the tag byte. The buffer may grow to hold the full attribute.
        inputStream.mark(Integer.MAX_VALUE);
        IppParseException invalid = new IppParseException("invalid attribute", "invalid"); //$NON-NLS-1$//$NON-NLS-2$

        try {
            // the stream helpers may throw an IOException without declaring it
            if (false) {
                throw (IOException) null;
            }

            if (IppTags.BOOLEAN_TAG != StreamUtil.readByte(inputStream)) {
                throw invalid;
            }

            // Reads the name that follows the tag.
            readName(inputStream);
            values = new ArrayList<Boolean>();

            // read values
            while (1 == StreamUtil.readShort(inputStream)) {
                addValue(StreamUtil.readBoolean(inputStream));

                // look for additional values with a zero-length name
                if (!StreamUtil.isZeroLengthValueNext(inputStream))
                    return;

                // Consume the extra value's tag and its zero name length, leaving the stream at
                // its value length.
                StreamUtil.readByte(inputStream);
                StreamUtil.readShort(inputStream);
            }
            throw invalid;
        }
        catch (IppParseException pe) {
            // Reset to the mark so the caller sees the stream at this attribute's tag again.
            inputStream.reset();
            throw pe;
        }
        catch (IOException ioe) {
            inputStream.reset();
            throw ioe;
        }
    }

    /**
     * Construct a BooleanAttribute object. This attribute's name is set to the
     * name given. An attribute constructed in this method initially has no
     * boolean values.
     * 
     * @param name
     *            The name of the attribute.
     */
    public BooleanAttribute(String name) {
        // hasValue stays false until addValue is called.
        setName(name);
        values = new ArrayList<Boolean>();
    }

    /**
     * Takes the contents of this IppAttribute object, and converts it to a
     * string usable by an output stream.
     * 
     * @return The attribute as a string usable by an output stream.
     * @see com.dranotia.ipp.attribute.Attribute#encode()
     */
    @Override
    public ByteArrayOutputStream encode() {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int valueLength;
        int elementLength;
        int i;
        Boolean element;

        // Nothing is written when there are no values, not even the name.
        if (this.hasValue()) {
            // add header
            valueLength = this.name.length();
            buf.write(IppTags.BOOLEAN_TAG.byteValue());
            buf.write((byte) ((valueLength >> 8) & 0xFF));
            buf.write((byte) (valueLength & 0xFF));

            // add value
            for (i = 0; i < valueLength; i++) {
                buf.write((byte) this.name.charAt(i));
            }

            // add elements of this value
            for (i = 0; i < this.values.size(); i++) {
                element = this.values.get(i);

                if (i > 0) {
                    // write the value tag again for an additional value
                    buf.write(IppTags.BOOLEAN_TAG.byteValue());

                    // write a 0-length attribute name
                    buf.write((byte) ((IppTags.ZERO_LENGTH >> 8) & 0xFF));
                    buf.write((byte) (IppTags.ZERO_LENGTH & 0xFF));
                }

                // write the length of value
                elementLength = 1;
                buf.write((byte) ((elementLength >> 8) & 0xFF));
                buf.write((byte) (elementLength & 0xFF));

                // write the boolean
                buf.write(element ? 1 : 0);
            }
        }

        return buf;
    }

    /**
     * Add the value to the values list. Values can be removed using the
     * clearValues method.
     * 
     * @param val
     *            The boolean to add.
     */
    protected void addValue(Boolean val) {
        values.add(val);
    }

    @Override
    /**
     *  Check to see if the value is valid, i.e. not empty
     */
    public boolean hasValue() {
        return (this.values.size() > 0);
    }

    public List<Boolean> getValues() {
        return values;
    }

    public void clearValues() {
        values.clear();
    }

    /**
     * The list of values contained by this BooleanAttribute.
     */
    protected List<Boolean> values;
}
