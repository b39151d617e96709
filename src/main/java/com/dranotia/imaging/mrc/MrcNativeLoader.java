/*
 * Loads the mrc_jni native library once, before any subclass's native methods run.
 */
package com.dranotia.imaging.mrc;

public class MrcNativeLoader {
  static {
    System.loadLibrary("mrc_jni");
  }
}
