// Stand-in for the SmartGWT class PickerIcon.
package com.smartgwt.client.widgets.form.fields;

import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;

public class PickerIcon extends FormItemIcon {

    public static final Picker CLEAR = new Picker("[SKIN]/pickers/clear_picker.png");
    public static final Picker COMBO_BOX = new Picker("[SKIN]/pickers/comboBoxPicker.png");
    public static final Picker SEARCH = new Picker("[SKIN]/pickers/search_picker.png");

    public PickerIcon(Picker picker, FormItemClickHandler clickHandler) {
        setSrc(picker.url);
        addFormItemClickHandler(clickHandler);
    }

    public static class Picker {
        private final String url;

        public Picker(String url) {
            this.url = url;
        }
    }
}
