/*
 * A modal window that finds and merges duplicate records of one object type. The user builds a
 * list of fields, and clickDetect sends their properties, the forced criteria and the ignored
 * primary keys to the data source's detectDuplicates call, then shows the returned records in a
 * read-only list. "Ignore this" adds the first listed record's key to the ignore list and runs
 * detection again. Merging goes through WinExecuteCompareFields and then the data source's fusion
 * call, after which a deferred step counts the merge and reruns detection. Adding or removing a
 * field resets the ignore list and the merge count.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxfSelectFieldsDS;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IRecordArrayCallback;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.menus.CXMainAction;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IAllViewsFactory;
import com.jalreria.framework.client.views.IListViewInitReadOnlyNoToolbarAdapter;
import com.jalreria.framework.client.widgets.CXButton;
import com.jalreria.framework.client.widgets.CXHLayoutSpacer;
import com.jalreria.framework.client.widgets.CXListFooter;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.client.widgets.CXVLayout;
import com.jalreria.framework.shared.CxfHashMap;
import com.google.gwt.core.client.Scheduler;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.ListGridComponent;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.events.CloseClickEvent;
import com.smartgwt.client.widgets.events.CloseClickHandler;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.LayoutSpacer;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WinExecuteDetectDuplicates extends CxfWindow {
	/**
	 * FIELD_NAME keeps the raw field name used for titles, properties and the duplicate check;
	 * FIELD_TITLE is the only column shown in the field grid.
	 */
	private static final String FIELD_NAME = "fieldName";
	private static final String FIELD_TITLE = "fieldTitle";
	private String objectName;
	private CXListGrid fieldList;
	private CxfSelectFieldsDS selectFieldsDS;
	/**
	 * Merges done since the field list last changed; it is shown with the ignore count in
	 * nbIgnore.
	 */
	private int nbFusions;
	private CxfListViewObject laListe;
	private CxfGwtRpcDataSource laDS;
	/**
	 * Passed unchanged to every detectDuplicates request, so each search stays limited to the
	 * criteria given at construction.
	 */
	private Criteria initialCriteria;
	/**
	 * Primary keys the user chose to skip; the ignore handler keeps it free of repeats, and any
	 * edit to the field list clears it.
	 */
	private List<String> ignoreListIds;
	private Label nbIgnore;
	
	/**
	 * If initFenetre fails, the window is only marked for destruction: no close handler is added
	 * and it is never shown.
	 */
	public WinExecuteDetectDuplicates(String objectName, Criteria forcedCriteria, Collection<String> defaultFields) {
		super();
		this.objectName = objectName;
		this.initialCriteria = forcedCriteria;
		this.ignoreListIds = new ArrayList<String>();
		this.nbFusions = 0;

		setWidth(800);
		setHeight(600);
		setShowHeader(true);
		setShowEdges(true);
		setCanDragResize(true);
		setShowResizeBar(true);

		setShowCloseButton(true);
		setShowMinimizeButton(false);
		setShowMaximizeButton(false);

		setIsModal(true);
		setDismissOnEscape(true);
		setDismissOnOutsideClick(true);
		
		setTitle(CxfTraductClient.getString("winDetectDuplicate.title"));
		if (!initFenetre(defaultFields)) {
			markForDestroy();
			return;
		}
		
		// Closing destroys the window instead of hiding it, so each use builds a fresh one with
		// empty ignore state.
		addCloseClickHandler(new CloseClickHandler() {
			public void onCloseClick(CloseClickEvent event) {
				destroy();
			}
		});
		show();
		centerInPage();
	}

	/**
	 * If there is a problem with initalization windows
	 * @return false
	 */
	protected boolean initFenetre(Collection<String> defaultFields) {
		// Initialization stops with a message and returns false when either the data source or the
		// views factory is missing for objectName.
		this.laDS = CxfDSUtils.getDSFactory(objectName).getDS();
		if (laDS == null) {
			CxfClientUtils.say("Detect duplicate error : DS not found for object " + objectName);
			return false;
		}
		IAllViewsFactory allViewFactory = CxfDSUtils.getAllViewsFactory(objectName);
		if (allViewFactory == null) {
			CxfClientUtils.say("Detect duplicate error : AllViewFactory not found for object " + objectName);
			return false;
		}

		// The embedded list is read-only and does no first fetch, so it stays empty until a
		// detection fills it; its open parameters name this class as the origin.
		laListe = allViewFactory.getListViewFactory().getListView(new IListViewInitReadOnlyNoToolbarAdapter() {
			@Override
			public boolean getListDoFirstFetch() {
				return false;
			}
			
			@Override
			public boolean getListIsEditable() {
				return false;
			}

			@Override
			public CXMainAction.Parameters getListOpenParameters() {
				return new CXMainAction.Parameters(new CxfHashMap("from", WinExecuteDetectDuplicates.class.getName()));
			}
		});

		// The label takes three values, in this order: total skipped, ignored and merged. It
		// starts at zeros to match the empty ignore list and nbFusions of 0.
		nbIgnore = new Label(CxfTraductClient.getString("winDetectDuplicate.nbIgnored", "0", "0", "0"));
		nbIgnore.setAutoHeight();

		fieldList = new CXListGrid();

		ListGridField fieldTitle = new ListGridField(FIELD_TITLE, CxfTraductClient.getString("all.fieldName"));
		fieldList.setFields(fieldTitle);

		CXListFooter listControls = new CXListFooter();
		
		ToolStripButton addFieldsButton = new ToolStripButton();
		addFieldsButton.setIcon("icons/16/add.png");
		addFieldsButton.setTooltip(CxfTraductClient.getString("button.add"));
		// The reset runs when the button is clicked, not when a field is picked, because
		// clickAddFields only opens a picker window.
		addFieldsButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				clickAddFields();
				ignoreListIds.clear();
				nbFusions = 0;
				updateIgnoredLabel();
			}
		});

		ToolStripButton deleteButton = new ToolStripButton();
		deleteButton.setIcon("icons/16/remove.png");
		deleteButton.setTooltip(CxfTraductClient.getString("button.delete"));
		deleteButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				fieldList.removeSelectedData();
				ignoreListIds.clear();
				nbFusions = 0;
				updateIgnoredLabel();
			}
		});

		listControls.setMembers(new Canvas[] {new CXHLayoutSpacer(), addFieldsButton, deleteButton});
		// The add and delete buttons sit in a footer placed under the grid body.
		fieldList.setGridComponents(ListGridComponent.HEADER, ListGridComponent.BODY, listControls);
		
		// Default fields are added without the duplicate check that clickAddFields applies.
		if (defaultFields != null) {
			for (String field : defaultFields) {
				Record newRecord = new Record();
				newRecord.setAttribute(FIELD_NAME, field);
				newRecord.setAttribute(FIELD_TITLE, laDS.getCxFieldTitle(field));
				fieldList.addData(newRecord);
			}
		}
		
		CXButton buttonDetect = new CXButton(CxfTraductClient.getString("winDetectDuplicate.buttonDetect"));
		buttonDetect.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				clickDetect();
			}
		});
		buttonDetect.setAutoFit(true);
		
		CXButton ignoreDetection = new CXButton(CxfTraductClient.getString("winDetectDuplicate.ignoreThis"));
		ignoreDetection.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Without results there is no record to ignore, so the click does nothing.
				if (laListe.getListGrid().getDataAsRecordList() == null)
					return;

				if (laListe.getListGrid().getDataAsRecordList().getLength() == 0)
					return;
				
				// Only the first row counts. If the list shows records with keys 7, 9 and 12, key
				// 7 is ignored and detection is rerun.
				String pkValue = laListe.getListGrid().getDataAsRecordList().get(0).getAttribute(laDS.getCxPKAttribute());

				// A key already in the list changes nothing and starts no new detection.
				if (!ignoreListIds.contains(pkValue)) {
					ignoreListIds.add(pkValue);
					updateIgnoredLabel();
					clickDetect();
				}
			}
		});
		ignoreDetection.setAutoFit(true);
		
		CXButton buttonFusion = new CXButton(CxfTraductClient.getString("button.comparerFusion"));
		buttonFusion.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				doButtonFusion();
			}
		});
		buttonFusion.setAutoFit(true);

		CXButton buttonSelectAll = new CXButton(CxfTraductClient.getString("all.selectAll"));
		buttonSelectAll.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				laListe.getListGrid().selectAllRecords();
			}
		});
		buttonSelectAll.setAutoFit(true);
		
		HLayout hlFields = new HLayout();
		hlFields.setWidth100();
		hlFields.setHeight(150);
		hlFields.setMargin(10);
		hlFields.setMembersMargin(10);
		// The spacer pushes the counter label and the ignore button to the bottom of the column
		// under the detect button.
		CXVLayout cxvLayout = new CXVLayout(buttonDetect, new LayoutSpacer(), nbIgnore, ignoreDetection);
		cxvLayout.setMembersMargin(5);
		hlFields.setMembers(new Canvas[] {fieldList, cxvLayout});
		addItem(hlFields);
		
		HLayout hlList = new HLayout();
		hlList.setWidth100();
		hlList.setMargin(10);
		hlList.setMembersMargin(10);
		hlList.setMembers(new Canvas[] {laListe});
		addItem(hlList);

		HLayout hlFusions = new HLayout();
		hlFusions.setWidth100();
		hlFusions.setHeight(30);
		hlFusions.setMargin(10);
		hlFusions.setMembersMargin(10);
		hlFusions.setMembers(new Canvas[] {new CXHLayoutSpacer(), buttonSelectAll, buttonFusion});
		addItem(hlFusions);
		return true;
	}

	/**
	 * Each FIELD_NAME is turned into a data source property before the request. An empty field
	 * grid only shows a prompt.
	 */
	protected void clickDetect() {
		List<String> fieldNames = new ArrayList<String>();
		if (fieldList.getDataAsRecordList() != null) {
			for (Record selRecord : fieldList.getDataAsRecordList().toArray()) {
				fieldNames.add(laDS.fieldNameToProperty(selRecord.getAttribute(FIELD_NAME)));
			}
		}

		if (fieldNames.isEmpty()) {
			CxfClientUtils.say(CxfTraductClient.getString("all.selectALine"));
			return;
		}

		// The old results are cleared before the asynchronous call, so they are not shown as
		// current while the reply is awaited.
		laListe.getListGrid().setData(new Record[] {});

		((CxfGenericGwtRpcDataSource)laDS).detectDuplicates(initialCriteria, fieldNames, ignoreListIds, new IRecordArrayCallback() {
			@Override
			public void execute(Record[] data) {
				laListe.getListGrid().setData(data);
			}
		});
	}

	/**
	 * selectFieldsDS is created on first use and then shared with doButtonFusion.
	 */
	protected void clickAddFields() {
		if (selectFieldsDS == null)
			selectFieldsDS = new CxfSelectFieldsDS(laDS);

		final IStringCallback callback = new IStringCallback() {
			@Override
			public void execute(String fieldName) {
				// A field already present by name is refused with a message, so each field appears
				// at most once through this path.
				if (fieldList.getDataAsRecordList().find(FIELD_NAME, fieldName) != null) {
					CxfClientUtils.say(CxfTraductClient.getString("winDetectDuplicate.fieldAlreadyInList"));
					return;
				}
				Record newRecord = new Record();
				newRecord.setAttribute(FIELD_NAME, fieldName);
				newRecord.setAttribute(FIELD_TITLE, laDS.getCxFieldTitle(fieldName));
				fieldList.addData(newRecord);
			}
		};

		// The picker returns the "name" attribute of the chosen row, without formatting, to the
		// callback above.
		new WinSelectField(selectFieldsDS, new IInitWinSelectFieldAdapter() {
			@Override
			public String getSelectField() {
				return "name";
			}

			@Override
			public IStringCallback getCallback() {
				return callback;
			}

			@Override
			public boolean formatField() {
				return false;
			}
		});
	}

	/**
	 * Merging needs at least two selected records; with fewer, nothing happens.
	 */
	protected void doButtonFusion() {
		final Record[] selectedRecords = laListe.getSelection();
		if (selectedRecords == null)
			return;

		if (selectedRecords.length < 2) {
			return;
		}
		if (selectFieldsDS == null) {
			selectFieldsDS = new CxfSelectFieldsDS(laDS);
		}
		// The comparison window gets the selected records and the shared field source. Only its
		// validate step is overridden, to run the merge.
		new WinExecuteCompareFields(null, selectedRecords, selectFieldsDS, laDS) {

			@Override
			protected void doCompareValidate(Record newRecord) {
				// Reuses the records that opened the comparison rather than reading the grid
				// selection again, so the merged ids are exactly those that were compared.
				List<String> fusionIDs = new ArrayList<String>();

				// With three records selected, three primary keys are sent, and the merged result
				// replaces them all.
				for (Record selectedRecord : selectedRecords) {
					fusionIDs.add(selectedRecord.getAttribute(laDS.getCxPKAttribute()));
				}
				
				((CxfGenericGwtRpcDataSource)laDS).fusion(fusionIDs, newRecord, new IVoidCallback() {
					@Override
					public void execute() {
						CxfClientUtils.say(CxfTraductClient.getString("all.operationOK"));
						// destroyWindow closes the comparison window once the server confirms the
						// merge.
						destroyWindow();
						//Defer the new duplicate detection
						Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
							public void execute() {
								nbFusions++;
								updateIgnoredLabel();
								clickDetect();
							}
						});
					}
				});
			}
		};

	}

	/**
	 * With two ignored keys and one merge the values passed are "3", "2" and "1".
	 */
	public void updateIgnoredLabel() {
		nbIgnore.setContents(CxfTraductClient.getString("winDetectDuplicate.nbIgnored", String.valueOf(ignoreListIds.size()+nbFusions), String.valueOf(ignoreListIds.size()), String.valueOf(nbFusions)));
	}
	
}
