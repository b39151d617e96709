package com.dranotia.ipp.tag;

/**
 * ProtocolInfo hands out the IPP request ids. Each call gives the next id, starting at 1, so
 * every request built carries its own id.
 */
public class ProtocolInfo {

  private static ProtocolInfo instance = null;

  private int requestId = 0;

  // Don't allow multiple instances of ProtocolInfo
  protected ProtocolInfo() {
  }

  public static synchronized ProtocolInfo getInstance() {
    if (instance == null) {
      instance = new ProtocolInfo();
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
