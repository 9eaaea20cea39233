/*
 * Lets a user edit a screen record whose scr_type selects one of three editing cards: a
 * drag-and-drop layout editor fed by the fields of the chosen table (type 0), a per-language HTML
 * page editor (type 1), or a calendar field-mapping grid (type 2). createForm builds all three
 * cards up front. doOnFormDataLoaded then parses scr_content into the card that matches the type,
 * and screenTypeChanged shows that card and sets the state of the table selector. On save,
 * doBeforeSave checks the layout sections and writes the active card back to scr_content as JSON.
 * After a successful create or edit, the section titles are cached in the translation catalogue
 * and the screen is registered with the client view factories under its action.
 */
package com.dorvedex.chronolist.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxfImportFileDS;
import com.jalreria.framework.client.forms.CXCKEditorItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXRadioGroupItem;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXSelectLangueItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSRequest;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IRecordCallback;
import com.jalreria.framework.client.listgrid.CXRemoveIconListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.widgets.CXCardLayout;
import com.jalreria.framework.client.widgets.CXHLayout;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.Visibility;
import com.smartgwt.client.types.VisibilityMode;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.FormItemCriteriaFunction;
import com.smartgwt.client.widgets.form.fields.FormItemFunctionContext;
import com.smartgwt.client.widgets.form.fields.events.ChangeEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangeHandler;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.dorvedex.chronolist.client.DynamicAllViewsFactory;
import com.dorvedex.chronolist.client.DynamicCalendarView;
import com.dorvedex.chronolist.client.DynamicHTMLView;
import com.dorvedex.chronolist.client.business.CdsScreenDS;
import com.dorvedex.chronolist.client.business.CdsTableDS;
import com.dorvedex.chronolist.client.business.CdsTableFieldDS;
import com.dorvedex.chronolist.client.business.DynamicTableDS;
import com.dorvedex.chronolist.client.business.dynamicForm.DynamicFormColumn;
import com.dorvedex.chronolist.client.business.dynamicForm.DynamicFormComponent;
import com.dorvedex.chronolist.client.business.dynamicForm.DynamicFormField;
import com.dorvedex.chronolist.client.business.dynamicForm.DynamicFormList;
import com.dorvedex.chronolist.client.business.dynamicForm.DynamicFormScreen;
import com.dorvedex.chronolist.client.business.dynamicForm.DynamicFormSection;
import com.dorvedex.chronolist.shared.AppSharedUtils;
import com.dorvedex.chronolist.shared.info.CdsScreenInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

//-------------------------------------------------------
public class DetailViewCdsScreen extends CxfDetailViewObject {
	//-------------------------------------------------------

	protected CXCardLayout cardLayout;
	/**
	 * Layout editor for type 0. doBeforeSave walks its members, getJSONContent serialises it,
	 * loadJSONParametragePage rebuilds it from JSON, and it also supplies the section titles map.
	 */
	private DynamicFormScreen screenDesc;
	/**
	 * Palette of generic components. Only this column gets initMembers, and it can neither be
	 * dragged nor accept drops.
	 */
	private DynamicFormColumn componentsDispoColumn;
	/**
	 * Palette of the selected table's fields and linked lists. It is emptied and refilled each
	 * time the table fetch in loadJSONParametragePage returns.
	 */
	private DynamicFormColumn fieldsDispoColumn;
	/**
	 * HTML text per language abbreviation. Values may be null because saveCurrentPageText stores
	 * null for an empty editor. Only loadJSONHtmlPage clears it.
	 */
	private Map<String, String> staticPageMap = new HashMap<>();
	/**
	 * One editor shared by all languages. Its text reaches staticPageMap only through
	 * saveCurrentPageText, so any switch of language or save must call that first.
	 */
	private CXCKEditorItem pageEditorItem;
	/**
	 * Local two-column store for the calendar mapping: Col1 holds a fixed source key and Col2 the
	 * chosen table field name. createCalendarPageDesc seeds it with one row per source key.
	 */
	private CxfImportFileDS calendarMappingDS;

	//-------------------------------------------------------
	public DetailViewCdsScreen(Object objID, int openMode, IDetailViewInit initHandler) {
		// Falls back to the shared screen data source singleton when no data source is given.
		this(CdsScreenDS.getInstance(), objID, openMode, initHandler);
	}

	//-------------------------------------------------------
	public DetailViewCdsScreen(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
		//-------------------------------------------------------
		super(ds, objID, openMode, initHandler);

		// listDS is the inherited data source field; the log line is written only when client
		// logging is on.
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end");
		}
	}

	//-------------------------------------------------------
	@Override
	public int getMinPopupWidth() {
		//-------------------------------------------------------
		return 950;
	}

	//-------------------------------------------------------
	@Override
	public int getMinPopupHeight() {
		//-------------------------------------------------------
		return 600;
	}

	//-------------------------------------------------------
	public static class Factory implements IDetailViewFactory {
		//-------------------------------------------------------

		//-------------------------------------------------------
		@Override
		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
			//-------------------------------------------------------
			return new DetailViewCdsScreen(objID, openMode, initHandler);
		}

		//-------------------------------------------------------
		@Override
		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
			//-------------------------------------------------------
			return new DetailViewCdsScreen(ds, objID, openMode, initHandler);
		}

		//-------------------------------------------------------
		@Override
		public CxfDetailViewObject getDynamicPlayer(Object objID, int openMode, IDetailViewInit initHandler) {
			//-------------------------------------------------------
			return new DetailViewCdsScreen(objID, openMode, initHandler);
		}
	};

	//-------------------------------------------------------
	@Override
	protected boolean doBeforeSave() {
		//-------------------------------------------------------

		saveCurrentPageText();
		// Spans every section, unlike the per-section checks, so a second list field of type 3
		// anywhere in the screen refuses the save.
		boolean isChildListField = false;
		//vérification syntaxique de la saisie utilisateurs
		sectionLoop: for (Canvas screenMember:screenDesc.getMembers()) {
			// Only DynamicFormSection members are checked; any other member of the screen is
			// skipped.
			if (screenMember instanceof DynamicFormSection) {
				DynamicFormSection formSection=(DynamicFormSection)screenMember;
				// The section's first list field decides which set of rules applies to the whole
				// section.
				DynamicFormComponent listField=formSection.getFirstListField();
				List<DynamicFormColumn> allColumns=formSection.getAllColumns();

				// Example: a column holding an image field and a text field has two fields, so the
				// save stops with notValidImageField. A column holding only the image field
				// passes.
				if (listField == null) {
					//sans list field, un image field doit être seul dans sa colonne
					for (DynamicFormColumn aColumn:allColumns) {
						for (DynamicFormComponent aField:aColumn.getAllFields()) {
							if (aField instanceof DynamicFormField && CxfSharedUtils.DataType.IMAGE.equals(((DynamicFormField)aField).getDataType())) {
								if (aColumn.getAllFields().size()>1) {
									CxfClientUtils.say(CxfTraductClient.getString("cdsScreen.notValidImageField"));
									return false;
								}
							}
						}
					}
					// Skipping to the next section matters here: otherwise a section with no list
					// field but several columns would fall into the list-field check below and be
					// refused.
					continue sectionLoop;
				}
				// A section that has a list field must contain exactly one column with exactly one
				// component, so the list stands alone. One column with the list plus a text field
				// gives size 2 and is refused.
				if (allColumns.size()!=1 || allColumns.get(0).getAllFields().size()!=1) {
					CxfClientUtils.say(CxfTraductClient.getString("cdsScreen.notValidListField"));
					return false;
				}
				// The cast to DynamicFormList is guarded by isList(), so a non-list component with
				// list type data never reaches it.
				if (listField.isList() && ((DynamicFormList)listField).getListType() == 3) {
					if (isChildListField) {
						CxfClientUtils.say(CxfTraductClient.getString("cdsScreen.multipleChildListField"));
						return false;
					}
					isChildListField = true;
				}
			}
		}

		// Serialising runs only after every section has passed. getJSONContent throws when a
		// calendar row has no destination; that message is shown and the save is refused.
		try {
			currentVm.setValue("scr_content", getJSONContent().toString());
		} catch (Exception e) {
			CxfClientUtils.say(e.getMessage());
			return false;
		}
		// The titles map travels with the record. Both doSaveNewParams and doSaveEditParams add
		// the cds.req.screen.updateSectionTitles option to the same request.
		currentVm.setValue("scr_titlesmap", screenDesc.getSectionTitlesMap());
		return true;
	}

	//-------------------------------------------------------
	private JSONValue getJSONContent() throws Exception {
		//-------------------------------------------------------
		if (String.valueOf(1).equals(currentVm.getValueAsString("scr_type"))) {
//			 { jsonArray: [{
//				    jsonLangue: '',
//				    jsonPageContent: ''
//				}] }
			JSONObject result = new JSONObject();
			// Holds one entry per language present in staticPageMap, in the map's iteration order.
			// A language never selected in the editor does not appear.
			JSONArray array = new JSONArray();

			// The keys are copied to an array so the same index i serves both the lookup and the
			// JSON array position.
			String keys[] = staticPageMap.keySet().toArray(new String[0]);
			for (int i = 0; i < keys.length; i++) {
				JSONObject obj = new JSONObject();
				//null ne doit pas passer en html
				String content = staticPageMap.get(keys[i]);
				if (content == null)
					content = "";
				obj.put("jsonLangue", new JSONString(keys[i]));
				obj.put("jsonPageContent", new JSONString(content));
				// set(i) fills positions 0 to n-1 in order, leaving no gaps.
				array.set(i, obj);
			}
			// Example: {fr: "<p>x</p>", en: null} gives a jsonArray of two objects, with en
			// carrying an empty jsonPageContent.
			result.put("jsonArray", array);
			return result;
		} else 	if (String.valueOf(2).equals(currentVm.getValueAsString("scr_type"))) {
//			 { cvMapping: [{
//				    cvMapSource: '',
//				    cvMapDest: ''
//				}] }
			JSONObject result = new JSONObject();
			// Reads the cached rows directly, so rows removed with the delete icon are absent and
			// edits saved by the grid are included.
			JSONArray array = new JSONArray();

			Record[] calendarMappingRecords =calendarMappingDS.getCacheData();
			for (int i = 0; i < calendarMappingRecords.length; i++) {
				JSONObject obj = new JSONObject();
				// Col1 is the fixed source key set when the rows were seeded, for example
				// cvMapStartDate.
				obj.put("cvMapSource", new JSONString(calendarMappingRecords[i].getAttribute("Col1")));
				String mappingField=calendarMappingRecords[i].getAttribute("Col2");
				// One unmapped row aborts the whole serialisation. Every row left in the grid must
				// be given a destination or be removed before the screen can be saved.
				if (CxfClientUtils.isValeurVide(mappingField)) {
					throw new Exception(CxfTraductClient.getString("cdsScreen.mappingFieldMissing"));
				}
				obj.put("cvMapDest", new JSONString(mappingField));
				array.set(i, obj);
			}
			// Example: a row with Col1 cvMapStartDate and Col2 start_date gives
			// {"cvMapping":[{"cvMapSource":"cvMapStartDate","cvMapDest":"start_date"}]}.
			result.put("cvMapping", array);
			return result;
		} else {
			// Any other scr_type value, including 0, is saved as the layout JSON.
			return screenDesc.getJSONObject();
		}
	}

	//-------------------------------------------------------
	@Override
	protected void doAfterCreateOK() {
		//-------------------------------------------------------
		//mise en cache des titres des sections en catalogue
		String screenId=detailRecord.getAttribute("scr_id");
		// Each title is cached under cdsScreen.<scr_id>.<sectionId>; screen 12 with section s1
		// gives the key cdsScreen.12.s1. scr_id is read from detailRecord after the create, when
		// it is known.
		Map<String, String> sectionTitlesMap = screenDesc.getSectionTitlesMap();
		for (String sectionId:sectionTitlesMap.keySet()) {
			CxfTraductClient.addMessage("cdsScreen."+screenId+"."+sectionId, sectionTitlesMap.get(sectionId));
		}

		// publication de la page dans la navigation app et des views
		CdsScreenInfo screenInfo=CdsScreenDS.getInstance().getObjectFromRecord(detailRecord);
		// Type 0 registers a name prefix, an all-views factory and a data source factory under the
		// action from AppSharedUtils.getAction, then creates the dynamic table data source for the
		// screen's table. Types 1 and 2 register only a specific view factory. Any other type
		// registers nothing.
		if (screenInfo.getType().intValue() == 0) {
			// add the dynamic list view to the client
			CxfSharedUtils.addPrefixToObjectName(AppSharedUtils.getAction(screenInfo), AppSharedUtils.getAction(screenInfo));
			CxfDSUtils.addAllViewFactory(AppSharedUtils.getAction(screenInfo), DynamicAllViewsFactory.createInstance(screenInfo));
			CxfDSUtils.addDSFactory(AppSharedUtils.getAction(screenInfo),DynamicAllViewsFactory.getInstance(screenInfo.getId()));
			//force initialise dynamic datasource
			DynamicTableDS.getInstance(screenInfo.getCdsTable().getId());
		} else if (screenInfo.getType().intValue() == 1) {
			CxfDSUtils.addSpecifiqueViewFactory(AppSharedUtils.getAction(screenInfo), DynamicHTMLView.getViewFactory(screenInfo));
		} else if (screenInfo.getType().intValue() == 2) {
			// add the dynamic calendar view to the client
			CxfDSUtils.addSpecifiqueViewFactory(AppSharedUtils.getAction(screenInfo), DynamicCalendarView.getViewFactory(screenInfo));
		}

		// The base handling runs only after the titles and factories are in place.
		super.doAfterCreateOK();
	}

	//-------------------------------------------------------
	@Override
	protected void doAfterEditOK(DSRequest request) {
		//-------------------------------------------------------
		//mise en cache des titres des sections en catalogue
		String screenId=detailRecord.getAttribute("scr_id");
		// Repeats the create-time title caching, so titles renamed in the editor are cached under
		// the same keys.
		Map<String, String> sectionTitlesMap = screenDesc.getSectionTitlesMap();
		for (String sectionId:sectionTitlesMap.keySet()) {
			CxfTraductClient.addMessage("cdsScreen."+screenId+"."+sectionId, sectionTitlesMap.get(sectionId));
		}

		// publication de la page dans la navigation app et des views
		CdsScreenInfo screenInfo=CdsScreenDS.getInstance().getObjectFromRecord(detailRecord);
		// Rebuilds the factories from the edited record, so a change of type or table is reflected
		// in the client registration.
		if (screenInfo.getType().intValue() == 0) {
			// add the dynamic list view to the client
			CxfSharedUtils.addPrefixToObjectName(AppSharedUtils.getAction(screenInfo), AppSharedUtils.getAction(screenInfo));
			CxfDSUtils.addAllViewFactory(AppSharedUtils.getAction(screenInfo), DynamicAllViewsFactory.createInstance(screenInfo));
			CxfDSUtils.addDSFactory(AppSharedUtils.getAction(screenInfo),DynamicAllViewsFactory.getInstance(screenInfo.getId()));
			//force initialise dynamic datasource
			DynamicTableDS.getInstance(screenInfo.getCdsTable().getId());
		} else if (screenInfo.getType().intValue() == 1) {
			CxfDSUtils.addSpecifiqueViewFactory(AppSharedUtils.getAction(screenInfo), DynamicHTMLView.getViewFactory(screenInfo));
		} else if (screenInfo.getType().intValue() == 2) {
			// add the dynamic calendar view to the client
			CxfDSUtils.addSpecifiqueViewFactory(AppSharedUtils.getAction(screenInfo), DynamicCalendarView.getViewFactory(screenInfo));
		}

		// Base edit handling runs last, as in doAfterCreateOK.
		super.doAfterEditOK(request);
	}

	//-----------------------------------------------------------------
	private void loadJSONContent() {
		//-----------------------------------------------------------------
		if (((Integer)currentVm.getValue("scr_type")).intValue() == 1) {
			// Here scr_type is read as an Integer, whereas getJSONContent compares its string
			// form. Any value other than 1 or 2 goes to the layout loader.
			loadJSONHtmlPage();
		} else if (((Integer)currentVm.getValue("scr_type")).intValue() == 2) {
			loadJSONCalendarPage();
		} else {
			loadJSONParametragePage();
		}
		// Runs after loading so the visible card and the table selector's state match the loaded
		// type. The layout loader is asynchronous, so its palette and sections fill in later.
		screenTypeChanged();
	}

	//-----------------------------------------------------------------
	private void loadJSONHtmlPage() {
		//-----------------------------------------------------------------
		String jsonContent=currentVm.getValueAsString("scr_content");
		// Clearing comes before the null check, so a record with no content shows empty editors
		// instead of text left from earlier.
		staticPageMap.clear();
		if (jsonContent == null) {
			return;
		}
		// The content must be an object holding jsonArray; parseStrict throws on malformed JSON.
		JSONArray jsonArray=(JSONArray) JSONParser.parseStrict(jsonContent).isObject().get("jsonArray");
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonPage = jsonArray.get(i).isObject();
			// If a language appears twice, the later entry wins.
			staticPageMap.put(jsonPage.get("jsonLangue").isString().stringValue(), jsonPage.get("jsonPageContent").isString().stringValue());
		}
	}

	//-----------------------------------------------------------------
	private void loadJSONCalendarPage() {
		//-----------------------------------------------------------------
		String jsonContent=currentVm.getValueAsString("scr_content");
		// Without content, the seeded rows keep their current Col2 values.
		if (jsonContent == null) {
			return;
		}

		// Only rows whose Col1 matches a stored source get a destination. Unknown sources are
		// ignored, and rows absent from the JSON keep their current Col2.
		Map<String,String> mapping=loadJSONCalendarPage(jsonContent);
		for (String source:mapping.keySet()) {
			Record calendarMappingRecord=calendarMappingDS.findRecord("Col1", source);
			if (calendarMappingRecord != null) {
				calendarMappingRecord.setAttribute("Col2", mapping.get(source));
			}
		}
	}

	//-----------------------------------------------------------------
	public static Map<String,String> loadJSONCalendarPage(String jsonContent) {
		//-----------------------------------------------------------------
		Map<String,String> result = new LinkedHashMap<>();
		// A null input yields an empty map, so callers can always iterate the result.
		if (jsonContent == null) {
			return result;
		}

		// LinkedHashMap keeps the JSON order; a repeated source keeps its last destination.
		JSONArray jsonArray=(JSONArray) JSONParser.parseStrict(jsonContent).isObject().get("cvMapping");
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonPage = jsonArray.get(i).isObject();
			String source=jsonPage.get("cvMapSource").isString().stringValue();
			String destination=jsonPage.get("cvMapDest").isString().stringValue();
			result.put(source, destination);
		}
		return result;
	}

	//-----------------------------------------------------------------
	private void loadJSONParametragePage() {
		//-----------------------------------------------------------------
		String tabId=currentVm.getValueAsString("tab_id");
		// With no table selected, nothing is fetched and both the palette and the layout stay as
		// they are.
		if (tabId == null) {
			return;
		}
		// parseInt throws NumberFormatException if tab_id is not numeric.
		final int tableId=Integer.parseInt(tabId);
		// The detail request is used so the fetched table record carries its tab_fields array and
		// tab_childTableId.
		CdsTableDS.getInstance().fetchData(new AdvancedCriteria("tab_id",OperatorId.EQUALS,tableId), new CxfDSCallback() {
			@Override
			public void doOnSuccess(DSResponse response) {
				// Clearing before the refill stops fields from piling up when the table is changed
				// more than once.
				getFieldsDispoColumn().clearFields();
				// -1 stays when the table has no child table, so no linked list is flagged as
				// child unless a linked table id is itself -1.
				Integer childTableDescId=-1;
				if (response.getData() != null && response.getData().length > 0) {
					Record fetchedRecord=response.getData()[0];
					if (fetchedRecord.getAttribute("tab_childTableId") != null) {
						childTableDescId=fetchedRecord.getAttributeAsInt("tab_childTableId");
					}

					if (fetchedRecord.getAttribute("tab_fields") != null) {
						for (Record record:fetchedRecord.getAttributeAsRecordArray("tab_fields")) {
							// Each field of the table becomes a palette field, with taf_nameAPP
							// passed twice and its data type passed last.
							DynamicFormField component=new DynamicFormField(
									0
									,record.getAttribute("taf_nameAPP")
									,record.getAttribute("taf_nameAPP")
									,record.getAttributeAsInt("taf_dataTypeAPP")
									);
							getFieldsDispoColumn().extractField(component);
							getFieldsDispoColumn().addMember(component);
						}
					}
				}
				// Copied into a final local so the nested anonymous callback can capture it.
				final int childTableId=childTableDescId;
				// The second fetch is nested in the first callback, so the child table id is known
				// when the lists are built and the saved layout is applied only after both sets of
				// palette items exist.
				CdsTableFieldDS.getInstance().fetchData(CdsTableFieldDS.getFindForeignFieldsCriteria(tableId), new CxfDSCallback() {
					@Override
					public void doOnSuccess(DSResponse response) {
						if (response.getData() != null && response.getData().length > 0) {
							for (Record record:response.getData()) {
								int linkedObjectId=record.getAttributeAsInt("tab_id");
								// Example: table 7 with field client_id gives the property
								// 7.client_id and the title LIST : Orders.client_id when
								// tab_nomAPP is Orders.
								String property=linkedObjectId+"."+record.getAttribute("taf_nameAPP");
								String linkedObjectName="LIST : "+record.getAttribute("tab_nomAPP")+"."+record.getAttribute("taf_nameAPP");

								// The last argument is true only for lists that come from the
								// table's child table.
								DynamicFormList dynamicFormList = new DynamicFormList(0,linkedObjectName,property,linkedObjectId == childTableId);
								getFieldsDispoColumn().extractField(dynamicFormList);
								getFieldsDispoColumn().addMember(dynamicFormList);
							}
						}

						// scr_content is read when this callback runs, not when the fetch started,
						// so it is the view model's value at that moment.
						String jsonContent=currentVm.getValueAsString("scr_content");
						if (jsonContent != null) {
							// Existing members are cleared first, so rebuilding after a table
							// change does not duplicate sections.
							screenDesc.clearAllFormSectionMembers();
							screenDesc.getFromJson(JSONParser.parseStrict(jsonContent).isObject());
						}
					}
				});
			}
		}, new CxfDSRequest().addGetDetail());
	}

	//-----------------------------------------------------------------
	private void screenTypeChanged() {
		//-----------------------------------------------------------------
		Object value=((CXRadioGroupItem)currentVm.getItem("scr_type")).getValue();
		// A radio group with no value leaves both the card and the table item unchanged.
		if (value != null) {
			FormItem selectTableItem = currentVm.getItem("tab_id");
		  // Card names are the type numbers as strings, matching those given to addCard. Types 0
		  // and 2 need a table, so the selector is enabled and required; type 1 disables it and
		  // drops the requirement. Other values change nothing.
		  switch (Integer.parseInt(value.toString())) {
			case 0:
				cardLayout.showCard(Integer.toString(0));
				selectTableItem.setDisabled(false);
				selectTableItem.setRequired(true);
				break;
			case 1:
				cardLayout.showCard(Integer.toString(1));
				selectTableItem.setDisabled(true);
				selectTableItem.setRequired(false);
				break;
			case 2:
				cardLayout.showCard(Integer.toString(2));
				selectTableItem.setDisabled(false);
				selectTableItem.setRequired(true);
				break;
			default:
				break;
			}
		}
	}

	//-----------------------------------------------------------------
	@Override
	protected Canvas createForm(int mode, final Record theRecord) {
		//-----------------------------------------------------------------
		HLayout formLayout = new HLayout();

		// The general form and the HTML form both use currentVm, so scr_*, tab_id and
		// cxsLan_abreviation all live in one value model.
		CXSectionStack sectionStack = new CXSectionStack();
		SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
		firstSection.setResizeable(false);
		firstSection.setCanCollapse(true);
		// Bound to listDS and the shared value model, with the given mode.
		CXDynamicForm theForm = new CXDynamicForm(listDS, currentVm, mode);
		theForm.setWidth(400);
		theForm.setNumCols(4);
		theForm.setAutoHeight();
		CXSelectItem selectTableItem=new CXSelectItem(listDS, CdsTableDS.getInstance(), "3");
		// On table change, types 0 and 2 overwrite scr_nom with the table's tab_nomAPP, replacing
		// any name typed before. The palette is then reloaded for every type.
		selectTableItem.addChangedHandler(new ChangedHandler() {
			//-----------------------------------------------------------------
			@Override
			public void onChanged(ChangedEvent event) {
				//-----------------------------------------------------------------
				if (String.valueOf(0).equals(currentVm.getValueAsString("scr_type"))
					|| String.valueOf(2).equals(currentVm.getValueAsString("scr_type"))) {
					CXSelectItem selectTableItem=(CXSelectItem) currentVm.getItem("tab_id");
					currentVm.setValue("scr_nom",selectTableItem.getSelectedRecord().getAttribute("tab_nomAPP"));
				}
				// Reloads even for type 1, where the selector is disabled.
				loadJSONParametragePage();
			}
		});
		theForm.setFields(new FormItem[] {
			new CXTextItem(listDS, "scr_nom", "3")
			,new CXRadioGroupItem(listDS, "scr_type", "3")
			,selectTableItem
		});
		((CXRadioGroupItem)theForm.getItem("scr_type")).addChangedHandler(new ChangedHandler() {
			//-----------------------------------------------------------------
			@Override
			public void onChanged(ChangedEvent event) {
				//-----------------------------------------------------------------
				screenTypeChanged();
			}
		});

		firstSection.addItem(theForm);
		firstSection.setExpanded(true);
		sectionStack.addSection(firstSection);

		//screen content form
		SectionStackSection descSection = new SectionStackSection(CxfTraductClient.getString("chapitre.screenDescription"));
		descSection.setResizeable(false);
		// The card layout must exist before the three create methods run, because each one adds
		// its card to it.
		cardLayout=new CXCardLayout();
		// theRecord is null when creating, so the layout editor then gets a null screen id.
		createParametragePageDesc(mode, theRecord);
		createHtmlPageDesc(mode);
		createCalendarPageDesc(mode);
		// Card 0 is only the initial view; doOnFormDataLoaded switches to the stored type through
		// screenTypeChanged.
		cardLayout.showCard(Integer.toString(0));
		descSection.addItem(cardLayout);
		descSection.setExpanded(true);
		sectionStack.addSection(descSection);
		formLayout.addMember(sectionStack);
		return formLayout;
	}

	//-----------------------------------------------------------------
	private void createParametragePageDesc(int mode, final Record theRecord) {
		//-----------------------------------------------------------------
		CXHLayout hLayoutMain = new CXHLayout();
		// Only this column gets initMembers; the fields column is filled by
		// loadJSONParametragePage.
		componentsDispoColumn = new DynamicFormColumn(false,null,null,mode,1);
		componentsDispoColumn.initMembers();
		// The palette is fixed: its items cannot be reordered in place and nothing can be dropped
		// onto it.
		getComponentsDispoColumn().setCanDragReposition(false);
		getComponentsDispoColumn().setCanAcceptDrop(false);
		getComponentsDispoColumn().setWidth100();
		// The component palette has a fixed 152 pixel height and scrolls; the fields column below
		// scrolls on its own.
		getComponentsDispoColumn().setHeight(152);
		getComponentsDispoColumn().setOverflow(Overflow.AUTO);
		fieldsDispoColumn = new DynamicFormColumn(false,null,null,mode,2);
		getFieldsDispoColumn().setWidth100();
		getFieldsDispoColumn().setOverflow(Overflow.AUTO);
		// Both palette columns are handed to the layout editor, which draws its components from
		// them.
		screenDesc=new DynamicFormScreen(
				getComponentsDispoColumn()
				,getFieldsDispoColumn()
				,mode
				,theRecord == null ? null : theRecord.getAttributeAsString("scr_id")
				);

		hLayoutMain.addMember(screenDesc);

		SectionStack fieldsSectionStack=new SectionStack();
		fieldsSectionStack.setVisibilityMode(VisibilityMode.MUTEX);
		SectionStackSection fieldsDispo = new SectionStackSection(CxfTraductClient.getString("cdsScreen.fieldsDispo"));
		fieldsDispo.addItem(getComponentsDispoColumn());
		fieldsDispo.addItem(getFieldsDispoColumn());
		fieldsDispo.setExpanded(true);
		fieldsSectionStack.addSection(fieldsDispo);
		// When mode is 1 the palette is hidden, so no new components can be taken from it.
		fieldsSectionStack.setVisibility(mode == 1 ? Visibility.HIDDEN : Visibility.VISIBLE);
		hLayoutMain.addMember(fieldsSectionStack);

		// Registered as card 0, the type 0 card.
		cardLayout.addCard(Integer.toString(0), hLayoutMain);
	}

	//-----------------------------------------------------------------
	private void createHtmlPageDesc(int mode) {
		//-----------------------------------------------------------------
		CXDynamicForm dynamicForm = new CXDynamicForm(listDS, currentVm, mode);
		dynamicForm.setWidth(800);
		dynamicForm.setHeight(1000);
		dynamicForm.setNumCols(2);
		dynamicForm.setAutoFocus(false);
		// Bound to cxsLan_abreviation in the shared value model, which saveCurrentPageText and
		// showCurrentPageText read.
		CXSelectLangueItem langues=new CXSelectLangueItem(listDS,"cxsLan_abreviation","cxsLan_abreviation");
		langues.setTitle(CxfTraductClient.getString("cxsLangue"));
		langues.setWidth(300);
		// In Smart GWT, Change fires before the new value is applied, so the editor text is saved
		// under the old language. Changed then loads the new one. Switching from fr to en saves
		// the text under fr, then shows en's text, or an empty editor if en has none.
		langues.addChangeHandler(new ChangeHandler() {
			//-----------------------------------------------------------------
			@Override
			public void onChange(ChangeEvent event) {
				//-----------------------------------------------------------------
				saveCurrentPageText();
			}
		});
		langues.addChangedHandler(new ChangedHandler() {
			//-----------------------------------------------------------------
			@Override
			public void onChanged(ChangedEvent event) {
				//-----------------------------------------------------------------
				showCurrentPageText();
			}
		});
		// One editor serves every language; staticPageMap holds the texts that are not on screen.
		pageEditorItem=new CXCKEditorItem("pageEditorItem", "HTML");

		dynamicForm.setFields(new FormItem[] {
			langues
			,pageEditorItem
		});
		// Registered as card 1, the HTML type card.
		cardLayout.addCardKeepSize(Integer.toString(1), dynamicForm);
	}

	//-----------------------------------------------------------------
	private void createCalendarPageDesc(int mode) {
		//-----------------------------------------------------------------
		calendarMappingDS=new CxfImportFileDS(2);
		// Insertion order fixes the row order. The keys become the stored Col1 values, and the
		// translated labels are shown through setValueMap.
		LinkedHashMap<String, String> sourceValuesMap=new LinkedHashMap<>();
		sourceValuesMap.put("cvMapStartDate", CxfTraductClient.getString("all.dateDebut"));
		sourceValuesMap.put("cvMapEndDate", CxfTraductClient.getString("all.dateFin"));
		sourceValuesMap.put("cvMapMabel", CxfTraductClient.getString("all.titre"));
		sourceValuesMap.put("cvMapDesc", CxfTraductClient.getString("all.description"));
		sourceValuesMap.put("cvMapStatut", CxfTraductClient.getString("all.statut"));
		sourceValuesMap.put("cvMapUserId", CxfTraductClient.getString("cxsUtilisateur"));
		int i=0;
		// Seeds one row per source key with an empty destination and indices 0 to 5, so each row
		// starts unmapped.
		for (Map.Entry<String, String> entry : sourceValuesMap.entrySet()) {
			calendarMappingDS.addData(i++, new String[] {
					entry.getKey()
					,""
			});
		}

		CXListGrid calendarMappingGrid=new CXListGrid();
		calendarMappingGrid.setDataSource(calendarMappingDS);
		// The grid is editable unless mode is 1.
		calendarMappingGrid.setCanEdit(mode != 1);
		calendarMappingGrid.setEditEvent(ListGridEditEvent.CLICK);
		calendarMappingGrid.setModalEditing(true);
		// Edits are written into calendarMappingDS straight away, which is what getCacheData reads
		// on save.
		calendarMappingGrid.setAutoSaveEdits(true);
		calendarMappingGrid.setAutoFetchData(true);
		CXTextListField sourceListField=new CXTextListField("Col1", "SOURCE", 200);
		sourceListField.setValueMap(sourceValuesMap);
		// Source keys are fixed; only the destination can be edited.
		sourceListField.setCanEdit(false);
		CXTextListField destListField=new CXTextListField("Col2", "DESTINATION", 200);
		CXSelectItem destEditor=new CXSelectItem();
		// The criteria are computed each time the pick list opens, so they follow the currently
		// selected table.
		destEditor.setPickListFilterCriteriaFunction(new FormItemCriteriaFunction() {
			//-----------------------------------------------------------------
			@Override
			public Criteria getCriteria(FormItemFunctionContext ctx) {
				//-----------------------------------------------------------------
				String tableId=currentVm.getValueAsString("tab_id");
				if (tableId == null) {
					// With no table selected, the criterion is taf_id equal to -1 instead of a
					// table filter.
					return new AdvancedCriteria("taf_id",OperatorId.EQUALS,-1);
				}
				return new AdvancedCriteria("tab_id",OperatorId.EQUALS,Integer.valueOf(tableId));
			}
		});
		destEditor.setOptionDataSource(CdsTableFieldDS.getInstance());
		// Display and value are both taf_nameAPP, so the field name itself is stored in Col2 and
		// written out as cvMapDest.
		destEditor.setDisplayField("taf_nameAPP");
		destEditor.setValueField("taf_nameAPP");
		destListField.setEditorProperties(destEditor);
		// The delete icon is offered only when editable; a removed row's source is left out of the
		// saved JSON.
		if (mode != 1) {
			calendarMappingGrid.setFields(new ListGridField[] {
					sourceListField
					,destListField
					,new CXRemoveIconListField("deleteIcon", new IRecordCallback() {
						//-----------------------------------------------------------------
						@Override
						public void execute(Record record) {
							//-----------------------------------------------------------------
							calendarMappingDS.removeData(record);
						}
					})
			});
		} else {
			calendarMappingGrid.setFields(new ListGridField[] {
					sourceListField
					,destListField
			});
		}
		// Registered as card 2, the calendar type card.
		cardLayout.addCardKeepSize(Integer.toString(2), calendarMappingGrid);
	}

	//-----------------------------------------------------------------
	@Override
	protected void doOnFormDataLoaded() {
		//-----------------------------------------------------------------
		loadJSONContent();
		// The language falls back from the user's language to the application language, then to
		// en. Example: a user language of null and an application language of fr gives fr.
		if (currentVm.getValue("cxsLan_abreviation") == null) {
			currentVm.setValue("cxsLan_abreviation", CxfClientUtils.getConnectedUser().getLangueAbrev());
		}
		if (currentVm.getValue("cxsLan_abreviation") == null) {
			currentVm.setValue("cxsLan_abreviation", CxfClientUtils.getConnectedUser().getAppLangueAbrev());
		}
		if (currentVm.getValue("cxsLan_abreviation") == null) {
			currentVm.setValue("cxsLan_abreviation", "en");
		}
		// An HTML page with no text for the chosen language shows an empty editor.
		showCurrentPageText();
	}

	//-----------------------------------------------------------------
	private void saveCurrentPageText() {
		//-----------------------------------------------------------------
		if (currentVm.getValue("cxsLan_abreviation") != null) {
			// An empty editor is stored as null, which getJSONContent later writes as an empty
			// string. If no language is selected, nothing is stored.
			Object pageText = pageEditorItem.getValue();
			staticPageMap.put(currentVm.getValueAsString("cxsLan_abreviation"), pageText == null ? null : String.valueOf(pageText));
		}
	}

	//-----------------------------------------------------------------
	private void showCurrentPageText() {
		//-----------------------------------------------------------------
		if (currentVm.getValue("cxsLan_abreviation") != null) {
			// A language with no stored text sets the editor to null, which clears the previous
			// language's text.
			pageEditorItem.setValue(staticPageMap.get(currentVm.getValueAsString("cxsLan_abreviation")));
		}
	}

	//-------------------------------------------------------
	public DynamicFormColumn getComponentsDispoColumn() {
		//-------------------------------------------------------
		return componentsDispoColumn;
	}

	//-------------------------------------------------------
	public DynamicFormColumn getFieldsDispoColumn() {
		//-------------------------------------------------------
		return fieldsDispoColumn;
	}

	//-------------------------------------------------------
	@Override
	protected void doSaveNewParams(CxfDSRequest saveOptions) {
		//-------------------------------------------------------
		saveOptions.add("cds.req.screen.updateSectionTitles", "true");
	}

	//-------------------------------------------------------
	@Override
	protected void doSaveEditParams(CxfDSRequest saveOptions) {
		//-------------------------------------------------------
		saveOptions.add("cds.req.screen.updateSectionTitles", "true");
	}
}
