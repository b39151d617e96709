/*
 * Declares an empty final class with no fields or methods.
 */
package com.dranotia.socomo;

final public class Styles {
}
