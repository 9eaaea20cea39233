/*
 * Sets up client-wide SmartGWT look settings. init points the application image directory at the
 * module's images folder, runs the page's loadSkin script and installs default RelativeDateItem
 * presets with fixed English labels. initLanguageDependent installs the same nine preset keys
 * again with labels from CxfTraductClient, so whichever of the two ran last supplies the defaults.
 * initForTablet only changes the document body's CSS class.
 */
package com.jalreria.framework.client.skin;

import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.RelativeDate;
import com.smartgwt.client.util.Page;
import com.smartgwt.client.widgets.form.fields.RelativeDateItem;

import java.util.LinkedHashMap;

public class CxfInitSkin {

    public CxfInitSkin() {
    }

    /**
     * Load the skin.
     */
    private static native void myLoadSkinJS()/*-{
        loadSkin();
    }-*/;

    public static void init() {


        // The [APP] prefix is resolved by SmartGWT against the application directory, so for
        // module name m images are loaded from the app's m/images/ folder.
        Page.setAppImgDir("[APP]/" + GWT.getModuleName() + "/images/");

        // Calls the global JavaScript function loadSkin through JSNI; it must already be defined
        // on the page when init runs, or the browser throws.
        myLoadSkinJS();

        RelativeDateItem relativeDateItemProperties = new RelativeDateItem();

        // A LinkedHashMap keeps insertion order, so the presets are offered in the order put here,
        // from Today to EndOfYear.
        LinkedHashMap<String, String> presetOptions = new LinkedHashMap<String, String>();
        presetOptions.put(RelativeDate.TODAY.getValue(), "Today");
        presetOptions.put(RelativeDate.YESTERDAY.getValue(), "Yesterday");
        presetOptions.put(RelativeDate.TOMORROW.getValue(), "Tomorrow");
        presetOptions.put(RelativeDate.START_OF_WEEK.getValue(), "StartOfWeek");
        presetOptions.put(RelativeDate.END_OF_WEEK.getValue(), "EndOfWeek");
        presetOptions.put(RelativeDate.START_OF_MONTH.getValue(), "StartOfMonth");
        presetOptions.put(RelativeDate.END_OF_MONTH.getValue(), "EndOfMonth");
        presetOptions.put(RelativeDate.START_OF_YEAR.getValue(), "StartOfYear");
        presetOptions.put(RelativeDate.END_OF_YEAR.getValue(), "EndOfYear");
        relativeDateItemProperties.setPresetOptions(presetOptions);

        // Serves as the template for RelativeDateItems created after this call; items that already
        // exist keep their old presets.
        RelativeDateItem.setDefaultProperties(relativeDateItemProperties);
    }

    /**
     * Initialize Language dependent SmartGWT properties
     */
    public static void initLanguageDependent() {

        RelativeDateItem relativeDateItemProperties = new RelativeDateItem();

        LinkedHashMap<String, String> presetOptions = new LinkedHashMap<String, String>();
        // The first three labels come from the typed standard messages, the other six from string
        // keys looked up with getString.
        presetOptions.put(RelativeDate.TODAY.getValue(), CxfTraductClient.getStandardMessages().relativeDateItem_presetOptions_today());
        presetOptions.put(RelativeDate.YESTERDAY.getValue(), CxfTraductClient.getStandardMessages().relativeDateItem_presetOptions_yesterday());
        presetOptions.put(RelativeDate.TOMORROW.getValue(), CxfTraductClient.getStandardMessages().relativeDateItem_presetOptions_tomorrow());
        presetOptions.put(RelativeDate.START_OF_WEEK.getValue(), CxfTraductClient.getString("all.startOfWeek"));
        presetOptions.put(RelativeDate.END_OF_WEEK.getValue(), CxfTraductClient.getString("all.endOfWeek"));
        presetOptions.put(RelativeDate.START_OF_MONTH.getValue(), CxfTraductClient.getString("all.startOfMonth"));
        presetOptions.put(RelativeDate.END_OF_MONTH.getValue(), CxfTraductClient.getString("all.endOfMonth"));
        presetOptions.put(RelativeDate.START_OF_YEAR.getValue(), CxfTraductClient.getString("all.startOfYear"));
        presetOptions.put(RelativeDate.END_OF_YEAR.getValue(), CxfTraductClient.getString("all.endOfYear"));
        relativeDateItemProperties.setPresetOptions(presetOptions);

        RelativeDateItem.setDefaultProperties(relativeDateItemProperties);
    }

    /**
     * Replaces the body's whole class list with 'solar', dropping any classes already set on it.
     */
    public static native void initForTablet()/*-{
        $doc.body.className = 'solar';
    }-*/;


}
