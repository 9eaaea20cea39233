/*
 * Edits the application's password strategy. The strategy is stored as one configuration entry
 * keyed "cxf.auth.passwordStrategy", whose value packs a radio option and a number as
 * "option;number". On start the view fetches that entry and splits its value into two form fields;
 * when no entry exists, it prepares a new one with both fields at "0" and an ADD save. On OK it
 * joins the fields back into the stored value and submits. A change handler shows or hides the
 * number field to match the chosen option.
 */
package com.jalreria.framework.client;

import com.jalreria.framework.client.business.CxsApplicationConfigDS;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXIntegerItem;
import com.jalreria.framework.client.forms.CXRadioGroupItem;
import com.jalreria.framework.client.forms.CXSubmitValuesHandler;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.DSOperationType;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;

import java.util.HashMap;
import java.util.Map;

public class CxfAppPasswordStrategyView extends CxfOKCancelView {
	private static final String DESCRIPTION = CxfAppPasswordStrategyView.class.getName();

	/**
	 * Form field names that decodeStrategie fills from the packed value and encodeStrategie reads
	 * back into it.
	 */
	private static final String CHANGE_PWD_OPTION = "changePwdOption";
	private static final String CHANGE_PWD_VALUE = "changePwdValue";

	public CxfAppPasswordStrategyView() {
		super(CxfTraductClient.getString("cxfAppPasswordStrategy"), CxsApplicationConfigDS.getInstance());
	}

	@Override
	protected Canvas doCreateForm(ValuesManager theVM) {
		CXDynamicForm form = new CXDynamicForm(theDS, theVM);
		form.setNumCols(3);
		form.setAutoWidth();

		// Vertical radio group whose choices come from the translations. Each change re-runs
		// onChangeOptionChange so the number field follows the selection.
		CXRadioGroupItem changeOptions = new CXRadioGroupItem(CHANGE_PWD_OPTION,
				CxfTraductClient.getString("cxfAppPasswordStrategy.options"));
		changeOptions.setValueMap(CxfTraductClient.getValueMap("cxfAppPasswordStrategy.options"));
		changeOptions.setVertical(true);
		changeOptions.addChangedHandler(new ChangedHandler() {
			@Override
			public void onChanged(ChangedEvent event) {
				onChangeOptionChange(event.getForm());
			}
		});
		changeOptions.setWrap(false);

		// Untitled integer field holding the count for the chosen option. It is hidden while
		// option "0" is selected.
		CXIntegerItem value = new CXIntegerItem(CHANGE_PWD_VALUE, "");
		value.setShowTitle(false);
		value.setVAlign(VerticalAlignment.BOTTOM);
		value.setWidth(40);

		form.setFields(changeOptions, value);

		return form;
	}

	@Override
	protected void doStartEdit(final ValuesManager vm) {
		CxsApplicationConfigDS.getInstance().fetchData(
				new AdvancedCriteria("cxsApc_key", OperatorId.EQUALS, "cxf.auth.passwordStrategy"),
				new CxfDSCallback() {

					@Override
					public void doOnSuccess(DSResponse response) {

						// Only the first fetched record is used. Its packed value is split into
						// the two form fields before editing, so the radio group and number show
						// the stored strategy.
						if (response.getData() != null && response.getData().length > 0) {
							Record fetchedRecord = response.getData()[0];

							decodeStrategie(fetchedRecord);

							vm.editRecord(fetchedRecord);
						} else {
							// No stored entry yet: a new record with the key and both fields at
							// "0" is edited. The save type is set to ADD so that submit creates
							// the entry.
							Map<String, String> initValues = new HashMap<String, String>();
							initValues.put("cxsApc_key", "cxf.auth.passwordStrategy");
							initValues.put(CHANGE_PWD_OPTION, "0");
							initValues.put(CHANGE_PWD_VALUE, "0");
							vm.editNewRecord(initValues);
							vm.setSaveOperationType(DSOperationType.ADD);
						}

						// Runs after either branch so the number field's visibility matches the
						// loaded option. The first member of the values manager is used as the
						// form.
						onChangeOptionChange(vm.getMembers()[0]);
					}

				});

	}

	@Override
	protected void doClickOK(ValuesManager vm) {
		// The handler is told whether this save adds a new entry, and showOK runs once the save
		// returns data.
		vm.addSubmitValuesHandler(new CXSubmitValuesHandler(vm.getSaveOperationType() == DSOperationType.ADD) {

			@Override
			protected void doOnReturnData(DSRequest request, Record[] result) {
				showOK();
			}
		});

		// Must run before submit, because it writes the packed value that is saved. For example,
		// option "2" with value "90" gives "2;90".
		encodeStrategie(vm);

		vm.submit();
	}

	private void onChangeOptionChange(DynamicForm theForm) {
		// Option "0" hides the number field. Options "1" and "2" show it, focus it, and set their
		// own vertical alignment and hint. Any other value leaves the field unchanged.
		String value = theForm.getValueAsString(CHANGE_PWD_OPTION);
		if ("0".equals(value)) {
			theForm.hideItem(CHANGE_PWD_VALUE);
		} else if ("1".equals(value)) {
			theForm.showItem(CHANGE_PWD_VALUE);
			theForm.getItem(CHANGE_PWD_VALUE).setVAlign(VerticalAlignment.CENTER);
			theForm.getItem(CHANGE_PWD_VALUE).setHint("utilisations");
			theForm.getItem(CHANGE_PWD_VALUE).focusInItem();
		} else if ("2".equals(value)) {
			theForm.showItem(CHANGE_PWD_VALUE);
			theForm.getItem(CHANGE_PWD_VALUE).setVAlign(VerticalAlignment.BOTTOM);
			theForm.getItem(CHANGE_PWD_VALUE).setHint("jours");
			theForm.getItem(CHANGE_PWD_VALUE).focusInItem();
		}
	}

	private void decodeStrategie(Record theRecord) {
		// A missing value, or one that does not split into exactly two parts, leaves the form
		// fields unset. Java's split drops trailing empty parts, so "1;" yields one part and is
		// skipped, while "1;5" sets option "1" and value "5".
		if (theRecord.getAttributeAsString("cxsApc_value") == null)
			return;
		String[] values = theRecord.getAttributeAsString("cxsApc_value").split(";");
		if (values.length != 2)
			return;
		theRecord.setAttribute(CHANGE_PWD_OPTION, values[0]);
		theRecord.setAttribute(CHANGE_PWD_VALUE, values[1]);
	}

	private void encodeStrategie(ValuesManager vm) {
		StringBuilder strValue = new StringBuilder();
		strValue.append(vm.getValueAsString("changePwdOption")).append(";")
				.append(vm.getValueAsString("changePwdValue"));
		vm.setValue("cxsApc_value", strValue.toString());
	}

	public static class Factory implements IViewFactory {
		private String id;

		@Override
		public Canvas create(IViewInitialisation viewParams, IViewAction viewAction) {
			CxfAppPasswordStrategyView view = new CxfAppPasswordStrategyView();
			// getID returns the ID of the most recent view built by create, and null before the
			// first call.
			id = view.getID();
			return view;
		}

		@Override
		public String getID() {
			return id;
		}

		@Override
		public String getDescription() {
			return DESCRIPTION;
		}
	}

}
