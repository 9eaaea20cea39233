/*
 * Shows the detail form of a report model: object name, output, title key, file name, flags, an
 * upload field, parameters and subreports. The form is final because the upload item's overrides
 * write into it. The upload hooks fill the title key with the file name and store the uploaded
 * name in cxsRep_fileName, which is shown as static text. The internal, default, parameters and
 * subreports fields are disabled in every mode; after data loads, the title key is also disabled
 * when the internal flag is true.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsReportDS;
import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXStaticTextItem;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.forms.CXUploadItem;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;

/***
 * Vue du détail d'un modèle.
 */
public class DetailViewCxsReport extends CxfDetailViewObject {

	/**
	 * Uses the CxsReportDS singleton as the list data source.
	 */
	public DetailViewCxsReport(Object objID, int openMode, IDetailViewInit initHandler) {
		this(CxsReportDS.getInstance(), objID, openMode, initHandler);
	}

	public DetailViewCxsReport(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
		// The log line is written only after the parent constructor has finished.
		super(ds, objID, openMode, initHandler);
	
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end"); //$NON-NLS-1$
		}
				
	}


	/***
	 * Factory pour les vues de détail d'un modèle
	 */
	public static class Factory implements IDetailViewFactory {
	
	
		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
            return new DetailViewCxsReport(objID, openMode, initHandler);
         }
	
	
		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
		       return new DetailViewCxsReport(ds, objID, openMode, initHandler);
		}
		
	}

    /* (non-Javadoc)
     * @see com.jalreria.framework.client.views.CxfDetailViewObject#createForm(int, Record)
     */
    protected Canvas createForm(int mode, Record theRecord) {

		HLayout formLayout = new HLayout();

		SectionStack sectionStack = new CXSectionStack();

    	SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo")); //$NON-NLS-1$
        firstSection.setResizeable(true);
        firstSection.setCanCollapse(true);

        // Final because the anonymous upload item below writes to it.
        final CXDynamicForm form = new CXDynamicForm(listDS, currentVm, mode);
        
        form.setWidth(450);
        form.setNumCols(4);
        // Four columns: 200 px and 100 px for the second and fourth, the other two share the rest.
        form.setColWidths(new Object[] { "*", 200, "*", 100});
        
        CXUploadItem cxUploadItem = new CXUploadItem("cxsReport", null , false , 200, 25) {
        		
    			@Override
    			protected void startUploadFileName(String fileName) {
    				// The file name overwrites whatever title key was typed before.
    				form.setValue("cxsRep_titleKey", fileName);
    			}

    			@Override
    			protected void uploadedFileName(String fileName) {
    				// The stored name goes to the static text field, which the user cannot edit.
    				form.setValue("cxsRep_fileName", fileName);
    			}
    			
    	};
		
    	// Spans two columns and two rows of the grid, with auto-submit turned on.
    	cxUploadItem.setColSpan(2);
    	cxUploadItem.setRowSpan(2);
    	cxUploadItem.setAutoSubmit(true);
        
        // Field order sets where each item falls in the four-column grid around the spanned upload
        // item.
        form.setFields(
        		new CXTextItem(listDS, "cxsRep_objectName"),
        		new CXSelectItem(listDS, "cxsRep_output"),
        		new CXTextItem(listDS, "cxsRep_titleKey", "3"),
        		new CXStaticTextItem(listDS, "cxsRep_fileName"),
        		new CXCheckboxItem(listDS, "cxsRep_visibleForUsers"),
        		cxUploadItem,
				new CXCheckboxItem(listDS, "cxsRep_internal"),
				new CXCheckboxItem(listDS, "cxsRep_default"),
				new CXTextAreaItem(listDS, "cxsRep_parameters", "3"),
				new CXTextAreaItem(listDS, "cxsRep_subreports", "3")
				);
        
        // These four fields are disabled whatever the open mode.
        form.disableField("cxsRep_internal");
        form.disableField("cxsRep_default");
        form.disableField("cxsRep_parameters");
        form.disableField("cxsRep_subreports");

      	
        firstSection.addItem(form);
        firstSection.setExpanded(true);
        
        sectionStack.addSection(firstSection);
 
        formLayout.addMember(sectionStack);

    	return formLayout;
    }

    @Override
    protected void doOnFormDataLoaded() {
        // parseBoolean is true only for "true", in any case; null or any other text gives false
        // and leaves the title key enabled.
        if(Boolean.parseBoolean(currentVm.getValueAsString("cxsRep_internal")))
        {
        	currentVm.disableField("cxsRep_titleKey");
        }
    }
	
}
