package com.jalreria.framework.client.customScreen;

import java.util.Map;

/**
 * Common contract for design infos: an id plus a flat property map used by the property editing
 * windows.
 */
public interface CScrBaseInfo {

    /**
     * id for internal build.
     * 
     * @return id.
     */
    public String getId();

    /**
     * Properties as map for this form dynamic (no embedded properties).
     * 
     * @return properties with keys :
     *         <ul>
     *         <Li><code>title</code>
     *         </ul>
     */
    public Map<String, Object> getProperties();

    /**
     * update, values for this object from embedded properties.
     * 
     * @param values
     *            values
     */
    public void setProperties(Map<String, Object> values);
}
