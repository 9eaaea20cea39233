// Stand-in for the SmartGWT class IButton.
package com.smartgwt.client.widgets;

public class IButton extends Button {
    public IButton() {
    }

    public IButton(String title) {
        super(title);
    }
}
