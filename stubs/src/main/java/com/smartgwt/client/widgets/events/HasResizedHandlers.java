// Stand-in for the SmartGWT class HasResizedHandlers.
package com.smartgwt.client.widgets.events;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;

public interface HasResizedHandlers extends HasHandlers {
    HandlerRegistration addResizedHandler(ResizedHandler handler);
}
