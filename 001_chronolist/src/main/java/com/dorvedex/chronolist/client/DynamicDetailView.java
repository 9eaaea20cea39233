package com.dorvedex.chronolist.client;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfValidatorsDS;
import com.jalreria.framework.client.business.CxuDynamicTableDS;
import com.jalreria.framework.client.forms.CXButtonItem;
import com.jalreria.framework.client.forms.CXCanvasItem;
import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXComboBoxItem;
import com.jalreria.framework.client.forms.CXDateItem;
import com.jalreria.framework.client.forms.CXDateTimeItem;
import com.jalreria.framework.client.forms.CXDoubleItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXEmailItem;
import com.jalreria.framework.client.forms.CXHttpItem;
import com.jalreria.framework.client.forms.CXIntegerItem;
import com.jalreria.framework.client.forms.CXPasswordItem;
import com.jalreria.framework.client.forms.CXRadioGroupItem;
import com.jalreria.framework.client.forms.CXSearchComboBoxItem;
import com.jalreria.framework.client.forms.CXSearchSelectItem;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXSliderItem;
import com.jalreria.framework.client.forms.CXSpacerItem;
import com.jalreria.framework.client.forms.CXSpinnerItem;
import com.jalreria.framework.client.forms.CXSuggestItem;
import com.jalreria.framework.client.forms.CXTextAreaAutoFitItem;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.forms.ISearchActionsAdapter;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceInfo;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IGenericCallback;
import com.jalreria.framework.client.gwtrpc.IMapStringStringCallback;
import com.jalreria.framework.client.gwtrpc.IRecordArrayCallback;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.views.IListViewActionsChildAdapter;
import com.jalreria.framework.client.views.IListViewActionsLinkedAdapter;
import com.jalreria.framework.client.views.IListViewActionsPopupAdapter;
import com.jalreria.framework.client.views.IListViewInit;
import com.jalreria.framework.client.views.IListViewInitChildAdapter;
import com.jalreria.framework.client.views.IListViewInitLinkedAdapter;
import com.jalreria.framework.client.views.IListViewInitPopupAdapter;
import com.jalreria.framework.client.views.IListViewInitReadOnlyNoToolbarAdapter;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.interfaces.ICustomFieldInfo;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.http.client.URL;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.user.client.Window;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ContentsType;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.HTMLPane;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.HiddenItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.events.EditorEnterEvent;
import com.smartgwt.client.widgets.form.fields.events.EditorEnterHandler;
import com.smartgwt.client.widgets.form.fields.events.EditorExitEvent;
import com.smartgwt.client.widgets.form.fields.events.EditorExitHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.events.SectionHeaderClickEvent;
import com.smartgwt.client.widgets.layout.events.SectionHeaderClickHandler;
import com.dorvedex.chronolist.client.business.CdsScreenDS;
import com.dorvedex.chronolist.client.business.DynamicTableDS;
import com.dorvedex.chronolist.client.business.DynamicTableDSClient;
import com.dorvedex.chronolist.client.business.DynamicTableTraceDS;
import com.dorvedex.chronolist.client.business.dynamicForm.DynamicFormColumn;
import com.dorvedex.chronolist.client.business.dynamicForm.DynamicFormComponent;
import com.dorvedex.chronolist.client.business.dynamicForm.DynamicFormField;
import com.dorvedex.chronolist.client.business.dynamicForm.DynamicFormHTMLCanvas;
import com.dorvedex.chronolist.client.business.dynamicForm.DynamicFormList;
import com.dorvedex.chronolist.client.business.dynamicForm.DynamicFormScreen;
import com.dorvedex.chronolist.client.business.dynamicForm.DynamicFormSection;
import com.dorvedex.chronolist.client.business.dynamicForm.DynamicFormURLButton;
import com.dorvedex.chronolist.shared.info.CdsScreenInfo;
import com.dorvedex.chronolist.shared.info.CdsTableFieldInfo;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DynamicDetailView extends CxfDetailViewObject
{
	private final CdsScreenInfo						screenInfo; //This screen definition, as a CdsScreenInfo entity
	private final DynamicFormScreen					screenDesc; //This screen definition, mapped to the UI Form (xml -> Object)
	private boolean									autoFocus			= true;
	private final Map<String, CdsTableFieldInfo>	propertyMap			= new HashMap<String, CdsTableFieldInfo>();	//Stores a mapping between property names and properties
	private final Map<String, String>				componentVisibleFormula	= new HashMap<String, String>(); //Stores query formulas to decide if a component (ex. UrlButton) should be presented on screen
	private DynamicTableDSClient					childClientDS		= null; //Stores the DS with child list records
	private CxfListViewObject						childListView;
	private String									childFieldToParent	= null;	// stores the name of the field child that points to its parent (child field that was mapped to a parent property)
	private Map<String, CdsTableFieldInfo>			childPropertyMap	= null; // stores the list of child properties that uses parent properties in theirs formulas

	// map of old values used to decide if a value must be recalculated or not (let's recalculate only when values changed, to avoid a lot of server side calls
	private final Map<String, Object>				oldValues			= new HashMap<String, Object>();

	public DynamicDetailView(CdsScreenInfo screenInfo, CxfGwtRpcDataSource objectDS, Object objID, int openMode, IDetailViewInit initHandler)
	{
		super(objectDS, objID, openMode, initHandler);
		this.screenInfo = screenInfo;
		screenDesc = new DynamicFormScreen(null, null, openMode, screenInfo.getId().toString());
		// Sections are cleared before the JSON is loaded, so the screen holds only what the
		// content defines.
		screenDesc.clearAllFormSectionMembers(); //make sure that screen values are empty
		//use a JSONParser to parse the screen contents, giving the DynamicFormScreen the full object graph ready to be coerced to the UI classes
		screenDesc.getFromJson(JSONParser.parseStrict(screenInfo.getContent()).isObject());
	}

	@Override
	protected Canvas createForm(int mode, final Record record)
	{
		HLayout formLayout = new HLayout();
		CXSectionStack stack = new CXSectionStack();

		//List properties
		CdsTableInfo tableDescInfo = null;
		if (listDS instanceof DynamicTableDS)
			tableDescInfo = ((DynamicTableDS) listDS).getTableDescInfo();
		else
			if (listDS instanceof DynamicTableDSClient)
				tableDescInfo = ((DynamicTableDSClient) listDS).getTableDescInfo();

		// This map is the lookup used by every later formula and field search. Properties are
		// keyed by their APP name.
		for (CdsTableFieldInfo tableFieldInfo : tableDescInfo.getFields())
			propertyMap.put(tableFieldInfo.getNameAPP(), tableFieldInfo);

		//Child table properties
		if (tableDescInfo.getChildTableId() != null)
		{
			childClientDS = new DynamicTableDSClient(tableDescInfo.getChildTableId());

			// initialize a map with only the child fields that depends on the parent, to optimize formulas calculation
			childPropertyMap = new HashMap<String, CdsTableFieldInfo>();
			int parentTableId = tableDescInfo.getId();
			final CdsTableInfo childTableInfo = childClientDS.getTableDescInfo();

			// first we need to get the field on child table that is the parent (mapped to the the parent table)
			for (CdsTableFieldInfo childFieldInfo : childTableInfo.getFields())
				if ((childFieldInfo.getForeignObject() != null) && (childFieldInfo.getForeignObject() == parentTableId))
					childFieldToParent = childFieldInfo.getNameAPP();

			if (childFieldToParent != null)
			{
				// then we need to iterate all child table fields in search for fields that uses a parent field in it's formula
				for (CdsTableFieldInfo childFieldInfo : childTableInfo.getFields())
				{
					String formula = childFieldInfo.getFormula();
					if (formula != null)
					{
						formula = CxfClientUtils.replace(formula, "${PROPERTY:", "${P:");//ensure the correct prefix
						String token = "${P:" + childFieldToParent + ".";
						if (formula.contains(token))
							childPropertyMap.put(childFieldInfo.getNameAPP(), childFieldInfo);
					}
				}
			}
		}

		autoFocus = true;

		List<DynamicFormSection> allDynamicFormSections = screenDesc.getAllSections();
		for (DynamicFormSection dynamicFormSection : allDynamicFormSections)
		{
			SectionStackSection sectionStackSection = getSectionStackSection(dynamicFormSection, mode, record);
			if (sectionStackSection != null)
			{
				if (sectionStackSection.getTitle().length() == 0)
					sectionStackSection.setShowHeader(false);//No title asks for an invisible (no header) section
				stack.addSection(sectionStackSection);
			}
		}

		// The trace section is added only in mode 1 and only when some field has TraceIt enabled.
		if (mode == 1 && isTrace())
		{
			SectionStackSection sectionStackTrace = new SectionStackSection(CxfTraductClient.getString("chapitre.trace"));
			sectionStackTrace.setID("sectionStackTrace");
			sectionStackTrace.setResizeable(true);
			sectionStackTrace.setCanCollapse(true);
			sectionStackTrace.setExpanded(false);
			stack.addSection(sectionStackTrace);

			stack.addSectionHeaderClickHandler(new SectionHeaderClickHandler()
			{
				@Override
				public void onSectionHeaderClick(SectionHeaderClickEvent event)
				{
					// The trace list is built lazily on the first header click, and only while the
					// section is still empty. This avoids creating it twice.
					if ("sectionStackTrace".equals(event.getSection().getID()) &&
							(event.getSection().getItems() == null || event.getSection().getItems().length == 0))
					{
						event.getSection().addItem(
								getViewTrace(record, screenInfo.getCdsTable().getId()));
					}
				}
			});
		}

		formLayout.addMember(stack);
		return formLayout;
	}

	/**
	 * Returns true if this table has TraceIt fields
	 * 
	 * @return true if this table has TraceIt fields
	 */
	private boolean isTrace()
	{
		for (CdsTableFieldInfo field : propertyMap.values())
			if (field.getTraceItAPP() == 1)
				return true;

		return false;
	}

	private SectionStackSection getSectionStackSection(DynamicFormSection descSection, int mode, final Record theRecord)
	{
		DynamicFormList listField = descSection.getFirstListField();
		if (listField != null)
		{
			if (listField.isListShowInPopup() || (initHandler == null || !initHandler.getShowInPopup()))
			{
				// The list property has the form "<tableId>.<field>": the part before the first
				// dot must parse as an integer table id, and the rest is the foreign field name.
				final Integer foreignTableDescId = Integer.parseInt(listField.getProperty().substring(0, listField.getProperty().indexOf(".")));
				//fetch the information on foreign table (to be used in OpenCriteria, and getInstance)
				final String foreignField = listField.getProperty().substring(listField.getProperty().indexOf(".") + 1);
				// A record with no key (or no record at all) uses -1, so the forced criteria match
				// no existing rows.
				final Integer foreignValue = (theRecord != null) ? theRecord.getAttributeAsInt(listDS.getCxPKAttribute()) : -1;

				if (listField.getListType() == 3)
				{
					if (childClientDS == null)
					{
						CxfClientUtils.say(CxfTraductClient.getString("cdsScreen.childListButNoChildTable"));
						return new SectionStackSection("ERROR");
					}
					else
						if (!isInModeView() && hasChildRelatedFields())
						{
							// set the server side callbacks if the form has related fields with the child list
							childClientDS.setAddDataCallback(new IVoidCallback()
							{
								@Override
								public void execute()
								{
									// The callbacks are installed only outside view mode and only
									// when some parent formula reads child data.
									recalculateChildRelatedFields(currentVm); // updates all child dependent fields
								}
							});
							childClientDS.setUpdateDataCallback(new IVoidCallback()
							{
								@Override
								public void execute()
								{
									recalculateChildRelatedFields(currentVm); // updates all child dependent fields
								}
							});
							childClientDS.setRemoveDataCallback(new IVoidCallback()
							{
								@Override
								public void execute()
								{
									recalculateChildRelatedFields(currentVm); // updates all child dependent fields
								}
							});
						}
				}
				else
					if (mode != 1 || theRecord == null)
						return null;

				String sectionTitle = descSection.getSectionTitle();
				if (sectionTitle == null || sectionTitle.length() == 0)
					sectionTitle = " ";

				final SectionStackSection sectionStackSection = new SectionStackSection(sectionTitle);
				sectionStackSection.setResizeable(true);

				//search criteria ensures that only refering screens are returned (scr_type=0)
				CdsScreenDS.getInstance().fetchData(new AdvancedCriteria(OperatorId.AND, new AdvancedCriteria[]
				{ new AdvancedCriteria("scr_type", OperatorId.EQUALS, Integer.valueOf(0)),
						new AdvancedCriteria("tab_id", OperatorId.EQUALS, foreignTableDescId) }), new CxfDSCallback()
				{
					@Override
					protected void doOnReturnData(Record[] result)
					{
						// This assumes at least one referring screen exists for the foreign table.
						// Only the first one found is used.
						final Integer screenId = result[0].getAttributeAsInt("scr_id");
						final DynamicAllViewsFactory linkedObjectAllViewsFactory = DynamicAllViewsFactory.getInstance(screenId);
						final DynamicTableDS foreignDS = (DynamicTableDS) linkedObjectAllViewsFactory.getDS();

						Object listViewInit = null;
						//according to list type, get the correct TableDSFactory InitHandler to be set in the list view
						if (listField.getListType() == 2)
						{
							listViewInit = new IListViewInitPopupAdapter()
							{
								@Override
								public AdvancedCriteria getListForcedCriteria()
								{
									return new AdvancedCriteria(foreignDS.getFieldPrefix() + foreignField, OperatorId.EQUALS, foreignValue);
								}
							};
						}
						else
							if (listField.getListType() == 1)
							{
								listViewInit = new IListViewInitLinkedAdapter()
								{
									@Override
									public AdvancedCriteria getListForcedCriteria()
									{
										return new AdvancedCriteria(foreignDS.getFieldPrefix() + foreignField, OperatorId.EQUALS, foreignValue);
									}
								};
							}
							else
								if (listField.getListType() == 0)
								{
									listViewInit = new IListViewInitReadOnlyNoToolbarAdapter()
									{
										@Override
										public AdvancedCriteria getListForcedCriteria()
										{
											return new AdvancedCriteria(foreignDS.getFieldPrefix() + foreignField, OperatorId.EQUALS, foreignValue);
										}

										@Override
										public boolean getListShowMainToolbar()
										{
											return true;//always show the toolbar on readonly list
										}
									};
								}
								else
									if (listField.getListType() == 3)
									{
										listViewInit = new IListViewInitChildAdapter(mode)
										{
											@Override
											public AdvancedCriteria getListForcedCriteria()
											{
												//child lists may be used on Ceate screens, so don't (force criteria) on these views
												if (isModeView())
													return new AdvancedCriteria(foreignDS.getFieldPrefix() + foreignField, OperatorId.EQUALS, foreignValue);
												else
													return null;
											}
										};
									}

						// A child list is bound to the local client DS, so edits stay in memory
						// until the parent is saved. Other list types read the foreign DS
						// directly.
						CxfListViewObject linkedObjectListView = linkedObjectAllViewsFactory.getListView((listField.getListType() == 3) ? childClientDS : foreignDS, (IListViewInit) listViewInit);

						if (listField.getListType() == 2)
						{
							linkedObjectListView.setActionHandler(new IListViewActionsPopupAdapter(foreignDS)
							{
								@Override
								public Record getFormInitialValues()
								{
									Record initRecord = new Record();
									initRecord.setAttribute(foreignDS.getFieldPrefix() + foreignField, foreignValue);
									return initRecord;
								}
							});
						}
						else
							if (listField.getListType() == 1
									|| listField.getListType() == 0)
							{
								linkedObjectListView.setActionHandler(new IListViewActionsLinkedAdapter(foreignDS)
								{
									@Override
									public Record getFormInitialValues()
									{
										Record initRecord = new Record();
										initRecord.setAttribute(foreignDS.getFieldPrefix() + foreignField, foreignValue);
										return initRecord;
									}
								});
							}
							else
								if (listField.getListType() == 3)
								{
									DynamicDetailView.this.childListView = linkedObjectListView;

									linkedObjectListView.setActionHandler(new IListViewActionsChildAdapter(childClientDS, mode)
									{
										@Override
										public Record getFormInitialValues()
										{
											final Record initRecord = new Record();
											initRecord.setAttribute(foreignDS.getFieldPrefix() + foreignField, foreignValue);

											// copies the current record values to the child record, so that all parent-dependent values are 
											// already on the child record (ex. if there's a text field on child record with the parent CODE)
											final Record currentParentRecord = new Record(listDS.getTableValues(currentVm)); // gets the current record
											// Parent values are copied into the new child record
											// so that formulas such as ${P:AUTOR.NOMBRE} can be
											// evaluated on the child before it is saved.
											listDS.copyTableOnly(currentParentRecord, initRecord);

											// sets the parent-dependent fields values on child record
											// gets the prefix of table data that the parent field
											final String formulaPrefixWithParent = "${P:" + foreignField + ".";

											// iterates child fields in search for fields dependent on the parent property that is used on child list
											for (CdsTableFieldInfo childField : childClientDS.getTableDescInfo().getFields())
											{
												String formula = childField.getFormula();
												if (formula != null)
												{
													formula = CxfClientUtils.replace(formula, "${PROPERTY:", "${P:");// compatibility with old default ${PROPERTY: tag

													// ensure to only copy fields which formula references the parent specifique property
													// ensure that the formula starts with the prefix and ends with the closing tag to use substring for eliminating tags
													// for example: ${P:AUTOR.NOMBRE} will eliminate the tag prefix to locate "NOMBRE" and preffix this attribute to get "AUTOR_NOMBRE"
													if (formula.startsWith(formulaPrefixWithParent) && formula.endsWith("}"))
													{
														final String parentProperty = formula.substring(formulaPrefixWithParent.length(), formula.length() - 1);
														final String parentField = listDS.getPrefix() + "_" + parentProperty;

														if (listDS.getField(parentField) != null)
															// copy the value of the of parent field to the new child record
															listDS.copyValue(initRecord, parentField, initRecord, childClientDS.getPrefix() + "_" + childField.getNameAPP());
													}
												}
											}
											return initRecord;
										}

										@Override
										public void doUpdate(Record theRecord)
										{
											// copies the current record values to the child record modified/updated on form
											// make sure that the theRecord contains all parent-dependent values on it, if it's used in childs formulas
											final Record currentParentRecord = new Record(listDS.getTableValues(currentVm)); // gets the current record
											// The current parent values are copied into the record
											// before delegating, so that the child formulas see
											// up-to-date parent data.
											listDS.copyTableOnly(currentParentRecord, theRecord);
											super.doUpdate(theRecord);
										}

										@Override
										public void doDuplicate(Record theRecord)
										{
											// copies the current record values to the child record duplicated on form
											// make sure that the theRecord contains all parent-dependent values on it, if it's used in childs formulas
											final Record currentParentRecord = new Record(listDS.getTableValues(currentVm)); // gets the current record
											listDS.copyTableOnly(currentParentRecord, theRecord);
											super.doDuplicate(theRecord);
										}
									});
								}

						if (listField.getListType() == 3)
							sectionStackSection.addItem(linkedObjectListView);
						else
							sectionStackSection.addItem(linkedObjectListView);

						// child lists controls it's expanded state
						if (listField.getListType() == 3)
							sectionStackSection.setExpanded(true);
					}
				});

				// the expanded state depends on listType
				sectionStackSection.setExpanded(false);
				return sectionStackSection;
			}
			return null; // the list is not shown in popups
		}

		SectionStackSection sectionStackSection = new SectionStackSection(descSection.getSectionTitle());
		sectionStackSection.setResizeable(false);

		List<DynamicFormColumn> allColumns = descSection.getAllColumns();
		if (allColumns.size() == 0)
			return null;//sections with no columns are not supported

		int maxFieldsInColumn = 0;
		int formNumColumns = 0;
		List<String> formWidthColumns = new ArrayList<String>();

		for (DynamicFormColumn formColumn : allColumns)
		{
			List<DynamicFormComponent> allFields = formColumn.getAllFields();
			int fieldsInColumn = allFields.size();//this will be the number of rows on the form.

			// Only the first component of a column is checked. A column whose first field is an
			// image takes a single 100px grid column, and in search mode it adds no grid column at
			// all. Any other column takes a title column of 100px plus a value column of "*".
			if (fieldsInColumn > 0 && allFields.get(0).isField() && CxfSharedUtils.DataType.IMAGE.equals(((DynamicFormField) allFields.get(0)).getDataType()))
			{
				if (!isInModeSearch())
				{
					// An image column counts as 100 / 25 = 4 rows, so the section is at least four
					// rows tall even if that column holds only the image.
					fieldsInColumn = 100 / 25; //images are 100px and rows 25 px fixed
					formWidthColumns.add("100");//give 100px (fixed)
					formNumColumns++;
				}
			}
			else
			{
				formWidthColumns.add("100");
				formWidthColumns.add("*");
				formNumColumns += 2;
			}

			maxFieldsInColumn = (maxFieldsInColumn > fieldsInColumn) ? maxFieldsInColumn : fieldsInColumn;
		}

		String imgAttribute = null; //used to hide the image fields

		List<FormItem> fieldsList = new ArrayList<FormItem>();
		List<String> nonEditableFields = new ArrayList<String>();
		for (int i = 0; i < maxFieldsInColumn; i++)
		{
			for (int j = 0; j < allColumns.size(); j++)
			{//iterate each column for the row i
				DynamicFormColumn formColumn = allColumns.get(j);
				List<DynamicFormComponent> allFieldsInColumn = formColumn.getAllFields();
				CdsTableFieldInfo tableField = null;
				DynamicFormComponent formComponent = null;
				boolean hiddenField = false;
				boolean canEdit = true;

				if (i >= allFieldsInColumn.size())
				{
					hiddenField = true;//there are no more rows in the section, so hide the field
				}
				else
				{
					formComponent = allFieldsInColumn.get(i); //obtain the table field to be used
					if (formComponent.isField())
					{
						tableField = propertyMap.get(((DynamicFormField) formComponent).getProperty());
						// In saisie mode visibility follows getViewInSaisie, and in search mode it
						// follows getViewInSearch. In any other mode the field is shown. In search
						// mode every field is editable.
						hiddenField = (isInModeSaisie()) ? (tableField.getViewInSaisie() != 1) : ((isInModeSearch()) ? tableField.getViewInSearch() != 1 : false);
						canEdit = (isInModeSearch()) ? true : tableField.getEditableInSaisie() == 1;
					}
					else
						if (formComponent.isURLButton())
						{
							DynamicFormURLButton button = (DynamicFormURLButton) formComponent;
							if (button.getNotVisibleInEdit() && mode != 1)
								hiddenField = true;//the button is set as not visible on create/search mode
						}
						else
							if (formComponent.isHTMLCanvas())
							{
								DynamicFormHTMLCanvas htmlCanvas = (DynamicFormHTMLCanvas) formComponent;
								if (htmlCanvas.getNotVisibleInEdit() && mode != 1)
								{
									hiddenField = true;//the canvas is set as not visible on create/search mode
								}
							}
							else
								if (!formComponent.isSpan())
									hiddenField = true; //element neither field, html canvas nor button, so it can't be shown (no implementation for this kind of element yet)
				}

				// Hidden cells in columns with several components get a 2-column spacer to keep
				// the rows aligned. A column holding a single HTML canvas or a single image gets
				// no spacer.
				if (hiddenField)
					if (allFieldsInColumn.size() != 1)
						fieldsList.add(new CXSpacerItem(2)); // each column of hidden field adds one spacer item to keep UI clean
					else
					{
						if (!allFieldsInColumn.get(0).isField())
						{
							if (!allFieldsInColumn.get(0).isHTMLCanvas())
								fieldsList.add(new CXSpacerItem(2));
						}
						else
						{
							// an image item spans all the rows (rowSpan=maxFieldsInColumn), so it needs no spacer
							if (!CxfSharedUtils.DataType.IMAGE.equals(((DynamicFormField) allFieldsInColumn.get(0)).getDataType()))
								fieldsList.add(new CXSpacerItem(2));
						}
					}
				else
					if (formComponent.isField())
					{
						FormItem item = null;

						String dsFieldPrefix = "";

						if (listDS instanceof DynamicTableDS)
							dsFieldPrefix = ((DynamicTableDS) listDS).getFieldPrefix();
						else
							if (listDS instanceof DynamicTableDSClient)
								dsFieldPrefix = ((DynamicTableDSClient) listDS).getFieldPrefix();

						String dsAttributeName = dsFieldPrefix + ((DynamicFormField) formComponent).getProperty();

						if (CxfSharedUtils.DataType.DATE.equals(tableField.getDataTypeAPP()))
						{
							item = new CXDateItem(listDS, dsAttributeName);
						}
						else
							if (CxfSharedUtils.DataType.DATETIME.equals(tableField.getDataTypeAPP()))
							{
								item = new CXDateTimeItem(listDS, dsAttributeName);
							}
							else
								if (CxfSharedUtils.DataType.DOUBLE.equals(tableField.getDataTypeAPP()))
								{
									item = new CXDoubleItem(listDS, dsAttributeName);
								}
								else
									if (CxfSharedUtils.DataType.INTEGER.equals(tableField.getDataTypeAPP()))
									{
										Integer minValue = null;
										Integer maxValue = null;

										if (tableField.getValidator() != null)
										{
											//read the field validators to find the min/max values
											final CxfValidatorsDS cxfValidatorsDS = new CxfValidatorsDS();
											cxfValidatorsDS.setJSONValidators(tableField.getValidator());

											//validators with id=1 and id=2 give the min and max values, respectively
											for (Record rec : cxfValidatorsDS.getCacheData())
											{
												if (rec.getAttributeAsInt("id") == 1 && rec.getAttribute("value") != null)
												{
													try
													{
														minValue = Integer.valueOf(rec.getAttribute("value"));
													}
													catch (Exception ex)
													{
													}
												}
												else
													if (rec.getAttributeAsInt("id") == 2 && rec.getAttribute("value") != null)
													{
														try
														{
															maxValue = Integer.valueOf(rec.getAttribute("value"));
														}
														catch (Exception ex)
														{
														}
													}
											}
										}

										if ("slider".equals(tableField.getVisualComponent()))
										{
											//if in search mode, transform the search to a simpler IntegerItem (slider would make it hard to search using metadata)
											if (isInModeSearch())
											{
												item = new CXIntegerItem(listDS, dsAttributeName);
											}
											else
											{
												item = new CXSliderItem(listDS, dsAttributeName);
												// A missing default value, or one that cannot be
												// parsed, becomes 0.
												if (tableField.getDefaultValue() == null)
												{
													((CXSliderItem) item).setDefaultValue(0);
												}
												else
												{
													try
													{
														((CXSliderItem) item).setDefaultValue(Integer.parseInt(tableField.getDefaultValue()));
													}
													catch (Exception ex)
													{
														((CXSliderItem) item).setDefaultValue(0);
													}
												}

												// When both bounds are known, the default is
												// overridden with the minimum, so any configured
												// default value is discarded.
												if (minValue != null && maxValue != null)
												{
													((CXSliderItem) item).setDefaultValue(minValue);
													((CXSliderItem) item).setMinValue(minValue.doubleValue());
													((CXSliderItem) item).setMaxValue(maxValue.doubleValue());
												}
											}
										}
										else
											if ("spinner".equals(tableField.getVisualComponent()))
											{
												//if in search mode, transform the search to a simpler IntegerItem (spinner would make it hard to search using metadata)
												if (isInModeSearch())
												{
													item = new CXIntegerItem(listDS, dsAttributeName);
												}
												else
												{
													item = new CXSpinnerItem(listDS, dsAttributeName);
													if (tableField.getDefaultValue() == null)
													{
														((CXSpinnerItem) item).setDefaultValue(0);
													}
													else
													{
														try
														{
															((CXSpinnerItem) item).setDefaultValue(Integer.parseInt(tableField.getDefaultValue()));
														}
														catch (Exception ex)
														{
															((CXSpinnerItem) item).setDefaultValue(0);
														}
													}
													if (minValue != null && maxValue != null)
													{
														((CXSpinnerItem) item).setDefaultValue(minValue.intValue());
														((CXSpinnerItem) item).setMin(minValue.doubleValue());
														((CXSpinnerItem) item).setMax(maxValue.doubleValue());
													}
												}
											}
											else
												if ("checkbox".equals(tableField.getVisualComponent()))
												{
													item = new CXCheckboxItem(listDS, dsAttributeName);
												}
												else
													if ("select".equals(tableField.getVisualComponent()))
													{
														item = new CXSelectItem(listDS, dsAttributeName);
													}
													else
														if ("combo".equals(tableField.getVisualComponent()))
														{
															item = new CXComboBoxItem(listDS, dsAttributeName).cxMustChooseAValue();
														}
														else
															if ("radiogroup".equals(tableField.getVisualComponent()))
															{
																item = new CXRadioGroupItem(listDS, dsAttributeName);
															}
															else
															{
																item = new CXIntegerItem(listDS, dsAttributeName);
															}
									}
									else
										if (CxfSharedUtils.DataType.FILE.equals(tableField.getDataTypeAPP()))
										{
											final DynamicTableDS foreignObjectDS = DynamicTableDS.getInstance(tableField.getForeignObject());

											// Related fields are recalculated after selection or
											// clear only in create mode (mode 0).
											final boolean hasRelatedFields = (tableField != null && hasRelatedFields(tableField.getNameAPP()));
											final AdvancedCriteria foreignCriteria = foreignObjectDS.getCriteriaFromJSONServerCriteria(tableField.getForeignCriteria());
											final Map<String, String> foreignMapping = CxuDynamicTableDS.getForeignMapping(tableField.getForeignMapping());

											final ISearchActionsAdapter searchAction = new ISearchActionsAdapter(dsAttributeName, initHandler != null && initHandler.getShowInPopup())
											{
												@Override
												public void doChanged(Record[] selRecords, FormItem searchItem)
												{
													super.doChanged(selRecords, searchItem);

													//in creation mode, recalculate the fields that depend on this one
													if ((mode == 0) && hasRelatedFields)
													{
														recalculateRelatedFields(searchItem.getName(), null);
													}
												}

												@Override
												public void doClear(FormItem searchItem)
												{
													super.doClear(searchItem);

													//in creation mode, recalculate the fields that depend on this one
													if ((mode == 0) && hasRelatedFields)
													{
														recalculateRelatedFields(searchItem.getName(), null);
													}
												}

												@Override
												public AdvancedCriteria getForcedCriteria(FormItem searchItem)
												{
													if (foreignCriteria == null)
														return null;

													try
													{
														ValuesManager vm = searchItem.getForm().getValuesManager();

														// Criteria are filled from the current VM values
														// only when the VM uses a CxfGwtRpcDataSource. An
														// error is reported to the user and yields no
														// criteria.
														if (vm.getDataSource() instanceof CxfGwtRpcDataSource)
															return ((CxfGwtRpcDataSource) vm.getDataSource()).transformCriteriaWithVMValues(foreignCriteria, vm);
														else
															return foreignCriteria;
													}
													catch (Exception e)
													{
														CxfClientUtils.say(e.getMessage());
														return null;
													}
												}

												@Override
												public boolean getShowInPopup()
												{
													return initHandler != null && initHandler.getShowInPopup();
												}

												@Override
												public Map<String, Object> getInitialValues(FormItem searchItem)
												{
													if (foreignMapping == null)
														return null;

													ValuesManager vm = searchItem.getForm().getValuesManager();

													String tableFieldName;
													String foreignFieldName;

													Map<String, Object> initialValues = new HashMap<String, Object>();
													for (Map.Entry<String, String> mapping : foreignMapping.entrySet())
													{
														foreignFieldName = foreignObjectDS.getPrefix() + "_" + mapping.getKey();
														tableFieldName = listDS.getPrefix() + "_" + mapping.getValue();

														// The foreign mapping pre-fills the new foreign
														// record. Each key is a foreign property, and its
														// value is read from the mapped property of this
														// form.
														initialValues.put(foreignFieldName, vm.getValue(tableFieldName));
													}

													return initialValues;
												}
											};

											//setup which open mode to use
											Integer foreignOpenMode = tableField.getForeignOpenMode();
											if (foreignOpenMode != null)
											{
												// Search, list and create open modes map to search
												// modes 5, 3 and 1. Any other value keeps the
												// adapter's default.
												if (foreignOpenMode.equals(ICustomFieldInfo.FOREIGN_OPEN_MODE_SEARCH))
													searchAction.setSearchOpenMode(5);
												else
													if (foreignOpenMode.equals(ICustomFieldInfo.FOREIGN_OPEN_MODE_LISTE))
														searchAction.setSearchOpenMode(3);
													else
														if (foreignOpenMode.equals(ICustomFieldInfo.FOREIGN_OPEN_MODE_CREATE))
															searchAction.setSearchOpenMode(1);
											}

											if ("fileCombo".equals(tableField.getVisualComponent()))
											{
												item = new CXSearchComboBoxItem(listDS, foreignObjectDS, dsAttributeName, null, searchAction);
												((CXSearchComboBoxItem) item).setPickListWidth(400);
												((CXSearchComboBoxItem) item).setFilterFields(foreignObjectDS.getCxRechAttribute().split(","));
												((CXSearchComboBoxItem) item).setPickListFields(foreignObjectDS.getPickListFields());
											}
											else
												//default to a search select item
											{
												item = new CXSearchSelectItem(listDS, foreignObjectDS, dsAttributeName, null, searchAction);
												((CXSearchSelectItem) item).setPickListWidth(400);
												((CXSearchSelectItem) item).setPickListFields(foreignObjectDS.getPickListFields());
											}

										}
										else
											if (CxfSharedUtils.DataType.IMAGE.equals(tableField.getDataTypeAPP()))
											{
												FormItem imageItem = CXDynamicForm.createImageItem(listDS.getCxObjectName(), dsAttributeName, null, mode, theRecord, 100);//images shown as 100px
												// The image spans every row of the section. For that
												// reason the hidden-field branch adds no spacer for
												// a single-image column.
												imageItem.setRowSpan(maxFieldsInColumn);
												fieldsList.add(imageItem);
												// Only the last image attribute seen in the section
												// is kept. It is added as a HiddenItem after the
												// loop so the value stays in the form.
												imgAttribute = dsAttributeName; // store the field name to add it later as a hidden item
											}
											else
												if ("text".equals(tableField.getVisualComponent()))
												{
													item = new CXTextItem(listDS, dsAttributeName);
												}
												else
													if ("textarea".equals(tableField.getVisualComponent()))
													{
														item = new CXTextAreaItem(listDS, dsAttributeName);
														item.setHeight(75);
													}
													else
														if ("email".equals(tableField.getVisualComponent()))
														{
															item = new CXEmailItem(listDS, dsAttributeName);
														}
														else
															if ("http".equals(tableField.getVisualComponent()))
															{
																item = new CXHttpItem(listDS, dsAttributeName);
															}
															else
																if ("select".equals(tableField.getVisualComponent()))
																{
																	item = new CXSelectItem(listDS, dsAttributeName);
																}
																else
																	if ("combo".equals(tableField.getVisualComponent()))
																	{
																		item = new CXComboBoxItem(listDS, dsAttributeName).cxMustChooseAValue();
																	}
																	else
																		if ("suggest".equals(tableField.getVisualComponent()))
																		{
																			final CXSuggestItem suggestItem = new CXSuggestItem();
																			suggestItem.setName(dsAttributeName);
																			item = suggestItem;
																		}
																		else
																			if ("radiogroup".equals(tableField.getVisualComponent()))
																			{
																				item = new CXRadioGroupItem(listDS, dsAttributeName);
																			}
																			else
																				if ("password".equals(tableField.getVisualComponent()))
																				{
																					final CXPasswordItem passwordItem = new CXPasswordItem();
																					passwordItem.setName(dsAttributeName);
																					item = passwordItem;
																				}
																				else
																					if ("textareaAutoFit".equals(tableField.getVisualComponent()))
																					{
																						item = new CXTextAreaAutoFitItem(listDS, dsAttributeName);
																					}
																					else
																					{
																						//default to a text item
																						item = new CXTextItem(listDS, dsAttributeName);
																					}
						if (item != null)
						{
							if (isInModeSaisie() && tableField != null && hasRelatedFields(tableField.getNameAPP()))
							{
								// Slider, date, select and combo inputs recalculate on every
								// change. Other inputs recalculate on exit, and only if the value
								// differs from the one stored on entry.
								if ("slider".equals(tableField.getVisualComponent()) || "date".equals(tableField.getVisualComponent()) || "select".equals(tableField.getVisualComponent()) || "combo".equals(tableField.getVisualComponent())
										|| "datetime".equals(tableField.getVisualComponent()))
								{
									item.addChangedHandler(new ChangedHandler()
									{
										@Override
										public void onChanged(ChangedEvent event)
										{
											recalculateRelatedFields(event.getItem().getName(), null);
										}
									});
								}
								else
								{
									//recalculate when leaving the field
									item.addEditorEnterHandler(new EditorEnterHandler()
									{
										@Override
										public void onEditorEnter(EditorEnterEvent event)
										{
											//stores old value to avoid recalculating if it's not changed
											final String changedFieldName = event.getItem().getName();
											if (currentVm != null)
												oldValues.put(changedFieldName, currentVm.getValue(changedFieldName));
										}
									});
									item.addEditorExitHandler(new EditorExitHandler()
									{
										@Override
										public void onEditorExit(EditorExitEvent event)
										{
											final String changedFieldName = event.getItem().getName();
											if (event.getItem() instanceof CXDoubleItem)
											{
												// A double item triggers recalculation only when its
												// value changed on blur.
												if (((CXDoubleItem) event.getItem()).isChangedOnBlur())
													recalculateRelatedFields(changedFieldName, null);
											}
											else
												recalculateRelatedFields(changedFieldName, null);
										}
									});
								}
							}

							if (canEdit == false)
							{
								nonEditableFields.add(item.getName());
							}
							// Each layout column is two grid columns (title and value). A colSpan
							// of 3 therefore becomes 6 grid columns when the item has no title, or
							// 5 when the title takes one.
							if (((DynamicFormField) formComponent).getColSpan() != null && ((DynamicFormField) formComponent).getColSpan() > 1)
								if (!item.getShowTitle())
									item.setColSpan(2 * ((DynamicFormField) formComponent).getColSpan());
								else
									item.setColSpan((2 * ((DynamicFormField) formComponent).getColSpan()) - 1);

							if (((DynamicFormField) formComponent).getRowSpan() != null && ((DynamicFormField) formComponent).getRowSpan() > 1)
								item.setRowSpan(((DynamicFormField) formComponent).getRowSpan());
							if (((DynamicFormField) formComponent).getFieldWidth() != null)
								item.setWidth(((DynamicFormField) formComponent).getFieldWidth());
							if (((DynamicFormField) formComponent).getFieldHeight() != null)
								item.setHeight(((DynamicFormField) formComponent).getFieldHeight());
							fieldsList.add(item);
						}
					}
					else
						if (formComponent.isURLButton())
						{
							DynamicFormURLButton urlButton = (DynamicFormURLButton) formComponent;
							if (urlButton.getVisibilityFormula() != null && urlButton.getVisibilityFormula().trim().length() > 0)
							{
								String formula = urlButton.getVisibilityFormula();//the formula may be given without the EVAL tag, so wrap it
								// A formula without the ${EVAL: tag is wrapped in one. For
								// example, "a>1" becomes "${EVAL:a>1}".
								if (!formula.startsWith("${EVAL:"))
									formula = "${EVAL:" + formula + "}";
								componentVisibleFormula.put(urlButton.getActionID(), formula);
							}

							//create the button item
							CXButtonItem btnItem = new CXButtonItem(urlButton.getActionID(), urlButton.getTitle());
							btnItem.setColSpan(2);//buttons are alone by default, so let's occupy the 2 columns

							// A configured width of 10px or less is ignored, and the button
							// auto-fits instead.
							if (urlButton.getWidth() != null && urlButton.getWidth() > 10)
								btnItem.setWidth(urlButton.getWidth());
							else
								btnItem.setAutoFit(true);

							//stores the button popUpUrl
							final String url = urlButton.getUrl();
							final String params = urlButton.getUrlParams();
							final boolean executeOnServer = urlButton.getExecuteOnServer();

							btnItem.addClickHandler(new ClickHandler()
							{
								@Override
								public void onClick(ClickEvent event)
								{
									onURLButtonClick(url, params, executeOnServer);
								}
							});
							fieldsList.add(btnItem);
						}
						else
							if (formComponent.isHTMLCanvas())
							{
								DynamicFormHTMLCanvas htmlCanvas = (DynamicFormHTMLCanvas) formComponent;
								final HTMLPane htmlPane = new HTMLPane();
								htmlPane.setMargin(10);
								htmlPane.setContentsType(ContentsType.FRAGMENT);
								CXCanvasItem canvasItem = new CXCanvasItem(null, htmlCanvas.getWidth(), htmlCanvas.getHeight(), "2", htmlPane);
								if (htmlCanvas.getRowSpan() != null && htmlCanvas.getRowSpan() > 1)
									canvasItem.setRowSpan(htmlCanvas.getRowSpan());

								if (htmlCanvas.getScreenId() != null)
								{
									CdsScreenDS.getInstance().fetchData(CdsScreenDS.getInstance().getFindByIdCriteria(htmlCanvas.getScreenId()), new CxfDSCallback()
									{
										@Override
										protected void doOnReturnData(Record[] result)
										{
											CdsScreenInfo screenInfo = new CdsScreenInfo();
											CdsScreenDS.getInstance().copyValues(result[0], screenInfo);
											htmlPane.setContents(DynamicHTMLView.getPageContent(screenInfo));
										}
									});
								}
								fieldsList.add(canvasItem);
							}
							else
								if (formComponent.isSpan())
								{
									//span components add no item to the form
								}
			}//each column of row
		}//each row

		if (imgAttribute != null)
			fieldsList.add(new HiddenItem(imgAttribute));

		//add FormItems to screen.
		if (fieldsList.size() > 0)
		{
			CXDynamicForm theForm = new CXDynamicForm(listDS, currentVm, mode);
			theForm.setAutoFocus(autoFocus);
			autoFocus = false;
			// Width is 400px per pair of grid columns, rounding an odd count up: 5 columns give
			// 400 * (2 + 1) = 1200. The result is capped so that width plus 200 never exceeds
			// MAX_POPUP_WIDTH.
			int screenWidth = 400 * ((formNumColumns / 2) + (formNumColumns % 2));
			if (screenWidth + 200 > DynamicFormScreen.MAX_POPUP_WIDTH)
				screenWidth = DynamicFormScreen.MAX_POPUP_WIDTH - 200;
			theForm.setWidth(screenWidth - 26); //leave room for the layout margins
			theForm.setTitleWidth(100);//use always 100px title columns.
			theForm.setTitleAlign(Alignment.RIGHT);
			theForm.setAutoHeight();
			theForm.setMaxWidth(screenWidth - 26);
			theForm.setNumCols(formNumColumns);
			theForm.setColWidths(formWidthColumns.toArray());
			theForm.setFields(fieldsList);

			for (String nonEditableField : nonEditableFields)
				theForm.disableField(nonEditableField);

			sectionStackSection.addItem(theForm);
		}

		if (!isInModeSearch() && descSection.getSearchOnly())
			sectionStackSection.setHidden(true);
		else if (!isInModeView() && descSection.getClosedInEdit())
			sectionStackSection.setExpanded(false);
		else if (isInModeView() && descSection.getClosedInView())
			sectionStackSection.setExpanded(false);
		else
			sectionStackSection.setExpanded(true);

		return sectionStackSection;
	}

	@Override
	protected boolean doBeforeSave()
	{
		//save the list information in the vm (for direct manipulation of the list)

		//there may be more than one form on this DetailView, so get only those with focusItem
		if (currentVm.getMembers() != null)
		{
			// Only the first form that holds a focus item is checked, because of the break below.
			// Only the field being edited at save time can trigger a last recalculation.
			for (DynamicForm theForm : currentVm.getMembers())
			{
				if (theForm.getFocusItem() != null)
				{
					//calculate server formulas before saving (if there are dependent fields)
					String fiedName = theForm.getFocusItem().getName();
					// This strips the DS prefix plus the separator character. For example, prefix
					// "ART" with field "ART_PRICE" gives the property "PRICE".
					String property = fiedName.substring(listDS.getPrefix().length() + 1);

					if (hasRelatedFields(property))
					{
						//on callback (when recalculated), submit the VM again
						final IVoidCallback afterServerSideCallback = new IVoidCallback()
						{
							@Override
							public void execute()
							{
								// The resubmit is deferred so that submit runs after the current
								// callback has unwound.
								Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand()
								{
									public void execute()
									{
										currentVm.submit();
									}
								});
							}
						};
						// When recalculation is started, the save is cancelled and the callback
						// submits the VM again once the server returns. If nothing needs
						// recalculating, the loop breaks and the save continues.
						if (recalculateRelatedFields(fiedName, afterServerSideCallback))
							return false; //if there are fields to calculate, cancel save operation, since we'll execute it after refreshing fields on server.
					}

					break;
				}
			}
		}

		//if childClientDS is not null, must add the local child data to the VM. (updates are performed on table DS, so child data must be updated manually)
		if (childClientDS != null)
			if (listDS instanceof DynamicTableDS)
				currentVm.setValue(((DynamicTableDS) listDS).getFieldChildList(), childClientDS.getCacheData());
			else
				if (listDS instanceof DynamicTableDSClient)
					currentVm.setValue(((DynamicTableDSClient) listDS).getFieldChildList(), childClientDS.getCacheData());

		//if currentVm value for listDS.getCxPKAttribute is null (because we're on client mode), let's give it a negative value
		if (listDS instanceof CxfClientDataSourceInfo)
			if (currentVm.getValue(listDS.getCxPKAttribute()) == null)
				currentVm.setValue(listDS.getCxPKAttribute(), CxfClientUtils.generateNegativeId().intValue());

		return true; //return true so that CxfDetailObject goes on (saving)
	}

	private boolean hasRelatedFields(String changedProperty)
	{
		//search in table formulas
		for (String property : propertyMap.keySet())
		{
			final CdsTableFieldInfo fieldInfo = propertyMap.get(property);
			String formula = fieldInfo.getFormula();
			if (formula != null)
			{
				// ${PROPERTY: is normalised to ${P: so that both tag spellings match. A reference
				// counts when the property is followed by "}", "." or "?", so a name that is only
				// a prefix of another property does not match.
				formula = CxfClientUtils.replace(formula, "${PROPERTY:", "${P:"); //ensure ${P: instead of the compatibility ${PROPERTY:
				if (formula.contains("${P:" + changedProperty + "}")
						|| formula.contains("${P:" + changedProperty + ".")
						|| formula.contains("${P:" + changedProperty + "?"))
					return true;
			}
		}

		// search for dependent fields in child view, that are mapped to current form. Only if this table has an child view, let's search deep
		CdsTableInfo tableDescInfo = null;
		if (listDS instanceof DynamicTableDS)
			tableDescInfo = ((DynamicTableDS) listDS).getTableDescInfo();
		else if (listDS instanceof DynamicTableDSClient)
			tableDescInfo = ((DynamicTableDSClient) listDS).getTableDescInfo();

		// Child formulas are searched only when the table has a positive child table id.
		if (tableDescInfo.getChildTableId() != null)
			if (tableDescInfo.getChildTableId() > 0)
				return hasParentInChildFields(changedProperty);

		return false;
	}

	private boolean hasParentInChildFields(String changedParentField)
	{
		if (childClientDS == null)
			return false;

		if (childPropertyMap == null)
			return false;

		if (childFieldToParent == null)
			return false;

		String dsFieldPrefix = "";
		if (listDS instanceof DynamicTableDS)
			dsFieldPrefix = ((DynamicTableDS) listDS).getFieldPrefix();
		else if (listDS instanceof DynamicTableDSClient)
			dsFieldPrefix = ((DynamicTableDSClient) listDS).getFieldPrefix();

		// This builds "${P:<childFieldToParent>.<property>" without any DS prefix. For example,
		// parent field "ART_CODE" with prefix "ART_" and link field "AUTOR" gives
		// "${P:AUTOR.CODE".
		StringBuilder sbChangedPattern = new StringBuilder("${P:");
		sbChangedPattern.append(childFieldToParent);
		sbChangedPattern.append(".");

		if (changedParentField.startsWith(dsFieldPrefix))
			sbChangedPattern.append(changedParentField.substring(dsFieldPrefix.length()));
		else
			sbChangedPattern.append(changedParentField);

		String changedPattern = sbChangedPattern.toString();

		for (CdsTableFieldInfo childFieldInfo : childPropertyMap.values())
		{
			String formula = childFieldInfo.getFormula();
			if (formula != null)
			{
				formula = CxfClientUtils.replace(formula, "${PROPERTY:", "${P:"); //ensure ${P: instead of the compatibility ${PROPERTY:
				if (formula.contains(changedPattern))
					return true;
			}
		}

		return false;
	}

	private boolean hasChildRelatedFields()
	{
		for (String property : propertyMap.keySet())
		{
			final CdsTableFieldInfo fieldInfo = propertyMap.get(property);
			String formula = fieldInfo.getFormula();
			// Any formula containing ${CHILD_ marks the form as dependent on the child list. Child
			// add, update and remove then trigger a full recalculation.
			if (formula != null && formula.contains("${CHILD_"))
				return true;
		}

		return false;
	}

	private void recalculateChildRelatedFields(ValuesManager vm)
	{
		// if the change occurred on child list, updates the data in form valuesManager (because this screen child list is
		// temporary, and the form doesn't fetch it from server (in fact it has it's local data)
		if (childClientDS != null)
			if (listDS instanceof DynamicTableDS)
				vm.setValue(((DynamicTableDS) listDS).getFieldChildList(), childClientDS.getCacheData());
			else if (listDS instanceof DynamicTableDSClient)
				vm.setValue(((DynamicTableDSClient) listDS).getFieldChildList(), childClientDS.getCacheData());

		if (listDS instanceof DynamicTableDS)
			((DynamicTableDS) listDS).recalculateFormulas(vm, null, oldValues, null);
		else if (listDS instanceof DynamicTableDSClient)
			((DynamicTableDSClient) listDS).recalculateFormulas(vm, null, oldValues, null);
	}

	private boolean recalculateRelatedFields(final String changedFieldName, final IVoidCallback afterServerSideCallback)
	{
		//call the server side formula calculation only if the value changed since the field was entered
		if (currentVm != null && (!oldValues.containsKey(changedFieldName) || !CxfClientUtils.isEqual(oldValues.get(changedFieldName), currentVm.getValue(changedFieldName))))
		{
			IGenericCallback<Set<String>> changesCallback = new IGenericCallback<Set<String>>()
			{
				@Override
				public void execute(Set<String> changedProperties)
				{
					// The changed field itself is checked first. If it feeds child formulas, the
					// child list is recomputed before the optional callback runs.
					if (hasParentInChildFields(changedFieldName)) // first updates child list(if this property is used as a dependencie in childs)
					{
						updateChildListRelatedToParent(afterServerSideCallback);
					}
					else
					{
						//As the field recalculation might have affected other fields,
						//we need to verify if some child fields were using those other affected properties
						//In order to minimize server side execution time, we'll only fetch the list from server again when is strictly necessary

						//iterates over all changed (updated) fields and check if this and others changed values affects the child list formula
						boolean hasParentVariables = false;

						// Otherwise, any property that the server recalculation changed may also
						// feed child formulas. Finding one such property is enough to refetch the
						// child list.
						for (String changedProperty : changedProperties)
						{
							if (hasParentInChildFields(changedProperty))
							{
								hasParentVariables = true;
								break;
							}
						}

						if (hasParentVariables) // first updates child list(if this property is used as a dependencie in childs)
						{
							updateChildListRelatedToParent(afterServerSideCallback);
						}
						else if (afterServerSideCallback != null)
							afterServerSideCallback.execute(); // if no server call need to be executed to recalculate fields, executes the optional callback
					}
				}
			};
			if (listDS instanceof DynamicTableDS)
				((DynamicTableDS) listDS).recalculateFormulas(currentVm, changedFieldName, oldValues, changesCallback);
			else if (listDS instanceof DynamicTableDSClient)
				((DynamicTableDSClient) listDS).recalculateFormulas(currentVm, changedFieldName, oldValues, changesCallback);

			// A true result means the recalculation is asynchronous. doBeforeSave uses it to
			// cancel the current save, because the callback resubmits later.
			return true;	//there are dependent fields to be calculated
		}
		else
			return false;	//there are no dependent fields to be calculated
	}

	/**
	 * This method requires the new child list related to parent data from server, to update properties values.
	 * 
	 * @param afterServerSideCallback
	 */
	protected void updateChildListRelatedToParent(final IVoidCallback afterServerSideCallback)
	{
		if (childClientDS == null)
			return;

		IRecordArrayCallback callback = new IRecordArrayCallback()
		{
			@Override
			public void execute(Record[] newChildData)
			{
				// The client cache is replaced wholesale with the server's rows before the list
				// view is refreshed.
				childClientDS.clearAllData(); // clear current list data
				childClientDS.setCacheData(newChildData); // set data from server

				// updates the SmartGWT list view to show the data
				if (childListView != null)
					childListView.refresh();

				// executes the optional callback after updating list
				if (afterServerSideCallback != null)
					afterServerSideCallback.execute();
			}
		};

		// updates the server side formulas in order to re-calculate child list
		if (listDS instanceof DynamicTableDS)
		{
			// Note that we need to set vm properly, otherwise recalculating will remove updating values
			currentVm.setValue(((DynamicTableDS) listDS).getFieldChildList(), childClientDS.getCacheData());

			((DynamicTableDS) listDS).recalculateChildFormulasWithParent(currentVm, callback);
		}
		else if (listDS instanceof DynamicTableDSClient)
		{
			currentVm.setValue(((DynamicTableDSClient) listDS).getFieldChildList(), childClientDS.getCacheData());

			((DynamicTableDSClient) listDS).recalculateChildFormulasWithParent(currentVm, callback);
		}
	}

	@Override
	protected void doOnFormDataLoaded()
	{
		String fieldChildList = null;
		Record[] arrLignes;

		if (childClientDS != null)
		{
			childClientDS.clearAllData();

			//fill list with data set in VM
			if (listDS instanceof DynamicTableDS)
				fieldChildList = ((DynamicTableDS) listDS).getFieldChildList();
			else
				if (listDS instanceof DynamicTableDSClient)
					fieldChildList = ((DynamicTableDSClient) listDS).getFieldChildList();

			// On load, the child client cache is rebuilt from the VM value whenever that value
			// exists. Otherwise the cache stays empty.
			if (currentVm.getValue(fieldChildList) != null)
			{
				//we need to use the VM values instead of data in the client DS

				arrLignes = currentVm.getValueAsRecordArray(fieldChildList);
				childClientDS.setData(arrLignes);
			}

			if (childListView != null)
				childListView.refresh();
		}

		//fetch the formular values from the server, in order to show/hide the componentsFormItem
		if (componentVisibleFormula.size() > 0)
		{
			IMapStringStringCallback callback = new IMapStringStringCallback()
			{
				@Override
				public void execute(Map<String, String> values)
				{
					if (values == null)
						return;

					for (String componentName : values.keySet())
					{
						FormItem componentItem = currentVm.getItem(componentName);
						if (componentItem != null)
						{
							// The server returns numeric strings, and only a value equal to 1
							// shows the component. A value that is not numeric makes
							// Double.parseDouble throw.
							if (Double.parseDouble(values.get(componentName)) == 1)
								componentItem.show();
							else
								componentItem.hide();
						}
					}
				}
			};

			if (listDS instanceof DynamicTableDS)
				((DynamicTableDS) listDS).evaluateCustomFormulas(currentVm, componentVisibleFormula, callback);
			else
				if (listDS instanceof DynamicTableDSClient)
					((DynamicTableDSClient) listDS).evaluateCustomFormulas(currentVm, componentVisibleFormula, callback);
		}
	}

	/**
	 * This method is called from the UrlButtons button click handler. It opens the button URL, with its params evaluated.
	 * 
	 * @param url
	 * @param strParams
	 * @param executeOnServer
	 */
	private void onURLButtonClick(final String url, String strParams, final boolean executeOnServer)
	{
		// Without parameters, the URL is opened directly. With server execution, the server
		// returns the URL to open.
		if (strParams == null)
		{
			//if there are no params to execute, just call the url using a popup window
			if (!executeOnServer)
			{
				Window.open(url, "_blank", "");
			}
			else
			{
				CxfAsyncCallback<String> callback = new CxfAsyncCallback<String>()
				{
					@Override
					protected void doOnSuccess(String resultURL)
					{
						Window.open(resultURL, "_blank", "");
					}
				};

				if (listDS instanceof DynamicTableDS)
					((DynamicTableDS) listDS).getServiceAsync().executeWebservice(url, null, callback);
				else
					if (listDS instanceof DynamicTableDSClient)
						((DynamicTableDSClient) listDS).getServiceAsync().executeWebservice(url, null, callback);
			}

			return;
		}

		//parse the "name=value" lines into the params map
		Map<String, String> params = new LinkedHashMap<String, String>();
		// Each line must contain "=". The name is the text before the first "=" and the value is
		// everything after it, so the value may itself contain "=".
		String[] arrParams = strParams.split("\n");
		for (String strParamValue : arrParams)
		{
			String paramName = strParamValue.substring(0, strParamValue.indexOf("="));
			String paramValue = strParamValue.substring(strParamValue.indexOf("=") + 1);
			params.put(paramName, paramValue);
		}

		//fetch the URL params values from the server
		IMapStringStringCallback callback = new IMapStringStringCallback()
		{
			@Override
			public void execute(Map<String, String> values)
			{
				if (values == null)
					return;

				if (!executeOnServer)
				{
					//if we need to execute only on client side, we need to create a URL with the real values
					StringBuilder sbURL = new StringBuilder();
					for (String paramName : values.keySet())
					{
						if (sbURL.length() > 0)
							sbURL.append("&");
						sbURL.append(paramName);
						sbURL.append("=");
						// Only values are URL-encoded. Parameter names are appended exactly as the
						// server returned them.
						sbURL.append(URL.encodeQueryString(values.get(paramName)));
					}
					sbURL.insert(0, "?");
					sbURL.insert(0, url);
					Window.open(sbURL.toString(), "_blank", "");
					return;
				}
				else
				{
					//if we need server side execution, call the method with the params evaluated on server.
					CxfAsyncCallback<String> callback = new CxfAsyncCallback<String>()
					{
						@Override
						protected void doOnSuccess(String resultURL)
						{
							Window.open(resultURL, "_blank", "");
						}
					};

					if (listDS instanceof DynamicTableDS)
						((DynamicTableDS) listDS).getServiceAsync().executeWebservice(url, values, callback);	//values contains the param values calculated on server
					else
						if (listDS instanceof DynamicTableDSClient)
							((DynamicTableDSClient) listDS).getServiceAsync().executeWebservice(url, values, callback);	//values contains the param values calculated on server
				}
			}
		};

		if (listDS instanceof DynamicTableDS)
			((DynamicTableDS) listDS).evaluateCustomFormulas(currentVm, params, callback);
		else
			if (listDS instanceof DynamicTableDSClient)
				((DynamicTableDSClient) listDS).evaluateCustomFormulas(currentVm, params, callback);
	}

	@Override
	public int getMinPopupHeight()
	{
		return screenDesc.getScreenHeight();
	}

	@Override
	public int getMinPopupWidth()
	{
		return screenDesc.getScreenWidth();
	}

	public static DynamicTraceListView getViewTrace(final Record theRecord, final Integer tableId)
	{
		final DynamicTableTraceDS traceInstance = DynamicTableDS.getTraceInstance(tableId);
		final DynamicTraceListView listeArticleTrace = new DynamicTraceListView(traceInstance, new IListViewInitReadOnlyNoToolbarAdapter()
		{
			@Override
			public AdvancedCriteria getListForcedCriteria()
			{
				// The trace list is limited to rows whose parent id equals this record's primary
				// key in the given table.
				return new AdvancedCriteria(traceInstance.getParentIdAttribute(), OperatorId.EQUALS, theRecord.getAttributeAsInt(DynamicTableDS.getInstance(tableId).getCxPKAttribute()));
			}

			@Override
			public boolean getListShowView()
			{
				return false;
			}

			@Override
			public boolean getListShowSearch()
			{
				return false;
			}

			@Override
			public boolean getListShowFavori()
			{
				return false;
			}

			@Override
			public boolean getListShowDocJoints()
			{
				return false;
			}

			@Override
			public boolean getListShowPanier()
			{
				return false;
			}

			@Override
			public boolean getListShowDelete()
			{
				// Trace rows can be deleted only by admin users.
				return CxfClientUtils.getConnectedUser().isAdmin();
			}

			@Override
			public boolean getListShowMainToolbar()
			{
				return true;//always show toolbar on trace view
			}
		});
		listeArticleTrace.setActionHandler(new IListViewActionsPopupAdapter(traceInstance)
		{
			// View and double-click are overridden with empty bodies, so trace rows cannot be
			// opened.
			@Override
			public void doView(Record listRecord)//Disable view action on trace view
			{/**/}

			@Override
			public void doDblClick(Record listRecord)//Disable view action on trace view
			{/**/}
		});
		return listeArticleTrace;
	}

	@Override
	public void destroy()
	{
		// The screen definition is destroyed before the base view.
		screenDesc.destroy(); //make sure that screen definition is safely removed
		super.destroy();
	}

	private CdsTableInfo getTableDescInfo()
	{
		CdsTableInfo tableDescInfo = null;
		if (listDS instanceof DynamicTableDS)
			tableDescInfo = ((DynamicTableDS) listDS).getTableDescInfo();
		else
			if (listDS instanceof DynamicTableDSClient)
				tableDescInfo = ((DynamicTableDSClient) listDS).getTableDescInfo();

		return tableDescInfo;
	}

	@Override
	protected boolean doHasEmail()
	{
		CdsTableInfo tableDescInfo = getTableDescInfo();
		if (tableDescInfo == null)
			return false;

		// Only custom fields are checked. The view has email when any of them uses the "email"
		// visual component.
		for (ICustomFieldInfo fieldInfo : tableDescInfo.getCustomFields())
			if ("email".equals(fieldInfo.getVisualComponent()))
				return true;

		return false;
	}
}
