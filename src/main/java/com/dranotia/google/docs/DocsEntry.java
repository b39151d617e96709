package com.dranotia.google.docs;

/**
 * An Atom entry for Google Docs, written out by toString() as the XML body that
 * DocsUploader sends to the entry URL.
 * 
 * 
 */
public class DocsEntry {

    /** The URL of the entry, written as its id */
    protected final String entryUrl;

    /** The title of the entry, left out while null */
    protected String title = null;

    public DocsEntry(String entryUrl) {
        this.entryUrl = entryUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append("<entry xmlns=\"http://www.w3.org/2005/Atom\">");
        xml.append("<id>").append(escape(entryUrl)).append("</id>");
        if (title != null) {
            xml.append("<title>").append(escape(title)).append("</title>");
        }
        xml.append("</entry>");
        return xml.toString();
    }

    /**
     * Escapes the characters that XML text cannot hold as they are.
     */
    protected static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
