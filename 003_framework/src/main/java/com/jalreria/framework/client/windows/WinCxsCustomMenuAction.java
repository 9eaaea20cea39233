/*
 * Form window for a custom menu entry: a folder gets a title and an icon field, while an action
 * also gets a required action text with a search picker and a filter field. The fields are built
 * in a deferred command, and the title, initial values and callback go to WinSelectProperties.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.business.CxsCustomTableDS;
import com.jalreria.framework.client.forms.CXPickerIcon;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.google.gwt.core.client.Scheduler;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.PickerIcon;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemIconClickEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Saisie des informations d'une action manuelle personnalisée
 * 
 */
public class WinCxsCustomMenuAction extends WinSelectProperties {

	/**
	 * Chooses between the folder layout and the action layout; only the deferred command in
	 * doInitForm reads it.
	 */
	private final boolean isFolder;

	/**
	 * Constructeur pour saisie d'une action
	 * 
	 * @param initValues
	 * @param callback
	 */
	public WinCxsCustomMenuAction(String title, Map<String, Object> initValues, IMapCallback callback) {
		// Shorthand for an action entry rather than a folder.
		this(title, false, initValues, callback);
	}

	/**
	 * Constructeur complet
	 * 
	 * @param isFolder
	 * @param initValues
	 * @param callback
	 */
	public WinCxsCustomMenuAction(String title, boolean isFolder, Map<String, Object> initValues, IMapCallback callback) {
		super(title, 0, initValues, callback, 400, 200);
		this.isFolder = isFolder;
	}

	@Override
	protected void doInitForm() {

		// Formulaire
		theForm.setWidth(300);
		theForm.setNumCols(2);

		// Deferred commands run after the current call stack has finished, which includes this
		// constructor, so isFolder holds its assigned value when the field list is built.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {

				// Titre d'action
				List<FormItem> fields = new ArrayList<FormItem>();
				fields.add(new CXTextItem("ma_title", CxfTraductClient.getString("all.titre")));

				if (!isFolder) {

					// Action
					CXTextAreaItem actionItem = new CXTextAreaItem(CxsCustomTableDS.getInstance(), "ma_action", "4");
					actionItem.setTitle(CxfTraductClient.getString("all.titre"));

					PickerIcon searchIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler() {
						@Override
						public void onFormItemClick(FormItemIconClickEvent event) {
							final FormItem item = event.getItem();

							// The picker opens an object selection window; an empty result is
							// ignored, otherwise only the text before the first dot is kept, e.g.
							// "Client.name" gives "Client", and a value without a dot is used as
							// is.
							new WinSelectAppObject(new IStringCallback() {
								@Override
								public void execute(String property) {
									if (!property.isEmpty()) {
										if (property.contains(".")) {
											item.setValue(property.substring(0, property.indexOf(".")));
										} else {
											item.setValue(property);
										}
									}
								}
							});
						}

					});
					actionItem.setIcons(searchIcon);

					fields.add(actionItem);
				}

				// Icone
				fields.add(new CXTextItem("ma_icon", CxfTraductClient.getString("all.icon")));

				if (!isFolder) {

					// Filtre
					fields.add(new CXTextItem("ma_filter", CxfTraductClient.getString("all.filter")));
				}

				// Required flags are set on the items fetched back from the form after setFields;
				// the action item exists only for non-folders, hence the same test again.
				theForm.setFields(fields);
				theForm.getItem("ma_title").setRequired(true);

				if (!isFolder) {
					theForm.getItem("ma_action").setRequired(true);
				}
			}
		});
	}

}
