/*
 * Groups 22 named int constants with no behavior. Each is a static final int set from a literal,
 * so its value is inlined wherever it is read, and readers must be recompiled if it changes.
 */
package com.dranotia.socomo;

final public class Strings {
    public static final int STRING_7F090000 = 2131296256;
    public static final int STRING_7F090001 = 2131296257;
    public static final int STRING_7F090002 = 2131296258;
    public static final int STRING_7F090003 = 2131296259;
    public static final int STRING_7F090004 = 2131296260;
    public static final int STRING_7F090005 = 2131296261;
    public static final int STRING_7F090006 = 2131296262;
    public static final int STRING_7F090007 = 2131296263;
    public static final int STRING_7F090008 = 2131296264;
    public static final int STRING_7F090009 = 2131296265;
    public static final int STRING_7F09000A = 2131296266;
    public static final int STRING_7F09000B = 2131296267;
    /**
     * STRING_7F09000D is declared before STRING_7F09000C; declaration order does not change either
     * value.
     */
    public static final int STRING_7F09000D = 2131296269;
    public static final int STRING_7F09000C = 2131296268;
    public static final int STRING_7F09000E = 2131296270;
    public static final int STRING_7F09000F = 2131296271;
    public static final int STRING_7F090010 = 2131296272;
    public static final int STRING_7F090011 = 2131296273;
    public static final int STRING_7F090012 = 2131296274;
    public static final int STRING_7F090013 = 2131296275;
    public static final int STRING_7F090014 = 2131296276;
    public static final int STRING_7F090015 = 2131296277;
}
