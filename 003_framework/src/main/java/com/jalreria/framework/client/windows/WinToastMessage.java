/*
 * Shows a message in a small, borderless, non-modal window centred on the page, then fades it out
 * and destroys it. Only the latest message is held, in the static theInstance: show(String)
 * destroys any window still on screen before creating the next one. The constructor itself
 * displays the window and starts the fade.
 */
package com.jalreria.framework.client.windows;

import com.google.gwt.core.client.Scheduler;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.Label;

public class WinToastMessage extends CxfWindow {

    private static WinToastMessage theInstance;
    
    /**
     * Current opacity in percent, lowered by 10 on each timer tick.
     */
    private int opacity = 100;
    
    private WinToastMessage(String message) {
        setBorder("1 solid black");
        setBackgroundColor("white");
        setWidth(400);
        setHeight(70);
        setShowHeader(false);
        setShowEdges(true);
        setCanDragResize(false);
        setShowResizeBar(false);
        setShowCloseButton(false);
        setShowMinimizeButton(false);
        setShowMaximizeButton(false);
        setShowTitle(false);
        setIsModal(false);
        setDismissOnEscape(true);
        setDismissOnOutsideClick(true);
        // le label
        Label lbValue = new Label(message);
        lbValue.setHeight100();
        lbValue.setStyleName("toastMessage");
        lbValue.setAlign(Alignment.CENTER);
        addItem(lbValue);
        // on affiche
        opacity = 100;
        show();
        centerInPage();
        // fondu progressif, puis destruction de la fenetre
        Scheduler.get().scheduleFixedDelay(new Scheduler.RepeatingCommand() {
            @Override
            public boolean execute() {
                if (opacity > 0) {
                    opacity = opacity - 10;
                    setOpacity(opacity);
                    return true;
                } else {
                    destroy();
                    theInstance = null;
                    return false;
                }
            }
        }, 250);
    }
    
    public static void show(String message) {
        if (theInstance != null) {
            theInstance.destroy();
        }
        theInstance = new WinToastMessage(message);
    }
}
