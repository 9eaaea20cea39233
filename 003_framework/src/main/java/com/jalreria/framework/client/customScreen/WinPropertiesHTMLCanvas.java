/*
 * Builds the form of the window for an HTML element on a custom screen. It offers a searchable
 * choice of HTML record from CxsHtmlDS, a width, a height and a flag that hides the element in
 * edit mode. The record, width and height are required, and width and height must also pass an
 * integer validator.
 */
package com.jalreria.framework.client.customScreen;

import com.jalreria.framework.client.business.CxsHtmlDS;
import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXIntegerItem;
import com.jalreria.framework.client.forms.CXSearchSelectItem;
import com.jalreria.framework.client.forms.CXValidatorInteger;
import com.jalreria.framework.client.forms.ISearchActionsAdapter;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.windows.WinSelectProperties;
import com.smartgwt.client.widgets.form.validator.Validator;

import java.util.Map;

/**
 * Window used to store the html element's properties.
 */
public class WinPropertiesHTMLCanvas extends WinSelectProperties {

    public WinPropertiesHTMLCanvas(String title, Map<String, Object> initialValues, IMapCallback callback) {
        super(title, 0, initialValues, callback, 400, 200);
    }

    @Override
    protected void doInitForm() {
        // The form sizes itself to its content and four columns instead of taking a fixed width.
        theForm.setAutoWidth();
        theForm.setAutoHeight();
        theForm.setNumCols(4);
        theForm.setFields(new CXSearchSelectItem("htmlId", CxfTraductClient.getString("cxsHtml"), "3", CxsHtmlDS.getInstance(),
                new ISearchActionsAdapter(true)), new CXIntegerItem("width", CxfTraductClient.getString("all.width")),
                new CXIntegerItem("height", CxfTraductClient.getString("all.height")),
                new CXCheckboxItem("hideInEdit", CxfTraductClient.getString("cxsCustomScreen.hideInEdit"), "3"));
        theForm.getItem("htmlId").setWidth(300);
        theForm.getItem("htmlId").setRequired(true);

        theForm.getItem("width").setRequired(true);
        // Width and height each get the same kind of check, a CXValidatorInteger built with 10.
        theForm.getItem("width").setValidators(new Validator[]{new CXValidatorInteger(Integer.valueOf(10))});

        theForm.getItem("height").setRequired(true);
        theForm.getItem("height").setValidators(new Validator[]{new CXValidatorInteger(Integer.valueOf(10))});
    }
}
