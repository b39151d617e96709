/*
 * Groups three named int constants; being final, the class cannot be subclassed.
 */
package com.dranotia.socomo;

final public class Colors {
    public static final int COLOR_7F0B0000 = 2131427328;
    public static final int COLOR_7F0B0001 = 2131427329;
    public static final int COLOR_7F0B0002 = 2131427330;
}
