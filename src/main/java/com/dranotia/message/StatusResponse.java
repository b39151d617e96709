package com.dranotia.message;

import java.io.BufferedInputStream;

/**
 * All parsing of the body happens in the Response constructor.
 */
public class StatusResponse extends Response {
    public StatusResponse(BufferedInputStream content) {
        super(content);
    }
}
