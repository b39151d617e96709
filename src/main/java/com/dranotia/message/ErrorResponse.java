package com.dranotia.message;

import java.io.BufferedInputStream;

/**
 * All parsing of the body happens in the Response constructor.
 */
public class ErrorResponse extends Response {
    public ErrorResponse(BufferedInputStream content) {
        super(content);
    }
}
