// Stand-in for the SmartGWT class BrowserEvent.
package com.smartgwt.client.widgets.events;

import java.util.HashMap;
import java.util.Map;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

public abstract class BrowserEvent<H extends EventHandler> extends GwtEvent<H> {
    /** One handler type per event class. */
    private static final Map<Class<?>, Type<?>> TYPES = new HashMap<>();

    protected final JavaScriptObject jsObj;
    /** Values the event carries, read back by its getters. */
    protected final Map<String, Object> values = new HashMap<>();

    public BrowserEvent(JavaScriptObject jsObj) {
        this.jsObj = jsObj;
    }

    @SuppressWarnings("unchecked")
    public static <H extends EventHandler> Type<H> typeOf(Class<? extends BrowserEvent<H>> eventClass) {
        return (Type<H>) TYPES.computeIfAbsent(eventClass, k -> new Type<H>());
    }

    @Override
    @SuppressWarnings("unchecked")
    public Type<H> getAssociatedType() {
        return (Type<H>) TYPES.computeIfAbsent(getClass(), k -> new Type<H>());
    }

    /**
     * Only records a flag; SmartGWT stops the default action.
     */
    public void cancel() {
        values.put("cancelled", true);
    }

    /**
     * False unless set in values; SmartGWT reads the live mouse.
     */
    public boolean isLeftButtonDown() {
        return Boolean.TRUE.equals(values.get("leftButtonDown"));
    }
}
