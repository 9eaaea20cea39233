// Stand-in for the SmartGWT class HoverHTMLCustomizer.
package com.smartgwt.client.widgets;

public interface HoverHTMLCustomizer {
    String getHoverHTML();
}
