// Stand-in for the SmartGWT class VStack.
package com.smartgwt.client.widgets.layout;

public class VStack extends Layout {
    public VStack() {
    }

    public VStack(int membersMargin) {
        setMembersMargin(membersMargin);
    }
}
