/*
 * Converts a custom screen design between its tree of info objects (screen, sections, forms, rows,
 * components) and a GWT JSON object, in both directions. Writing starts at getJSONScreen and
 * descends screen, section, column, then row or widget, then component; reading starts at
 * getScreen and mirrors that path, with getComponent dispatching on the numeric "_type" code. Each
 * node carries its "_type" and, when it has children, a "members" array. Many optional properties
 * are written only when set, and on read most missing keys leave the info object's default value.
 * The class holds no state, so every method depends only on its argument.
 */
package com.jalreria.framework.client.customScreen;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.shared.IScreenUtils;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONBoolean;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;

public class CxfClientScreenUtils implements IScreenUtils {
    /**
     * The screen is code 5; each section becomes one member in list order, and a screen with no
     * sections gets no "members" key at all.
     */
    public static JSONObject getJSONScreen(CScrScreenInfo objInfo){
        JSONObject lResult = new JSONObject();
        lResult.put("_type", new JSONNumber(5));
        JSONArray lSections = new JSONArray();
        for (int s = 0; s < objInfo.getSections().size(); s++) {
            lSections.set(s, getJSONSection(objInfo.getSections().get(s)));
        }
        if(lSections.size() > 0){
            lResult.put("members", lSections);
        }
        return lResult;
    }

    /**
     * The top object's "_type" is never read here; every entry of "members" is read as a section,
     * and an object without "members" yields a screen with no sections.
     */
    public static CScrScreenInfo getScreen(JSONObject objectObject){
        CScrScreenInfo lResult = new CScrScreenInfo();

        if(objectObject.containsKey("members")){
            JSONArray lArray = objectObject.get("members").isArray();
            for (int i = 0; i < lArray.size(); i++) {
                lResult.getSections().add(getSection(lArray.get(i).isObject()));
            }
        }

        return lResult;
    }

    /**
     * A blank carries nothing but its code 0, so getBlank has nothing to read back.
     */
    private static JSONObject getJSONBlank(CScrBlankInfo objInfo){
        JSONObject lResult = new JSONObject();
        lResult.put("_type", new JSONNumber(0));
        return lResult;
    }

    /**
     * A form is written as a column, code 1; "cols" is always written, while the other properties
     * appear only when set, and view mode only when true.
     */
    private static JSONObject getJSONColumn(CScrFormInfo objInfo){
        JSONObject lResult = new JSONObject();
        lResult.put("_type", new JSONNumber(1));

        lResult.put("cols", new JSONNumber(objInfo.getCols()));
        if (CxfClientUtils.isValeurNonVide(objInfo.getColWidths())) {
            lResult.put("colw", new JSONString(objInfo.getColWidths()));
        }
        if (objInfo.isModeView()) {
            lResult.put("mode", JSONBoolean.getInstance(true));
        }
        if (CxfClientUtils.isValeurNonVide(objInfo.getWidth())) {
            lResult.put("width", new JSONString(objInfo.getWidth()));
        }
        if (CxfClientUtils.isValeurNonVide(objInfo.getHeight())) {
            lResult.put("height", new JSONString(objInfo.getHeight()));
        }
        JSONArray lRows = new JSONArray();
        // A form with any widget is written as that single widget, using only the first one, and
        // its rows are not written; otherwise each row becomes a member. doValidateDesign in
        // CxfScreen rejects forms that hold both rows and widgets.
        if(objInfo.getWidgets().size() <= 0){
            for (int r = 0; r < objInfo.getRows().size(); r++) {
                lRows.set(r, getJSONRow(objInfo.getRows().get(r)));
            }
        } else{
            lRows.set(0, getJSONWidget(objInfo.getWidgets().get(0)));
        }

        if(lRows.size() > 0){
            lResult.put("members", lRows);
        }
        return lResult;
    }

    /**
     * A field is code 2; colspan and rowSpan are always written, id and width only when they pass
     * isValeurNonVide, and title whenever the forced title is non-null, even if it is empty.
     */
    private static JSONObject getJSONField(CScrFieldInfo objInfo){
        JSONObject lResult = new JSONObject();
        lResult.put("_type", new JSONNumber(2));
        if (CxfClientUtils.isValeurNonVide(objInfo.getId())){
            lResult.put("_id", new JSONString(objInfo.getId()));
        }
        lResult.put("colspan", new JSONNumber(objInfo.getColspan()));
        lResult.put("rowSpan", new JSONNumber(objInfo.getRowspan()));
        if (objInfo.isDisabled()){
            lResult.put("disabled", JSONBoolean.getInstance(true));
        }
        if (CxfClientUtils.isValeurNonVide(objInfo.getWidth())){
            lResult.put("width", new JSONString(objInfo.getWidth()));
        }
        if(objInfo.getForcedTitle() != null){
            lResult.put("title", new JSONString(objInfo.getForcedTitle()));
        }
        return lResult;
    }

    /**
     * A list is code 10; its list type is always written as a number, title whenever it is
     * non-null, and showInPopup only when true.
     */
    private static JSONObject getJSONList(CScrListInfo objInfo){
        JSONObject lResult = new JSONObject();
        lResult.put("_type", new JSONNumber(10));
        if (CxfClientUtils.isValeurNonVide(objInfo.getId())){
            lResult.put("_id", new JSONString(objInfo.getId()));
        }
        if(objInfo.getTitle() != null){
            lResult.put("title", new JSONString(objInfo.getTitle()));
        }
        lResult.put("type", new JSONNumber(objInfo.getListType()));
        if(objInfo.isShowInPopup()){
            lResult.put("showInPopup", JSONBoolean.getInstance(true));
        }
        return lResult;
    }

    /**
     * An HTML canvas is code 3; width, height and rowSpan are always written as numbers, htmlId
     * only when non-null, hideInEdit only when true.
     */
    private static JSONObject getJSONHTMLCanvas(CScrHTMLCanvasInfo objInfo){
        JSONObject lResult = new JSONObject();
        lResult.put("_type", new JSONNumber(3));
        if(objInfo.getCxsHtmlId() != null){
            lResult.put("htmlId", new JSONNumber(objInfo.getCxsHtmlId()));
        }
        lResult.put("width", new JSONNumber(objInfo.getWidth()));
        lResult.put("height", new JSONNumber(objInfo.getHeight()));
        if (objInfo.isHiddenInEdit()){
            lResult.put("hideInEdit", JSONBoolean.getInstance(true));
        }
        lResult.put("rowSpan", new JSONNumber(objInfo.getRowSpan()));
        return lResult;
    }

    /**
     * A row is code 4, and its components become its members.
     */
    private static JSONObject getJSONRow(CScrRowInfo objInfo){
        JSONObject lResult = new JSONObject();
        lResult.put("_type", new JSONNumber(4));
        JSONArray lComponents = new JSONArray();
        // Each component keeps its list index c. The instanceof tests run in this order and the
        // first match wins; a component of none of these types leaves index c unset, so [blank,
        // other, field] fills members 0 and 2 only, and getRow reads the gap back as null and
        // drops it.
        for (int c = 0; c < objInfo.getComponents().size(); c++) {
            CScrBaseComponentInfo lComponent = objInfo.getComponents().get(c);
            if (lComponent instanceof CScrBlankInfo) {
                lComponents.set(c, getJSONBlank((CScrBlankInfo) lComponent));
            } else if (lComponent instanceof CScrURLButtonInfo) {
                lComponents.set(c, getJSONURLButton((CScrURLButtonInfo) lComponent));
            } else if (lComponent instanceof CScrHTMLCanvasInfo) {
                lComponents.set(c, getJSONHTMLCanvas((CScrHTMLCanvasInfo) lComponent));
            } else if (lComponent instanceof CScrFieldInfo) {
                lComponents.set(c, getJSONField((CScrFieldInfo) lComponent));
            } else if (lComponent instanceof CScrListInfo) {
                lComponents.set(c, getJSONList((CScrListInfo) lComponent));
            }
        }
        if(lComponents.size() > 0) {
            lResult.put("members", lComponents);
        }
        return lResult;
    }

    private static JSONObject getJSONSection(CScrSectionInfo objInfo){
        JSONObject lResult = new JSONObject();
        // Linked toolbar sections are code 9 and all others code 6; getSection reads the same code
        // back to choose which class to create.
        lResult.put("_type", new JSONNumber(objInfo instanceof CScrLinkedToolbarSectionInfo?9:6));

        if(CxfClientUtils.isValeurNonVide(objInfo.getTitle())) {
            lResult.put("title", new JSONString(objInfo.getTitle()));
        }
        if(CxfClientUtils.isValeurNonVide(objInfo.getTitleKey())) {
            lResult.put("titleKey", new JSONString(objInfo.getTitleKey()));
        }
        if (objInfo.isNotResizeable()) {
            lResult.put("notResizable", JSONBoolean.getInstance(true));
        }
        if (objInfo.getClosedInView()) {
            lResult.put("closedInView", JSONBoolean.getInstance(true));
        }
        if (objInfo.getClosedInEdit()) {
            lResult.put("closedInEdit", JSONBoolean.getInstance(true));
        }
        if (objInfo.getShowInSearchOnly()) {
            lResult.put("onlyShowInSearch", JSONBoolean.getInstance(true));
        }
        if (objInfo.getHideInSearch()) {
            lResult.put("hideInSearch", JSONBoolean.getInstance(true));
        }
        if (objInfo.getShowInSearchOnly()) {
            lResult.put("lckCtextMenu", JSONBoolean.getInstance(true));
        }

        // Each form of the section is written through getJSONColumn, and an empty section gets no
        // "members" key.
        JSONArray lForms = new JSONArray();
        for (int f = 0; f < objInfo.getForms().size(); f++) {
            lForms.set(f, getJSONColumn(objInfo.getForms().get(f)));
        }
        if(lForms.size() > 0) {
            lResult.put("members", lForms);
        }
        return lResult;
    }

    /**
     * A URL button is code 7; its string properties are written only when they pass
     * isValeurNonVide, its flags only when true, and width only when non-null.
     */
    private static JSONObject getJSONURLButton(CScrURLButtonInfo objInfo){
        JSONObject lResult = new JSONObject();
        lResult.put("_type", new JSONNumber(7));
        if(CxfClientUtils.isValeurNonVide(objInfo.getTitle())) {
            lResult.put("title", new JSONString(objInfo.getTitle()));
        }
        if(CxfClientUtils.isValeurNonVide(objInfo.getActionID())) {
            lResult.put("actionID", new JSONString(objInfo.getActionID()));
        }
        if(CxfClientUtils.isValeurNonVide(objInfo.getUrl())) {
            lResult.put("url", new JSONString(objInfo.getUrl()));
        }
        if(CxfClientUtils.isValeurNonVide(objInfo.getUrlParams())) {
            lResult.put("params", new JSONString(objInfo.getUrlParams()));
        }
        if (objInfo.isExecuteOnServer()) {
            lResult.put("execOnServer", JSONBoolean.getInstance(true));
        }
        if (objInfo.isHiddenInEdit()) {
            lResult.put("hideInEdit", JSONBoolean.getInstance(true));
        }
        if(objInfo.getWidth() != null){
            lResult.put("width", new JSONNumber(objInfo.getWidth()));
        }
        return lResult;
    }

    /**
     * A widget is code 8 and carries only its id.
     */
    private static JSONObject getJSONWidget(CScrWidgetInfo objInfo){
        JSONObject lResult = new JSONObject();
        lResult.put("_type", new JSONNumber(8));
        if(CxfClientUtils.isValeurNonVide(objInfo.getId())){
            lResult.put("_id", new JSONString(objInfo.getId()));
        }
        return lResult;
    }

    /**
     * Maps the "_type" codes written by the getJSON methods back to info objects: 0 blank, 2
     * field, 3 HTML canvas, 4 row, 7 URL button, 8 widget, 10 list.
     */
    private static CScrBaseComponentInfo getComponent(JSONObject lObject){
        CScrBaseComponentInfo lResult = null;
        if(lObject.containsKey("_type")) {
            // The number is truncated to int before the switch. Code 1 (column), unknown codes and
            // a missing "_type" all yield null, which getRow and getColumn skip.
            switch ((int) lObject.get("_type").isNumber().doubleValue()) {
                case 0:
                    lResult = getBlank(lObject);
                    break;
                case 2:
                    lResult = getField(lObject);
                    break;
                case 10:
                    lResult = getList(lObject);
                    break;
                case 3:
                    lResult = getHTMLCanvas(lObject);
                    break;
                case 7:
                    lResult = getUrlButton(lObject);
                    break;
                case 4:
                    lResult = getRow(lObject);
                    break;
                case 8:
                    lResult = getWidget(lObject);
                    break;
            }
        }
        return lResult;
    }

    /**
     * Each key is read with the JSON type the writer used: strings for title, actionID, url and
     * params (stored as the URL params), booleans for the two flags, and width as a number cast to
     * int.
     */
    private static CScrURLButtonInfo getUrlButton(JSONObject lObject){
        CScrURLButtonInfo lResult = new CScrURLButtonInfo();
        if(lObject.containsKey("title")){
            lResult.setTitle(lObject.get("title").isString().stringValue());
        }
        if(lObject.containsKey("actionID")){
            lResult.setActionID(lObject.get("actionID").isString().stringValue());
        }
        if(lObject.containsKey("url")){
            lResult.setUrl(lObject.get("url").isString().stringValue());
        }
        if(lObject.containsKey("params")){
            lResult.setUrlParams(lObject.get("params").isString().stringValue());
        }
        if(lObject.containsKey("execOnServer")){
            lResult.setExecuteOnServer(lObject.get("execOnServer").isBoolean().booleanValue());
        }
        if(lObject.containsKey("hideInEdit")){
            lResult.setHiddenInEdit(lObject.get("hideInEdit").isBoolean().booleanValue());
        }
        if(lObject.containsKey("width")){
            lResult.setWidth((int)lObject.get("width").isNumber().doubleValue());
        }

        return lResult;
    }

    /**
     * The numbers are cast to int, which truncates any fraction, so 120.7 becomes 120.
     */
    private static CScrHTMLCanvasInfo getHTMLCanvas(JSONObject lObject){
        CScrHTMLCanvasInfo lResult = new CScrHTMLCanvasInfo();
        if(lObject.containsKey("htmlId")){
            lResult.setCxsHtmlId((int) lObject.get("htmlId").isNumber().doubleValue());
        }
        if(lObject.containsKey("width")){
            lResult.setWidth((int) lObject.get("width").isNumber().doubleValue());
        }
        if(lObject.containsKey("height")){
            lResult.setHeight((int) lObject.get("height").isNumber().doubleValue());
        }
        if(lObject.containsKey("hideInEdit")){
            lResult.setHiddenInEdit(lObject.get("hideInEdit").isBoolean().booleanValue());
        }
        if(lObject.containsKey("rowSpan")){
            lResult.setRowSpan((int) lObject.get("rowSpan").isNumber().doubleValue());
        }
        return lResult;
    }

    /**
     * Unlike the HTML canvas, a field's width is read as a string, and "title" goes to the forced
     * title, matching getJSONField.
     */
    private static CScrFieldInfo getField(JSONObject lObject){
        CScrFieldInfo lResult = new CScrFieldInfo();
        if(lObject.containsKey("_id")){
            lResult.setId(lObject.get("_id").isString().stringValue());
        }
        if(lObject.containsKey("colspan")) {
            lResult.setColspan((int) lObject.get("colspan").isNumber().doubleValue());
        }
        if(lObject.containsKey("rowSpan")) {
            lResult.setRowspan((int) lObject.get("rowSpan").isNumber().doubleValue());
        }
        if(lObject.containsKey("disabled")) {
            lResult.setDisabled(lObject.get("disabled").isBoolean().booleanValue());
        }
        if(lObject.containsKey("width")) {
            lResult.setWidth(lObject.get("width").isString().stringValue());
        }
        if(lObject.containsKey("title")){
            lResult.setForcedTitle(lObject.get("title").isString().stringValue());
        }
        return lResult;
    }

    private static CScrListInfo getList(JSONObject lObject){
        CScrListInfo lResult = new CScrListInfo();
        if(lObject.containsKey("_id")){
            lResult.setId(lObject.get("_id").isString().stringValue());
        }
        if(lObject.containsKey("title")){
            lResult.setTitle(lObject.get("title").isString().stringValue());
        }
        // A missing "type" gives list type 0.
        lResult.setListType(new Integer(lObject.containsKey("type")?(int) lObject.get("type").isNumber().doubleValue():0));
        // Only the presence of the key counts, so "showInPopup": false would still set it; the
        // writer emits the key only when the flag is true.
        lResult.setShowInPopup(lObject.containsKey("showInPopup"));
        return lResult;
    }

    /**
     * Code 0 carries no properties, so a new empty blank is returned.
     */
    private static CScrBlankInfo getBlank(JSONObject lObject){
        CScrBlankInfo lResult = new CScrBlankInfo();
        return lResult;
    }

    private static CScrSectionInfo getSection(JSONObject lObject){
        // The object must have a numeric "_type"; 9 creates a linked toolbar section and any other
        // value a plain section.
        CScrSectionInfo lResult = 9 == (int) lObject.get("_type").isNumber().doubleValue()?new CScrLinkedToolbarSectionInfo():new CScrSectionInfo();

        if(lObject.containsKey("title")){
            lResult.setTitle(lObject.get("title").isString().stringValue());
        }
        if(lObject.containsKey("titleKey")){
            // The key itself is not stored; when a translation exists for it, the translation
            // replaces any "title" read just above, otherwise the literal title stays.
            String lKey = lObject.get("titleKey").isString().stringValue();
            if(CxfTraductClient.existsKey(lKey)) {
                lResult.setTitle(CxfTraductClient.getString(lKey));
            }
        }
        if(lObject.containsKey("notResizable")){
            lResult.setNotResizeable(lObject.get("notResizable").isBoolean().booleanValue());
        }
        if(lObject.containsKey("closedInView")){
            lResult.setClosedInView(lObject.get("closedInView").isBoolean().booleanValue());
        }
        if(lObject.containsKey("closedInEdit")){
            lResult.setClosedInEdit(lObject.get("closedInEdit").isBoolean().booleanValue());
        }
        if(lObject.containsKey("onlyShowInSearch")) {
            lResult.setShowInSearchOnly(lObject.get("onlyShowInSearch").isBoolean().booleanValue());
        }
        if(lObject.containsKey("hideInSearch")) {
            lResult.setHideInSearch(lObject.get("hideInSearch").isBoolean().booleanValue());
        }

        // Each member is read as a column (form) in array order.
        if(lObject.containsKey("members")) {
            JSONArray lArray = lObject.get("members").isArray();
            for (int i = 0; i < lArray.size(); i++) {
                lResult.getForms().add(getColumn(lArray.get(i).isObject()));
            }
        }

        return lResult;
    }

    /**
     * Rebuilds a form from a code 1 column; each property is set only when its key is present.
     */
    private static CScrFormInfo getColumn(JSONObject lObject){
        CScrFormInfo lResult = new CScrFormInfo();
        if(lObject.containsKey("cols")){
            lResult.setCols((int) lObject.get("cols").isNumber().doubleValue());
        }
        if(lObject.containsKey("colw")){
            lResult.setColWidths(lObject.get("colw").isString().stringValue());
        }
        if(lObject.containsKey("mode")){
            // Compares the value's JSON text with "true", so only a JSON boolean true sets view
            // mode; an absent key leaves the default.
            lResult.setModeView(String.valueOf(true).equals(String.valueOf(lObject.get("mode"))));
        }
        if(lObject.containsKey("width")){
            lResult.setWidth(lObject.get("width").isString().stringValue());
        }
        if(lObject.containsKey("height")){
            lResult.setHeight(lObject.get("height").isString().stringValue());
        }

        // Members go through getComponent; rows are added to the form's rows and widgets to its
        // widgets, and anything else, including null, is dropped.
        if (lObject.containsKey("members")) {
            JSONArray lArray = lObject.get("members").isArray();
            for (int i = 0; i < lArray.size(); i++) {
                CScrBaseComponentInfo lComponent = getComponent(lArray.get(i).isObject());
                if(lComponent instanceof CScrRowInfo){
                    lResult.getRows().add((CScrRowInfo) lComponent);
                } else if(lComponent instanceof CScrWidgetInfo){
                    lResult.getWidgets().add((CScrWidgetInfo) lComponent);
                }
            }
        }

        return lResult;
    }

    /**
     * Rebuilds a row from its members, keeping their order.
     */
    private static CScrRowInfo getRow(JSONObject lObject){
        CScrRowInfo lResult = new CScrRowInfo();

        if(lObject.containsKey("members")) {
            JSONArray lArray = lObject.get("members").isArray();
            for (int i = 0; i < lArray.size(); i++) {
                // Gaps left by getJSONRow come back as null, and entries that are not objects give
                // null from isObject; both are skipped and never reach getComponent.
                JSONObject lMember = lArray.get(i) == null ? null : lArray.get(i).isObject();
                CScrBaseComponentInfo lComponent = lMember == null ? null : getComponent(lMember);
                if (lComponent != null)
                    lResult.getComponents().add(lComponent);
            }
        }

        return lResult;
    }

    /**
     * Only the id is restored, the one property getJSONWidget writes.
     */
    private static CScrWidgetInfo getWidget(JSONObject lObject){
        CScrWidgetInfo lResult = new CScrWidgetInfo();
        if(lObject.containsKey("_id")){
            lResult.setId(lObject.get("_id").isString().stringValue());
        }
        return lResult;
    }

}
