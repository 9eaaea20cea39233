// Stand-in for the SmartGWT class Layout.
package com.smartgwt.client.widgets.layout;

import java.util.Arrays;

import com.google.gwt.user.client.ui.Widget;
import com.smartgwt.client.types.LayoutPolicy;
import com.smartgwt.client.widgets.Canvas;

public class Layout extends Canvas {
    public void addMember(Canvas member) {
        addChild(member);
    }

    public void addMember(Canvas member, int position) {
        addMember((Widget) member, position);
    }

    public void addMember(Widget member) {
        addChild(member);
    }

    public void addMember(Widget member, int position) {
        addChild(member);
        children.remove(member);
        children.add(Math.min(position, children.size()), member);
    }

    public void addMembers(Canvas... members) {
        for (Canvas member : members) {
            addMember(member);
        }
    }

    public void setMembers(Canvas... members) {
        children.clear();
        addMembers(members);
    }

    public void removeMember(Canvas member) {
        children.remove(member);
    }

    public void removeMembers(Canvas... members) {
        for (Canvas member : members) {
            removeMember(member);
        }
    }

    public Canvas getMember(int index) {
        return getMembers()[index];
    }

    public Canvas[] getMembers() {
        return getChildren();
    }

    public int getMemberNumber(Canvas member) {
        return Arrays.asList(getMembers()).indexOf(member);
    }

    /**
     * Setters here only store the value and nothing is laid out; SmartGWT positions members by
     * them.
     */
    public void setMembersMargin(int value) {
        set("membersMargin", value);
    }

    public void setMemberOverlap(int value) {
        set("memberOverlap", value);
    }

    public void setLayoutMargin(int value) {
        set("layoutMargin", value);
    }

    public void setLayoutTopMargin(int value) {
        set("layoutTopMargin", value);
    }

    public void setLeaveScrollbarGap(boolean value) {
        set("leaveScrollbarGap", value);
    }

    public void setVPolicy(LayoutPolicy value) {
        set("vPolicy", value);
    }

    public void setMinMemberSize(int value) {
        set("minMemberSize", value);
    }

    public void setShowDragPlaceHolder(boolean value) {
        set("showDragPlaceHolder", value);
    }

    public void setShowDropLines(boolean value) {
        set("showDropLines", value);
    }
}
