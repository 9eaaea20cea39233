/*
 * Modal window for previewing, checking and importing contact rows that arrive as one delimited
 * string. Subclasses fetch that string in reloadImport and pass it to loadDataInList, which parses
 * it into records in an editable grid and enables the check button. validateImport then walks the
 * rows one per timer tick, copies each import field to its data source field, and validates the
 * row through a ValuesManager. The import button is enabled only after a check with zero errors.
 * executeImport walks the rows the same way and sends each valid row to the data source, while
 * setImportStatus reports the shared counters and closes the window once every row has an outcome.
 */
package com.jalreria.framework.client.windows;

import static com.jalreria.framework.client.traduct.CxfTraductClient.getString;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IErrorCallback;
import com.jalreria.framework.client.gwtrpc.IRecordCallback;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.listgrid.CXDateListField;
import com.jalreria.framework.client.listgrid.CXRemoveIconListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.widgets.CXButton;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.shared.ImportContactConstants;
import com.jalreria.framework.shared.exceptions.CxfValidationException;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.Scheduler.RepeatingCommand;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.RecordList;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.events.CloseClickEvent;
import com.smartgwt.client.widgets.events.CloseClickHandler;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.SelectionChangedHandler;
import com.smartgwt.client.widgets.grid.events.SelectionEvent;
import com.smartgwt.client.widgets.layout.HLayout;

import java.sql.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WinImportCommon extends CxfWindow {
	
	// Services and DataSource Variables
	CxfGwtRpcDataSource listDS;
	// End Services and DataSource
	// UI Elements Variables
	CXButton butonValidationImport, butonImport;
	CXListGrid dataListGrid;
	RecordList dataList;
	CXButton deleteData;
	Label importStatus;
	
	/**
	 * Shared by the check and import passes: the index of the next grid row to process, then the
	 * counts of failed and successful rows. Each pass resets all three before it starts.
	 */
	int importLineNo;
	int importLineErr;
	int importLineOK;
	
	/**
	 * Keys are the attribute names read from the import string; values are the data source field
	 * names that each one is copied to before validation. It must be set through setImportMapping
	 * before any load.
	 */
	private Map<String, String> importFieldsToDSFields = null;
	
	/**
	 * Seed values for every parsed record, such as fixed foreign keys. A null argument becomes an
	 * empty map so that new Record(initialValues) always gets a map.
	 */
	protected Map<String, Object> initialValues;

	public WinImportCommon(final String title, final CxfGwtRpcDataSource listDS, Map<String, Object> initialValues) {
		this.listDS = listDS;
		this.initialValues = initialValues;
		if (this.initialValues == null) {
			this.initialValues = new HashMap<String, Object>();
		}
		this.dataList = new RecordList();
		this.setWidth(800);
        this.setHeight(600);
        this.setShowHeader(true);
        this.setShowEdges(true);
        this.setCanDragResize(true);
        this.setShowResizeBar(true);
        this.setShowCloseButton(true);
        this.setShowMinimizeButton(false);
        this.setShowMaximizeButton(true);
        this.setIsModal(true);
        this.setDismissOnEscape(false);
        this.setDismissOnOutsideClick(false);
        this.setTitle(title != null ? title : getString("button.import"));
        this.setPadding(10);
        // Runs before the close handler is added and before show, so the grid and buttons exist
        // when the window first appears.
        doInitFenetre();
        this.addCloseClickHandler(new CloseClickHandler(){public void onCloseClick(CloseClickEvent event) {destroy();}});
        this.centerInPage();
        this.show();
	}
	protected void doInitFenetre() {
		CXButton loadImport = new CXButton(getString("button.reloadImport"));
		loadImport.addClickHandler(new ClickHandler() {@Override public void onClick(ClickEvent event) {reloadImport();}});
		butonValidationImport = new CXButton(getString("button.verifData"));
		butonValidationImport.addClickHandler(new ClickHandler() {@Override public void onClick(ClickEvent event) {validateImport();}});
		// Both action buttons start disabled. Loading data enables the check button, and only a
		// check without errors enables the import button.
		butonValidationImport.setDisabled(true);
		butonImport = new CXButton(getString("button.import"));
		butonImport.addClickHandler(new ClickHandler() {@Override public void onClick(ClickEvent event) {executeImport();}});
		butonImport.setDisabled(true);
		
		dataListGrid = new CXListGrid() {
			@Override
			protected String getCellCSSText(ListGridRecord record, int rowNum, int colNum) {
				// Gives the remove-icon column a hand cursor so it reads as clickable; all other
				// cells keep the default style.
				if (dataListGrid.getFieldName(colNum).equals("icon")) {
					return "cursor:pointer;cursor:hand;";
				}
				return null;
			}
		};
		dataListGrid.setCanEdit(true);
		dataListGrid.setEditByCell(false);
		dataListGrid.setEditEvent(ListGridEditEvent.DOUBLECLICK);
		// Edits stay in the client-side RecordList and are not sent to a data source; rows reach
		// the server only through executeImport.
		dataListGrid.setSaveLocally(true);
		dataListGrid.setFields(
				new CXTextListField(ImportContactConstants.NOM, getString("cxsImport."+ImportContactConstants.NOM)),
				new CXTextListField(ImportContactConstants.PRENOM, getString("cxsImport."+ImportContactConstants.PRENOM)),
				new CXTextListField(ImportContactConstants.EMAIL1, getString("cxsImport."+ImportContactConstants.EMAIL1)),
				new CXTextListField(ImportContactConstants.EMAIL2, getString("cxsImport."+ImportContactConstants.EMAIL2)),
				new CXTextListField(ImportContactConstants.TEL_PRO, getString("cxsImport."+ImportContactConstants.TEL_PRO)),
				new CXTextListField(ImportContactConstants.TEL_PERSO, getString("cxsImport."+ImportContactConstants.TEL_PERSO)),
				new CXTextListField(ImportContactConstants.PORTABLE_PRO, getString("cxsImport."+ImportContactConstants.PORTABLE_PRO)),
				new CXTextListField(ImportContactConstants.PORTABLE_PERSO, getString("cxsImport."+ImportContactConstants.PORTABLE_PERSO)),
				new CXDateListField(ImportContactConstants.DATE_NAISSANCE, getString("cxsImport."+ImportContactConstants.DATE_NAISSANCE)),
				new CXTextListField(ImportContactConstants.COMPANY_NAME, getString("cxsImport."+ImportContactConstants.COMPANY_NAME)),
				new CXTextListField(ImportContactConstants.JOB_TITLE, getString("cxsImport."+ImportContactConstants.JOB_TITLE)),
				new CXRemoveIconListField("icon", new IRecordCallback() {public void execute(Record selRecord) {
					// Removes a single row through its icon. Removing several rows at once goes
					// through the deleteData button instead.
					dataListGrid.removeData(selRecord);
				}})
			);
		dataListGrid.addSelectionChangedHandler(new SelectionChangedHandler() {
			@Override
			public void onSelectionChanged(SelectionEvent event) {
				// The bulk delete button is shown only when more than one row is selected.
				deleteData.setVisible(event.getSelection() != null && event.getSelection().length > 1);
			}
		});
		dataListGrid.setData(dataList);
		HLayout hlForm = new HLayout(5);
		hlForm.setHeight(40);
		hlForm.setPadding(5);
		hlForm.setMembers(loadImport, butonValidationImport, butonImport);
		hlForm.setAlign(Alignment.CENTER);
		addItem(hlForm);
		HLayout hlData = new HLayout(5);
		hlData.setPadding(5);
		hlData.setMembers(dataListGrid);
		addItem(hlData);
		importStatus = new Label();
        importStatus.setWrap(false);
        importStatus.setAutoWidth();
        deleteData = new CXButton(getString("button.delete"));
        deleteData.addClickHandler(new ClickHandler() {@Override public void onClick(ClickEvent event) {
    		dataListGrid.removeSelectedData();
    		deleteData.hide();
        }});
        deleteData.setVisible(false);
        HLayout hlStatus = new HLayout(5);
        hlStatus.setAutoHeight();
        hlStatus.setPadding(5);
		hlStatus.setMembers(deleteData, importStatus);
		hlStatus.setAlign(Alignment.CENTER);
        addItem(hlStatus);
	}

	public void setImportMapping(Map<String, String> importFieldsToDSFields) {
		this.importFieldsToDSFields = importFieldsToDSFields;
	}

	protected void reloadImport() {
		// override in children's
	}

	protected void loadDataInList(String result) {
		// Throws away any previous load and binds a fresh empty list, so a reload or a missing
		// mapping leaves an empty grid and not stale rows.
		dataList.destroy();
		dataList = new RecordList();
		dataListGrid.setData(dataList);
		if (importFieldsToDSFields == null || importFieldsToDSFields.size() == 0) {
			CxfClientUtils.say("No mapping defined for import fields !");
			return;
		}
		// Contacts are separated by "@@@@", their attributes by "@@" as key=value pairs
		String[] contacts = result.split("@@@@");
		for (String contact : contacts) {
			// Skips empty chunks and chunks with two or fewer characters, such as those left by
			// trailing separators.
			if (contact != null && contact.trim().length()> 2) {
				String[] attributes = contact.split("@@");
				Map<String, String> values = new LinkedHashMap<String, String>();
				for (String attribute : attributes) {
					if (attribute != null && attribute.trim().length() >0) {
						String key = attribute.substring(0, attribute.indexOf('='));
						String value = attribute.substring(attribute.indexOf('=') +1);
						// Pairs with a blank key or a blank value are dropped. Because the map is
						// keyed by name, a repeated key keeps its last value.
						if (key != null && key.trim().length()>0 && value != null && value.trim().length()>0) {
							values.put(key, value);
						}
					}
				}
				// Starts from initialValues and copies only the keys listed in the mapping. Parsed
				// keys that are not in the mapping are ignored, and a mapped key missing from the
				// row is set to null.
				Record newRec = new Record(initialValues);
				for (String importField : importFieldsToDSFields.keySet()) {
					if (ImportContactConstants.DATE_NAISSANCE.equals(importField)) {
						String ymdDate = values.get(importField);
						// Expects an eight-character yyyyMMdd string. Any other length, and the
						// literal 45010101, leave the birth date unset.
						if (ymdDate != null && ymdDate.length() == 8 && !"45010101".equals(ymdDate)) {
							// The deprecated java.sql.Date constructor takes the year minus 1900
							// and a zero-based month. For example, "19850312" becomes year 85,
							// month 2 and day 12, which is 12 March 1985.
							Date birthday = new Date(Integer.parseInt(ymdDate.substring(0, 4)) - 1900, Integer.parseInt(ymdDate.substring(4, 6)) - 1, Integer.parseInt(ymdDate.substring(6, 8)));
							newRec.setAttribute(importField, birthday);
						}
					} else {
						newRec.setAttribute(importField, values.get(importField));
					}
				}
				dataList.add(newRec);
			}
		}
		butonValidationImport.setDisabled(false);
	}

	protected void validateImport() {
		if (dataListGrid.getTotalRows() == 0) {
			CxfClientUtils.say("Choose a file first or file empty");
			return;
		}
		importStatus.setContents("");
		importLineNo = 0;
		importLineErr = 0;
		importLineOK = 0;
		// The progress bar is sized to the row count and advanced once per processed row in the
		// repeating command below.
		WinProgressBar.start(dataListGrid.getTotalRows());
		final ValuesManager vm = new ValuesManager();
		vm.setDataSource(listDS);
		// Processes one row every 100 ms so the browser stays responsive. Returning true schedules
		// the next row, and returning false stops the loop.
		Scheduler.get().scheduleFixedDelay(new RepeatingCommand() {@Override public boolean execute() {
			ListGridRecord currentRecord = dataListGrid.getRecords()[importLineNo];
			for (String importField : importFieldsToDSFields.keySet()) {
				if (ImportContactConstants.DATE_NAISSANCE.equals(importField)) {
					// The birth date is copied as a Date and every other field as a string, each
					// written under its data source field name so the ValuesManager bound to
					// listDS can validate it.
					currentRecord.setAttribute(importFieldsToDSFields.get(importField), currentRecord.getAttributeAsDate(importField));
				} else {
					currentRecord.setAttribute(importFieldsToDSFields.get(importField), currentRecord.getAttributeAsString(importField));
				}
			}
			WinProgressBar.increment();
			vm.editRecord(currentRecord);
			if (vm.validate()) {
				importLineOK++;
				dataListGrid.clearFieldError(importLineNo, ImportContactConstants.NOM);
			} else {
				// All validation messages for the row are attached to the NOM column, whichever
				// field actually failed.
				dataListGrid.setFieldError(importLineNo, ImportContactConstants.NOM, CxfClientUtils.getValidationErrors(vm));
				importLineErr++;
			}
			setImportStatus(true);
			importLineNo ++;
			if (importLineNo < dataListGrid.getTotalRows()){
				return(true);
			}
			WinProgressBar.end();
			dataListGrid.redraw();
			importLineNo = dataListGrid.getTotalRows();
			// Any failed row keeps the import disabled, so the user has to fix or delete rows and
			// run the check again.
			if (importLineErr == 0) {
				butonImport.setDisabled(false);
			} else {
				butonImport.setDisabled(true);
			}
			setImportStatus(true);
			return(false);
		}}, 100);
	}
	protected void executeImport() {
		if (dataListGrid.getTotalRows() == 0) {
			CxfClientUtils.say("Choose a file first or file empty");
			return;
		}
		importStatus.setContents("");
		importLineNo = 0;
		importLineOK = 0;
		importLineErr = 0;
		WinProgressBar.start(dataListGrid.getTotalRows());
		final ValuesManager vm = new ValuesManager();
		vm.setDataSource(listDS);
		Scheduler.get().scheduleFixedDelay(new RepeatingCommand() {public boolean execute() {
			// Repeats the mapping step from validateImport, because rows may have been edited
			// since the check.
			final ListGridRecord currentRecord = dataListGrid.getRecords()[importLineNo];
			for (String importField : importFieldsToDSFields.keySet()) {
				if (ImportContactConstants.DATE_NAISSANCE.equals(importField)) {
					currentRecord.setAttribute(importFieldsToDSFields.get(importField), currentRecord.getAttributeAsDate(importField));
				} else {
					currentRecord.setAttribute(importFieldsToDSFields.get(importField), currentRecord.getAttributeAsString(importField));
				}
			}
			WinProgressBar.increment();
			vm.editRecord(currentRecord);
			if (vm.validate()) {
				// Captures the row index because the server callbacks run after importLineNo has
				// already moved on.
				final int recordNum = importLineNo;
				listDS.importData(currentRecord, new IVoidCallback() {public void execute() {
					// The counters change here, inside the asynchronous callbacks, so they can
					// still be rising after the loop has finished.
					importLineOK++;
					setImportStatus(false);
				}}, new IErrorCallback() {public void execute(Throwable caught) {
					importLineErr++;
					if (caught instanceof CxfValidationException ){
						// Server validation errors are spread over the row's fields. Any other
						// failure shows its message, or a fixed text when the message is null, on
						// the field named Col1.
						dataListGrid.setRowErrors(recordNum, ((CxfValidationException) caught).getErrors());
					} else {
						String error = (caught.getMessage() != null? caught.getMessage() : "Null exception on server !");
						dataListGrid.setFieldError(recordNum, "Col1", error);
					}
					dataListGrid.markForRedraw();
					setImportStatus(false);
				}});
			} else {
				dataListGrid.setFieldError(importLineNo, ImportContactConstants.NOM, CxfClientUtils.getValidationErrors(vm));
				importLineErr++;
				setImportStatus(false);
			}
			importLineNo ++;
			if (importLineNo < dataListGrid.getTotalRows()){
				return(true);
			}
			WinProgressBar.end();
			dataListGrid.redraw();
			importLineNo = dataListGrid.getTotalRows();
			// Blocks a second import of the same rows; a new check is needed to enable the button
			// again.
			butonImport.setDisabled(true);
			// Covers the case where every server reply came back before the loop ended. Otherwise
			// the last callback's own call to setImportStatus closes the window.
			setImportStatus(false);
			return(false);
		}}, 100);
	}
	protected void setImportStatus(boolean fromValidation) {
		importStatus.setContents(importLineNo +" / "+dataListGrid.getTotalRows()+" lines "+(fromValidation?"verified":"imported")+" : "+importLineOK+" OK, "+importLineErr+" with errors");
		// The window closes only after an import pass and only when every row has an outcome. For
		// example, with 3 rows where the last reply is still pending, importLineNo is 3 but OK
		// plus errors is 2, so the window stays open until that reply arrives.
		if (!fromValidation && importLineNo == dataListGrid.getTotalRows() && importLineNo == importLineOK+importLineErr) {
			CxfClientUtils.say(importStatus.getContents());
			markForDestroy();
		}
	}
}
