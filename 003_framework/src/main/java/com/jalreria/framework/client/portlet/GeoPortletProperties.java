/*
 * Builds the settings window for GeoPortlet. A form holds the title, object, aggregate function
 * and property, grouping property, region and height, and a separate section holds a FilterBuilder
 * for the chosen object. The filter is created in the constructor from the initial count and cond
 * values and is rebuilt whenever the object changes. The picker icons open selection windows whose
 * callbacks write back into the form. getProperties adds the filter's criteria under cond, next to
 * the form values.
 */
package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxfSelectFieldsDS;
import com.jalreria.framework.client.business.CxsCountryDS;
import com.jalreria.framework.client.forms.CXComboBoxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXIntegerItem;
import com.jalreria.framework.client.forms.CXPickerIcon;
import com.jalreria.framework.client.forms.CXSearchSelectItem;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXSpacerItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.forms.ISearchActionsAdapter;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.ExtensionViewFactory;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.client.windows.IInitWinSelectFieldAdapter;
import com.jalreria.framework.client.windows.WinSelectAppProperty;
import com.jalreria.framework.client.windows.WinSelectField;
import com.jalreria.framework.client.windows.WinSelectProperties;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.widgets.form.FilterBuilder;
import com.smartgwt.client.widgets.form.fields.FormItemIcon;
import com.smartgwt.client.widgets.form.fields.PickerIcon;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemIconClickEvent;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;

import java.util.Map;

public class GeoPortletProperties extends WinSelectProperties {

	/**
	 * Null while no object is chosen or while its data source could not be loaded; getProperties
	 * and doChangeCountObject check for this.
	 */
	private FilterBuilder filterBuilder;
	/**
	 * Stays in the window for its whole life; only the FilterBuilder inside it is swapped.
	 */
	private HLayout filterLayout;

	public GeoPortletProperties(String title, Integer mode, Map<String, Object> initValues, IMapCallback callback) {
		super(title, mode, initValues, callback, 650, 400);

		// Filter
		SectionStack filterStack = new CXSectionStack();
		SectionStackSection filterSection = new SectionStackSection(CxfTraductClient.getString("all.condition"));
		filterSection.setShowHeader(true);
		filterSection.setResizeable(false);
		filterSection.setCanCollapse(false);
		filterSection.setExpanded(true);
		filterLayout = new HLayout();
		filterSection.addItem(filterLayout);
		filterStack.addSection(filterSection);

		// Ajoute la section du filtre à la fenêtre
		addItem(filterStack);
		// Puis peut créer le filterBuilder si un count objet est présent
		try {
			// Any failure here, including a null factory for the object name, ends the constructor
			// and leaves the condition section empty.
			String objectName = (String) initValues.get("count");
			if (objectName != null) {
				CxfGwtRpcDataSource objDS = CxfDSUtils.getDSFactory(objectName).getDS();
				filterBuilder = CXDynamicForm.createFilterBuilder(objDS);
				filterLayout.addMember(filterBuilder);
				AdvancedCriteria initCriteria = (AdvancedCriteria) initValues.get("cond");
				// Restores the condition saved under cond, so editing keeps the current filter.
				if (initCriteria != null) {
					filterBuilder.setCriteria(initCriteria);
				}
			}
		} catch (Exception e) {
			return;
		}

	}

	@Override
	protected void doInitForm() {
		CXComboBoxItem countObjectItem = CXDynamicForm.createSelectObjectNameItem(
			"count",
			CxfTraductClient.getString("all.objectName")
		);
		countObjectItem.setColSpan(3);
		// Changing the object invalidates both the filter fields and the chosen property, so
		// doChangeCountObject rebuilds them.
		countObjectItem.addChangedHandler(new ChangedHandler() {
			public void onChanged(ChangedEvent event) {
				doChangeCountObject();
			}
		});
		CXSelectItem aggFunctionItem = new CXSelectItem("aggFunc", CxfTraductClient.getString("cxfPortlet.aggregateFunction"));
		aggFunctionItem.setRequired(true);
		// Offers the same function map that GeoPortlet.doShowData uses for its column header, with
		// count preselected.
		aggFunctionItem.setValueMap(CxfClientUtils.getSummaryValues());
		aggFunctionItem.setDefaultValue("count");
		aggFunctionItem.addChangedHandler(new ChangedHandler() {
			public void onChanged(ChangedEvent event) {
				doChangeAggFunction();
			}
		});
		CXTextItem aggPropertyItem = new CXTextItem("aggProp", CxfTraductClient.getString("cxfPortlet.aggregateProperty"));
		PickerIcon aggPropertyIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler() {
			@Override
			public void onFormItemClick(FormItemIconClickEvent event) {
				// Does nothing while the item is read-only.
				if (event.getItem().getCanEdit()) doSelectAggProperty();
			}
		});
		aggPropertyItem.setIcons(new FormItemIcon[]{aggPropertyIcon});
		aggPropertyItem.setWidth(150);
		CXTextItem propertyItem = new CXTextItem("prop", CxfTraductClient.getString("all.property"));
		propertyItem.setColSpan(3);
		PickerIcon searchPropertyIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler() {
			@Override
			public void onFormItemClick(FormItemIconClickEvent event) {
				doSelectProperty();
			}
		});
		propertyItem.setIcons(new FormItemIcon[]{searchPropertyIcon});

		CXIntegerItem heightItem = new CXIntegerItem("height", CxfTraductClient.getString("all.height"));
		heightItem.setWidth(100);

		theForm.setWidth(400);
		theForm.setNumCols(4);
		theForm.setColWidths("*", 100, "*", 150);
		// count, aggFunc, aggProp, prop and region are the keys that GeoPortlet.setProperties
		// reads back; cond is added later by getProperties.
		theForm.setFields(
			new CXTextItem("title", CxfTraductClient.getString("all.titre"), "3"),
			countObjectItem,
			aggFunctionItem,
			aggPropertyItem,
			propertyItem,
			new CXSearchSelectItem("region", CxfTraductClient.getString("cxsCountry"), "3", CxsCountryDS.getInstance(), new ISearchActionsAdapter("cxsCou_id")),
			heightItem,
			new CXSpacerItem(2)
		);
		// Set after setFields so the items exist; the window needs both an object and a grouping
		// property.
		theForm.getItem("count").setRequired(true);
		theForm.getItem("prop").setRequired(true);

		// Extension
		if (ExtensionViewFactory.exists(GeoPortletProperties.class.getName())) {
			ExtensionViewFactory.get(GeoPortletProperties.class.getName()).extendWindow(this);
		}
	}

	protected void doChangeAggFunction() {
		// String.valueOf turns a missing value into the text null, so no exception is thrown;
		// choosing count clears the aggregate property.
		if ("count".equals(String.valueOf(theForm.getValue("aggFunc")))) {
			theForm.setValue("aggProp", "");
		}
	}

	/**
	 * Appelée lors du changement de la valeur countObject.
	 * Reconstruit le filtre pour le nouvel objet.
	 */
	protected void doChangeCountObject() {
		// Supprime le filterBuilder du layout
		if (filterBuilder != null) {
			// The old builder holds the previous object's fields, so it is taken off the layout
			// and marked for destruction before being replaced.
			filterLayout.removeMembers(filterBuilder);
			filterBuilder.markForDestroy();
			filterBuilder = null;
		}

		// Réinitialise la propriété
		theForm.getItem("prop").setValue("");

		// Charge l'objet associée
		String objectName = theForm.getValueAsString("count");
		// The grouping property was cleared just above because it named a field of the previous
		// object. A null factory leaves the window without a filter until another object is
		// chosen.
		IDSFactory dsFactory = CxfDSUtils.getDSFactory(objectName);
		if (dsFactory == null) return;
		CxfGwtRpcDataSource objDS = dsFactory.getDS();

		// Ajoute le filterBuilder au layout
		filterBuilder = CXDynamicForm.createFilterBuilder(objDS);
		filterLayout.addMember(filterBuilder);
	}

	/**
	 * Sélectionne la propriété.
	 */
	protected void doSelectProperty() {
		String objectName = theForm.getValueAsString("count");
		// Without an object there are no properties to choose from, so the icon does nothing.
		if (objectName == null || objectName.trim().length() == 0) {
			return;
		}
		// The callback puts the chosen property into the prop field.
		new WinSelectAppProperty(objectName,
			new IStringCallback() {
				@Override
				public void execute(String value) {
					theForm.setValue("prop", value);
				}
			});
	}

	/**
	 * Sélectionne la propriété AVEC FILTRE éventuel sur la fonction d'aggrégat.
	 */
	protected void doSelectAggProperty() {
		String objectName = theForm.getValueAsString("count");
		if (objectName == null || objectName.trim().length() == 0) {
			return;
		}
		String aggFunction = theForm.getValueAsString("aggFunc");
		if (aggFunction == null || aggFunction.trim().length() == 0) {
			return;
		}
		// count may use any property, so the general property picker opens; every other function
		// is offered only numeric fields, with linked ids hidden.
		if ("count".equals(aggFunction)) {
			new WinSelectAppProperty(objectName,
				new IStringCallback() {
					@Override
					public void execute(String value) {
						theForm.setValue("aggProp", value);
					}
				});
		} else {
			CxfGwtRpcDataSource theDS = CxfDSUtils.getDSFactory(objectName).getDS();
			CxfSelectFieldsDS fieldsDS = new CxfSelectFieldsDS(theDS, "hideLinkedIds", "onlyNumeric");
			new WinSelectField(fieldsDS, new IInitWinSelectFieldAdapter()) {
				@Override
				protected void doSelect() {
					// Reads the selProperty attribute of the selected row, writes it to aggProp on
					// the outer form and closes the picker.
					String selectValue = fieldsList.getSelectedRecord().getAttribute("selProperty");
					GeoPortletProperties.this.theForm.setValue("aggProp", selectValue);
					destroy();
				}
			};
		}
	}

	@Override
	protected Map<String, Object> getProperties() {
		Map<String, Object> properties = super.getProperties();
		// Ajoute les filtres si besoin
		if (filterBuilder != null) {
			AdvancedCriteria criteria = filterBuilder.getCriteria();
			properties.put("cond", criteria);
		}
		return properties;
	}

}
