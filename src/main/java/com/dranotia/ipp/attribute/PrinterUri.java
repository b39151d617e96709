package com.dranotia.ipp.attribute;

/**
 * PrinterUri is a useful attribute that contains a 'printer-uri' attribute, and
 * therefore allows you to simply add a string to an attribute that is
 * pre-filled with the correct name.
 * 
 * This class also can handle the host and port information.
 */
public class PrinterUri extends UriAttribute {
    // ipp://host:port/path
    protected String host = null;
    /**
     * host, port and path are set only by the three-argument constructor. Otherwise they stay
     * null, 0 and null.
     */
    protected int    port = 0;
    protected String path = null;

    public PrinterUri() {
        super(NAME);
    }

    public PrinterUri(String val) {
        super(NAME);
        this.addValue(val);
    }

    public PrinterUri(String host, int port, String path) {
        super(NAME);
        this.addValue("ipp://" + host + ":" + port + "/" + ((null != path) ? path : "")); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
        this.host = host;
        this.port = port;
        this.path = path;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getPath() {
        return path;
    }

    public static final String NAME = "printer-uri"; //$NON-NLS-1$
}
