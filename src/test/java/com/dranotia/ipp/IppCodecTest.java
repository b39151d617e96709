package com.dranotia.ipp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dranotia.ipp.attribute.Attribute;
import com.dranotia.ipp.attribute.BooleanAttribute;
import com.dranotia.ipp.attribute.CharsetAttribute;
import com.dranotia.ipp.attribute.Copies;
import com.dranotia.ipp.attribute.DateTimeAttribute;
import com.dranotia.ipp.attribute.DefaultLanguageAttribute;
import com.dranotia.ipp.attribute.DocumentName;
import com.dranotia.ipp.attribute.EnumAttribute;
import com.dranotia.ipp.attribute.IntegerAttribute;
import com.dranotia.ipp.attribute.IntegerRangeListAttribute;
import com.dranotia.ipp.attribute.JobNameAttribute;
import com.dranotia.ipp.attribute.KeywordAttribute;
import com.dranotia.ipp.attribute.MimeMediaTypeAttribute;
import com.dranotia.ipp.attribute.NameWithLanguageAttribute;
import com.dranotia.ipp.attribute.NameWithoutLanguageAttribute;
import com.dranotia.ipp.attribute.NaturalLanguageAttribute;
import com.dranotia.ipp.attribute.OctetStringAttribute;
import com.dranotia.ipp.attribute.PrinterMakeAndModel;
import com.dranotia.ipp.attribute.PrinterUri;
import com.dranotia.ipp.attribute.RequestingUserName;
import com.dranotia.ipp.attribute.ResolutionListAttribute;
import com.dranotia.ipp.attribute.Sides;
import com.dranotia.ipp.attribute.TextWithLanguageAttribute;
import com.dranotia.ipp.attribute.TextWithoutLanguageAttribute;
import com.dranotia.ipp.attribute.UnknownTagAttribute;
import com.dranotia.ipp.attribute.UriAttribute;
import com.dranotia.ipp.attribute.UriSchemeAttribute;
import com.dranotia.ipp.attribute.Utf8Charset;
import com.dranotia.ipp.tag.IppCodes;
import com.dranotia.ipp.tag.IppParseException;
import com.dranotia.ipp.tag.ResponseFactory;
import com.dranotia.message.GetPrinterAttributesRequest;
import com.dranotia.message.PrintJobRequest;
import com.dranotia.message.PrinterModelResponse;
import com.dranotia.message.Response;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;

/** The IPP codec's rules and error paths. */
public class IppCodecTest {

    static BufferedInputStream stream(byte[]... parts) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            b.write(part);
        }
        return new BufferedInputStream(new ByteArrayInputStream(b.toByteArray()));
    }

    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    /** An attribute: tag, name, then one value. */
    static byte[] attr(int tag, String name, String value) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(tag);
        b.write(0);
        b.write(name.length());
        b.writeBytes(name.getBytes());
        b.write(0);
        b.write(value.length());
        b.writeBytes(value.getBytes());
        return b.toByteArray();
    }

    static final byte[] HEADER = bytes(0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x07);

    @Test
    public void everyAttributeTagIsWrittenAndReadBack() throws Exception {
        IntegerAttribute integer = new IntegerAttribute("integer");
        integer.getIntegers().addAll(Arrays.asList(258, -1));
        BooleanAttribute bool = new BooleanAttribute("boolean");
        bool.getValues().addAll(Arrays.asList(true, false));
        EnumAttribute enumeration = new EnumAttribute("enum");
        enumeration.getValues().add(3);
        OctetStringAttribute octets = new OctetStringAttribute("octets");
        octets.getValues().add("ab");
        DateTimeAttribute date = new DateTimeAttribute("date");
        date.getValues().add("\u0007\u00e8\u0001\u0002\u0003\u0004\u0005\u0000+\u0000\u0000");
        ResolutionListAttribute resolution = new ResolutionListAttribute("resolution");
        resolution.getResolutions().add(new Integer[] {600, 300, 3});
        IntegerRangeListAttribute range = new IntegerRangeListAttribute("range");
        range.getRanges().add(new Integer[] {1, 99});
        TextWithLanguageAttribute pairs = new TextWithLanguageAttribute("pairs");
        pairs.getEntries().put("media", "a4");
        pairs.getEntries().put("sides", "one-sided");
        JobNameAttribute jobName = new JobNameAttribute("fr", "nom");
        jobName.getPairs().put("en", "name");
        RequestingUserName users = new RequestingUserName("alice");
        users.getValues().add("bob");
        UriSchemeAttribute schemes = new UriSchemeAttribute("schemes");
        schemes.getValues().add("http");
        MimeMediaTypeAttribute mime = new MimeMediaTypeAttribute("mime");
        mime.getValues().add("application/pdf");

        Attribute[] written = {integer, bool, enumeration, octets, date, resolution, range, pairs,
                jobName, new PrinterMakeAndModel("Model 9"), new DocumentName("x.pdf"), users,
                new Sides(Sides.ONE_SIDED), new PrinterUri("127.0.0.1", 631, "ipp"), schemes, new Utf8Charset(),
                new DefaultLanguageAttribute(), mime};
        Class<?>[] readAs = {IntegerAttribute.class, BooleanAttribute.class, EnumAttribute.class,
                OctetStringAttribute.class, DateTimeAttribute.class, ResolutionListAttribute.class,
                IntegerRangeListAttribute.class, TextWithLanguageAttribute.class, NameWithLanguageAttribute.class,
                TextWithoutLanguageAttribute.class, NameWithoutLanguageAttribute.class,
                NameWithoutLanguageAttribute.class, KeywordAttribute.class, UriAttribute.class,
                UriSchemeAttribute.class, CharsetAttribute.class, NaturalLanguageAttribute.class,
                MimeMediaTypeAttribute.class};
        int[] tags = {0x21, 0x22, 0x23, 0x30, 0x31, 0x32, 0x33, 0x35, 0x36, 0x41, 0x42, 0x42, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49};

        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (Attribute a : written) {
            a.encode().writeTo(all);
        }
        BufferedInputStream in = stream(all.toByteArray(), bytes(0x03));
        for (int i = 0; i < written.length; i++) {
            byte[] encoded = written[i].encode().toByteArray();
            assertEquals(written[i].getName(), tags[i], encoded[0]);
            Attribute read = Attribute.readAttribute(in);
            assertEquals(readAs[i], read.getClass());
            assertEquals(written[i].getName(), read.getName());
            assertArrayEquals(read.getName(), encoded, read.encode().toByteArray());
        }
        assertTrue(Attribute.isDelimiterNext(in));
        assertEquals(0, new IntegerAttribute("empty").encode().size());
    }

    @Test
    public void requestsCarryHeaderIdAndGroupsInOrder() throws Exception {
        GetPrinterAttributesRequest config = new GetPrinterAttributesRequest();
        byte[] bytes = config.getBytes();
        assertArrayEquals(bytes(0x01, 0x01, 0x00, 0x0B), Arrays.copyOf(bytes, 4));
        int id = ((bytes[4] & 0xFF) << 24) | ((bytes[5] & 0xFF) << 16) | ((bytes[6] & 0xFF) << 8) | (bytes[7] & 0xFF);
        assertTrue(id > 0);
        // the id is fixed when the request is built; the next request gets another
        assertArrayEquals(bytes, config.getBytes());
        assertNotEquals(config.toString().substring(8, 16), new GetPrinterAttributesRequest().toString().substring(8, 16));

        BufferedInputStream in = stream(bytes);
        in.skip(8);
        assertEquals(0x01, in.read());
        assertEquals("attributes-charset", Attribute.readAttribute(in).getName());
        assertEquals("attributes-natural-language", Attribute.readAttribute(in).getName());
        KeywordAttribute requested = (KeywordAttribute) Attribute.readAttribute(in);
        assertEquals("requested-attributes", requested.getName());
        assertEquals(Arrays.asList("all"), requested.getValues());
        assertEquals(0x03, in.read());

        // a print job without job settings has no job group
        PrintJobRequest job = new PrintJobRequest();
        byte[] plain = job.getBytes();
        assertEquals(10 + new Utf8Charset().encode().size() + new DefaultLanguageAttribute().encode().size(), plain.length);
        assertEquals(0x03, plain[plain.length - 1]);
        job.setCopies(new Copies(3));
        byte[] withCopies = job.getBytes();
        assertEquals(0x02, withCopies[plain.length - 1]);
        assertArrayEquals(new Copies(3).encode().toByteArray(),
                Arrays.copyOfRange(withCopies, plain.length, withCopies.length - 1));
    }

    @Test
    public void unknownTagIsSkipped() throws Exception {
        byte[] unknown = attr(0x4A, "member", "x");
        byte[] unknownMore = bytes(0x4A, 0, 0, 0, 2, 'y', 'z');
        PrinterModelResponse response = (PrinterModelResponse) ResponseFactory.getInstance().create(
                IppCodes.GET_PRINTER_ATTRIBUTES, stream(HEADER, bytes(0x04), unknown, unknownMore,
                        attr(0x41, "printer-make-and-model", "Model 9"), bytes(0x03)));

        assertEquals("Model 9", response.getPrinterModel());
        assertEquals(2, response.getPrinterAttributes().size());
        assertTrue(response.getPrinterAttributes().get(0) instanceof UnknownTagAttribute);
        assertEquals("member", response.getPrinterAttributes().get(0).getName());
    }

    @Test
    public void truncatedMessageIsInvalid() throws Exception {
        // cut inside the header: nothing can be read
        try {
            ResponseFactory.getInstance().create(IppCodes.GET_JOBS, stream(bytes(0x01, 0x01, 0x00)));
            fail("no error");
        } catch (Exception e) {
            assertTrue(e.toString(), e instanceof IppParseException && ((IppParseException) e).isInvalid());
        }

        // cut inside an attribute: its reader rewinds to the tag and throws
        byte[] message = attr(0x41, "status-message", "successful-ok");
        BufferedInputStream in = stream(Arrays.copyOf(message, message.length - 3));
        try {
            Attribute.readAttribute(in);
            fail("no error");
        } catch (IppParseException e) {
            assertTrue(e.isInvalid());
        }
        assertEquals(0x41, in.read());

        // cut inside a response: the attributes read before the cut are kept
        Response response = ResponseFactory.getInstance().create(IppCodes.CANCEL_JOB,
                stream(HEADER, bytes(0x01), new Utf8Charset().encode().toByteArray(), Arrays.copyOf(message, 10)));
        assertEquals(IppCodes.STATUS_SUCCESSFUL, response.getStatusCode());
        assertEquals(1, response.getOperationAttributes().size());
        assertTrue(response.getStatusMessage().getValues().isEmpty());
    }

    @Test
    public void malformedHttpHeaderLineIsTolerated() throws Exception {
        final ServerSocket server = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
        final byte[] ipp = new ByteArrayOutputStream() {{
            writeBytes(HEADER);
            write(0x01);
            writeBytes(attr(0x41, "status-message", "fine"));
            write(0x03);
        }}.toByteArray();
        Thread device = new Thread() {
            public void run() {
                // the transport's version check and then the request itself, one connection each
                for (int n = 0; n < 2; n++) {
                    try (Socket s = server.accept()) {
                        InputStream in = s.getInputStream();
                        String head = "";
                        while (!head.endsWith("\r\n\r\n")) {
                            head += (char) in.read();
                        }
                        in.readNBytes(Integer.parseInt(head.replaceAll("(?s).*Content-Length: (\\d+).*", "$1")));
                        OutputStream out = s.getOutputStream();
                        out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/ipp\r\nnot a header line\r\n"
                                + "Content-Length: " + ipp.length + "\r\n\r\n").getBytes());
                        out.write(ipp);
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        };
        device.start();
        try {
            Response response = com.dranotia.dispatch.DispatchManager.getInstance()
                    .createDispatch("127.0.0.1", server.getLocalPort(), "ipp").send(new GetPrinterAttributesRequest());
            assertEquals(Arrays.asList("fine"), response.getStatusMessage().getValues());
        } finally {
            server.close();
            device.join(5000);
        }
    }
}
