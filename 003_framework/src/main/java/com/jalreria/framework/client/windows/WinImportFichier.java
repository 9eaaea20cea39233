/*
 * Drives a modal, four-step file import: choose separator and options, upload a file, map each
 * file column to a target field, then run the import on the server. Uploading calls the import
 * service for the column count, row count and sample lines. Those fill a one-row mapping grid and
 * a data grid whose columns are named Col1..ColN after an Id column, and the two grids scroll
 * together sideways. Mappings and options can be saved and reloaded as named settings through
 * CxsImportDS. A step diagram on a DrawPane is redrawn from a four-character mask of X (done) and
 * 0 at each stage, and the uploaded temporary file is deleted on the server when it is replaced or
 * the window is destroyed.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.business.CxfSelectFieldsDS;
import com.jalreria.framework.client.business.CxsImportDS;
import com.jalreria.framework.client.forms.CXButtonItem;
import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXIntegerItem;
import com.jalreria.framework.client.forms.CXRadioGroupItem;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXStaticTextItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.forms.CXUploadItem;
import com.jalreria.framework.client.forms.CXValidatorInteger;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSRequest;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IIntegerCallback;
import com.jalreria.framework.client.gwtrpc.IRecordCallback;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.listgrid.CXRemoveIconListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.CxsImportDetailInfo;
import com.jalreria.framework.shared.info.CxsImportInfo;
import com.jalreria.framework.shared.info.CxuImportResultInfo;
import com.google.gwt.core.client.Scheduler;
import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.core.Function;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.rpc.RPCResponse;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.Cursor;
import com.smartgwt.client.types.LineCap;
import com.smartgwt.client.types.LinePattern;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.util.ValueCallback;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.drawing.DrawItem;
import com.smartgwt.client.widgets.drawing.DrawLabel;
import com.smartgwt.client.widgets.drawing.DrawLinePath;
import com.smartgwt.client.widgets.drawing.DrawOval;
import com.smartgwt.client.widgets.drawing.DrawPane;
import com.smartgwt.client.widgets.drawing.Point;
import com.smartgwt.client.widgets.drawing.SimpleGradient;
import com.smartgwt.client.widgets.events.CloseClickEvent;
import com.smartgwt.client.widgets.events.CloseClickHandler;
import com.smartgwt.client.widgets.events.ScrolledEvent;
import com.smartgwt.client.widgets.events.ScrolledHandler;
import com.smartgwt.client.widgets.form.fields.ComboBoxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.LayoutSpacer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Window whose constructor builds the whole UI and shows it at once, so callers only construct it;
 * state lives in the fields below and is shared by the form, grid and service callbacks.
 */
public class WinImportFichier extends CxfWindow {

	/**
	 * Item names in form2, used both to create the items and to read or set their values.
	 */
	private static final String SAMPLE_DATA = "SampleData";
	private static final String COLUMNS = "Columns";
	private static final String LINES = "Lines";
	
	/**
	 * Target data source: supplies the object name and title, the importable fields and the
	 * importFile call.
	 */
	CxfGwtRpcDataSource importDS;
	/**
	 * Built lazily by setNumberOfColumns and then reused as the option list for every mapping
	 * column and for title lookups.
	 */
	CxfSelectFieldsDS fieldsToImportDS;
	/**
	 * Passed unchanged to importFile along with the file and settings.
	 */
	Map<String, Object> initialValues; 
	/**
	 * Run once after a successful import, after the window is marked for destroy.
	 */
	IVoidCallback callback;
	
	/**
	 * form1 holds the import settings bound to CxsImportDS fields; form2 holds the sample size,
	 * the counts and the action buttons.
	 */
	CXDynamicForm form1;
	CXDynamicForm form2;

	/**
	 * Single-row grid: row 0 holds, for each ColN, the name of the field that file column maps to.
	 */
	CXListGrid mappingListGrid;
	CXListGrid dataListGrid;
	
	/**
	 * One-line status message, reset at each stage of the import.
	 */
	Label importStatus;
	DrawPane drawPane;

	/**
	 * Name of the uploaded file on the server; null until an upload succeeds, and used for the
	 * import and for deleting the temporary file.
	 */
	String serverFileName;
	int importLineNo;
	int importLineErr;
	int importLineOK;
	
	/**
	 * Last mapping state shown, so refreshMappingDone only redraws when the state actually flips.
	 */
	boolean isMappingDone;

	/** Popup-window to import from a file
	 * 
	 * @param title The title of the window
	 * @param listDS The data source to import to
	 * @param callback Method called to refresh list if import successful
	 */
	public WinImportFichier(String title, CxfGwtRpcDataSource listDS,
			Map<String, Object> initialValues, IVoidCallback callback) {
		// When title is null, the window title becomes the object title followed by the translated
		// import step label.
		this.importDS = listDS;
		this.initialValues = initialValues;
		this.callback = callback;
		isMappingDone = false;

		setWidth(800);
		setHeight(600);
		setShowHeader(true);

		setShowEdges(true);
		setCanDragResize(true);
		setShowResizeBar(true);

		setShowCloseButton(true);
		setShowMinimizeButton(false);
		setShowMaximizeButton(true);
		setIsModal(true);
		setDismissOnEscape(false);
		setDismissOnOutsideClick(false);

		setTitle(title != null ? title : importDS.getCxObjectTitle()
				+ " : " + CxfTraductClient.getString("cxsImport.etapeImport"));

		// Builds all widgets before the close handler and show(), so the window never appears
		// half-built.
		doInitFenetre();

		this.addCloseClickHandler(new CloseClickHandler() {
			public void onCloseClick(CloseClickEvent event) {
				// Routes the close button through destroy(), which also deletes the server-side
				// temporary file.
				destroy();
			}
		});

		centerInPage();
		show();
	}

	protected void doInitFenetre() {

		// Status (Réussite de l'import, réussite/erreur)
		importStatus = new Label();
		importStatus.setWrap(false);
		importStatus.setAutoWidth();

		HLayout hlStatus = new HLayout(5);
		hlStatus.setAutoHeight();
		hlStatus.setPadding(5);
		hlStatus.setMembers(new Canvas[] { importStatus });
		hlStatus.setAlign(Alignment.CENTER);
		addItem(hlStatus);

		// Progrès
		drawPane = new DrawPane();
		drawPane.setHeight(75);
		drawPane.setWidth(700);
		drawPane.setTop(25);
		drawPane.setLeft(50);
		drawPane.setOverflow(Overflow.HIDDEN);
		drawPane.setCursor(Cursor.AUTO);
		// The first call runs before the pane is drawn, so drawEtapes adds the items without
		// destroying old ones; "X000" marks only step 1 as done.
		drawEtapes("X000");
		addItem(drawPane);

		// Both forms must exist before setNumberOfColumns below, which writes the column count
		// into form2.
		createFormImportParametrage();
		createFormImportActions();

		// mapping des colonnes
		mappingListGrid = new CXListGrid();
		mappingListGrid.setCanEdit(true);
		mappingListGrid.setAlwaysShowEditors(true);
		mappingListGrid.setEditByCell(false);
		// Edits stay local to the grid; the buttons call saveAllEdits before reading row 0 so
		// unsaved picks are included.
		mappingListGrid.setSaveLocally(true);
		mappingListGrid.setAutoSaveEdits(true);
		// Zero columns leaves only the Id field until a file or a saved setting gives a real
		// count.
		setNumberOfColumns(0);
		// A single empty record gives the editors a row 0 to work on, and every later read of the
		// mapping uses getRecord(0).
		ListGridRecord[] defDonnees = new ListGridRecord[1];
		defDonnees[0] = new ListGridRecord();
		mappingListGrid.setData(defDonnees);
		mappingListGrid.addScrolledHandler(new ScrolledHandler() {
			public void onScrolled(ScrolledEvent event) {
				// Copies only the horizontal offset and keeps the data grid's own vertical
				// position, so mapping columns stay aligned over data columns.
				dataListGrid.scrollBodyTo(
						mappingListGrid.getBodyScrollLeft(),
						dataListGrid.getBodyScrollTop());
			}
		});

		// grille des données
		dataListGrid = new CXListGrid();
		dataListGrid.setShowAllRecords(true);
		ListGridField[] dataColonnes = new ListGridField[1];
		dataColonnes[0] = new ListGridField("Id", "Id");
		dataColonnes[0].setCanEdit(false);
		dataColonnes[0].setWidth(30);
		dataColonnes[0].setAlign(Alignment.RIGHT);
		dataListGrid.setFields(dataColonnes);
		dataListGrid.setVisible(true);
		dataListGrid.addScrolledHandler(new ScrolledHandler() {
			public void onScrolled(ScrolledEvent event) {
				// Mirror of the handler above: horizontal scrolling of the data grid is copied
				// back to the mapping grid.
				mappingListGrid.scrollBodyTo(
						dataListGrid.getBodyScrollLeft(),
						mappingListGrid.getBodyScrollTop());
			}
		});

		HLayout hlForm = new HLayout(5);
		hlForm.setHeight(40);
		hlForm.setPadding(5);
		// Spacers on both sides centre the two forms in the row.
		hlForm.setMembers(new Canvas[] { new LayoutSpacer(), form1, form2, new LayoutSpacer() });
		addItem(hlForm);

		HLayout hlDef = new HLayout(5);
		hlDef.setPadding(5);
		hlDef.setMembers(new Canvas[] { mappingListGrid });
		hlDef.setHeight(75);
		addItem(hlDef);

		HLayout hlData = new HLayout(5);
		hlData.setPadding(5);
		hlData.setMembers(new Canvas[] { dataListGrid });
		addItem(hlData);
	}

	/**
	 * Fonction de création du formulaire des actions d'import
	 *
	 */
	public void createFormImportActions() {
		// The sample size defaults to 10 and is the number of lines the server is asked to return
		// for preview.
		CXIntegerItem sampleItem = new CXIntegerItem(SAMPLE_DATA,CxfTraductClient.getString("cxsImport.sampleSize"));
		sampleItem.setWidth(50);
		sampleItem.setTextAlign(Alignment.RIGHT);
		sampleItem.setDefaultValue(10);
		
		CXStaticTextItem colItem = new CXStaticTextItem(COLUMNS,CxfTraductClient.getString("cxsImport.columns"));
		colItem.setWidth(50);
		colItem.setTextAlign(Alignment.RIGHT);
		colItem.setDefaultValue(0);
		
		CXStaticTextItem lineItem = new CXStaticTextItem(LINES,CxfTraductClient.getString("cxsImport.lines"));
		lineItem.setWidth(50);
		lineItem.setTextAlign(Alignment.RIGHT);
		lineItem.setDefaultValue(0);
		
		CXButtonItem butonImport = new CXButtonItem("importButton",CxfTraductClient.getString("button.import"));
		butonImport.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Pending cell edits are saved first so executeImport sees every choice in the
				// record, not only the committed ones.
				if (mappingListGrid.hasChanges()) {
					mappingListGrid.saveAllEdits(new Function() {
						public void execute() {
							executeImport();
						}
					});
				} else {
					executeImport();
				}
			}
		});

		CXButtonItem setColWidthButton = new CXButtonItem("setColWidth", CxfTraductClient.getString("button.setColWidth"));
		setColWidthButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				new WinSelectInteger(
						/* title =      */   "button.setColWidth", 
						/* label =      */   "button.setColWidth", 
						/* validator =  */   new CXValidatorInteger(30,300), 
						/* callBack =   */   new IIntegerCallback() {
					@Override
					public void execute(Integer value) {
						// Rechecks the 30..300 range from the validator before resizing anything.
						if (value<30 || value>300) {
							CxfClientUtils.say("Min value=30, Max value=300!");
						} else {
							// On skippe la colonne 1 qui est un Id (juste pour avoir la ligne)
							for(int i=1;i<dataListGrid.getFields().length;i++) {
								// Both grids start at index 1 so the 30-pixel Id column keeps its
								// width, and each ColN gets the same width in both grids to keep
								// them aligned.
								dataListGrid.resizeField(i, value);
							}
							for(int i=1;i<mappingListGrid.getFields().length;i++) {
								mappingListGrid.resizeField(i, value);
							}
						}
					}
				});

			}
		});

		form2 = new CXDynamicForm();
		form2.setAutoFocus(false);
		form2.setWidth(100);
		form2.setNumCols(2);
		// With two columns per row, each item's title and value share one row.
		form2.setFields(sampleItem,colItem,lineItem,setColWidthButton,butonImport);
	}
	
	
	
	/**
	 * Fonction de création du formulaire de paramètrage de l'importation de
	 * données de fichier
	 * 
	 */
	public void createFormImportParametrage() {
		// Settings data source, shared by the saved-list picker, the bound items and the remove
		// action.
		final CxsImportDS importSettingDS = CxsImportDS.getInstance();

		// The upload item's file-name hook starts onUploadDone once the server has stored the
		// file.
		FormItem uploadFileItem = new CXUploadItem("cxtemp", null, false, 100, 40) {
			protected void uploadedFileName(String fileName) {
				onUploadDone(fileName);
			}
		};
		uploadFileItem.setColSpan(2);
		
		CXSelectItem importItem = new CXSelectItem("cxsImp_name", CxfTraductClient.getString("cxsImport.savedList")) {
			// The picker only lists settings saved for the current target object.
			protected Criteria getPickListFilterCriteria() {
				return new AdvancedCriteria("cxsImp_objectName",OperatorId.EQUALS,importDS.getCxObjectName());
			}
		};
		importItem.setColSpan(3);
		importItem.setOptionDataSource(importSettingDS);
		importItem.setAllowEmptyValue(true);
		importItem.setPickListHeaderHeight(0);
		// Each row in the picker has a remove icon; the setting is removed only when the confirm
		// callback returns true, and null or false leaves it in place.
		importItem.setPickListFields(new ListGridField[] { new CXTextListField("cxsImp_name", "cxsImp_name"),new CXRemoveIconListField("icon", new IRecordCallback() {
			@Override
			public void execute(final Record selRecord) {
				CxfClientUtils.confirm(CxfTraductClient.getString("all.confirmDelete"), new BooleanCallback() {
					@Override
					public void execute(Boolean value) {
						if (value != null && value)
							importSettingDS.removeData(selRecord);
					}
				});
			}
		}) });
		importItem.addChangedHandler(new ChangedHandler() {
			public void onChanged(ChangedEvent event) {
				// Choosing a saved setting fills form1 and the mapping row from it.
				loadImport();
			}
		});
				
		// The radio only picks a preset; the text item cxsImp_separator below holds the value
		// actually sent and used for splitting.
		CXRadioGroupItem separatorItem = new CXRadioGroupItem("cxsImp_separatorChoice",importSettingDS.getCxFieldTitle("cxsImp_separator"));
		LinkedHashMap<String, String> separatorValues = new LinkedHashMap<String, String>();
		separatorValues.put("\t", "TAB(\\t)");
		separatorValues.put(";", "CSV(;)");
		separatorValues.put(",", "(,)");
		// The empty entry stands for a custom separator typed into the text item.
		separatorValues.put("", "");
		separatorItem.setColSpan(2);
		separatorItem.setValueMap(separatorValues);
		separatorItem.setDefaultValue("\t");
		separatorItem.setWrap(false);

		separatorItem.addChangedHandler(new ChangedHandler() {
			public void onChanged(ChangedEvent event) {
				// Empty choice: the text item is enabled and focused for typing. Any preset: its
				// value is copied into the text item, which is then disabled, e.g. choosing ";"
				// writes ";" there.
				if (event.getForm().getValueAsString("cxsImp_separatorChoice").length() == 0) {
					event.getForm().getItem("cxsImp_separator").setDisabled(false);
					event.getForm().getItem("cxsImp_separator").focusInItem();
				} else {
					event.getForm().setValue("cxsImp_separator",
							event.getForm().getValueAsString("cxsImp_separatorChoice"));
					event.getForm().getItem("cxsImp_separator").setDisabled(true);
				}
			}
		});

		CXTextItem separatorValueItem = new CXTextItem(importSettingDS, "cxsImp_separator");
		separatorValueItem.setDefaultValue("\t");
		separatorValueItem.setShowTitle(false);
		separatorValueItem.setSelectOnFocus(true);
		// Limits the custom separator to a single character.
		separatorValueItem.setLength(1);
		separatorValueItem.setWidth(30);

		CXCheckboxItem ignoreFirstLineItem = new CXCheckboxItem(importSettingDS, "cxsImp_ignoreFirstLine");
		ignoreFirstLineItem.setTitle(CxfTraductClient.getString("cxsImport.ignoreFirstLine.label"));
		ignoreFirstLineItem.setColSpan(4);
		ignoreFirstLineItem.setDefaultValue(true);
		ignoreFirstLineItem.setShowTitle(false);

		CXButtonItem saveImport = new CXButtonItem("saveImport", CxfTraductClient.getString("button.save"));
		saveImport.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Same save-then-act order as the import button, so the stored setting holds the
				// latest mapping.
				if (mappingListGrid.hasChanges()) {
					mappingListGrid.saveAllEdits(new Function() {
						public void execute() {
							saveImport();
						}
					});
				} else {
					saveImport();
				}
			}
		});
		saveImport.setVAlign(VerticalAlignment.TOP);

		CXButtonItem toggleOptions = new CXButtonItem("toggleOptions", "+");
		toggleOptions.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The decimal separator's visibility is the toggle's state; the three advanced
				// fields are always shown or hidden together, and the title shows the next action.
				if (form1.getItem("cxsImp_decimalSeparator").isVisible()) {
					form1.hideField("cxsImp_decimalSeparator");
					form1.hideField("cxsImp_thousandSeparator");
					form1.hideField("cxsImp_dateFormat");
					form1.getItem("toggleOptions").setTitle("+");
				} else {
					form1.showField("cxsImp_decimalSeparator");
					form1.showField("cxsImp_thousandSeparator");
					form1.showField("cxsImp_dateFormat");
					form1.getItem("toggleOptions").setTitle("-");
				}
			}
		});
		toggleOptions.setVAlign(VerticalAlignment.TOP);

		form1 = new CXDynamicForm();
		form1.setAutoFocus(false);
		form1.setNumCols(4);
		form1.setWidth(300);

		// A four-column layout; items without a title use their colSpan to fill the row.
		form1.setFields(importItem, separatorItem, separatorValueItem, ignoreFirstLineItem, uploadFileItem, toggleOptions,saveImport,
				new CXTextItem(importSettingDS, "cxsImp_decimalSeparator", "3", 25),
				new CXTextItem(importSettingDS, "cxsImp_thousandSeparator", "3", 25),
				new CXTextItem(importSettingDS, "cxsImp_dateFormat", "3", 75));

		// Advanced number and date options start hidden, matching the initial "+" title.
		form1.hideField("cxsImp_decimalSeparator");
		form1.hideField("cxsImp_thousandSeparator");
		form1.hideField("cxsImp_dateFormat");
	}

	/**
	 * Runs after each upload. It swaps the stored file name, then asks the server for the counts
	 * and the sample with the sample size and the current settings.
	 */
	private void onUploadDone(String fileName) {
		// Si l'utilisateur change de fichier, on détruit l'ancien
        if (serverFileName!=null && !serverFileName.equals(fileName)) {
        	// Only a different name triggers deletion, so uploading a file with the same name
        	// keeps the stored one.
        	CxfClientUtils.executeActionOnServer(CxfClientUtils.getCXImgURL("cxtemp", serverFileName)+"&action=delete");        	
        }
        serverFileName=fileName;
		importStatus.setContents(CxfTraductClient.getString("cxsImport.msgDownload"));
		importStatus.redraw();
    	// Restores the sample size to 10 if the item was cleared, so the Integer.valueOf below has
    	// a value to read.
    	if(form2.getValueAsString(SAMPLE_DATA)==null) {
    		form2.setValue(SAMPLE_DATA, 10.0);
    	}
        CXServicesUtils.getImportService().getImportFileInfoAndSampleData(
        		serverFileName,
        		Integer.valueOf(form2.getValueAsString(SAMPLE_DATA)),
        		getImportInfo(true),
        		new CxfAsyncCallback<String>() {
        			protected void doOnSuccess(String result) {
        				// A null or empty reply leaves the window at the step-1 state and only
        				// reports that the file has no data.
        				if (result==null || result.length()==0) {
        					importStatus.setContents("");
        					CxfClientUtils.say(CxfTraductClient.getString("cxsImport.errFileNoData"));
        					return;
        				}
        				// Marks step 2 (file selected) as done before the sample is shown.
        				drawEtapes("XX00");
        				parseFileInfo(result);
        			}
        		});
	}

    /**
     * The reply's first line is "columns,rows" and each further line is one sample line, e.g.
     * "3,120" gives 3 columns and 120 file rows. Grids are rebuilt for that width, then rows are
     * filled one per timer tick.
     */
    private void parseFileInfo(final String result) {
		importStatus.setContents(CxfTraductClient.getString("cxsImport.msgParsing"));
		importStatus.markForRedraw();
        final String[] lines = result.split("\n");
        String[] fileInfo = lines[0].split(",");
        final int nbColumns = Integer.valueOf(fileInfo[0]);
        final int nbRows = Integer.valueOf(fileInfo[1]);
        form2.setValue(COLUMNS, nbColumns);
        form2.setValue(LINES, nbRows);
        // Rebuilds the mapping columns to match the file, which also resets isMappingDone.
        setNumberOfColumns(nbColumns);
        // Read once before the timer starts, so the whole sample is split with the same separator.
        final String separatorValue = form1.getValueAsString("cxsImp_separator"); 
        // Création des colonnes
        ListGridField[] dataColonnes = new ListGridField[nbColumns+1];
        dataColonnes[0] = new ListGridField("Id", "Id");
        dataColonnes[0].setCanEdit(false);
        dataColonnes[0].setWidth(30);
        dataColonnes[0].setAlign(Alignment.RIGHT);
        for(int i=1;i<=nbColumns;i++) {
        	dataColonnes[i] = new ListGridField("Col"+i);
        	dataColonnes[i].setWidth(100);
        	// On essaye de récupérer la valeur choisie dans la liste principale
        	if (mappingListGrid.getFields().length>i) {
        		String fieldName = mappingListGrid.getRecord(0).getAttribute(dataColonnes[i].getName());
        		if (fieldName!=null) {
					// Appel synchrone pour récupérer le titre
					Record foundRec = fieldsToImportDS.findRecord("name", fieldName);
					if (foundRec != null) {					
		        		dataColonnes[i].setTitle(foundRec.getAttribute("title"));
					} else {
		        		// Falls back to the raw field name when the field list has no such entry.
		        		dataColonnes[i].setTitle(fieldName);
					}
        		}
        	}
        }
        dataListGrid.setFields(dataColonnes);
        dataListGrid.setVisible(true);
		form2.markForRedraw();

		// Remplissage de la grille de données
		// Appel d'une méthode de déroulement par batch toute les 10ms 
		// les events sont traités sans qu'on ait besoin de faire un yield()
		// contrairement au Swing...
        WinProgressBar.start(lines.length-1);
		Scheduler.get().scheduleFixedDelay(new Scheduler.RepeatingCommand() {
			public boolean execute() {
				try {
					// Si le travail est terminé, on arrête le thread appelant
					if (WinProgressBar.isDone()) {
						WinProgressBar.end();
						importStatus.setContents(CxfTraductClient.getString("cxsImport.msgMapping"));
						importStatus.markForRedraw();
						refreshMappingDone();
				        return false;
					}
					
					// Si la ligne est déjà utilisée, on ne traite pas
					if (WinProgressBar.isValueUsed()) {
						return true;
					}
					
					int position = WinProgressBar.getValueAndMarkAsUsed();

					// On the first tick all empty records are created at once, with Id 1..n, so
					// later ticks only fill cells of existing rows.
					if (position==0) {
						// Ajout des lignes
						ListGridRecord[] dataRecords = new ListGridRecord[lines.length-1];
				        for(int i=0;i<dataRecords.length;i++) {
				        	dataRecords[i] = new ListGridRecord();
				        	dataRecords[i].setAttribute("Id", i+1);
				        }
				        dataListGrid.setData(dataRecords);
					}
					
					Record currentRecord = dataListGrid.getRecord(position);
	            	// The separator is matched as literal text, and
	            	// lines[position + 1] skips the header line. Example: with "a;b" and ";" the
	            	// line gives two cells.
	            	String[] lineData = splitLine(lines[position + 1], separatorValue);                                    	
	            	for(int j=1;j<=nbColumns;j++) {
	            		// Short lines leave the remaining cells unset instead of failing, e.g.
	            		// "a;b" split into 2 cells fills Col1 and Col2 of 3.
	            		if (lineData.length>=j) {
	            			currentRecord.setAttribute("Col" + j, lineData[j - 1].trim());
	            		}
	            	}
	            	dataListGrid.refreshRow(position);
	                WinProgressBar.increment();
					return true;
				} catch (Exception e) {
					// Any error stops the progress and the timer, reports the message and clears
					// the status.
					WinProgressBar.end();
					CxfClientUtils.say(e.getMessage());
					importStatus.setContents("");
					return false;
				}
			}
		}, 10);
	}

	/**
	 * Turns the separator into a regex by escaping each metacharacter, e.g. "|" becomes "\|" and
	 * "." becomes "\.", so "a|b" gives ["a","b"]. String.split drops trailing empty cells, e.g.
	 * "a;;" gives ["a"].
	 */
	private static String[] splitLine(String line, String separator) {
		// an empty separator is read as ";", as the import does
		if (separator == null || separator.length() == 0) {
			separator = ";";
		}
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < separator.length(); i++) {
			char c = separator.charAt(i);
			if ("\\^$.|?*+()[]{}".indexOf(c) >= 0) {
				regex.append('\\');
			}
			regex.append(c);
		}
		return line.split(regex.toString());
	}

	/**
	 * Checks there are rows and that every column is mapped, then sends the stored file and
	 * converted settings to the server and shows a work-progress indicator for nbRows lines.
	 */
	private void executeImport() {
		int nbRows = Integer.parseInt(form2.getValueAsString(LINES));
		if (nbRows == 0) {
			CxfClientUtils.say(CxfTraductClient.getString("cxsImport.errFileNoData"));
			return;
		}
		
		// Vérification qu'il n'y a pas de colonnes "sans attribution d'un champ... pas beurk!"
		for(ListGridField column:mappingListGrid.getFields()) {
			if ("Id".equals(column.getName())) continue;
			if (mappingListGrid.getRecord(0).getAttribute(column.getName())==null) {
				CxfClientUtils.say(CxfTraductClient.getString("cxsImport.errColumnNotMapped",column.getName()));
				return;				
			}
		}
		
		((CxfGenericGwtRpcDataSource)importDS).importFile(
				serverFileName,getImportInfo(false),
				initialValues,
				new CxfAsyncCallback<CxuImportResultInfo>(false) {
					protected void doOnSuccess(CxuImportResultInfo result) {
						WinProgressBar.end();
						form2.hideItem("importButton");
						// Shows successes over the total processed, e.g. 8 OK and 2 errors gives
						// "8/10".
						importStatus.setContents(CxfTraductClient.getString("cxsImport.msgImportDone",result.getNbOK()+"/"+(result.getNbOK()+result.getNbErr())));
						WinImportFichierErrors.showResult(result);
						drawEtapes("XXXX");
						// The window is marked for destroy before the callback runs, so the caller
						// refreshes its list while this window is going away.
						markForDestroy();
						callback.execute();
					}
				});
		// Called after the async request is sent, so the progress display runs while the server
		// works.
		CxfClientUtils.showWorkProgress(serverFileName, nbRows);
	}

	/**
	 * Loads the setting chosen in the picker and copies it into form1 and the mapping row; a blank
	 * name does nothing.
	 */
	private void loadImport() {
		String importName = form1.getValueAsString("cxsImp_name");
		if (importName == null || importName.trim().length() == 0)
			return;

		CxsImportDS.getInstance().fetchData(new AdvancedCriteria(OperatorId.AND, 
				new AdvancedCriteria[] {
				new AdvancedCriteria("cxsImp_objectName",OperatorId.EQUALS,importDS.getCxObjectName()),
				new AdvancedCriteria("cxsImp_name",OperatorId.EQUALS,importName) }),new DSCallback() {
			public void execute(DSResponse response, Object rawData, DSRequest request) {
				// Failed fetches and empty results leave the form as it was.
				if (response.getStatus()!=RPCResponse.STATUS_SUCCESS) return;
				if (response.getData() != null && response.getData().length > 0) {
					Record fetchedRecord = response.getData()[0];
					form1.setValue("cxsImp_ignoreFirstLine",fetchedRecord.getAttributeAsBoolean("cxsImp_ignoreFirstLine").booleanValue());
					String separator = fetchedRecord.getAttributeAsString("cxsImp_separator");
					form1.setValue("cxsImp_separator", separator);
					// The radio shows the preset matching the stored separator, and any other
					// value selects the empty custom entry, while the text item always gets the
					// stored value.
					if ("\t".equals(separator)) {
						form1.setValue("cxsImp_separatorChoice", separator);
					} else if (";".equals(separator)) {
						form1.setValue("cxsImp_separatorChoice", separator);
					} else if (",".equals(separator)) {
						form1.setValue("cxsImp_separatorChoice", separator);
					} else {
						form1.setValue("cxsImp_separatorChoice", "");
					}
					form1.setValue("cxsImp_decimalSeparator",fetchedRecord.getAttributeAsString("cxsImp_decimalSeparator"));
					form1.setValue("cxsImp_thousandSeparator",fetchedRecord.getAttributeAsString("cxsImp_thousandSeparator"));
					form1.setValue("cxsImp_dateFormat",fetchedRecord.getAttributeAsString("cxsImp_dateFormat"));
					Record[] arrFields = fetchedRecord.getAttributeAsRecordArray("cxsImp_fields");
					// Without stored columns only the options are applied and the mapping is left
					// as it was.
					if (arrFields==null) return;
					// Update des headers
					setNumberOfColumns(arrFields.length);
					// Correction des noms de champs
					ListGridRecord[] defDonnees = new ListGridRecord[1];
					defDonnees[0] = new ListGridRecord();
					for(int i=0;i<arrFields.length;i++){
						String fieldName = arrFields[i].getAttribute("cxsImd_fieldName");
						defDonnees[0].setAttribute("Col"+(i+1), fieldName);
						// dataListGrid First colum is for line number
						if (dataListGrid.getFields().length>i+1) {
							Record foundRec = fieldsToImportDS.findRecord("name", fieldName);
							if (foundRec != null) {					
								dataListGrid.setFieldTitle(i+1, foundRec.getAttribute("title"));
							} else {
								dataListGrid.setFieldTitle(i+1, fieldName);
							}						
						}
					}
					// A fresh single-row record replaces the old mapping so no stale column values
					// remain.
					mappingListGrid.setData(defDonnees);
				}
			}},
			new CxfDSRequest().addGetDetail());		
	}

	/**
	 * Saves the current options and mapping under a name the user types, after checking that
	 * columns exist and all are mapped.
	 */
	private void saveImport() {
		// A single field means only the Id column, so no file or setting has defined columns yet.
		if (mappingListGrid.getFields() == null || mappingListGrid.getFields().length == 1) {
			CxfClientUtils.say(CxfTraductClient.getString("cxsImport.errNoColumnDefined"));
			return;
		}
		// Vérification qu'il n'y a pas de colonnes "sans attribution d'un champ... pas beurk!"
		for(ListGridField column:mappingListGrid.getFields()) {
			if ("Id".equals(column.getName())) continue;
			if (mappingListGrid.getRecord(0).getAttribute(column.getName())==null) {
				CxfClientUtils.say(CxfTraductClient.getString("cxsImport.errColumnNotMapped",column.getName()));
				return;				
			}
		}
		SC.askforValue(CxfSharedUtils.getApplicationName(), CxfTraductClient
				.getString("cxsImport.saveNewName"), new ValueCallback() {
			public void execute(final String value) {
				// An empty or cancelled name stops the save.
				if (CxfClientUtils.isValeurVide(value))
					return;
				CxsImportDS.getInstance().addData(getImportRecord(value),
						new CxfDSCallback() {
					public void doOnSuccess(DSResponse response) {
						// Selects the new setting in the picker once it is stored.
						form1.setValue("cxsImp_name", value);
					}
				});
			}
		});
		
	}

	/**
	 * Rebuilds the mapping grid to Id plus nbColonnes editable columns Col1..ColN, each picking
	 * from the target's importable fields.
	 */
	private void setNumberOfColumns(int nbColonnes) {
		form2.setValue(COLUMNS, nbColonnes);
		// Cleared so the next refreshMappingDone compares against "not done" and redraws as
		// needed.
		isMappingDone = false;

		// On crée la DataSource des champs si nécessaire
		if (fieldsToImportDS == null) {
			fieldsToImportDS = new CxfSelectFieldsDS(importDS.getImportDS(),"hideLinkedIds","addCustomAttributes");
			// Adds an "_IGNORE_" entry to the field list, so it can be chosen like any other
			// field.
			fieldsToImportDS.addNewRecord(10000, "_IGNORE_",
					"_IGNORE_", importDS.getCxObjectTitle(),
					importDS.getCxObjectTitle(), null, 100, 10000);
		}
		
		// Filter row in the pick list lets the user search the field list by typing.
		ListGrid pickListProperties = new ListGrid();
		pickListProperties.setShowFilterEditor(true);

		ComboBoxItem editorPickList = new ComboBoxItem();
		editorPickList.setPickListFields(
				new ListGridField("title", CxfTraductClient.getString("all.fieldName")), 
				new ListGridField("selTable",CxfTraductClient.getString("all.table")));
		editorPickList.setSortField("selOrder");
		editorPickList.setPickListWidth(400);
		editorPickList.setPickListHeight(250);
		editorPickList.setPickListProperties(pickListProperties);
		
		// Création des colonnes
		ListGridField[] defColonnes = new ListGridField[nbColonnes+1];
		defColonnes[0] = new ListGridField("Id");
		defColonnes[0].setCanEdit(false);
		defColonnes[0].setWidth(30);
        for(int i=1;i<=nbColonnes;i++) {
        	defColonnes[i] = new ListGridField("Col"+i);
        	defColonnes[i].setWidth(100);
        	defColonnes[i].setOptionDataSource(fieldsToImportDS);
        	// Stores the field name in the cell while showing its title, so saved settings keep
        	// names and the grid shows titles.
        	defColonnes[i].setValueField("name");
        	defColonnes[i].setDisplayField("title");
        	defColonnes[i].setEditorProperties(editorPickList);
        	defColonnes[i].setCanSort(false);
        	defColonnes[i].setCanGroupBy(false);
        	defColonnes[i].addChangedHandler(new com.smartgwt.client.widgets.grid.events.ChangedHandler() {
				public void onChanged(com.smartgwt.client.widgets.grid.events.ChangedEvent event) {
					// Column numbers match in both grids because each starts with Id, so the
					// chosen title goes onto the same data column.
					dataListGrid.setFieldTitle(event.getColNum(), event.getItem().getDisplayValue());
					refreshMappingDone();
				}}); 
        }
        mappingListGrid.setFields(defColonnes);
	}

	/**
	 * Mapping is done when every ColN has an edited value in row 0; only a change of that state
	 * redraws step 3 and toggles the import button. E.g. with 3 columns and 2 chosen it is false;
	 * choosing the third draws "XXX0" and shows the button.
	 */
	protected void refreshMappingDone() {
		boolean mappingDone = true;
		for(ListGridField column:mappingListGrid.getFields()) {
			if ("Id".equals(column.getName()))
				continue;
			// Reads the edit buffer rather than the saved record, so a pick counts before its edit
			// is saved.
			if (mappingListGrid.getEditedCell(0, column.getName())==null) {
				mappingDone = false;
			}
		}

		if (mappingDone != isMappingDone) {
			isMappingDone = mappingDone;
			drawEtapes("XX"+(isMappingDone?"X":"0")+"0");
			if (isMappingDone) {
				importStatus.setContents(CxfTraductClient.getString("cxsImport.msgImport"));
				form2.showItem("importButton");
			} else {
				importStatus.setContents(CxfTraductClient.getString("cxsImport.msgMapping"));
				form2.hideItem("importButton");
			}
			importStatus.markForRedraw();
		}
	}

	/**
	 * Fonction de dessin des étapes de l'import
	 * 
	 * @param done
	 *            etats des étapes (X pour fini, 0 pour rien)
	 */
	public void drawEtapes(String done) {
		// Steps are 25-pixel circles spaced 175 pixels apart, at x = 100, 275, 450 and 625, inside
		// the 700-pixel pane; done needs at least four characters, one per step.
		int top = 10;
		int left = 100;
		int ray = 25;
		int espace = 150;

		// Old items are destroyed before redrawing so the shapes do not pile up; before the first
		// draw there is nothing to remove.
		if (drawPane.isDrawn()) {
			for (DrawItem item : drawPane.getDrawItems()) {
				item.destroy();
			}
		}

		drawGroup(CxfTraductClient.getString("cxsImport.etapeSelSep"), "1", "X".equals(done.substring(0, 1)), left, top, ray, espace, true);
		left = left + ray + espace;
		drawGroup(CxfTraductClient.getString("cxsImport.etapeSelFile"), "2", "X".equals(done.substring(1, 2)), left, top, ray, espace, true);
		left = left + ray + espace;
		drawGroup(CxfTraductClient.getString("cxsImport.etapeMapping"), "3", "X".equals(done.substring(2, 3)), left, top, ray, espace, true);
		left = left + ray + espace;
		drawGroup(CxfTraductClient.getString("cxsImport.etapeImport"), "4", "X".equals(done.substring(3, 4)), left, top, ray, espace, false);
	}

	/**
	 * Draws one step: its circle, with a gradient when done, the label below it, the number inside
	 * it and, unless last, a connector to the next circle.
	 */
	public void drawGroup(String label, String number, boolean done, int left, int top, int ray, int espace, boolean drawNextLine) {
		DrawOval drawOval = new DrawOval();
		drawOval.setLeft(left);
		drawOval.setTop(top);
		drawOval.setWidth(ray);
		drawOval.setHeight(ray);

		if (done) {
			SimpleGradient doneGradient = new SimpleGradient();
			doneGradient.setDirection(45);
			doneGradient.setStartColor("#5E6D76");
			doneGradient.setEndColor("#CCECFF");
			drawOval.setFillGradient(doneGradient);
		}

		drawPane.addDrawItem(drawOval, true);
		DrawLabel drawLabel = new DrawLabel();
		// Label starts 25 pixels left of the circle and 10 below it, e.g. x=75 and y=45 for the
		// first step.
		drawLabel.setLeft(left - 25);
		drawLabel.setTop(top + ray + 10);
		drawLabel.setContents(label);
		drawLabel.setFontFamily("Arial");
		drawLabel.setFontSize(10);
		drawPane.addDrawItem(drawLabel, true);

		DrawLabel drawNumber = new DrawLabel();
		// Offsets place the number near the centre: ray/2 is 12 with integer division, giving
		// x=left+10, y=top+8.
		drawNumber.setLeft(left + ray / 2 - 2);
		drawNumber.setTop(top + ray / 2 - 4);
		drawNumber.setContents(number);
		drawNumber.setFontFamily("Arial");
		drawNumber.setFontSize(10);
		drawPane.addDrawItem(drawNumber, true);

		if (drawNextLine) {
			DrawLinePath lineFromSelFormat = new DrawLinePath();
			// The line runs at the circle's mid-height from its right edge to the next circle's
			// left edge, e.g. from x=125 to x=275 at y=22.
			lineFromSelFormat.setStartPoint(new Point(left + ray, top + ray / 2));
			lineFromSelFormat.setEndPoint(new Point(left + ray + espace, top + ray / 2));
			lineFromSelFormat.setLineWidth(2);
			lineFromSelFormat.setLineCap(LineCap.ROUND);
			lineFromSelFormat.setLinePattern(LinePattern.SOLID);
			drawPane.addDrawItem(lineFromSelFormat, true);
		}
	}

	/**
	 * Builds the settings record from form1 and row 0 of the mapping grid; getImportInfo calls it
	 * with a null name.
	 */
	private Record getImportRecord(String importName) {
		Record fromRec = new Record();

		fromRec.setAttribute("cxsImp_name", importName);

		fromRec.setAttribute("cxsImp_ignoreFirstLine",form1.getValue("cxsImp_ignoreFirstLine"));
		fromRec.setAttribute("cxsImp_separator",form1.getValue("cxsImp_separator"));
		fromRec.setAttribute("cxsImp_decimalSeparator",form1.getValue("cxsImp_decimalSeparator"));
		fromRec.setAttribute("cxsImp_thousandSeparator",form1.getValue("cxsImp_thousandSeparator"));
		fromRec.setAttribute("cxsImp_dateFormat",form1.getValue("cxsImp_dateFormat"));

		// One detail record per column, excluding Id, each with a 1-based order matching ColN,
		// e.g. Col3 is given order 3.
		int nbColumns = mappingListGrid.getFields().length - 1;
		Record[] fields = new Record[nbColumns];
		for (int i = 0; i < nbColumns; i++) {
			fields[i] = new Record();
			// 0 is ID column
			fields[i].setAttribute("cxsImd_fieldName", mappingListGrid.getRecord(0).getAttribute(mappingListGrid.getField(i+1).getName()));
			fields[i].setAttribute("cxsImd_order", i+1);
		}
		fromRec.setAttribute("cxsImp_fields", (DataClass[]) fields);
		// Chargement des infos
		fromRec.setAttribute("cxsImp_objectName", importDS.getCxObjectName());
		return fromRec;
	}

	/**
	 * Copies the settings record into a CxsImportInfo. For sampling the field names are kept as
	 * they are; for the real import each is converted to the property name of the target's import
	 * data source.
	 */
	private CxsImportInfo getImportInfo(boolean forSampleData) {
		Record fromRec = getImportRecord(null);
		CxsImportInfo importInfo = new CxsImportInfo();
		CxsImportDS.getInstance().copyValues(fromRec, importInfo);
		if (forSampleData) return importInfo;
		// On convertit les noms de champs en noms de propriétés
		for(CxsImportDetailInfo field:importInfo.getFields()) {
			field.setFieldName(importDS.getImportDS().fieldNameToProperty(field.getFieldName()));
		}
		return importInfo;
	}

	/**
	 * Deletes the temporary server file and the draw items before the window is destroyed, on
	 * close and on markForDestroy.
	 */
	@Override
	public void destroy() {
        if (serverFileName!=null) {
        	CxfClientUtils.executeActionOnServer(CxfClientUtils.getCXImgURL("cxtemp", serverFileName)+"&action=delete");        	
        }
		if (drawPane.isDrawn()) {
			for (DrawItem item : drawPane.getDrawItems()) {
				item.destroy();
			}
		}
		super.destroy();
	}
		
}
