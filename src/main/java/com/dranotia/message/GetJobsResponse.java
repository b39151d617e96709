/*
 * Get-jobs response; all parsing of the stream happens in the Response constructor.
 */
package com.dranotia.message;

import java.io.BufferedInputStream;

public class GetJobsResponse extends Response {
    public GetJobsResponse(BufferedInputStream content) {
        super(content);
    }
}
