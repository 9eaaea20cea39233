/*
 * Builds the detail form for an address record. The two constructors differ only in the data
 * source: one uses the shared CxsAdresseDS singleton and the other takes one from the caller. Both
 * hand it to the CxfDetailViewObject base, whose listDS and currentVm fields createForm then
 * reads. The nested Factory lets other code open this view without naming the class. createForm
 * returns one collapsible section holding a five-column form with the usage-type select and the
 * address fields produced by CXAdresseItemsGenerator.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsAdresseDS;
import com.jalreria.framework.client.forms.CXAdresseItemsGenerator;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXSelectItem;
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
 * La vue de d√©tail pour le type d'objet 'cxsAdresse'.
 * 
 */
@SuppressWarnings("deprecation")
public class DetailViewCxsAdresse extends CxfDetailViewObject {

	public DetailViewCxsAdresse(Object objID, int openMode, IDetailViewInit initHandler) {
		// Delegates to the full constructor with the shared address data source.
		this(CxsAdresseDS.getInstance(), objID, openMode, initHandler);
	}

	public DetailViewCxsAdresse(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
		super(ds, objID, openMode, initHandler);
		// listDS is set by the base constructor, so this logging must come after super. The guard
		// skips building the message string when logging is off.
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end");
	}

	/**
	 * Factory permettant de construire dynamiquement la vue de d√©tail.
	 * 
	 */
	public static class Factory implements IDetailViewFactory {

		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsAdresse(objID, openMode, initHandler);
		}

		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode,
				IDetailViewInit initHandler) {
			return new DetailViewCxsAdresse(ds, objID, openMode, initHandler);
		}
	}

	/**
	 * Fixed minimum popup size for this view.
	 */
	public int getMinPopupWidth() {
		return 600;
	}

	public int getMinPopupHeight() {
		return 400;
	}

	/**
	 * Cr√©√© le canvas associ√© au formulaire, selon le mode.
	 */
	protected Canvas createForm(int mode, Record theRecord) {
		HLayout formLayout = new HLayout();

		SectionStack sectionStack = new CXSectionStack();

		SectionStackSection firstSection = new SectionStackSection(
				CxfTraductClient.getString("chapitre.generalInfo"));
		firstSection.setResizeable(false);
		firstSection.setCanCollapse(true);

		CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
		// Five 100-wide columns add up to the 500 form width, so no column has to stretch.
		form1.setNumCols(5);
		form1.setWidth(500);
		form1.setColWidths(new Object[] { "100", "100", "100", "100", "100" });
		CXAdresseItemsGenerator adrItems = new CXAdresseItemsGenerator(listDS);
		// Each item also takes a title cell, so a span of 4 fills a five-column row. Postal code
		// (default span 1, 2 cells) and city (span 2, 3 cells) share one row.
		adrItems.get("cxsAdr_adr1").setColSpan(4);
		adrItems.get("cxsAdr_adr2").setColSpan(4);
		adrItems.get("cxsAdr_ville").setColSpan(2);
		adrItems.get("cxsCou_id").setColSpan(4);
		adrItems.get("cxsSta_id").setColSpan(4);
		// The field order sets the grid order. It must stay in step with the spans above for the
		// rows to line up.
		form1.setFields(new CXSelectItem(listDS, "cxsAdr_usageType", "4"),
				adrItems.get("cxsAdr_adr1"), adrItems.get("cxsAdr_adr2"), adrItems.get("cxsAdr_cp"),
				adrItems.get("cxsAdr_ville"), adrItems.get("cxsCou_id"), adrItems.get("cxsSta_id"));
		firstSection.addItem(form1);
		// The section starts open, although the user can collapse it.
		firstSection.setExpanded(true);
		sectionStack.addSection(firstSection);
		formLayout.addMember(sectionStack);

		return formLayout;
	}

}
