/*
 * Maps skin objects between SmartGWT records and CxsSkinInfo objects for a single shared data
 * source whose fields are generated from the "cxsSkin" object description. Conversion runs both
 * ways at three levels: mini copies only the id, only adds the title, and detail also carries the
 * nested custom screens as a record array. For each screen, detail copying hands off to the
 * CxsCustomScreenDS singleton. The Factory lets callers obtain the singleton or destroy it so that
 * the next getInstance call builds a fresh one.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsCustomScreenInfo;
import com.jalreria.framework.shared.info.CxsSkinInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsSkinDS extends  CxfGenericGwtRpcDataSource<CxsSkinInfo, CxsSkinServiceAsync> {

	public static String SKI_ID = "cxsSki_id";
	public static final String SKI_TITLE = "cxsSki_title";
	public static final String SKI_CXS_CUSTOM_SCREENS = "cxsSki_cxsCustomScreens";

	/**
	 * Lazily created by getInstance and cleared by Factory.resetDS; it is shared by every caller
	 * until a reset.
	 */
	private static CxsSkinDS instance = null;

	public static CxsSkinDS getInstance() {
		if (instance == null) {
			// Not synchronized: the check-then-create relies on GWT client code running on a
			// single thread.
			instance = new CxsSkinDS("cxsSkinDS");
		}		
		return instance;
	}	

	protected CxsSkinDS(String id) {
		super(id);          
		
		// Fields must be set in the constructor so the data source is complete before any caller
		// receives it.
		setTableFields(generateAllFields());
		
	}
	
	public static List<DataSourceField> generateAllFields() {
		// The map is keyed by field name, so the returned list holds one field per name, in the
		// map's iteration order.
		Map<String, DataSourceField> generatedFieldsMap =  generateAllFieldsMap("cxsSkin");
		List<DataSourceField> fields=new ArrayList<DataSourceField>(generatedFieldsMap.values()); 
		return fields;
	}
	
	@Override
	public String getCxObjectName() {
		return "cxsSkin";
	}

	@Override
	public CxsSkinInfo getNewDataObjectInstance() {
		return  new CxsSkinInfo();
	}
	
	@Override
	public CxsSkinServiceAsync getServiceAsync() {
		return (CxsSkinServiceAsync) GWT.create(CxsSkinService.class);
	}

	public static class Factory implements IDSFactory {

		@Override
		public void resetDS() {
			// A reset with no instance built is a no-op, so calling it twice in a row is harmless.
			if(instance == null){
				return;
			}
			// The data source is destroyed before the reference is dropped, so a later getInstance
			// builds a new one with the same id "cxsSkinDS".
			instance.destroy();
			instance = null;				
		}

		@Override
		public CxfGwtRpcDataSource getDS() {				
			return CxsSkinDS.getInstance();
		}
		
	}

	@Override
	public void copyTableMini(Record from, CxsSkinInfo to) {		
		if (from == null || to == null) return;
		// The string check guards against an absent id; getAttributeAsInt is only reached when the
		// attribute exists, and otherwise the target's id is left unchanged.
		if (from.getAttributeAsString(SKI_ID) != null) { 
			to.setId(from.getAttributeAsInt(SKI_ID));
		}

	}

	@Override
	public void copyTableOnly(Record from, CxsSkinInfo to) {
		if (from == null || to == null) return;
		if (from.getAttributeAsString(SKI_ID) != null) { 
			to.setId(from.getAttributeAsInt(SKI_ID));
		}
		to.setTitle(from.getAttributeAsString(SKI_TITLE));		
	}

	@Override
	public void copyTableDetail(Record from, CxsSkinInfo to) {
		if (from == null || to == null) return;
		// The superclass step runs first; the nested screens are then appended to the target with
		// addCxsCustomScreenInfos and are not replaced.
		super.copyTableDetail(from, to);
		// A record without the screens attribute leaves the target's screen list untouched.
		if (from.getAttribute(SKI_CXS_CUSTOM_SCREENS) != null) {
			Record[] arrCustomScreens = from.getAttributeAsRecordArray(SKI_CXS_CUSTOM_SCREENS);
			for (int i = 0; i < arrCustomScreens.length; i++) {
				// only screens carrying an id are copied
				if (arrCustomScreens[i].getAttribute(CxsCustomScreenDS.CUS_ID) != null) {
					CxsCustomScreenInfo customScreen = new CxsCustomScreenInfo();
					// Each screen gets only its table-level fields, never its own nested data.
					CxsCustomScreenDS.getInstance().copyTableOnly(arrCustomScreens[i], customScreen);
					to.addCxsCustomScreenInfos(customScreen);
				}
			}
		}
	}
	@Override
	public void copyTableMini(CxsSkinInfo from, Record to) {	
		if (from == null || to == null) return;
		to.setAttribute(SKI_ID, from.getId());
	}


	@Override
	public void copyTableOnly(CxsSkinInfo from, Record to) {
		if (from == null || to == null) return;
		to.setAttribute(SKI_ID, from.getId());
		to.setAttribute(SKI_TITLE, from.getTitle());
	}

	@Override
	public void copyTableDetail(CxsSkinInfo from, Record to) {		
		if (from == null || to == null) return;
		copyTableOnly(from, to);
		// An empty or null screen list leaves SKI_CXS_CUSTOM_SCREENS unset, so an older value
		// already on the target record stays as it was.
		if (from.getCxsCustomScreens() != null && from.getCxsCustomScreens().size() > 0) {
			// The array is sized from the list and filled by the running index i; for example,
			// three screens fill slots 0, 1 and 2.
			ListGridRecord[] cxsCustomScreens = new ListGridRecord[from.getCxsCustomScreens().size()];
			int i = 0;
			for (CxsCustomScreenInfo cxsCustomScreen : from.getCxsCustomScreens()) {
				cxsCustomScreens[i] = new ListGridRecord();
				CxsCustomScreenDS.getInstance().copyTableOnly(cxsCustomScreen, cxsCustomScreens[i]);
				i++;
			}
			// The cast to DataClass[] selects the record-array overload of setAttribute.
			to.setAttribute(SKI_CXS_CUSTOM_SCREENS, (DataClass[]) cxsCustomScreens);
		}
	}	
	
	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();		
	}
	
	@Override
	public String getCxPKAttribute() {
		return SKI_ID;
	} 
	
	@Override
	public String getCxTitleAttribute() {
		return SKI_TITLE;
	}
	
}
