package com.dranotia.ipp.tag;

/**
 * RequestIdGenerator hands out the IPP request ids. Each call gives the next id, starting at 1, so
 * every request built carries its own id.
 */
public class RequestIdGenerator {

  private static RequestIdGenerator instance = null;

  private int requestId = 0;

  // Don't allow multiple instances of RequestIdGenerator
  protected RequestIdGenerator() {
  }

  public static synchronized RequestIdGenerator getInstance() {
    if (instance == null) {
      instance = new RequestIdGenerator();
    }
    return instance;
  }

  /**
   * Returns the next request id. Ids stay within 1..0x7FFFFFFF, wrapping back to 1.
   */
  public synchronized Integer getRequestId() {
    if (requestId == Integer.MAX_VALUE) {
      requestId = 0;
    }
    return ++requestId;
  }
}
