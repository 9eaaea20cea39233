/*
 * Adapts a SmartGWT data source to an asynchronous GWT-RPC service typed on a data object CXObj,
 * so that grid and form requests become server calls. For fetch, add, update and remove, the
 * request data is wrapped in a Record and turned into a CXObj with getObjectFromRecord. That
 * object is sent through the service, and each returned object is copied back into a fresh Record
 * before processResponse completes the SmartGWT request. Subclasses supply the service, the Record
 * and object factories, and the per-field copy methods that every conversion here goes through.
 * Other helpers (import, export, duplicate, fusion, count, sum, server-side calculation) forward
 * to the same service and report back through small callback interfaces.
 */
package com.jalreria.framework.client.gwtrpc;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.forms.CXValuesManager;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.shared.CxfConversationStatus;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfValidationException;
import com.jalreria.framework.shared.info.CxsImportInfo;
import com.jalreria.framework.shared.info.CxuChangedFieldsInfo;
import com.jalreria.framework.shared.info.CxuImportResultInfo;
import com.jalreria.framework.shared.info.interfaces.IHasDynamicValues;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.SortSpecifier;
import com.smartgwt.client.rpc.RPCResponse;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.SortDirection;
import com.smartgwt.client.types.TextMatchStyle;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.widgets.form.ValuesManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses a {@link CxfGenericGwtRpcServiceAsync} to fetch records from server
 * 
 */
public abstract class CxfGenericGwtRpcDataSource<CXObj, SA extends CxfGenericGwtRpcServiceAsync<CXObj>> extends CxfGwtRpcDataSource {

		/**
		 * associated service
		 */
		protected CxfGenericGwtRpcServiceAsync<CXObj> serviceAsync;	

		/**
		 * The constructor calls the abstract getServiceAsync before any subclass field
		 * initializers have run, so an implementation must not depend on subclass instance fields.
		 */
		public CxfGenericGwtRpcDataSource() {
			super();
			this.serviceAsync = getServiceAsync();
		}

		/**
		 * Sets the data source ID before resolving the service; the service lookup does not depend
		 * on the ID.
		 */
		public CxfGenericGwtRpcDataSource(String ID) {
			super();
			setID(ID);
			this.serviceAsync = getServiceAsync();
		}

		/**
		 * copy values from a Record to an object
		 */
		public void copyValues(Record from, CXObj to) {
			// A null source or target makes the copy a no-op rather than an error.
			if (from == null || to == null)
				return;
			// The full Record-to-object copy is the detail copy: table fields first, then dynamic
			// values when the object supports them.
			copyTableDetail(from, to);
		}

		/**
		 * copy detail values from a Record to an object
		 */
		public void copyTableDetail(Record from, CXObj to) {
			if (from == null || to == null)
				return;
			// Table fields are copied before dynamic values, so dynamic values written afterwards
			// can overwrite a table field of the same name.
			copyTableOnly(from, to);
			// Dynamic values are only copied into objects implementing IHasDynamicValues; other
			// objects receive table fields alone.
			if (to instanceof IHasDynamicValues)
				copyDynamicValues(from, (IHasDynamicValues) to);
		}

		/**
		 * copy table only values from a Record to an object
		 */
		public abstract void copyTableOnly(Record from, CXObj to);

		/**
		 * copy minimum values (not cx fields, exherited or detail from a Record to an object)
		 */
		public abstract void copyTableMini(Record from, CXObj to);

		/**
		 * copy values from an object to a Record
		 */
		public void copyValues(CXObj from, Record to) {
			// Null on either side returns silently, so getRecordFromObject(null) yields an empty
			// Record instead of failing.
			if (from == null || to == null)
				return;
			copyTableDetail(from, to);
		}

		/**
		 * copy detail values from an object to a Record
		 */
		public void copyTableDetail(CXObj from, Record to) {
			if (from == null || to == null)
				return;
			// Same order as the Record-to-object direction: table fields, then dynamic values
			// taken from the object when it implements IHasDynamicValues.
			copyTableOnly(from, to);
			if (from instanceof IHasDynamicValues)
				copyDynamicValues((IHasDynamicValues) from, to);
		}

		/**
		 * copy table only values from an object to a Record
		 */
		public abstract void copyTableOnly(CXObj from, Record to);

		/**
		 * copy minimum values (not cx fields, exherited or detail from an object to a Record
		 */
		public abstract void copyTableMini(CXObj from, Record to);

		/**
		 * copy list values from an object to a Record
		 */
		public void copyValuesList(CXObj from, Record to) {
			// By default a list row carries the same fields as a detail copy. executeFetch (when
			// no cx.req.detail param is present) and detectDuplicates use this method, so a
			// subclass can override it to copy fewer fields into grid rows.
			copyValues(from, to);
		}

		/**
		 * Asks the server for initial values of a new or duplicated record. A null initFrom is
		 * sent as a null object, because getObjectFromRecord returns null for a null record.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void getInitValues(final Record initFrom, boolean duplicate, Map<String, String> params, final IMapCallback ivCallback) {

			getServiceAsync().getInitValues(getObjectFromRecord(initFrom), duplicate, params, new CxfAsyncCallback<CXObj>(false) {
				@Override
				protected void doOnSuccess(CXObj newObj) {
					// A null answer from the server is replaced by a blank instance, so ivCallback
					// always receives a map, possibly with only default values.
					if (newObj == null)
						newObj = getNewDataObjectInstance();
					Record rec = getNewRecordInstance();
					copyValues(newObj, rec);
					ivCallback.execute(rec.toMap());
				}
			});
		}

		public void getUpdateLOTFields(AsyncCallback<Collection<String>> callback) {
			// Passes only the object name from the superclass; the answer goes straight to the
			// caller's callback.
			getServiceAsync().getUpdateLOTFields(getCxObjectName(), callback);
		}

		public void canDuplicateRafale(AsyncCallback<Boolean> callback) {
			// Plain pass-through keyed on the object name, like getUpdateLOTFields.
			getServiceAsync().canDuplicateRafale(getCxObjectName(), callback);
		}

		/**
		 * Fetches the values to prefill a bulk update of the selected IDs; unlike getInitValues it
		 * uses the default CxfAsyncCallback constructor.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void getInitValuesForUpdateLOT(List<String> selIDs, final IMapCallback ivCallback) {

			getServiceAsync().getInitValuesForUpdateLOT(getCxObjectName(), selIDs, new CxfAsyncCallback<CXObj>() {
				@Override
				protected void doOnSuccess(CXObj newObj) {
					// As in getInitValues, a null server result falls back to a blank instance so
					// the callback still gets a map.
					if (newObj == null)
						newObj = getNewDataObjectInstance();
					Record rec = getNewRecordInstance();
					copyValues(newObj, rec);
					ivCallback.execute(rec.toMap());
				}
			});
		}

		public void getNextDuplicateValues(Record initFrom, CxfAsyncCallback<Map<String, String>> callback) {
			// Converts the source record to an object and lets the caller's callback receive the
			// server's map directly.
			getServiceAsync().getNextDuplicateValues(getObjectFromRecord(initFrom), callback);
		}

		/**
		 * Asks the server to create the given number of copies of initFrom, using the values from
		 * getNextDuplicateValues; ivCallback fires only on success.
		 */
		@Override
		public void duplicate(Record initFrom, Integer number, Map<String, String> nextDuplicateValues, final IVoidCallback ivCallback) {

			getServiceAsync().duplicate(getObjectFromRecord(initFrom), number, nextDuplicateValues, new CxfAsyncCallback<Void>() {
				@Override
				protected void doOnSuccess(Void result) {
					ivCallback.execute();
				}
			});
		}

		/**
		 * Imports one record. failCallback receives the failure, and on success the caller is told
		 * first, then the server's returned object is copied into a new Record and pushed into the
		 * client caches.
		 */
		@Override
		public void importData(Record importData, final IVoidCallback successCallback, final IErrorCallback failCallback) {

			getServiceAsync().importData(getObjectFromRecord(importData), new CxfAsyncCallback<CXObj>(false) {
				@Override
				protected void doOnSuccess(CXObj result) {
					// successCallback runs before the caches are updated, so code in it cannot
					// rely on the cache already holding the imported record.
					successCallback.execute();
					Record newRec = getNewRecordInstance();
					copyValues(result, newRec);
					updateCaches(newRec, true);
				}

				@Override
				protected void doOnFailure(Throwable caught) {
					failCallback.execute(caught);
				}
			});
		}

		public void importFile(String tempFileName, CxsImportInfo importInfo, Map<String, Object> initialValues, AsyncCallback<CxuImportResultInfo> callback) {
			// initialValues are optional: a null map sends a null object, otherwise the map is
			// wrapped in a Record and converted like any other record.
			CXObj initialValuesObj = null;
			if (initialValues != null) {
				initialValuesObj = getObjectFromRecord(new Record(initialValues));
			}
			getServiceAsync().importFile(tempFileName, importInfo, initialValuesObj, callback);
		}

		public void importJSON(String jsonImportData, Map<String, String> params, AsyncCallback<CxuImportResultInfo> callback) {
			// The JSON text and params go to the server unchanged, with no client-side conversion.
			getServiceAsync().importJSON(jsonImportData, params, callback);
		}

		/**
		 * Finds existing records matching detectCriteria, compared with "equals", and returns them
		 * as list-style Records, while the server is also given changedFields and the IDs to
		 * ignore.
		 */
		@SuppressWarnings({ "unchecked", "unused" })
		public void detectDuplicates(Criteria detectCriteria, List<String> changedFields, List<String> ignoreIDs, final IRecordArrayCallback callback) {

			List<CxfCriteriaInfo> filter = transformCriteriaForServer(detectCriteria, "equals");
			// Uses the serviceAsync field set at construction rather than calling getServiceAsync
			// again. The callback is built with a translated message string instead of a boolean.
			serviceAsync.detectDuplicates(filter, changedFields, ignoreIDs, new CxfAsyncCallback<List<CXObj>>(CxfTraductClient.getString("winDetectDuplicate.detectionEnCours")) {
				@Override
				protected void doOnSuccess(List<CXObj> result) {
					List<Record> records = new ArrayList<Record>();
					// A null result is treated like an empty list, so callback receives a
					// zero-length array.
					if (result != null) {
						for (CXObj data : result) {
							Record newRec = getNewRecordInstance();
							copyValuesList(data, newRec);
							records.add(newRec);
						}
					}
					callback.execute(records.toArray(new Record[records.size()]));
				}
			});
		}

		@SuppressWarnings("unchecked")
		public void fusion(List<String> fusionIDs, Record newObjectRecord, final IVoidCallback callback) {
			// Merges the records named by fusionIDs into the object built from newObjectRecord;
			// callback runs only on success.
			getServiceAsync().fusion(fusionIDs, getObjectFromRecord(newObjectRecord), new CxfAsyncCallback<Void>() {
				@Override
				protected void doOnSuccess(Void result) {
					callback.execute();
				}
			});
		}

		public void compareFusion(Criteria fetchCriteria, List<Map<String, String>> linesList, Map<String, String> newValues, final IVoidCallback callback) {
			// Criteria are converted with "equals" matching before the comparison request is sent.
			List<CxfCriteriaInfo> filter = transformCriteriaForServer(fetchCriteria, "equals");
			getServiceAsync().compareFusion(filter, linesList, newValues, new CxfAsyncCallback<Void>() {

				@Override
				protected void doOnSuccess(Void result) {
					callback.execute();
				}
			});
		}

		/**
		 * export list data to specified type file (pdf, excel, xls, ?csv?)
		 * 
		 * @param type
		 *          - type of file
		 * @param filter
		 * @param sortBy
		 * @param callback
		 *          - callback (execute called with url of generated file)
		 */
		public void exportList(String type, List<String> exportFields, List<CxfCriteriaInfo> filter, String sortBy, Map<String, String> params, final IStringCallback callback) {
			// The service signature takes params before filter, while this method takes them
			// after; the arguments are reordered here.
			getServiceAsync().exportList(type, exportFields, params, filter, sortBy, new CxfAsyncCallback<String>() {

				@Override
				protected void doOnSuccess(String fileURL) {
					callback.execute(fileURL);
				}
			});
		}

		public void exportToFile(Integer exportId, List<CxfCriteriaInfo> filter, String sortBy, Map<String, String> params, final IStringCallback callback) {
			// Same pattern as exportList, but the export layout is chosen by exportId and there is
			// no field list. The callback receives the string the server returns.
			getServiceAsync().exportToFile(exportId, params, filter, sortBy, new CxfAsyncCallback<String>() {

				@Override
				protected void doOnSuccess(String fileURL) {
					callback.execute(fileURL);
				}
			});
		}

		public void exportToJSON(List<CxfCriteriaInfo> filter, String sortBy, Map<String, String> params, final IStringCallback callback) {
			// Same shape as exportToFile without an export id; the server's string result is
			// passed to callback.
			getServiceAsync().exportToJSON(params, filter, sortBy, new CxfAsyncCallback<String>() {

				@Override
				protected void doOnSuccess(String fileURL) {
					callback.execute(fileURL);
				}
			});
		}

		public void removeLOT(Map<String, String> params, Record[] records) {
			// Builds one find-by-id criterion per record and combines them with OR. For example,
			// three selected records give an OR of three criteria, one delete request. A null
			// records array fails here before any server call.
			AdvancedCriteria[] arrIDs = new AdvancedCriteria[records.length];
			for (int i = 0; i < arrIDs.length; i++) {
				arrIDs[i] = getFindByIdCriteria(records[i]);
			}
			// A null matching style is passed because these criteria already carry their own
			// operators.
			AdvancedCriteria filter = new AdvancedCriteria(OperatorId.OR, arrIDs);
			
			getServiceAsync().removeLOT(params,
				transformCriteriaForServer(filter, null),
				new CxfAsyncCallback<Void>() {

					@Override
					protected void doOnSuccess(Void result) {
						CxfClientUtils.say(CxfTraductClient.getString("all.deleteOK"));
						// Client caches are only cleared after the server confirms deletion, so a
						// failed delete leaves the displayed records in place.
						deleteCaches(records);
					}
				});
		}

		/**
		 * Checks on the server whether updateRecord may be saved. Either callback may be null and
		 * is then skipped.
		 */
		@Override
		public void canUpdate(Record updateRecord, Map<String, String> params, final IVoidCallback successCallback, final IVoidCallback errorCallback) {
			getServiceAsync().canUpdate(getObjectFromRecord(updateRecord), params, new CxfAsyncCallback<Void>(false) {

				@Override
				protected void doOnSuccess(Void result) {
					if (successCallback != null)
						successCallback.execute();
				}

				@Override
				protected void doOnFailure(Throwable caught) {
					// Default failure handling runs first, then errorCallback, so the caller's
					// error code runs after the standard failure processing.
					super.doOnFailure(caught);
					if (errorCallback != null)
						errorCallback.execute();
				}

			});
		}

		public CXObj getObjectFromVM(ValuesManager vm) {
			// Snapshots the current form values into a new Record and converts it, so later form
			// edits do not affect the object sent.
			return getObjectFromRecord(new Record(vm.getValues()));
		}

		public CXObj getObjectFromRecord(Record initFrom) {
			// Null in gives null out; otherwise a fresh instance from the subclass factory is
			// filled through copyValues.
			if (initFrom == null)
				return null;
			CXObj newObj = getNewDataObjectInstance();
			copyValues(initFrom, newObj);
			return newObj;
		}

		public Record getRecordFromObject(CXObj objInfo) {
			// Always returns a new Record; with a null object it stays empty because copyValues
			// returns early.
			Record rec = getNewRecordInstance();
			copyValues(objInfo, rec);
			return rec;
		}

		/**
		 * Called once by the constructor to fill serviceAsync and again by most helper methods on
		 * each use. executeFetch/Add/Update/Remove, count, sum, addToPanier and detectDuplicates
		 * use the stored field instead, so both should refer to the same service.
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public abstract SA getServiceAsync();

		/**
		 * Factory for the Record type used by every object-to-Record conversion in this class.
		 */
		public abstract Record getNewRecordInstance();

		/**
		 * Factory for blank data objects, used by getObjectFromRecord and as the fallback when the
		 * server returns null initial values.
		 */
		public abstract CXObj getNewDataObjectInstance();

		/**
		 * execute count query
		 * 
		 * @param criteria
		 * @param callback
		 */
		@SuppressWarnings({ "unused" })
		public void count(Criteria criteria, CxfAsyncCallback<Integer> callback) {
			// Shorthand that sends no custom params.
			count(null, criteria, callback);
		}

		/**
		 * execute count query
		 * 
		 * @param params
		 * @param criteria
		 * @param callback
		 */
		@SuppressWarnings({ "unused" })
		public void count(Map<String, String> params, Criteria criteria, CxfAsyncCallback<Integer> callback) {
			if (CxfClientLog.isLogEnabled())
				CxfClientLog.logDebug("...count " + getCxObjectName());

			// Criteria values are matched exactly ("equals"), unlike fetch, which follows the
			// request's text match style.
			List<CxfCriteriaInfo> filter = transformCriteriaForServer(criteria, "equals");

			serviceAsync.count(params, filter, callback);
		}

		/**
		 * execute sum query
		 * 
		 * @param fieldName
		 * @param criteria
		 * @param callback
		 */
		@SuppressWarnings({ "unused" })
		public void sum(String fieldName, Criteria criteria, CxfAsyncCallback<Double> callback) {
			// Shorthand that sends no custom params.
			sum(fieldName, null, criteria, callback);
		}

		/**
		 * execute sum query
		 * 
		 * @param fieldName
		 * @param params
		 * @param criteria
		 * @param callback
		 */
		@SuppressWarnings({ "unused" })
		public void sum(String fieldName, Map<String, String> params, Criteria criteria, CxfAsyncCallback<Double> callback) {
			if (CxfClientLog.isLogEnabled())
				CxfClientLog.logDebug("...sum " + getCxObjectName());

			List<CxfCriteriaInfo> filter = transformCriteriaForServer(criteria, "equals");

			// The UI field name is mapped to its server property with getCxProperty before the
			// call; the criteria use "equals" matching.
			serviceAsync.sum(getCxProperty(fieldName), params, filter, callback);
		}

		@SuppressWarnings({ "unused" })
		public void addToPanier(Map<String, String> params, Criteria criteria, final IVoidCallback callback) {
			if (CxfClientLog.isLogEnabled())
				CxfClientLog.logDebug("...addToPanier " + getCxObjectName());

			List<CxfCriteriaInfo> filter = transformCriteriaForServer(criteria, "equals");

			// callback is optional and only runs on success.
			serviceAsync.addToPanier(params, filter, new CxfAsyncCallback<Void>() {
				@Override
				protected void doOnSuccess(Void result) {
					if (callback != null)
						callback.execute();
				}
			});
		}

		/**
		 * Turns a SmartGWT fetch into a paged server fetch. It builds the filter, a
		 * comma-separated sort string and the custom params, then converts the returned objects
		 * into Records and fills paging info on the response.
		 */
		@SuppressWarnings({ "unchecked" })
		@Override
		protected void executeFetch(final String requestId, final DSRequest request, final DSResponse response) {
			// Either row bound may be null; in that case the paging fields of the response are
			// left untouched.
			Integer startRow = request.getStartRow();
			Integer endRow = request.getEndRow();
			List<CxfCriteriaInfo> filter = null;
			final Map<String, String> params = new HashMap<>();
			try {
				// STARTS_WITH maps to "startsWith", SUBSTRING to "contains", and any other style,
				// including none, to "equals".
				String matchCriteria = "equals";

				if (request.getTextMatchStyle() == TextMatchStyle.STARTS_WITH) {
					matchCriteria = "startsWith";
				} else if (request.getTextMatchStyle() == TextMatchStyle.SUBSTRING) {
					matchCriteria = "contains";
				}

				if (CxfClientLog.isLogEnabled())
					CxfClientLog.logDebug("...executeFetch " + getCxObjectName() + " : matchCriteria=" + matchCriteria);

				filter = transformCriteriaForServer(request.getCriteria(), matchCriteria);

				// sort
				StringBuilder sortBy = new StringBuilder();
				// Each sort field is mapped to its server property and followed by " desc" when
				// descending. For example, name ascending then date descending gives
				// "nameProp,dateProp desc".
				SortSpecifier[] arrSortBy = request.getSortBy();
				if (arrSortBy != null && arrSortBy.length > 0) {
					for (SortSpecifier sortSpecifier : arrSortBy) {
						if (sortBy.length() > 0)
							sortBy.append(",");
						sortBy.append(fieldNameToProperty(sortSpecifier.getField()));
						if (sortSpecifier.getSortDirection() == SortDirection.DESCENDING) {
							sortBy.append(" desc");
						}
					}
				}
				// sortBy param
				params.put("sortBy", sortBy.length() > 0 ? sortBy.toString() : null);
				// custom params
				if (request.getAttribute("params") != null)
					params.putAll(request.getAttributeAsMap("params"));
			} catch (Exception e) {
				// If preparing the request fails, the error is shown and the request is still
				// completed as a success without data, so SmartGWT is not left waiting for the
				// request to finish.
				CxfClientUtils.say("Error executeFetch", e.getMessage());
				response.setStatus(RPCResponse.STATUS_SUCCESS);
				processResponse(requestId, response);
				return;
			}

			// The request's showPrompt flag decides whether the RPC shows a waiting prompt.
			serviceAsync.fetch(startRow, endRow, params, filter, new CxfAsyncCallback<List<CXObj>>(request.getShowPrompt()) {

				@Override
				protected void doOnFailure(Throwable caught) {
					// After the standard failure handling, the request is completed like the
					// preparation-error case: success status and no data.
					super.doOnFailure(caught);
					response.setStatus(RPCResponse.STATUS_SUCCESS);
					processResponse(requestId, response);
				}

				@Override
				protected void doOnSuccess(List<CXObj> result) {

					List<Record> records = new ArrayList<Record>();
					for (CXObj data : result) {
						Record newRec = getNewRecordInstance();
						// Any non-null cx.req.detail param switches every row to the full detail
						// copy; otherwise rows use the list copy.
						if (params.get("cx.req.detail") != null) {
							copyValues(data, newRec);
						} else {
							copyValuesList(data, newRec);
						}
						records.add(newRec);
					}

					// note that we have to set the startRow/endRow into the response -- if this were returning a
					// subset of records based on the request, we would be setting the actual startRow/endRow of the
					// results.
					if (startRow != null && endRow != null && result instanceof CxfGenericGwtRpcList) {
						Integer totalRows = ((CxfGenericGwtRpcList) result).getTotalRows();
						response.setStartRow(startRow);
						if (totalRows == null) {
							// The paged list type requires a total; a null total throws here,
							// before the response is processed.
							throw new NullPointerException("totalRows cannot be null when using GenericGwtRpcList");
						} else {
							// The end row is clamped to the total. For example, with rows 0 to 75
							// requested and 40 in total, the response ends at 40.
							response.setEndRow(endRow < totalRows ? endRow : totalRows);
							// Important bit is to set totalRows - this tells SmartGWT that no more fetches are
							// required
							response.setTotalRows(totalRows);
						}
					}

					Record[] responseData = records.toArray(new Record[records.size()]);
					response.setData(responseData);
					
					// The hook runs before processResponse, so a subclass can still change the
					// response data or attributes.
					doProcessResponseAfterFetch(request, response, responseData);
					
					processResponse(requestId, response);
				}				
			});
		}

		/**
		 * Empty hook for subclasses, called with the converted records of each successful fetch.
		 */
		protected void doProcessResponseAfterFetch(DSRequest request, DSResponse response, Record[] responseData) {
		}

		/**
		 * Sends a new record to the server. The request may carry custom params plus an optional
		 * conversation status and callback, used when the server needs a further exchange before
		 * completing.
		 */
		@Override
		protected void executeAdd(final String requestId, final DSRequest request, final DSResponse response) {
			if (CxfClientLog.isLogEnabled())
				CxfClientLog.logDebug("...executeAdd " + getCxObjectName());

			CXObj objectInfo = null; 
			final Map<String, String> params = new HashMap<>();
			CxfConversationStatus conversationStatus = null;
			IConversationCallback conversationCallback = null;

			try {
				Record newRec = getNewRecordInstance();
				// The raw request data is attached to a fresh Record of the subclass type so the
				// subclass copy methods can read it.
				newRec.setJsObj(request.getData());
				objectInfo = getObjectFromRecord(newRec);
				
				// custom params
				if (request.getAttribute("params") != null)
					params.putAll(request.getAttributeAsMap("params"));

				// conversation
				if (request.getAttribute("CxfConversationStatus") != null)
					conversationStatus = (CxfConversationStatus) request.getAttributeAsObject("CxfConversationStatus");
				// Both conversation attributes are optional and read independently, so either may
				// be null when the service is called.
				if (request.getAttribute("IConversationCallback") != null)
					conversationCallback = (IConversationCallback) request.getAttributeAsObject("IConversationCallback");
			} catch (Exception e) {
				CxfClientUtils.say("Error executeAdd", e.getMessage());
				response.setStatus(RPCResponse.STATUS_SUCCESS);
				processResponse(requestId, response);
				return;
			}

			// The conversation callback may ask for a rerun through doRecallMethod. That rebuilds
			// the object and rereads the conversation status from the same request attributes.
			serviceAsync.add(objectInfo, params, conversationStatus, new CxfAsyncConversationCallback<CXObj>(request.getShowPrompt(), conversationStatus, conversationCallback) {

				@Override
				protected void doOnConversationFailure(Throwable caught) {

					// Setting the param hideErrorMessages to "true" (any case) suppresses the
					// default error display only; the errors are still put on the response below.
					boolean showErrorMessage = true;
					if (request.getAttribute("params") != null) {
						String hideErrorMessages = (String) request.getAttributeAsMap("params").get("hideErrorMessages");
						if ("true".equalsIgnoreCase(hideErrorMessages))
							showErrorMessage = false;
					}
					if (showErrorMessage)
						super.doOnConversationFailure(caught);
					
					response.setStatus(RPCResponse.STATUS_VALIDATION_ERROR);
					// Validation exceptions supply their own field-to-message map; any other
					// failure becomes one entry under key "0", with a fallback text when the
					// message is null.
					if (caught instanceof CxfValidationException) {
						response.setErrors(((CxfValidationException) caught).getErrors());
					} else {
						Map<String, String> errors = new HashMap<>();
						errors.put("0", (caught.getMessage() != null ? caught.getMessage() : "Null exception on server !"));
						response.setErrors(errors);
					}

					processResponse(requestId, response);
				}

				@Override
				protected void doOnSuccess(CXObj result) {
					// The returned server object, not the submitted data, becomes the response
					// record, so server-computed values reach the grid or form.
					response.setStatus(RPCResponse.STATUS_SUCCESS);
					Record newRec = getNewRecordInstance();
					copyValues(result, newRec);
					response.setData(new Record[] { newRec });

					// Here processResponse runs before the after-add hook, whereas update and
					// remove call their hooks first; a subclass hook for add sees a response
					// already delivered.
					processResponse(requestId, response);				
					
					doProcessResponseAfterAdd(request, response, newRec);
					
					super.doOnSuccess(result);
				}

				@Override
				protected void doRecallMethod() {
					executeAdd(requestId, request, response);
				}

			});
		}

		
		/**
		 * Empty hook called with the Record built from the saved object after a successful add.
		 */
		protected void doProcessResponseAfterAdd(DSRequest request, DSResponse response, Record newRec) {
		}

		/**
		 * Sends an edited record. The object merges old and new values, and the server also
		 * receives only the names of the fields that actually changed.
		 */
		@Override
		protected void executeUpdate(final String requestId, final DSRequest request, final DSResponse response) {
			if (CxfClientLog.isLogEnabled())
				CxfClientLog.logDebug("...executeUpdate " + getCxObjectName());

			CXObj objectInfo = null;
			final Map<String, String> params = new HashMap<String, String>();
			CxfConversationStatus conversationStatus = null;
			IConversationCallback conversationCallback = null;
			List<String> changedFields = null;

			try {

				// récupère les champs qui ont réellement changés (tous les champs sont envoyés par SmartGWT)
				Map<String, Object> oldValues = request.getOldValues() != null ? request.getOldValues().toMap() : Collections.<String, Object> emptyMap();
				Map<String, Object> changedValues = request.getAttributeAsMap("data");
				changedFields = getChangedFields(oldValues, changedValues);
				if (CxfClientLog.isLogEnabled())
					CxfClientLog.logDebug("...executeUpdate changedFields=" + changedFields);

				// fusionne les anciennes valeurs et les valeurs modifiées
				Record editedRec = getEditedRecord(request);
				// getEditedRecord lays the changed data over the old values, so the object sent to
				// the server is complete even when the request data holds only part of the fields.
				objectInfo = getObjectFromRecord(editedRec);

				// custom params
				if (request.getAttribute("params") != null)
					params.putAll(request.getAttributeAsMap("params"));

				// conversation
				if (request.getAttribute("CxfConversationStatus") != null)
					conversationStatus = (CxfConversationStatus) request.getAttributeAsObject("CxfConversationStatus");
				if (request.getAttribute("IConversationCallback") != null)
					conversationCallback = (IConversationCallback) request.getAttributeAsObject("IConversationCallback");
			} catch (Exception e) {
				CxfClientUtils.say("Error executeUpdate", e.getMessage());
				response.setStatus(RPCResponse.STATUS_SUCCESS);
				processResponse(requestId, response);
				return;
			}

			// On a conversation retry, doRecallMethod reruns the whole method, recomputing
			// changedFields and the merged object from the same request.
			serviceAsync.update(objectInfo, params, conversationStatus, changedFields, new CxfAsyncConversationCallback<CXObj>(request.getShowPrompt(), conversationStatus, conversationCallback) {

				@Override
				protected void doOnConversationFailure(Throwable caught) {
					
					// Same error policy as executeAdd: hideErrorMessages only silences the default
					// display, while the response still carries status and errors.
					boolean showErrorMessage = true;
					if (request.getAttribute("params") != null) {
						String hideErrorMessages = (String) request.getAttributeAsMap("params").get("hideErrorMessages");
						if ("true".equalsIgnoreCase(hideErrorMessages))
							showErrorMessage = false;
					}
					if (showErrorMessage)
						super.doOnConversationFailure(caught);
					
					response.setStatus(RPCResponse.STATUS_VALIDATION_ERROR);
					if (caught instanceof CxfValidationException) {
						response.setErrors(((CxfValidationException) caught).getErrors());
					} else {
						Map<String, String> errors = new HashMap<>();
						errors.put("0", (caught.getMessage() != null ? caught.getMessage() : "Null exception on server !"));
						response.setErrors(errors);
					}

					processResponse(requestId, response);
				}

				@Override
				protected void doOnSuccess(CXObj result) {

					Record updatedRec = getNewRecordInstance();
					// As with add, the server's returned object, not the edited values, becomes
					// the response record.
					copyValues(result, updatedRec);
					response.setData(new Record[] { updatedRec });
					
					// The hook runs before processResponse, so a subclass can still adjust the
					// response.
					doProcessResponseAfterUpdate(request, response, updatedRec);
					
					processResponse(requestId, response);

					super.doOnSuccess(result);
				}

				@Override
				protected void doRecallMethod() {
					executeUpdate(requestId, request, response);
				}

			});
		}

		/**
		 * Empty hook called with the Record built from the updated object.
		 */
		protected void doProcessResponseAfterUpdate(DSRequest request, DSResponse response, Record updatedRec) {
		}

		/**
		 * Deletes the record from the request data. The server returns nothing, so the response
		 * echoes the record that was sent.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void executeRemove(final String requestId, final DSRequest request, final DSResponse response) {
			if (CxfClientLog.isLogEnabled())
				CxfClientLog.logDebug("...executeRemove " + getCxObjectName());

			CXObj objectInfo = null;
			final Map<String, String> params = new HashMap<>();
			CxfConversationStatus conversationStatus = null;
			IConversationCallback conversationCallback = null;
			// Created outside the try and final so the success callback can return this same
			// record to SmartGWT.
			final Record rec = getNewRecordInstance();

			try {
				rec.setJsObj(request.getData());
				objectInfo = getObjectFromRecord(rec);

				// custom params
				if (request.getAttribute("params") != null)
					params.putAll(request.getAttributeAsMap("params"));

				// conversation
				if (request.getAttribute("CxfConversationStatus") != null)
					conversationStatus = (CxfConversationStatus) request.getAttributeAsObject("CxfConversationStatus");
				if (request.getAttribute("IConversationCallback") != null)
					conversationCallback = (IConversationCallback) request.getAttributeAsObject("IConversationCallback");
			} catch (Exception e) {
				CxfClientUtils.say("Error executeRemove", e.getMessage());
				response.setStatus(RPCResponse.STATUS_SUCCESS);
				processResponse(requestId, response);
				return;
			}

			serviceAsync.remove(objectInfo, params, conversationStatus, new CxfAsyncConversationCallback<Void>(request.getShowPrompt(), conversationStatus, conversationCallback) {

				@Override
				protected void doOnSuccess(Void result) {
					
					// The echoed record lets SmartGWT identify which row to drop from its caches.
					response.setData(new Record[] { rec });
					
					doProcessResponseAfterRemove(request, response, rec);
					
					processResponse(requestId, response);

					super.doOnSuccess(result);
				}

				@Override
				protected void doRecallMethod() {
					// A conversation rerun rebuilds rec and the object from the same request data.
					executeRemove(requestId, request, response);
				}

			});
		}

		/**
		 * Empty hook called with the removed record before the response is processed.
		 */
		protected void doProcessResponseAfterRemove(DSRequest request, DSResponse response, Record rec) {
		}

		/**
		 * Builds the full edited record: old values are applied first, then the request data, so
		 * changed fields win. For example, old {name:"A", qty:1} with data {qty:2} gives
		 * {name:"A", qty:2}.
		 */
		private Record getEditedRecord(DSRequest request) {

			Record newRecord = getNewRecordInstance();

			if (request.getOldValues() != null) {
				JavaScriptObject oldValues = request.getOldValues().getJsObj();
				JSOHelper.apply(oldValues, newRecord.getJsObj());
			}

			JavaScriptObject changedData = request.getData();
			JSOHelper.apply(changedData, newRecord.getJsObj());

			return newRecord;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void executeCustom(final String requestId, final DSRequest request, final DSResponse response) {
			if (CxfClientLog.isLogEnabled())
				CxfClientLog.logDebug("...executeCustom " + requestId);

			// No server call is made. The request is flagged for download into a new window and
			// answered at once with empty data.
			request.setDownloadResult(true);
			request.setDownloadToNewWindow(true);
			response.setData(new Record[] {});
			processResponse(requestId, response);
		}
		
		/**
		 * Sends the current form values to the server for a calculation. It copies back each
		 * property the server reports as changed and gives the caller the plain field names that
		 * were updated.
		 */
		@Override
		public void calculFieldsOnServer(final CXValuesManager vm, String action, final IGenericCallback<List<String>> changedFieldsCallback) {

			getServiceAsync().calculFieldsOnServer(getObjectFromVM(vm), action, new CxfAsyncCallback<CxuChangedFieldsInfo<CXObj>>(false) {
				@Override
				protected void doOnSuccess(CxuChangedFieldsInfo<CXObj> result) {

					// copie les valeurs récupérées sur le serveur dans le tempRecord
					Record tempRecord = getNewRecordInstance();
					// The server object is first copied into a scratch Record so that single
					// fields can be copied into the form.
					copyValues(result.getObjInfo(), tempRecord);

					List<String> changedFields = new ArrayList<>();

					// pour chaque champs changé sur le serveur, remplit le formulaire
					for (String property : result.getChangedProperties()) {

						// allLiens maps prefixes to property paths of related objects; a changed
						// property that is one of those paths is handled as a relation rather than
						// a plain field.
						if (allLiens.containsValue(property)) {

							// le champ est une relation (pas le '.keyValue')
							for (String prefix : allLiens.keySet()) {
								// For each prefix whose path equals the property, or starts with
								// the property plus ".", the data source of that related object
								// copies its table fields from the scratch record into the form.
								if (property.equals(allLiens.get(prefix))) {
									CxfGwtRpcDataSource lienDS = CxfDSUtils.getDSFactory(CxfSharedUtils.getObjectNameForPrefix(prefix)).getDS();
									lienDS.copyTableOnly(tempRecord, vm);
								} else if (allLiens.get(prefix).startsWith(property + ".")) {
									// le champ est la clé d'une relation
									CxfGwtRpcDataSource lienDS = CxfDSUtils.getDSFactory(CxfSharedUtils.getObjectNameForPrefix(prefix)).getDS();
									lienDS.copyTableOnly(tempRecord, vm);
								}
							}
						} else {
							// le champ est une propriété
							String fieldName = propertyToFieldName(property);
							copyValue(tempRecord, fieldName, vm, fieldName);
							changedFields.add(fieldName);
						}
					}

					if (changedFieldsCallback != null) {
						changedFieldsCallback.execute(changedFields);
					}
				}
			});
		}
		
		/**
		 * A variant of the server calculation where the caller picks which result fields go where.
		 * Each entry copies a source field of the server result into a target field of the form.
		 */
		@SuppressWarnings("unchecked")
		public void calculFieldsOnServer(final CXValuesManager vm, String action, final Map<String, String> fromToFields, final IVoidCallback callback) {

			getServiceAsync().calculFieldsOnServer(getObjectFromVM(vm), action, new CxfAsyncCallback<CxuChangedFieldsInfo<CXObj>>(false) {
				@Override
				protected void doOnSuccess(CxuChangedFieldsInfo<CXObj> result) {
					// copie les valeurs récupérées sur le serveur dans le tempRecord
					Record tempRecord = getNewRecordInstance();
					copyValues(result.getObjInfo(), tempRecord);

					// pour chaque champ source, copie la valeur dans le champ cible du formulaire
					for (Map.Entry<String, String> entry : fromToFields.entrySet()) {
						// The map key names the field in the server result and the value names the
						// form field that receives it.
						copyValue(tempRecord, entry.getKey(), vm, entry.getValue());
					}

					if (callback != null) {
						callback.execute();
					}
				}
			});
		}

		@SuppressWarnings("unchecked")
		public void evaluateCustomFormulas(ValuesManager vm, Map<String, String> formulas, final IMapStringStringCallback iMapCallback) {

			// Sends the form's current values and the formulas; the server's result map is passed
			// to the callback unchanged.
			getServiceAsync().evaluateCustomFormulas(getObjectFromVM(vm), formulas, new CxfAsyncCallback<Map<String, String>>() {
				@Override
				protected void doOnSuccess(Map<String, String> result) {
					iMapCallback.execute(result);
				}
			});
		}
		
		/**
		 * Sends the dropped object IDs together with the target class and property. If the
		 * conversation asks for a rerun, the same call is repeated with identical arguments.
		 */
		@SuppressWarnings("unchecked")
		public void executeDrop(List<Integer> objIds, String targetClassName, String targetPropertyName, CxfConversationStatus conversationStatus, IConversationCallback<String> callback) {

			getServiceAsync().executeDrop(objIds, targetClassName, targetPropertyName, conversationStatus, new CxfAsyncConversationCallback<String>(conversationStatus, callback) {
				@Override
				protected void doRecallMethod() {
					executeDrop(objIds, targetClassName, targetPropertyName, conversationStatus, callback);
				}
			});
		}
	}
