// Stand-in for the SmartGWT class SectionStack.
package com.smartgwt.client.widgets.layout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gwt.event.shared.HandlerRegistration;
import com.smartgwt.client.types.VisibilityMode;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.BrowserEvent;
import com.smartgwt.client.widgets.layout.events.SectionHeaderClickEvent;
import com.smartgwt.client.widgets.layout.events.SectionHeaderClickHandler;

public class SectionStack extends VLayout {
    private final List<SectionStackSection> sections = new ArrayList<>();

    public void addSection(SectionStackSection section) {
        addSection(section, sections.size());
    }

    /**
     * This stub only records the section in its list; the section's header and items are not added
     * as members, so getMembers leaves them out, unlike SmartGWT, where they become members of the
     * stack.
     */
    public void addSection(SectionStackSection section, int position) {
        sections.add(Math.min(position, sections.size()), section);
        section.stack = this;
    }

    public int getSectionNumber(String id) {
        return sections.indexOf(getSection(id));
    }

    public SectionStackSection[] getSections() {
        return sections.toArray(new SectionStackSection[0]);
    }

    public SectionStackSection getSection(int index) {
        return sections.get(index);
    }

    public SectionStackSection getSection(String id) {
        for (SectionStackSection section : sections) {
            if (id.equals(section.getID()) || id.equals(section.getName())) {
                return section;
            }
        }
        return null;
    }

    public void removeSection(int index) {
        sections.remove(index);
    }

    public void moveSection(int from, int to) {
        sections.add(to, sections.remove(from));
    }

    public void expandSection(int index) {
        sections.get(index).setExpanded(true);
    }

    public void collapseSection(int index) {
        sections.get(index).setExpanded(false);
    }

    /**
     * The answer comes only from the section's stored "expanded" attribute, so a section never
     * expanded or collapsed through this stub reads as collapsed.
     */
    public boolean sectionIsExpanded(int index) {
        return Boolean.TRUE.equals(sections.get(index).getAttributeAsBoolean("expanded"));
    }

    public void showSection(int index) {
        sections.get(index).setHidden(false);
    }

    public void showSection(String id) {
        getSection(id).setHidden(false);
    }

    public void hideSection(int index) {
        sections.get(index).setHidden(true);
    }

    public void hideSection(String id) {
        getSection(id).setHidden(true);
    }

    public void setSectionTitle(int index, String title) {
        sections.get(index).setTitle(title);
    }

    public SectionStackSection sectionForItem(Canvas item) {
        for (SectionStackSection section : sections) {
            if (Arrays.asList(section.getItems()).contains(item)) {
                return section;
            }
        }
        return null;
    }

    public HandlerRegistration addSectionHeaderClickHandler(SectionHeaderClickHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(SectionHeaderClickEvent.class));
    }

    public void setAnimateSections(boolean value) {
        set("animateSections", value);
    }

    public void setCanResizeSections(boolean value) {
        set("canResizeSections", value);
    }

    public void setHeaderHeight(int value) {
        set("headerHeight", value);
    }

    public void setSectionHeaderClass(String value) {
        set("sectionHeaderClass", value);
    }

    public void setShowExpandControls(boolean value) {
        set("showExpandControls", value);
    }

    public void setVisibilityMode(VisibilityMode value) {
        set("visibilityMode", value);
    }
}
