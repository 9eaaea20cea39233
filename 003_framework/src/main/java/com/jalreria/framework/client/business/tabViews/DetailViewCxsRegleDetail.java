/*
 * Shows the detail form of one rule line: an order spinner, a condition edited with a filter
 * builder, an action text area and a description. createForm must run first, because it creates
 * filterLayout empty and places it in the condition cell. doOnFormDataLoaded then reads
 * cxsRgl_objectName, builds filterBuilder from that object's data source, loads any stored JSON
 * condition into it and adds it to filterLayout. doBeforeSave turns the builder's criteria back
 * into JSON in cxsRgld_condition, then for a new record fills the key and order. In input mode the
 * action area gets a search icon that inserts a ${P:property} token where the cursor was at the
 * last blur.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxsRegleDetailDS;
import com.jalreria.framework.client.data.CxfHelpSystem;
import com.jalreria.framework.client.forms.CXCanvasItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXPickerIcon;
import com.jalreria.framework.client.forms.CXSpacerItem;
import com.jalreria.framework.client.forms.CXSpinnerItem;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceInfo;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.FilterBuilder;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.FormItemIcon;
import com.smartgwt.client.widgets.form.fields.PickerIcon;
import com.smartgwt.client.widgets.form.fields.TextAreaItem;
import com.smartgwt.client.widgets.form.fields.events.BlurEvent;
import com.smartgwt.client.widgets.form.fields.events.BlurHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemIconClickEvent;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;

/***
 * Vue du détail d'une règle.
 */
public class DetailViewCxsRegleDetail extends CxfDetailViewObject {

    /**
     * Built in doOnFormDataLoaded for the object named by cxsRgl_objectName and read again in
     * doBeforeSave to serialize the condition.
     */
    private FilterBuilder filterBuilder;
	/**
	 * Empty placeholder made in createForm and shown as the condition cell; filterBuilder is added
	 * to it once the data is loaded.
	 */
	private HLayout filterLayout;
    /**
     * Selection range [start, end] of the action area, taken at each blur; null until the first
     * blur, and moved to just after each inserted token.
     */
    private int[] cursorPositions;

	/**
	 * Uses the CxsRegleDetailDS singleton as the list data source.
	 */
	public DetailViewCxsRegleDetail(Object objID, int openMode, IDetailViewInit initHandler) {
		this(CxsRegleDetailDS.getInstance(), objID, openMode, initHandler);
	}

	/**
	 * The log line is written only after the parent constructor has finished.
	 */
	public DetailViewCxsRegleDetail(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
		super(ds, objID, openMode, initHandler);
	
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end"); //$NON-NLS-1$
		}
				
	}


	/***
	 * Factory pour les vues de détail d'une règle
	 */
	public static class Factory implements IDetailViewFactory {
	
	
		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
            return new DetailViewCxsRegleDetail(objID, openMode, initHandler);
         }
	
	
		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
		       return new DetailViewCxsRegleDetail(ds, objID, openMode, initHandler);
		}
		
	}

    /* (non-Javadoc)
     * @see com.jalreria.framework.client.views.CxfDetailViewObject#createForm(int, Record)
     */
    protected Canvas createForm(int mode, Record theRecord) {

		HLayout formLayout = new HLayout();

		SectionStack sectionStack = new CXSectionStack();

    	SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo")); //$NON-NLS-1$
        firstSection.setResizeable(false);
        firstSection.setCanCollapse(true);
        
        // Built before the form so that, in input mode only, the icons and blur handler can be
        // attached; in other modes it stays a plain text area.
        CXTextAreaItem actionsItem = new CXTextAreaItem(listDS, "cxsRgld_action", "3");
        if (isInModeSaisie()) {
        	PickerIcon searchIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler() {
				
				public void onFormItemClick(FormItemIconClickEvent event) {
					// Ouverture d'un dialogue de sélection
					final FormItem item = event.getItem();
					// The callback receives the chosen property name and writes it into the
					// clicked item as a ${P:name} token.
					selectVariableInItem("cxsRgl_objectName", new IStringCallback() {

						public void execute(String property) {
							
							// A null value counts as empty, so inserting into an empty field works
							// like appending.
							String oldValue = (item.getValue() == null) ? "" : item.getValue().toString(); //$NON-NLS-1$
							
							StringBuffer newValue = new StringBuffer();
							
							if (cursorPositions == null) {
								// Pas de position du curseur -> on ajoute au bout
								newValue.append(oldValue);
								// Without a remembered position the token goes at the end: "ab"
								// with property x gives "ab${P:x}".
								newValue.append("${P:").append(property).append("}"); //$NON-NLS-1$ //$NON-NLS-2$
							}
							else {
								// Ajout dans la variable la ou était positionné le curseur
								// Concaténation des 3 parties [avant pos] [nom variable] [après pos]
								int start = Math.min(cursorPositions[0], oldValue.length());
								// Both ends are capped at the text length. With "abcdef" and range
								// [2,4], property x gives "ab" + "${P:x}" + "ef", so the selected
								// "cd" is replaced; a range [9,9] is capped to [6,6] and the token
								// is appended.
								int end = Math.min(cursorPositions[1], oldValue.length());
								newValue.append(oldValue.substring(0, start));
								newValue.append("${P:").append(property).append("}"); //$NON-NLS-1$ //$NON-NLS-2$
								// Length just after the token, 8 in the example above.
								int insertEnd = newValue.length();
								// Positions from an earlier blur are reused, limited to the
								// current text length.
								newValue.append(oldValue.substring(end)); // de cursorPos[1] jusqu'à la fin
								// The cursor collapses to after the token, so a second pick lands
								// after the first one and does not overwrite it.
								cursorPositions = new int[] {insertEnd, insertEnd};
							}
							
							item.setValue(newValue.toString());

						}

					});
				}
			});
        	PickerIcon helpIcon = new CXPickerIcon(CxfLookConstants.Pickers.HELP, new FormItemClickHandler() {
				
				public void onFormItemClick(FormItemIconClickEvent event) {
					CxfHelpSystem.showHelpPage("CX_EVAL"); //$NON-NLS-1$
				}
			});
        	
        	// Search icon first, help icon second.
        	actionsItem.setIcons(new FormItemIcon[] { searchIcon, helpIcon });
            
        	// getSelectionRange gives the start and end used as cursorPositions[0] and [1].
        	actionsItem.addBlurHandler(new BlurHandler() {
				
				public void onBlur(BlurEvent event) {
					// On quitte la textarea : mémorisation des positions du curseur
					cursorPositions = ((TextAreaItem)event.getItem()).getSelectionRange();
				}
			});

        }
        
        // A new empty layout each time the form is built; doOnFormDataLoaded fills it.
        filterLayout = new HLayout();
        
        CXDynamicForm form = new CXDynamicForm(listDS, currentVm, mode);
        form.setWidth(700);
        form.setNumCols(4);
        // Four columns: two of 100 px, the other two share what is left.
        form.setColWidths(new Object[] { 100, 100 , "*", "*"});
        // Field order sets the grid flow; the condition cell is 500 by 50 and holds filterLayout.
        form.setFields(
        		new CXSpinnerItem(listDS, "cxsRgld_order", 100),
				new CXSpacerItem(2),
				new CXCanvasItem(listDS.getCxFieldTitle("cxsRgld_condition"), 500, 50, filterLayout),
				actionsItem,
				new CXTextAreaItem(listDS, "cxsRgld_description", "3")
		);

        firstSection.addItem(form);
        firstSection.setExpanded(true);
        
        sectionStack.addSection(firstSection);

        formLayout.addMember(sectionStack);

    	return formLayout;
    }

    @Override
    protected void doOnFormDataLoaded() {
    	
    	String objectName = currentVm.getValueAsString("cxsRgl_objectName");
    	
    	if(objectName == null)
    	{
    		// With no object name no filter builder can be built, so the popup is closed and
    		// filterBuilder stays unset.
    		destroyIfPopup();
    		return;
    	}
    	
    	// The data source of the rule's target object gives the fields the filter builder can
    	// offer.
    	CxfGwtRpcDataSource objectDS = CxfDSUtils.getDSFactory(objectName).getDS();
        filterBuilder = CXDynamicForm.createFilterBuilder(objectDS);

        if (isInModeView()) {
			// Pas de modif en vue
			filterBuilder.setDisabled(true);
		}
        
        //Load existing criteria
        if ((currentVm.getValue("cxsRgld_condition") != null) && (objectName != null))
        {
			// The stored condition is JSON; if parsing returns null the builder stays empty.
			String serializedFilter = currentVm.getValueAsString("cxsRgld_condition");
			AdvancedCriteria criteria = objectDS.getCriteriaFromJSONServerCriteria(serializedFilter);
	    	if(criteria != null)
	    		filterBuilder.setCriteria(criteria);
        }
        
        // Only now does the filter builder appear inside the condition cell.
        filterLayout.addMember(filterBuilder);
   
    }

	

    @Override
    protected boolean doBeforeSave() {
    	 
    	 // Stays null when there is no object name, so the condition is then cleared.
    	 String serializedFilter = null;
    	 String objectName = currentVm.getValueAsString("cxsRgl_objectName");
    	 if(objectName != null)
         {
	    	 CxfGwtRpcDataSource objectDS = CxfDSUtils.getDSFactory(objectName).getDS();

	         //Get Json criterias
	         serializedFilter = objectDS.getJSONServerCriteriaFromCriteria(filterBuilder.getCriteria());
         }
         // Always written, even when null, replacing the loaded value.
         currentVm.setValue("cxsRgld_condition", serializedFilter);
    	
         // a la création on donne un id temporaire qui doit être < 0
		if(listDS instanceof CxfClientDataSourceInfo 
		&& currentVm.getValue(listDS.getCxPKAttribute()) == null) {
			currentVm.setValue(listDS.getCxPKAttribute(), CxfClientUtils.generateNegativeId().intValue());
			// Puts the new line last: with 3 records the order becomes 4.
			currentVm.setValue("cxsRgld_order", ((CxfClientDataSourceInfo)listDS).getNumberOfRecords() + 1L);
		}
		// The parent's result decides whether the save goes on.
		return super.doBeforeSave();
	}
    
   /* (non-Javadoc)
     * @see com.jalreria.framework.client.views.CxfDetailViewObject#getMinPopupWidth()
     */
    public int getMinPopupWidth() {
    	return 720;
    	//must have enough space for the filterBuilder
    }

}
