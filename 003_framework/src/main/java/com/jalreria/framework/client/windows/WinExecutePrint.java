/*
 * Shows, in a modal window, the report definitions stored for one object type, and runs, adds,
 * edits, deletes, filters, marks as default or downloads them for the records the caller passed
 * in. The constructor builds the toolbar, grid and button row through doInitFenetre, shows the
 * window, then calls loadData. loadData fetches from the shared CxsReportDS with criteria built
 * from objectName, the user's admin status and the filter editor. clickPrint picks its path from
 * the report file's extension and sends the result to a new tab, a WinHTMLURL window or the hidden
 * downloadPane, depending on the output format. After each successful add, edit, delete or default
 * change, the list is reloaded with loadData(false).
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxsReportDS;
import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXRadioGroupItem;
import com.jalreria.framework.client.forms.CXStaticTextItem;
import com.jalreria.framework.client.forms.CXUploadItem;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSRequest;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.listgrid.CXCheckboxListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.toolbars.CXToolbarPrint;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXButton;
import com.jalreria.framework.client.widgets.CXListFooter;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Window;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ContentsType;
import com.smartgwt.client.types.ListGridComponent;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.HTMLPane;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.events.CloseClickEvent;
import com.smartgwt.client.widgets.events.CloseClickHandler;
import com.smartgwt.client.widgets.events.DoubleClickEvent;
import com.smartgwt.client.widgets.events.DoubleClickHandler;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.DataArrivedEvent;
import com.smartgwt.client.widgets.grid.events.DataArrivedHandler;
import com.smartgwt.client.widgets.grid.events.FilterEditorSubmitEvent;
import com.smartgwt.client.widgets.grid.events.FilterEditorSubmitHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.LayoutSpacer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")

public class WinExecutePrint extends CxfWindow {

	/**
	 * Object type whose reports are listed; it is the main fetch criterion and also selects the
	 * object's own data source in clickPrint.
	 */
	private String objectName;
	/**
	 * Records chosen by the caller; clickPrint refuses to run when this is null or empty, and
	 * their primary keys are what the report is run on.
	 */
	private Record[] selRecords;

	private CXListGrid laListe;

	/**
	 * Tiny page-type pane; setting its contents URL makes it load that URL, which is how files are
	 * fetched without leaving the application page.
	 */
	protected HTMLPane downloadPane;

	/**
	 * Shared report data source from getInstance, used both for the grid and for direct fetch, add
	 * and markAsDefault calls.
	 */
	protected CxsReportDS listDS = CxsReportDS.getInstance();
	/**
	 * Footer row counter, set by the grid's data-arrived handler and again by loadData, which puts
	 * records into the grid directly.
	 */
	private Label noLines;

	/**
	 * Kept as a field so clickFilter can select or deselect the filter button to match the filter
	 * editor's visibility.
	 */
	private CXToolbarPrint toolbar;

	public WinExecutePrint (String objectName, Record[] selRecords) {

		this.objectName = objectName;
		this.selRecords = selRecords;

		// setFenetre
		setWidth (600);
		setHeight (500);
		setShowHeader (true);
		setShowEdges (true);
		setCanDragResize (true);
		setShowResizeBar (true);
		setShowCloseButton (true);
		setShowMinimizeButton (false);
		setShowMaximizeButton (false);
		setIsModal (true);
		setDismissOnEscape (true);
		setDismissOnOutsideClick (false);
		setTitle (CxfTraductClient.getString ("cxsReport.titreSelectReport"));

		// Must run before loadData, because loadData reads laListe and noLines, which only exist
		// once this has built the grid.
		doInitFenetre ();

		addCloseClickHandler (new CloseClickHandler () {
			@Override
			public void onCloseClick (CloseClickEvent event) {
				// The window is destroyed rather than hidden, so each use builds a fresh instance.
				destroy ();
			}
		});

		show ();
		centerInPage ();

		// The true flag lets the first load auto-print when a non-admin has exactly one report.
		loadData (true);
	}

	/**
	 * Builds the toolbar, the grid with its footer, and the bottom button row, adding them in that
	 * vertical order; the user's create, update and delete rights on cxsReport are passed to the
	 * toolbar alongside fixed flags.
	 */
	protected void doInitFenetre () {
		final boolean canCreate = CxfClientUtils.getConnectedUser().canCreate("cxsReport");
		final boolean canUpdate = CxfClientUtils.getConnectedUser().canUpdate("cxsReport");
		final boolean canDelete = CxfClientUtils.getConnectedUser().canDelete("cxsReport");

		// Each toolbar action is routed to this window's methods; refresh calls loadData(false),
		// so it never triggers the single-report auto-print.
		toolbar = new CXToolbarPrint (canCreate, false, canUpdate, canDelete, true, true, true, canCreate) {
			@Override
			protected void doClickCreate () {
				clickAdd ();
			}

			@Override
			protected void doClickUpdate () {
				clickUpdate ();
			}

			@Override
			protected void doClickDelete () {
				clickDelete ();
			}

			@Override
			protected void doClickPrint () {
				clickPrint ();
			}

			@Override
			protected void doClickFilter () {
				clickFilter ();
			}

			@Override
			protected void doClickRefresh () {
				loadData (false);
			}

			@Override
			protected void doClickDownload () {
				clickDownload ();
			}
		};
		addItem (toolbar);

		// ///////////////////////////////////////////////////////////////////////////////////////////
		// LISTE
		// ///////////////////////////////////////////////////////////////////////////////////////////
		laListe = new CXListGrid ();
		laListe.setWidth100 ();
		laListe.setHeight100 ();
		laListe.setSelectionType (SelectionStyle.SINGLE);

		// datasource
		laListe.setDataSource (listDS);
		// Automatic fetching is off because loadData fetches itself with combined criteria and
		// pushes the records into the grid with setData.
		laListe.setAutoFetchData (false);

		// With filter-on-keypress, a pause of 1000 ms after typing submits the filter; the handler
		// cancels the grid's own fetch and calls loadData, so the object and visibility criteria
		// are always added.
		laListe.setFetchDelay (1000);
		laListe.setFilterOnKeypress (true);
		laListe.addFilterEditorSubmitHandler (new FilterEditorSubmitHandler () {
			@Override
			public void onFilterEditorSubmit (FilterEditorSubmitEvent event) {
				event.cancel ();
				loadData (false);
			}
		});

		laListe.setFields (new ListGridField[] { //
		new CXTextListField (listDS, "cxsRep_titleKey"), //
				new CXTextListField (listDS, "cxsRep_fileName"), //
				new CXTextListField (listDS, "cxsRep_output", 60), //
				new CXCheckboxListField (listDS, "cxsRep_default"), //
				new CXCheckboxListField (listDS, "cxsRep_internal", false), //
				new CXTextListField (listDS, "cxsRep_visibleForUsers", 40, false) });

		CXListFooter footerControls = new CXListFooter ();

		noLines = new Label (CxfTraductClient.getString ("parListe.noLines", "0"));
		noLines.setStyleName ("cx-StatusBar-Label");
		noLines.setAlign (Alignment.LEFT);
		noLines.setAutoWidth ();
		footerControls.setMembers (new Canvas[] { noLines });

		// Places the footer with the row counter below the body, after the header and filter
		// editor.
		laListe.setGridComponents (new Object[] { ListGridComponent.HEADER, ListGridComponent.FILTER_EDITOR, ListGridComponent.BODY, footerControls });

		laListe.addDataArrivedHandler (new DataArrivedHandler () {
			@Override
			public void onDataArrived (DataArrivedEvent event) {
				noLines.setContents (CxfTraductClient.getString ("parListe.noLines", String.valueOf (laListe.getTotalRows ())));
			}
		});
		// Double-clicking a row prints it just like the print button, including the check that
		// caller records exist.
		laListe.addDoubleClickHandler (new DoubleClickHandler () {
			@Override
			public void onDoubleClick (DoubleClickEvent event) {
				clickPrint ();
			}
		});
		laListe.setSortField ("cxsRep_titleKey");

		addItem (laListe);

		// ///////////////////////////////////////////////////////////////////////////////////////////
		// BOUTONS
		// ///////////////////////////////////////////////////////////////////////////////////////////

		HLayout hl = new HLayout ();
		hl.setWidth100 ();
		hl.setMargin (10);
		hl.setMembersMargin (10);
		hl.setAlign (Alignment.RIGHT);

		// BtDefault
		if (CxfClientUtils.getConnectedUser ().isAdmin ()) {
			hl.addMember (new LayoutSpacer ());
			final CXButton buttonDefault = new CXButton (CxfTraductClient.getString ("button.default"));
			buttonDefault.addClickHandler (new ClickHandler () {
				@Override
				public void onClick (ClickEvent event) {
					clickDefault ();
				}
			});
			buttonDefault.setAutoFit (false);
			buttonDefault.setWidth (70);
			hl.addMember (buttonDefault);
			hl.addMember (new LayoutSpacer ());
		}
		// downloadFile
		downloadPane = new HTMLPane ();
		// Kept 10 by 10 in the button row with an empty URL until clickPrint or clickDownload
		// points it at a file.
		downloadPane.setWidth (10);
		downloadPane.setHeight (10);
		downloadPane.setContentsURL ("");
		downloadPane.setContentsType (ContentsType.PAGE);
		hl.addMember (downloadPane);
		// BtClose
		final CXButton buttonClose = new CXButton (CxfTraductClient.getString ("all.close"));
		buttonClose.addClickHandler (new ClickHandler () {
			@Override
			public void onClick (ClickEvent event) {
				destroy ();
			}
		});
		buttonClose.setAutoFit (false);
		buttonClose.setWidth (70);
		hl.addMember (buttonClose);

		addItem (hl);
	}

	/**
	 * Builds the fetch criteria and loads the grid. For example, a non-admin with a title filter
	 * gets AND(AND(objectName = X, visibleForUsers = true), titleFilter), while an admin with no
	 * filter gets only objectName = X.
	 */
	private void loadData (boolean firstTime) {

		AdvancedCriteria fetchCriteria = new AdvancedCriteria ("cxsRep_objectName", OperatorId.EQUALS, objectName);
		if (!CxfClientUtils.getConnectedUser ().isAdmin ()) {
			fetchCriteria = new AdvancedCriteria (OperatorId.AND, new AdvancedCriteria[] { //
					fetchCriteria, new AdvancedCriteria ("cxsRep_visibleForUsers", OperatorId.EQUALS, true) });
		}
		// Filter values are applied only while the editor is visible, so hiding it through
		// clickFilter and reloading drops the filter.
		if (laListe.getFilterEditor () != null && laListe.getFilterEditor ().isVisible ()) {
			Criteria filterCriteria = laListe.getFilterEditorCriteria ();
			if (filterCriteria != null)
				fetchCriteria = new AdvancedCriteria (OperatorId.AND, new AdvancedCriteria[] { fetchCriteria, filterCriteria.asAdvancedCriteria () });
		}
		listDS.fetchData (fetchCriteria, new CxfDSCallback () {
			@Override
			protected void doOnReturnData (Record[] result) {
				laListe.setData (result);
				noLines.setContents (CxfTraductClient.getString ("parListe.noLines", String.valueOf (result.length)));

				// Selects the first record flagged cxsRep_default; if none is flagged, row 0 is
				// selected instead.
				Record selRecord = null;
				for (Record record : result)
					if (record.getAttributeAsBoolean ("cxsRep_default")) {
						selRecord = record;
						break;
					}

				if (selRecord != null)
					laListe.selectRecord (selRecord);
				else
					laListe.selectRecord (0);

				// Si un seul rapport => on l'exécute directement
				if (firstTime && result.length == 1 && !CxfClientUtils.getConnectedUser ().isAdmin ()) {
					// Deferred so the print runs after the callback finishes and the selection
					// made just above is in place; it only happens on the first load, with exactly
					// one report and a non-admin user.
					Scheduler.get ().scheduleDeferred (new Scheduler.ScheduledCommand () {
						@Override
						public void execute () {
							clickPrint ();
						}
					});
				}
			}

			@Override
			protected void doOnReturnNoData () {
				laListe.setData (new Record[0]);
			}
		});
	}

	/**
	 * Runs the selected report on the caller's records. It needs both a selected report and at
	 * least one caller record, and each failed check shows the same select-a-line message.
	 */
	protected void clickPrint () {

		if (laListe.getSelectedRecord () == null) {
			CxfClientUtils.say (CxfTraductClient.getString ("all.selectALine"));
			return;
		}
		if (selRecords == null || selRecords.length == 0) {
			CxfClientUtils.say (CxfTraductClient.getString ("all.selectALine"));
			return;
		}

		// The caller's object data source supplies the primary key attribute, key values,
		// record-to-object conversion and the RPC service used for parameters and merges.
		final CxfGenericGwtRpcDataSource rpcDS = (CxfGenericGwtRpcDataSource) CxfDSUtils.getDSFactory (objectName).getDS ();

		Record reportRecord = laListe.getSelectedRecord ();
		final String reportTitle = reportRecord.getAttribute ("cxsRep_titleKey");
		final String reportFileName = reportRecord.getAttribute ("cxsRep_fileName");
		final String reportFormat = reportRecord.getAttribute ("cxsRep_output");

		// JasperReport
		if (reportFileName.toLowerCase ().endsWith (".jrxml")) {

			// Joins the selected records' primary keys with commas; keys 12 and 15 give "12,15".
			StringBuffer selIdsFilter = new StringBuffer ();
			for (Record selRecord : selRecords) {
				if (selIdsFilter.length () > 0)
					selIdsFilter.append (",");
				selIdsFilter.append (selRecord.getAttribute (rpcDS.getCxPKAttribute ()));
			}

			// Paramètres du rapport, puis appel à la servlet
			Object objValues = rpcDS.getObjectFromRecord (selRecords[0]);
			rpcDS.getServiceAsync ().getReportParameters (objectName, reportFileName, objValues, new CxfAsyncCallback<Map<String, String>> () {

				@Override
				protected void doOnSuccess (Map<String, String> result) {
					StringBuffer sb = new StringBuffer ();

					// HTML output goes to the viewer servlet with the compiled .jasper name; the
					// other formats go to the report servlet with the file name and format. Both
					// URLs already contain "?", so every later parameter starts with "&".
					if ("html".equalsIgnoreCase (reportFormat)) {
						// on exécute directement la version .jasper (Viewer Jasper)
						sb.append (GWT.getHostPageBaseURL () + "servlets/viewer?jr_report_uri=");
						sb.append (reportFileName.replace (".jrxml", ".jasper"));
					}
					else {
						// sinon, on lance la servlet jasperServlet
						sb.append (GWT.getModuleBaseURL () + ".cxuJasperReports?");
						sb.append ("filename=").append (reportFileName);
						sb.append ("&format=").append (reportFormat);
					}
					sb.append ("&");
					sb.append ("cx.");
					sb.append ("CX_IDS_FILTER").append ("=");
					// The ID list is query-encoded; with format PDF and keys 12 and 15 the URL
					// ends in "filename=a.jrxml&format=PDF&cx.CX_IDS_FILTER=12%2C15".
					sb.append (URL.encodeQueryString (selIdsFilter.toString ()));

					// Each server-supplied parameter is added with the "cx." prefix; a null map
					// leaves only the ID filter.
					if (result != null)
						for (String paramName : result.keySet ()) {
							sb.append ("&").append ("cx.");
							sb.append (paramName);
							sb.append ("=");
							sb.append (URL.encodeQueryString (result.get (paramName)));
						}

					// HTML opens in a new tab and closes this window, PDF opens a WinHTMLURL
					// window, and any other format is loaded through downloadPane.
					if ("html".equalsIgnoreCase (reportFormat)) {
						// on ouvre dans un nouvel onglet et on clot la fenêtre
						Window.open (sb.toString (), "_blank", "");
						destroy ();
					}
					else if ("pdf".equalsIgnoreCase (reportFormat)) {
						new WinHTMLURL (reportTitle, sb.toString ());
					}
					else {
						// Autre format : téléchargement
						downloadPane.setContentsURL (sb.toString ());
					}
				}
			});
		}
		// Publipostage & PPTX
		else if (
				reportFileName.toLowerCase ().endsWith (".docx") || 
				reportFileName.toLowerCase ().endsWith (".pptx") ||
				reportFileName.toLowerCase ().endsWith (".odt") 
				) {

			// Only Integer primary keys are collected; when none is found, no request is sent and
			// nothing is shown.
			List<Integer> listIds = new ArrayList<Integer> ();
			for (Record selRecord : selRecords) {
				Object pkValue = rpcDS.getCxPKValue (selRecord);
				if (pkValue != null && pkValue instanceof Integer) {
					listIds.add ((Integer) pkValue);
				}
			}
			if (listIds.size () > 0) {
				rpcDS.getServiceAsync ().fusionPublipostage (objectName, reportFileName, reportFormat, listIds, new CxfAsyncCallback<String> () {
					@Override
					protected void doOnSuccess (String url) {

						// Same format dispatch as the Jasper path, but the server returns the
						// finished URL, so no parameters are appended here.
						if ("html".equalsIgnoreCase (reportFormat)) {
							// on clot la fenêtre et on ouvre dans un nouvel onglet
							destroy ();
							Window.open (url, "_blank", "");
						}
						else if ("pdf".equalsIgnoreCase (reportFormat)) {
							new WinHTMLURL (reportTitle, url);
						}
						else {
							downloadPane.setContentsURL (url);
						}
					}
				});
			}
		}
		// Sinon, envoi direct
		else {
			// Any other extension is handled by downloading the stored file itself.
			clickDownload ();
		}
	}

	/**
	 * Asks the server to make the selected report the default for this object, using its
	 * cxsRep_id, then reloads so the new default is the one selected.
	 */
	protected void clickDefault () {
		if (laListe.getSelectedRecord () == null) {
			CxfClientUtils.say (CxfTraductClient.getString ("all.selectALine"));
			return;
		}
		Record selRecord = laListe.getSelectedRecord ();
		
		listDS.getServiceAsync().markAsDefault(objectName, selRecord.getAttributeAsInt("cxsRep_id"), new CxfAsyncCallback<Void>(false) {
			@Override
			protected void doOnSuccess(Void result) {
				loadData (false);
			}
		});
	}

	/**
	 * Opens a modal upload window; closing from the title bar and by Escape is turned off, so the
	 * window closes through OK or Cancel, and both delete the uploaded temporary file.
	 */
	protected void clickAdd () {

		// ///////////////////////////////////////////////////////////////////////////////////////////
		// FENETRE
		final com.smartgwt.client.widgets.Window winAddFile = new com.smartgwt.client.widgets.Window ();
		winAddFile.setWidth (470);
		winAddFile.setHeight (220);
		winAddFile.setTitle (CxfTraductClient.getString ("all.titreAddFile"));
		winAddFile.setShowMaximizeButton (false);
		winAddFile.setShowMinimizeButton (false);
		winAddFile.setShowCloseButton (false);
		winAddFile.setDismissOnEscape (false);
		winAddFile.setDismissOnOutsideClick (false);
		winAddFile.setIsModal (true);
		winAddFile.setShowModalMask (true);
		winAddFile.centerInPage ();

		// form
		final CXDynamicForm form = new CXDynamicForm ();
		form.setNumCols (2);
		form.setPadding (5);
		form.setWidth (370);

		final CXUploadItem cxUploadItem = new CXUploadItem ("cxsReport", null, false, 200, 25) {
			@Override
			protected void startUploadFileName (String fileName) {
				// When an upload starts, the file name is used as the report title.
				form.setValue ("cxsRep_titleKey", fileName);
			}

			@Override
			protected void uploadedFileName (String fileName) {
				form.setValue ("cxsRep_fileName", fileName);
				// Anything other than a Jasper, Word, PowerPoint or ODT template has its output
				// forced to PDF, so a plain .pdf upload is stored with output PDF.
				if (!fileName.toLowerCase ().endsWith (".jrxml")
						&& !fileName.toLowerCase ().endsWith (".docx") 
						&& !fileName.toLowerCase ().endsWith (".pptx") 
						&& !fileName.toLowerCase().endsWith(".odt") 
					) {
					form.setValue ("cxsRep_output", "PDF");
				}
			}
		};
		cxUploadItem.setColSpan (2);
		cxUploadItem.setAutoSubmit (true);

		CXRadioGroupItem formatItem = new CXRadioGroupItem (listDS, "cxsRep_output");
		formatItem.setDefaultValue ("PDF");

		CXCheckboxItem visibleItem = new CXCheckboxItem (listDS, "cxsRep_visibleForUsers");
		visibleItem.setDefaultValue (true);

		form.setFields (visibleItem, formatItem, new CXStaticTextItem (listDS, "cxsRep_titleKey"), new CXStaticTextItem ("cxsRep_fileName", "Temp fileName"), cxUploadItem);

		// BT OK
		final CXButton buttonOK = new CXButton (CxfTraductClient.getString ("button.ok"));
		buttonOK.addClickHandler (new ClickHandler () {
			@Override
			public void onClick (ClickEvent event) {
				// cxsRep_fileName is only set when the upload has finished, so this also blocks OK
				// while an upload is still running.
				if (form.getValue ("cxsRep_fileName") == null) {
					CxfClientUtils.say (CxfTraductClient.getString ("all.selectAFile"));
					return;
				}

				ListGridRecord newReport = new ListGridRecord ();
				newReport.setAttribute ("cxsRep_objectName", objectName);
				// Boolean.parseBoolean is true only for the text "true" in any case; an unset
				// value gives false.
				newReport.setAttribute ("cxsRep_visibleForUsers", Boolean.parseBoolean (form.getValueAsString ("cxsRep_visibleForUsers")));
				newReport.setAttribute ("cxsRep_titleKey", form.getValueAsString ("cxsRep_titleKey"));
				newReport.setAttribute ("cxsRep_fileName", form.getValueAsString ("cxsRep_fileName"));
				newReport.setAttribute ("cxsRep_output", form.getValueAsString ("cxsRep_output"));
				// The temporary file is deleted and the window closed only after the add succeeds;
				// on failure the window stays open.
				listDS.addData (newReport, new CxfDSCallback () {
					@Override
					protected void doOnReturnData (Record[] result) {
						cxUploadItem.deleteTemporaryFile ();
						winAddFile.destroy ();
						loadData (false);
					}
				}, new CxfDSRequest (false));
			}
		});
		buttonOK.setAutoFit (false);
		buttonOK.setLayoutAlign (VerticalAlignment.BOTTOM);
		buttonOK.setWidth (70);

		// BT CANCEL
		final CXButton buttonCancel = new CXButton (CxfTraductClient.getString ("button.cancel"));
		buttonCancel.addClickHandler (new ClickHandler () {
			@Override
			public void onClick (ClickEvent event) {
				cxUploadItem.deleteTemporaryFile ();
				winAddFile.destroy ();
			}
		});
		buttonCancel.setAutoFit (false);
		buttonCancel.setLayoutAlign (VerticalAlignment.BOTTOM);
		buttonCancel.setWidth (70);

		HLayout hlForm = new HLayout ();
		hlForm.setMembers (form);

		winAddFile.addItem (hlForm);

		// MEMBERS
		HLayout hl = new HLayout ();
		hl.setWidth100 ();
		hl.setMargin (10);
		hl.setMembersMargin (10);
		hl.setAlign (Alignment.RIGHT);
		hl.setMembers (buttonOK, buttonCancel);
		winAddFile.addItem (hl);

		winAddFile.show ();

	}

	/**
	 * Opens WinShowDetail on the selected report's primary key, passing the field name
	 * cxsRep_objectName along with it, and reloads the list once the edit callback fires.
	 */
	protected void clickUpdate () {
		if (laListe.getSelectedRecord () == null) {
			CxfClientUtils.say (CxfTraductClient.getString ("all.selectALine"));
			return;
		}
		Record selRecord = laListe.getSelectedRecord ();
		WinShowDetail editWindow = new WinShowDetail (listDS.getCxPKAttribute (), listDS.getCxPKValue (selRecord), 2, Arrays.asList (new String[] { "cxsRep_objectName" }));
		editWindow.setEditCallback (new IVoidCallback () {
			@Override
			public void execute () {
				loadData (false);
			}
		});
	}

	/**
	 * Removes the selected report through the grid with no confirmation in this code, then reloads
	 * the list.
	 */
	protected void clickDelete () {

		if (laListe.getSelectedRecord () == null) {
			CxfClientUtils.say (CxfTraductClient.getString ("all.selectALine"));
			return;
		}
		Record selRecord = laListe.getSelectedRecord ();

		laListe.removeData (selRecord, new CxfDSCallback () {
			@Override
			protected void doOnReturnData (Record[] result) {
				loadData (false);
			}
		});
	}

	/**
	 * Toggles the filter editor and the filter button state; only hiding reloads, because loadData
	 * then stops applying the filter values.
	 */
	protected void clickFilter () {
		if (laListe.getFilterEditor () != null && laListe.getFilterEditor ().isVisible ()) {
			laListe.setShowFilterEditor (false);
			toolbar.getButtonWithIcon ("toolbar/simpleFilter.png").deselect ();
			toolbar.getButtonWithIcon ("toolbar/simpleFilter.png").blur ();
			loadData (false);
		}
		else {
			laListe.setShowFilterEditor (true);
			toolbar.getButtonWithIcon ("toolbar/simpleFilter.png").select ();
		}
	}

	/**
	 * Downloads the selected report's stored file. The extra parameters are appended to the file
	 * name before the URL is built, so "a.docx" becomes "a.docx&titre=a.docx&forSave=true".
	 */
	protected void clickDownload () {
		if (laListe.getSelectedRecord () == null) {
			CxfClientUtils.say (CxfTraductClient.getString ("all.selectALine"));
			return;
		}

		Record reportRecord = laListe.getSelectedRecord ();
		String reportFileName = reportRecord.getAttribute ("cxsRep_fileName");

		String url = CxfClientUtils.getCXImgURL ("cxsReport", reportFileName + "&titre=" + reportFileName + "&forSave=true");
		downloadPane.setContentsURL (url);
	}
}
