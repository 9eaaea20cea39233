/*
 * Lays out the screen view, built from the given screen info, and beside it, outside view mode,
 * the shared tools view. doValidateDesign checks a design before it is accepted: no required field
 * may be among the canvases passed in, and every section except a linked toolbar needs forms, each
 * holding either rows or widgets but not both.
 */
package com.jalreria.framework.client.customScreen;

import com.jalreria.framework.shared.exceptions.CxfException;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.layout.HLayout;

import java.util.List;

/**
 * A screen showing the screen view, with the tools view beside it when not in view mode.
 */
public class CxfScreen extends HLayout {

    private CScrScreenView screenView;

    public CxfScreen(CScrScreenInfo screenInfo, boolean isModeView) {
        // The builder is one shared INSTANCE, so reset() comes first in the chain, before the mode
        // and screen info are set.
        this.screenView = CScrDesignBuilder.INSTANCE.reset().setModeView(isModeView).setScreenInfo(screenInfo).buildScreenView();
        addMember(screenView);
        CxfToolsView toolsView = CxfToolsView.getInstance();
        if (!isModeView) addMember(toolsView);
    }

    public void resetComponentsWidth(){
        this.screenView.resetComponentsWidth();
    }

    public void doValidateDesign(Canvas[] pFields) throws CxfException{
        // Any CScrFieldView among the canvases whose field info is required fails validation;
        // nulls and other canvases are ignored.
        for (Canvas field : pFields) {
            if (field != null && field instanceof CScrFieldView) {
                if(((CScrFieldView)field).getFieldInfo().isRequired()){
                    throw new CxfException("Required fields not included!");
                }
            }
        }
        // Linked toolbar sections skip these checks; in the others, an empty form fails, and so
        // does a form mixing rows and widgets, the case getJSONColumn could not write whole.
        for (CScrSectionInfo lSection : screenView.getScreenInfo().getSections()) {
            if(lSection instanceof CScrLinkedToolbarSectionInfo){
                continue;
            }
            if(lSection.getForms().isEmpty()){
                throw new CxfException("Empty sections not allowed!");
            }

            for (CScrFormInfo lForm : lSection.getForms()) {
                List<CScrRowInfo> lRows = lForm.getRows();
                int lRowsCount = lRows.size();
                int lWidgetsCount = lForm.getWidgets().size();

                if (lRowsCount == 0 && lWidgetsCount == 0) {
                    throw new CxfException("Empty columns not allowed!");
                }

                if (lRowsCount > 0 && lWidgetsCount > 0) {
                    throw new CxfException("When having widgets, they are only allowed alone inside a column!");
                }
            }

        }
    }
}
