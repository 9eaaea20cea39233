/*
 * Lists fields from a given data source and turns the selected row into a string for the callback.
 * initParams supplies the columns, the sort field, the attribute that is read, an optional prefix,
 * the "${P:...}" wrapping and the callback; a default adapter is used when it is null. A
 * double-click runs doSelect only when canSelect finds a selected row.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.business.CxfSelectFieldsDS;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.events.DoubleClickEvent;
import com.smartgwt.client.widgets.events.DoubleClickHandler;

public class WinSelectField extends WinSelect implements ClickHandler {

	protected IInitWinSelectField initParams;
	protected CXListGrid fieldsList;

	public WinSelectField(CxfSelectFieldsDS fieldsDS, IInitWinSelectField initParams) {
		super(null, 480, 350);

		// A null initParams is replaced by the adapter, so later calls on initParams always have
		// an object.
		this.initParams = initParams != null ? initParams : new IInitWinSelectFieldAdapter();

		this.fieldsList = new CXListGrid();
		this.fieldsList.setShowFilterEditor(true);
		this.fieldsList.setFilterOnKeypress(true);

		this.fieldsList.setDataSource(fieldsDS);
		this.fieldsList.setAutoFetchData(true);

		this.fieldsList.setFields(this.initParams.getColumns());
		this.fieldsList.setSortField(this.initParams.getOrderBy());

		this.fieldsList.setHeight("100%");
		this.fieldsList.setWidth("100%");

		this.fieldsList.addDoubleClickHandler(new DoubleClickHandler() {

			@Override
			public void onDoubleClick(DoubleClickEvent event) {
				// A double-click on a header or an empty area selects nothing, so canSelect keeps
				// doSelect from reading a null record.
				if (canSelect()) {
					doSelect();
				}
			}
		});

		this.addItem(this.fieldsList);
	}

	@Override
	protected boolean canSelect() {
		if (this.fieldsList.getSelectedRecord() != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void doSelect() {
		// With prefix "order", value "amount" and formatting on, the result is
		// "${P:order.amount}"; with no prefix and formatting off it is just "amount".
		StringBuilder sb = new StringBuilder();
		if (this.initParams.formatField()) {
			sb.append("${P:");
		}
		// This requires a selected record, which canSelect checks before the double-click path
		// calls here.
		String selectValue = this.fieldsList.getSelectedRecord().getAttribute(this.initParams.getSelectField());

		if (this.initParams.getPrefixForSelectField() != null) {
			sb.append(this.initParams.getPrefixForSelectField());
			sb.append(".");
		}
		sb.append(selectValue);
		if (this.initParams.formatField()) {
			sb.append("}");
		}

		if (this.initParams.getCallback() != null) {
			this.initParams.getCallback().execute(sb.toString());
		}

		super.doSelect();
	}

	/**
	 * Lets callers read the whole selected row, not just the one formatted attribute.
	 */
	public Record getSelected() {
		return this.fieldsList.getSelectedRecord();
	}
}
