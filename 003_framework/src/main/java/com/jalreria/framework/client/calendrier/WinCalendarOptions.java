/*
 * Dialog form for the calendar display options, built on WinSelectProperties. Its field names
 * match the option keys that CalendarProperties passes in and reads back through the IMapCallback.
 * Workdays are a checkbox group with seven boxes per line. The start and end hours are combo boxes
 * over CxfClientDateUtils.HOURS_MAP that require a value, and the weekend flag is a single
 * checkbox.
 */
package com.jalreria.framework.client.calendrier;

import com.jalreria.framework.client.CxfClientDateUtils;
import com.jalreria.framework.client.business.CxsUtilisateurDS;
import com.jalreria.framework.client.forms.CXCheckboxGroupItem;
import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXComboBoxItem;
import com.jalreria.framework.client.forms.CXValuesManager;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.windows.WinSelectProperties;

import java.util.Map;

public class WinCalendarOptions extends WinSelectProperties {

    public WinCalendarOptions(Map<String, Object> initValues, IMapCallback callback) {
        super(CxfTraductClient.getString("chapitre.search"), 0, initValues, callback, 550, 250);
        // If the form holds a workdays string such as "1,2,3,4,5" after the base constructor, it
        // is passed to the checkbox group's setValues so that the matching boxes are checked.
        if (theForm.getValue("oWorkdays") != null) {
            ((CXCheckboxGroupItem) theForm.getItem("oWorkdays")).setValues(theForm.getValueAsString("oWorkdays"));
        }
    }

    @Override
    protected void doInitForm() {
        CxsUtilisateurDS listDS = CxsUtilisateurDS.getInstance();
        CXValuesManager currentVM = new CXValuesManager(listDS);
        theForm.setWidth(300);
        theForm.setNumCols(2);
        theForm.setFields(
                new CXCheckboxGroupItem(listDS, currentVM, theForm.getMode(), "oWorkdays", "all.days", null).cxSetTitleKey("all.workdays").cxSetTitleVAlignTop().setValuesPerLine(7),
                new CXComboBoxItem("oWorkStart", CxfTraductClient.getString("all.heureDebut"), 100).cxSetValueMap(CxfClientDateUtils.HOURS_MAP).cxMustChooseAValue(),
                new CXComboBoxItem("oWorkEnd", CxfTraductClient.getString("all.heureFin"), 100).cxSetValueMap(CxfClientDateUtils.HOURS_MAP).cxMustChooseAValue(),
                new CXCheckboxItem("oShowWE", CxfTraductClient.getString("all.showWeekEnd")));
    }
    
}
