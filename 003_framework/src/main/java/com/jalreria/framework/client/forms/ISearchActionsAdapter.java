/*
 * Links a search form item to a data source: doSearch opens a selection window, and doChanged
 * copies the picked record into the values manager of the item's form. doClear empties those
 * values, doView opens a detail window for the stored key, and doLink publishes a view action on
 * the event bus. Values go to the foreignKey and foreignTitle fields when a foreign key was given,
 * and otherwise to the data source's own table fields and title attribute. Each action finds its
 * data source from the object name derived from the item's value field, falling back to its field
 * name. The null-returning hooks and searchOpenMode configure the selection window.
 */
package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.IPopupActionsAdapter;
import com.jalreria.framework.client.views.IViewInitialisationAdapter;
import com.jalreria.framework.client.windows.WinSelectFromView;
import com.jalreria.framework.client.windows.WinShowDetail;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.events.ChangeEvent;

import java.util.Collection;
import java.util.Map;

/**
 * Default implementation of the methods allowing the interaction between the
 * user and the data model when querying a data source from a search field; it
 * provides basic implementations to handle the linking between an external form
 * (ValuesManager) and the searching itself.
 */
@SuppressWarnings("cast")
public class ISearchActionsAdapter implements ISearchActions {
	/**
	 * When non-null, the selected primary key is written to this form field and doClear, doView
	 * and doLink read or clear it there; when null, the data source's own fields are used instead.
	 */
	private String foreignKey;
	/**
	 * Receives the selected record's title attribute in foreign-key mode; may be null, in which
	 * case doClear skips it.
	 */
	private String foreignTitle;
	/**
	 * Only returned by getShowInPopup; the selection window opened by doSearch gets true from its
	 * own adapter regardless of this flag.
	 */
	private boolean showInPopup;
	/**
	 * Passed to the selection window as its open mode; changed only through the two fluent
	 * setters.
	 */
	private int searchOpenMode = 5;

	public ISearchActionsAdapter() {
		this(null, null, false);
	}

	public ISearchActionsAdapter(boolean showInPopup) {
		this(null, null, showInPopup);
	}

	public ISearchActionsAdapter(String foreignKey) {
		this(foreignKey, null, false);
	}

	public ISearchActionsAdapter(String foreignKey, boolean showInPopup) {
		this(foreignKey, null, showInPopup);
	}

	public ISearchActionsAdapter(String foreignKey, String foreignTitle) {
		this(foreignKey, foreignTitle, false);
	}

	/**
	 * All shorter constructors delegate here, defaulting a missing key or title to null and the
	 * popup flag to false.
	 */
	public ISearchActionsAdapter(final String foreignKey, final String foreignTitle, final boolean showInPopup) {
		this.foreignKey = foreignKey;
		this.foreignTitle = foreignTitle;
		this.showInPopup = showInPopup;
	}

	@Override
	public void doSearch(final FormItem searchItem) {
		// The value field wins over the field name, the same rule every other method uses to
		// locate the data source.
		final String fieldName = (searchItem.getValueField() == null) ? searchItem.getFieldName()
				: searchItem.getValueField();
		// The hooks are called through these anonymous adapters, so subclass overrides of
		// getForcedCriteria, getInitialValues and getDisabledValues take effect when the window
		// asks for them.
		new WinSelectFromView(searchItem, fieldName,
				new IViewInitialisationAdapter() {
					@Override
					public boolean getShowInPopup() {
						return true;
					}

					@Override
					public int getOpenMode() {
						return searchOpenMode;
					}

					@Override
					public AdvancedCriteria getListForcedCriteria() {
						return getForcedCriteria(searchItem);
					}

					@Override
					public Map<String, Object> getFormInitialValues() {
						return getInitialValues(searchItem);
					}

					@Override
					public Collection<String> getFormDisabledValues() {
						return getDisabledValues();
					}
				}, new IPopupActionsAdapter() {
					@SuppressWarnings("synthetic-access")
					@Override
					public void doSelect(final Record[] selRecords) {
						// This guard ensures doChanged always receives at least one record, since
						// it reads index 0.
						if ((selRecords == null) || (selRecords.length == 0)) {
							CxfClientUtils.say(CxfTraductClient.getString("all.selectALine"));
							return;
						}

						// Values are copied before the change notification so that listeners see
						// the new selection.
						ISearchActionsAdapter.this.doChanged(selRecords, searchItem);

						final ValuesManager theVM = (searchItem.getForm() == null) ? null : (ValuesManager) searchItem
								.getForm().getValuesManager();
						// Only a CXValuesManager receives the change notification; a plain
						// ValuesManager is updated silently.
						if ((theVM != null) && (theVM instanceof CXValuesManager)) {
							((CXValuesManager) theVM).triggerOnChange(searchItem.getName());
						}
					}
				});
	}

	@SuppressWarnings("null")
	@Override
	public void doChanged(final Record[] selRecords, final FormItem searchItem) {
		String searchedProperty = searchItem.getFieldName();
		if (searchItem.getValueField() != null) {
			searchedProperty = searchItem.getValueField();
		}
		String objectName = CxfSharedUtils.getObjectNameForField(searchedProperty);
		CxfGwtRpcDataSource ds = CxfDSUtils.getDSFactory(objectName).getDS();
		ValuesManager theVM = (searchItem.getForm() == null ? null : (ValuesManager) searchItem.getForm()
				.getValuesManager());
		// Without a values manager only the item itself is updated, and only when the primary key
		// is an Integer; any other key type leaves the item unchanged.
		if (theVM == null) {
			Object pkValue = ds.getCxPKValue(selRecords[0]);
			if (pkValue instanceof Integer) {
				searchItem.setValue((Integer) pkValue);
			}
			return;
		}
		// Without a foreign key, the table fields and the title attribute are copied under their
		// own names.
		if (foreignKey == null) {
			ds.copyTableOnly(selRecords[0], theVM);
			ds.copyValue(selRecords[0], ds.getCxTitleAttribute(), theVM, ds.getCxTitleAttribute());
		} else {
			// In foreign-key mode the primary key lands in foreignKey and the title in
			// foreignTitle.
			ds.copyValue(selRecords[0], ds.getCxPKAttribute(), theVM, foreignKey);
			ds.copyValue(selRecords[0], ds.getCxTitleAttribute(), theVM, foreignTitle);
		}
	}

	@Override
	public void doClear(final FormItem searchItem) {
		final ValuesManager theVM = (ValuesManager) searchItem.getForm().getValuesManager();
		// Without a values manager only the item is emptied and no change notification is sent.
		if (theVM == null) {
			searchItem.setValue((String) null);
			return;
		}
		// Foreign-key mode clears just the key and the optional title field.
		if (foreignKey != null) {
			theVM.setValue(foreignKey, (String) null);
			if (foreignTitle != null) {
				theVM.setValue(foreignTitle, (String) null);
			}
		} else {
			String searchedProperty = searchItem.getFieldName();
			if (searchItem.getValueField() != null) {
				searchedProperty = searchItem.getValueField();
			}
			String objectName = CxfSharedUtils.getObjectNameForField(searchedProperty);
			CxfGwtRpcDataSource ds = CxfDSUtils.getDSFactory(objectName).getDS();
			// Otherwise the table fields, the item's own field and the title attribute are all
			// cleared.
			ds.clearTableOnly(theVM);
			theVM.setValue(searchItem.getFieldName(), (String) null);
			theVM.setValue(ds.getCxTitleAttribute(), (String) null);
		}
		if (theVM instanceof CXValuesManager) {
			((CXValuesManager) theVM).triggerOnChange(searchItem.getName());
		}
	}

	@Override
	public void doView(final FormItem searchItem) {
		final ValuesManager theVM = (ValuesManager) searchItem.getForm().getValuesManager();
		if (theVM == null) {
			return;
		}
		String searchedProperty = searchItem.getFieldName();
		if (searchItem.getValueField() != null) {
			searchedProperty = searchItem.getValueField();
		}
		String objectName = CxfSharedUtils.getObjectNameForField(searchedProperty);
		CxfGwtRpcDataSource ds = CxfDSUtils.getDSFactory(objectName).getDS();
		String pkProperty = ds.getCxPKAttribute();
		// The key is read from foreignKey when set, else from the data source's key attribute, but
		// the detail window is always keyed by pkProperty; a null value opens nothing.
		Object value = theVM.getValue((foreignKey != null) ? foreignKey : pkProperty);
		if (value == null) {
			return;
		}
		new WinShowDetail(searchItem, pkProperty, value);
	}

	@Override
	public void doLink(final FormItem searchItem) {
		final ValuesManager theVM = (ValuesManager) searchItem.getForm().getValuesManager();
		if (theVM == null) {
			return;
		}
		String searchedProperty = searchItem.getFieldName();
		if (searchItem.getValueField() != null) {
			searchedProperty = searchItem.getValueField();
		}
		String objectName = CxfSharedUtils.getObjectNameForField(searchedProperty);
		CxfGwtRpcDataSource ds = CxfDSUtils.getDSFactory(objectName).getDS();
		String pkProperty = ds.getCxPKAttribute();
		Object value = theVM.getValue((foreignKey != null) ? foreignKey : pkProperty);
		if (value == null) {
			return;
		}
		// Only objects with a registered view factory can be linked: the action is published, then
		// the window holding the form, if any, is destroyed.
		if (CxfDSUtils.getViewFactory(objectName) != null) {
			CxfEventBus.publishViewAction(objectName, value);
			Window parentWindow = CxfClientUtils.getParentWindow(searchItem.getForm());
			if (parentWindow != null) {
				parentWindow.destroy();
			}
		} else {
			CxfClientUtils.say("doLink for " + pkProperty + " not implemented !");
		}
	}

	@SuppressWarnings("unused")
	@Override
	public AdvancedCriteria getForcedCriteria(final FormItem searchItem) {
		// Default hook adds no forced criteria to the selection list; override it to restrict
		// doSearch results.
		return null;
	}

	@SuppressWarnings("unused")
	@Override
	public Map<String, Object> getInitialValues(final FormItem searchItem) {
		return null;
	}

	@Override
	public Collection<String> getDisabledValues() {
		return null;
	}

	@Override
	public boolean getShowInPopup() {
		return showInPopup;
	}

	@SuppressWarnings("unused")
	@Override
	public void doBeforeChanged(final ChangeEvent event) {
	}

	/**
	 * Returns this so the setter can be chained onto the constructor.
	 */
	public ISearchActionsAdapter setSearchOpenModeToList() {
		searchOpenMode = 3;
		return this;
	}

	public ISearchActionsAdapter setSearchOpenMode(int openMode) {
		searchOpenMode = openMode;
		return this;
	}
}
