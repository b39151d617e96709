/*
 * Builds a natural-language attribute whose constructor adds the value en-us.
 */
package com.dranotia.ipp.attribute;

public class DefaultLanguageAttribute extends NaturalLanguageAttribute
{
    public DefaultLanguageAttribute()
    {
        super();

        this.addValue("en-us");
    }
}
