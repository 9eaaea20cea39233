/*
 * Builds the edit form for an update group: a name field plus a child list of detail lines. The
 * lines live in a client-side data source: on load it is filled from the group's
 * cxsUpg_restrictions value, and before save every grid row is written back into that value.
 * createForm must run before load or save, since it creates the lines data source and list.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsUpdateGroupDS;
import com.jalreria.framework.client.business.CxsUpdateGroupDetailDSClient;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.views.IListViewActionsChildAdapter;
import com.jalreria.framework.client.views.IListViewInitChildAdapter;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;

public class DetailViewCxsUpdateGroup extends CxfDetailViewObject {
	
	/**
	 * Client-side store for the lines; it is recreated each time the lines view is built.
	 */
	private CxsUpdateGroupDetailDSClient lignesDS;
	/**
	 * Child list over lignesDS whose grid rows are what doBeforeSave writes back.
	 */
	private ListViewCxsUpdateGroupDetail listeLignes;


	public DetailViewCxsUpdateGroup(Object objID, int openMode, IDetailViewInit initHandler) {
		this(CxsUpdateGroupDS.getInstance(), objID, openMode, initHandler);
	}
	
	public DetailViewCxsUpdateGroup(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
		super(ds, objID, openMode, initHandler);
		if (CxfClientLog.isLogEnabled()) CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end");
	}
	
	public static class Factory implements IDetailViewFactory {
		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsUpdateGroup(objID, openMode, initHandler);
		}
		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsUpdateGroup(ds, objID, openMode, initHandler);
		}
	}

	@Override
	protected Canvas createForm(int mode, Record theRecord) {

		HLayout formLayout = new HLayout();
		SectionStack sectionStack = new CXSectionStack();

		// Général
		SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
		firstSection.setResizeable(false);
		firstSection.setCanCollapse(true);
		CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
		form1.setWidth(400);
		form1.setNumCols(2);
		form1.setFields(new CXTextItem (listDS, "cxsUpg_nom"));
		firstSection.addItem(form1);
		firstSection.setExpanded(true);
		sectionStack.addSection(firstSection);
		
		// Lignes
		SectionStackSection secondSection = new SectionStackSection(CxfTraductClient.getString("chapitre.complInfo"));
		secondSection.setResizeable(true);
		secondSection.setCanCollapse(true);
		// The lines list is built here, which also sets lignesDS and listeLignes for the load and
		// save hooks.
		secondSection.addItem(getViewLignes(theRecord, mode));
		secondSection.setExpanded(true);
		sectionStack.addSection(secondSection);
		
		formLayout.addMember(sectionStack);
		return formLayout;

	}

	/**
	 * Any previous lines data source is destroyed before a new one replaces it.
	 */
	private Canvas getViewLignes(final Record theRecord, int mode) {
		if (lignesDS != null) lignesDS.destroy();
		lignesDS = new CxsUpdateGroupDetailDSClient();
		listeLignes = new ListViewCxsUpdateGroupDetail(lignesDS, new IListViewInitChildAdapter(mode) {
			@Override
			public AdvancedCriteria getListForcedCriteria() {
				// In view mode the list is forced to this group's cxsUpg_id, or -1 when the record
				// or its id is missing; in other modes no forced criteria apply.
				return isModeView() ? new AdvancedCriteria("cxsUpg_id", OperatorId.EQUALS, (theRecord != null && theRecord.getAttribute("cxsUpg_id") != null ? theRecord.getAttributeAsInt("cxsUpg_id") : -1)) : null;
			}
		});
		listeLignes.setActionHandler(new IListViewActionsChildAdapter (lignesDS, mode) {
			@Override
			public Record getFormInitialValues() {
				Record initRecord = new Record();
				CxsUpdateGroupDS.getInstance().setTableValues(currentVm, initRecord);
				return initRecord;
			}
		});
		return listeLignes;
	}

	/**
	 * The store is cleared first so lines from an earlier load do not remain; with no
	 * cxsUpg_restrictions value it stays empty.
	 */
	@Override
	protected void doOnFormDataLoaded() {
		lignesDS.clearAllData();
		if (currentVm.getValue("cxsUpg_restrictions") != null) {
			Record[] arrLignes = currentVm.getValueAsRecordArray("cxsUpg_restrictions");
			lignesDS.setData(arrLignes);
		}
	}

	@Override
	protected boolean doBeforeSave() {
		// Whatever rows the grid holds, edited or not, replace cxsUpg_restrictions; this hook
		// always returns true.
		currentVm.setValue("cxsUpg_restrictions", listeLignes.getListGrid().getDataAsRecordList().toArray());
		return true;
	}





}
