/*
 * Lists field-property overrides per object and property in a grid whose columns are gathered into
 * a list and returned as an array. The view is created by the framework through its Factory on top
 * of the shared overrides data source.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsOverridesDS;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.grid.ListGridField;

import java.util.ArrayList;

/** 
* @description<b> Vue de la ListView du CxsOverrides </b></br>
  ********************** Jalreria FRAMEWORK <br>
* @project FRAMEWORK <br>
**/
public class ListViewCxsOverrides extends CxfListViewObject
{
	/**
	 * Uses the overrides data source singleton. listDS, read for logging, is available once the
	 * parent constructor has run.
	 */
	public ListViewCxsOverrides(IListViewInit pAppelant)
	{
		super(CxsOverridesDS.getInstance(), pAppelant);

		if(CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE ListViewObject "+listDS.getCxObjectName(), "end");
	}

	/**
	 * Lets the framework create the view through IListViewFactory.
	 */
	public static class Factory implements IListViewFactory
	{
		public CxfListViewObject getListView(IListViewInit pAppelant) { return new ListViewCxsOverrides(pAppelant); }
	}

	/**
	 * Columns are added in display order. The constructor overloads differ only in the size and
	 * flag arguments each entry passes.
	 */
	public  ListGridField[] getListeColumns()
	{
		ArrayList<ListGridField> fields=new ArrayList<ListGridField>();
		
		fields.add( new CXTextListField(listDS, "cxsOvr_objectName",150) );
		fields.add( new CXTextListField(listDS, "cxsOvr_property",	150) );
		fields.add( new CXTextListField(listDS, "cxsOvr_uppercase",	75, true, false) );
		fields.add( new CXTextListField(listDS, "cxsOvr_required",	75, true, false) );
		fields.add( new CXTextListField(listDS, "cxsOvr_decimals",	75, true, false) );
		fields.add( new CXTextListField(listDS, "cxsOvr_defaultValue",100, true, false));
		// Three columns take their titles from translation keys. cxSetTitleKey returns the field,
		// so each call can be added inline.
		fields.add( new CXTextListField(listDS, "cxsOvr_validators",	false, false).cxSetTitleKey("all.validators") );
		fields.add( new CXTextListField(listDS, "cxsOvr_requiredCondition",false, false).cxSetTitleKey("all.requiredCondition") );
		fields.add( new CXTextListField(listDS, "cxsOvr_indexes",	false, false).cxSetTitleKey("all.indexes") );
		fields.add( new CXTextListField(listDS, "cxsOvr_characteristics",false) );

		// The empty array passed in only gives the element type. toArray returns a new array sized
		// to the list.
		return fields.toArray(new ListGridField[]{});
	}
}
