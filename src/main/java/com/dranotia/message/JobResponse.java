package com.dranotia.message;

import java.io.BufferedInputStream;

/**
 * All parsing of the body happens in the Response constructor.
 */
public class JobResponse extends Response {
    public JobResponse(BufferedInputStream content) {
        super(content);
    }
}
