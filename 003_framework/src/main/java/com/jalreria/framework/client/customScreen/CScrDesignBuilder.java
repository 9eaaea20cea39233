package com.jalreria.framework.client.customScreen;

import com.smartgwt.client.widgets.Label;

/**
 * 
 * factory for designer.
 */

public enum CScrDesignBuilder {

    /**
     * singleton INSTANCE for code efficiency.
     */
    INSTANCE;

    /**
     * associated info.
     */
    private CScrScreenInfo screenInfo;

    /**
     * view or design mode
     */
    private boolean isModeView;

    /**
     * constructor. initialize and reset.
     */
    CScrDesignBuilder() {
        // Starts in design mode with an empty screen info.
        reset();
    }

    /**
     * clear all contents and reset new datas for edition/creation.
     * 
     * @return this builder.
     */
    public CScrDesignBuilder reset() {
        // Mode is set back to design, so callers wanting view mode must set it after reset.
        setModeView(false);
        screenInfo = new CScrScreenInfo();
        return this;
    }

    /**
     * create view for info. create screen and structure of screen.
     * 
     * @return screen for screenInfo of builder
     */
    public CScrScreenView buildScreenView() {
        CScrScreenView screenView = new CScrScreenView(screenInfo);
        for (CScrSectionInfo sectionInfo : screenInfo.getSections()) {
            screenView.addMember(buildSectionView(sectionInfo));
        }
        return screenView;
    }

    /**
     * create UI for section.
     * 
     * @param sectionInfo
     *            source info for section view
     * @return view for section
     */
    public CScrSectionView buildSectionView(CScrSectionInfo sectionInfo) {
        CScrSectionView sectionView = null;

        CScrComponentControler componentControler = null;
        // Linked toolbar sections use the LIST controller and every other section uses DEFAULT.
        // The choice is passed down to all forms and rows in the section.
        if (sectionInfo instanceof CScrLinkedToolbarSectionInfo) {
            sectionView = new CScrLinkedToolbarSectionView((CScrLinkedToolbarSectionInfo) sectionInfo);
            componentControler = CScrComponentControler.LIST;
        } else {
            sectionView = new CScrSectionView(sectionInfo);
            componentControler = CScrComponentControler.DEFAULT;
        }

        for (CScrFormInfo formInfo : sectionInfo.getForms()) {
            sectionView.addForm(buildFormView(formInfo, componentControler));
        }

        return sectionView;
    }

    /**
     * build form view. update {@link CScrFieldInfo} for field with metaframework.
     * 
     * @param formInfo
     *            source form
     * @param componentControler
     *            DnD controler for sub row components of this form
     * @return new view
     */
    public CScrFormView buildFormView(CScrFormInfo formInfo, CScrComponentControler componentControler) {
        CScrFormView formView = new CScrFormView(formInfo, componentControler);

        // A form that has widgets shows only its first widget and ignores its rows.
        if (formInfo.getWidgets().size() > 0) {
            formView.addMember(buildWidgetView(formInfo.getWidgets().get(0)));
        } else {
            for (CScrRowInfo rowInfo : formInfo.getRows()) {
                formView.addMember(buildRowView(rowInfo, componentControler));
            }
        }
        return formView;
    }

    /**
     * create list view from listInfo.
     * 
     * @param listInfo
     *            source info for list view
     * @return list View for listInfo
     */
    public CScrListView buildListView(CScrListInfo listInfo) {
        // mapping with metaframework data
        CxfToolsView.getInstance().extractFieldInfo(listInfo);
        // build view.
        CScrListView listView = new CScrListView(listInfo);
        return listView;
    }

    /**
     * create blank view for blankInfo.
     * 
     * @param blankInfo
     *            source info for blank view
     * @return blank View for blankInfo
     */
    public CScrBlankView buildBlankView(CScrBlankInfo blankInfo) {
        // build view.
        CScrBlankView blankView = new CScrBlankView(blankInfo);
        return blankView;
    }

    /**
     * create field view for fieldInfo.
     * 
     * @param fieldInfo
     *            source info for field view
     * @return field View for fieldInfo
     */
    public CScrFieldView buildFieldView(CScrFieldInfo fieldInfo) {
        // mapping with metaframework data
        CxfToolsView.getInstance().extractFieldInfo(fieldInfo);
        // build view.
        CScrFieldView fieldView = new CScrFieldView(fieldInfo);
        return fieldView;
    }

    /**
     * create component for componentInfo.
     * 
     * @param componentInfo
     *            source info for component view
     * @return component
     */
    public Label buildComponentView(CScrBaseComponentInfo componentInfo) {
        // Widget infos and any other types give null here, and buildRowView adds that result
        // unchecked.
        if (componentInfo instanceof CScrFieldInfo) {
            return buildFieldView((CScrFieldInfo) componentInfo);
        } else if (componentInfo instanceof CScrListInfo) {
            return buildListView((CScrListInfo) componentInfo);
        } else if (componentInfo instanceof CScrBlankInfo) {
            return buildBlankView((CScrBlankInfo) componentInfo);
        } else if (componentInfo instanceof CScrURLButtonInfo) {
            return buildURLButtonView((CScrURLButtonInfo) componentInfo);
        } else if (componentInfo instanceof CScrHTMLCanvasInfo) {
            return buildHTMLCanvasView((CScrHTMLCanvasInfo) componentInfo);
        } else {
            return null;
        }
    }

    /**
     * create HTML Canvas view for htmlCanvasInfo.
     * 
     * @param htmlCanvasInfo
     *            source info for HTML Canvas view
     * @return HTML Canvas View for htmlCanvasInfo
     */
    public CScrHTMLCanvasView buildHTMLCanvasView(CScrHTMLCanvasInfo htmlCanvasInfo) {
        // build view.
        CScrHTMLCanvasView htmlCanvasView = new CScrHTMLCanvasView(htmlCanvasInfo);
        return htmlCanvasView;
    }

    /**
     * create row view for rowInfo.
     * 
     * @param rowInfo
     *            source info for row view
     * @param componentControler
     *            DnD controler for sub components of this row
     * @return Row View for rowInfo
     */
    public CScrRowView buildRowView(CScrRowInfo rowInfo, CScrComponentControler componentControler) {
        // new row view
        CScrRowView rowView = new CScrRowView(rowInfo, componentControler);

        // add field view in row from field info.
        for (CScrBaseComponentInfo componentInfo : rowInfo.getComponents()) {
            rowView.addMember(buildComponentView(componentInfo));
        }
        return rowView;
    }

    /**
     * create URL Button view for urlButtonInfo.
     * 
     * @param urlButtonInfo
     *            source info for URL Button view
     * @return URL Button View for urlButtonInfo
     */
    public CScrURLButtonView buildURLButtonView(CScrURLButtonInfo urlButtonInfo) {
        // build view.
        CScrURLButtonView urlButtonView = new CScrURLButtonView(urlButtonInfo);
        return urlButtonView;
    }

    /**
     * create widget view from widgetInfo.
     * 
     * @param widgetInfo
     *            source info for widget view
     * @return widget View for widgetInfo
     */
    public CScrWidgetView buildWidgetView(CScrWidgetInfo widgetInfo) {
        // mapping with metaframework data
        CxfToolsView.getInstance().extractWidgetInfo(widgetInfo);
        // build view.
        CScrWidgetView widgetView = new CScrWidgetView(widgetInfo);
        return widgetView;
    }

    /**
     * return screen info for view. screen is not recompute.
     * 
     * @return screenInfo
     */
    public CScrScreenInfo getScreenInfo() {
        return screenInfo;
    }

    /**
     * define source info for this builder.
     * 
     * @param screenInfo
     *            given info. if screenInfo is <code>null</code>, create new one an empty.
     * @return this builder for chaining.
     * @see CScrDesignBuilder#reset()
     */
    public CScrDesignBuilder setScreenInfo(CScrScreenInfo screenInfo) {
        // Null is replaced by a new info that already has its first section, unlike reset, which
        // leaves the screen info without sections.
        this.screenInfo = screenInfo != null ? screenInfo : new CScrScreenInfo().initFirstSection();
        return this;
    }

    /**
     * set view or design mode.
     * 
     * @param isModeView
     *            true=view mode
     * @return this builder
     */
    public CScrDesignBuilder setModeView(boolean isModeView) {
        this.isModeView = isModeView;
        return this;
    }

    /**
     * ask is edition mode is active, comparing at view mode.
     * 
     * @return true. false. design or view mode.
     */
    public boolean isModeView() {
        return isModeView;
    }
}
