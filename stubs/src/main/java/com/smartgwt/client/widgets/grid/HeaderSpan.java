// Stand-in for the SmartGWT class HeaderSpan.
package com.smartgwt.client.widgets.grid;

import com.smartgwt.client.core.DataClass;

public class HeaderSpan extends DataClass {
    public void setName(String value) {
        setAttribute("name", value);
    }

    public String getName() {
        return getAttribute("name");
    }

    public void setTitle(String value) {
        setAttribute("title", value);
    }

    public String getTitle() {
        return getAttribute("title");
    }

    public void setFields(String[] value) {
        setAttribute("fields", value);
    }

    public String[] getFields() {
        return (String[]) getAttributeAsObject("fields");
    }

    public void setSpans(HeaderSpan[] value) {
        setAttribute("spans", value);
    }

    public HeaderSpan[] getSpans() {
        return (HeaderSpan[]) getAttributeAsObject("spans");
    }
}
