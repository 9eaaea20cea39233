/*
 * Provides a combo box that picks a record from an option data source, stores that record's key
 * and shows one of its display fields. User actions (change, clear, search, view, link) are handed
 * to an ISearchActions object. Most constructors chain into the seven-argument one, which fills in
 * a default action when none is given. doInit adds the icons and change handlers. setInViewMode
 * and setInEditMode switch the same instance between a read-only link view and an editable picker.
 * getPickListFilterCriteria adds the action's forced criteria to each pick-list fetch.
 */
package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.listgrid.CXDoubleListField;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.FieldType;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.TextMatchStyle;
import com.smartgwt.client.widgets.form.fields.FormItemCriteriaFunction;
import com.smartgwt.client.widgets.form.fields.FormItemFunctionContext;
import com.smartgwt.client.widgets.form.fields.PickerIcon;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.fields.events.ChangeEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangeHandler;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemIconClickEvent;

public class CXSearchComboBoxItem extends CXComboBoxItem implements
		FormItemClickHandler, ClickHandler, ICXItem {
	
	public static String SEARCHITEMSTYLEEDIT = "cxSearchItemEdit";
	public static String SEARCHITEMSTYLELINK = "cxSearchItemLink";
	public static String SEARCHITEMSTYLEVIEW = "cxSearchItemView";

	/**
	 * Turned off by setInViewMode when the item is bound to the key itself; nothing in this class
	 * sets it back to true.
	 */
	protected boolean useCriteria = true;

	protected ISearchActions searchAction;

	protected PickerIcon comboIcon;
	protected PickerIcon clearIcon;
	protected PickerIcon searchIcon;
	protected PickerIcon viewIcon;

	/**
	 * Standalone form: binds display and value fields from the option source's title and key
	 * attributes, and stores the given adapter as is.
	 */
	public CXSearchComboBoxItem(String name, String title, String colSpan,CxfGwtRpcDataSource dsOption, ISearchActionsAdapter newSearchAction) {
		super(name,title);
		setOptionDataSource(dsOption);
		setDisplayField(dsOption.getCxTitleAttribute());
		setValueField(dsOption.getCxPKAttribute());
		this.searchAction = newSearchAction;
		if (colSpan != null)
			setColSpan(colSpan);
	}

	public CXSearchComboBoxItem(CxfGwtRpcDataSource ds,
			CxfGwtRpcDataSource dsOption, boolean showInPopup) {
		this(ds, dsOption, null, showInPopup);
	}

	public CXSearchComboBoxItem(CxfGwtRpcDataSource ds,
			CxfGwtRpcDataSource dsOption, String colSpan, boolean showInPopup) {
		this(ds, dsOption, dsOption.getCxPKAttribute(), dsOption.getCxTitleAttribute(), colSpan, null,
				showInPopup);
	}

	public CXSearchComboBoxItem(CxfGwtRpcDataSource ds,
			CxfGwtRpcDataSource dsOption, String fieldName, String colSpan,boolean showInPopup) {
		this(ds, dsOption, fieldName, dsOption.getCxTitleAttribute(), colSpan, null, showInPopup);
	}

	public CXSearchComboBoxItem(CxfGwtRpcDataSource ds,
			CxfGwtRpcDataSource dsOption, ISearchActions searchAction) {
		this(ds, dsOption, null, searchAction);
	}

	public CXSearchComboBoxItem(CxfGwtRpcDataSource ds,
			CxfGwtRpcDataSource dsOption, String colSpan,
			ISearchActions newSearchAction) {
		this(ds, dsOption, dsOption.getCxPKAttribute(), colSpan, newSearchAction);
	}

	public CXSearchComboBoxItem(CxfGwtRpcDataSource ds,
			CxfGwtRpcDataSource dsOption, String fieldName, String colSpan,
			ISearchActions newSearchAction) {
		this(ds, dsOption, fieldName, dsOption.getCxTitleAttribute(), colSpan,
				newSearchAction,false);
	}

	/**
	 * All chained constructors end here. The value field is always the option source's key
	 * attribute, while displayFieldName picks the column that is shown and matched by substring on
	 * the server, since client filtering is off.
	 */
	public CXSearchComboBoxItem(CxfGwtRpcDataSource ds,
			CxfGwtRpcDataSource dsOption, String fieldName, String displayFieldName, String colSpan,
			ISearchActions newSearchAction, boolean showInPopup) {
		super(ds, fieldName,colSpan,dsOption);
		
		setOptionDataSource(dsOption);
		setDisplayField(displayFieldName);
		setValueField(dsOption.getCxPKAttribute());
		setTextMatchStyle(TextMatchStyle.SUBSTRING);
		setUseClientFiltering(false);

		// When no action is given and the field is the option key itself, the adapter gets only
		// the popup flag. Otherwise it also receives fieldName.
		if (newSearchAction == null) {
			if (fieldName.equalsIgnoreCase(dsOption.getCxPKAttribute()))
				newSearchAction = new ISearchActionsAdapter(showInPopup);
			else
				newSearchAction = new ISearchActionsAdapter(fieldName,
						showInPopup);
		}

		this.searchAction = newSearchAction;
		
		DataSourceField dsDisplayField = dsOption.getField(displayFieldName);
		
		// Because && binds tighter than ||, this reads as "FLOAT field" first, then "TEXT field or
		// no such field". Any other field type keeps the inherited editor and alignment.
		if (dsDisplayField!=null && dsDisplayField.getType() == FieldType.FLOAT) {
			CXDoubleListField doubleListField = new CXDoubleListField(dsOption,displayFieldName);
			doubleListField.setWidth("*");
			setPickListFields(doubleListField);
			setTextAlign(Alignment.RIGHT);
		} else if (dsDisplayField!=null && dsDisplayField.getType() == FieldType.TEXT || dsDisplayField==null ) { 
			setEditorProperties(new CXComboBoxItem());
			setTextAlign(Alignment.LEFT);
		}

	}

	@Override
	protected void doInit() {
		super.doInit();
		
		setAddUnknownValues(false);

		// Runs only when the option source contains a comma-separated search attribute list. For
		// example, "code,label" sets the pick-list columns from the source and filters on both
		// code and label; a single attribute keeps the default filtering.
		if (getOptionDataSource() instanceof CxfGwtRpcDataSource) {
			CxfGwtRpcDataSource dsOption = (CxfGwtRpcDataSource) getOptionDataSource();
			
			if (dsOption.getCxRechAttribute().indexOf(',') != -1) {
				setPickListFields(dsOption.getPickListFields());
				setFilterFields((dsOption.getCxRechAttribute().split(",")));
				
			}
		}

		clearIcon = new CXPickerIcon(PickerIcon.CLEAR, this);
		searchIcon = new CXPickerIcon(
				PickerIcon.SEARCH, this);

		viewIcon = new CXPickerIcon(CxfLookConstants.Pickers.INFO, this);

		// Edit mode starts with search and clear icons. The view icon is built now but shown only
		// by setInViewMode.
		setIcons(searchIcon, clearIcon);

		addChangeHandler(new ChangeHandler() {
			
			public void onChange(ChangeEvent event) {
				if (searchAction == null)
					return;

				searchAction.doBeforeChanged(event);
			}
		});
		addChangedHandler(new ChangedHandler() {

			public void onChanged(ChangedEvent event) {
				if (searchAction == null)
					return;

				try {
					// No selected record means the typed text matched nothing or the value was
					// emptied. With unknown values disabled above, that case clears through the
					// action instead of keeping free text.
					if (event.getItem().getSelectedRecord()==null) {
						if(!getAddUnknownValues())
							searchAction.doClear(event.getItem());
					} else
						searchAction.doChanged(new Record[] { event.getItem()
								.getSelectedRecord() }, event.getItem());
					
				} catch (Exception e) {
				}
			}
		});

	}

	public void onFormItemClick(FormItemIconClickEvent event) {

		if (searchAction == null)
			return;

		// Icons are told apart by image source, so each of the three icons needs a distinct
		// source. In view mode only the view icon acts; otherwise only clear and search do.
		if (event.getForm() instanceof CXDynamicForm
				&& ((CXDynamicForm) event.getForm()).isInViewMode()) {
			if (event.getIcon().getSrc().equals(viewIcon.getSrc())) {
				searchAction.doView(event.getItem());
			}
		} else {
			if (event.getIcon().getSrc().equals(clearIcon.getSrc())) {
				searchAction.doClear(event.getItem());
			} else if (event.getIcon().getSrc().equals(searchIcon.getSrc())) {
				searchAction.doSearch(event.getItem());
			}
		}
	}

	/**
	 * Registered by setInViewMode only when the action does not show in a popup, so a click on the
	 * link-styled text follows the link.
	 */
	public void onClick(ClickEvent event) {
		if (searchAction == null)
			return;

		searchAction.doLink(event.getItem());
	};

	public void setInViewMode() {

		// The popup flag picks between the view style and the link style, and onFormItemClick and
		// onClick act on the same flag.
		setTextBoxStyle(searchAction.getShowInPopup() ? SEARCHITEMSTYLEVIEW
				: SEARCHITEMSTYLELINK);
		setAttribute("readOnly", true);

		// A zero-height pick list, filtered on the item's own field being null and hidden when
		// empty, keeps the drop-down from appearing in view mode.
		setPickListHeight(0);
		// Before the widget is drawn, the editor type can still be switched to a plain TextItem;
		// once created, only the editor properties are replaced.
		if (!isCreated()) {
			this.setAttribute("editorType", "TextItem");
			this.setEditorProperties(new TextItem());
		} else
			this.setEditorProperties(new TextItem());

		if (!searchAction.getShowInPopup())
			addClickHandler(this);

		setPickListFilterCriteriaFunction(new FormItemCriteriaFunction() {
			public Criteria getCriteria(FormItemFunctionContext itemContext) {
				return new AdvancedCriteria(itemContext.getFormItem().getName(),OperatorId.IS_NULL);
			}
		});

		setHideEmptyPickList(true);
		setShowPickerIcon(false);
		setShowIcons(true);
		setIcons(viewIcon);
		setCanFocus(false);

		// Bound to the key itself: show the display field directly, without lookup
		if (getName().equalsIgnoreCase(getValueField())) {
			// For example, an item named "id" whose value field is "id" is renamed to its display
			// field, such as "label". Clearing the option source and turning off
			// fetchMissingValues stops any lookup. With useCriteria false,
			// getPickListFilterCriteria falls back to the inherited criteria.
			setName(getDisplayField());

			setFetchMissingValues(false);

			setOptionDataSource(null);
			setDisplayField(null);
			setValueField(null);

			useCriteria = false;
		}
	}

	public void setInEditMode() {
		setTextBoxStyle(SEARCHITEMSTYLEEDIT);
		setAttribute("readOnly", false);
		setCanFocus(true);
		// Routes pick-list fetches back through getPickListFilterCriteria so the action's forced
		// criteria apply again after view mode.
		setPickListFilterCriteriaFunction(new FormItemCriteriaFunction() {
			public Criteria getCriteria(FormItemFunctionContext itemContext) {
				return getPickListFilterCriteria();
			}
		});
		setShowPickerIcon(true);
		setPickListHeight(300);
		setIcons(searchIcon, clearIcon);
		setTextAlign(Alignment.LEFT);
	}

	/**
	 * Returns the inherited criteria when there is no action, criteria are off, or the action
	 * forces nothing. Otherwise DataSource.combineCriteria joins both, so a forced "status =
	 * active" plus typed text "ab" fetches only active records matching "ab".
	 */
	public Criteria getPickListFilterCriteria() {
		if (!useCriteria || searchAction == null)
			return super.getPickListFilterCriteria();

		final AdvancedCriteria forcedCriteria = searchAction
				.getForcedCriteria(this);
		if (forcedCriteria == null)
			return super.getPickListFilterCriteria();
		else {
			return DataSource.combineCriteria(forcedCriteria, super.getPickListFilterCriteria());
		}
	}
}
