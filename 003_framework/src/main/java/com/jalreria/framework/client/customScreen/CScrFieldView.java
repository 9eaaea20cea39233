/*
 * Design view for a form field. It shows a label built from the field info and adds a properties
 * item after the inherited delete item. The properties dialog receives the field's properties plus
 * a column limit taken from the row. When the dialog returns, its values are written into the
 * field info, the label is rebuilt, and the row columns and form widths are recomputed.
 */
package com.jalreria.framework.client.customScreen;

import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.menu.events.MenuItemClickEvent;

import java.util.List;
import java.util.Map;

public class CScrFieldView extends CScrBaseComponentView {

    /**
     * menu items.
     */
    private List<MenuItem> menuItems;

    /**
     * menuitem to show field properties.
     */
    private MenuItem propertiesItem;

    /**
     * constructor.
     * 
     * @param fieldInfo
     *            field infos
     */
    @Deprecated
    CScrFieldView(CScrFieldInfo fieldInfo) {
        super(fieldInfo);
        setContents(getFieldLabel());
        setBackgroundColor(CScrConstants.BG_COLOR_FIELD);
        if (((CScrFieldInfo) getComponentInfo()).isRequired()) {
            // Required fields replace the base view's dotted border with a solid one.
            setBorder(CScrConstants.BORDER_SOLID);
        }
    }

    /**
     * return label for field.
     * 
     * @return computed label
     */
    private String getFieldLabel() {
        // Example: with no forced title, title "Name", group "G", colspan 2, rowspan 1 and
        // required set, the label is "<b>Name (G) (2) * </b>"; with rowspan 3 and not required it
        // is "Name (G) (2/3)".
        CScrFieldInfo fieldInfo = (CScrFieldInfo) getComponentInfo();
        StringBuilder result = new StringBuilder();
        if ((fieldInfo.getForcedTitle() != null) && (fieldInfo.getForcedTitle().trim().length() > 0)) {
            result.append(fieldInfo.getForcedTitle());
        } else {
            result.append(getComponentInfo().getTitle());
        }
        // The group must be non-null here, because it is trimmed without a null check.
        if (getComponentInfo().getGroupe().trim().length() > 0) {
            result.append(" (").append(getComponentInfo().getGroupe()).append(")");
        }
        result.append(" (").append(fieldInfo.getColspan());
        if (fieldInfo.getRowspan() > 1) {
            // The rowspan appears only when it is above 1, so the default single-row case shows
            // just the colspan.
            result.append("/").append(fieldInfo.getRowspan());
        }
        result.append(")");
        if (fieldInfo.isRequired()) {
            // Inserting at position 0 wraps the whole label, group and spans included, in bold.
            result.insert(0, "<b>");
            result.append(" * </b>");
        }

        return result.toString();
    }

    /**
     * (non-Javadoc).
     * 
     * @see com.jalreria.framework.client.customScreen.CScrBaseComponentView#getContextMenuOptions()
     */
    @Override
    public List<MenuItem> getContextMenuOptions() {
        if (menuItems == null) {
            // This reuses the base class's cached list, so delete stays first and properties comes
            // second. This class keeps its own field so the item is added only once.
            menuItems = super.getContextMenuOptions();
            propertiesItem = new MenuItem(CxfTraductClient.getString("cxsCustomScreen.fieldProperties"));
            propertiesItem.addClickHandler(this);
            menuItems.add(propertiesItem);
        }
        return menuItems;
    }

    /**
     * (non-Javadoc).
     * 
     * @see com.smartgwt.client.widgets.menu.events.ClickHandler#onClick(com.smartgwt.client.widgets.menu.events.MenuItemClickEvent)
     */
    @Override
    public void onClick(final MenuItemClickEvent event) {
        if (event.getSource() == propertiesItem) {
            // Any other item, including delete, goes to the base handler, so deletion keeps
            // working.
            showProperties();
        } else {
            super.onClick(event);
        }
    }

    /**
     * display properties for form dynamic field.
     */
    private void showProperties() {
        Map<String, Object> properties = getFieldInfo().getProperties();
        // The dialog's column limit is the row's free columns plus the columns this field already
        // uses; with 1 free and colspan 2 it is 3. getProperties builds a new map, so adding this
        // key does not touch the field info.
        properties.put("maxCols", getRowView().getRemainingColspan() + getFieldInfo().getColspan());
        // setProperties parses colspan and rowSpan with Integer.parseInt, so the returned values
        // must contain both as numbers or the update throws.
        new WinPropertiesDynamicFormField(CxfTraductClient.getString("cxsCustomScreen.fieldProperties"), properties,
            new IMapCallback() {
                /**
                 * (non-Javadoc).
                 * 
                 * @see com.jalreria.framework.client.gwtrpc.IMapCallback#execute(java.util.Map)
                 */
                @Override
                public void execute(Map<String, Object> values) {
                    // update field info.
                    getFieldInfo().setProperties(values);

                    // update field view.
                    CScrFieldView.this.setContents(getFieldLabel());
                    // The colspan or rowspan may have changed, so the row's columns and the form's
                    // component widths are recomputed.
                    updateContent();
                }
            });
    }

    /**
     * (non-Javadoc).
     * 
     * @see com.jalreria.framework.client.customScreen.CScrBaseComponentView#updateContent()
     */
    @Override
    protected void updateContent() {
        // Row columns are reset before the form widths, since the widths are recalculated from the
        // row layout.
        getRowView().resetCols();
        getRowView().getFormView().resetComponentsWidth();
    }

    /**
     * return field info with cast.
     * 
     * @return field info
     */
    public CScrFieldInfo getFieldInfo() {
        return (CScrFieldInfo) getComponentInfo();
    }

    /**
     * (non-Javadoc).
     * 
     * @see com.jalreria.framework.client.customScreen.CScrBaseComponentView#copyToComponentInfo(com.jalreria.framework.client.customScreen.
     *      CScrBaseComponentInfo)
     */
    @Override
    protected void copyToComponentInfo(CScrBaseComponentInfo baseComponentInfo) {
        // The target must be a CScrFieldInfo, or the cast below throws; the required flag is
        // copied after the basic fields.
        super.copyToComponentInfo(baseComponentInfo);
        // initialiser quelques autres advanced params
        ((CScrFieldInfo) baseComponentInfo).setRequired(getFieldInfo().isRequired());
    }
}
