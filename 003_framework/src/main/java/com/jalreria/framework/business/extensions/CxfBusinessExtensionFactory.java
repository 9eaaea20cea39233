package com.jalreria.framework.business.extensions;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory des extensions business
 * 
 * 
 */
public class CxfBusinessExtensionFactory {
    // Map de classe business ID sur les extensions
    private static final Map<Class< ? >, IBusinessExtension> extensions = new HashMap<Class< ? >, IBusinessExtension>();

    /**
     * Retourne l'extension associee au business id specifie
     * 
     * @param extId (class)
     * @return Extension
     */
    @SuppressWarnings("unchecked")
    public static <T extends IBusinessExtension> T get(Class<T> extId) {
        // Returns null when no extension was registered for extId; call exist first to tell the
        // cases apart.
        return (T) extensions.get(extId);
    }

    /**
     * Retourne si l'extension associee au business id specifie existe
     * 
     * @param extId (class)
     * @return boolean
     */
    public static boolean exist(Class< ? > extId) {
        return extensions.containsKey(extId);
    }

    /**
     * Ajout de l'extension associee au business id specifie
     * 
     * @param extId (class)
     * @param extension
     */
    public static void set(Class< ? > extId, IBusinessExtension extension) {
        // A later registration for the same class replaces the earlier one.
        extensions.put(extId, extension);
    }
}
