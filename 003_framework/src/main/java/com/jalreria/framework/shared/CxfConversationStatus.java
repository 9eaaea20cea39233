/*
 * Records a response string per action id in a conversation, together with a done flag. The
 * processed state is kept inside the stored string as a "!!!" prefix rather than in a separate
 * field. So isNotHandled checks only whether an entry exists, isNotProcessed checks for the
 * prefix, and isTrue removes the prefix before comparing.
 */
package com.jalreria.framework.shared;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CxfConversationStatus implements Serializable {
    private static final long serialVersionUID = 1L;
    private Map<String, String> actions = new HashMap<String, String>();
    private boolean isDone = false;

    /**
     * Overwrites any earlier response; an unprefixed value makes the action count as not processed
     * again.
     */
    public void put(String actionId, String actionResponse) {
        actions.put(actionId, actionResponse);
    }

    public boolean isNotHandled(String actionId) {
        if (actions.containsKey(actionId))
            return false;

        return true;
    }

    /**
     * An unknown id gets "!!!" stored, making it both handled and processed; repeated calls add no
     * second prefix.
     */
    public void markAsProcessed(String actionId) {
        String actionResponse = actions.get(actionId);
        if (actionResponse == null)
            actionResponse = "";

        if (!actionResponse.startsWith("!!!"))
            actionResponse = "!!!" + actionResponse;

        actions.put(actionId, actionResponse);
    }

    public boolean isNotProcessed(String actionId) {
        String actionResponse = actions.get(actionId);
        if (actionResponse == null)
            return true;
        else
            return !actionResponse.startsWith("!!!");
    }

    /**
     * For example, "!!!TRUE" becomes "TRUE" and yields true; a missing id yields false.
     */
    public boolean isTrue(String actionId) {
        String actionResponse = actions.get(actionId);
        if (actionResponse == null)
            return false;

        if (actionResponse.startsWith("!!!"))
            actionResponse = actionResponse.substring(3);

        return "true".equalsIgnoreCase(actionResponse);
    }

    public boolean isDone() {
        return isDone;
    }

    public void done() {
        isDone = true;
    }
}
