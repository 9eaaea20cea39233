// Stand-in for the SmartGWT class HLayout.
package com.smartgwt.client.widgets.layout;

public class HLayout extends Layout {
    public HLayout() {
    }

    public HLayout(int membersMargin) {
        setMembersMargin(membersMargin);
    }
}
