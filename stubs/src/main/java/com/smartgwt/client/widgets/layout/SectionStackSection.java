// Stand-in for the SmartGWT class SectionStackSection.
package com.smartgwt.client.widgets.layout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.widgets.Canvas;

public class SectionStackSection extends DataClass {
    private final List<Canvas> items = new ArrayList<>();
    SectionStack stack;
    private final Canvas header = new Canvas();

    public SectionStackSection() {
    }

    public SectionStackSection(String title) {
        setTitle(title);
    }

    public void addItem(Canvas item) {
        items.add(item);
    }

    public void setItems(Canvas... items) {
        this.items.clear();
        this.items.addAll(Arrays.asList(items));
    }

    public Canvas[] getItems() {
        return items.toArray(new Canvas[0]);
    }

    public SectionStack getSectionStack() {
        return stack;
    }

    /**
     * A plain Canvas that is never drawn here; SmartGWT returns the stack's own header widget.
     */
    public Canvas getSectionHeader() {
        return header;
    }

    public void setTitle(String value) {
        setAttribute("title", value);
    }

    public String getTitle() {
        return getAttribute("title");
    }

    public void setID(String value) {
        setAttribute("id", value);
    }

    public String getID() {
        return getAttribute("id");
    }

    public String getName() {
        return getAttribute("name");
    }

    public void setCanCollapse(boolean value) {
        setAttribute("canCollapse", value);
    }

    public void setCanReorder(boolean value) {
        setAttribute("canReorder", value);
    }

    public void setExpanded(boolean value) {
        setAttribute("expanded", value);
    }

    public void setHidden(boolean value) {
        setAttribute("hidden", value);
    }

    public void setResizeable(boolean value) {
        setAttribute("resizeable", value);
    }

    public void setShowHeader(boolean value) {
        setAttribute("showHeader", value);
    }
}
