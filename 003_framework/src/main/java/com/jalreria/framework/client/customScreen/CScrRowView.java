/*
 * Shows one designer row as a horizontal layout and keeps its CScrRowInfo component list in the
 * same order as the layout's members. Drag handlers do the syncing: onDropOut takes a component's
 * info out when it leaves this row. onDrop checks the drop, then waits for the mouse release to
 * insert the info at the member's final index. Widths and column counts are recomputed on the
 * enclosing CScrFormView, found by walking up parent canvases, and the row asks that form to
 * delete it once its list is empty.
 */
package com.jalreria.framework.client.customScreen;

import com.jalreria.framework.client.CxfClientUtils;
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
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.menu.events.ClickHandler;
import com.smartgwt.client.widgets.menu.events.MenuItemClickEvent;

import java.util.ArrayList;
import java.util.List;

public class CScrRowView extends HLayout implements ICScrHasContextMenu, DropOverHandler, DropOutHandler, DropHandler,
        ClickHandler {

    /**
     * Its component list must match getMembers() in order, or the index-based insert in onDrop
     * puts infos in the wrong place.
     */
    private final CScrRowInfo rowInfo;
    private List<MenuItem> menuItems;
    private MenuItem deleteRowMenuItem;

    /**
     * Decides which drags are accepted and receives right mouse downs; the one-argument
     * constructor uses DEFAULT, and a null controller skips the acceptance check.
     */
    private final CScrComponentControler componentControler;

    CScrRowView(CScrRowInfo rowInfo) {
        this(rowInfo, CScrComponentControler.DEFAULT);
    }

    CScrRowView(CScrRowInfo rowInfo, CScrComponentControler componentControler) {
        super();

        this.rowInfo = rowInfo;
        this.componentControler = componentControler;

        setBackgroundColor("white");
        setBorder("1px solid lightgray");
        setPadding(3);
        setMemberOverlap(0);
        setMembersMargin(0);
        setCanAcceptDrop(true);

        // Change the size of row based on components inside it
        setAutoHeight();

        // Mark the row with "darkgray" border while a dragged component is over it
        addDropOverHandler(this);
        addDropOutHandler(this);

        addDropHandler(this);

        addRightMouseDownHandler(getComponentControler());
    }

    @Override
    public void onDropOver(DropOverEvent event) {
        setBorder("2px solid darkgray");
    }

    @Override
    public void onDropOut(DropOutEvent event) {
        // If the dragged view still belongs to this row, its info leaves the list; onDrop
        // re-inserts it wherever it lands, including back here.
        CScrBaseComponentView componentView = (CScrBaseComponentView)EventHandler.getDragTarget();
        if (componentView.getParentCanvas() == this) {
            rowInfo.getComponents().remove(componentView.getComponentInfo());
        }
        setBorder("1px solid lightgray");
    }

    void removeIfEmpty() {
        // Checks the info list rather than the members, so a component already taken out by
        // onDropOut counts as gone.
        if (rowInfo.getComponents().size() == 0) {
            getFormView().cxDeleteRow(this);
        }
    }

    @Override
    public void onDrop(final DropEvent event) {

        final Canvas designComponent = EventHandler.getDragTarget();
        Canvas parentElement = designComponent.getParentCanvas();

        // Widgets cannot be dropped into a row
        if (designComponent instanceof CScrWidgetView) {
            event.cancel();
            return;
        }

        // Check whether the parent is allowed to have this field type
        if (componentControler != null && !componentControler.isDropAccepted(designComponent)) {
            event.cancel();
            return;
        }

        if (parentElement == CxfToolsView.getInstance()) {
            CxfToolsView.getInstance().duplicate((CScrBaseComponentView)designComponent);
        }

        // A source row has already lost this info in its own onDropOut, so it deletes itself if
        // that was its last component.
        if (parentElement != this) {
            // The field is moved from another row
            if (parentElement instanceof CScrRowView) {
                ((CScrRowView)parentElement).removeIfEmpty();
            }
        }

        // Delay re-calculating fields positions until the mouse button is released
        Scheduler.get().scheduleFixedDelay(new Scheduler.RepeatingCommand() {
            @Override
            public boolean execute() {
                // Returning true repeats every 100 ms while the button is held, so members show
                // the final drop position when the index is read.
                if (event.isLeftButtonDown()) {
                    return true;
                }

                // Recalculate fields order
                Canvas[] members = getMembers();
                // The member index becomes the list index: members [A, X, B] with X dropped gives
                // add(1, X). If X is not a member, nothing is added.
                for (int i = 0; i < members.length; i++) {
                    if (members[i] == designComponent) {
                        rowInfo.getComponents().add(i, ((CScrBaseComponentView)designComponent).getComponentInfo());
                        resetCols();
                        getFormView().resetComponentsWidth();
                        break;
                    }
                }

                return false;
            }
        }, 100);

        // Event is not cancelled so that sorting can still be performed
    }

    public void resetCols() {
        CScrFormView formView = getFormView();
        if (formView != null) {
            formView.getFormInfo().resetCols();
        }
    }

    @Override
    public List<MenuItem> getContextMenuOptions() {
        // Built once and cached, so the delete item gets a single click handler.
        if (menuItems == null) {
            menuItems = new ArrayList<MenuItem>();
            deleteRowMenuItem = new MenuItem(CxfTraductClient.getString("cxsCustomScreen.rowDelete"));
            deleteRowMenuItem.addClickHandler(this);
            menuItems.add(deleteRowMenuItem);
        }
        return menuItems;
    }

    /**
     * Returns null when the row is not inside a form; callers other than resetCols use the result
     * unchecked, so they need an attached row.
     */
    protected CScrFormView getFormView() {
        Canvas result = this;
        while (result != null && !(result instanceof CScrFormView)) {
            result = result.getParentCanvas();
        }
        if (result == null) {
            return null;
        }
        return (CScrFormView)result;
    }

    public CScrRowInfo getRowInfo() {
        return rowInfo;
    }

    @Override
    public void onClick(MenuItemClickEvent event) {
        // The row is removed only when the answer is TRUE; false or null keeps it.
        if (event.getSource() == deleteRowMenuItem) {
            CxfClientUtils.confirm(CxfTraductClient.getString("cxsCustomScreen.confirmRowDelete"), new BooleanCallback() {

                @Override
                public void execute(Boolean value) {
                    if (Boolean.TRUE.equals(value)) {
                        getFormView().cxDeleteRow(CScrRowView.this);
                    }

                }
            });
        }
    }

    void cxDeleteComponent(CScrBaseComponentView component) {
        // Remove this component's fields from structure
        CxfToolsView.getInstance().extractFieldsFromStructure(component.getComponentInfo(), true);

        // The fields have already gone back to the structure; then the info leaves the list and
        // the view is detached and destroyed. Last, the row deletes itself if that was its last
        // component.
        rowInfo.getComponents().remove(component.getComponentInfo());
        removeMember(component);
        component.destroy();

        removeIfEmpty();
    }

    int getRemainingColspan() {
        // Subtracts only field colspans; e.g. 4 form columns holding fields of colspan 1 and 2
        // leave 1, and the result goes negative if the fields exceed the form.
        int remainingCols = getFormView().getFormInfo().getCols();
        for (CScrBaseComponentInfo componentInfo : rowInfo.getComponents()) {
            if (componentInfo instanceof CScrFieldInfo) {
                remainingCols -= ((CScrFieldInfo)componentInfo).getColspan();
            }
        }
        return remainingCols;
    }

    @Override
    public void destroy() {
        if (getContextMenu() != null) {
            getContextMenu().destroy();
        }
        super.destroy();
    }

    void resetComponentsWidth() {
        // With form width 600 and 4 columns, a colspan 2 field gets 600*2/4 = 300 and any other
        // member 150; a column count of 0 throws ArithmeticException.
        int maxCols = getFormView().getFormInfo().getCols();
        for (Canvas canvas : getMembers()) {
            if (canvas instanceof CScrFieldView) {
                CScrFieldView field = (CScrFieldView)canvas;
                canvas.setWidth(getFormView().getWidth() * field.getFieldInfo().getColspan() / maxCols);
            } else {
                canvas.setWidth(getFormView().getWidth() / maxCols);
            }
        }
    }

    void fixColspan(int cols) {
        // Positions come from a snapshot taken before any removal. E.g. cols 2 with [field colspan
        // 2, component, field] keeps the first field at colspan 1 and the component, and removes
        // the last field.
        Canvas[] members = getMembers();
        for (int i = 0; i < members.length; i++) {
            if (members[i] instanceof CScrFieldView) {
                CScrFieldView fieldView = (CScrFieldView)members[i];
                if (i < cols) {
                    fieldView.getFieldInfo().setColspan(1);
                    resetComponentsWidth();
                } else {
                    removeMember(fieldView);
                    // The removed field's info leaves the row's component list and its fields
                    // return to the structure.
                    CxfToolsView.getInstance().extractFieldsFromStructure(fieldView.getFieldInfo(), true);
                    rowInfo.getComponents().remove(fieldView.getFieldInfo());
                }
            } else { // not a field but a component
                CScrBaseComponentView componentView = (CScrBaseComponentView)members[i];

                if (i < cols) {
                    resetComponentsWidth();
                } else {
                    removeMember(componentView);
                    rowInfo.getComponents().remove(componentView.getComponentInfo());
                }
            }
        }
    }

    @Override
    public CScrComponentControler getComponentControler() {
        return componentControler;
    }
}
