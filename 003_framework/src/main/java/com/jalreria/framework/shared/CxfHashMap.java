/*
 * A String-to-String HashMap whose add and addAll return this same map, so entries can be chained
 * in one expression; the two-argument constructor starts it with one entry.
 */
package com.jalreria.framework.shared;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CxfHashMap extends HashMap<String, String> implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    public CxfHashMap()
    {
        super();
    }

    public CxfHashMap(String key, String value)
    {
        super();
        this.put(key, value);
    }


    public final CxfHashMap add(String key, String value)
    {
        this.put(key, value);
        return this;
    }

    public final CxfHashMap addAll(Map<String, String> values)
    {
        // A null or empty map is skipped, so passing null leaves the map unchanged instead of
        // failing in putAll.
        if(values != null && !values.isEmpty())
        {
            this.putAll(values);
        }
        return this;
    }

}
