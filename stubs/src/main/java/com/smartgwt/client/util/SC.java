// Stand-in for the SmartGWT class SC.
package com.smartgwt.client.util;

import com.smartgwt.client.widgets.Dialog;

/** Nothing is shown here: messages and questions are not displayed and get no answer. */
public class SC {

    private static int nextId;
    private static boolean screenReaderMode;

    public static void say(String message) {
    }

    public static void say(String title, String message) {
    }

    public static void say(String title, String message, BooleanCallback callback) {
    }

    public static void warn(String message) {
    }

    public static void ask(String title, String message, BooleanCallback callback) {
    }

    public static void askforValue(String title, String message, ValueCallback callback) {
    }

    public static void showPrompt(String title, String message) {
    }

    public static void clearPrompt() {
    }

    public static void showConsole() {
    }

    public static boolean hasFirebug() {
        return false;
    }

    public static void disableFirebug() {
    }

    /**
     * Only stored here; SmartGWT turns on its screen reader (ARIA) support.
     */
    public static void setScreenReaderMode(boolean enabled) {
        screenReaderMode = enabled;
    }

    public static String generateID(String prefix) {
        return prefix + "_" + (++nextId);
    }

    public static void askforValue(String title, String message, String defaultValue, ValueCallback callback, Dialog properties) {
    }
}
