/*
 * Lists automatic-numbering entries with two text columns, field name and formula, built on the
 * shared numbering data source and created by the framework through its Factory.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsNumerotationAutoDS;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.grid.ListGridField;

/** 
* @description<b> Vue de la ListView du CxsNumerotationAuto </b></br>
  ********************** Jalreria FRAMEWORK <br>
* @project FRAMEWORK <br>
**/
public class ListViewCxsNumerotationAuto extends CxfListViewObject
{
	/**
	 * listDS, used in the log message, is set by the parent constructor from the numbering data
	 * source.
	 */
	public ListViewCxsNumerotationAuto(IListViewInit pAppelant)
	{
		super(CxsNumerotationAutoDS.getInstance(), pAppelant);

		if(CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE ListViewObject "+listDS.getCxObjectName(), "end");

	}

	/**
	 * Creates this list view for the framework, forwarding the caller.
	 */
	public static class Factory implements IListViewFactory
	{
		public CxfListViewObject getListView(IListViewInit pAppelant) { return new ListViewCxsNumerotationAuto(pAppelant); }
	}

	/**
	 * The field-name column gets a numeric size argument of 200. The formula column uses the plain
	 * constructor.
	 */
	public  ListGridField[] getListeColumns()
	{
		return new ListGridField[] {
			new CXTextListField(listDS,"cxsNau_fieldName",200),
			new CXTextListField(listDS,"cxsNau_formula")
		};
	}
}
