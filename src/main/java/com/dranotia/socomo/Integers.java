/*
 * Holds a single named int constant, INTEGER_7F050000, and nothing else.
 */
package com.dranotia.socomo;

final public class Integers {
    public static final int INTEGER_7F050000 = 2131034112;
}
