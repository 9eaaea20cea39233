/*
 * Builds the edit form for a universe: a name, one checkbox per universe option whose modules are
 * installed, and a grid listing every object with an optional filter restriction per row. On load,
 * the stored restrictions list is split into option entries, which tick the checkboxes, and object
 * entries, which are turned back into filter criteria on the matching grid rows. Before save, the
 * grid rows and ticked options are serialized back into that list. Editing a row's filter opens a
 * FilterBuilder window that writes the criteria and its readable text onto the row. The grid is
 * hidden in search mode, and both load and save skip their work when it is hidden.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxsUniversDS;
import com.jalreria.framework.client.data.ObjectRightsRecord;
import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXSpacerItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.ExtensionViewFactory;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.widgets.CXHLayoutSpacer;
import com.jalreria.framework.client.widgets.CXListFooter;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.client.windows.IWinSelect;
import com.jalreria.framework.client.windows.WinSelectObject;
import com.jalreria.framework.client.windows.WinShowObject;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.ListGridComponent;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.FilterBuilder;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetailViewCxsUnivers extends CxfDetailViewObject {

	/**
	 * Grid of all objects, one row each; rows carry the restriction attributes cxsUnd_id,
	 * cxsUnd_criteria and cxsUnd_restriction between load, editing and save.
	 */
	public CXListGrid objectsList;

	public DetailViewCxsUnivers(Object objID, int openMode, IDetailViewInit initHandler) {
		this(CxsUniversDS.getInstance(), objID, openMode, initHandler);
	}
	
	public DetailViewCxsUnivers(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
		super(ds, objID, openMode, initHandler);
		if (CxfClientLog.isLogEnabled()) CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end");
	}
	
	public static class Factory implements IDetailViewFactory {
		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsUnivers(objID, openMode, initHandler);
		}
		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsUnivers(ds, objID, openMode, initHandler);
		}
	}

	/**
	 * Also lets a registered "cxsUnivers" extension add its own sections to the stack before it is
	 * placed in the layout.
	 */
	@Override
	protected Canvas createForm(int mode, Record theRecord) {

		HLayout formLayout = new HLayout();

		SectionStack sectionStack = new CXSectionStack();

		// Général
		
		SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
		firstSection.setResizeable(false);
		firstSection.setCanCollapse(true);
		
		List<FormItem> formItems = new ArrayList<FormItem>();
		formItems.add(new CXTextItem(listDS, "cxsUni_nom", "3"));
		formItems.add(new CXSpacerItem(4));
		
		// Each key is an option label key; each value is a comma-separated list of modules, and
		// the checkbox appears if any one of them is present.
		Map<String, String> universOptions = CxfSharedUtils.getUniversOptions();
		for (String option : universOptions.keySet()) {
			boolean isModulePresent = false;
			String[] modules = universOptions.get(option).split(",");
			for (String module : modules) {
				if (CxfClientUtils.isModulePresent(module)) {
					isModulePresent = true;
					break;
				}
			}
			if (isModulePresent) {
				// Drops the first seven characters, the length of "option.", so a key "option.abc"
				// gives the form field "abc".
				String fieldName = option.substring("option.".length());
				formItems.add(new CXCheckboxItem(fieldName, CxfTraductClient.getString(option)));
			}
		}
		
		CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
		form1.setWidth(800);
		form1.setNumCols(8);
		form1.setFields(formItems);
		firstSection.addItem(form1);
		
		
		// Per-cell record components are used so that only the buttonField column gets a widget, a
		// Filter button that opens the row's filter editor.
		objectsList = new CXListGrid(800, 500) {
			@Override
			protected Canvas createRecordComponent(final ListGridRecord record, Integer colNum) {
				if ("buttonField".equals(getFieldName(colNum))) {
					IButton button = new IButton();
					button.setHeight(18);
					button.setWidth(65);
					button.setTitle(CxfTraductClient.getString("button.filter"));
					button.addClickHandler(new ClickHandler() {
						public void onClick(ClickEvent event) {
							changeShowFilter(record);
						}
					});
					return button;
				} else {
					return null;
				}
			}
		};
		// objectName is the key used to find the row's data source and to match stored
		// restrictions; cxsUnd_restriction shows the readable text of the filter.
		ListGridField[] colonnes = new ListGridField[4];
		colonnes[0] = new CXTextListField("objectName", "ObjectName", 150, false, false);
		colonnes[1] = new CXTextListField("objectLabel", "Object", 300);
		colonnes[2] = new CXTextListField("cxsUnd_restriction", "Restriction");
		colonnes[3] = new ListGridField("buttonField", " ", 80);
		objectsList.setFields(colonnes);
		objectsList.setShowRecordComponents(true);
		objectsList.setShowRecordComponentsByCell(true);
		objectsList.setWrapCells(true);
		objectsList.setFixedRecordHeights(false);
		objectsList.setShowAllRecords(true);
		// The footer count below is taken from this array's length, so it shows the number of
		// objects loaded here.
		ObjectRightsRecord[] data = ObjectRightsRecord.getData(false);
		objectsList.setData(data);
		objectsList.setSortField("objectLabel");

		// A hidden grid makes doOnFormDataLoaded and doBeforeSave skip restriction handling, so
		// search mode neither loads nor writes restrictions.
		if (isInModeSearch()) {
			objectsList.setVisible(false);
		}

		Label noLines = new Label("&nbsp;");
		noLines.setAutoHeight();
		noLines.setPadding(2);
		noLines.setContents(CxfTraductClient.getString("parListe.noLines", String.valueOf(data.length)));

		CXListFooter listControls = new CXListFooter();
		listControls.setMembers(noLines, new CXHLayoutSpacer());
		// Replaces the grid's default parts with header, body and the custom footer holding the
		// line count.
		objectsList.setGridComponents(ListGridComponent.HEADER, ListGridComponent.BODY, listControls);

		firstSection.addItem(objectsList);

		firstSection.setExpanded(true);
		sectionStack.addSection(firstSection);

		if (ExtensionViewFactory.exists("cxsUnivers")) {
			ExtensionViewFactory.get("cxsUnivers").extendCreateForm(this, sectionStack, currentVm, mode, theRecord);
		}

		formLayout.addMember(sectionStack);

		return formLayout;

	}


	/**
	 * Opens a filter editor built from the row's own object data source, preloaded with the row's
	 * current criteria if any.
	 */
	private void changeShowFilter(final ListGridRecord record) {
		String objectName = record.getAttribute("objectName");
		final FilterBuilder fb = CXDynamicForm.createFilterBuilder(CxfDSUtils.getDSFactory(objectName).getDS());
		if (record.getAttribute("cxsUnd_criteria") != null) {
			AdvancedCriteria criteria = new AdvancedCriteria(record.getAttributeAsJavaScriptObject("cxsUnd_criteria"));
			fb.setCriteria(criteria);
		}
		// In view mode the builder is disabled and shown read-only; otherwise a selection window
		// lets the user confirm new criteria.
		if (isInModeView()) {
			fb.setDisabled(true);
			new WinShowObject(fb, CxfTraductClient.getString(objectName), 700, 300);
		} else {
			new WinSelectObject(fb, CxfTraductClient.getString(objectName), 700, 300, new IWinSelect() {

				public boolean canSelect() {
					return true;
				}

				public void execute() {
					AdvancedCriteria criteria = fb.getCriteria();
					// A null criteria or one with no clauses clears both the stored criteria and
					// its display text, so the row counts as unrestricted on save.
					if (criteria == null || criteria.getCriteria() == null || criteria.getCriteria().length == 0) {
						record.setAttribute("cxsUnd_criteria", (JavaScriptObject)null);
						record.setAttribute("cxsUnd_restriction", (String)null);
					} else {
						record.setAttribute("cxsUnd_criteria", criteria.getJsObj());
						record.setAttribute("cxsUnd_restriction", criteria.getValues().toString());
					}
					// Redraws the row text and rebuilds the row's button component.
					objectsList.refreshRow(objectsList.getRecordIndex(record));
					objectsList.refreshRecordComponent(objectsList.getRecordIndex(record), objectsList.getFieldNum("buttonField"));
				}
			});
		}
	}

	/**
	 * Applies the loaded restrictions before the base hook runs, and only when the grid is shown
	 * and the value is present.
	 */
	@Override
	protected void doOnFormDataLoaded() {

		if (objectsList.isVisible() && currentVm.getValue("cxsUni_restrictions") != null) {
			Record[] dbRestrictions = currentVm.getValueAsRecordArray("cxsUni_restrictions");
			for (Record dbRestriction : dbRestrictions) {
				String objectName = dbRestriction.getAttribute("cxsUnd_objectName");
				// Entries named "option.…" stand for ticked options: the prefix is removed and the
				// matching checkbox field is set to true. Each entry must carry cxsUnd_objectName.
				if (objectName.startsWith("option.")) {
					String fieldName = objectName.substring("option.".length());
					currentVm.setValue(fieldName, true);
				} else {
					// Entries whose object name has no grid row are ignored.
					Record listRecord = objectsList.getDataAsRecordList().find("objectName", objectName);
					if (listRecord != null) {
						CxfGwtRpcDataSource objectDS = CxfDSUtils.getDSFactory(objectName).getDS();
						String serializedFilter = dbRestriction.getAttribute("cxsUnd_restriction");
						// The stored text is parsed by the object's own data source, then kept
						// both as a criteria object for editing and as display text.
						AdvancedCriteria criteria = objectDS.getCriteriaFromJSONServerCriteria(serializedFilter);
						listRecord.setAttribute("cxsUnd_id", dbRestriction.getAttributeAsInt("cxsUnd_id"));
						listRecord.setAttribute("cxsUnd_objectName", objectName);
						listRecord.setAttribute("cxsUnd_criteria", criteria.getJsObj());
						listRecord.setAttribute("cxsUnd_restriction", criteria.getValues().toString());
					}
				}
			}
			// Row attributes were changed directly, so the grid is asked to redraw.
			objectsList.markForRedraw();
		}

		super.doOnFormDataLoaded();
	}

	/**
	 * Rebuilds cxsUni_restrictions from scratch when the grid is shown, then defers to the base
	 * hook for the save result.
	 */
	@Override
	protected boolean doBeforeSave() {

		if (objectsList.isVisible()) {
			List<Record> arrRestrictions = new ArrayList<Record>();
			// Only rows with criteria produce an entry; rows without are left out of the saved
			// list.
			for (Record listRestriction : objectsList.getDataAsRecordList().toArray()) {
				if (listRestriction.getAttribute("cxsUnd_criteria") != null) {
					AdvancedCriteria criteria = new AdvancedCriteria(listRestriction
							.getAttributeAsJavaScriptObject("cxsUnd_criteria"));
					String objectName = listRestriction.getAttribute("objectName");
					CxfGwtRpcDataSource objectDS = CxfDSUtils.getDSFactory(objectName).getDS();
					// Serialized by the row's object data source, the reverse of the parse done on
					// load.
					String serializedFilter = objectDS.getJSONServerCriteriaFromCriteria(criteria);
					Record newRestriction = new Record();
					// Rows that came from stored data keep their cxsUnd_id; new ones are sent
					// without an id.
					if (listRestriction.getAttribute("cxsUnd_id") != null) {
						newRestriction.setAttribute("cxsUnd_id", listRestriction.getAttributeAsInt("cxsUnd_id"));
					}
					newRestriction.setAttribute("cxsUnd_objectName", objectName);
					newRestriction.setAttribute("cxsUnd_restriction", serializedFilter);
					arrRestrictions.add(newRestriction);
				}
			}

			// Every option key is checked here, including those whose checkbox was not shown; an
			// unset field yields no entry.
			Map<String, String> universOptions = CxfSharedUtils.getUniversOptions();
			for (String option : universOptions.keySet()) {
				String fieldName = option.substring("option.".length());
				// Boolean.valueOf is true only for the text "true" in any case, so other values
				// count as unticked.
				if (currentVm.getValue(fieldName) != null && Boolean.valueOf(currentVm.getValueAsString(fieldName))) {
					Record newRestriction = new Record();
					// The id of an option entry is found by matching its full key against the
					// restrictions of the loaded detailRecord.
					if (detailRecord != null && detailRecord.getAttribute("cxsUni_restrictions") != null) {
						Record[] dbRestrictions = detailRecord.getAttributeAsRecordArray("cxsUni_restrictions");
						if (dbRestrictions != null) {
							for (Record dbRestriction : dbRestrictions) {
								String objectName = dbRestriction.getAttribute("cxsUnd_objectName");
								if (objectName.equals(option)) {
									newRestriction.setAttribute("cxsUnd_id", dbRestriction.getAttributeAsInt("cxsUnd_id"));
									break;
								}
							}
						}
					}
					newRestriction.setAttribute("cxsUnd_objectName", option);
					arrRestrictions.add(newRestriction);
				}
			}

			// An empty array is stored when there is nothing to save, so the value is set in both
			// branches.
			if (!arrRestrictions.isEmpty()) {
				currentVm.setValue("cxsUni_restrictions", arrRestrictions.toArray(new Record[arrRestrictions.size()]));
			} else {
				currentVm.setValue("cxsUni_restrictions", new Record[0]);
			}
		}
		return super.doBeforeSave();
	}
}
