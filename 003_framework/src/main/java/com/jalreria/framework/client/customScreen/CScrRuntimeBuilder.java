/*
 * Builds a SmartGWT section stack for a screen description and estimates the popup size that
 * screen needs. buildScreenView stores the mode, data source, values manager and record in static
 * fields, then walks sections, forms, rows and components, and every private builder reads those
 * statics, so builders only work inside a buildScreenView call and each call replaces the state of
 * the previous one. Fields and widgets come from DynamicFormItemsManager, while spacers, URL
 * buttons and HTML panes are built here, the latter filled asynchronously from CxsHtmlDS.
 * getScreenHeight and getScreenWidth size the same description from layout rules alone and use no
 * static state.
 */
package com.jalreria.framework.client.customScreen;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxsHtmlDS;
import com.jalreria.framework.client.business.tabViews.DetailViewCxsHtml;
import com.jalreria.framework.client.forms.CXCanvasItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXLabelItem;
import com.jalreria.framework.client.forms.CXSpacerItem;
import com.jalreria.framework.client.forms.CXValuesManager;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceInfo;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IMapStringStringCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.DynamicFormItemsManager;
import com.jalreria.framework.client.widgets.CXCaracteristicsSection;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.shared.info.CxsCustomAttributeInfo;
import com.jalreria.framework.shared.info.CxsHtmlInfo;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Window;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.ContentsType;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.HTMLPane;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.ButtonItem;
import com.smartgwt.client.widgets.form.fields.CanvasItem;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.Layout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CScrRuntimeBuilder {
    public static final int WINDOW_MARGIN_HEIGHT = 100;
    public static final int WINDOW_MARGIN_WIDTH = 26;
    public static final int MIN_SECTION_TITLE_HEIGHT = 25;
    private static final int MIN_POPUP_WIDTH = 500;
    private static final int MIN_POPUP_HEIGHT = 250;
    /**
     * Evaluated once at class load as the larger of 1000 and the browser client width, so with a
     * client width of 800 the cap is 1000, above the visible width.
     */
    public static final int MAX_POPUP_WIDTH = 1000 > Window.getClientWidth() ? 1000 : Window.getClientWidth();
    /**
     * Same rule as the width cap: the larger of 700 and the client height at class load.
     */
    public static final int MAX_POPUP_HEIGHT = 700 > Window.getClientHeight() ? 700 : Window.getClientHeight();
    public static final int DEFAULT_FORM_WIDTH = 300;
    /**
     * Estimated pixel height of one form row, used by getFormHeight for ordinary forms.
     */
    private static final int DYNAMIC_ROW_HEIGHT = 28;

    /** Mode */
    private static int mode = 0;

    /** Data Source */
    private static CxfGwtRpcDataSource ds;

    /** ValuesManager */
    private static ValuesManager theVM;

    /** Record */
    private static Record theRecord;

    /**
     * Collects the id of every component passed to buildComponentView; replaced by a new set at
     * each buildScreenView call.
     */
    private static Set<String> usedFormItemId;

    /**
     * Collects the id of every widget passed to buildWidgetView; replaced by a new set at each
     * buildScreenView call.
     */
    private static Set<String> usedWidgetId;

    public static SectionStack buildScreenView(CScrScreenInfo screenInfo, int mode, CxfGwtRpcDataSource ds, ValuesManager valueManager, Record theRecord) {
        if (CxfClientLog.isLogEnabled())
            CxfClientLog.logEvent("CREATE TabViewObject " + ds.getCxObjectName() , " renderDyn start" );
        // These statics must be set before any section is built, because buildFieldView,
        // buildWidgetView and the form builders read them instead of taking parameters.
        CScrRuntimeBuilder.mode = mode;
        CScrRuntimeBuilder.ds = ds;
        CScrRuntimeBuilder.theVM = valueManager;
        CScrRuntimeBuilder.theRecord = theRecord;
        usedFormItemId = new HashSet<String>();
        usedWidgetId = new HashSet<String>();
        SectionStack layoutForms = new CXSectionStack();
        for (CScrSectionInfo section : screenInfo.getSections()) {
            // Every other section becomes one SectionStackSection, in the description's order.
            if (!(section instanceof CScrLinkedToolbarSectionInfo)) //Linked toolbar sections are not rendered as sections here
                layoutForms.addSection(buildSectionView(section));
        }
        if (CxfClientLog.isLogEnabled())
            CxfClientLog.logEvent("CREATE TabViewObject " + ds.getCxObjectName() , " renderDyn end" );

        // Only in mode 0 are the properties read by custom attribute formulas registered as change
        // triggers; valueManager must then be a CXValuesManager or the cast throws
        // ClassCastException.
        if (mode == 0) {
            List<CxsCustomAttributeInfo> customAttributesList = CxfSkinMap.getCustomAttributes(ds.getCxObjectName());
            if (customAttributesList != null && !customAttributesList.isEmpty()) {
                //Traitement des calculatedFields des attributs dans la caracteristics section
                Set<String> dependsOn = new HashSet<String>();
                for (CxsCustomAttributeInfo customAttributeInfo : customAttributesList) {
                    if (customAttributeInfo.getFormula() != null) {
                        Collection<String> tmpFields = CXCaracteristicsSection.getDependsOnProperties(customAttributeInfo.getFormula());
                        dependsOn.addAll(tmpFields);
                    }
                }
                for (String tmp : dependsOn)
                    ((CXValuesManager)valueManager).addTriggerOnChange(tmp);
            }
        }

        return layoutForms;
    }

    private static SectionStackSection buildSectionView(CScrSectionInfo sectionInfo) {

        SectionStackSection section = new SectionStackSection();
        if (CxfClientUtils.isValeurNonVide(sectionInfo.getId()))
            section.setID(sectionInfo.getId());
        // A literal title wins; an empty one falls back to the translation of the title key.
        section.setTitle(
                CxfClientUtils.isValeurVide(sectionInfo.getTitle()) ?
                        CxfTraductClient.getString(sectionInfo.getTitleKey()) :
                        sectionInfo.getTitle());
        // The header is hidden when both the literal title and its translation are empty.
        if (CxfClientUtils.isValeurVide(section.getTitle()))
            section.setShowHeader(false);
        section.setResizeable(!sectionInfo.isNotResizeable());
        section.setCanCollapse(true);
        // Collapsed when closedInEdit is set and mode is 0 or 2, or closedInView is set and mode
        // is 1; for example closedInView with mode 0 leaves the section expanded.
        section.setExpanded(!((sectionInfo.getClosedInEdit()  
        							&& (mode == 0 || mode == 2)) 
        				||    (sectionInfo.getClosedInView()  && (mode == 1))));
        // Search-only sections are hidden in every mode but 2, and hide-in-search sections only in
        // mode 2.
        if (sectionInfo.getShowInSearchOnly() && mode != 2)
            section.setHidden(true);
        if (sectionInfo.getHideInSearch() && mode == 2)
            section.setHidden(true);

        //Special case of one form with a Single widget
        if (sectionInfo.getForms().size() == 1 && sectionInfo.getForms().get(0).getWidgets().size() > 0) {
            // A single form holding widgets shows only its first widget, directly in the section
            // without a layout; if the widget is null the section stays empty.
            Canvas cl = buildWidgetView(sectionInfo.getForms().get(0).getWidgets().get(0));
            if (cl != null)
                section.addItem(cl);
            return section;
        }

        //In all other cases several forms
        Layout layoutForms = sectionInfo.isVLayout() ? new VLayout() : new HLayout();
        // Forms are stacked vertically or side by side as the section asks, each built by
        // buildFormView and skipped when null.
        layoutForms.setAutoHeight();
        for (CScrFormInfo formInfo : sectionInfo.getForms()) {
            Canvas cl = buildFormView(formInfo);
            if (cl != null)
                layoutForms.addMember(cl);
        }
        section.addItem(layoutForms);
        return section;
    }

    private static Canvas buildFormView(CScrFormInfo formInfo) {
        Canvas cl = null;

        // Form case
        if (formInfo.getWidgets().size() <= 0) {
            // A form flagged modeView is built in mode 1 when the screen is in mode 0; otherwise
            // it keeps the screen mode.
            CXDynamicForm dynamicForm = new CXDynamicForm(ds, theVM, (mode == 0 && formInfo.isModeView()) ? 1 : mode);
            dynamicForm.setAutoFocus(formInfo.isAutoFocus());
            // Each logical column uses two form cells, one for the title and one for the value, so
            // 3 columns give 6 cells.
            dynamicForm.setNumCols(formInfo.getCols() * 2);
            if (CxfClientUtils.isValeurNonVide(formInfo.getWidth()))
                dynamicForm.setWidth(formInfo.getWidth());
            if (CxfClientUtils.isValeurNonVide(formInfo.getHeight()))
                dynamicForm.setHeight(formInfo.getHeight());
            if (CxfClientUtils.isValeurNonVide(formInfo.getColWidths())) {
                // Explicit widths are a comma-separated list, one entry per cell, so it should
                // hold twice the column count.
                dynamicForm.setColWidths(formInfo.getColWidths().split(","));
            } else {
                // Default widths alternate a 100 pixel title cell and a value cell taking the
                // remaining space, once per logical column.
                List<String> colsWidth = new ArrayList<String>();
                for (int i = 0; i < formInfo.getCols(); i++) {
                    colsWidth.add("100");
                    colsWidth.add("*");
                }
                dynamicForm.setColWidths(colsWidth.toArray());
            }

            // Counts cells in following rows already taken by components with rowspan above 1, so
            // those rows need fewer padding spacers.
            int rowSpanToDispatch = 0; //Number of rowSpan to skip if no more column from last row
            List<FormItem> formItems = new ArrayList<FormItem>();
            for (CScrRowInfo row : formInfo.getRows()) {
                int newLineRowSpan = 0;
                for (CScrBaseComponentInfo component : row.getComponents()) {
                    FormItem formItem = buildComponentView(component);
                    if (formItem != null) {
                        formItems.add(formItem);
                        // A component spanning n rows occupies one cell in each of the next n-1
                        // rows.
                        if (formItem.getRowSpan() > 1)
                            newLineRowSpan += formItem.getRowSpan() - 1;
                    } else {//The component is null, we add a spacer not to mess the layout!
                        // A null item, from a field hidden in this mode or an unknown component
                        // type, becomes a two-cell spacer so the following items stay in their
                        // columns.
                        formItems.add(new CXSpacerItem(2));
                    }
                }

                //Manage case where a row has no element or missing columns as regards dynamicForm columns
                if (row.getCols() < formInfo.getCols()) {
                    // Example with 2 columns: a first row with one field of rowspan 2 gets one
                    // spacer, then carries 1; a second row with one field uses that carry instead
                    // of a spacer, and the carry drops to 0.
                    int missingCells = formInfo.getCols() - row.getCols();
                    if (missingCells > rowSpanToDispatch) {
                        missingCells -= rowSpanToDispatch;
                        rowSpanToDispatch = 0;
                        for (int i = 0; i < missingCells; i++)
                            formItems.add(new CXSpacerItem(2));
                    } else { //There is enough room for spanned components, no need to dispatch a blank item
                        // The spanned cells cover every missing cell, so no spacer is added and
                        // the unused carry remains for later rows.
                        rowSpanToDispatch -= missingCells;
                    }
                }

                // Added after padding so a row's own spans only affect the rows below it.
                rowSpanToDispatch += newLineRowSpan;
            }

            if (!formItems.isEmpty()) {
                dynamicForm.setFields(formItems);
                cl = dynamicForm;
            } else { //Form with no field: an empty layout is used instead
                // An empty VLayout keeps a place in the section when no row produced any item.
                cl = new VLayout();
            }
        } else // Case widget
            cl = buildWidgetView(formInfo.getWidgets().get(0));

        // The form id is applied to the DynamicForm, the empty layout or the widget, whichever was
        // built.
        if (cl != null && CxfClientUtils.isValeurNonVide(formInfo.getId()))
            cl.setID(formInfo.getId());
        return cl;
    }

    private static FormItem buildBlankView(CScrBlankInfo blankInfo) {
        // A blank takes two cells, the width of one logical column.
        return new CXSpacerItem(2);
    }

    private static FormItem buildFieldView(CScrFieldInfo fieldInfo) {
        // A null item means this field is not shown in the current mode, and buildFormView
        // replaces it with a spacer.
        FormItem formItem = DynamicFormItemsManager.getInstance(ds).getFormItem(fieldInfo.getId(), theVM, mode, theRecord);
        if (formItem == null) // The fieldInfo must not be shown in the actual mode
            return null;

        // Items whose title is not shown take all 2*colspan cells, others leave one cell for the
        // title; colspan 2 gives 4 or 3 cells.
        if (formItem instanceof CheckboxItem && ! ((CheckboxItem)formItem).getShowTitle())
            formItem.setColSpan(2 * fieldInfo.getColspan());
        else if (formItem instanceof CXCanvasItem && !(formItem instanceof CXLabelItem) && ! ((CXCanvasItem)formItem).getShowTitle())
            formItem.setColSpan(2 * fieldInfo.getColspan());
        else
            formItem.setColSpan(2 * fieldInfo.getColspan() - 1);
        formItem.setRowSpan(fieldInfo.getRowspan());
        if (fieldInfo.getWidth() != null && !fieldInfo.getWidth().isEmpty()) {
            formItem.setWidth(fieldInfo.getWidth());
        }
        // A forced title that is null or only whitespace keeps the item's own title.
        if (fieldInfo.getForcedTitle() != null && fieldInfo.getForcedTitle().trim().length() > 0)
            formItem.setTitle(fieldInfo.getForcedTitle());
        return formItem;
    }

    private static FormItem buildComponentView(CScrBaseComponentInfo componentInfo) {
        // The id is recorded before dispatch, so components that end up as null items are counted
        // too.
        usedFormItemId.add(componentInfo.getId());
        if (componentInfo instanceof CScrFieldInfo)
            return buildFieldView((CScrFieldInfo)componentInfo);
        if (componentInfo instanceof CScrBlankInfo)
            return buildBlankView((CScrBlankInfo)componentInfo);
        if (componentInfo instanceof CScrURLButtonInfo)
            return buildURLButtonView((CScrURLButtonInfo)componentInfo);
        if (componentInfo instanceof CScrHTMLCanvasInfo)
            return buildHTMLCanvasView((CScrHTMLCanvasInfo)componentInfo);
        // Component types not listed here yield null, which buildFormView replaces with a spacer.
        return null;
    }

    private static CanvasItem buildHTMLCanvasView(final CScrHTMLCanvasInfo htmlCanvasInfo) {
        final HTMLPane htmlPane = new HTMLPane();
        htmlPane.setMargin(10);
        htmlPane.setContentsType(ContentsType.FRAGMENT);
        // The HTML pane is wrapped in a canvas item so it can sit among the form's fields.
        CXCanvasItem formItem = new CXCanvasItem(null, htmlCanvasInfo.getWidth(), htmlCanvasInfo.getHeight(), "2", htmlPane);
        // Hidden only in mode 0 when flagged hiddenInEdit; shown in every other mode.
        formItem.setVisible(mode != 0 || !htmlCanvasInfo.isHiddenInEdit());
        if (htmlCanvasInfo.getRowSpan() > 1)
            formItem.setRowSpan(htmlCanvasInfo.getRowSpan());
        // Without an HTML id the pane stays empty; otherwise the content arrives asynchronously
        // after the form is already built.
        if (htmlCanvasInfo.getCxsHtmlId() != null) {
            CxsHtmlDS.getInstance().fetchData(
                    CxsHtmlDS.getInstance().getFindByIdCriteria(htmlCanvasInfo.getCxsHtmlId()),
                    new CxfDSCallback() {
                        @Override
                        protected void doOnReturnData(Record[] records) {
                            CxsHtmlInfo screenInfo = new CxsHtmlInfo();
                            // The fetch must return at least one record, since only the first is
                            // read.
                            CxsHtmlDS.getInstance().copyValues(records[0], screenInfo);
                            // getPageContent may return null, for example when the record has no
                            // content.
                            htmlPane.setContents(getPageContent(screenInfo));
                        }
                    }
            );
        }
        return formItem;
    }

    private static FormItem buildURLButtonView(final CScrURLButtonInfo urlButtonInfo) {
        ButtonItem button = new ButtonItem();
        // Two cells, so the button fills one whole logical column with no title cell.
        button.setColSpan(2);
        button.setTitle(urlButtonInfo.getTitle());
        button.setVisible(mode != 0 || ! urlButtonInfo.isHiddenInEdit());
        // The width must be set in the description, since intValue is called on it directly.
        button.setWidth(urlButtonInfo.getWidth().intValue());
        button.setAutoFit(false);
        button.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // The data source and values manager are read from the form at click time and
                // passed on with the button description.
                onDynamicFormURLButtonClick(event.getForm().getDataSource(), event.getForm().getValuesManager(), urlButtonInfo);
            }
        });
        return button;
    }

    /**
     * Opens a URL in a new browser window, either as configured or as returned by a server call,
     * optionally after evaluating URL parameters through the data source.
     */
    private static void onDynamicFormURLButtonClick(final DataSource listDS, final ValuesManager valuesManager, final CScrURLButtonInfo urlButtonInfo) {
        // Without parameters the URL is opened as is, or sent to the server with null values and
        // the returned URL opened.
        if (urlButtonInfo.getUrlParams() == null) {
            if (!urlButtonInfo.isExecuteOnServer())
                Window.open(urlButtonInfo.getUrl(),"_blank","");
            else {
                CxfAsyncCallback<String> callback = new CxfAsyncCallback<String>() {
                    @Override
                    protected void doOnSuccess(String resultURL) {
                        Window.open(resultURL, "_blank", "");
                    }
                };
                // Only these two data source types can run the call; for any other type the click
                // does nothing.
                if (listDS instanceof CxfGenericGwtRpcDataSource)
                    ((CxfGenericGwtRpcDataSource) listDS).getServiceAsync().executeWebservice(urlButtonInfo.getUrl(), null, callback);
                else if (listDS instanceof CxfClientDataSourceInfo)
                    ((CxfClientDataSourceInfo)listDS).executeWebservice(urlButtonInfo.getUrl(), null, callback);
            }
            return;
        }

        // Each line of the parameter text must be name=value and is split at its first equals
        // sign; a LinkedHashMap keeps line order and a repeated name keeps the last value.
        Map<String, String> params = new LinkedHashMap<String, String>();
        String[] arrParams = urlButtonInfo.getUrlParams().split("\n");
        for(String strParamValue : arrParams) {
            String paramName = strParamValue.substring(0, strParamValue.indexOf("="));
            String paramValue = strParamValue.substring(strParamValue.indexOf("=") + 1);
            params.put(paramName,paramValue);
        }

        // Receives the evaluated parameter values; a null map stops the action without opening
        // anything.
        IMapStringStringCallback callback = new IMapStringStringCallback() {
            @Override
            public void execute(Map<String, String> values) {
                if (values == null)
                    return;
                if (!urlButtonInfo.isExecuteOnServer()) {
                    StringBuilder sbURL = new StringBuilder();
                    // Values are encoded as query strings but names are not; with URL u and values
                    // a=1, b=2 this builds u?a=1&b=2.
                    for(String paramName : values.keySet()) {
                        if (sbURL.length() > 0)
                            sbURL.append("&");
                        sbURL.append(paramName);
                        sbURL.append("=");
                        sbURL.append(URL.encodeQueryString(values.get(paramName)));
                    }
                    // The question mark and then the base URL are inserted in front, so an empty
                    // map still yields the URL followed by a question mark.
                    sbURL.insert(0, "?");
                    sbURL.insert(0, urlButtonInfo.getUrl());
                    Window.open(sbURL.toString(),"_blank","");
                } else {
                    CxfAsyncCallback<String> callback = new CxfAsyncCallback<String>() {
                        @Override
                        protected void doOnSuccess(String resultURL) {
                            Window.open(resultURL, "_blank", "");
                        }
                    };
                    if (listDS instanceof CxfGenericGwtRpcDataSource)
                        ((CxfGenericGwtRpcDataSource) listDS).getServiceAsync().executeWebservice(urlButtonInfo.getUrl(), values, callback);
                    else if (listDS instanceof CxfClientDataSourceInfo)
                        ((CxfClientDataSourceInfo)listDS).executeWebservice(urlButtonInfo.getUrl(), values, callback);
                }
            }
        };
        // The raw parameter values are evaluated against the values manager by the data source,
        // which then calls the callback above.
        if (listDS instanceof CxfGenericGwtRpcDataSource)
            ((CxfGenericGwtRpcDataSource) listDS).evaluateCustomFormulas(valuesManager, params, callback);
        else if (listDS instanceof CxfClientDataSourceInfo)
            ((CxfClientDataSourceInfo)listDS).evaluateCustomFormulas(valuesManager, params, callback);
    }

    private static Canvas buildWidgetView(CScrWidgetInfo widgetInfo) {
        // Records the widget id, then lets DynamicFormItemsManager build the widget for the
        // current mode and record.
        usedWidgetId.add(widgetInfo.getId());
        return DynamicFormItemsManager.getInstance(ds).getWidget(widgetInfo.getId(), theVM, mode, theRecord);
    }

    /**
     * Height is the window margin plus every section's height, capped at MAX_POPUP_HEIGHT;
     * sections of 56 and 309 give 100+56+309=465.
     */
    public static int getScreenHeight(CScrScreenInfo screenDesc) {
        if (screenDesc == null)
            return MIN_POPUP_HEIGHT;
        int result = WINDOW_MARGIN_HEIGHT;
        for (CScrSectionInfo sectionDesc : screenDesc.getSections()) {
            result += getSectionHeight(sectionDesc);
        }
        result = result < MAX_POPUP_HEIGHT ? result : MAX_POPUP_HEIGHT;
        return result;
    }

    /**
     * Vertical layouts add their form heights, horizontal ones take the tallest; a titled section
     * adds 25, so a vertical section with a 3-row form (84) and a widget form (200) gives 309.
     */
    public static int getSectionHeight(CScrSectionInfo sectionDesc) {
        int result = 0;
        for (CScrFormInfo formDesc : sectionDesc.getForms() ) {
            int formHeight = getFormHeight(formDesc);
            if (sectionDesc.isVLayout())
                result += formHeight;
            else
                result = formHeight > result ? formHeight : result;
        }
        // A title key alone counts, even if its translation turns out empty.
        if (CxfClientUtils.isValeurNonVide(sectionDesc.getTitle()) || CxfClientUtils.isValeurNonVide(sectionDesc.getTitleKey()))
            result += MIN_SECTION_TITLE_HEIGHT;
        return result;
    }

    /**
     * Widget forms and forms whose only row holds a single list get a fixed 200; other forms get
     * 28 per row, so a form with no rows and no widgets gives 0.
     */
    private static int getFormHeight(CScrFormInfo formInfo) {
        if (formInfo.getRows().size() == 0) {// Cas widget
            if (formInfo.getWidgets().size() > 0)
                return 200; //Fixed height for a widget
        } else if (formInfo.getRows().size() == 1) { //Case of a ListInfo
            List<CScrBaseComponentInfo> components = formInfo.getRows().get(0).getComponents();
            if (components.size() == 1 && components.get(0) instanceof CScrListInfo)
                return 200; //Fixed height for a single list
        }
        int result = formInfo.getRows().size() * DYNAMIC_ROW_HEIGHT;
        return result;
    }

    /**
     * Width is the widest section plus the window margin, capped at MAX_POPUP_WIDTH; a null
     * description gives MIN_POPUP_WIDTH.
     */
    public static int getScreenWidth(CScrScreenInfo screenDesc) {
        if (screenDesc == null)
            return MIN_POPUP_WIDTH;
        int result = 0;
        for (CScrSectionInfo sectionDesc : screenDesc.getSections()) {
            int sectionWidth = getSectionWidth(sectionDesc);
            result = sectionWidth > result ? sectionWidth : result;
        }
        result += WINDOW_MARGIN_WIDTH;
        result = MAX_POPUP_WIDTH < result ? MAX_POPUP_WIDTH : result;
        return result;
    }

    /**
     * The reverse of the height rule: vertical layouts take the widest form, horizontal ones add
     * the form widths.
     */
    private static int getSectionWidth(CScrSectionInfo sectionDesc) {
        int result = 0;
        for (CScrFormInfo formDesc : sectionDesc.getForms() ) {
            int formWidth = getFormWidth(formDesc);
            if (sectionDesc.isVLayout())
                result = formWidth > result ? formWidth : result;
            else
                result += formWidth;
        }
        return result;
    }

    /**
     * Widget-only forms get 400; other widths must be plain integers, so a null or non-numeric
     * value such as 50% falls back to 300.
     */
    private static int getFormWidth(CScrFormInfo formInfo) {
        if (formInfo.getRows().size() == 0) {// Cas widget
            if (formInfo.getWidgets().size() > 0)
                return 400; //Fixed width for a widget
        }
        try {
            return Integer.parseInt(formInfo.getWidth());
        } catch (Exception ignored) {
            return DEFAULT_FORM_WIDTH;
        }
    }

    /**
     * Picks the HTML page for the user's language, then the application language, then en, then
     * any entry; returns null when there is no content or no page.
     */
    public static String getPageContent(CxsHtmlInfo screenInfo) {
        String jsonContent = screenInfo.getContent();
        if (jsonContent == null)
            return null;

        Map<String, String> staticPageMap = new HashMap<String, String>();
        // The stored content is turned into a map of pages keyed by language abbreviation.
        staticPageMap.putAll(DetailViewCxsHtml.getContentPagesMap(jsonContent));

        if (staticPageMap.get(CxfClientUtils.getConnectedUser().getLangueAbrev()) != null)
            return staticPageMap.get(CxfClientUtils.getConnectedUser().getLangueAbrev());
        if (staticPageMap.get(CxfClientUtils.getConnectedUser().getAppLangueAbrev()) != null)
            return staticPageMap.get(CxfClientUtils.getConnectedUser().getAppLangueAbrev());
        if (staticPageMap.get("en") != null)
            return staticPageMap.get("en");
        // The last fallback takes the first key of a HashMap, whose iteration order is not
        // defined, so with several pages which one is shown is not predictable.
        if (staticPageMap.size() > 0)
            return staticPageMap.get(staticPageMap.keySet().iterator().next());

        return null;
    }


}
