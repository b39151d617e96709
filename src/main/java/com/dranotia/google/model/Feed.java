package com.dranotia.google.model;

import com.google.api.client.util.Key;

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
    @Key("link")
    public List<Link> links;

}
