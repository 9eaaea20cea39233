/*
 * Modal About window listing the application, framework and Smart GWT versions, the browser user
 * agent, the screen size and the GWT locale. The constructor builds the form through
 * doInitFenetre, destroys the window on close, then shows and centres it. Creating an instance is
 * therefore enough to display it. Only the size of the static modules map is used here, to set the
 * height.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXStaticTextItem;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.google.gwt.i18n.client.LocaleInfo;
import com.google.gwt.user.client.Window;
import com.smartgwt.client.Version;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.DateUtil;
import com.smartgwt.client.widgets.events.CloseClickEvent;
import com.smartgwt.client.widgets.events.CloseClickHandler;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.layout.VLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WinAbout extends CxfWindow {

    /**
     * CXF modules
     */
    public static Map<String, String> modules = new HashMap<String, String>();

    public WinAbout() {

        
        // Window parameters (height grows with the number of registered modules)
        this.setWidth(370);
        // With three entries in modules the height is 260 + 3 * 25 = 335 pixels. The map is read
        // only here, so entries added later do not resize an open window.
        this.setHeight(260 + modules.size() * 25);
        this.setShowHeader(true);
        this.setShowEdges(true);
        this.setCanDragResize(true);
        this.setShowResizeBar(true);
        this.setShowCloseButton(true);
        this.setShowMinimizeButton(false);
        this.setShowMaximizeButton(false);
        this.setIsModal(true);
        // Besides the close button, Escape or a click outside the window also dismisses it.
        this.setDismissOnEscape(true);
        this.setDismissOnOutsideClick(true);
        this.setTitle("About");

        // The fields are built before show(), so the window appears with its content in place.
        doInitFenetre();

        // Let's add a closeClickHandler to close the window
        this.addCloseClickHandler(new CloseClickHandler() {

            public void onCloseClick(CloseClickEvent event) {

                // Destroying rather than hiding frees the widget, so each About display needs a
                // new instance.
                WinAbout.this.destroy();
            }
        });

        this.show();
        this.centerInPage();
    }

    /**
     * Initialisation des widgets de la fenêtre.
     */
    protected void doInitFenetre() {
        // Layout general
        final CXDynamicForm form = new CXDynamicForm(1);
        form.setWidth(250);
        // Two columns give each item a title cell and a value cell inside the 370-pixel window.
        form.setNumCols(2);
        // Pressing Enter in a text field does not trigger a save.
        form.setSaveOnEnter(false);

        // Title
        form.setIsGroup(true);
        form.setGroupTitle("Modules & Versions");

        // Alignment & padding
        form.setAlign(Alignment.CENTER);
        form.setLayoutAlign(Alignment.CENTER);

        form.setPadding(10);

        VLayout mainLayout = new VLayout();
        // The layout is attached first, and the form joins it once its fields are set.
        this.addItem(mainLayout);

        // Items are collected here and handed to the form in a single setFields call.
        List<FormItem> items = new ArrayList<FormItem>();

        // StaticTextItem
        final CXStaticTextItem appField = new CXStaticTextItem("appVersion",
                CxfSharedUtils.getApplicationName());
        // Set the default value
        appField.setDefaultValue(CxfSharedUtils.getApplicationBuildID() + " - "
                + DateUtil.formatAsShortDate(CxfSharedUtils
                        .getApplicationBuildDate()));
        // The value reads as the build ID, a dash, then the build date as a short date.
        items.add(appField);
        
        final CXStaticTextItem cxfField = new CXStaticTextItem("cxfVersion",
                "JalreriaFramework");
        // Set the default value
        cxfField.setDefaultValue("V1.4.8-r04 - "
                + DateUtil.formatAsShortDate(CxfSharedUtils
                        .CXF_BUILD_DATE));
        items.add(cxfField);
        
        final CXStaticTextItem sgwtField = new CXStaticTextItem("sgwtVersion",
                "Smart GWT");
        // The version and build date come from the Smart GWT Version class at runtime.
        sgwtField.setDefaultValue("V" + Version.getVersion() + " - "
                + DateUtil.formatAsShortDate(Version.getBuildDate()));
        items.add(sgwtField);

        final CXTextAreaItem userAgentField = new CXTextAreaItem("userAgent",
                "User agent");
        // A text area gives the long user agent string several lines.
        userAgentField.setDefaultValue(Window.Navigator.getUserAgent());
        items.add(userAgentField);

        final CXTextItem resolutionField = new CXTextItem("resolution",
                "Screen size");
        // Client width and height are read once at construction, for example 1280 X 720. Resizing
        // the browser later does not update them.
        resolutionField.setDefaultValue(Window.getClientWidth() + " X "
                + Window.getClientHeight());
        items.add(resolutionField);

        final CXTextItem gwtLocaleField = new CXTextItem("gwtLocale",
                "GWT locale");
        // The locale name of the GWT locale currently in use.
        gwtLocaleField.setDefaultValue(LocaleInfo.getCurrentLocale()
                .getLocaleName());
        items.add(gwtLocaleField);

        // Add all our fields to the form
        form.setFields(items);

        // Add the form to our layout
        mainLayout.addMember(form);

    }

}
