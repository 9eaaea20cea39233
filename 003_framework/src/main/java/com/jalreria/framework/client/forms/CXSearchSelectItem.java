/*
 * Provides a select item that picks a record from an option data source, stores its key and shows
 * a display field, with the same ISearchActions routing as the combo variant. Here the text box
 * stays read-only even in edit mode, so a value is chosen from the pick list (opened by down arrow
 * or space), by double-click search or by the search icon. Float display fields are shown through
 * a number formatter driven by the list field's decimal pad. setInViewMode and setInEditMode
 * switch the instance between a link view and a picker. Pick-list fetches are filtered only by the
 * action's forced criteria.
 */
package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.listgrid.CXDoubleListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.FieldType;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.FormItemValueFormatter;
import com.smartgwt.client.widgets.form.fields.FormItem;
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
import com.smartgwt.client.widgets.form.fields.events.DoubleClickEvent;
import com.smartgwt.client.widgets.form.fields.events.DoubleClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemIconClickEvent;
import com.smartgwt.client.widgets.form.fields.events.KeyDownEvent;
import com.smartgwt.client.widgets.form.fields.events.KeyDownHandler;

public class CXSearchSelectItem extends CXSelectItem implements
		FormItemClickHandler, ClickHandler, ICXItem {

	public static String SEARCHITEMSTYLEEDIT = "cxSearchItemEdit";
	public static String SEARCHITEMSTYLELINK = "cxSearchItemLink";
	public static String SEARCHITEMSTYLEVIEW = "cxSearchItemView";

	/**
	 * Cleared by setInViewMode when the item is bound to its own key; it then makes
	 * getPickListFilterCriteria return null.
	 */
	protected boolean useCriteria = true;
	protected ISearchActions searchAction;

	PickerIcon comboIcon;
	PickerIcon clearIcon;
	PickerIcon searchIcon;
	PickerIcon viewIcon;

	/**
	 * Standalone form: display and value fields come from the option source's title and key
	 * attributes, and the adapter is stored as given.
	 */
	public CXSearchSelectItem(String name, String title, String colSpan,
			CxfGwtRpcDataSource dsOption, ISearchActionsAdapter newSearchAction) {
		super(name, title);
		setOptionDataSource(dsOption);
		setDisplayField(dsOption.getCxTitleAttribute());
		setValueField(dsOption.getCxPKAttribute());
		this.searchAction = newSearchAction;
		if (colSpan != null)
			setColSpan(colSpan);
	}

	public CXSearchSelectItem(CxfGwtRpcDataSource ds,
			CxfGwtRpcDataSource dsOption, boolean showInPopup) {
		this(ds, dsOption, null, showInPopup);
	}

	public CXSearchSelectItem(CxfGwtRpcDataSource ds,
			CxfGwtRpcDataSource dsOption, String colSpan, boolean showInPopup) {
		this(ds, dsOption, dsOption.getCxPKAttribute(), dsOption.getCxTitleAttribute(), colSpan, null,
				showInPopup);
	}

	public CXSearchSelectItem(CxfGwtRpcDataSource ds,
			CxfGwtRpcDataSource dsOption, String fieldName, String colSpan,
			boolean showInPopup) {
		this(ds, dsOption, fieldName, dsOption.getCxTitleAttribute(), colSpan, null, showInPopup);
	}

	public CXSearchSelectItem(CxfGwtRpcDataSource ds,
			CxfGwtRpcDataSource dsOption, ISearchActions searchAction) {
		this(ds, dsOption, null, searchAction);
	}

	public CXSearchSelectItem(CxfGwtRpcDataSource ds,
			CxfGwtRpcDataSource dsOption, String colSpan,
			ISearchActions newSearchAction) {
		this(ds, dsOption, dsOption.getCxPKAttribute(), colSpan,
				newSearchAction);
	}

	public CXSearchSelectItem(CxfGwtRpcDataSource ds,
			CxfGwtRpcDataSource dsOption, String fieldName, String colSpan,
			ISearchActions newSearchAction) {
		this(ds, dsOption, fieldName, dsOption.getCxTitleAttribute(), colSpan, newSearchAction,
				false);
	}

	/**
	 * All chained constructors arrive here. The value is always the option source key, and
	 * displayFieldName chooses the shown column. The default action carries fieldName unless the
	 * field is the key itself.
	 */
	public CXSearchSelectItem(CxfGwtRpcDataSource ds,
			CxfGwtRpcDataSource dsOption, String fieldName, String displayFieldName, String colSpan,
			ISearchActions newSearchAction, boolean showInPopup) {
		super(ds, fieldName,colSpan);
		
		setOptionDataSource(dsOption);
		setDisplayField(displayFieldName);
		setValueField(dsOption.getCxPKAttribute());

		if (newSearchAction == null) {
			if (fieldName.equalsIgnoreCase(dsOption.getCxPKAttribute()))
				newSearchAction = new ISearchActionsAdapter(showInPopup);
			else
				newSearchAction = new ISearchActionsAdapter(fieldName,
						showInPopup);
		}

		this.searchAction = newSearchAction;

		DataSourceField dsDisplayField = dsOption.getField(displayFieldName);
		
		// Because && binds tighter than ||, the second branch covers a TEXT field or a missing
		// field. Any other type keeps the inherited editor and alignment.
		if (dsDisplayField!=null && dsDisplayField.getType() == FieldType.FLOAT) {
			CXDoubleListField doubleListField = new CXDoubleListField(dsOption,displayFieldName);
			doubleListField.setWidth("*");
			setPickListFields(doubleListField);
			setTextAlign(Alignment.RIGHT);
			
			// Copies the list field's decimal pad onto the item so the formatters below use it;
			// they use 2 when the item has none.
			setDecimalPad(doubleListField.getDecimalPad());
			
			setEditorValueFormatter(new FormItemValueFormatter() {
				@Override
				public String formatValue(Object value, Record record,DynamicForm form, FormItem item) {
					if(value==null)
						return null;
					
					try {
						String javaValue = value.toString();
		                javaValue = javaValue.replaceAll("[\\s\\u00A0]+","");
						return CxfTraductClient.formatDouble(Double.parseDouble(javaValue),item.getDecimalPad()==null?2:item.getDecimalPad());
					} catch (Exception e) {
						return value.toString();
					}
				}				
			});
			// One formatter serves both editor and static display. It strips spaces and
			// non-breaking spaces, parses and reformats: "1 234.5" becomes "1234.5" and is passed
			// to formatDouble with the pad. If parsing fails, the raw text is returned unchanged.
			FormItemValueFormatter formatter = new FormItemValueFormatter() {			
				@Override
				public String formatValue(Object value, Record record,DynamicForm form, FormItem item) {
					if(value==null)
						return null;
					
					try {
						String javaValue = value.toString();						
		                javaValue = javaValue.replaceAll("[\\s\\u00A0]+","");
						return CxfTraductClient.formatDouble(Double.parseDouble(javaValue),item.getDecimalPad()==null?2:item.getDecimalPad());
					} catch (Exception e) {
						return value.toString();
					}
				}
			};
			setEditorValueFormatter(formatter);			
			
			setValueFormatter(formatter);
		} else if (dsDisplayField!=null && dsDisplayField.getType() == FieldType.TEXT || dsDisplayField==null ) { 
			setEditorProperties(new CXSelectItem());
			setTextAlign(Alignment.LEFT);
		}
	}

	@Override
	protected void doInit() {
		super.doInit();

		setOpenOnDownArrow(true);
		setOpenOnSpace(true);
		
		setTextBoxStyle(SEARCHITEMSTYLEEDIT);
		
		// The text box stays read-only even in edit mode (setInEditMode keeps it so), so typing
		// never changes the value directly.
		setAttribute("readOnly", true);

		clearIcon = new CXPickerIcon(PickerIcon.CLEAR, this);
		searchIcon = new CXPickerIcon(PickerIcon.SEARCH, this);

		viewIcon = new CXPickerIcon(CxfLookConstants.Pickers.INFO, this);

		setIcons(searchIcon, clearIcon);

		addDoubleClickHandler(new DoubleClickHandler() {

			public void onDoubleClick(DoubleClickEvent event) {

				// The cast requires the item to sit in a CXDynamicForm. In view mode a
				// double-click does nothing.
				if (((CXDynamicForm) event.getForm()).isInViewMode())
					return;

				// Only the edit style triggers a search, so the link and view styles set by
				// setInViewMode also block it.
				if (event.getItem().getTextBoxStyle()
						.equals(SEARCHITEMSTYLEEDIT))
					searchAction.doSearch(event.getItem());
			}
		});
		addKeyDownHandler(new KeyDownHandler() {
			public void onKeyDown(KeyDownEvent event) {

			}
		});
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

				// A null selection, for example after the value is emptied, is reported as a
				// clear. Otherwise the single selected record goes to doChanged.
				if (event.getItem().getSelectedRecord() == null)
					searchAction.doClear(event.getItem());
				else
					searchAction.doChanged(new Record[] { event.getItem()
							.getSelectedRecord() }, event.getItem());
			}
		});

	}

	public void onFormItemClick(FormItemIconClickEvent event) {

		if (searchAction == null)
			return;

		FormItem formItem = event.getItem();
		DynamicForm form = formItem.getForm();
		
		// The form is read from the item and null-checked, so an item outside any form falls to
		// the edit branch. Icons are matched by image source, so the three icons need distinct
		// sources.
		if (form != null && form instanceof CXDynamicForm && ((CXDynamicForm) form).isInViewMode()) {
			if (event.getIcon().getSrc().equals(viewIcon.getSrc())) {
				searchAction.doView(formItem);
			}
		} else {
			if (event.getIcon().getSrc().equals(clearIcon.getSrc())) {
				searchAction.doClear(formItem);
			} else if (event.getIcon().getSrc().equals(searchIcon.getSrc())) {
				searchAction.doSearch(formItem);
			}
		}
	}

	/**
	 * Added by setInViewMode only when the action does not use a popup, so clicking the
	 * link-styled text calls doLink.
	 */
	public void onClick(ClickEvent event) {
		if (searchAction == null)
			return;

		searchAction.doLink(event.getItem());
	};

	public void setInViewMode() {
		setTextBoxStyle(searchAction.getShowInPopup() ? SEARCHITEMSTYLEVIEW
				: SEARCHITEMSTYLELINK);
		// Down arrow and space no longer open the pick list, which setInEditMode turns back on.
		setOpenOnDownArrow(false);
		setOpenOnSpace(false);
		
		setAttribute("readOnly", true);

		// A zero-height list whose criteria ask for the item's own field to be null, hidden when
		// empty, keeps the drop-down out of view mode.
		setPickListHeight(0);
		// Before drawing, the editor type itself can switch to TextItem; after creation only the
		// editor properties are replaced.
		if (!isCreated()) {
			setAttribute("editorType", "TextItem");
			setEditorProperties(new TextItem());
		} else
			setEditorProperties(new TextItem());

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
			// For example, a field "id" equal to value field "id" becomes the display field name,
			// such as "label", so the form shows that value directly. The option source is cleared
			// and fetchMissingValues is off, so no lookup is made.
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
		setOpenOnDownArrow(true);
		setOpenOnSpace(true);
		setAttribute("readOnly", true);
		setCanFocus(true);
		// Sends pick-list fetches back through getPickListFilterCriteria so the forced criteria
		// return after view mode.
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
	 * Unlike the combo variant, the inherited criteria are not merged in. The list is filtered
	 * only by what the action forces, and returns null (no filter) once the key-bound view mode
	 * has cleared useCriteria.
	 */
	public Criteria getPickListFilterCriteria() {
		if (!useCriteria)
			return null;

		return searchAction.getForcedCriteria(this);

	}
}
