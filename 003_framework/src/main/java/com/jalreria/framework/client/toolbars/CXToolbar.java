/*
 * Toolbar on SmartGWT's ToolStrip that subclasses fill with buttons, with every click funnelled
 * into one overridable doClick(icon, facetId) hook. The no-argument constructor sizes the strip,
 * adds a spacer and then calls doCreateToolbar, while the sized constructor does neither of the
 * last two. Buttons are found later by a substring of their icon URL or by exact facet ID. Each
 * lookup scans getMembers in order and acts on the first match only, and the show, hide, enable
 * and disable helpers build on these lookups.
 */
package com.jalreria.framework.client.toolbars;

import com.jalreria.framework.client.CxfLookConstants;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.toolbar.ToolStrip;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;
import com.smartgwt.client.widgets.toolbar.ToolStripMenuButton;
import com.smartgwt.client.widgets.toolbar.ToolStripSeparator;

public class CXToolbar extends ToolStrip implements ClickHandler {


    public CXToolbar() {
        super();
        setHeight(CxfLookConstants.TOOLBAR_HEIGHT);
        setWidth100();
        addSpacer(5);

        // Runs inside the constructor, so field initializers declared in a subclass have not yet
        // run when that subclass's doCreateToolbar executes.
        doCreateToolbar();
    }

    /**
     * Unlike the no-argument constructor, this one adds no spacer and never calls doCreateToolbar,
     * so the caller must add the buttons.
     */
    public CXToolbar(int barWidth, int barHeight, boolean vertical) {
        super();
        setHeight(barHeight);
        setWidth(barWidth);
        setVertical(vertical);
    }

    @Override
    public void addButton(ToolStripButton button) {
        // Each button added through this method gets a width equal to TOOLBAR_BUTTON_HEIGHT.
        button.setWidth(CxfLookConstants.TOOLBAR_BUTTON_HEIGHT);
        super.addButton(button);
    }

    /**
     * Inserts before the first existing ToolStripButton. With members [spacer, separator, button],
     * pos reaches 2 and the new button goes in at index 2. Neither insertion path goes through the
     * one-argument addButton above, so the width set there is not applied.
     */
    public void addAsFirstButton(ToolStripButton button) {
        int pos = 0;

        for (Canvas member : getMembers()) {
            if (member instanceof ToolStripButton) {
                addButton(button, pos);
                return;
            }
            pos += 1;
        }
        // in case there are no buttons yet, just add the button.
        super.addButton(button);
    }

    /**
     * pos is a member index that counts spacers, separators and other members as well as buttons.
     */
    public void addSeparator(int pos) {
        ToolStripSeparator separator = new ToolStripSeparator();
        addMember(separator, pos);
    }

    protected void doCreateToolbar() {
        // User should override and create his buttons there
    }

    /**
     * User should override
     */
    protected void doClick(String iconName, String facetId) {
    }

    /**
     * Reacts only when the source is a ToolStripButton, passing its icon URL and facet ID to
     * doClick; clicks from any other source are ignored.
     */
    public void onClick(ClickEvent event) {
        if (event.getSource() instanceof ToolStripButton) {
            String whichButton = ((ToolStripButton) event.getSource()).getIcon();
            String facetId = ((ToolStripButton) event.getSource()).getFacetId();
            doClick(whichButton, facetId);
        }

    }

    /**
     * Takes the same doClick path as a real click, so code can trigger a button's action without
     * any user input.
     */
    public void clickOnButton(ToolStripButton tbButton) {
        String whichButton = tbButton.getIcon();
        String facetId = tbButton.getFacetId();
        doClick(whichButton, facetId);
    }

    /**
     * Matches when iconString occurs anywhere in the icon URL, so "save" matches both save.png and
     * saveAs.png, and whichever comes first among the members is returned. Buttons without an icon
     * are skipped, and null is returned when nothing matches.
     */
    public ToolStripButton getButtonWithIcon(String iconString) {
        for (Canvas child : getMembers()) {
            if (child instanceof ToolStripButton) {
                ToolStripButton button = (ToolStripButton) child;
                if (button.getIcon() != null) {
                    if (button.getIcon().indexOf(iconString) != -1) {
                        return button;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Hides only the first matching button; later buttons whose icons also contain iconString are
     * left as they are.
     */
    public void hideButtonWithIcon(String iconString) {
        for (Canvas child : getMembers()) {
            if (child instanceof ToolStripButton) {
                ToolStripButton button = (ToolStripButton) child;
                if (button.getIcon() != null) {
                    if (button.getIcon().indexOf(iconString) != -1) {
                        button.hide();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Showing also enables, so a button that was shown disabled comes back usable.
     */
    public void showButtonWithIcon(String iconString) {
        for (Canvas child : getMembers()) {
            if (child instanceof ToolStripButton) {
                ToolStripButton button = (ToolStripButton) child;
                if (button.getIcon() != null) {
                    if (button.getIcon().indexOf(iconString) != -1) {
                        button.show();
                        // now ensure it's enabled
                        button.enable();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Shows the match before disabling it, so a hidden button appears greyed out instead of
     * staying hidden.
     */
    public void disableButtonWithIcon(String iconString) {
        for (Canvas child : getMembers()) {
            if (child instanceof ToolStripButton) {
                ToolStripButton button = (ToolStripButton) child;
                if (button.getIcon() != null) {
                    if (button.getIcon().indexOf(iconString) != -1) {
                        // If we have a button that is not showing, we want to
                        // show it and disable it.
                        button.show();
                        button.disable();
                        break;
                    }
                }
            }
        }
    }

    public void enableButtonWithIcon(String iconString) {
        for (Canvas child : getMembers()) {
            if (child instanceof ToolStripButton) {
                ToolStripButton button = (ToolStripButton) child;
                if (button.getIcon() != null) {
                    if (button.getIcon().indexOf(iconString) != -1) {
                        // If we have a button that is not showing, we want to
                        // show it and enable it.
                        button.show();
                        button.enable();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Exact, case-sensitive match on facet ID. A null target returns null at once, and buttons
     * with no facet ID never match.
     */
    public ToolStripButton getButtonByFacetID(String targetFacetID) {
        if (targetFacetID == null) {
            return null;
        }

        for (Canvas child : getMembers()) {
            if (child instanceof ToolStripButton) {
                ToolStripButton button = (ToolStripButton) child;
                if (targetFacetID.equals(button.getFacetId())) {
                    return button;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup, but only over ToolStripMenuButton members.
     */
    public ToolStripMenuButton getMenuButtonByFacetID(String targetFacetID) {
        if (targetFacetID == null) {
            return null;
        }

        for (Canvas child : getMembers()) {
            if (child instanceof ToolStripMenuButton) {
                ToolStripMenuButton button = (ToolStripMenuButton) child;
                if (targetFacetID.equals(button.getFacetId())) {
                    return button;
                }
            }
        }
        return null;
    }


    /**
     * The four facet helpers work through getButtonByFacetID, so they do nothing when no
     * ToolStripButton carries the ID.
     */
    public void showByFacetID(String targetFacetID) {
        ToolStripButton button = getButtonByFacetID(targetFacetID);
        if (button != null) {
            // If we have a button that is not showing, we want to
            // show it and enable it.
            button.show();
            button.enable();
        }
    }

    public void hideByFacetID(String targetFacetID) {
        ToolStripButton button = getButtonByFacetID(targetFacetID);
        if (button != null) {
            button.hide();
        }
    }

    public void disableByFacetID(String targetFacetID) {
        ToolStripButton button = getButtonByFacetID(targetFacetID);
        if (button != null) {
            // If we have a button that is not showing, we want to
            // show it and disable it.
            button.show();
            button.disable();
        }
    }

    public void enableByFacetID(String targetFacetID) {
        ToolStripButton button = getButtonByFacetID(targetFacetID);
        if (button != null) {
            // If we have a button that is not showing, we want to
            // show it and enable it.
            button.show();
            button.enable();
        }
    }

}
