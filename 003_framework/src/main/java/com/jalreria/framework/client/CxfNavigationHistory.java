/*
 * Keeps a most-recent-first list of actions, one entry per action ID and key value, and mirrors
 * each new entry into the browser window title and a GWT history token. publishActionFromHistory
 * turns such a token back into a doMainAction event, and the list grid closes its window once an
 * entry is picked.
 */
package com.jalreria.framework.client;

import com.jalreria.framework.client.menus.CXMainAction;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.smartgwt.client.widgets.grid.ListGrid;

/**
 * Show last actions done (one entry per action and key)
 *
 *
 */
public class CxfNavigationHistory extends CxfNavigationAction {

    @Override
    protected void addAction(String title, String actionID, String pkID, String pkValue,
            CXMainAction.Parameters openParameters) {

        // A repeated action and key is moved to the front with its new title, and the method
        // returns early, so the window title and history are not updated for it.
        for (int i = 0; i < lastActions.getLength(); i++) {
            Action action = (Action) lastActions.get(i);
            if (action.equals(actionID, pkValue)) {
                action.setTitle(title);
                lastActions.remove(action);
                lastActions.addAt(action, 0);
                return;
            }
        }
        // The oldest entry is trimmed only when the list holds more than 20 items, so the list
        // tops out at 21: at 21 entries one is removed and the new one brings it back to 21.
        if (lastActions.getLength() > 20) {
            lastActions.removeAt(lastActions.getLength() - 1);
        }
        lastActions.addAt(new Action(title, actionID, pkID, pkValue, openParameters), 0);
        addActionToHistory(title, actionID, pkID, pkValue);
    }

    protected void addActionToHistory(String title, String actionID, String pkID, String pkValue) {
        StringBuilder sb = new StringBuilder(CxfSharedUtils.getApplicationName());
        sb.append(" - ");
        // Only the text after the last '>' is kept, which drops any markup before the title; for
        // "<b>x</b> Orders" the window shows " Orders" after the application name.
        if (title.indexOf(">") != -1) {
            sb.append(title.substring(title.lastIndexOf(">") + 1));
        } else {
            sb.append(title);
        }
        Window.setTitle(sb.toString());

        // The token is either actionID or actionID;pkID;pkValue, the format that
        // publishActionFromHistory splits.
        sb = new StringBuilder(actionID);
        if (pkValue != null && pkID != null) {
            sb.append(";");
            sb.append(pkID);
            sb.append(";");
            sb.append(pkValue);
        }
        // Passing false adds the history entry without firing a history change event, so the
        // action is not run a second time.
        History.newItem(sb.toString(), false);
    }

    public void publishActionFromHistory(String historyToken) {
        String[] actionParts = historyToken.split(";");
        // Exactly three parts means a keyed action. Any other count, including a key value that
        // itself contains ';', opens the action with the action ID alone.
        if (actionParts.length == 3) {
            publishActionEvent(actionParts[0], actionParts[1], actionParts[2], null);
        } else {
            publishActionEvent(actionParts[0], null, null, null);
        }
    }

    public ListGrid getAsListGrid() {
        return super.getAsListGrid(true);
    }
}
