/*
 * Builds the detail screen for one license trace record as a single general-info section holding
 * one two-column form. Each stored trace attribute appears as a plain text item, including the
 * parent id and the date fields, and the items are bound to currentVm through the trace data
 * source. The Factory lets the framework create this view from an id and open mode, using either
 * the default trace data source or one that is supplied.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsApplicationLicenseTraceDS;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXTextItem;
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

/**
 * 
 * Vue détail pour l'objet cxsApplicationLicenseTrace
 * 
 */
public class DetailViewCxsApplicationLicenseTrace extends CxfDetailViewObject {

	
	/**
	 * Uses the shared trace data source singleton and forwards everything else to the full
	 * constructor.
	 */
	public DetailViewCxsApplicationLicenseTrace(
			Object objID,
			int openMode,
			final IDetailViewInit initHandler
	) {
		this(CxsApplicationLicenseTraceDS.getInstance(), objID, openMode, initHandler);
	}

	public DetailViewCxsApplicationLicenseTrace(
			CxfGwtRpcDataSource ds,
			Object objID,
			int openMode,
			final IDetailViewInit initHandler
	) {
		super(ds, objID, openMode, initHandler);

        // Runs after super, so listDS is already set when its object name is logged.
        if (CxfClientLog.isLogEnabled()) {
            CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end");
        }
    }

    /**
     * Implements the IDetailViewFactory interface to provide the current view
     * object
     */
    public static class Factory implements IDetailViewFactory {
        /**
         * Lets the framework build this view by id and open mode without naming the class
         * directly.
         */
        @Override
        public CxfDetailViewObject getDetailView(
        		Object objID,
                int openMode,
                final IDetailViewInit initHandler
        ) {
            return new DetailViewCxsApplicationLicenseTrace(objID, openMode, initHandler);
        }

        @Override
        public CxfDetailViewObject getDetailView(
        		CxfGwtRpcDataSource ds,
                Object objID,
                int openMode,
                final IDetailViewInit initHandler
        ) {
            return new DetailViewCxsApplicationLicenseTrace(ds, objID, openMode, initHandler);
        }

    }

    /**
     * Returns an HLayout holding a stack with one expanded, collapsible section. This view has no
     * extension hook and no linked sections.
     */
    @Override
    protected Canvas createForm(
    		int mode,
    		final Record theRecord
    ) {
        HLayout formLayout = new HLayout();

        
        SectionStack sectionStack = new CXSectionStack();

		// ----- Section 1 ----- INFO GENERALES
		SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
		firstSection.setResizeable(false);
		firstSection.setCanCollapse(true);

		// Unlike the license view, this form is a local variable, so nothing else in the class can
		// reach it after createForm returns.
		CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
		form1.setWidth(400);
		// With two columns, each text item and its label fill one row, so the 17 items stack
		// vertically in the order listed.
		form1.setNumCols(2);
		
		form1.setFields(
				new CXTextItem(listDS, "cxsApp2_parentId"),
				new CXTextItem(listDS, "cxsApp2_createdBy"),
				new CXTextItem(listDS, "cxsApp2_createdDate"),
				new CXTextItem(listDS, "cxsApp2_contextLabel"),
				new CXTextItem(listDS, "cxsApp2_contextDesc"),
				new CXTextItem(listDS, "cxsApp2_owner"),
				new CXTextItem(listDS, "cxsApp2_ownerTCH"),
				new CXTextItem(listDS, "cxsApp2_generatedBy"),
				new CXTextItem(listDS, "cxsApp2_generatedByTCH"),
				new CXTextItem(listDS, "cxsApp2_expiryDate"),
				new CXTextItem(listDS, "cxsApp2_expiryDateTCH"),
				new CXTextItem(listDS, "cxsApp2_options"),
				new CXTextItem(listDS, "cxsApp2_optionsTCH"),
				new CXTextItem(listDS, "cxsApp2_licenseKey"),
 				new CXTextItem(listDS, "cxsApp2_licenseKeyTCH"),
				new CXTextItem(listDS, "cxsApp2_value"),
				new CXTextItem(listDS, "cxsApp2_valueTCH")
		);

		// The section is expanded at once because it is the only content of the view.
		firstSection.addItem(form1);
		firstSection.setExpanded(true);
		sectionStack.addSection(firstSection);

       formLayout.addMember(sectionStack);
		
        return formLayout;
    }

}
