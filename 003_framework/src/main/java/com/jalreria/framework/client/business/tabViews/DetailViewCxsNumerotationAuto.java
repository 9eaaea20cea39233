/*
 * Builds the editing form for an automatic numbering rule: an object name combo, a field name
 * item, a formula text area and a description label. Changing the object clears the field name,
 * because a field chosen earlier belongs to the old object. Outside view mode, a search picker on
 * the field name opens a field selection window over the chosen object's data source. Choosing a
 * field there writes "object.property" into the field name.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxfSelectFieldsDS;
import com.jalreria.framework.client.business.CxsNumerotationAutoDS;
import com.jalreria.framework.client.forms.CXComboBoxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXPickerIcon;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.client.windows.IInitWinSelectFieldAdapter;
import com.jalreria.framework.client.windows.WinSelectField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.form.fields.FormItemIcon;
import com.smartgwt.client.widgets.form.fields.PickerIcon;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemIconClickEvent;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;

public class DetailViewCxsNumerotationAuto extends CxfDetailViewObject
{
	//========================================================================================
	public DetailViewCxsNumerotationAuto(Object objID, int openMode, IDetailViewInit initHandler)
	{
		// Uses the shared CxsNumerotationAutoDS instance, then goes through the same path as the
		// other constructor.
		this(CxsNumerotationAutoDS.getInstance(), objID, openMode, initHandler);
	}
	
	//========================================================================================
	public DetailViewCxsNumerotationAuto(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler)
	{
		super(ds, objID, openMode, initHandler);
		
		// Logging only happens when client logging is enabled.
		if (CxfClientLog.isLogEnabled())
		{
			CxfClientLog.logEvent("CREATE DetailViewObject " + this.listDS.getCxObjectName(), "end");
		}
	}
	
	//========================================================================================
	public static class Factory implements IDetailViewFactory
	{
		//----------------------------------------------------------------------------------
		public Factory() {}

		//----------------------------------------------------------------------------------
		@Override
		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler)
		{
			// Each call builds a new view on the default numbering data source.
			return new DetailViewCxsNumerotationAuto(objID, openMode, initHandler);
		}

		//----------------------------------------------------------------------------------
		@Override
		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler)
		{
			// Same as above, but on the data source the caller supplies.
			return new DetailViewCxsNumerotationAuto(ds, objID, openMode, initHandler);
		}
	}
		
	//========================================================================================
	@Override
	protected Canvas createForm(int mode, Record theRecord)
	{
		//------------------------------------------------------------------------------
		// Canvas
		//------------------------------------------------------------------------------
		HLayout formLayout = new HLayout();
		
		//
		// Sections principales
		//------------------------------------------------------------------------------
		SectionStack sectionStack = new CXSectionStack();
		
		SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
        firstSection.setResizeable(false);  
        firstSection.setCanCollapse(true);
        
        // =============================================================================
        // Section
        // =============================================================================
        
        // Liste des objectNames
        final CXComboBoxItem objectItem = CXDynamicForm.createSelectObjectNameItem(listDS, "cxsNau_objectName");
        // Uses the generic translated "all.objectName" title in place of the field title from the
        // data source.
        objectItem.setTitle( CxfTraductClient.getString("all.objectName"));
        // Adds an empty record to the data source that supplies the combo's options.
        objectItem.getOptionDataSource().addData(new ListGridRecord());
        objectItem.addChangedHandler(new ChangedHandler() 
        {  
            @Override  
            public void onChanged(ChangedEvent event)  
            {  
            	// Sets the field name to an empty string, not null, whenever the object changes,
            	// so it can't point to a field of another object.
            	currentVm.setValue("cxsNau_fieldName", "");
            }  
        });
        
        // Proprietes
        CXTextItem propertyItem = new CXTextItem(listDS, "cxsNau_fieldName");
        // The search picker is added in every mode except view mode, so the field name stays plain
        // text in a read-only form.
        if (this.isInModeView() == false)
        {
	        PickerIcon searchPropertyIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler() 
			{
				@Override
				public void onFormItemClick(FormItemIconClickEvent event)
				{
					// All selection logic, including the check for an empty object name, is in
					// doSelectProperty.
					doSelectProperty();
				}
			});
        	propertyItem.setIcons(searchPropertyIcon);
        }
  		
    	CXDynamicForm form1 = new CXDynamicForm(listDS, this.currentVm, mode);
    	// Two columns give each of the three fields one row with its title.
    	form1.setWidth(400);
        form1.setNumCols(2);
        form1.setFields(objectItem,
        		propertyItem,
        		new CXTextAreaItem(listDS, "cxsNau_formula"));
        
        firstSection.addItem(form1);
        
        // The translated description is shown under the form, in the same section.
        firstSection.addItem(new Label(CxfTraductClient.getString("cxsNumerotationAuto.description")));
        
        firstSection.setExpanded(true);
        sectionStack.addSection(firstSection);
		
        formLayout.addMember(sectionStack);
        
        return formLayout;
	}

	/**
	 * Gets the selected value, used to set the cxfField depending on the popup choice
	 */
	void doSelectProperty()
	{
		// The object name is read when the picker is clicked; if it is null, empty or only spaces,
		// the method returns and no window opens.
		final String objectName = this.currentVm.getValueAsString("cxsNau_objectName");
		if (objectName == null || objectName.trim().length() == 0)
		{
			return;
		}

		// The data source of the chosen object comes from its registered factory, so the fields
		// offered depend on that object.
		CxfGwtRpcDataSource theDS = CxfDSUtils.getDSFactory(objectName).getDS();

		// DataSource to get all the fields
		final CxfSelectFieldsDS fieldsDS = new CxfSelectFieldsDS(theDS, "hideLinkedIds", "tableOnly");
		new WinSelectField(fieldsDS, new IInitWinSelectFieldAdapter()) 
		{
			// On selection, the selected record's "selProperty" is joined to the object name with
			// a dot, e.g. object "Client" and property "name" give "Client.name" in the field
			// name.
			@Override
			protected void doSelect() 
			{
				//get the selected value and name
				String selectValue = this.fieldsList.getSelectedRecord().getAttribute("selProperty");
				// Set the cxfField to its value
				currentVm.setValue("cxsNau_fieldName", objectName + "." + selectValue);
				destroy();
			}
		};
	}
}
