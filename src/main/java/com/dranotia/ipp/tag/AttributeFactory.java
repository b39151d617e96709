package com.dranotia.ipp.tag;

import com.dranotia.message.ErrorResponse;
import com.dranotia.message.JobResponse;
import com.dranotia.message.PrinterModelResponse;
import com.dranotia.message.Response;
import com.dranotia.message.StatusResponse;

import java.io.BufferedInputStream;

public class AttributeFactory {

  private static AttributeFactory instance = null;

  // Don't allow multiple instances of AttributeFactory
  protected AttributeFactory() {
  }

  public static AttributeFactory getInstance() {
    if (instance == null) {
      instance = new AttributeFactory();
    }
    return instance;
  }

  /**
   * Returns null for any operation other than these four. The == checks compare Short instances,
   * which autoboxing caches for the codes used here because they are all below 128.
   */
  public Response create(Short operation, BufferedInputStream input) {
    Response resp = null;

    if (IppCodes.CANCEL_JOB == operation)
      resp = new JobResponse(input);
    else if (IppCodes.GET_JOBS == operation)
      resp = new StatusResponse(input);
    else if (IppCodes.GET_PRINTER_ATTRIBUTES == operation)
      resp = new PrinterModelResponse(input);
    else if (IppCodes.PRINT_JOB == operation) {
      resp = new ErrorResponse(input);
    }
    return resp;
  }
}
