package com.jalreria.framework.client.customScreen;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.shared.info.CxsCustomAttributeInfo;
import com.google.gwt.json.client.JSONValue;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores custom screens ids and definitions. Used to build Skin.
 */
public class CxfSkinMap extends HashMap<String, CScrScreenInfo> {

    private static final long                                serialVersionUID    = 1L;
    /**
     * Insertion order is kept, so screens are listed in the order they were registered; the value
     * is the display title and the key the object code.
     */
    private static LinkedHashMap<String, String>             customizableScreens = new LinkedHashMap<String, String>();
    /**
     * Stays null until setCustomAttributes is called; the readers below treat null as "no
     * attributes".
     */
    private static Map<String, List<CxsCustomAttributeInfo>> customAttributes;

    private static CxfSkinMap                                instance            = null;

    /**
     * Lazily creates the cache, and registers the two default customizable screens only on that
     * first call.
     */
    private static CxfSkinMap getInstance() {
        if (instance == null) {
            instance = new CxfSkinMap();
            addCustomizableScreens("cxsBatiment");
            addCustomizableScreens("cxsLocal");
        }
        return instance;
    }

    private CxfSkinMap() {

    }

    public static LinkedHashMap<String, String> getCustomizableScreens() {
        return customizableScreens;
    }

    /**
     * Registers a customizable screen, titled with its translated name
     * followed by its code.
     *
     * @param objectName
     *            the object code
     */
    public static void addCustomizableScreens(String objectName) {
        // Registering the same code again replaces its title without changing its position in the
        // order.
        getCustomizableScreens().put(
                objectName,
                CxfTraductClient.getString(objectName) + " (" + objectName + ")");
    }

    /**
     * Reads the connected user's skin map, not this cache, so it reports whether a custom screen
     * exists, not whether its definition was fetched.
     */
    public static boolean hasCustomScreen(String code) {
        return CxfClientUtils.getConnectedUser().getSkinMap().containsKey(code);
    }

    /**
     * Check to see if the appropriate custom screen is loaded or not
     *
     * @param code
     *            the object code
     * @return true if the object has a custom screen and that custom screen is
     *         not loaded, false otherwise
     */
    public static boolean isCustomScreenNotLoaded(String code) {
        // True only when the user has a custom screen for the code but no definition is cached
        // yet, which tells callers a load is still needed.
        if (hasCustomScreen(code) && getInstance().get(code) == null) {
            return true;
        }
        return false;
    }

    public static void setValue(String code, JSONValue jsonValue) {
        // Takes the JSON object form of the value; the screen is built from it and then cached
        // like any other definition.
        setValue(code, CxfClientScreenUtils.getScreen(jsonValue.isObject()));
    }

    public static void setValue(String code, CScrScreenInfo ScreenInfo) {
        getInstance().put(code, ScreenInfo);
    }

    public static CScrScreenInfo getValue(String code) {
        return getInstance().get(code);
    }

    public static Integer getCustomScreenId(String code) {
        // The skin map's value for a code is the custom screen id; this returns null when the code
        // has no custom screen.
        return CxfClientUtils.getConnectedUser().getSkinMap().get(code);
    }

    /**
     * Only drops cached screen definitions; the customizable screens and the custom attributes are
     * kept.
     */
    public static void clearCache() {
        getInstance().clear();
    }

    /**
     * @param code
     *            the object code
     * @return true if the object has user defined fields, false otherwise
     */
    public static boolean hasCustomAttributes(String code) {
        if (customAttributes == null) {
            return false;
        }
        List<CxsCustomAttributeInfo> caList = customAttributes.get(code);
        // An empty list counts as having no custom attributes, the same as a missing entry.
        if (caList != null && !caList.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * @param code
     *            the object code
     * @return the object's custom attribute definitions
     */
    public static List<CxsCustomAttributeInfo> getCustomAttributes(String code) {
        // May return null either before the map is set or when the code has no entry.
        if (customAttributes == null) {
            return null;
        }
        return customAttributes.get(code);
    }

    public static void setCustomAttributes(Map<String, List<CxsCustomAttributeInfo>> customAttributes) {
        CxfSkinMap.customAttributes = customAttributes;
    }
}
