// Stand-in for the SmartGWT class VLayout.
package com.smartgwt.client.widgets.layout;

public class VLayout extends Layout {
    public VLayout() {
    }

    public VLayout(int membersMargin) {
        setMembersMargin(membersMargin);
    }
}
