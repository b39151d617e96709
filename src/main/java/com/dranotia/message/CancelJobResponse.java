/*
 * Cancel-job response; all parsing of the stream happens in the Response constructor.
 */
package com.dranotia.message;

import java.io.BufferedInputStream;

public class CancelJobResponse extends Response {
    public CancelJobResponse(BufferedInputStream content) {
        super(content);
    }
}
