// Stand-in for the SmartGWT class IMenuButton.
package com.smartgwt.client.widgets.menu;

public class IMenuButton extends MenuButton {
    public IMenuButton(String title) {
        super(title);
    }
}
