/*
 * Singleton company data source for list views: it uses all company fields plus the agency's
 * fields and its address fields, and creates ListGridRecord rows. The Factory hands out the same
 * instance, and its reset leaves it in place.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.smartgwt.client.widgets.grid.ListGridRecord;

public class CxsSocieteDSList extends CxsSocieteDS {
	
	private static CxsSocieteDSList instance = null;
	
	public static CxsSocieteDSList getInstance() {
		if (instance == null) {
			instance = new CxsSocieteDSList("CxsSocieteListDS");
		}		
		return instance;
	}	
	
	protected CxsSocieteDSList(String id) {
		super(id);
		// Company fields are set first, then agency fields under "cxsAgence" and address fields
		// under "cxsAgence.cxsAdresse".
		setTableFields(generateAllFields());
		
		addCXFields(CxsAgenceDS.generateAllFields(),2,"cxsAgence");
		addCxsAdresseFields(2,"cxsAgence.cxsAdresse");
}
	
	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();		
	}
	
	public static class Factory implements IDSFactory {

		@Override
		public CxfGwtRpcDataSource getDS() {				
			return CxsSocieteDSList.getInstance();
		}

		/**
		 * Empty body: a reset keeps the existing instance, so getDS goes on returning it.
		 */
		@Override
		public void resetDS() {
			
		}			
	}

}
