package com.jalreria.framework.client.toolbars;

import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.toolbar.ToolStrip;

public class CXToolStrip extends ToolStrip {


    public CXToolStrip() {
    }

    /**
     * Override so that the title of the form doesn't end with a colon.
     */
    @Override
    public void addFormItem(FormItem formItem) {
        super.addFormItem(formItem);

        // Clears the suffix on the whole form holding the item, not only on this item.
        formItem.getForm().setTitleSuffix("");
    }

}
