/*
 * Groups five named int constants with no behavior; as compile-time constants, their values are
 * inlined into the code that reads them.
 */
package com.dranotia.socomo;

final public class Dimens {
    public static final int DIMEN_7F060000 = 2131099648;
    public static final int DIMEN_7F060001 = 2131099649;
    public static final int DIMEN_7F060002 = 2131099650;
    public static final int DIMEN_7F060003 = 2131099651;
    public static final int DIMEN_7F060004 = 2131099652;
}
