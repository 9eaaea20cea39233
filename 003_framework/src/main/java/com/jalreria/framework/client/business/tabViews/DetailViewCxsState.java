/*
 * Builds the edit form for a state record, with a country picker, a region picker, name, code and
 * order fields in one collapsible section. The two pickers share the form's values manager:
 * choosing or clearing a country drives the region data source, the region search is narrowed to
 * the selected country, and choosing a region writes back through the country data source. The
 * Factory lets generic view code create this view with the default or a supplied data source.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsCountryDS;
import com.jalreria.framework.client.business.CxsRegionDS;
import com.jalreria.framework.client.business.CxsStateDS;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXSearchSelectItem;
import com.jalreria.framework.client.forms.CXSpinnerItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.forms.ISearchActionsAdapter;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;

public class DetailViewCxsState extends CxfDetailViewObject {

	/**
	 * Uses the shared state data source instance when the caller does not supply one.
	 */
	public DetailViewCxsState(Object objID, int openMode, IDetailViewInit initHandler) {
		this(CxsStateDS.getInstance(), objID, openMode, initHandler);
	}
	
	public DetailViewCxsState(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
		super(ds, objID, openMode, initHandler);
		if (CxfClientLog.isLogEnabled()) CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end");
	}
	
	/**
	 * Gives generic view code a way to build this view without naming the class; both methods
	 * simply forward to the matching constructor.
	 */
	public static class Factory implements IDetailViewFactory {
		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsState(objID, openMode, initHandler);
		}
		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsState(ds, objID, openMode, initHandler);
		}
	}
	

	/**
	 * Called by the base view to build the form for the given mode; the form is bound to listDS
	 * and currentVm, so loading and saving go through the base class.
	 */
	@Override
	protected Canvas createForm(int mode, Record theRecord) {

		HLayout formLayout = new HLayout();

		SectionStack sectionStack = new CXSectionStack();

		SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
		firstSection.setResizeable(false);
		firstSection.setCanCollapse(true);

		
		CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
		form1.setWidth("400");
		form1.setNumCols(4);
		
		// Country picker; its actions keep the region values in the values manager in step with
		// the chosen country.
		CXSearchSelectItem countryItem = new CXSearchSelectItem(listDS, CxsCountryDS.getInstance(),  "3",new ISearchActionsAdapter (initHandler.getShowInPopup()) {
			
			@Override
			public void doClear(FormItem searchItem) {
				// The base clear runs first, then the region data source's clearTableOnly is
				// applied to the same values manager.
				super.doClear(searchItem);
				CxsRegionDS.getInstance().clearTableOnly(searchItem.getForm().getValuesManager());
			}
			
			@Override
			public void doChanged(Record[] selRecords, FormItem searchItem) {
				super.doChanged(selRecords, searchItem);
				// Only the first selected record is used, so selRecords must hold at least one
				// entry.
				Record selSocRecord = selRecords[0];
				CxsRegionDS.getInstance().copyTableOnly(selSocRecord, searchItem.getForm().getValuesManager());
				
			}});
		// Region picker; its search is limited to the current country, and a chosen region updates
		// the country values.
		CXSearchSelectItem regionItem = new CXSearchSelectItem(listDS, CxsRegionDS.getInstance(),  "3",new ISearchActionsAdapter (initHandler.getShowInPopup()) {
			
			@Override
			public AdvancedCriteria getForcedCriteria(FormItem searchItem) {
				// Read from the form at search time, so it reflects the latest country choice; the
				// cast expects a String, and with no country set the criterion compares against
				// null.
				String countryId = (String)searchItem.getForm().getValue("cxsCou_id"); 
				return new AdvancedCriteria("cxsCou_id", OperatorId.EQUALS, countryId);
			}

			@Override
			public void doChanged(Record[] selRecords, FormItem searchItem) {
				super.doChanged(selRecords, searchItem);
				Record selectedRecord = selRecords[0];
				// The selected region record is passed to the country data source's copyTableOnly,
				// so picking a region updates the country values too.
				CxsCountryDS.getInstance().copyTableOnly(selectedRecord, searchItem.getForm().getValuesManager());
			}});
		
		form1.setFields(
				countryItem,
				regionItem,
				new CXTextItem(listDS, "cxsSta_nom", "3"),
				new CXTextItem(listDS, "cxsSta_code"),
				new CXSpinnerItem(listDS, "cxsSta_order", 50)
				);
		firstSection.addItem(form1);
		firstSection.setExpanded(true);
		sectionStack.addSection(firstSection);
		formLayout.addMember(sectionStack);

		return formLayout;

	}


}
