/*
 * Chooses a response parser by operation code and hands it the input stream, sharing one factory
 * instance that is created lazily on the first getInstance call.
 */
package com.dranotia.ipp.tag;

import com.dranotia.message.CancelJobResponse;
import com.dranotia.message.GetJobsResponse;
import com.dranotia.message.PrintJobResponse;
import com.dranotia.message.PrinterModelResponse;
import com.dranotia.message.Response;

import java.io.BufferedInputStream;

public class ResponseFactory {

  private static ResponseFactory instance = null;

  // Don't allow multiple instances of ResponseFactory
  protected ResponseFactory() {
  }

  public static ResponseFactory getInstance() {
    if (instance == null) {
      instance = new ResponseFactory();
    }
    return instance;
  }

  /**
   * Returns null for any operation other than the four matched below; the == tests rely on the
   * cached Short instances of these small codes, so an operation boxed by autoboxing or
   * Short.valueOf matches.
   */
  public Response create(Short operation, BufferedInputStream input) {
    Response resp = null;

    if (IppCodes.CANCEL_JOB == operation)
      resp = new CancelJobResponse(input);
    else if (IppCodes.GET_JOBS == operation)
      resp = new GetJobsResponse(input);
    else if (IppCodes.GET_PRINTER_ATTRIBUTES == operation)
      resp = new PrinterModelResponse(input);
    else if (IppCodes.PRINT_JOB == operation) {
      resp = new PrintJobResponse(input);
    }
    return resp;
  }
}
