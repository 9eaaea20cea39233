/*
 * Window that lists options as a vertical radio group and returns the chosen key as a string. The
 * options come from a translated value map, minus any keys named in a comma-separated hide list,
 * and the first remaining option is preselected.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXRadioGroupItem;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.events.ClickHandler;

import java.util.LinkedHashMap;

/**
 * Selection d'une option depuis une liste
 */
public class WinSelectOption extends WinSelect implements ClickHandler {

    CXDynamicForm form;
    IStringCallback callback;

    public WinSelectOption(String optionKey, IStringCallback callback) {
        this(optionKey, null, callback);
    }

    public WinSelectOption(String optionKey, String hideOptions, IStringCallback callback) {
        this(optionKey, hideOptions, 250, 200, callback);
    }

    public WinSelectOption(String optionKey, String hideOptions, int width, int height, IStringCallback callback) {
        // optionKey supplies both the title and the value map, through separate translation
        // lookups.
        this(CxfTraductClient.getString(optionKey), CxfTraductClient.getValueMap(optionKey), hideOptions, width, height, callback);
    }

    public WinSelectOption(String title, LinkedHashMap<String, String> optionsValueMap, String hideOptions, int width, int height, IStringCallback callback) {
        super(null, width, height);
        this.callback = callback;
        setTitle(title);

        if ((hideOptions!=null) && (hideOptions.trim().length() > 0)) {
            // Splits on plain commas without trimming, so "a,b" hides keys a and b, but "a, b"
            // looks for " b". Keys are removed from the passed map itself.
            String[] hideKeys = hideOptions.split(",");
            for (String hideKey : hideKeys) {
                if (optionsValueMap.containsKey(hideKey)) {
                    optionsValueMap.remove(hideKey);
                }
            }
        }

        CXRadioGroupItem options = new CXRadioGroupItem("optionField");
        options.setValueMap(optionsValueMap);
        options.setShowTitle(false);
        options.setVertical(true);
        options.setWrap(false);

        form = new CXDynamicForm();
        form.setWidth(200);
        form.setNumCols(1);
        form.setAlign(Alignment.CENTER);
        form.setLayoutAlign(Alignment.CENTER);
        form.setPadding(10);
        form.setFields(options);
        if (!optionsValueMap.isEmpty()) {
            // A LinkedHashMap keeps insertion order, so the first option listed is preselected. If
            // every option is hidden, no value is set and canSelect refuses.
            form.setValue("optionField", optionsValueMap.keySet().iterator().next());
        }
        addItem(form);
    }

    @Override
    protected boolean canSelect() {
        if (form.getValue("optionField") == null) {
            CxfClientUtils.say(CxfTraductClient.getString("all.selectALine"));
            return false;
        }
        return super.canSelect();
    }

    @Override
    protected void doSelect() {
        // The option key, not its display label, is passed to the callback.
        callback.execute(form.getValueAsString("optionField"));
        super.doSelect();
    }
}
