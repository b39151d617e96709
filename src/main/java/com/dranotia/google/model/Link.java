/*
 * Holds the href and rel attributes parsed from an Atom link element.
 */
package com.dranotia.google.model;

import com.google.api.client.util.Key;

/**
 * Models an Atom link.
 * 
 * 
 */
public class Link {

    @Key("@href")
    public String href;

    @Key("@rel")
    public String rel;

}
