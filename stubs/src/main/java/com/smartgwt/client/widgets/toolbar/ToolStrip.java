// Stand-in for the SmartGWT class ToolStrip.
package com.smartgwt.client.widgets.toolbar;

import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.layout.Layout;
import com.smartgwt.client.widgets.layout.LayoutSpacer;

public class ToolStrip extends Layout {
    public void addButton(ToolStripButton button) {
        addMember(button);
    }

    public void addButton(ToolStripButton button, int position) {
        addMember(button, position);
    }

    public void addMenuButton(ToolStripMenuButton button) {
        addMember(button);
    }

    public void addMenuButton(ToolStripMenuButton button, int position) {
        addMember(button, position);
    }

    /**
     * Only stored under a key, not added as a member, unlike SmartGWT, which shows the item in the
     * strip.
     */
    public void addFormItem(FormItem item) {
        set("formItem." + getMembers().length, item);
    }

    public void addSeparator() {
        addMember(new ToolStripSeparator());
    }

    public void addFill() {
        addMember(new LayoutSpacer());
    }

    public void addSpacer(int size) {
        LayoutSpacer spacer = new LayoutSpacer();
        spacer.setWidth(size);
        addMember(spacer);
    }

    public void setVertical(boolean value) {
        set("vertical", value);
    }
}
