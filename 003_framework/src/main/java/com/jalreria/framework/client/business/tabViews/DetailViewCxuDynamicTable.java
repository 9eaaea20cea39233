/*
 * Builds the editable detail form for records of a table whose fields are described at runtime by
 * a table descriptor. Each described field gets a form item factory, mapped tables lose create,
 * duplicate, update and delete rights, and an optional child table is embedded as a list backed by
 * an in-memory client data source. Field edits go through recalculateRelatedFields, which asks the
 * data source to recompute formulas; when a parent field feeds a child formula, the child rows are
 * recomputed and reloaded. createDetailViewForm must run before the child helpers, since it fills
 * the property maps, the child data source and the child-to-parent field name they read. Before
 * saving, pending child edits and recalculations finish asynchronously and resubmit the form, and
 * the child rows are copied into a parent form value so they are saved with it.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxuDynamicTableDS;
import com.jalreria.framework.client.business.CxuDynamicTableDSClient;
import com.jalreria.framework.client.business.CxuDynamicTableTraceDS;
import com.jalreria.framework.client.customScreen.CScrBaseComponentInfo;
import com.jalreria.framework.client.customScreen.CScrFormInfo;
import com.jalreria.framework.client.customScreen.CScrFormItemRuntimeViewFactory;
import com.jalreria.framework.client.customScreen.CScrLinkedToolbarSectionInfo;
import com.jalreria.framework.client.customScreen.CScrListInfo;
import com.jalreria.framework.client.customScreen.CScrRowInfo;
import com.jalreria.framework.client.customScreen.CScrRuntimeBuilder;
import com.jalreria.framework.client.customScreen.CScrScreenInfo;
import com.jalreria.framework.client.customScreen.CScrSectionInfo;
import com.jalreria.framework.client.customScreen.CScrWidgetRuntimeViewFactory;
import com.jalreria.framework.client.customScreen.CxfSkinMap;
import com.jalreria.framework.client.forms.CXCanvasItem;
import com.jalreria.framework.client.forms.CXDoubleItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXSearchComboBoxItem;
import com.jalreria.framework.client.forms.CXSearchSelectItem;
import com.jalreria.framework.client.forms.CXSliderItem;
import com.jalreria.framework.client.forms.CXSpinnerItem;
import com.jalreria.framework.client.forms.ISearchActionsAdapter;
import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceInfo;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.gwtrpc.IGenericCallback;
import com.jalreria.framework.client.gwtrpc.IMapStringStringCallback;
import com.jalreria.framework.client.gwtrpc.IRecordArrayCallback;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.DynamicFormItemsManager;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.views.IListViewActions;
import com.jalreria.framework.client.views.IListViewActionsChildAdapter;
import com.jalreria.framework.client.views.IListViewActionsLinkedAdapter;
import com.jalreria.framework.client.views.IListViewActionsPopupAdapter;
import com.jalreria.framework.client.views.IListViewInit;
import com.jalreria.framework.client.views.IListViewInitChildAdapter;
import com.jalreria.framework.client.views.IListViewInitLinkedAdapter;
import com.jalreria.framework.client.views.IListViewInitPopupAdapter;
import com.jalreria.framework.client.views.IListViewInitReadOnlyNoToolbarAdapter;
import com.jalreria.framework.client.widgets.CXCardLayout;
import com.jalreria.framework.client.widgets.CXLinkedToolbar;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.CxuTableDescInfo;
import com.jalreria.framework.shared.info.CxuTableFieldDescInfo;
import com.jalreria.framework.shared.info.CxuTableFieldValidatorDescInfo;
import com.jalreria.framework.shared.info.interfaces.ICustomFieldInfo;
import com.google.gwt.core.client.Scheduler;
import com.smartgwt.client.core.Function;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.EditorEnterEvent;
import com.smartgwt.client.widgets.form.fields.events.EditorEnterHandler;
import com.smartgwt.client.widgets.form.fields.events.EditorExitEvent;
import com.smartgwt.client.widgets.form.fields.events.EditorExitHandler;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.events.SectionHeaderClickEvent;
import com.smartgwt.client.widgets.layout.events.SectionHeaderClickHandler;
import com.smartgwt.client.widgets.toolbar.ToolStrip;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Most behaviour depends on whether the inherited listDS is a CxuDynamicTableDS or a
 * CxuDynamicTableDSClient; branches that test for these two types do nothing for other data source
 * types.
 */
public class DetailViewCxuDynamicTable extends CxfDetailViewObject {
	/**
	 * Value each field held when its editor was entered, keyed by full form item name such as
	 * "dyn7_price". recalculateRelatedFields compares against it to skip unchanged fields and also
	 * passes it to formula recalculation.
	 */
	private final Map<String, Object> oldValues = new HashMap<>();
	/**
	 * Field descriptors keyed by bare field name without prefix; filled in createDetailViewForm
	 * and created lazily by getPropertyMap.
	 */
	private Map<String, CxuTableFieldDescInfo> propertyMap;
	/**
	 * In-memory data source for the child table's rows; non-null only after createDetailViewForm
	 * found a child table id above zero, and every child-related helper returns early when it is
	 * null.
	 */
	private CxuDynamicTableDSClient childClientDS = null;
	/**
	 * Name of the child field whose foreign object is this table's id; when several child fields
	 * match, the last one scanned is kept.
	 */
	private String childFieldToParent = null;
	/**
	 * Set by createChildList; while it is null, doBeforeSave reads child rows from the client data
	 * source cache instead of the grid.
	 */
	private CxfListViewObject childListView;
	/**
	 * Child fields whose formula reads a parent property through childFieldToParent, for example a
	 * formula containing "${P:order.total" when childFieldToParent is "order".
	 */
	private Map<String, CxuTableFieldDescInfo> childPropertyMap = null;

	/**
	 * Creates detail views for one table id; the first method resolves the data source from the
	 * action name built from that id, the second uses the data source it is given.
	 */
	public static class Factory implements IDetailViewFactory {
		private final Integer tableId;

		public Factory(Integer tableId) {
			this.tableId = tableId;
		}

		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
			IDSFactory dsFactory = CxfDSUtils.getDSFactory(CxfSharedUtils.getAction(tableId));
			return new DetailViewCxuDynamicTable(dsFactory.getDS(), objID, openMode, initHandler);
		}

		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode,
				IDetailViewInit initHandler) {
			return new DetailViewCxuDynamicTable(ds, objID, openMode, initHandler);
		}
	}

	/**
	 * Component name to visibility formula, evaluated in doOnFormDataLoaded; when the map is empty
	 * no evaluation is requested.
	 */
	private final Map<String, String> componentVisibleFormula = new HashMap<>();

	public DetailViewCxuDynamicTable(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
		super(ds, objID, openMode, initHandler);
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end");
	}

	/**
	 * Unchecked cast used by runtime factories that receive the view as its base type; any other
	 * view type throws ClassCastException.
	 */
	public static DetailViewCxuDynamicTable getThis(CxfDetailViewObject theView) {
		return (DetailViewCxuDynamicTable) theView;
	}

	/**
	 * Creates the map on first access, so callers never get null.
	 */
	public Map<String, CxuTableFieldDescInfo> getPropertyMap() {
		if (this.propertyMap == null) {
			this.propertyMap = new HashMap<String, CxuTableFieldDescInfo>();
		}

		return this.propertyMap;
	}

	@Override
	public boolean canDuplicate() {
		// A mapped table (isMapped equal to 1) never allows duplicates; a null descriptor falls
		// back to the inherited rule.
		CxuTableDescInfo tableDescInfo = listDS.getTableDesc();
		if (tableDescInfo != null && tableDescInfo.getIsMapped().intValue() == 1) {
			return false; // mappée => création de nouveaux enregistrements prohibée
		}

		return super.canDuplicate();
	}

	@Override
	public boolean canCreate() {
		// Same mapped-table rule as canDuplicate, applied to creating new records.
		CxuTableDescInfo tableDescInfo = listDS.getTableDesc();
		if (tableDescInfo != null && tableDescInfo.getIsMapped().intValue() == 1) {
			return false; // mappée => création de nouveaux enregistrements prohibée
		}

		return super.canCreate();
	}

	@Override
	public boolean canUpdate(Record theRecord) {
		// Same mapped-table rule, applied to updating the given record.
		CxuTableDescInfo tableDescInfo = listDS.getTableDesc();
		if (tableDescInfo != null && tableDescInfo.getIsMapped().intValue() == 1) {
			return false; // mappée => pas de modification possible
		}

		return super.canUpdate(theRecord);
	}

	@Override
	public boolean canDelete(Record theRecord) {
		// Same mapped-table rule, applied to deleting the given record.
		CxuTableDescInfo tableDescInfo = listDS.getTableDesc();
		if (tableDescInfo != null && tableDescInfo.getIsMapped().intValue() == 1) {
			return false; // mappée => pas de suppression possible
		}

		return super.canDelete(theRecord);
	}

	@Override
	public int getMinPopupHeight() {
		// Height comes from the custom screen registered under this object's name, so popups open
		// at the screen's designed size.
		return CScrRuntimeBuilder.getScreenHeight(
				CxfSkinMap.getValue(listDS.getCxObjectName()));
	}

	@Override
	public int getMinPopupWidth() {
		// Width comes from the same registered custom screen as the height.
		return CScrRuntimeBuilder.getScreenWidth(
				CxfSkinMap.getValue(listDS.getCxObjectName()));
	}

	@Override
	protected void initDynamicFormItemsManager() {
		// Only registers factories here; items are built when the form is created, with the view,
		// values manager, mode and record of that moment.
		DynamicFormItemsManager itemsManager = getDynamicFormItemsManager();

		final CxuTableDescInfo tableDesc = listDS.getTableDesc();
		if (tableDesc != null) {
			// The child list widget is registered under "_child_table" only when the child table
			// id is above zero; its factory calls createChildList on the view passed at build
			// time.
			if (tableDesc.getChildTableId() != null && tableDesc.getChildTableId().intValue() > 0) {
				itemsManager.addWidget(
						"_child_table",
						"Child list",
						new CScrWidgetRuntimeViewFactory() {
							@Override
							protected Canvas createRuntime(final CxfDetailViewObject theView, ValuesManager theVM,
									int mode, Record theRecord) {
								return DetailViewCxuDynamicTable.getThis(theView).createChildList(tableDesc.getChildTableId(),
										theRecord, theVM, mode);
							}
						});
			}

			for (final CxuTableFieldDescInfo fieldDesc : tableDesc.getFields()) {
				// Form item names are prefix plus '_' plus field name, e.g. prefix "dyn7" and
				// field "price" give "dyn7_price"; other methods strip the prefix assuming this
				// shape.
				final String attributeName = this.listDS.getPrefix() + '_' + fieldDesc.getName();
				itemsManager.addFormItem(attributeName, new CScrFormItemRuntimeViewFactory(fieldDesc.getVisualComponent()) {
					@Override
					protected FormItem createRuntime(final CxfDetailViewObject theView, final ValuesManager theVM, final int mode, final Record theRecord) {
						FormItem runtime = null;
						// FILE fields point to a record of another table and are shown as search
						// items over that table's data source.
						if (CxfSharedUtils.DataType.FILE.equals(fieldDesc.getType())) {
							final CxuDynamicTableDS foreignObjectDS = CxuDynamicTableDS.getInstance(fieldDesc.getForeignObject());
							// Computed once when the item is built, so later doChanged and doClear
							// calls recalculate only if the field had dependants at that time.
							final boolean hasRelatedFields =
								DetailViewCxuDynamicTable
								.getThis(theView).hasRelatedFields(fieldDesc.getName());
							// The foreign criteria and mapping are parsed once per item from the
							// JSON and mapping text stored in the descriptor.
							final AdvancedCriteria foreignCriteria = foreignObjectDS.getCriteriaFromJSONServerCriteria(fieldDesc.getForeignCriteria());
							final Map<String, String> foreignMapping = CxuDynamicTableDS.getForeignMapping(fieldDesc.getForeignMapping());
							ISearchActionsAdapter searchAction = new ISearchActionsAdapter(attributeName, DetailViewCxuDynamicTable.getThis(theView).initHandler.getShowInPopup()) {
								@Override
								public AdvancedCriteria getForcedCriteria(FormItem searchItem) {
									if (foreignCriteria == null)
										return null;

									try {
										ValuesManager vm = searchItem.getForm().getValuesManager();
										// When the form's data source is a CxfGwtRpcDataSource,
										// values from the current form are substituted into the
										// criteria; otherwise the stored criteria are used as they
										// are.
										if (vm.getDataSource() instanceof CxfGwtRpcDataSource)
											return ((CxfGwtRpcDataSource) vm.getDataSource()).transformCriteriaWithVMValues(foreignCriteria, vm);

										return foreignCriteria;
									} catch (Exception e) {
										CxfClientUtils.say(e.getMessage());
									}

									return null;
								}

								@Override
								public boolean getShowInPopup() {
									return DetailViewCxuDynamicTable.getThis(theView).initHandler.getShowInPopup();
								}

								@Override
								public void doChanged(Record[] selRecords, FormItem searchItem) {
									super.doChanged(selRecords, searchItem);
									// Recalculation only runs in mode 0 and only for fields with
									// dependants; the null argument means no follow-up action.
									if (mode == 0 && hasRelatedFields) {
										DetailViewCxuDynamicTable.getThis(theView).recalculateRelatedFields(
												searchItem.getName(), null);
									}
								}

								@Override
								public void doClear(FormItem searchItem) {
									super.doClear(searchItem);
									if (mode == 0 && hasRelatedFields) {
										DetailViewCxuDynamicTable.getThis(theView).recalculateRelatedFields(
												searchItem.getName(), null);
									}
								}

								@Override
								public Map<String, Object> getInitialValues(FormItem searchItem) {
									// Prefills a record created from the search: mapping keys are
									// foreign field names and values are this table's field names,
									// e.g. mapping "city" to "town" copies this form's
									// "<prefix>_town" into "<foreignPrefix>_city".
									if (foreignMapping == null) {
										return null;
									}

									final ValuesManager valuesManager = searchItem.getForm().getValuesManager();
									final Map<String, Object> initialValues = new HashMap<String, Object>();
									for (final Map.Entry<String, String> mapping : foreignMapping.entrySet()) {
										final String foreignFieldName = foreignObjectDS.getPrefix() + "_" + mapping.getKey();
										final String tableFieldName = listDS.getPrefix() + "_" + mapping.getValue();
										initialValues.put(foreignFieldName, valuesManager.getValue(tableFieldName));
									}

									return initialValues;
								}
							};

							// Translates the descriptor's foreign open mode into the numeric open
							// modes 5, 3 or 1 used by the search action; a null or unmatched mode
							// leaves the adapter's default.
							final Integer foreignOpenMode = fieldDesc.getForeignOpenMode();
							if (foreignOpenMode != null) {
								if (foreignOpenMode == ICustomFieldInfo.FOREIGN_OPEN_MODE_SEARCH) {
									searchAction.setSearchOpenMode(5);
								} else if (foreignOpenMode == ICustomFieldInfo.FOREIGN_OPEN_MODE_LISTE) {
									searchAction.setSearchOpenMode(3);
								} else if (foreignOpenMode== ICustomFieldInfo.FOREIGN_OPEN_MODE_CREATE) {
									searchAction.setSearchOpenMode(1);
								}
							}

							// "fileCombo" builds a type-ahead combo that filters on the foreign
							// table's search attributes, split on commas; any other component
							// builds a select.
							if ("fileCombo".equals(fieldDesc.getVisualComponent())) {
								runtime = new CXSearchComboBoxItem(listDS, foreignObjectDS, attributeName, null,
										searchAction);
								((CXSearchComboBoxItem) runtime).setPickListWidth(400);
								((CXSearchComboBoxItem) runtime).setFilterFields(foreignObjectDS.getCxRechAttribute().split(","));
								((CXSearchComboBoxItem) runtime).setPickListFields(foreignObjectDS.getPickListFields());
							} else {
								runtime = new CXSearchSelectItem(listDS, foreignObjectDS, attributeName, null,
										searchAction);
								((CXSearchSelectItem) runtime).setPickListWidth(400);
								((CXSearchSelectItem) runtime).setPickListFields(foreignObjectDS.getPickListFields());
							}
						} else if (CxfSharedUtils.DataType.IMAGE.equals(fieldDesc.getType())) {
							// IMAGE fields become a 100 by 100 canvas item wrapping a separate
							// image form bound to the same values manager.
							runtime = new CXCanvasItem(null,
									100, 100,
									CXDynamicForm.createImageForm(listDS, theVM, mode, attributeName, null, theRecord, 100));
						} else {
							// Every other type uses the default item built by the parent factory
							// for the field's visual component.
							runtime = super.createRuntime(theView, theVM, mode, theRecord);
						}

						// Each built item passes through prepareRuntimeFromDesc for ranges,
						// defaults, editability and recalculation handlers.
						return prepareRuntimeFromDesc(theVM, mode, theRecord, theView, runtime, fieldDesc);
					}
				});
			}
		}
	}

	@Override
	protected Canvas createDetailViewForm(int mode, Record theRecord) {
		// The maps are filled before super builds the form, because the item factories and
		// handlers called during that build read them.
		CxuTableDescInfo tableDesc = listDS.getTableDesc();
		if (tableDesc != null) {
			for (CxuTableFieldDescInfo fieldDesc : tableDesc.getFields())
				getPropertyMap().put(fieldDesc.getName(), fieldDesc);

			if (tableDesc.getChildTableId() != null && tableDesc.getChildTableId().intValue() > 0) {
				// A new client data source is created each time the form is built, so child state
				// does not carry over between builds.
				childClientDS = new CxuDynamicTableDSClient(tableDesc.getChildTableId());
				childPropertyMap = new HashMap<String, CxuTableFieldDescInfo>();
				int parentTableId = tableDesc.getId();
				CxuTableDescInfo childTableInfo = childClientDS.getTableDesc();
				for (CxuTableFieldDescInfo childFieldInfo : childTableInfo.getFields()) {
					// Finds the child field that links back to this table; without it no child
					// formula can refer to the parent.
					if (childFieldInfo.getForeignObject() != null && childFieldInfo.getForeignObject().intValue() == parentTableId) {
						childFieldToParent = childFieldInfo.getName();
					}
				}

				if (childFieldToParent != null) {
					for (CxuTableFieldDescInfo childFieldInfo : childTableInfo.getFields()) {
						String formula = childFieldInfo.getFormula();
						if (formula != null) {
							// on vérifie si ce champ enfant a pris le champ parent dans sa formule
							// => il y a donc un champ enfant dont la valeur dépend du champ parent que l'on doit modifier
							formula = CxfClientUtils.replace(formula, "${PROPERTY:", "${P:");
							if (formula.contains("${P:" + childFieldToParent + ".")) {
								childPropertyMap.put(childFieldInfo.getName(), childFieldInfo);
							}
						}
					}
				}
			}
		}

		return super.createDetailViewForm(mode, theRecord);
	}

	/**
	 * Builds the embedded child list filtered by the parent's key, or an empty label after a
	 * message when the child table has no FILE field pointing here or no child data source exists.
	 */
	protected Canvas createChildList(final Integer childTableId, Record theRecord, ValuesManager theVM, int mode) {
		String childObjectName = CxfSharedUtils.getAction(childTableId);
		CxuTableDescInfo tableDesc = CxfGwtRpcDataSource.getDbTableDesc(childObjectName);

		Integer mainTableId = listDS.getTableDesc().getId();
		String childForeignField = null;
		for (CxuTableFieldDescInfo childFieldDescInfo : tableDesc.getFields()) {
			// Only the first FILE field whose foreign object is this table is used as the link.
			if (CxfSharedUtils.DataType.FILE.equals(childFieldDescInfo.getType())
					&& childFieldDescInfo.getForeignObject().intValue() == mainTableId.intValue()) {
				childForeignField = childFieldDescInfo.getName();
				break;
			}
		}

		if (childForeignField == null) {
			CxfClientUtils.say(CxfTraductClient.getString("missingForeignFieldForChild"));
			return new Label();
		}

		if (this.childClientDS == null) {
			CxfClientUtils.say(CxfTraductClient.getString("childListButNoChildTable"));
			return new Label();
		}

		// Emptied here; the child rows are loaded later by doOnFormDataLoaded from the form's
		// child-list value.
		this.childClientDS.clearAllData();
		// -1 stands for the key when no record exists yet, so the filter and new children use it
		// until the parent is saved.
		final Integer foreignValue = theRecord != null ? theRecord.getAttributeAsInt(listDS.getCxPKAttribute()) : -1;
		final String foreignField = childForeignField;

		// Outside view mode, when the parent has fields that depend on child rows, any add, update
		// or remove in the child data source pushes the rows back into the parent form and
		// recomputes the parent formulas.
		if (!isInModeView() && this.listDS.hasChildRelatedFields()) {
			IVoidCallback recalculateChildRelatedFieldsCallback = new IVoidCallback() {
				public void execute() {
					recalculateChildRelatedFields(currentVm);
				}
			};

			// recalculer tous les champs liés à l'enfant dès qu'un enregistrement changé dans la liste
			this.childClientDS.setAddDataCallback(recalculateChildRelatedFieldsCallback);
			this.childClientDS.setUpdateDataCallback(recalculateChildRelatedFieldsCallback);
			this.childClientDS.setRemoveDataCallback(recalculateChildRelatedFieldsCallback);
		}

		// Children are filtered to those whose link field equals the parent key; in view mode no
		// filter is forced.
		IListViewInit initViewHandler = new IListViewInitChildAdapter(mode) {
			@Override
			public AdvancedCriteria getListForcedCriteria() {
				// en mode consultation, pas de critère forcé
				if (isModeView())
					return null;

				// The prefix is concatenated with foreignField using the "_" separator that is
				// used elsewhere in this class.
				return new AdvancedCriteria(
						childClientDS.getPrefix() + "_" + foreignField, OperatorId.EQUALS, foreignValue);
			}
		};

		// Assumes the child object's list view factory is a ListViewCxuDynamicTable.Factory;
		// another factory type throws ClassCastException.
		CxfListViewObject linkedObjectListView = ((ListViewCxuDynamicTable.Factory) CxfDSUtils.getAllViewsFactory(childObjectName)
				.getListViewFactory()).getListView(childClientDS, initViewHandler);
		this.childListView = linkedObjectListView;

		linkedObjectListView.setActionHandler(new IListViewActionsChildAdapter(childClientDS, mode) {
			// A new child starts with its link field set to the parent key, then the parent's
			// table values are copied, then child fields whose formula is exactly
			// "${P:<link>.<property>}" receive that parent property.
			public Record getFormInitialValues() {
				Record initRecord = new Record();
				initRecord.setAttribute(childClientDS.getPrefix() + "_" + foreignField, foreignValue);

				Record currentParentRecord = new Record(DetailViewCxuDynamicTable.this.listDS.getTableValues(currentVm));
				DetailViewCxuDynamicTable.this.listDS.copyTableOnly(currentParentRecord, initRecord);

				// vérifier s'il y a des champs enfant qui ont pour formule ${P:foreignField.xyz}
				// si oui, copier aussi leur valeur depuis le parent ...
				String formulaPrefixWithParent = "${P:" + foreignField + ".";
				for (CxuTableFieldDescInfo childField : childClientDS.getTableDesc().getFields()) {
					String formula = childField.getFormula();
					if (formula != null) {
						formula = CxfClientUtils.replace(formula, "${PROPERTY:", "${P:");
						if (formula.startsWith(formulaPrefixWithParent) && formula.endsWith("}")) {
							// Strips the prefix and trailing brace, e.g. formula
							// "${P:order.client}" with link "order" gives "client", then looks up
							// "<parentPrefix>_client".
							String parentProperty = formula.substring(formulaPrefixWithParent.length(), formula.length() - 1);
							String parentField = DetailViewCxuDynamicTable.this.listDS.getPrefix() + "_" + parentProperty;
							if (DetailViewCxuDynamicTable.this.listDS.getField(parentField) != null) {
								// The value is read from initRecord, so it relies on copyTableOnly
								// having placed the parent field there just above.
								DetailViewCxuDynamicTable.this.listDS.copyValue(initRecord, parentField, initRecord, childClientDS.getPrefix() + "_" + childField.getName());
							}
						}
					}
				}

				return initRecord;
			}

			@Override
			public void doUpdate(Record childRecord) {
				// copier aussi les valeurs du côté parent
				Record currentParentRecord = new Record(DetailViewCxuDynamicTable.this.listDS.getTableValues(currentVm));
				DetailViewCxuDynamicTable.this.listDS.copyTableOnly(currentParentRecord, childRecord);
				super.doUpdate(childRecord);
			}

			@Override
			public void doDuplicate(Record childRecord) {
				// copier aussi les valeurs du côté parent
				Record currentParentRecord = new Record(DetailViewCxuDynamicTable.this.listDS.getTableValues(currentVm));
				DetailViewCxuDynamicTable.this.listDS.copyTableOnly(currentParentRecord, childRecord);
				super.doDuplicate(childRecord);
			}
		});

		return this.childListView;
	}

	/**
	 * Sliders and spinners take their default, minimum and maximum from the field's "rangeCheck"
	 * validator, parsing bounds with Double.valueOf; a spinner with no validator value defaults to
	 * 0.
	 */
	private FormItem prepareRuntimeFromDesc(final ValuesManager theVM, final int mode, final Record theRecord, final CxfDetailViewObject theView, FormItem runtime, final CxuTableFieldDescInfo fieldDesc) {
		if (runtime instanceof CXSliderItem) {
			CXSliderItem cxRuntime = (CXSliderItem) runtime;
			CxuTableFieldValidatorDescInfo rangeValidator = fieldDesc.getValidator("rangeCheck");
			if (rangeValidator != null) {
				cxRuntime.setDefaultValue(rangeValidator.getValue());
				if (rangeValidator.getMinValue() != null) {
					cxRuntime.setMinValue(Double.valueOf(rangeValidator.getMinValue()));
				}

				if (rangeValidator.getMaxValue() != null) {
					cxRuntime.setMaxValue(Double.valueOf(rangeValidator.getMaxValue()));
				}
			}
		} else if (runtime instanceof CXSpinnerItem) {
			CXSpinnerItem cxRuntime = (CXSpinnerItem) runtime;
			CxuTableFieldValidatorDescInfo rangeValidator = fieldDesc.getValidator("rangeCheck");
			if (rangeValidator != null) {
				cxRuntime.setDefaultValue(rangeValidator.getValue() == null ? (Object) Integer.valueOf(0) : (Object) rangeValidator.getValue());
				if (rangeValidator.getMinValue() != null) {
					cxRuntime.setMin(Double.valueOf(rangeValidator.getMinValue()));
				}

				if (rangeValidator.getMaxValue() != null) {
					cxRuntime.setMax(Double.valueOf(rangeValidator.getMaxValue()));
				}
			}
		}

		// Runs after the range setup, so a descriptor default replaces the validator default.
		if (fieldDesc.getDefaultValue() != null) {
			runtime.setValue(fieldDesc.getDefaultValue());
		}

		// In mode 0 a field with editableInSaisie equal to 0 is both made read-only and disabled.
		if (mode == 0) {
			// disable items in saisie when editableInSaisie flag is set to 0
			runtime.setCanEdit(fieldDesc.getEditableInSaisie().intValue() != 0);
			if (fieldDesc.getEditableInSaisie().intValue() == 0) {
				CXDynamicForm.disableField(runtime);
			}
		}

		// Text-like items recalculate when the editor is left, comparing with the value seen on
		// entry; slider, date, select, combo and datetime items recalculate on every change.
		if (isInModeSaisie() && DetailViewCxuDynamicTable.getThis(theView).hasRelatedFields(fieldDesc.getName())) {
			if (!"slider".equals(fieldDesc.getVisualComponent())
					&& !"date".equals(fieldDesc.getVisualComponent()) && !"select".equals(fieldDesc.getVisualComponent())
					&& !"combo".equals(fieldDesc.getVisualComponent()) && !"datetime".equals(fieldDesc.getVisualComponent())) {
				// ajouter onEnter / onExit dans les TextItems
				runtime.addEditorEnterHandler(new EditorEnterHandler() {
					public void onEditorEnter(EditorEnterEvent event) {
						// Remembers the value on entry so that leaving the field without changing
						// it triggers no recalculation.
						String changedFieldName = event.getItem().getName();
						if (currentVm != null) {
							DetailViewCxuDynamicTable.getThis(theView).setOldValue(changedFieldName, currentVm.getValue(changedFieldName));
						}
					}
				});

				runtime.addEditorExitHandler(new EditorExitHandler() {
					public void onEditorExit(EditorExitEvent event) {
						String changedFieldName = event.getItem().getName();

						if (event.getItem() instanceof CXDoubleItem) {
							// Double items recalculate only when they report that the value
							// changed on blur.
							if (((CXDoubleItem) event.getItem()).isChangedOnBlur()) {
								DetailViewCxuDynamicTable.getThis(theView).recalculateRelatedFields(changedFieldName, null);
							}
						} else {
							DetailViewCxuDynamicTable.getThis(theView).recalculateRelatedFields(changedFieldName, null);
						}
					}
				});
			} else {
				runtime.addChangedHandler(new ChangedHandler() {
					public void onChanged(ChangedEvent event) {
						DetailViewCxuDynamicTable.getThis(theView).recalculateRelatedFields(event.getItem().getName(), null);
					}
				});
			}
		}

		return runtime;
	}

	@Override
	protected boolean doBeforeSave() {
		// Unsaved child grid edits are saved first, and the parent is submitted only once all of
		// them have been saved.
		if (childListView != null && childListView.getListGrid().hasChanges()) {
			childListView.getListGrid().saveAllEdits(new Function() {
				public void execute() {
					currentVm.submit();
				}
			});
			return false; // ne pas valider le formulaire parent
		}

		// recalculer les champs liés au champ qui a le focus avant de valider
		if (this.currentVm.getMembers() != null) {
			DynamicForm[] members = this.currentVm.getMembers();
			for (DynamicForm theForm : members) {
				if (theForm.getFocusItem() != null) {
					String fiedName = theForm.getFocusItem().getName();
					String property = fiedName.substring(this.listDS.getPrefix().length() + 1);
					if (hasRelatedFields(property)) {
						IVoidCallback afterServerSideCallback = new IVoidCallback() {
							public void execute() {
								Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
									public void execute() {
										currentVm.submit();
									}
								});
							}
						};

						// If recalculation was started, saving waits for it; the callback defers
						// submit to the scheduler so it runs after the current event completes. An
						// unchanged value falls through to save.
						if (recalculateRelatedFields(fiedName, afterServerSideCallback)) {
							return false; // attendre le callback => on ne valide pas encore le formulaire
						}
					}

					break;
				}
			}
		}

		// The child rows travel with the parent as the value of its child-list field: the grid's
		// rows when the list exists, else the client data source cache.
		if (childClientDS != null) {
			// mettre à jour la liste des enregistrements enfant dans le formulaire avant de le valider
			String fieldChildList = null;
			if (this.listDS instanceof CxuDynamicTableDS) {
				fieldChildList = ((CxuDynamicTableDS) this.listDS).getFieldChildList();
			} else if (this.listDS instanceof CxuDynamicTableDSClient) {
				fieldChildList = ((CxuDynamicTableDSClient) this.listDS).getFieldChildList();
			}

			if (this.childListView != null) {
				currentVm.setValue(fieldChildList, this.childListView.getListGrid().getDataAsRecordList().toArray());
			} else {
				// on récupère les enregistrements enfant dans le DS client
				currentVm.setValue(fieldChildList, this.childClientDS.getCacheData());
			}
		}

		// For client-side data sources a new record gets a temporary negative key, so it can be
		// told apart from stored records.
		if (this.listDS instanceof CxfClientDataSourceInfo && currentVm.getValue(this.listDS.getCxPKAttribute()) == null) {
			// nouveau record => définir une clé primaire temporaire négative
			currentVm.setValue(this.listDS.getCxPKAttribute(), CxfClientUtils.generateNegativeId().intValue());
		}

		return true;
	}

	@Override
	protected void doOnFormDataLoaded() {
		if (childClientDS != null) {
			// charger les enregistrements enfant du formulaire dans le DS client
			this.childClientDS.clearAllData();
			String fieldChildList = null;
			if (this.listDS instanceof CxuDynamicTableDS) {
				fieldChildList = ((CxuDynamicTableDS) this.listDS).getFieldChildList();
			} else if (this.listDS instanceof CxuDynamicTableDSClient) {
				fieldChildList = ((CxuDynamicTableDSClient) this.listDS).getFieldChildList();
			}

			if (currentVm.getValue(fieldChildList) != null) {
				Record[] arrLignes = currentVm.getValueAsRecordArray(fieldChildList);
				this.childClientDS.setData(arrLignes);
			}

			if (this.childListView != null) {
				this.childListView.refresh();
			}
		}

		if (this.componentVisibleFormula.size() > 0) {
			// Each returned value is parsed as a number; 1.0 shows the component and any other
			// value hides it. Names without a form item are skipped and a null map is ignored.
			IMapStringStringCallback callback = new IMapStringStringCallback() {
				@Override
				public void execute(Map<String, String> values) {
					if (values == null) {
						return;
					}

					for (String componentName : values.keySet()) {
						FormItem componentItem = currentVm.getItem(componentName);
						if (componentItem != null) {
							if (Double.parseDouble(values.get(componentName)) == 1.0) {
								componentItem.show();
							} else {
								componentItem.hide();
							}
						}
					}
				}
			};

			if (this.listDS instanceof CxuDynamicTableDS) {
				((CxuDynamicTableDS) this.listDS).evaluateCustomFormulas(currentVm, this.componentVisibleFormula, callback);
			} else if (this.listDS instanceof CxuDynamicTableDSClient) {
				((CxuDynamicTableDSClient) this.listDS).evaluateCustomFormulas(currentVm, this.componentVisibleFormula, callback);
			}
		}
	}

	protected void setOldValue(String fieldName, Object value) {
		oldValues.put(fieldName, value);
	}

	/**
	 * Returns true when a recalculation was requested, so the caller should wait for
	 * afterServerSideCallback; returns false when there is no values manager or the value equals
	 * the one recorded on entry.
	 */
	private boolean recalculateRelatedFields(final String changedFieldName, final IVoidCallback afterServerSideCallback) {
		if (currentVm != null && (!oldValues.containsKey(changedFieldName)
				|| !CxfClientUtils.isEqual(oldValues.get(changedFieldName), currentVm.getValue(changedFieldName)))) {
			IGenericCallback<Set<String>> changesCallback = new IGenericCallback<Set<String>>() {
				// The follow-up runs on only one path: after the child rows are reloaded when the
				// edited field or a field recomputed from it feeds a child formula, else directly.
				public void execute(Set<String> changedFields) {
					// S'il le champ modifié du parent affecte des champs enfant, recharger l'enregistrement enfant
					if (hasParentInChildFields(changedFieldName)) {
						updateChildListRelatedToParent(afterServerSideCallback);
						return;
					}

					// chercher si parmi les champs calculés, l'un des champ qui a été calculé
					// a impacté des enregistrements enfant ...
					for (String changedField : changedFields) {
						if (hasParentInChildFields(changedField)) {
							updateChildListRelatedToParent(afterServerSideCallback);
							return;
						}
					}

					if (afterServerSideCallback != null)
						afterServerSideCallback.execute();
				}
			};

			if (listDS instanceof CxuDynamicTableDS) {
				((CxuDynamicTableDS) listDS).recalculateFormulas(currentVm, changedFieldName, oldValues, changesCallback);
			} else if (listDS instanceof CxuDynamicTableDSClient) {
				((CxuDynamicTableDSClient) listDS).recalculateFormulas(currentVm, changedFieldName, oldValues, changesCallback);
			}

			return true;
		}

		return false;
	}

	/**
	 * A field counts as related when the data source reports dependants or when a child formula
	 * reads it; the prefix is added without separator, e.g. "dyn7" plus "price" gives "dyn7price",
	 * which hasParentInChildFields still strips.
	 */
	private boolean hasRelatedFields(String changedProperty) {
		if (this.listDS.hasRelatedFields(changedProperty)) {
			return true;
		}

		CxuTableDescInfo tableDesc = listDS.getTableDesc();
		if (tableDesc == null) {
			return false;
		}

		String dsFieldPrefix = listDS.getPrefix();
		if (tableDesc.getChildTableId() != null && tableDesc.getChildTableId().intValue() > 0) {
			// vérifier si changedProperty influence un champ enfant
			return hasParentInChildFields(dsFieldPrefix + changedProperty);
		}

		return false;
	}

	/**
	 * Copies the child rows into the form, then recomputes all parent formulas with no single
	 * changed field and no completion callback.
	 */
	private void recalculateChildRelatedFields(ValuesManager vm) {
		if (childClientDS != null) {
			if (this.listDS instanceof CxuDynamicTableDS) {
				vm.setValue(((CxuDynamicTableDS) this.listDS).getFieldChildList(), this.childClientDS.getCacheData());
			} else if (this.listDS instanceof CxuDynamicTableDSClient) {
				vm.setValue(((CxuDynamicTableDSClient) this.listDS).getFieldChildList(), this.childClientDS.getCacheData());
			}
		}

		if (this.listDS instanceof CxuDynamicTableDS) {
			((CxuDynamicTableDS) this.listDS).recalculateFormulas(vm, null, oldValues, null);
		} else if (this.listDS instanceof CxuDynamicTableDSClient) {
			((CxuDynamicTableDSClient) this.listDS).recalculateFormulas(vm, null, oldValues, null);
		}
	}

	/**
	 * Builds "${P:<link field>.<property>" from the changed name, accepting "prefix_property",
	 * "prefixproperty" or a bare property, e.g. "dyn7_total" with link "order" gives
	 * "${P:order.total", then searches the child formulas for it.
	 */
	private boolean hasParentInChildFields(String changedParentField) {
		if (childClientDS == null)
			return false;
		if (this.childPropertyMap == null)
			return false;
		if (childFieldToParent == null)
			return false;

		String dsFieldPrefix = "";
		if (this.listDS instanceof CxuDynamicTableDS) {
			dsFieldPrefix = ((CxuDynamicTableDS) this.listDS).getPrefix();
		} else if (this.listDS instanceof CxuDynamicTableDSClient) {
			dsFieldPrefix = ((CxuDynamicTableDSClient) this.listDS).getPrefix();
		}

		// vérifier si changedParentField influence un champ enfant
		StringBuilder sbChangedPattern = new StringBuilder("${P:");
		sbChangedPattern.append(childFieldToParent);
		sbChangedPattern.append(".");

		if (changedParentField.startsWith(dsFieldPrefix + "_")) {
			sbChangedPattern.append(changedParentField.substring(dsFieldPrefix.length() + 1));
		} else if (changedParentField.startsWith(dsFieldPrefix)) {
			sbChangedPattern.append(changedParentField.substring(dsFieldPrefix.length()));
		} else {
			sbChangedPattern.append(changedParentField);
		}

		String changedPattern = sbChangedPattern.toString();
		for (CxuTableFieldDescInfo childFieldInfo : this.childPropertyMap.values()) {
			String formula = childFieldInfo.getFormula();
			if (formula != null) {
				formula = CxfClientUtils.replace(formula, "${PROPERTY:", "${P:");
				if (formula.contains(changedPattern)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Sends the current child rows with the parent form so the data source can recompute child
	 * formulas from parent values; the callback replaces the child rows, refreshes the list and
	 * then runs the follow-up.
	 */
	protected void updateChildListRelatedToParent(final IVoidCallback afterServerSideCallback) {
		if (this.childClientDS == null)
			return;

		IRecordArrayCallback callback = new IRecordArrayCallback() {
			public void execute(Record[] newChildData) {
				childClientDS.clearAllData();
				childClientDS.setData(newChildData);

				if (childListView != null)
					childListView.refresh();

				if (afterServerSideCallback != null)
					afterServerSideCallback.execute();
			}
		};

		if (this.listDS instanceof CxuDynamicTableDS) {
			currentVm.setValue(((CxuDynamicTableDS) this.listDS).getFieldChildList(), this.childClientDS.getCacheData());
			((CxuDynamicTableDS) this.listDS).recalculateChildFormulasWithParent(currentVm, callback);
		} else if (this.listDS instanceof CxuDynamicTableDSClient) {
			currentVm.setValue(((CxuDynamicTableDSClient) this.listDS).getFieldChildList(), this.childClientDS.getCacheData());
			((CxuDynamicTableDSClient) this.listDS).recalculateChildFormulasWithParent(currentVm, callback);
		}
	}

	@Override
	protected void doAddLinkedSection(SectionStack sectionStack, int mode, final Record theRecord) {
		// The trace section is added only in mode 1 and only when tracing is enabled for the
		// table; it starts collapsed.
		if (mode == 1) {
			final CxuTableDescInfo tableDescInfo = listDS.getTableDesc();

			if (CxfSharedUtils.isTraceItInAPP(tableDescInfo)) {
				SectionStackSection traceSection = new SectionStackSection(CxfTraductClient.getString("chapitre.trace"));
				traceSection.setID("sectionStackTrace");
				traceSection.setResizeable(true);
				traceSection.setCanCollapse(true);
				traceSection.setExpanded(false);

				sectionStack.addSection(traceSection);
				sectionStack.addSectionHeaderClickHandler(new SectionHeaderClickHandler() {
					public void onSectionHeaderClick(SectionHeaderClickEvent event) {
						// la liste des traces n'est créée qu'à la première ouverture de la section
						if ("sectionStackTrace".equals(event.getSection().getID())
								&& (event.getSection().getItems() == null || event.getSection().getItems().length == 0)) {
							event.getSection().addItem(getViewTrace(theRecord, tableDescInfo.getId()));
						}
					}
				});
			}
		}

		// The base linked sections are always added, whatever the mode.
		super.doAddLinkedSection(sectionStack, mode, theRecord, true);
	}

	@Override
	protected CXLinkedToolbar getLinkedObjectsToolbar(final Record record) {
		// Uses the first linked-toolbar section of the custom screen and the first row of its
		// first form; returns null when any of these is missing.
		CScrScreenInfo screenInfo = CxfSkinMap.getValue(doGetCustomScreenObject());
		CScrLinkedToolbarSectionInfo linkedToolbarSectionInfo = null;
		for (CScrSectionInfo sectionInfo : screenInfo.getSections()) {
			if (sectionInfo instanceof CScrLinkedToolbarSectionInfo) {
				linkedToolbarSectionInfo = (CScrLinkedToolbarSectionInfo) sectionInfo;
				break;
			}
		}

		if (linkedToolbarSectionInfo == null) {
			return null;
		}

		List<CScrFormInfo> forms = linkedToolbarSectionInfo.getForms();
		if (forms.isEmpty()) {
			return null;
		}

		List<CScrRowInfo> rows = forms.get(0).getRows();
		if (rows.isEmpty()) {
			return null;
		}

		// In a popup the toolbar is kept only if at least one list in the row allows showing in a
		// popup.
		if (initHandler.getShowInPopup()) {
			// In popup, only show the linked toolbar if a list allows it
			boolean hasPopupButton = false;
			for (CScrBaseComponentInfo componentInfo : rows.get(0).getComponents()) {
				if (componentInfo instanceof CScrListInfo && ((CScrListInfo) componentInfo).isShowInPopup()) {
					hasPopupButton = true;
					break;
				}
			}

			if (!hasPopupButton) {
				return null;
			}
		}

		ToolStrip toolBar = new ToolStrip();
		toolBar.setHeight(CxfLookConstants.TOOLBAR_HEIGHT);
		toolBar.setWidth100();

		final CXCardLayout cardLayout = new CXCardLayout();
		cardLayout.setWidth100();
		cardLayout.setHeight("*");

		// Each list component becomes a button; its card is built on the first click and reused on
		// later clicks.
		for (CScrBaseComponentInfo componentInfo : rows.get(0).getComponents()) {
			if (!(componentInfo instanceof CScrListInfo)) {
				continue;
			}

			final String listId = ((CScrListInfo) componentInfo).getId();
			final Integer listType = ((CScrListInfo) componentInfo).getListType();

			// The table id is the text before the first dot of the list id, e.g. "dyn42.client"
			// gives "dyn42".
			String tableId = listId.split("[.]")[0];

			ClickHandler clickHandler = new ClickHandler() {
				public void onClick(ClickEvent event) {
					if (!cardLayout.containsCard(listId)) {
						cardLayout.addCard(listId, getListView(listId, listType, record));
					}

					cardLayout.showCard(listId);
				}
			};

			ToolStripButton contactsButton = CXLinkedToolbar.createButton(tableId, listId, clickHandler);
			toolBar.addButton(contactsButton);
			toolBar.addSeparator();
		}

		return new CXLinkedToolbar(toolBar, cardLayout);
	}

	/**
	 * The list name is parsed as "dyn<id>.<field>", e.g. "dyn42.client" gives table 42 and field
	 * "client"; the list shows that table's rows whose field equals this record's key, or -1
	 * without a record.
	 */
	public ListViewCxuDynamicTable getListView(String listFieldName, int listType, final Record theRecord) {
		final Integer foreignTableDescId = Integer.parseInt(listFieldName.substring("dyn".length(), listFieldName.indexOf(".")));
		final String foreignField = listFieldName.substring(listFieldName.indexOf(".") + 1);
		final Integer foreignValue = theRecord != null ? theRecord.getAttributeAsInt(listDS.getCxPKAttribute()) : -1;
		final CxuDynamicTableDS foreignDS = CxuDynamicTableDS.getInstance(foreignTableDescId);
		IListViewInitLinkedAdapter initHandler;
		// List type 1 uses the linked adapter, 2 the popup adapter, and any other value a
		// read-only adapter that still shows the main toolbar.
		switch (listType) {
			case 1:
				initHandler = new IListViewInitLinkedAdapter() {
					@Override
					public AdvancedCriteria getListForcedCriteria() {
						return new AdvancedCriteria(foreignDS.getFieldPrefix() + foreignField, OperatorId.EQUALS, foreignValue);
					}
				};

				break;
			case 2:
				initHandler = new IListViewInitPopupAdapter() {
					@Override
					public AdvancedCriteria getListForcedCriteria() {
						return new AdvancedCriteria(foreignDS.getFieldPrefix() + foreignField, OperatorId.EQUALS, foreignValue);
					}
				};

				break;
			default:
				initHandler = new IListViewInitReadOnlyNoToolbarAdapter() {
					@Override
					public AdvancedCriteria getListForcedCriteria() {
						return new AdvancedCriteria(foreignDS.getFieldPrefix() + foreignField, OperatorId.EQUALS, foreignValue);
					}

					@Override
					public boolean getListShowMainToolbar() {
						return true;
					}
				};

				break;
		}

		IListViewActions actionHandler = null;
		// New linked records start with this record's table values plus the link field set to this
		// record's key; the popup and linked action adapters differ only in type.
		if (listType == 2) {
			// chercher les valeurs à prendre du côté du parent
			actionHandler = new IListViewActionsPopupAdapter(foreignDS) {
				public Record getFormInitialValues() {
					Record initRecord = new Record();
					DetailViewCxuDynamicTable.this.listDS.copyTableOnly(theRecord, initRecord);
					initRecord.setAttribute(foreignDS.getFieldPrefix() + foreignField, foreignValue);
					return initRecord;
				}
			};
		} else {
			actionHandler = new IListViewActionsLinkedAdapter(foreignDS) {
				public Record getFormInitialValues() {
					Record initRecord = new Record();
					DetailViewCxuDynamicTable.this.listDS.copyTableOnly(theRecord, initRecord);
					initRecord.setAttribute(foreignDS.getFieldPrefix() + foreignField, foreignValue);
					return initRecord;
				}
			};
		}

		ListViewCxuDynamicTable listeFacture = new ListViewCxuDynamicTable(foreignDS, initHandler);
		listeFacture.setActionHandler(actionHandler);
		return listeFacture;
	}

	@Override
	public CScrScreenInfo getBaseCustomScreen() {
		return super.getBaseCustomScreen();
	}

	/**
	 * Builds a read-only history list filtered by parent id equal to the record's key; theRecord
	 * must be non-null when the list asks for its criteria. Delete is offered only to
	 * administrators, and view and double-click do nothing.
	 */
	public static ListViewCxuDynamicTableTrace getViewTrace(final Record theRecord, final Integer tableId) {
		final CxuDynamicTableTraceDS traceInstance = CxuDynamicTableDS.getTraceInstance(tableId);
		ListViewCxuDynamicTableTrace listeArticleTrace
			= new ListViewCxuDynamicTableTrace(traceInstance, new IListViewInitReadOnlyNoToolbarAdapter() {
			@Override
			public AdvancedCriteria getListForcedCriteria() {
				return new AdvancedCriteria(traceInstance.getParentIdAttribute(), OperatorId.EQUALS, theRecord.getAttributeAsInt(CxuDynamicTableDS.getInstance(tableId).getCxPKAttribute()));
			}

			@Override
			public boolean getListShowView() {
				return false;
			}

			@Override
			public boolean getListShowSearch() {
				return false;
			}

			@Override
			public boolean getListShowFavori() {
				return false;
			}

			@Override
			public boolean getListShowDocJoints() {
				return false;
			}

			@Override
			public boolean getListShowPanier() {
				return false;
			}

			@Override
			public boolean getListShowDelete() {
				return CxfClientUtils.getConnectedUser().isAdmin();
			}

			@Override
			public boolean getListShowMainToolbar() {
				return true;
			}
		});

		listeArticleTrace.setActionHandler(new IListViewActionsPopupAdapter(traceInstance) {

			@Override
			public void doView(Record listRecord) {
			}

			@Override
			public void doDblClick(Record listRecord) {
			}

		});

		return listeArticleTrace;
	}

	@Override
	protected boolean doHasEmail() {
		// The descriptor comes from listDS directly, or from the data source wrapped by a client
		// data source; without one no email action is offered.
		CxuTableDescInfo tableDescInfo = null;
		if (this.listDS instanceof CxuDynamicTableDS) {
			tableDescInfo = this.listDS.getTableDesc();
		} else if (this.listDS instanceof CxuDynamicTableDSClient) {
			tableDescInfo = ((CxuDynamicTableDSClient) this.listDS).getDataSource().getTableDesc();
		}

		if (tableDescInfo == null) {
			return false;
		}

		// True as soon as any custom field uses the "email" visual component.
		for (ICustomFieldInfo fieldInfo : tableDescInfo.getCustomFields()) {
			if ("email".equals(fieldInfo.getVisualComponent())) {
				return true;
			}
		}

		return false;
	}
}
