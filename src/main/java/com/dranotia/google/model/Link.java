package com.dranotia.google.model;

import com.google.a.a.g.s;

/**
 * Models an Atom link.
 * 
 * 
 */
public class Link {

    @s(a = "@href")
    public String href;

    /**
     * This is compared with a constant-first equals, so a null rel never matches.
     */
    @s(a = "@rel")
    public String rel;

}
