/*
 * Builds the detail form for an alert generator record. The user picks an object, a trigger
 * ("when"), a name, a condition, an action type, a mail type, a destination and reports to attach.
 * Picking an object, or loading a record, runs executeOnChangeObject. That rebuilds the "when"
 * choices with the object's own entries and refetches that object's reports, then selects those
 * whose ids are stored as JSON in cxsAlg_params. doBeforeSave writes the current grid selection
 * back into cxsAlg_params. The two cursor fields carry a text selection from a blur handler to the
 * later picker callback that inserts a "${P:...}" placeholder.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxsAlertGeneratorDS;
import com.jalreria.framework.client.business.CxsMailTypeDS;
import com.jalreria.framework.client.business.CxsReportDS;
import com.jalreria.framework.client.data.CxfHelpSystem;
import com.jalreria.framework.client.forms.CXCanvasItem;
import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXComboBoxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXPickerIcon;
import com.jalreria.framework.client.forms.CXRadioGroupItem;
import com.jalreria.framework.client.forms.CXSearchSelectItem;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXStaticTextItem;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.forms.ISearchActionsAdapter;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.ExtensionViewFactory;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.widgets.CXHLayout;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.FormItemIcon;
import com.smartgwt.client.widgets.form.fields.PickerIcon;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.fields.events.BlurEvent;
import com.smartgwt.client.widgets.form.fields.events.BlurHandler;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemIconClickEvent;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DetailViewCxsAlertGenerator extends CxfDetailViewObject {
	
	/**
	 * Last selection range [start, end] of the condition text area, taken on blur; null makes the
	 * next inserted placeholder go at the end of the text.
	 */
	private int[] conditionCursorPositions = null;
	/**
	 * Same as conditionCursorPositions, but for the destination text area; each area keeps its own
	 * range so insertions in one never move the other.
	 */
	private int[] destinationCursorPositions = null;
	
	/**
	 * Pour le multi select des rapports
	 */
	private CXListGrid laListe;

  /**  Constructor , init the DetailViewObject */
  public DetailViewCxsAlertGenerator(Object objID, int openMode, IDetailViewInit initHandler) {
		// Uses the CxsAlertGeneratorDS singleton as the data source; the second constructor lets a
		// caller supply another one.
		this(CxsAlertGeneratorDS.getInstance(), objID, openMode, initHandler);
  }

  /**  Constructor , init the DetailViewObject */
  public DetailViewCxsAlertGenerator(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
    super(ds, objID, openMode, initHandler);
    // Logging runs only when client logging is enabled, after the superclass constructor has run.
    if (CxfClientLog.isLogEnabled()) CxfClientLog.logEvent("CREATE DetailViewObject "+listDS.getCxObjectName(), "end");
  }


  /**
   * Factory for this view: one overload uses the default data source, the other passes a
   * caller-supplied one straight to the matching constructor.
   */
  public static class Factory implements IDetailViewFactory {
    /**
     * Returns an instance of the detail view associated with the dataSource used for a DetailViewObject
     */
    @Override
		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
      return new DetailViewCxsAlertGenerator(objID, openMode, initHandler);
    }

		/**
     * Returns an instance of the detail view associated with the dataSource used for a DetailViewObject, with a specific DataSource
     */
    @Override
    public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
      return new DetailViewCxsAlertGenerator(ds, objID, openMode, initHandler);
    }
  }

  /** Permet de créer le formulaire. */
  @Override
	protected Canvas createForm(int mode, Record theRecord) {
		// Layout pour centrer la formulaire
    HLayout formLayout = new HLayout();
		// All fields live in one collapsible section, with form1 and form2 side by side; both
		// forms are built on currentVm, so their values reach the same record.
		SectionStack sectionStack = new CXSectionStack();

		// Sections principales
		SectionStackSection s1 = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
		s1.setResizeable(false);
		s1.setCanCollapse(true);

		// 1 - objet:
		// ********
		CXComboBoxItem objectsItem = CXDynamicForm.createSelectObjectNameItem(listDS, "cxsAlg_objectName");
		// The object can be changed unless mode is 0 and the record already has a cxsAlg_id; new
		// records and other modes stay editable.
		objectsItem.setCanEdit(mode != 0 || theRecord == null || theRecord.getAttribute("cxsAlg_id") == null);
		// On object change, cxsMat_id is cleared because the mail type search below is filtered on
		// cxsAlg_objectName, so an old choice may not belong to the new object; then the choices
		// and reports are rebuilt.
		objectsItem.addChangedHandler(new ChangedHandler() {
			public void onChanged(ChangedEvent event) {
			// Suppression du modele
			currentVm.clearValue("cxsMat_id");
			executeOnChangeObject();
		}});		

		// Conditions:
		CXTextAreaItem conditionItem = new CXTextAreaItem(listDS, "cxsAlg_condition");
		// The picker and help icons and the blur tracking are added only when mode is 0.
		if (mode == 0) {
			PickerIcon pickSearch =
				new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler() {
					public void onFormItemClick(FormItemIconClickEvent event) {
					final FormItem item = event.getItem();
					// The picker offers properties of the object chosen in cxsAlg_objectName; the
					// callback gets the property name and wraps it as "${P:name}".
					selectVariableInItem("cxsAlg_objectName", new IStringCallback() {
							@Override
							public void execute(String property) {
							String oldValue = (item.getValue() == null ? "" : item.getValue().toString());
							StringBuffer newValue = new StringBuffer();
							// With no stored range, for example when the area was never blurred or
							// reading the range failed, the placeholder is appended. "a>1" with
							// property "x" gives "a>1${P:x}".
							if (conditionCursorPositions == null) {
								newValue.append(oldValue);
								newValue.append("${P:");
								newValue.append(property);
								newValue.append("}");
							} else {
								// This replaces the selected text, or inserts at the caret when
								// both positions are equal. For example, old "a>1" with range
								// [0,1] and property "x" gives "${P:x}>1". The range comes from
								// the last blur and is limited to the current value's length.
								newValue.append(oldValue.substring(0, Math.min(conditionCursorPositions[0], oldValue.length())));
								newValue.append("${P:");
								newValue.append(property);
								newValue.append("}");
								int insertEnd = newValue.length();
								newValue.append(oldValue.substring(Math.min(conditionCursorPositions[1], oldValue.length())));
								// The stored range becomes a caret just after the inserted
								// placeholder, so a second pick goes after the first; in the
								// example above "${P:x}" ends at 6, giving [6,6].
								conditionCursorPositions = new int[] {insertEnd, insertEnd};
							}
							// The whole value is replaced; the item is not edited in place.
							item.setValue(newValue.toString());				
						}
					});
					
				}
			});
			
			// HELP Sur la condition
			PickerIcon pickHelp =
				new CXPickerIcon(CxfLookConstants.Pickers.HELP, new FormItemClickHandler() {
					public void onFormItemClick(FormItemIconClickEvent event) {
					CxfHelpSystem.showHelpPage("CX_EVAL");
				}
			});
			// Search icon first, help icon second; help opens the CX_EVAL page for both text
			// areas.
			conditionItem.setIcons(new FormItemIcon[] {pickSearch, pickHelp});
			conditionItem.addBlurHandler(new BlurHandler() {
				public void onBlur(BlurEvent event) {
					try {
						// The range is read on blur so the picker callback, which runs later,
						// still knows where the user was; any exception leaves null, falling back
						// to appending.
						conditionCursorPositions = ((TextItem)event.getItem()).getSelectionRange();
					} catch (Exception e) {
						conditionCursorPositions = null;
					}
				}
			});
		}

		// destination:
		CXTextAreaItem destinationItem = new CXTextAreaItem(listDS, "cxsAlg_destination");
		// Mirrors the condition area, but reads and writes destinationCursorPositions.
		if (mode == 0) {
			PickerIcon pickSearch =
				new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler() {
					public void onFormItemClick(FormItemIconClickEvent event) {
					final FormItem item = event.getItem();
					selectVariableInItem("cxsAlg_objectName", new IStringCallback() {
							@Override
							public void execute(String property) {
							String oldValue = (item.getValue() == null ? "" : item.getValue().toString());
							StringBuffer newValue = new StringBuffer();
							if (destinationCursorPositions == null) {
								newValue.append(oldValue);
								newValue.append("${P:");
								newValue.append(property);
								newValue.append("}");
							} else {
								// Example: old "to" with range [2,2] and property "mail" gives
								// "to${P:mail}", and the stored range becomes [11,11].
								newValue.append(oldValue.substring(0, Math.min(destinationCursorPositions[0], oldValue.length())));
								newValue.append("${P:");
								newValue.append(property);
								newValue.append("}");
								int insertEnd = newValue.length();
								newValue.append(oldValue.substring(Math.min(destinationCursorPositions[1], oldValue.length())));
								destinationCursorPositions = new int[] {insertEnd, insertEnd};
							}
							item.setValue(newValue.toString());				
						}
					});					
				}
			});
			PickerIcon pickHelp =
				new CXPickerIcon(CxfLookConstants.Pickers.HELP, new FormItemClickHandler() {
					public void onFormItemClick(FormItemIconClickEvent event) {
					CxfHelpSystem.showHelpPage("CX_EVAL");
				}
			});
			destinationItem.setIcons(new FormItemIcon[] {pickSearch, pickHelp});
			destinationItem.addBlurHandler(new BlurHandler() {
				public void onBlur(BlurEvent event) {
					try {
						destinationCursorPositions = ((TextItem)event.getItem()).getSelectionRange();
					} catch (Exception e) {
						destinationCursorPositions = null;
					}
				}
			});
		}


		// ***************
		// Attachements:
		// ***************
		CxsReportDS reportDS = CxsReportDS.getInstance();
		// In view mode only one row can be selected. Otherwise checkboxes with SIMPLE style let
		// each click toggle a row, so several reports can be attached.
		laListe = new CXListGrid(500, 200);
		if (isInModeView()) {
			laListe.setSelectionType(SelectionStyle.SINGLE);
		} else {
			laListe.setSelectionAppearance(SelectionAppearance.CHECKBOX);
			laListe.setSelectionType(SelectionStyle.SIMPLE);
		}
		// The columns come from CxsReportDS, the same source that executeOnChangeObject fetches
		// rows from.
		laListe.setFields(new ListGridField[] {
			new CXTextListField(reportDS, "cxsRep_titleKey"),
			new CXTextListField(reportDS, "cxsRep_fileName"),
			new CXTextListField(reportDS, "cxsRep_output", 60)
		});

		//cxsAlg_when:
		CXSelectItem whenSelectItem = new CXSelectItem(listDS, "cxsAlg_when");
		// Only the base "when" choices; executeOnChangeObject adds the object's own choices once
		// an object is known.
		LinkedHashMap<String, String> valuesMap = CxfTraductClient.getValueMap("cxsAlertGenerator.when");
		whenSelectItem.setValueMap(valuesMap);
		
		// form1:
		CXDynamicForm form1 = new CXDynamicForm(this.listDS, this.currentVm, mode);
		form1.setWidth(600);
		form1.setNumCols(4);
		// Four columns in label/value pairs; items given colSpan 3 fill a whole row after their
		// label.
		form1.setColWidths(new Object[] {"*", 200, "*", 200});
		form1.setFields(
			objectsItem,
			new CXStaticTextItem("objName", listDS.getCxFieldTitle("cxsAlg_objectName")),
			new CXTextItem(listDS, "cxsAlg_name"),
			whenSelectItem.cxSetDefaultValue(Integer.valueOf(0)),
			conditionItem.cxSetColSpan(3),
			new CXRadioGroupItem(listDS, "cxsAlg_actionType", "3").cxSetDefaultValue(Integer.valueOf(0)),
			new CXSearchSelectItem(listDS, CxsMailTypeDS.getInstance(), new ISearchActionsAdapter(initHandler.getShowInPopup()) {
					@Override
					public AdvancedCriteria getForcedCriteria(FormItem searchItem) {
					// When currentVm is null, the literal "_dummy_" is used as the object name in
					// the filter.
					return new AdvancedCriteria("cxsMat_objectName", OperatorId.EQUALS, currentVm == null ? "_dummy_" : currentVm.getValueAsString("cxsAlg_objectName"));
				}
				@Override
				public Map<String, Object> getInitialValues(FormItem searchItem) {
					ValuesManager vm = searchItem.getForm().getValuesManager();
					Map<String, Object> initialValues = new HashMap<String, Object>();
					initialValues.put("cxsMat_objectName", vm.getValueAsString("cxsAlg_objectName"));
					return initialValues;
				}
				@Override
				public Collection<String> getDisabledValues() {
					Collection<String> disabledValues = new ArrayList<String>();
					disabledValues.add("cxsMat_objectName");
					return disabledValues;
				}

			}).cxSetColSpan(3),
			destinationItem.cxSetColSpan(3),
			new CXCanvasItem(CxfTraductClient.getString("all.attachments"), 500,200, "3", laListe)
		);

		// Handle on whenITem changed
		form1.getItem("cxsAlg_when").addChangedHandler(new ChangedHandler() {
			public void onChanged(ChangedEvent event) {
			// Each change of "when" recomputes cxsAlg_name from the new choice.
			executeOnWhenChanged();
			} 
		});

		// form2
		CXDynamicForm form2 = new CXDynamicForm(this.listDS, this.currentVm, mode);
		// form2 holds only the inactive checkbox, shown beside form1.
		form2.setWidth(100);
		form2.setNumCols(4);
		form2.setFields(
			new CXCheckboxItem(listDS, "cxsAlg_inactif")
		);

		// finalization:
		s1.addItem(new CXHLayout(true, new Canvas[] {form1, form2}));

		// Expanded or not
		s1.setExpanded(true);
		
		// Ajout de la section
    sectionStack.addSection(s1);

		//Extension view handling:
		if (ExtensionViewFactory.exists("cxsAlertGenerator")) {
			// Les canvas sont reintegrees dans sectionStack, de facon transparente.
			ExtensionViewFactory.
				get("cxsAlertGenerator").
				extendCreateForm(this, sectionStack, this.currentVm, mode, theRecord);
		}
		
		// Ajout du sectionStack dans le formLayout
		formLayout.addMember(sectionStack);
   
		// Any extension view has already added its canvases to sectionStack before it is placed in
		// the layout.
		return formLayout;
  }

	/**
	 * Sets cxsAlg_name from the "when" value. For values 0, 1 or 2 it takes the translated label
	 * of that value, looked up under the when field's title key. For any other value, such as the
	 * shifted object values 10 and above, it sets the name to null. With no "when" value the name
	 * is left unchanged.
	 */
	protected void executeOnWhenChanged() {
		if (currentVm.getValue("cxsAlg_when") != null) {
			String newName = null;
			int whenValue = Integer.valueOf(currentVm.getValueAsString("cxsAlg_when"));
			if (whenValue == 0 || whenValue == 1 || whenValue == 2) {
				newName = CxfTraductClient.getValueMapValue(currentVm.getValueAsString("cxsAlg_when"), listDS.getCxFieldTitleKey("cxsAlg_when"));
			}
			currentVm.setValue("cxsAlg_name", newName);
		}
	}
	
	
	/**
	 * Called when the object changes and after form data loads. It rebuilds the "when" choices and
	 * asynchronously refills the report grid for the current object.
	 */
	public void executeOnChangeObject() {
		
		// Drops cached grid data so rows of a previous object do not remain while the new fetch is
		// pending.
		laListe.invalidateCache();
		
		String objectName = currentVm.getValueAsString("cxsAlg_objectName");
		// Copies the object name into the static "objName" item, so it shows even when the combo
		// box cannot be edited.
		currentVm.setValue("objName", objectName);

		// With no object, the grid is emptied and only the base "when" choices are offered.
		if (objectName == null) {
			// Pas d'objet => l'operation ne peut etre appliquee, pas d'execution
			laListe.setData(new ListGridRecord[]{});
			FormItem whenSelectItem = currentVm.getItem("cxsAlg_when");
			LinkedHashMap<String, String> valuesMap = CxfTraductClient.getValueMap("cxsAlertGenerator.when");
			whenSelectItem.setValueMap(valuesMap);
		} else {
			FormItem whenSelectItem = currentVm.getItem("cxsAlg_when");
			LinkedHashMap<String, String> valuesMap = CxfTraductClient.getValueMap("cxsAlertGenerator.when");
			// Object keys must parse as integers. Each is shifted by 10 so it does not clash with
			// base keys; for example object key "2" becomes "12". A shifted key equal to a base
			// key would replace that entry.
			LinkedHashMap<String, String> objMap = CxfTraductClient.getValueMap(objectName+".cxsAlertGenerator");
			// Les valeurs propres a l'objet sont decalees de 10
			Iterator<String> it = objMap.keySet().iterator();
			while (it.hasNext()) {
				String objKey = it.next();
				String newKey = String.valueOf(Integer.parseInt(objKey) + 10);
				valuesMap.put(newKey, objMap.get(objKey));
			}
			whenSelectItem.setValueMap(valuesMap);			
			// liste des rapports:
			AdvancedCriteria fetchCriteria = new AdvancedCriteria("cxsRep_objectName", OperatorId.EQUALS, objectName);
			// Users who are not admins see only reports flagged cxsRep_visibleForUsers; admins see
			// every report of the object.
			if (!CxfClientUtils.getConnectedUser().isAdmin()) {
				fetchCriteria = new AdvancedCriteria(OperatorId.AND, 
					new AdvancedCriteria[] {fetchCriteria, new AdvancedCriteria("cxsRep_visibleForUsers", OperatorId.EQUALS, true)});
			}

			// The fetch is asynchronous, so the grid is filled in the callback, after this method
			// has returned.
			CxsReportDS.getInstance().fetchData(fetchCriteria, new CxfDSCallback() {
			
				@Override
				protected void doOnReturnNoData() {
					// No reports for this object: the grid is emptied.
					laListe.setData(new Record[]{});	
				}
				@Override
        protected void doOnReturnData(Record[] result) {
					List<Record> reportsToSel = new ArrayList<Record>();
					// Expected form is {"reportIds":[3,7]}. Each id is matched against the fetched
					// rows by cxsRep_id. Ids with no matching row, such as a report now hidden
					// from this user, are skipped, and an id listed twice adds its row twice.
					String params = currentVm.getValueAsString("cxsAlg_params");
					if (params != null) {
						// Recup des reports:
						JSONObject jsonParams = JSONParser.parseStrict(params).isObject();
						if (jsonParams.containsKey("reportIds")) {
							JSONArray arrReports = jsonParams.get("reportIds").isArray();
							for (int i=0; i<arrReports.size(); i++) {
								int reportId = (int) arrReports.get(i).isNumber().doubleValue();
								for (int j=0; j<result.length; j++) {
									Record repRecord = result[j];
									if (reportId == repRecord.getAttributeAsInt("cxsRep_id")) {
										reportsToSel.add(repRecord);
										break;
									}
								}
							}
						}
					}
					// View mode lists only the attached reports. Edit mode lists all of them, with
					// the attached ones preselected.
					if (isInModeView()) {
						laListe.setData(reportsToSel.toArray(new Record[] {}));
					} else {
						laListe.setData(result);
						if (reportsToSel.size() > 0) laListe.selectRecords(reportsToSel.toArray(new Record[] {}));
					}
        }
			});
		}
	}
	
	@Override
	protected void doOnFormDataLoaded() {
		// Runs after the record's values are in currentVm, so the "when" choices and report
		// selection match the loaded object and params.
		executeOnChangeObject();
	}

	
	@Override
	protected boolean doBeforeSave() {
		// Stores the selected report ids as {"reportIds":[...]} in cxsAlg_params, or null when
		// nothing is selected. For example, selecting reports 3 and 7 gives {"reportIds":[3,7]}.
		ListGridRecord[] selReports = laListe.getSelectedRecords();
		if (selReports == null || selReports.length == 0) {
			currentVm.setValue("cxsAlg_params", (String) null);
		} else {
			JSONArray arrReports = new JSONArray();
			for (int i=0; i<selReports.length; i++) {

				ListGridRecord selReport = selReports[i];
				arrReports.set(i, new JSONNumber(selReport.getAttributeAsInt("cxsRep_id")));
			}
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("reportIds", arrReports);
			currentVm.setValue("cxsAlg_params", jsonParams.toString());						
		}
		// The superclass result is returned, so its own checks can still cancel the save after
		// cxsAlg_params is set.
		return super.doBeforeSave();
	}

}
