/*
 * Print-job response; all parsing of the stream happens in the Response constructor.
 */
package com.dranotia.message;

import java.io.BufferedInputStream;

public class PrintJobResponse extends Response {
    public PrintJobResponse(BufferedInputStream content) {
        super(content);
    }
}
