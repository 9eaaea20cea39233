/*
 * Shows a multi-value field as two grids side by side: a checkbox grid with every record of the
 * option datasource, and a grid that echoes the current value. The init handler builds the layout.
 * In mode 1 it builds only the echo grid; otherwise it also builds the options grid and defers
 * that grid's fetch. The show-value handler and the fetch callback both map the value onto the
 * options grid by primary key, so the value is applied whichever of the two arrives first. After
 * the fetch, each selection change stores the checked records as the value and copies them to the
 * echo grid.
 */
package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSRequest;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.google.gwt.core.client.Scheduler;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.RecordList;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.fields.CanvasItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.events.FormItemInitHandler;
import com.smartgwt.client.widgets.form.fields.events.ShowValueEvent;
import com.smartgwt.client.widgets.form.fields.events.ShowValueHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.SelectionUpdatedEvent;
import com.smartgwt.client.widgets.grid.events.SelectionUpdatedHandler;
import com.smartgwt.client.widgets.layout.HLayout;

/**
 * Item personnalis√© pour l'affichage d'une ListGrid. Les valeurs possibles sont
 * donnees par <b>optionDS</b> , les valeurs actuellement entrees par <b>ds</b>.
 * Si <b>cxmode</b> ne vaut pas 1 (mode visualisation) les valeurs peuvent etre
 * modifiees
 */
public class CXSelectGridItem extends CanvasItem implements ICXItem {
	/**
	 * Checkbox grid of all option records. It stays null in mode 1, so several public methods
	 * return early when it is null.
	 */
	private ListGrid allGrid;
	/**
	 * Grid that echoes the current value; the init handler creates it in both modes.
	 */
	private ListGrid selectedGrid = null;
	/**
	 * Columns of the options grid. The constructor fills them, and the init handler reads them
	 * back through the item.
	 */
	private ListGridField[] gridFields;
	private ListGridField[] selectGridFields;
	/**
	 * Option datasource: the options grid fetches from it, and its primary key name is used to
	 * match value records to option rows.
	 */
	private CxfGwtRpcDataSource selectDS;
	/**
	 * Last value passed to the show-value handler. It is kept so the fetch callback can check it
	 * once the options arrive.
	 */
	private RecordList initialValue;
	/**
	 * Mode 1 builds only the echo grid; any other value also builds the options grid. The layout
	 * is built once, so later mode changes only hide or show allGrid.
	 */
	private int cxMode;
	/**
	 * Set when the options fetch returns, with or without data. Until then the show-value handler
	 * checks no rows.
	 */
	private boolean allGridIsLoaded = false;

	/**
	 * Value and display attributes default to the option datasource's primary key and title
	 * attributes, with no column span.
	 */
	public CXSelectGridItem(CxfGwtRpcDataSource ds, String fieldName, CxfGwtRpcDataSource optionDS, int mode) {
		this(ds, fieldName, null, optionDS, optionDS.getCxPKAttribute(), optionDS.getCxTitleAttribute(), mode);
	}

	public CXSelectGridItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan, CxfGwtRpcDataSource optionDS,
			int mode) {
		this(ds, fieldName, colSpan, optionDS, optionDS.getCxPKAttribute(), optionDS.getCxTitleAttribute(), mode);
	}

	/**
	 * The field title from ds serves as the item title and as the header of the echo grid's single
	 * column.
	 */
	public CXSelectGridItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan, CxfGwtRpcDataSource optionDS,
			String valueName, String displayName, int mode) {
		setName(fieldName);
		setTitle(ds.getCxFieldTitle(fieldName));
		if (colSpan != null) {
			this.setColSpan(colSpan);
		}
		selectDS = optionDS;
		cxMode = mode;
		setGridFields(new CXTextListField(optionDS, displayName));
		setSelectGridFields(new CXTextListField(displayName, ds.getCxFieldTitle(fieldName)));
		doInit();
	}

	/**
	 * Sets layout and value-saving properties and registers the two handlers. The grids are
	 * created later by the init handler.
	 */
	protected void doInit() {
		CXDynamicForm.initCommonProperties(this);
		setWidth("*");
		setHeight("*");
		setEndRow(true);
		setStartRow(true);
		setColSpan("*");
		setShowTitle(false);
		setShouldSaveValue(true);
		setAutoDestroy(true);
		addShowValueHandler(new ShowValueHandler() {
			@Override
			public void onShowValue(ShowValueEvent event) {
				// Stored here so the fetch callback can apply it if the options have not loaded
				// yet.
				initialValue = event.getDataValueAsRecordList();
				selectedGrid.setData(initialValue);
				// Rows are checked only once the options are loaded and nothing is checked yet, so
				// an existing selection is left as is.
				if (initialValue != null && initialValue.getLength() > 0 && allGridIsLoaded && allGrid != null
						&& allGrid.getSelectedRecords().length == 0) {
					RecordList recordList = allGrid.getDataAsRecordList();
					if (recordList != null) {
						String fieldName = selectDS.getPrimaryKeyFieldName();
						Record[] values = initialValue.toArray();
						for (int i = 0; i < values.length; i++) {
							// Example: a value record with key 7 checks the option row whose key
							// is 7. Keys not found among the options (-1) are skipped.
							int index = recordList.findIndex(fieldName, values[i].getAttributeAsInt(fieldName));
							if (index != -1) {
								allGrid.selectRecord(index);
							}
						}
					}
				}
			}
		});

		setInitHandler(new FormItemInitHandler() {
			@Override
			public void onInit(final FormItem item) {
				HLayout hl = new HLayout(5);
				hl.setLeaveScrollbarGap(false);
				// Mode 1: read-only display of the value, with no options grid and no fetch.
				if (cxMode == 1) {
					selectedGrid = new ListGrid();
					selectedGrid.setShowHover(true);
					selectedGrid.setHoverWidth(300);
					selectedGrid.setShowAllRecords(true);

					selectedGrid.setFields(((CXSelectGridItem) item).getSelectGridFields());

					hl.setMembers(new Canvas[] { selectedGrid });
				} else {
					selectedGrid = new ListGrid();
					selectedGrid.setShowAllRecords(true);

					selectedGrid.setFields(((CXSelectGridItem) item).getSelectGridFields());

					allGrid = new ListGrid();
					allGrid.setShowHover(true);
					allGrid.setHoverWidth(300);
					// SIMPLE selection with checkboxes lets each click toggle one row on its own,
					// so several rows can be checked at once.
					allGrid.setSelectionType(SelectionStyle.SIMPLE);
					allGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);

					allGrid.setFields(((CXSelectGridItem) item).getGridFields());
					allGrid.setDataSource(selectDS);
					// There is no automatic fetch; initAllGridData issues it with the option
					// criteria and a fetch-all request.
					allGrid.setAutoFetchData(false);
					hl.setMembers(new Canvas[] { allGrid, selectedGrid });

					// Deferred until the current event has finished, so setCanvas below has run
					// before the fetch starts.
					Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

						@Override
						public void execute() {
							initAllGridData(item);

						}
					});

				}

				((CanvasItem) item).setCanvas(hl);
			}
		});

	}

	/**
	 * Fetches all options, fills the grid, marks it loaded and checks the rows of any stored
	 * value. The selection listener is registered only after that.
	 */
	private void initAllGridData(final FormItem item) {
		allGrid.fetchData(getOptionCriteria(), new CxfDSCallback() {
			@Override
			protected void doOnReturnData(Record[] result) {
				allGrid.setData(result);
				allGridIsLoaded = true;
				if (initialValue != null) {
					RecordList recordList = allGrid.getDataAsRecordList();
					String fieldName = selectDS.getPrimaryKeyFieldName();
					Record[] values = initialValue.toArray();
					for (int i = 0; i < values.length; i++) {
						int index = recordList.findIndex(fieldName, values[i].getAttributeAsInt(fieldName));
						if (index != -1) {
							allGrid.selectRecord(index);
						}
					}
				}
				allGrid.addSelectionUpdatedHandler(new SelectionUpdatedHandler() {
					@Override
					public void onSelectionUpdated(SelectionUpdatedEvent event) {
						// A non-empty selection is stored as a RecordList; an empty one stores
						// null.
						ListGridRecord[] records = allGrid.getSelectedRecords();
						if (records != null && records.length > 0) {
							((CXSelectGridItem) item).storeValue(new RecordList(records));
						} else {
							((CXSelectGridItem) item).storeValue(null);
						}
						selectedGrid.setData(records);
					}
				});
			}

			@Override
			protected void doOnReturnNoData() {
				// With no data the grid is still marked loaded and gets the same listener, so
				// later show-value calls find no rows to check.
				allGridIsLoaded = true;
				allGrid.addSelectionUpdatedHandler(new SelectionUpdatedHandler() {
					@Override
					public void onSelectionUpdated(SelectionUpdatedEvent event) {
						ListGridRecord[] records = allGrid.getSelectedRecords();
						if (records != null && records.length > 0) {
							((CXSelectGridItem) item).storeValue(new RecordList(records));
						} else {
							((CXSelectGridItem) item).storeValue(null);
						}
						selectedGrid.setData(records);
					}
				});
			}
		}, new CxfDSRequest(false).addFetchAll());

	}

	/**
	 * Empties both grids without calling storeValue. Does nothing when no options grid exists.
	 */
	public void clearAllGridData() {
		if (this.allGrid == null) return;
		this.allGrid.setData(new Record[0]);
		this.selectedGrid.setData(new Record[0]);
	}

	/**
	 * Re-fetches the options and empties the echo grid; the stored value is not changed here.
	 */
	public void refreshAllGridData() {
		if (this.allGrid == null) return;
		allGrid.fetchData(getOptionCriteria(), new CxfDSCallback() {
			@Override
			protected void doOnReturnData(Record[] result) {
				allGrid.setData(result);
				selectedGrid.setData(new Record[0]);
			}
		}, new CxfDSRequest(false).addFetchAll());
	}

	public void setGridFields(ListGridField... gridFields) {
		this.gridFields = gridFields;
	}

	public ListGridField[] getGridFields() {
		return gridFields;
	}

	public void setSelectGridFields(ListGridField... selectGridFields) {
		this.selectGridFields = selectGridFields;
	}

	public ListGridField[] getSelectGridFields() {
		return selectGridFields;
	}

	/**
	 * Unchecks everything, then checks each option row whose primary key matches a given record.
	 * Needs the options grid, so the item must have been initialised outside mode 1.
	 */
	public void setSelectedRecords(Record[] newSelection) {
		allGrid.deselectAllRecords();
		RecordList recordList = allGrid.getDataAsRecordList();
		if (recordList != null) {
			String fieldName = selectDS.getPrimaryKeyFieldName();
			for (int i = 0; i < newSelection.length; i++) {
				int index = recordList.findIndex(fieldName, newSelection[i].getAttributeAsInt(fieldName));
				allGrid.selectRecord(index);
			}
		}
	}

	/**
	 * Only hides the options grid; the echo grid stays visible.
	 */
	@Override
	public void setInViewMode() {
		cxMode = 1;
		if (this.allGrid != null)
			this.allGrid.hide();
	}

	@Override
	public void setInEditMode() {
		cxMode = 0;
		if (this.allGrid != null)
			this.allGrid.show();
	}
}
