/*
 * Properties window for ListPortlet that edits the title, object type, saved list and search
 * preferences, open parameter and height, plus a filter builder for the condition. The constructor
 * adds a condition section and seeds the filter builder from cond when count is set. Choosing
 * another object in the count combo rebuilds the filter builder and calls reloadPreferences. Both
 * preference pickers are filled by loadPreferences, which strips the object-name prefix from each
 * returned key and splits the rest into a name and two flag characters. getProperties adds the
 * filter criteria under cond, the key ListPortlet reads back.
 */
package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxfListSettingDS;
import com.jalreria.framework.client.forms.CXComboBoxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXIntegerItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceRecords;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.ExtensionViewFactory;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.client.windows.WinSelectProperties;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.widgets.form.FilterBuilder;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;

import java.util.LinkedHashMap;
import java.util.Map;

public class ListPortletProperties extends WinSelectProperties {

	/**
	 * Replaced whenever the object changes; null while no object is set or if building it failed.
	 */
	private FilterBuilder filterBuilder;
	/**
	 * Container kept so the filter builder can be swapped in place.
	 */
	private HLayout filterLayout;
	private SelectItem preferenceSelectItem;
	private SelectItem searchSelectItem;

	public ListPortletProperties(String title, Integer mode,
			Map<String, Object> initValues,
			IMapCallback callback) {
		super(title, mode, initValues, callback, 500, 300);
		
		// The condition section is fixed open and cannot be collapsed or resized, so the filter
		// builder stays visible.
		SectionStack filterStack = new CXSectionStack();
		SectionStackSection filterSection = new SectionStackSection(CxfTraductClient.getString("all.condition"));
		filterSection.setShowHeader(true);
		filterSection.setResizeable(false);
		filterSection.setCanCollapse(false);
		filterSection.setExpanded(true);
		filterLayout = new HLayout();
		filterSection.addItem(filterLayout);
		filterStack.addSection(filterSection);
		addItem(filterStack);
		
		try {
			// The object name arrives under count, the key ListPortlet.loadProperties writes.
			String objectName = (String) initValues.get("count");
			if(objectName != null) {
				CxfGwtRpcDataSource objDS = CxfDSUtils.getDSFactory(objectName).getDS();
				this.filterBuilder = CXDynamicForm.createFilterBuilder(objDS);
				this.filterLayout.addMember(filterBuilder);
	
				// The stored condition is applied only when a filter builder was created for the
				// object.
				AdvancedCriteria initCriteria = (AdvancedCriteria)initValues.get("cond");
				if(initCriteria != null)
					filterBuilder.setCriteria(initCriteria);
			}
		}
		catch(Exception e) {
			//Do nothing if the preference is not correctly configured.
		}
		
		// Relies on theForm and both select items already existing, since it reads the current
		// selections and fills the selectors.
		reloadPreferences();
	}

	@Override
	protected void doInitForm() {
		theForm.setWidth(300);
		theForm.setNumCols(2);

		// Changing the object type rebuilds the filter and both preference lists through
		// doChangeCountObject.
		CXComboBoxItem objectItem =
				CXDynamicForm.createSelectObjectNameItem("count",
						CxfTraductClient.getString("all.objectName"));
		objectItem.addChangedHandler(new ChangedHandler() {
						@Override
						public void onChanged(ChangedEvent event) {
							doChangeCountObject();
						}
					});

		// Saved list layouts, shown with the visibility and default flags that loadPreferences
		// extracts from each key.
		preferenceSelectItem = new SelectItem(
				"listParam");
		preferenceSelectItem.setTitle(CxfTraductClient
				.getString("parListe.listePref"));
		preferenceSelectItem.setEmptyPickListMessage(CxfTraductClient
				.getString("parListe.noPrefSaved"));
		// Each selector gets its own data source instance, since loadPreferences fills them with
		// different preference types.
		preferenceSelectItem.setOptionDataSource(new CxfListSettingDS());
		preferenceSelectItem.setAllowEmptyValue(true);
		preferenceSelectItem.setValueField("id");
		preferenceSelectItem.setDisplayField("name");
		preferenceSelectItem
				.setPickListFields(new ListGridField[] {
						new CXTextListField("name",
								CxfTraductClient.getString("all.name")),
						new CXTextListField("visibility",
								CxfTraductClient.getString("parListe.visibility"), 45),
						new CXTextListField("isDefault",
								CxfTraductClient.getString("button.default"), 45) });
		// Not cached, so records set by loadPreferences after an object change are shown.
		preferenceSelectItem.setCachePickListResults(false);
		preferenceSelectItem.setWidth(200);

		// Saved searches, laid out like the list selector and filled from type 3 preferences.
		searchSelectItem = new SelectItem("search");
		searchSelectItem.setTitle(CxfTraductClient
				.getString("parListe.listeSearch"));
		searchSelectItem.setEmptyPickListMessage(CxfTraductClient
				.getString("parListe.noSearchSaved"));
		searchSelectItem.setOptionDataSource(new CxfListSettingDS());
		searchSelectItem.setAllowEmptyValue(true);
		searchSelectItem.setValueField("id");
		searchSelectItem.setDisplayField("name");
		searchSelectItem.setPickListFields(new ListGridField[] {
				new CXTextListField("name", 
						CxfTraductClient.getString("all.name")),
				new CXTextListField("visibility", 
						CxfTraductClient.getString("parListe.visibility"), 45),
				new CXTextListField("isDefault", 
						CxfTraductClient.getString("button.default"), 45) 
		});
		searchSelectItem.setCachePickListResults(false);
		searchSelectItem.setWidth(200);

		theForm.setFields(new CXTextItem("title",
				CxfTraductClient.getString("all.titre")), objectItem, preferenceSelectItem,
						searchSelectItem, 
						new CXTextItem("openParam", CxfTraductClient.getString("all.parameters")),
				new CXIntegerItem("height", CxfTraductClient.getString("all.height")));
		
		theForm.getItem("title").setRequired(true);
		theForm.getItem("count").setRequired(true);
		
		// Lets an extension registered under this class name add to the window after the standard
		// fields.
		if (ExtensionViewFactory.exists(ListPortletProperties.class
				.getName()))
			ExtensionViewFactory.get(
					ListPortletProperties.class.getName())
					.extendWindow(this);
	}

	/**
	 * Handler called when the selected type of object has changed
	 * Update the search criteria and the available preferences 
	 */
	protected void doChangeCountObject() {
		// The old builder is removed from the layout and marked for destruction before a new one
		// is made, so only one is shown.
		if (this.filterBuilder != null) {
			this.filterLayout.removeMembers(this.filterBuilder);
			this.filterBuilder.markForDestroy();
			this.filterBuilder = null;
		}
		
		String objectName = theForm.getValueAsString("count");
		
		// An object with no data source factory leaves the window without a filter and without
		// reloading preferences.
		IDSFactory dsFactory = CxfDSUtils.getDSFactory(objectName);
		if (dsFactory == null)
			return;
		CxfGwtRpcDataSource objDS = dsFactory.getDS();
		this.filterBuilder = CXDynamicForm.createFilterBuilder(objDS);
		this.filterLayout.addMember(this.filterBuilder);

		((CxfGenericGwtRpcDataSource) dsFactory.getDS())
				.getServiceAsync().getLinkedFields(objectName,
						new CxfAsyncCallback<Map<String,String>>() {
							@Override
							protected void doOnSuccess(Map<String,String> result) {
								// A null result leaves the combo choices unchanged.
								if (result == null)
									return;
								// LinkedHashMap keeps the returned order and puts the blank entry
								// last, unless the result already has an empty key, which then
								// keeps its place.
								LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
								linkedHashMap.putAll(result);
								linkedHashMap.put("", "");
								theForm.getItem("count").setValueMap(linkedHashMap);
							}
						});

		// Runs at once, without waiting for the linked fields to arrive.
		reloadPreferences();
	}

	void reloadPreferences() {
		// Type 1 holds list layouts and type 3 saved searches, the same types ListPortlet looks
		// up; the current selections are passed so they can be reselected.
		loadPreferences(1, preferenceSelectItem,
				(String) theForm.getValues().get("listParam"));
		loadPreferences(3, searchSelectItem,
				(String) theForm.getValues().get("search"));

	}

	private void loadPreferences(Integer prefType,
			final SelectItem theSelectItem, final String selectValue) {
		// The callback cuts the pattern's length off each returned key, so the keys are expected
		// to start with the pattern.
		CXServicesUtils.getPreferenceService().getPrefValues(
				prefType, getFavoriPattern(), new CxfAsyncCallback<Map<String,String>>(false) {
	                @Override
	                protected void doOnSuccess(Map<String,String> result) {
						if(result == null) return;
						
						String[] keys = result.keySet().toArray(new String[result.size()]); 
						
						ListGridRecord[] values = new ListGridRecord[keys.length];
						
						// With count Order the prefix is 6 characters, so key Order.myList.10
						// gives myList.10: id and name myList, visibility 1 and isDefault 0. A key
						// Order.myList has no dot after the prefix, becomes myList.00 and gets
						// both flags 0.
						int prefix = getFavoriPattern().length();
						for (int i = 0; i < keys.length; i++) {
							String value = keys[i].substring(prefix);
							if (value.indexOf('.') == -1)
								value += ".00";
							values[i] = new ListGridRecord();
							// Splitting at the last dot keeps names that contain dots whole, so
							// a.b.10 gives a.b.
							values[i].setAttribute("id", value.substring(0, value.lastIndexOf('.')));
							values[i].setAttribute("name", value.substring(0, value.lastIndexOf('.')));
							value = value.substring(value.lastIndexOf('.') + 1);
							values[i].setAttribute(
									"visibility", value.substring(0, 1));
							values[i].setAttribute(
									"isDefault", value.substring(1, 2));
						}
	                    // The option data source is cast to the client records type so the
	                    // computed records can be set directly, then fetchData reloads the picker.
	                    CxfClientDataSourceRecords dsSelect = ((CxfClientDataSourceRecords)theSelectItem.getOptionDataSource());
	                    dsSelect.setData(values);
	                    theSelectItem.fetchData();
	                    
						if (selectValue != null) {
							// A value with a dot is taken to end in a dot and two flags, so its
							// last three characters are cut: myList.10 becomes myList.
							if (selectValue.indexOf('.') != -1)
								theSelectItem.setValue(selectValue
										.substring(0, selectValue.length() - 3));
							else
								theSelectItem.setValue(selectValue);
						} else {
							// With no prior selection the selector is cleared.
							theSelectItem.clearValue();
						}
					}
				});
	}

	/**
	 * Prefix for preference keys of the chosen object: Order gives Order.
	 */
	protected String getFavoriPattern() {
		return theForm.getValues()
				.get("count") + ".";
	}

	@Override
	protected Map<String, Object> getProperties() {
		Map<String, Object> properties = super.getProperties();
		// The criteria are added under cond only when a filter builder exists.
		if(filterBuilder != null)
			properties.put("cond", filterBuilder.getCriteria());
		return properties;
	}
}
