/*
 * Shows a dialog in which the user builds a dotted property path on an application object, and can
 * first pick the object when canChangeObject is set. The path lives only in propertyLabel.
 * Double-clicking a row, the delete button and a change of object each edit that path and then
 * call loadFieldsList. loadFieldsList asks the object's RPC service for the properties found at
 * objectName plus the path, and loads them into the grid's data source cache. canDrillDown, set by
 * each load, decides whether the next double-click appends a segment or replaces the last one;
 * doSelect hands the finished path to the callback.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxfSelectFieldsDS;
import com.jalreria.framework.client.business.CxfValidatorsDS;
import com.jalreria.framework.client.customScreen.CxfSkinMap;
import com.jalreria.framework.client.forms.CXComboBoxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXButton;
import com.jalreria.framework.client.widgets.CXHLayout;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.shared.info.CxsCustomAttributeInfo;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.SortDirection;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.events.DoubleClickEvent;
import com.smartgwt.client.widgets.events.DoubleClickHandler;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.LayoutSpacer;
import com.smartgwt.client.widgets.layout.VLayout;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WinSelectAppProperty extends WinSelect implements ClickHandler {
	
	/**
	 * Holds the current dotted path below the object, such as "a.b"; the empty string means the
	 * object root.
	 */
	protected Label propertyLabel;
	/**
	 * Grid whose rows are replaced by loadFieldsList each time the path or the object changes.
	 */
	protected CXListGrid fieldsList;

	private final IStringCallback callback;

	/**
	 * Object whose properties are listed; null or empty makes loadFieldsList clear the grid, and
	 * it is replaced by the combo box when canChangeObject is true.
	 */
	private String objectName;
	/**
	 * True only after the last load returned at least one property; false after an empty result, a
	 * missing DS factory or an empty object, so a leaf property has nothing to drill into.
	 */
	private boolean canDrillDown;
	/**
	 * When true, the object selector is shown and doSelect prefixes the result with the object
	 * name.
	 */
	private boolean canChangeObject;

	public WinSelectAppProperty(String objectName, IStringCallback callback) {
		this(objectName, false, callback);
	}
	
	public WinSelectAppProperty(String objName, boolean canChangeObject, IStringCallback callback) {
		super(null, 480, 350);
		
		this.objectName = objName;
		this.canChangeObject = canChangeObject;
		this.callback = callback;
		
		// The object name is left out of the title when it can change or is unknown, since it
		// would go stale or be missing.
		if(canChangeObject || this.objectName == null) {
			this.setTitle(CxfTraductClient.getString("all.properties"));
		}else{
			this.setTitle(CxfTraductClient.getString(objectName) + " - " + CxfTraductClient.getString("all.properties"));
		}

		VLayout mainLayout = new VLayout();
		mainLayout.setPadding(10);
		mainLayout.setMembersMargin(10);
		this.addItem(mainLayout);
		
		if(canChangeObject) {
			CXDynamicForm selectObjectForm = new CXDynamicForm();
			selectObjectForm.setWidth("300px");
			selectObjectForm.setColWidths("*", 230);
			CXComboBoxItem selectObjectItem = CXDynamicForm.createSelectObjectNameItem("selectObj", CxfTraductClient.getString("all.objectName"));
			selectObjectItem.cxMustChooseAValue();
			selectObjectItem.addChangedHandler(new ChangedHandler() {
				
				@Override
				public void onChanged(ChangedEvent event) {
					
					// A cleared combo box yields null, which loadFieldsList treats as no object
					// and answers by emptying the grid.
					objectName = event.getValue() == null ? null : event.getValue().toString();
					// The old path belongs to the previous object, so it is reset before the
					// reload.
					propertyLabel.setContents("");
					
					loadFieldsList();
					
				}
			});
			selectObjectForm.setItems(selectObjectItem);
			
			// A preset object is shown as the combo's starting value; the constructor's
			// loadFieldsList call then loads it.
			if(this.objectName != null){
				selectObjectItem.setDefaultValue(objectName);
			}
			
			mainLayout.addMember(selectObjectForm);
			
		}
		
		Label titleLabel = new Label(CxfTraductClient.getString("all.fieldName"));
		titleLabel.setAutoFit(true);
		titleLabel.setStyleName("colorText");
		titleLabel.setValign(VerticalAlignment.CENTER);
		
		this.propertyLabel = new Label("");
		this.propertyLabel.setValign(VerticalAlignment.CENTER);
		this.propertyLabel.setStyleName("colorText enGras");

		CXButton buttonDelete = new CXButton(CxfTraductClient.getString("button.delete"));
		buttonDelete.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				// Removes the last path segment: "a.b.c" becomes "a.b", and "a" or an empty path
				// becomes "".
				String contents = propertyLabel.getContents();
				if (contents == null || contents.indexOf('.') == -1) {
					contents = "";
				}else{
					contents = contents.substring(0, contents.lastIndexOf('.'));
				}
				propertyLabel.setContents(contents);
				
				loadFieldsList();
			}
		});
		buttonDelete.setAutoFit(false);
		buttonDelete.setWidth(70);
		buttonDelete.setLayoutAlign(VerticalAlignment.CENTER);
		
		CXHLayout propertyLayout = new CXHLayout(true, 5, new Canvas[] { titleLabel, this.propertyLabel, new LayoutSpacer(), buttonDelete });
		propertyLayout.setLayoutAlign(VerticalAlignment.CENTER);
		mainLayout.addMember(propertyLayout);
		
		// create the grid containing application fields with their descriptions
			
		fieldsList = new CXListGrid();
		
		// The data source only serves what loadFieldsList writes into its cache with setCacheData.
		fieldsList.setDataSource(new CxfSelectFieldsDS());
		fieldsList.setAutoFetchData(true);
		fieldsList.setShowFilterEditor(true);
		fieldsList.setFilterOnKeypress(true);
		fieldsList.setHeight("100%");
		fieldsList.setWidth("100%");
		fieldsList.setFields(new ListGridField("title", CxfTraductClient.getString("all.titre"), 150), new ListGridField("selProperty", CxfTraductClient.getString("all.fieldName"), 150), new ListGridField("selValueMap", CxfTraductClient.getString("all.description")));
		// Value lists are joined with "<br>" and can be long, so the full text is shown on hover.
		fieldsList.getField("selValueMap").setShowHover(true);
		
		fieldsList.addDoubleClickHandler(new DoubleClickHandler() {
			
			@Override
			public void onDoubleClick(DoubleClickEvent event) {
				
				if(fieldsList.getSelectedRecord() == null){
					return;
				}
				
				// After a successful load the grid lists the children of the current path, so the
				// chosen property is appended: "a" plus "b" gives "a.b".
				if(canDrillDown){
					// Drill down in navigation
					
					String property = fieldsList.getSelectedRecord().getAttribute("selProperty");
					
					String contents = propertyLabel.getContents();
					if (contents != null && contents.length() > 0) {
						contents = contents + "." + property;
					} else {
						contents = property;
					}
					
					propertyLabel.setContents(contents);
				}else{
					// Replace the last level of the navigation path
					String contents = propertyLabel.getContents();
					if (contents == null || contents.indexOf('.') == -1) {
						contents = "";
					}else{
						contents = contents.substring(0, contents.lastIndexOf('.'));
					}
					
					String property = fieldsList.getSelectedRecord().getAttribute("selProperty");
					
					if (contents.length() > 0) {
						contents = contents + "." + property;
					} else {
						contents = property;
					}
					
					propertyLabel.setContents(contents);
				}
				
				loadFieldsList();
				
			}
		});

		mainLayout.addMember(this.fieldsList);
		
		// Initial load; with no object name this only clears the grid.
		this.loadFieldsList();
	}
	
	
	private void loadFieldsList() {
		
		// Clears both the cached rows and the filter, so no rows from an earlier object stay
		// visible.
		if(CxfClientUtils.isValeurVide(this.objectName)){
			this.objectName = null;
			this.fieldsList.getDataSource().setCacheData(new Record[0]);
			this.fieldsList.invalidateCache();
			this.fieldsList.clearCriteria();
			this.canDrillDown = false;
			return;
		}
		
		// The request path is the object name followed by the current path, such as "obj.a.b", or
		// just "obj" at the root.
		StringBuilder sb = new StringBuilder(this.objectName);
		
		String contents = this.propertyLabel.getContents();
		if (contents != null && contents.length() > 0) {
			sb.append(".").append(contents);
		} 
		
		IDSFactory dSFactory = CxfDSUtils.getDSFactory(this.objectName);
		if(dSFactory == null){
			this.canDrillDown = false;
			return;
		}
		
		// The factory's DS must be a CxfGenericGwtRpcDataSource, or this cast throws.
		CxfGenericGwtRpcServiceAsync serviceAsync = ((CxfGenericGwtRpcDataSource)(dSFactory.getDS())).getServiceAsync();
		
		serviceAsync.getProperties(sb.toString(), new CxfAsyncCallback<Map<String, String>>(true) {
			
			@Override
			protected void doOnSuccess(Map<String, String> result) {
				
				// On an empty answer the grid keeps its previous rows and only canDrillDown drops;
				// the double-click handler relies on this to replace the leaf segment.
				if(result == null || result.isEmpty()){
					canDrillDown = false;
					return;
				}
				
				Iterator<String> propertiesSet = result.keySet().iterator();
				
				ListGridRecord[] data = new ListGridRecord[result.size()];
				
				// Rows follow the map's key order; the sort by title further down fixes the
				// display order. Each "id" is the row's index.
				for(int i = 0; i < data.length; i++){
					String property = propertiesSet.next();
					
					data[i] = new ListGridRecord();
					data[i].setAttribute("id", i);
					data[i].setAttribute("selProperty", property);
					
					String title = result.get(property);
					
					// A title may carry a value mapping in the form "title{value,value,...}"
					if (title.indexOf("{") == -1) {
						data[i].setAttribute("title", title);
						data[i].setAttribute("selValueMap", "");						
					} else {
						// For "Status{Open,Closed}" the title becomes "Status", and the text
						// between the first "{" and the last character becomes "Open<br>Closed".
						data[i].setAttribute("title", title.substring(0, title.indexOf("{")));
						title = title.substring(title.indexOf("{") + 1, title.length() - 1);
						data[i].setAttribute("selValueMap", title.replaceAll(",", "<br>"));
					}
				}
				
				// Display the custom attributes fields
				
				/**
				 * Completing the data with custom attributes (CxsCustomAttributeInfo)
				 */
				String contents = propertyLabel.getContents();
				
				// Custom attributes are added only at the object root, never below a path.
				if (contents == null || contents.trim().length() == 0) {
				
					List<CxsCustomAttributeInfo> customAttributes = CxfSkinMap.getCustomAttributes(objectName);
					if(customAttributes != null && !customAttributes.isEmpty()){
						
						// The property rows are copied first and the custom attributes follow
						// them, with ids continuing from data.length.
						ListGridRecord[] newData = new ListGridRecord[data.length + customAttributes.size()];
						for(int i = 0; i < data.length; i++){
							newData[i] = data[i];
						}
						
						for(int i = 0; i < customAttributes.size(); i++){
							CxsCustomAttributeInfo customAttributeInfo = customAttributes.get(i);
							
							newData[data.length + i] = new ListGridRecord();
							newData[data.length + i].setAttribute("id", data.length + i);
							// The "_CA_" prefix plus the attribute id marks the row as a custom
							// attribute in the path that is returned.
							newData[data.length + i].setAttribute("selProperty", "_CA_" + customAttributeInfo.getId());
							
							String attrTitle = CxfTraductClient.getKeyWithDefaultValue(customAttributeInfo.getAsKey(), customAttributeInfo.getNom());
							
							newData[data.length + i].setAttribute("title", attrTitle);
							
							// Value lists show the index of each value, such as "0=Low<br>1=High";
							// with no values selValueMap stays unset.
							String[] values = CxfValidatorsDS.getValuesAsList(customAttributeInfo.getValidator());
							if(values != null){
								StringBuilder sbValuesMap = new StringBuilder();
								for(int j = 0; j < values.length; j++){
									String value = values[j];
									
									if(sbValuesMap.length() > 0) sbValuesMap.append("<br>");
									
									sbValuesMap.append(j).append("=").append(value);
								}
								newData[data.length + i].setAttribute("selValueMap", sbValuesMap.toString());
							}
						}
						
						data = newData;
					}
				}
				
				// The cache is replaced before invalidateCache so that the grid fetches the new
				// rows again; clearCriteria drops any filter text left from the previous level.
				fieldsList.getDataSource().setCacheData(data);
				
				fieldsList.sort("title", SortDirection.ASCENDING);				
				
				fieldsList.invalidateCache();
				fieldsList.clearCriteria();
				
				// Set only here, at the end of a non-empty load, so drill-down is allowed only
				// where children were found.
				canDrillDown = true;
			}
		});

	}


	@Override
	protected boolean canSelect() {
		// Selection needs a non-empty path; the object alone is not enough.
		String contents = this.propertyLabel.getContents();
		if(contents != null && contents.length() > 0)
			return true;
		else
			return false;
	}

	@Override
	protected void doSelect() {
		if(this.callback != null){
			if(this.canChangeObject){
				// The result is "objectName.path" here, because the caller cannot know which
				// object the user picked.
				this.callback.execute(new StringBuilder(String.valueOf(this.objectName)).append(".").append(this.propertyLabel.getContents()).toString());
			}else{
				this.callback.execute(this.propertyLabel.getContents());
			}
		}
		super.doSelect();
	}

}
