/*
 * Declares an empty final class with no fields or methods.
 */
package com.dranotia.imaging;

public final class ResourceRoot {
}
