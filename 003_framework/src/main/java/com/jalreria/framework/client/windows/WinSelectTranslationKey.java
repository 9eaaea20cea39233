/*
 * Lets the user edit one translation key's value in every language and save them all at once. The
 * constructor fetches the key's existing translations and indexes them by language abbreviation.
 * It then fetches all languages, copies each matching value onto its language record and shows the
 * records in an editable grid. On confirmation, pending grid edits are committed first. The rows
 * are then sent to the server as a language-to-value map, and on success the connected user's
 * value is registered as a client message, handed to the callback and the window is marked for
 * destroy.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxsInternationalizationDS;
import com.jalreria.framework.client.business.CxsLangueDS;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.listgrid.CXFlagListField;
import com.jalreria.framework.client.listgrid.CXTextAreaListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.smartgwt.client.core.Function;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.RecordList;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGridField;

import java.util.HashMap;
import java.util.Map;

public class WinSelectTranslationKey extends WinSelect implements ClickHandler {

	private CXListGrid translationGrid;
	/**
	 * Used as the fetch criterion, as the key saved on the server and as the message key
	 * registered after saving.
	 */
	private final String key;
	/**
	 * May be null; saveTranslation only invokes it when set.
	 */
	private final IStringCallback callback;

	public WinSelectTranslationKey(final String key, IStringCallback callback) {
		super(null, 500, 300);
		this.key = key;
		this.callback = callback;

		translationGrid = new CXListGrid();
		translationGrid.setFields(new ListGridField[] {
				new CXFlagListField(CxsLangueDS.getInstance(), "cxsLan_abreviation"),
				new CXTextListField(CxsLangueDS.getInstance(), "cxsLan_description", 75, true, false),
				new CXTextAreaListField(CxsInternationalizationDS.getInstance(), "cxsInt_value") });
		translationGrid.setCanEdit(true);
		translationGrid.setEditEvent(ListGridEditEvent.CLICK);

		addItem(translationGrid);

		// The language fetch is started inside this fetch's success handler so translationMap is
		// complete before any language record reads it.
		CxsInternationalizationDS.getInstance().fetchData(
			new AdvancedCriteria("cxsInt_key", OperatorId.EQUALS, key),
			new CxfDSCallback() {
				@Override
				protected void doOnSuccess(DSResponse response) {
					final Map<String, String> translationMap = new HashMap<>();
					// With no data the map stays empty, so every language still appears, just
					// without a value.
					if (response.getData() != null) {
						for (Record translation : response.getData()) {
							// A HashMap put overwrites, so if two translations share a language
							// the later one in the response wins.
							translationMap.put(translation.getAttribute("cxsInt_langue"), translation.getAttribute("cxsInt_value"));
						}
					}

					CxsLangueDS.getInstance().fetchData(null,
						new CxfDSCallback() {
							@Override
							protected void doOnReturnData(Record[] data) {
								for (Record record : data) {
									String langueAbr = record.getAttribute("cxsLan_abreviation");
									// Languages without a translation get no cxsInt_value; e.g.
									// translations {fr: "Bonjour"} with languages fr and en give a
									// fr row showing "Bonjour" and an empty en row.
									if (translationMap.containsKey(langueAbr)) {
										record.setAttribute("cxsInt_value", translationMap.get(langueAbr));
									}
								}
								translationGrid.setData(data);
							}
						});
				}
			});
	}

	/**
	 * Builds the map from every grid row, so a language whose value was never entered maps to null
	 * rather than being left out.
	 */
	private synchronized Map<String, String> getI18nMap() {
		Map<String, String> result = new HashMap<>();

		RecordList dataAsRecordList = translationGrid.getDataAsRecordList();
		for (int i = 0; i < dataAsRecordList.getLength(); i++) {
			Record record = dataAsRecordList.get(i);
			result.put(record.getAttribute("cxsLan_abreviation"),
					   record.getAttribute("cxsInt_value"));
		}

		return result;
	}

	@Override
	protected void doSelect() {
		// Without pending edits the grid data is already current; otherwise saveAllEdits must
		// commit them first so getI18nMap reads the edited values, hence the save runs in its
		// callback.
		if (!translationGrid.hasChanges()) {
			saveTranslation();
			return;
		}

		translationGrid.saveAllEdits(
			new Function() {
				@Override
				public void execute() {
					saveTranslation();
				}
			});
	}

	private void saveTranslation() {
		final Map<String, String> i18nMap = getI18nMap();
		CxsInternationalizationDS.getInstance().getServiceAsync().saveKey(key, i18nMap,
				new CxfAsyncCallback<Void>() {
					@Override
					protected void doOnSuccess(Void result) {
						// Null when the user's language has no entry in the map; that null is then
						// registered and passed to the callback.
						String value = i18nMap.get(CxfClientUtils.getConnectedUser().getLangueAbrev());
						CxfTraductClient.addMessage(key, value);
						if (callback != null) {
							callback.execute(value);
						}
						// Reached only on success, so a failed save leaves the window open with
						// the edits intact.
						markForDestroy();
					}
				});
	}

}
