/*
 * Design-time canvas for one form column: a vertical layout of row views that accepts
 * drag-and-drop and offers a context menu to delete, insert or edit the column. Each change on
 * screen is also made in the CScrFormInfo model. Drops add widgets or new rows to it, drags out of
 * the form and deletions remove entries from it, and the properties dialog writes back through
 * setProperties before updateContent refreshes the layout. Delete and insert actions go to the
 * enclosing CScrSectionView, found by walking up the parent canvases. The component controller
 * decides which drops are accepted and, in LIST mode, whether dropped components join the first
 * row.
 */
package com.jalreria.framework.client.customScreen;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.google.gwt.core.client.Scheduler;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.EventHandler;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.DropEvent;
import com.smartgwt.client.widgets.events.DropHandler;
import com.smartgwt.client.widgets.events.DropOutEvent;
import com.smartgwt.client.widgets.events.DropOutHandler;
import com.smartgwt.client.widgets.events.DropOverEvent;
import com.smartgwt.client.widgets.events.DropOverHandler;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.menu.events.ClickHandler;
import com.smartgwt.client.widgets.menu.events.MenuItemClickEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CScrFormView extends VLayout implements ICScrHasContextMenu, DropOutHandler, DropOverHandler,
        DropHandler, ClickHandler {
    /**
     * The model this view edits. Every drop, deletion and property change is written into it, and
     * getFormInfo gives it to other views.
     */
    private final CScrFormInfo formInfo;
    /**
     * Built on the first context-menu request. The four item fields are set at the same time, and
     * onClick tells them apart by comparing references.
     */
    private List<MenuItem> menuItems;
    private MenuItem deleteMenuItem;
    private MenuItem propertiesMenuItem;
    private MenuItem insertBeforeMenuItem;
    private MenuItem insertAfterMenuItem;
    private CScrComponentControler componentControler;

    @Deprecated
    CScrFormView(final CScrFormInfo formInfo) {
        this(formInfo, CScrComponentControler.DEFAULT);
    }

    /**
     * formInfo and componentControler are assigned before updateContent and the right-mouse
     * handler, since both read them.
     */
    @Deprecated
    CScrFormView(final CScrFormInfo formInfo, final CScrComponentControler componentControler) {
        super();
        this.formInfo = formInfo;
        this.componentControler = componentControler;
        setHeight(100);
        setBackgroundColor("white");
        setBorder("1px solid lightgray");
        setPadding(6);
        setMemberOverlap(-3);
        setMembersMargin(3);
        setCanAcceptDrop(true);
        addDropOverHandler(this);
        addDropOutHandler(this);
        addDropHandler(this);
        updateContent();
        addRightMouseDownHandler(getComponentControler());
    }

    @Override
    public void onDropOver(final DropOverEvent event) {
        // Highlights the border while something is dragged over. onDropOut restores it.
        setBorder("2px solid darkgray");
    }

    @Override
    public void onDropOut(final DropOutEvent event) {
        // When a widget that is a direct child of this form is dragged out, only its entry in the
        // model's widget list is removed here.
        final Canvas dragTarget = EventHandler.getDragTarget();
        if (dragTarget instanceof CScrWidgetView && dragTarget.getParentCanvas() == this) {
            final CScrWidgetView widgetView = (CScrWidgetView) dragTarget;
            formInfo.getWidgets().remove(widgetView.getComponentInfo());
        }
        // The border is restored on every drag-out, whatever was dragged.
        setBorder("1px solid lightgray");
    }

    @Override
    public void onDrop(final DropEvent event) {
        final Canvas designComponent = EventHandler.getDragTarget();
        // A null controller accepts every drop. A refused drop is cancelled before the model or
        // layout is touched.
        if (componentControler != null && !componentControler.isDropAccepted(designComponent)) {
            event.cancel();
            return;
        }
        // The parent is read before anything moves, so it is the container the component came
        // from.
        final Canvas parentElement = designComponent.getParentCanvas();

        // Special case: dragged out of a row, which is removed if left empty
        if (parentElement != null && parentElement instanceof CScrRowView) {
            ((CScrRowView) parentElement).removeIfEmpty();
        }
        // Special case: dragged from tools panel, a copy stays there
        if (parentElement == CxfToolsView.getInstance()) {
            // Dragging from the tools palette leaves a copy there, so the same kind of component
            // can be dragged again.
            CxfToolsView.getInstance().duplicate((CScrBaseComponentView) designComponent);
        }
        // Special case: form widget
        if (designComponent instanceof CScrWidgetView) {
            // A widget joins only the form's widget list and is not placed in any row.
            formInfo.getWidgets().add(((CScrWidgetView) designComponent).getWidgetInfo());
        }
        // Case: row(column) reorder, applied once the mouse button is released
        else {
            // Polls every 100 ms. Returning true repeats the check while the left button is still
            // down, and false stops after the component has been placed once.
            Scheduler.get().scheduleFixedDelay(new Scheduler.RepeatingCommand() {
                @Override
                public boolean execute() {
                    if (event.isLeftButtonDown()) {
                        return true; // keep repeating
                    } else {
                        final int memberNumber = getMemberNumber(designComponent);
                        removeMember(designComponent);
                        final Canvas firstRow = getMember(0);
                        final CScrRowView row;
                        // In LIST mode with an existing first row, the component is appended to
                        // that row and no new row is made. Otherwise a fresh row is built to hold
                        // it.
                        if (componentControler == CScrComponentControler.LIST && firstRow != null &&
                                firstRow instanceof CScrRowView) {
                            row = (CScrRowView) getMember(0);
                        } else {
                            row = CScrDesignBuilder.INSTANCE.buildRowView(new CScrRowInfo(),
                                    componentControler);
                        }
                        row.getRowInfo().getComponents().add(
                                ((CScrBaseComponentView) designComponent).getComponentInfo());
                        row.addMember(designComponent);
                        // Only a newly built row is inserted, at the same index in the layout and
                        // in the model's rows, which keeps the two lists in step.
                        if (row != firstRow) {
                            addMember(row, memberNumber);
                            formInfo.getRows().add(memberNumber, row.getRowInfo());
                        }
                        // A row was added or grew, so the column count is recomputed from the
                        // rows.
                        formInfo.resetCols();
                        return false;
                    }
                }
            }, 100);
        }
    }

    @Override
    public List<MenuItem> getContextMenuOptions() {
        // The items are created once and reused. Labels come from translation keys, and the last
        // three are indented with non-breaking spaces.
        if (menuItems == null) {
            menuItems = new ArrayList<>();
            // delete
            deleteMenuItem = new MenuItem(CxfTraductClient.getString("cxsCustomScreen.columnDelete"));
            deleteMenuItem.addClickHandler(this);
            menuItems.add(deleteMenuItem);
            // insertBefore
            insertBeforeMenuItem = new MenuItem(new StringBuilder("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;")
                    .append(CxfTraductClient.getString("all.insertBefore")).toString());
            insertBeforeMenuItem.addClickHandler(this);
            menuItems.add(insertBeforeMenuItem);
            // insertAfter
            insertAfterMenuItem = new MenuItem(new StringBuilder("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;")
                    .append(CxfTraductClient.getString("all.insertAfter")).toString());
            insertAfterMenuItem.addClickHandler(this);
            menuItems.add(insertAfterMenuItem);
            // properties
            propertiesMenuItem = new MenuItem(new StringBuilder("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;")
                    .append(CxfTraductClient.getString("all.properties")).toString());
            propertiesMenuItem.addClickHandler(this);
            menuItems.add(propertiesMenuItem);
        }
        return menuItems;
    }

    @Override
    public void onClick(final MenuItemClickEvent event) {
        // Deleting first asks for confirmation and goes ahead only on an explicit TRUE, so a false
        // or null answer changes nothing.
        if (event.getSource() == deleteMenuItem) {
            CxfClientUtils.confirm(CxfTraductClient.getString("cxsCustomScreen.confirmColumnDelete"),
                    new BooleanCallback() {
                        @Override
                        public void execute(final Boolean value) {
                            if (Boolean.TRUE.equals(value)) {
                                getSectionView().cxDeleteForm(CScrFormView.this);
                            }
                        }
                    });
        } else if (event.getSource() == insertBeforeMenuItem) {
            // false inserts a new form before this one. The next branch passes true to insert
            // after it.
            getSectionView().cxInsertForm(this, false);
        } else if (event.getSource() == insertAfterMenuItem) {
            getSectionView().cxInsertForm(this, true);
        } else if (event.getSource() == propertiesMenuItem) {
            showProperties();
        }
    }

    private void showProperties() {
        final Map<String, Object> initialProperties = formInfo.getProperties();
        // For a vertical-layout section, an extra useVLayout entry is added for the dialog.
        // setProperties does not read that key.
        if (getSectionView().getSectionInfo().isVLayout()) {
            initialProperties.put("useVLayout", "true");
        }
        new WinPropertiesDynamicFormColumn(CxfTraductClient.getString("cxsCustomScreen.columnProperties"),
                initialProperties, new IMapCallback() {
                    @Override
                    public void execute(final Map<String, Object> values) {
                        // The edited values replace the model's settings first, so updateContent
                        // then lays out with the new width and column count.
                        formInfo.setProperties(values);
                        updateContent();
                    }
                });
    }

    /**
     * Applies the model width, then fixes the colspan of each row view to the form's column count.
     * Widget members are left as they are.
     */
    private void updateContent() {
        setWidth(formInfo.getWidth());
        for (final Canvas canvas : getMembers()) {
            if (canvas instanceof CScrRowView) {
                ((CScrRowView) canvas).fixColspan(formInfo.getCols());
            }
        }
    }

    /**
     * Walks up the parent canvases to the nearest section. Throws NullPointerException if there is
     * none, so the menu actions only work once the form is inside a section.
     */
    private CScrSectionView getSectionView() {
        Canvas result = this;
        while (result != null && !(result instanceof CScrSectionView)) {
            result = result.getParentCanvas();
        }
        if (result == null) {
            throw new NullPointerException();
        }
        return (CScrSectionView) result;
    }

    CScrFormInfo getFormInfo() {
        return formInfo;
    }

    /**
     * Order: the row's fields are first returned to the tools registry, then the row is removed
     * from the model and the layout, and only then is the canvas destroyed.
     */
    void cxDeleteRow(final CScrRowView row) {
        // update all registry
        CxfToolsView.getInstance().extractFieldsFromStructure(row.getRowInfo(), true);
        formInfo.getRows().remove(row.getRowInfo());
        removeMember(row);
        row.destroy();
    }

    /**
     * Same order as row deletion: registry first, then model, then layout, then destroy.
     */
    void cxDeleteWidget(final CScrWidgetView widget) {
        // update all registry
        CxfToolsView.getInstance().extractFieldsFromStructure(widget.getComponentInfo(), true);

        formInfo.getWidgets().remove(widget.getComponentInfo());
        removeMember(widget);
        widget.destroy();
    }

    @Override
    public void destroy() {
        // The context menu is destroyed on its own before the layout itself.
        if (getContextMenu() != null) {
            getContextMenu().destroy();
        }
        super.destroy();
    }

    /**
     * Passes the width reset to each row view. Members that are not rows are skipped.
     */
    void resetComponentsWidth() {
        for (final Canvas row : getMembers()) {
            if (row instanceof CScrRowView) {
                ((CScrRowView) row).resetComponentsWidth();
            }
        }
    }

    @Override
    public CScrComponentControler getComponentControler() {
        return componentControler;
    }
}
