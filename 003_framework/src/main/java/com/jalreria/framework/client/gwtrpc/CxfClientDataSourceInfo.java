package com.jalreria.framework.client.gwtrpc;

import com.jalreria.framework.client.forms.CXValuesManager;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.info.interfaces.ICXInfo;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.RecordList;
import com.smartgwt.client.types.DSOperationType;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 *
 * Emulate a real data source for remote operations but serving data set through setter
 *
 * Client data source with generics support.
 *
 * @param <CXObj>
 *            Generic type for data object for which the data source will be used.
 */
public abstract class CxfClientDataSourceInfo<CXObj extends ICXInfo> extends CxfGwtRpcDataSource {

	// callbacks for the different actions
	private IVoidCallback addDataCallback;
	private IVoidCallback updateDataCallback;
	private IVoidCallback removeDataCallback;
	private IVoidCallback specificCallback;

	/**
	 * Constructor
	 *
	 * @param id
	 *            ID of the data source
	 */
	public CxfClientDataSourceInfo(String id) {
		// Calls the base constructor with true before the ID is set; what the flag selects is
		// decided in CxfGwtRpcDataSource.
		super(true);
		this.setID(id);
	}

	/**
	 * Define a callback to be executed when adding records is done
	 *
	 * @param callback
	 */
	public void setAddDataCallback(IVoidCallback callback) {
		this.addDataCallback = callback;
	}

	/**
	 * Define a callback to be executed when updating records is done
	 *
	 * @param callback
	 */
	public void setUpdateDataCallback(IVoidCallback callback) {
		this.updateDataCallback = callback;
	}

	/**
	 * Define a callback to be executed when removing records is done
	 *
	 * @param callback
	 */
	public void setRemoveDataCallback(IVoidCallback callback) {
		this.removeDataCallback = callback;
	}

	/**
	 * Define the callback executed by callSpecificCallback
	 *
	 * @param callback
	 */
	public void setSpecificCallback(IVoidCallback callback) {
		this.specificCallback = callback;
	}

	/**
	 * Empty the locally stored data.
	 */
	public void clearAllData() {
		// Replaces the cache with an empty array rather than null, so the lookups below see zero
		// records instead of taking their null branch.
		this.setCacheData(new Record[0]);
		this.invalidateCache();
	}

	/**
	 * Set the data to manipulate in this data source.
	 *
	 * @param data
	 *            Data to set
	 */
	public void setData(Collection<CXObj> data) {
		// Clears first so the collection replaces the current content; the Record[] overload below
		// does not clear and appends instead.
		this.clearAllData();
		for (CXObj cxObj : data) {
			this.addData(cxObj);
		}
	}

	/**
	 * Set the data as record to manipulate in this data source.
	 *
	 * @param data
	 *            Data to set
	 */
	public void setData(Record[] data) {
		// Unlike the collection overload, existing records are kept and these are added after
		// them.
		for (Record record : data) {
			this.addData(record);
		}
	}

	/**
	 * Add another record in this data source.
	 *
	 * @param data
	 *            Object data to add
	 */
	public void addData(CXObj data) {
		Record record = this.getNewRecordInstance();
		// If getDataSource() returns null, copyValues does nothing and an empty record is still
		// added.
		this.copyValues(data, record);
		this.addData(record);
	}

	/**
	 * Get the data from cache by searching on the primary key.
	 *
	 * @param pkValue
	 *            value of primary key to search
	 * @return Record corresponding to the searched primary key
	 */
	public Record getDataAsRecord(Integer pkValue) {
		if (pkValue == null) {
			return null;
		}
		Record[] allData = this.getCacheData();
		if (allData != null) {
			for (Record record : allData) {
				// Primary keys are compared as strings, so an Integer 7 matches the attribute "7".
				// If no PK attribute name is available, the name passed is null.
				if (pkValue.toString().equals(record.getAttribute(this.getCxPKAttribute()))) {
					return record;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Find a local record cached for.
	 *
	 * @param attribute
	 *            : attribute to search
	 * @param value
	 *            : value of the attribute to find
	 * @return The first record found that match the given criteria or null if
	 *         no data are available or none record was found that match the
	 *         criteria
	 */
	public Record findRecord(String attribute, String value) {
		Record[] allData = this.getCacheData();
		if (allData == null) {
			return null;
		}
		for (Record record : allData) {
			// A null value matches the first record whose attribute is null or absent, not "no
			// match".
			if (value == null) {
				if (record.getAttribute(attribute) == null) {
					return record;
				}
			} else {
				if (value.equals(record.getAttribute(attribute))) {
					return record;
				}
			}
		}
		return null;
	}

	/**
	 * Find a local record cached for.
	 *
	 * @param attribute
	 *            : attribute to search
	 * @param value
	 *            : value of the attribute to find
	 * @return The first record found that match the given criteria or null if
	 *         no data are available or none record was found that match the
	 *         criteria
	 */
	public Record findRecord(String attribute, Integer value) {
		Record[] allData = this.getCacheData();
		if (allData == null) {
			return null;
		}
		for (Record record : allData) {
			if (value == null) {
				if (record.getAttribute(attribute) == null) {
					return record;
				}
			} else {
				// The Integer is compared through its string form, so 5 matches "5" but not "05".
				if (value.toString().equals(record.getAttribute(attribute))) {
					return record;
				}
			}
		}
		return null;
	}

	/**
	 * Get a list of all values of the given attribute
	 *
	 * @param attribute
	 *            attribute to search
	 * @return
	 */
	public List<String> getValuesAsString(String attribute) {
		List<String> result = new ArrayList<String>();
		Record[] allData = this.getCacheData();
		if (allData != null) {
			for (Record record : allData) {
				// Records without the attribute add a null entry, so the list size always equals
				// the record count.
				result.add(record.getAttribute(attribute));
			}
		}
		return result;
	}

	/**
	 * Get a list of all values of the given attribute
	 *
	 * @param attribute
	 *            attribute to search
	 * @return
	 */
	public List<Integer> getValuesAsInt(String attribute) {
		List<Integer> result = new ArrayList<Integer>();
		Record[] allData = this.getCacheData();
		if (allData != null) {
			for (Record record : allData) {
				// Records with a null attribute are skipped, so this list can be shorter than the
				// record count, unlike getValuesAsString.
				if (record.getAttribute(attribute) != null) {
					result.add(record.getAttributeAsInt(attribute));
				}
			}
		}
		return result;
	}

	/**
	 * Get the sum of the data fields for the given property
	 *
	 * @param property
	 * @return
	 */
	public Double getSumForDoubleField(String property) {
		Double result = new Double(0.0);
		Record[] allData = this.getCacheData();
		if (allData != null) {
			for (Record record : allData) {
				// Auto-unboxing throws a NullPointerException if a record has no value for the
				// property. An empty or null cache gives 0.0.
				result += record.getAttributeAsDouble(property);
			}
		}
		return result;
	}

	/**
	 * Order records according to a property and renumber them
	 *
	 * @param orderProperty
	 */
	public void orderRecordsRenumber(String orderProperty) {
		Record[] allData = this.getCacheData();
		if (allData != null) {
			// order records
			RecordList rl = new RecordList(allData);
			// Sorts ascending, then replaces the cache with the sorted order.
			rl.sortByProperty(orderProperty, true);
			this.setCacheData(rl.toArray());
			// renumber them
			allData = this.getCacheData();
			for (int i = 0; i < allData.length; i++) {
				// Order values become 1..n with no gaps; for example, 10, 30 and 20 become 1, 3
				// and 2.
				allData[i].setAttribute(orderProperty, i + 1);
			}
		}
	}

	/**
	 * Move up or down selected records
	 *
	 * @param selRecords
	 * @param orderProperty
	 * @param up
	 */
	public void orderRecordsMove(Record[] selRecords, String orderProperty, boolean up) {
		// Expects order values to run 1..n, as orderRecordsRenumber leaves them. The bounds checks
		// below rely on that.
		if (selRecords == null || selRecords.length == 0) {
			return;
		}
		Record[] allData = this.getCacheData();
		if (allData == null) {
			return;
		}
		// Selected records are handled one at a time, in array order, and each swap sees the
		// values left by the previous one. Moving up two adjacent rows, 3 then 4, gives 2 and 3.
		for (Record selRecord : selRecords) {
			int selValue = selRecord.getAttributeAsInt(orderProperty);
			// Moving up swaps the value with the neighbour one lower; for example, 3 and 2 become
			// 2 and 3. A record already at 1 stays put.
			if (up && selValue > 1) {
				for (int j = 0; j < allData.length; j++) {
					int currentValue = allData[j].getAttributeAsInt(orderProperty);
					if (currentValue == selValue - 1) {
						allData[j].setAttribute(orderProperty, selValue);
					} else {
						if (currentValue == selValue) {
							allData[j].setAttribute(orderProperty, selValue - 1);
						}
					}
				}
			} else {
				// Moving down is bounded by the record count, so the last position, n, stays put.
				if (!up && selValue < allData.length) {
					for (int j = 0; j < allData.length; j++) {
						int currentValue = allData[j].getAttributeAsInt(orderProperty);
						if (currentValue == selValue) {
							allData[j].setAttribute(orderProperty, selValue + 1);
						} else {
							if (currentValue == selValue + 1) {
								allData[j].setAttribute(orderProperty, selValue);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Compute the number of records in the data source.
	 *
	 * @return The number of record in the data source
	 */
	public long getNumberOfRecords() {
		Record[] allData = this.getCacheData();
		if (allData != null) {
			return allData.length;
		}
		return 0;
	}

	/**
	 * Change data for the given object.
	 *
	 * @param data
	 *            data with same primary key
	 */
	public void updateData(CXObj data) {
		if (data == null) {
			return;
		}
		// Matches on getId() against the PK attribute; objects with no cached record are ignored
		// silently.
		Record updateRec = this.getDataAsRecord(data.getId());
		if (updateRec != null) {
			this.copyValues(data, updateRec);
			this.updateData(updateRec);
		}
	}

	/**
	 * Remove object with given primary key.
	 *
	 * @param pkValue
	 *            primary key value
	 */
	public void removeData(Integer pkValue) {
		if (pkValue == null) {
			return;
		}
		Record updateRec = this.getDataAsRecord(pkValue);
		if (updateRec != null) {
			this.removeData(updateRec);
		}
	}

	/**
	 * Remove object with the primary key of the given object.
	 *
	 * @param data
	 *            object to remove
	 */
	public void removeData(CXObj data) {
		if (data == null) {
			return;
		}
		// Removal goes by primary key only, so the given object does not need to be the cached
		// instance.
		this.removeData(data.getId());
	}

	/**
	 * Get the data as a focused object defined by it's primary key value.
	 *
	 * @param pkValue
	 *            Primary key value used to search data
	 * @return Desired data object
	 */
	@SuppressWarnings("unchecked")
	public CXObj getData(Integer pkValue) {
		if (pkValue == null) {
			return null;
		}
		Record updateRec = this.getDataAsRecord(pkValue);
		if (updateRec == null) {
			return null;
		}
		// Returns a fresh copy, so editing the object does not change the cached record. This call
		// returns null if there is no backing data source.
		CXObj obj = this.getNewDataObjectInstance();
		this.copyValues(updateRec, obj);
		return obj;
	}

	/**
	 * Copy every relevant value from the record to this source's data object.
	 *
	 * @param from
	 *            Record to extract value from
	 * @param to
	 *            Data object to fill
	 */
	public void copyValues(Record from, CXObj to) {
		// With no backing data source, copying does nothing and the target keeps its previous
		// values.
		if (this.getDataSource() == null) {
			return;
		}
		this.getDataSource().copyValues(from, to);
	}

	/**
	 * Copy every relevant value from this source's data object to the record.
	 *
	 * @param from
	 *            Data object to extract values from
	 * @param to
	 *            Record to fill
	 */
	public void copyValues(CXObj from, Record to) {
		if (this.getDataSource() == null) {
			return;
		}
		this.getDataSource().copyValues(from, to);
	}

	/**
	 * Get a new record for this data source that is ready to be filled with
	 * data.
	 *
	 * @return An empty record
	 */
	public Record getNewRecordInstance() {
		// Uses a ListGridRecord, which grids bound to this source can show directly.
		return new ListGridRecord();
	}

	/**
	 * Get a data object for this source that is ready to be filled with data.
	 *
	 * @return An empty object of the good type
	 */
	@SuppressWarnings("unchecked")
	public CXObj getNewDataObjectInstance() {
		if (this.getDataSource() == null) {
			return null;
		}
		return this.getDataSource().getNewDataObjectInstance();
	}

	/**
	 * Get sensible default values with this data source's fields.
	 *
	 * Override this filer default initial value for add or duplicate operations
	 * (or remove entirely if none).
	 *
	 * @param initFrom
	 *            Indicating a 'clone' or 'update' operation to get values from
	 *            another record, or null if the user clicked new
	 * @param duplicate
	 *            Indicating if we are duplicating data(true) or add/update (
	 *            false)
	 * @param params
	 *            Additional parameter (parameter for update)
	 * @param ivCallback
	 *            Callback to call to return default values
	 */
	@Override
	public void getInitValues(Record initFrom, boolean duplicate, Map<String, String> params, IMapCallback ivCallback) {
		if (this.getDataSource() == null) {
			// The fallback reads values through a ValuesManager; new records get a null map, not
			// an empty one.
			if (initFrom == null) {
				ivCallback.execute(null);
			} else {
				// Extract the values through a vm
				ValuesManager vm = new ValuesManager();
				vm.editRecord(initFrom);
				ivCallback.execute(vm.getValues());
			}
		} else {
			this.getDataSource().getInitValues(initFrom, duplicate, params, ivCallback);
		}
	}

	/**
	 * Get initial values for a bulk update of the selected records
	 *
	 * @param selIDs
	 *            : IDs of the selected records
	 * @param ivCallback
	 *            Callback change to notify after loading
	 */
	@Override
	public void getInitValuesForUpdateLOT(List<String> selIDs, IMapCallback ivCallback) {
		// Do nothing
		// TODO: override this for update LOT if necessary
	}

	/**
	 * Duplicate one or more record in database
	 *
	 * @param initFrom
	 *            : record to duplicate
	 * @param number
	 *            : number of duplication
	 * @param nextDuplicateValues
	 *            : values to initialize the record duplicated
	 * @param ivCallback
	 *            : optionnal callback for display
	 */
	@Override
	public void duplicate(Record initFrom, Integer number, Map<String, String> nextDuplicateValues,
			IVoidCallback ivCallback) {
		// Do nothing
		// TODO: override this for duplicate if necessary
	}

	/**
	 * Import many records from Load or other defined import method.
	 *
	 * @param importData
	 *            Object containing the data to import
	 * @param successCallback
	 *            callback to handle a succesful result
	 * @param failCallback
	 *            callback to handle an error
	 */
	@Override
	public void importData(final Record importData, final IVoidCallback successCallback,
			final IErrorCallback failCallback) {
		// Do nothing
		// TODO: override this for import if necessary
	}

	/**
	 * Override for checking if updating the record is authorized.
	 *
	 * @param pkValue
	 *            Record to check
	 * @param params
	 *            Additional parameter
	 * @param successCallback
	 *            Callback to call if ok
	 * @param errorCallback
	 *            Callback to call if failed
	 */
	@Override
	public void canUpdate(Record pkValue, Map<String, String> params, IVoidCallback successCallback,
			IVoidCallback errorCallback) {
		// Does nothing
		successCallback.execute();
	}

	/**
	 * Get the backing data source instance.
	 *
	 * @return The data source concerned
	 */
	public abstract CxfGenericGwtRpcDataSource<CXObj, ?> getDataSource();

	/**
	 * Get an object instance from the values of a values manager.
	 *
	 * @param vm
	 *            ValuesManager to extract values from
	 * @return Object with values from vm
	 */
	public CXObj getObjectFromVM(ValuesManager vm) {
		// Wraps the form values in a plain Record, then applies the same copy as for any record.
		return this.getObjectFromRecord(new Record(vm.getValues()));
	}

	/**
	 * Get an object instance from a record instance.
	 *
	 * @param initFrom
	 *            Record to extract values from
	 * @return Object with values from the record
	 */
	public CXObj getObjectFromRecord(Record initFrom) {
		if (initFrom == null) {
			return null;
		}
		CXObj newObj = this.getNewDataObjectInstance();
		this.copyValues(initFrom, newObj);
		return newObj;
	}

	/**
	 * Get a record instance based on an object.
	 *
	 * @param objInfo
	 *            Object to extract information from
	 * @return The record
	 */
	public Record getRecordFromObject(CXObj objInfo) {
		// When objInfo is null, the call still yields a new empty record, not null.
		Record rec = this.getNewRecordInstance();
		this.copyValues(objInfo, rec);
		return rec;
	}

	/**
	 * @see com.smartgwt.client.data.DataSource#transformRequest(com.smartgwt.client.data.DSRequest)
	 */
	@Override
	protected Object transformRequest(final DSRequest request) {
		return super.transformRequest(request);
	}

	/**
	 * @see com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource#transformResponse(com.smartgwt.client.data.DSResponse,
	 *      com.smartgwt.client.data.DSRequest, java.lang.Object)
	 */
	@Override
	protected void transformResponse(final DSResponse response, final DSRequest request, final Object data) {
		// The success callbacks run only after the parent has finished transforming the response.
		super.transformResponse(response, request, data);
		// Succesfully done
		if (response.getStatus() == DSResponse.STATUS_SUCCESS) {
			// Deferred so that callbacks and doAfter hooks run after SmartGWT has applied the
			// response to its cache and bound components.
			Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
				@Override
				public void execute() {
					// Fetch and custom operations fire no callbacks. The user callback runs before
					// the subclass hook.
					switch (request.getOperationType()) {
					case ADD:
						if (addDataCallback != null) {
							addDataCallback.execute();
						}
						doAfterAdd(response);
						break;
					case UPDATE:
						if (updateDataCallback != null) {
							updateDataCallback.execute();
						}
						doAfterUpdate(response);
						break;
					case REMOVE:
						if (removeDataCallback != null) {
							removeDataCallback.execute();
						}
						doAfterRemove(response);
						break;
					default:
					}
				}
			});
		}
	}

	/**
	 * Custom actions to be created in children and called after the add
	 */
	protected void doAfterAdd(DSResponse response) {
	}

	/**
	 * Custom actions to be created in children and called after the update
	 */
	protected void doAfterUpdate(DSResponse response) {
	}

	/**
	 * Custom actions to be created in children and called after the remove
	 */
	protected void doAfterRemove(DSResponse response) {
	}

	/**
	 *
	 *
	 * @see com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource#executeAdd(java.lang.String,
	 *      com.smartgwt.client.data.DSRequest,
	 *      com.smartgwt.client.data.DSResponse)
	 */
	@Override
	protected void executeAdd(String requestId, DSRequest request, DSResponse response) {
		// Do nothing.
	}

	/**
	 *
	 *
	 * @see com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource#executeFetch(java.lang.String,
	 *      com.smartgwt.client.data.DSRequest,
	 *      com.smartgwt.client.data.DSResponse)
	 */
	@Override
	protected void executeFetch(String requestId, DSRequest request, DSResponse response) {
		// Do nothing.
	}

	/**
	 *
	 * @see com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource#executeUpdate(java.lang.String,
	 *      com.smartgwt.client.data.DSRequest,
	 *      com.smartgwt.client.data.DSResponse)
	 */
	@Override
	protected void executeUpdate(String requestId, DSRequest request, DSResponse response) {
		// Do nothing.
	}

	/**
	 *
	 *
	 * @see com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource#executeRemove(java.lang.String,
	 *      com.smartgwt.client.data.DSRequest,
	 *      com.smartgwt.client.data.DSResponse)
	 */
	@Override
	protected void executeRemove(String requestId, DSRequest request, DSResponse response) {
		// Do nothing.
	}

	/**
	 *
	 *
	 * @see com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource#executeCustom(java.lang.String,
	 *      com.smartgwt.client.data.DSRequest,
	 *      com.smartgwt.client.data.DSResponse)
	 */
	@Override
	protected void executeCustom(String requestId, DSRequest request, DSResponse response) {
		// Do nothing.
	}

	@Override
	public void calculFieldsOnServer(CXValuesManager vm, String action,
			IGenericCallback<List<String>> changedFieldsCallback) {
		if (this.getDataSource() == null) {
			return;
		}
		this.getDataSource().calculFieldsOnServer(vm, action, changedFieldsCallback);
	}

	@Override
	public String getCxObjectName() {
		if (this.getDataSource() == null) {
			return null;
		}
		return this.getDataSource().getCxObjectName();
	}

	@Override
	public String getCxPKAttribute() {
		// Lookup by primary key depends on this; a null PK attribute means no lookup can match.
		if (this.getDataSource() == null) {
			return null;
		}
		return this.getDataSource().getCxPKAttribute();
	}

	@Override
	public String getCxTitleAttribute() {
		if (this.getDataSource() == null) {
			return null;
		}
		return this.getDataSource().getCxTitleAttribute();
	}

	@Override
	public String getCxObjectTitle() {
		if (this.getDataSource() == null) {
			return null;
		}
		return this.getDataSource().getCxObjectTitle();
	}

	@Override
	public String getCxFieldTitleKey(String fieldName) {
		if (this.getDataSource() == null) {
			return null;
		}
		return this.getDataSource().getCxFieldTitleKey(fieldName);
	}

	@Override
	public String getCxRechAttribute() {
		if (this.getDataSource() == null) {
			return null;
		}
		return this.getDataSource().getCxRechAttribute();
	}

	/**
	 * Delegate the export of the list to the backing data source.
	 *
	 * @param format
	 * @param exportFields
	 * @param filter
	 * @param sortBy
	 * @param params
	 * @param callback
	 */
	public void exportList(String format, List<String> exportFields, List<CxfCriteriaInfo> filter, String sortBy,
			Map<String, String> params, IStringCallback callback) {
		if (this.getDataSource() == null) {
			return;
		}
		this.getDataSource().exportList(format, exportFields, filter, sortBy, params, callback);
	}

	public void exportToFile(Integer exportId, List<CxfCriteriaInfo> filter, String sortBy, Map<String, String> params,
			IStringCallback callback) {
		if (this.getDataSource() == null) {
			return;
		}
		this.getDataSource().exportToFile(exportId, filter, sortBy, params, callback);
	}

	public void exportToJSON(List<CxfCriteriaInfo> filter, String sortBy, Map<String, String> params,
			IStringCallback callback) {
		if (this.getDataSource() == null) {
			return;
		}
		this.getDataSource().exportToJSON(filter, sortBy, params, callback);
	}

	@Override
	public String getPrefix() {
		if (this.getDataSource() != null) {
			return this.getDataSource().getPrefix();
		}
		return null;
	}

	public void evaluateCustomFormulas(ValuesManager vm, Map<String, String> formulas,
			IMapStringStringCallback iMapCallback) {
		if (this.getDataSource() != null) {
			this.getDataSource().evaluateCustomFormulas(vm, formulas, iMapCallback);
		}
	}

	public void executeWebservice(String url, Map<String, String> params, AsyncCallback<String> callback) {
		// Requires the async service of the backing data source to be a
		// CxfGenericGwtRpcServiceAsync, otherwise a ClassCastException is thrown.
		if (this.getDataSource() != null) {
			((CxfGenericGwtRpcServiceAsync) this.getDataSource().getServiceAsync()).executeWebservice(url, params,
					callback);
		}
	}

	/**
	 * Call specific callback
	 */
	public void callSpecificCallback() {
		// No-op when no callback is set.
		if (this.specificCallback != null) {
			this.specificCallback.execute();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected DataSourceField getFieldForProperty(String property) {
		if (this.getDataSource() != null) {
			// Its return value is discarded; the field always comes from the superclass.
			this.getDataSource().getFieldForProperty(property);
		}
		return super.getFieldForProperty(property);
	}
}
