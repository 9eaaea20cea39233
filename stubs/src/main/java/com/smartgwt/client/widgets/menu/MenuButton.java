// Stand-in for the SmartGWT class MenuButton.
package com.smartgwt.client.widgets.menu;

import com.smartgwt.client.widgets.Button;

public class MenuButton extends Button {
    public MenuButton() {
    }

    public MenuButton(String title) {
        super(title);
    }

    public MenuButton(String title, Menu menu) {
        super(title);
        setMenu(menu);
    }

    public void setMenu(Menu value) {
        set("menu", value);
    }
}
