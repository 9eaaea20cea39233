/*
 * Form for a single import line: its order, field name and start and end positions. Before saving,
 * a line that has no primary key yet and lives in a client-side data source gets a generated
 * negative id and an order one past the current record count, so it lands after the existing
 * lines.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxsImportDetailDS;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXIntegerItem;
import com.jalreria.framework.client.forms.CXSpacerItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceInfo;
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

public class DetailViewCxsImportDetail extends CxfDetailViewObject 
{
	public DetailViewCxsImportDetail(Object objID, int openMode, IDetailViewInit initHandler) 
	{
		this(CxsImportDetailDS.getInstance(), objID, openMode, initHandler);
	}

	public DetailViewCxsImportDetail(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) 
	{
		super(ds, objID, openMode, initHandler);
		
		if (CxfClientLog.isLogEnabled())
				CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end");
	}

	public static class Factory implements IDetailViewFactory 
	{
		@Override
		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) 
		{
			return new DetailViewCxsImportDetail(objID, openMode, initHandler);
		}
		@Override
		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) 
		{
			return new DetailViewCxsImportDetail(ds, objID, openMode, initHandler);
		}
	}

	//====================================================================================
	// STANDARD VIEW STRUCTURE
	//====================================================================================
	@Override
	protected Canvas createForm(int mode, final Record theRecord) 
	{
		HLayout formLayout = new HLayout();
		
		final SectionStack sectionStack = new CXSectionStack();
		// building Section 1
		SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
		firstSection.setResizeable(false);
		firstSection.setCanCollapse(true);
		
		CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
		form1.setWidth(400);
		form1.setNumCols(4);
		// Columns 2 and 4 are fixed at 100 pixels; columns 1 and 3 share the remaining width.
		form1.setColWidths(new Object[] { "*", 100, "*", 100 } );
		form1.setFields(new CXIntegerItem(listDS, "cxsImd_order"),
						new CXSpacerItem(2),
						new CXTextItem(listDS, "cxsImd_fieldName", "3"), 
						new CXIntegerItem(listDS, "cxsImd_startPosition"),
						new CXIntegerItem(listDS, "cxsImd_endPosition"));
		
		firstSection.addItem(form1);
		firstSection.setExpanded(true);		
		sectionStack.addSection(firstSection);
		
		formLayout.addMember(sectionStack);
		
		return formLayout;
	}
	
	@Override
	protected boolean doBeforeSave() 
	{
		// Only client-side data sources get these values here; other data sources go straight to
		// the inherited hook.
		if ((listDS instanceof CxfClientDataSourceInfo))
		{
            // A null primary key marks a line not yet saved; existing lines keep their id and
            // order.
            if (currentVm.getValue(listDS.getCxPKAttribute()) == null)
            {
            	// nouvelle ligne locale : identifiant negatif et placee en fin de liste
            	currentVm.setValue(listDS.getCxPKAttribute(), CxfClientUtils.generateNegativeId().intValue());
            	// Order is the record count plus one: with 3 lines already in the store, the new
            	// line gets order 4.
            	currentVm.setValue("cxsImd_order", ((CxfClientDataSourceInfo)listDS).getNumberOfRecords() + 1L);
            }
		}
		
		// The inherited hook runs after these values are set, and its result is returned
		// unchanged.
		return super.doBeforeSave();
	}
}
