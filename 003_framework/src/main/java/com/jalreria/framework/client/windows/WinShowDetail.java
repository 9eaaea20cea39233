/*
 * Opens a popup window showing a single record's detail view, chosen from an object name that
 * comes either from a primary-key property name or from a data source. Every constructor but one
 * ends in doBuildUI, which sets the window title from the open mode, looks up the views factory
 * for the object and asks it for a detail view. It then calls addTheView, which installs a handler
 * that retitles the window as the view changes mode and forwards successful create and edit events
 * to the optional callbacks. If no object name or factory is found, the window keeps its title but
 * holds no view.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.menus.CXMainAction;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IAllViewsFactory;
import com.jalreria.framework.client.views.IDetailViewAction;
import com.jalreria.framework.client.views.IDetailViewActionAdapter;
import com.jalreria.framework.client.views.IDetailViewInitPopupAdapter;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.smartgwt.client.data.Record;

import java.util.Collection;
import java.util.Map;

public class WinShowDetail extends WinShow {

	/**
	 * Stays null when doBuildUI returns early, so every later use outside construction must check
	 * for null.
	 */
	CxfDetailViewObject theView;
	private IVoidCallback createCallback;
	private IVoidCallback editCallback;

	/**
	 * Opens in mode 0, which falls to the view title branch, with update allowed and delete
	 * hidden.
	 */
	public WinShowDetail(Object sourceItem, String pkProperty, Object pkValue) {
		this(sourceItem, pkProperty, pkValue, 0, true, null, null, null);
	}

	public WinShowDetail(String pkProperty, Object pkValue, int openMode) {
		this(null, pkProperty, pkValue, openMode, true, null, null, null);
	}

	public WinShowDetail(String pkProperty, Object pkValue, int openMode, Collection<String> disabledValues) {
		this(null, pkProperty, pkValue, openMode, true, null, null, disabledValues);
	}

	public WinShowDetail(String pkProperty, int openMode, Record initialValues) {
		this(null, pkProperty, null, openMode, true, initialValues, null, null);
	}

	public WinShowDetail(String pkProperty, int openMode, Record initialValues, Map<String, String> params,
		Collection<String> disabledValues) {
		this(null, pkProperty, null, openMode, true, initialValues, params, disabledValues);
	}

	/**
	 * Wraps a detail view that already exists, skipping the title and factory lookup, so the title
	 * stays whatever the base window sets until the view enters a mode.
	 */
	public WinShowDetail(CxfDetailViewObject detailView) {
		super(null);
		this.theView = detailView;
		addTheView();
	}

	/**
	 * The object name is derived only when pkProperty has at least six characters; a shorter one
	 * leaves it null, so the window opens titled but empty. pkProperty must not be null, since
	 * length() is called on it.
	 */
	public WinShowDetail(Object sourceItem, String pkProperty, Object pkValue, int openMode, boolean canUpdate,
							Record initialValues, Map<String, String> params, Collection<String> disabledValues) {
		super(sourceItem);

		String objectName = null;
		if (pkProperty.length() >= 6) {
			objectName = CxfSharedUtils.getObjectNameForField(pkProperty);
		}

		doBuildUI(null, objectName, pkValue, openMode, canUpdate, false, initialValues, params, disabledValues);
	}

	public WinShowDetail(CxfGwtRpcDataSource ds, Object pkValue, int openMode, Record initialValues) {
		this(ds, pkValue, openMode, true, false, initialValues);
	}

	public WinShowDetail(CxfGwtRpcDataSource ds, Object pkValue, int openMode, boolean canUpdate, boolean canDelete,
							Record initialValues) {
		super(null);

		String objectName = (ds != null) ? ds.getCxObjectName() : null;
		doBuildUI(ds, objectName, pkValue, openMode, canUpdate, canDelete, initialValues, null, null);
	}

	public WinShowDetail(CxfGwtRpcDataSource ds, Object pkValue, int openMode, Record initialValues,
							Map<String, String> params) {
		super(null);

		String objectName = (ds != null) ? ds.getCxObjectName() : null;
		doBuildUI(ds, objectName, pkValue, openMode, true, false, initialValues, params, null);
	}

	/**
	 * When ds is given, the factory builds the view on that data source; otherwise it builds it
	 * from the primary key alone.
	 */
	private void doBuildUI(CxfGwtRpcDataSource ds, String objectName, Object pkValue, int openMode,
							boolean canUpdate, boolean canDelete, final Record initialValues,
							final Map<String, String> params, final Collection<String> disabledValues) {

		// Modes 1 and 4 open a creation form, 2 an update form, 5 a search form; anything else is a view
		if (openMode == 1 || openMode == 4) {
			setTitle(CxfTraductClient.getString("all.create"));
		}
		else if (openMode == 2) {
			setTitle(CxfTraductClient.getString("all.update"));
		}
		else if (openMode == 5) {
			setTitle(CxfTraductClient.getString("all.titreSearch"));
		}
		else {
			setTitle(CxfTraductClient.getString("all.view"));
		}

		// Without an object or factory there is no view, so addTheView is skipped and theView
		// stays null.
		if (objectName == null) {
			return;
		}

		IAllViewsFactory tabViewFactory = CxfDSUtils.getAllViewsFactory(objectName);
		if (tabViewFactory == null) {
			return;
		}

		// Hands the constructor arguments to the view lazily: each getter returns what was
		// captured here, with null standing for no initial values, no open parameters or no
		// disabled fields.
		IDetailViewInitPopupAdapter initViewHandler = new IDetailViewInitPopupAdapter() {
			@Override
			public Map<String, Object> getFormInitialValues() {
				if (initialValues != null) {
					// Converts the record into a plain map of field values for the form.
					return initialValues.toMap();
				}
				return null;
			}

			@Override
			public CXMainAction.Parameters getFormOpenParameters() {
				if (params == null) {
					return null;
				}
				return new CXMainAction.Parameters(params);
			}

			@Override
			public boolean getFormShowUpdate() {
				return canUpdate;
			}

			@Override
			public boolean getFormShowDelete() {
				return canDelete;
			}

			@Override
			public Collection<String> getFormDisabledValues() {
				return disabledValues;
			}
		};

		if (ds != null) {
			theView = tabViewFactory.getDetailViewFactory().getDetailView(ds, pkValue, openMode, initViewHandler);
		}
		else {
			theView = tabViewFactory.getDetailViewFactory().getDetailView(pkValue, openMode, initViewHandler);
		}
		addTheView();
	}

	/**
	 * Must run only once theView is set, since it dereferences the view immediately.
	 */
	public void addTheView() {
		// The adapter is built on the view's own data source, so titles computed below use that
		// source's title field.
		theView.setActionHandler(new IDetailViewActionAdapter(theView.getDS()) {

			@Override
			public void doEnterViewMode(Record currentRecord) {
				WinShowDetail.this.setTitle(CxfTraductClient.getString("all.view") + " "
									+ theView.getDS().getCxTitleValue(currentRecord));
			}

			@Override
			public void doEnterEditMode(Record currentRecord) {
				// Unlike view mode, the record's title value is passed into the translated pattern
				// rather than appended after a space.
				WinShowDetail.this.setTitle(CxfTraductClient.getString("all.titreEdit", theView.getDS().getCxTitleValue(
									currentRecord)));
			}

			@Override
			public void doEnterNewMode() {
				WinShowDetail.this.setTitle(CxfTraductClient.getString("all.titreNew", theView.getDS().getCxObjectTitle()));
			}

			@Override
			public void doAfterEditOK(Record currentRecord) {
				executeAfterEditOK(currentRecord);
			}

			@Override
			public void doAfterCreateOK(Record currentRecord) {
				executeAfterCreateOK(currentRecord);
			}
		});

		theView.setHeight100();
		theView.setWidth100();

		addItem(theView);
		// The window takes the view's minimum popup size after the view has been added.
		setWidth(theView.getMinPopupWidth());
		setHeight(theView.getMinPopupHeight());
	}

	/**
	 * Runs after the view reports a successful create; the record is not passed on, and nothing
	 * happens if no callback was set.
	 */
	protected void executeAfterCreateOK(Record currentRecord) {
		if (createCallback != null) {
			createCallback.execute();
		}
	}

	protected void executeAfterEditOK(Record currentRecord) {
		if (editCallback != null) {
			editCallback.execute();
		}
	}

	/**
	 * Does nothing when no view was built, so calling it on an empty window is harmless.
	 */
	public void setActionHandler(IDetailViewAction dvAction) {
		if (theView != null) {
			theView.setActionHandler(dvAction);
		}
	}

	public void setCreateCallback(IVoidCallback createCallback) {
		this.createCallback = createCallback;
	}

	public void setEditCallback(IVoidCallback editCallback) {
		this.editCallback = editCallback;
	}
}
