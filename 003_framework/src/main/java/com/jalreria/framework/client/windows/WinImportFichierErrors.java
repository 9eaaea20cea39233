/*
 * Shows the result of a file import. When there are no errors it shows a single message with the
 * count of imported lines. Otherwise it opens a window listing each failing line and its message,
 * with a footer that gives the error total and a link to download the server's error file. Closing
 * that window asks the server to delete the same temporary file.
 */
package com.jalreria.framework.client.windows;

import static com.jalreria.framework.client.traduct.CxfTraductClient.getString;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.widgets.CXHLayoutSpacer;
import com.jalreria.framework.client.widgets.CXListFooter;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.shared.info.CxuImportResultInfo;
import com.jalreria.framework.shared.info.CxuImportResultInfo.CxuImportLineErr;
import com.google.gwt.user.client.Window;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.RecordList;
import com.smartgwt.client.types.Cursor;
import com.smartgwt.client.types.ListGridComponent;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

public class WinImportFichierErrors {

	/**
	 * Attribute names shared by the records built below and the grid fields that display them.
	 */
	private static final String LINE_NO = "lineNo";
	private static final String ERROR = "error";

	public static void showResult(final CxuImportResultInfo importErrors) {
		// A result with no errors never opens a window, and the error file name is not used.
		if (importErrors.getNbErr() == 0) {
			CxfClientUtils.say(getString("cxsImport.msgImportDone", ""+importErrors.getNbOK()));
			return;
		}
		RecordList dataList = new RecordList();
		for (CxuImportLineErr errorDetail : importErrors.getErrors()) {
			Record newRecord = new Record();
			newRecord.setAttribute(LINE_NO, errorDetail.lineNo);
			newRecord.setAttribute(ERROR, errorDetail.errMessage);
			dataList.add(newRecord);
		}
		CXListGrid listGrid = new CXListGrid();
		listGrid.setWidth100();
		listGrid.setHeight100();
        listGrid.setFields(new CXTextListField(LINE_NO, "Line No", 150),
        		new CXTextListField(ERROR, getString("all.errors")));
        
        CXListFooter listControls = new CXListFooter();
		Label totalsLabel = new Label(importErrors.getNbErr()+ " "+getString("all.errors"));
		totalsLabel.setPadding(5);
		ToolStripButton downloadButton = new ToolStripButton();
		downloadButton.setTitle(getString("cxsImport.downloadErrors"));
		downloadButton.setTitleStyle("asLink");
		downloadButton.setCursor(Cursor.HAND);
		downloadButton.setBorder("none");
		downloadButton.addClickHandler(new ClickHandler() {@Override public void onClick(ClickEvent event) {
			// Opens the temporary error file in a new browser tab; the extra forSave parameter is
			// appended to the URL built for it.
			Window.open(CxfClientUtils.getCXImgURL("cxtemp", importErrors.getErrFileName()) + "&forSave=true", "_blank", "");
		}});
		listControls.setMembers(totalsLabel, new CXHLayoutSpacer(), downloadButton);
		// Replaces the grid's default components with the header, the body and this custom footer.
		listGrid.setGridComponents(ListGridComponent.HEADER, ListGridComponent.BODY, listControls);
		listGrid.setData(dataList);
		// The callback runs when the result window is closed and sends a delete action for the
		// same temporary file URL.
		new WinShowObject(listGrid, getString("cxsImport.showResults"), 600, 400, new IVoidCallback(){ @Override public void execute(){
			// On the close, we delete the temp file on the server
			CxfClientUtils.executeActionOnServer(CxfClientUtils.getCXImgURL("cxtemp", importErrors.getErrFileName())+"&action=delete");
		}});
	}
}
