/*
 * Builds the detail form for a skin record: a text field for the title and a grid that pairs each
 * screen's object name with a chosen custom-screen id. The choices for that grid arrive
 * asynchronously from the skin service as a map, which is kept in a field that both the grid's
 * editor and its cell formatter read. Grid rows merge the record's saved custom screens with every
 * key of CxfSkinMap.getCustomizableScreens(), one row per object name. Before saving, the grid
 * rows are pushed back into the view model under cxsSki_cxsCustomScreens.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsApplicationConfigDS;
import com.jalreria.framework.client.business.CxsCustomScreenDS;
import com.jalreria.framework.client.business.CxsSkinDS;
import com.jalreria.framework.client.customScreen.CxfSkinMap;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.listgrid.CXIntegerListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.ListGridComponent;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGridEditorContext;
import com.smartgwt.client.widgets.grid.ListGridEditorCustomizer;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DetailViewCxsSkin extends CxfDetailViewObject {
	
	/**
	 * Object name mapped to its ordered id-to-label choices; null until the asynchronous load in
	 * createForm succeeds, and read by both the editor customizer and the cell formatter.
	 */
	private Map<String, LinkedHashMap<Integer, String>> skinCustomScreensMap;
	private CXListGrid customScreenList;
	private CXDynamicForm theForm;
	
	public DetailViewCxsSkin(Object objID, int openMode, IDetailViewInit initHandler) {
		this(CxsSkinDS.getInstance(), objID, openMode, initHandler);
	}
	
	public DetailViewCxsSkin(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
		super(ds, objID, openMode, initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE DetailViewObject "+listDS.getCxObjectName(),"end");
		}
	}

	public static class Factory implements IDetailViewFactory {
		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsSkin(objID, openMode, initHandler);
		}
		
		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsSkin(ds, objID, openMode, initHandler);
		}
	}
	
	@Override
	protected Canvas createForm(int mode, final Record theRecord) {
		HLayout formLayout = new HLayout();
		
	    SectionStack sectionStack = new CXSectionStack();

	    SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
	    firstSection.setResizeable(true);
	    firstSection.setCanCollapse(true);	

	    theForm = new CXDynamicForm(listDS,currentVm,mode);
	    theForm.setWidth(400);
	    theForm.setNumCols(2);
	    theForm.setFields(new CXTextItem(listDS,"cxsSki_title"));
	    
	    customScreenList = new CXListGrid();
	    customScreenList.setWidth(400);
	    customScreenList.setEditEvent(ListGridEditEvent.CLICK);
		customScreenList.setGridComponents(new Object[] { ListGridComponent.HEADER, ListGridComponent.BODY });
		// Rows are editable only when mode is 0; in any other mode the grid is read-only.
		customScreenList.setCanEdit(mode==0);
		customScreenList.setEditorCustomizer(new ListGridEditorCustomizer() {
			
		    // For the custom-screen id column, builds a new drop-down per edit whose choices are
		    // the entries for that row's object name, with an empty choice allowed so a selection
		    // can be cleared. When the object name has no entry, the drop-down offers only the
		    // empty value. Any other column gets null, which leaves the grid's default editor in
		    // place.
		    public FormItem getEditor(ListGridEditorContext context) {
		    	if (context.getEditField().getName().equals(CxsCustomScreenDS.CUS_ID)) {
		    		String objectName = context.getEditedRecord().getAttributeAsString("cxsCus_objectName");
		    		SelectItem si = new SelectItem();
		    		si.setAllowEmptyValue(true);
		    		if (skinCustomScreensMap.containsKey(objectName)) {
		    			si.setValueMap(skinCustomScreensMap.get(objectName));
		    		}
		    		return si;
		    	} else {
		    		return null;
		    	}
		    }
		});
		
		// The column stores integer ids but displays labels through the formatter below; its title
		// is borrowed from the application config field cxsApc_value.
		CXIntegerListField cxTextListField = new CXIntegerListField(CxsCustomScreenDS.CUS_ID, CxsApplicationConfigDS.getInstance().getCxFieldTitle("cxsApc_value"));
		cxTextListField.setWidth("*");
		cxTextListField.setCellFormatter(new CellFormatter() {
			
			@Override
			public String format(Object value, ListGridRecord record, int rowNum, int colNum) {
				// A null id or an object name missing from the map shows a blank cell. Otherwise
				// the id is looked up in that object's map: an id of 3 shows the label mapped to
				// 3, or a blank if 3 is not among the choices.
				if (value == null)
					return null;
				String objectName = record.getAttributeAsString("cxsCus_objectName");
				if (!skinCustomScreensMap.containsKey(objectName))
					return null;
				return skinCustomScreensMap.get(objectName).get(value);
			}
		});
		
	    customScreenList.setFields(
	            new CXTextListField("cxsCus_objectName", CxsApplicationConfigDS.getInstance().getCxFieldTitle("cxsApc_key"), 150, false),
	            cxTextListField);
	    
	    // Rows are built only once the choice map arrives, so the formatter has data to resolve
	    // labels when the grid is filled.
	    CxsSkinDS.getInstance().getServiceAsync().getSkinCustomScreensMap(new CxfAsyncCallback<Map<String,LinkedHashMap<Integer,String>>>() {
	    	@Override
	    	protected void doOnSuccess(Map<String,LinkedHashMap<Integer,String>> result) {
	    		skinCustomScreensMap = result;
	    		Map<String,Record> value = new HashMap<String, Record>();
	    		
	    		// theRecord is null for a new skin, leaving only placeholder rows. Entries are
	    		// keyed by object name, so a later saved entry with the same name replaces an
	    		// earlier one.
	    		if (theRecord != null) {
		    		for (Record customScreenRecord : theRecord.getAttributeAsRecordArray("cxsSki_cxsCustomScreens")) {
		    			value.put(customScreenRecord.getAttribute("cxsCus_objectName"), customScreenRecord);
		    		}
	    		}
	    		
	    		// Each customizable screen without a saved entry gets an empty row that holds only
	    		// its object name. Saved entries whose names are not in that set are kept. Row
	    		// order follows HashMap iteration and is not sorted.
	    		for (String objectName : CxfSkinMap.getCustomizableScreens().keySet()) {
	    			if (! value.containsKey(objectName)) {
	    				Record record = new Record();
	    				record.setAttribute("cxsCus_objectName", objectName);
	    				value.put(objectName,record);
	    			}
	    		}
	    		customScreenList.setData(value.values().toArray(new Record[0]));
	    	}
		});
	    
	    firstSection.setItems(theForm,customScreenList);
	    firstSection.setExpanded(true);
	    sectionStack.addSection(firstSection);
	    
	    formLayout.addMember(sectionStack);
	    
		return formLayout;
	}
	
	@Override
	protected boolean doBeforeSave() {
		// Grid rows, including unsaved edits, are copied into the view model before the superclass
		// check runs, and its answer is returned unchanged.
		currentVm.setValue("cxsSki_cxsCustomScreens",customScreenList.getDataAsRecordList().toArray());
		return super.doBeforeSave();
	}
}
