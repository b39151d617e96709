package com.dranotia.google.model;

import com.google.a.a.g.s;

import java.util.List;

/**
 * Models an Atom feed. The class is currently limited to having only the links
 * element.
 * 
 * 
 */
public class Feed {

    /**
     * resolveUploadUrl checks this list for null before looping over it.
     */
    @s(a = "link")
    public List<Link> links;

}
