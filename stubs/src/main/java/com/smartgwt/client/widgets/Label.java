// Stand-in for the SmartGWT class Label.
package com.smartgwt.client.widgets;

public class Label extends Canvas {
    public Label() {
    }

    public Label(String contents) {
        setContents(contents);
    }
}
