/*
 * Keeps the screen designer's toolbox, a single vertical stack of draggable component views that
 * the user drags onto a screen. initComponents fills it from a DynamicFormItemsManager and from
 * the custom attributes held by CxfSkinMap. The extractFieldsFromStructure overloads put back the
 * items an existing screen holds, and extractFieldInfo and extractWidgetInfo take matching items
 * out and copy their properties into the placed infos. After each change, checkComponentsList
 * rebuilds the stack in code order, and the drag handlers defer that rebuild through scheduleFix
 * until the mouse button is released.
 */
package com.jalreria.framework.client.customScreen;

import com.jalreria.framework.client.business.CxuDynamicTableDS;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.DynamicFormItemsManager;
import com.jalreria.framework.shared.info.CxsCustomAttributeInfo;
import com.google.gwt.core.client.Scheduler;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.util.EventHandler;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.BrowserEvent;
import com.smartgwt.client.widgets.events.DragRepositionStopEvent;
import com.smartgwt.client.widgets.events.DragRepositionStopHandler;
import com.smartgwt.client.widgets.events.DropEvent;
import com.smartgwt.client.widgets.events.DropHandler;
import com.smartgwt.client.widgets.events.DropOutEvent;
import com.smartgwt.client.widgets.events.DropOutHandler;
import com.smartgwt.client.widgets.layout.VStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Listens to its own reposition-stop, drop and drop-out events; one shared instance is reached
 * through getInstance.
 */
public class CxfToolsView extends VStack implements DropHandler, DragRepositionStopHandler, DropOutHandler {
    private static CxfToolsView instance       = null;

    /**
     * Drag target and its parent as they were when scheduleFix ran, read later by
     * checkComponentsList.
     */
    private Canvas              dragTarget       = null;
    private Canvas              dragTargetParent = null;


    public CxfToolsView() {
        super(0);
        setWidth(300);
        setOverflow(Overflow.AUTO);
        setMemberOverlap(-3);
        setMargin(3);
        setCanAcceptDrop(true);
        addDragRepositionStopHandler(this);
        addDropHandler(this);
        addDropOutHandler(this);
    }

    public static CxfToolsView getInstance() {
        // Created lazily on first call; destroy resets it to null so the next call builds a fresh
        // toolbox.
        instance = (instance == null ? new CxfToolsView() : instance);
        return instance;
    }

    public CxfToolsView initComponents(DynamicFormItemsManager formItemsManager) {
        // Removes and destroys every existing member first, so calling this again replaces the
        // toolbox instead of adding to it.
        Canvas childToToolsList = getMember(0);
        while (childToToolsList != null) {
            removeMember(childToToolsList);
            childToToolsList.destroy();
            childToToolsList = getMember(0);
        }

        addMember(CScrDesignBuilder.INSTANCE.buildBlankView(new CScrBlankInfo()));
        addMember(CScrDesignBuilder.INSTANCE.buildHTMLCanvasView(new CScrHTMLCanvasInfo()));
        addMember(CScrDesignBuilder.INSTANCE.buildURLButtonView(new CScrURLButtonInfo()));
        
        for (CScrBaseComponentInfo componentInfo : formItemsManager.getFormItems()) {
            addMember(CScrDesignBuilder.INSTANCE.buildComponentView(componentInfo));
        }
        for (CScrWidgetInfo widgetInfo : formItemsManager.getWidgets()) {
            addMember(CScrDesignBuilder.INSTANCE.buildWidgetView(widgetInfo));
        }
        //add custom attributes
        List<CxsCustomAttributeInfo> customAttributes =
                CxfSkinMap.getCustomAttributes(formItemsManager.getDS().getCxObjectName());
        // Each custom attribute becomes a field view with id "_CA_" plus the attribute id, so
        // attribute 12 gives "_CA_12", titled by its translation key or else by its name.
        if (customAttributes != null && !customAttributes.isEmpty()) {
            for (CxsCustomAttributeInfo customAttributeInfo : customAttributes) {
                CScrFieldInfo customFieldInfo = new CScrFieldInfo();
                customFieldInfo.setId("_CA_" + customAttributeInfo.getId());
                String attrTitle = CxfTraductClient.getKeyWithDefaultValue(customAttributeInfo.getAsKey(), customAttributeInfo.getNom());
                customFieldInfo.setTitle(attrTitle);
                customFieldInfo.setVisualComposant(customAttributeInfo.getVisualComponent());
                customFieldInfo.setGroupe("cxsCustomAttribute");
                addMember(CScrDesignBuilder.INSTANCE.buildComponentView(customFieldInfo));
            }
        }
        
        //add all lists
        if(formItemsManager.getDS() instanceof CxuDynamicTableDS){
            // Only a CxuDynamicTableDS exposes foreign fields; each becomes a list component keyed
            // by the field name and titled with its description.
            Map<String, String> foreignFieldMap = ((CxuDynamicTableDS)formItemsManager.getDS()).getAllForeignFieldDesc();
            for (String foreignFieldName : foreignFieldMap.keySet()) {
                CScrListInfo listComponent = new CScrListInfo();
                listComponent.setId(foreignFieldName);
                listComponent.setTitle(foreignFieldMap.get(foreignFieldName));
                addMember(CScrDesignBuilder.INSTANCE.buildComponentView(listComponent));
            }
        }
        
        checkComponentsList(null);
        return this;
    }

    /**
     * Captures the drag target and its parent now, before the drop moves it, so a drag must be
     * under way. Then it polls every 100 ms while the left button is down, runs
     * checkComponentsList once with the event and stops.
     */
    private void scheduleFix(final BrowserEvent<?> event) {
        dragTarget = EventHandler.getDragTarget();
        dragTargetParent = dragTarget.getParentCanvas();
        Scheduler.get().scheduleFixedDelay(new Scheduler.RepeatingCommand() {
            @Override
            public boolean execute() {
                if (event != null && event.isLeftButtonDown()) {
                    // the mouse button is still held, retry later
                    return true;
                }
                checkComponentsList(event);
                return false;
            }
        }, 100);
    }

    /**
     * With a null event or a reposition stop, empties the stack, sorts the views by code and adds
     * them back. Views that forbid multiple instances are always kept. Of those that allow them,
     * only the first of each class survives, so two blank views shrink to one. For a drop or
     * drop-out, it rebuilds only if the recorded target is a component view whose recorded parent
     * was not this toolbox.
     */
    private void checkComponentsList(BrowserEvent<?> event) {
        if (event == null || event instanceof DragRepositionStopEvent) {
            List<CScrBaseComponentView> membersList = new ArrayList<CScrBaseComponentView>();
            while (getMember(0) != null) {
                CScrBaseComponentView member = ((CScrBaseComponentView) getMember(0));
                membersList.add(member);
                removeMember(member);
            }
            Collections.sort(membersList, new Comparator<CScrBaseComponentView>() {
                public int compare(CScrBaseComponentView o1, CScrBaseComponentView o2) {
                    // Lexicographic by code; the sort is stable, so equal codes keep their
                    // previous order.
                    return o1.getCode().equals(o2.getCode()) ? 0 : o1.getCode().compareTo(o2.getCode());
                }
            });

            List<Class> componentClasses = new ArrayList<Class>();
            for (CScrBaseComponentView member : membersList) {
                if (!member.getComponentInfo().isAlowMultipleInstances()) {
                    addMember(member);
                } else if (componentClasses.contains(member.getClass())) {
                    member.destroy();
                } else {
                    addMember(member);
                    componentClasses.add(member.getClass());
                }
            }
        } else if (dragTarget instanceof CScrBaseComponentView && dragTargetParent != this) {
            checkComponentsList(null);
        }
    }

    @Override
    public void onDragRepositionStop(final DragRepositionStopEvent event) {
        scheduleFix(event);
    }

    @Override
    public void onDrop(final DropEvent event) {
        // The cast assumes anything dragged is a component view. A row losing the component
        // removes itself when empty and recomputes its columns.
        CScrBaseComponentView dragTarget = (CScrBaseComponentView) EventHandler.getDragTarget();
        Canvas parentElement = dragTarget.getParentCanvas();
        if (parentElement != null && parentElement instanceof CScrRowView) {
            CScrRowView parentRowView = (CScrRowView) parentElement;
            parentRowView.removeIfEmpty();
            parentRowView.resetCols();
        }
        // A drag that started in the toolbox is cancelled, so reordering inside it never counts as
        // a drop.
        if (parentElement == this) {
            event.cancel();
        } else {
            // A multi-instance component dropped back is destroyed, since the toolbox keeps its
            // own template of that class; any other kind is re-sorted after release.
            if (dragTarget.getComponentInfo().isAlowMultipleInstances()) {
                if (dragTarget.getParentCanvas() != null) {
                    dragTarget.removeFromParent();
                }
                dragTarget.destroy();
            } else {
                scheduleFix(event);
            }
        }
    }

    @Override
    public void onDropOut(final DropOutEvent event) {
        scheduleFix(event);
    }

    @Override
    public void destroy() {
        // Clears the singleton first so getInstance never returns a destroyed widget.
        instance = null;
        super.destroy();
    }

    /**
     * Inserts a new view built from the same component info at the original's position;
     * single-instance components are ignored.
     */
    public void duplicate(CScrBaseComponentView designComponent) {
        if (designComponent.getComponentInfo().isAlowMultipleInstances()) {
            addMember(CScrDesignBuilder.INSTANCE.buildComponentView(designComponent.getComponentInfo()), getMemberNumber(designComponent));
        }
    }

    /**
     * Nested calls pass false so the rebuild runs once, at the level that asked for it.
     */
    public void extractFieldsFromStructure(CScrSectionInfo sectionInfo) {
        for (CScrFormInfo formInfo : sectionInfo.getForms()) {
            extractFieldsFromStructure(formInfo, false);
        }
        checkComponentsList(null);
    }

    public void extractFieldsFromStructure(CScrFormInfo formInfo, boolean checkComponentList) {
        for (CScrRowInfo rowInfo : formInfo.getRows()) {
            extractFieldsFromStructure(rowInfo, false);
        }
        for (CScrWidgetInfo widgetInfo : formInfo.getWidgets()) {
            extractFieldsFromStructure(widgetInfo, false);
        }
        if (checkComponentList) {
            checkComponentsList(null);
        }
    }

    public void extractFieldsFromStructure(CScrRowInfo rowInfo, boolean checkComponentList) {
        for (CScrBaseComponentInfo componentInfo : rowInfo.getComponents()) {
            extractFieldsFromStructure(componentInfo, false);
        }
        if (checkComponentList) {
            checkComponentsList(null);
        }
    }

    /**
     * Field, widget and list infos each get a fresh view; any other kind adds nothing.
     */
    public void extractFieldsFromStructure(CScrBaseComponentInfo componentInfo, boolean checkComponentList) {
        if (componentInfo instanceof CScrFieldInfo) {
            addMember(CScrDesignBuilder.INSTANCE.buildFieldView((CScrFieldInfo) componentInfo));
        } else if (componentInfo instanceof CScrWidgetInfo) {
            addMember(CScrDesignBuilder.INSTANCE.buildWidgetView((CScrWidgetInfo) componentInfo));
        } else if (componentInfo instanceof CScrListInfo) {
            addMember(CScrDesignBuilder.INSTANCE.buildListView((CScrListInfo) componentInfo));
        }
        if (checkComponentList) {
            checkComponentsList(null);
        }
    }

    /**
     * removes the component from the tools list and copies its properties
     * to the provided component info. Used to match the tools component with
     * the one from the hierarchy.
     *
     * @param componentInfo
     */
    public void extractFieldInfo(CScrBaseComponentInfo componentInfo) {
        // get the corresponding component from the tools list
        Canvas toolsComponent = getMember(0);
        // For each field or list view whose info id equals the given id, copies the view's
        // properties into componentInfo and removes the view. Other views are passed over, and
        // with no match componentInfo is unchanged.
        for (int i = 0; toolsComponent != null; i++) {
            CScrBaseComponentInfo toolboxComponentInfo = null;
            if (toolsComponent instanceof CScrFieldView) {
                toolboxComponentInfo = ((CScrFieldView) toolsComponent).getComponentInfo();
            }
            if (toolsComponent instanceof CScrListView) {
                toolboxComponentInfo = ((CScrListView) toolsComponent).getComponentInfo();
            }
            if (toolboxComponentInfo != null && toolboxComponentInfo.getId().equals(componentInfo.getId())) {
                ((CScrBaseComponentView) toolsComponent).copyToComponentInfo(componentInfo);
                removeMember(toolsComponent);
            }
            toolsComponent = getMember(i + 1);
        }
    }

    /**
     * removes the widget from the tools list and copies its properties to
     * the provided widget. Used to match the tools component with the one from
     * the hierarchy.
     *
     * @param widgetInfo
     */
    public void extractWidgetInfo(CScrWidgetInfo widgetInfo) {
        // get the corresponding component from the tools list
        Canvas toolsComponent = getMember(0);
        // Same walk as extractFieldInfo, but compares only widget views, by their widget info id.
        for (int i = 0; toolsComponent != null; i++) {
            if ((toolsComponent instanceof CScrWidgetView) && ((CScrWidgetView) toolsComponent).getWidgetInfo().getId().equals(widgetInfo.getId())) {
                ((CScrWidgetView) toolsComponent).copyToWidgetInfo(widgetInfo);
                removeMember((CScrWidgetView) toolsComponent);
            }
            toolsComponent = getMember(i + 1);
        }
    }

    /**
     * Goes through getInstance, so it creates the toolbox if none exists, and reports whether any
     * member is a list view.
     */
    public static boolean hasLists() {
        for (int i = 0; getInstance().getMember(i) != null; i++) {
            if (getInstance().getMember(i) instanceof CScrListView) {
                return true;
            }
        }
        return false;
    }
}
