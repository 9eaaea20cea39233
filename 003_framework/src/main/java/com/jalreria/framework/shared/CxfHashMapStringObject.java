/*
 * A String-to-Object HashMap with chaining add and addAll that return this same map, plus a
 * constructor that starts it with one entry.
 */
package com.jalreria.framework.shared;

import java.util.HashMap;
import java.util.Map;

public class CxfHashMapStringObject extends HashMap<String, Object>
{
    private static final long serialVersionUID = 1L;

    public CxfHashMapStringObject()
    {
        super();
    }

    public CxfHashMapStringObject(String key, Object value)
    {
        super();
        this.put(key, value);
    }

    public final CxfHashMapStringObject add(String key, Object value)
    {
        this.put(key, value);
        return this;
    }

    public final CxfHashMapStringObject addAll(Map<String, Object> values)
    {
        // Only null is guarded here; an empty map still reaches putAll, which adds nothing.
        if(values != null)
        {
            this.putAll(values);
        }
        return this;
    }
}
