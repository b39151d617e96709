/*
 * Holds a single named int constant, BOOL_7F080000, and nothing else.
 */
package com.dranotia.socomo;

final public class Bools {
    public static final int BOOL_7F080000 = 2131230720;
}
