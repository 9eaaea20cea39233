/*
 * Builds the detail screen for a rule record in two sections: general fields with an object-name
 * combo, an actions text area with a variable picker, execution checkboxes and a run button, then
 * a list of the rule's detail lines with move up/down buttons. The chosen object name drives the
 * filter builder, which is rebuilt on that object's data source whenever the name changes or data
 * loads. On load, the saved filter is turned from JSON into criteria in that builder and the lines
 * fill a client-side data source. Before save, the filter and the grid's lines are written back
 * into the values manager. The cursorPositions field carries state from the text area's blur
 * handler to the picker callback.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxsRegleDS;
import com.jalreria.framework.client.business.CxsRegleDetailDSClient;
import com.jalreria.framework.client.data.CxfHelpSystem;
import com.jalreria.framework.client.forms.CXButtonItem;
import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXComboBoxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXPickerIcon;
import com.jalreria.framework.client.forms.CXSpacerItem;
import com.jalreria.framework.client.forms.CXStaticTextItem;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.views.IListViewActionsChildAdapter;
import com.jalreria.framework.client.views.IListViewInitChildAdapter;
import com.jalreria.framework.client.widgets.CXHLayout;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.SortDirection;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.FilterBuilder;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.FormItemIcon;
import com.smartgwt.client.widgets.form.fields.PickerIcon;
import com.smartgwt.client.widgets.form.fields.TextAreaItem;
import com.smartgwt.client.widgets.form.fields.events.BlurEvent;
import com.smartgwt.client.widgets.form.fields.events.BlurHandler;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemIconClickEvent;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

public class DetailViewCxsRegle extends CxfDetailViewObject {
	
	/**
	 * Built on listDS at first, then replaced by setFilterBuilderDS; it is null when no object
	 * name is set or the name has no data source factory, so every reader checks it.
	 */
	private FilterBuilder filterBuilder;
	
	private HLayout filterLayout;
	
	/**
	 * Holds the start and end of the actions text area's selection at its last blur, or null
	 * before any blur, in which case a picked variable is appended.
	 */
	private int[] cursorPositions;
	
	/**
	 * Recreated by getViewLignes, which destroys any previous one; doOnFormDataLoaded fills it
	 * from cxsRgl_regles and the move buttons reorder it.
	 */
	private CxsRegleDetailDSClient lignesDS;
	private ListViewCxsRegleDetail listeLignes;
	
	/**
	 * Uses the shared CxsRegleDS instance as the data source.
	 */
	public DetailViewCxsRegle(Object objID, int openMode, IDetailViewInit initHandler) {
		this(CxsRegleDS.getInstance(), objID, openMode, initHandler);
	}
	
	public DetailViewCxsRegle(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
		super(ds, objID, openMode, initHandler);
		
		if(CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE DetailViewObject "+listDS.getCxObjectName(), "end");
		}
	}
	
	/**
	 * Lets the framework create this view through IDetailViewFactory; each method forwards to the
	 * matching constructor.
	 */
	public static class Factory implements IDetailViewFactory {
		@Override
		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsRegle(objID, openMode, initHandler);
		}
		
		@Override
		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsRegle(ds, objID, openMode, initHandler);
		}
		
	}
	
	@Override
	protected Canvas createForm(int mode, Record theRecord) {

		HLayout formLayout = new HLayout();
		SectionStack sectionStack = new CXSectionStack();
		SectionStackSection firstSection;

		firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
		firstSection.setResizeable(false);
		firstSection.setCanCollapse(true);

		CXComboBoxItem objectNameItem = CXDynamicForm.createSelectObjectNameItem(listDS, "cxsRgl_objectName");
		// Keeps the read-only objName copy in step with the combo and rebuilds the filter builder
		// so its fields belong to the newly chosen object.
		objectNameItem.addChangedHandler(new ChangedHandler() {
			@Override
			public void onChanged(ChangedEvent event) {
				currentVm.setValue("objName", currentVm.getValueAsString("cxsRgl_objectName"));
				
				setFilterBuilderDS();
			}
		});
		
		CXTextAreaItem actionsItem = new CXTextAreaItem(listDS, "cxsRgl_mainActions");
		// The picker icon, the help icon and the selection tracking are only added in entry mode.
		if(isInModeSaisie()) {
			PickerIcon searchIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler() {

				@Override
				public void onFormItemClick(FormItemIconClickEvent event) {
					final FormItem item = event.getItem();
					// The user picks a property of the object named in cxsRgl_objectName, and the
					// callback writes it into the text as a ${P:name} placeholder.
					selectVariableInItem("cxsRgl_objectName", new IStringCallback() {
						
						@Override
						public void execute(String property) {
							
							// A null value is treated as empty text so the substring calls below
							// still work.
							String oldValue = item.getValue()==null?"":item.getValue().toString();
							StringBuffer newValue = new StringBuffer();
							
							// Insert the variable at the last known cursor position, or append it
							if(cursorPositions==null) {
								newValue.append(oldValue);
								newValue.append("${P:");
								newValue.append(property);
								newValue.append("}");
							} else {
								// Splice the placeholder over the range saved at the last blur, so
								// a selected span is replaced and an empty selection simply
								// inserts. A range left past the end by a later edit is limited
								// to the text's length.
								newValue.append(oldValue.substring(0, Math.min(cursorPositions[0], oldValue.length())));
								newValue.append("${P:");
								newValue.append(property);
								newValue.append("}");
								// Example: text "ab", saved range [1,1] and property x give
								// "a${P:x}b"; insertEnd is 7, so the next pick lands right after
								// the closing brace.
								int insertEnd = newValue.length();
								newValue.append(oldValue.substring(Math.min(cursorPositions[1], oldValue.length())));
								cursorPositions = new int[] {insertEnd, insertEnd};
							}
							
							item.setValue(newValue.toString());
							
						}
					});
				}
			});
			
			PickerIcon helpIcon = new CXPickerIcon(CxfLookConstants.Pickers.HELP, new FormItemClickHandler() {

				@Override
				public void onFormItemClick(FormItemIconClickEvent event) {
					CxfHelpSystem.showHelpPage("CX_EVAL");
				}
				
			});
			actionsItem.setIcons(new FormItemIcon[] {searchIcon, helpIcon});
			
			// Records the selection as focus leaves the text area; this is the range the next
			// picker callback splices over.
			actionsItem.addBlurHandler(new BlurHandler() {
			    public void onBlur(BlurEvent event) {
			    	cursorPositions = ((TextAreaItem) event.getItem()).getSelectionRange();
			    }        
			});
		}
		
		filterLayout = new HLayout();
		filterBuilder = CXDynamicForm.createFilterBuilder(listDS);
		// View mode shows the saved criteria but disables editing.
		if(isInModeView()) {
			filterBuilder.setDisabled(true);
		}
		filterLayout.addMember(filterBuilder);
		
		CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
		form1.setWidth(500);
		form1.setNumCols(4);
		// Four columns, so the actions area spans the three columns after its label.
		form1.setColWidths("*", 170, "*", 150);

		form1.setFields(objectNameItem,
				new CXStaticTextItem("objName", listDS.getCxFieldTitle("cxsRgl_objectName")),
				new CXTextItem(listDS, "cxsRgl_nom", "3"),
				new CXTextAreaItem(listDS, "cxsRgl_description", "3"),
				actionsItem.cxSetColSpan(3)
		);
		
		CXDynamicForm form2 = new CXDynamicForm(listDS, currentVm, mode);
		form2.setWidth(250);
		form2.setNumCols(2);
		form2.setAutoFocus(false);

		form2.setFields(new CXCheckboxItem(listDS, "cxsRgl_executeOnCreate"), 
				new CXCheckboxItem(listDS, "cxsRgl_executeOnUpdate"),
				new CXSpacerItem(),
				new CXButtonItem("runRegle", CxfTraductClient.getString("button.execute"))
		);
				
		// The run button is wired only in view mode, where detailRecord holds the saved rule whose
		// cxsRgl_id executeRegle sends; in other modes it is hidden.
		if(form2.isInViewMode()) {
			form2.getItem("runRegle").addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					executeRegle();
				}
			});
		} else {
			form2.hideField("runRegle");
		}

		firstSection.addItem(new CXHLayout(true, form1, form2));
		
		firstSection.setExpanded(true);

		sectionStack.addSection(firstSection);

		SectionStackSection secondSection = new SectionStackSection(CxfTraductClient.getString("chapitre.complInfo"));
		secondSection.setResizeable(true);
		secondSection.setCanCollapse(true);
		// Builds a fresh lines list and data source each time the form is created.
		secondSection.addItem(getViewLignes(theRecord, mode));
		secondSection.setExpanded(true);
		sectionStack.addSection(secondSection);

		formLayout.addMember(sectionStack);

		return formLayout;
	}

	/**
	 * Does nothing without an object name. It first asks the server for the count of records the
	 * rule will process, then starts execution and shows progress sized by that count.
	 */
	protected void executeRegle() {
		String objectName = currentVm.getValueAsString("cxsRgl_objectName");
		if(objectName==null) {
			return;
		}
		
		// Compter le nombre d'enregistrements traités
		CxsRegleDS.getInstance().getServiceAsync().countRegle(
				detailRecord.getAttributeAsInt("cxsRgl_id"), new CxfAsyncCallback<Integer>() {

			@Override
			protected void doOnSuccess(Integer result) {
				CxsRegleDS.getInstance().getServiceAsync().executeRegle(
						detailRecord.getAttributeAsInt("cxsRgl_id"), new CxfAsyncCallback<Void>() {

					@Override
					protected void doOnSuccess(Void result) {
						showSuccess();
					}
				});
				// This call runs right after the execute request is sent, not when it completes;
				// showSuccess is called in the execute callback.
				CxfClientUtils.showWorkProgress("executeRegle", result.intValue());
			}
		});
	}
	
	/**
	 * Ties the lines list to a new client-side data source and adds the move buttons and initial
	 * values for new lines.
	 */
	private Canvas getViewLignes(Record theRecord, int mode) {

		if(lignesDS!=null) {
			lignesDS.destroy();
		}
		lignesDS = new CxsRegleDetailDSClient();
		
		listeLignes = new ListViewCxsRegleDetail(lignesDS, new IListViewInitChildAdapter(mode) {

			@Override
			public AdvancedCriteria getListForcedCriteria() {

				// In view mode the list shows only this rule's lines, using -1 as the id when the
				// record or its id is missing; in other modes null adds no forced criteria.
				if (isModeView()) {
					return new AdvancedCriteria("cxsRgl_id", OperatorId.EQUALS,
							(theRecord != null && theRecord.getAttribute("cxsRgl_id") != null)
									? theRecord.getAttributeAsInt("cxsRgl_id") : -1);
				}
				return null;
			}

		}) {
			
			@Override
			protected void doInitToolbarButtonsAfter() {
				// In mode 0 the move buttons are added disabled; doSelectionChanged enables them.
				if (mode == 0) {

					mainToolbar.addSeparator();

					ToolStripButton monterButton = new ToolStripButton();
					monterButton.setTitle(CxfTraductClient.getString("all.monter"));
					monterButton.setFacetId("monter"); 
					monterButton.setWidth(80);
					monterButton.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler() {
						@Override
						public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
							doMonter(getListGrid());
						}
					});
					monterButton.disable();
					mainToolbar.addButton(monterButton);

					ToolStripButton descendreButton = new ToolStripButton();
					descendreButton.setTitle(CxfTraductClient.getString("all.descendre"));
					descendreButton.setWidth(80);
					descendreButton.setFacetId("descendre"); 
					descendreButton.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler() {
						@Override
						public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
							doDescendre(getListGrid());
						}
					});
					descendreButton.disable();
					mainToolbar.addButton(descendreButton);
				}
			}
			
			@Override
			protected void doSelectionChanged() {
				super.doSelectionChanged();
				
				// Exactly one selected line enables both move buttons; none or several disables
				// them.
				ListGridRecord[] curSelection = laListe.getSelectedRecords();
				if(curSelection!=null && curSelection.length==1) {
					mainToolbar.enableByFacetID("monter");
					mainToolbar.enableByFacetID("descendre");
				} else {
					mainToolbar.disableByFacetID("monter");
					mainToolbar.disableByFacetID("descendre");
				}
			}
		};

		listeLignes.setActionHandler(new IListViewActionsChildAdapter(lignesDS, mode) {

			// New lines start with the current rule's values, copied through
			// CxsRegleDS.setTableValues.
			@Override
			public Record getFormInitialValues() {
				Record initRecord = new Record();
				CxsRegleDS.getInstance().setTableValues(currentVm, initRecord);
				return initRecord;
			}
		});

		return listeLignes;
	}
	
	/**
	 * Returns at once in search mode. Otherwise it removes and destroys the current builder, then
	 * builds one on the data source returned by the chosen object's factory. With no name or no
	 * factory, filterBuilder stays null and filterLayout is left empty.
	 */
	private void setFilterBuilderDS() {
		
		if(isInModeSearch()) {
			return;
		}
		if(filterBuilder!=null) {
			filterLayout.removeMembers(filterBuilder);
			
			filterBuilder.markForDestroy();
			filterBuilder = null;
		}

		String objectName = currentVm.getValueAsString("cxsRgl_objectName");
		if(objectName!=null) {
			IDSFactory dsFactory = CxfDSUtils.getDSFactory(objectName);
			if(dsFactory!=null) {
				CxfGwtRpcDataSource objectDS = dsFactory.getDS();
				filterBuilder = CXDynamicForm.createFilterBuilder(objectDS);
				if(isInModeView()) {
					filterBuilder.setDisabled(true);
				}
				filterLayout.addMember(filterBuilder);
			}
		}
		
	}
	
	/**
	 * Copies the object name to objName and reloads the lines. It clears them first so lines from
	 * the previously loaded record do not stay when cxsRgl_regles is null. It then rebuilds the
	 * filter builder before restoring the saved filter, because setFilterBuilderDS replaces the
	 * builder and would drop criteria set earlier.
	 */
	@Override
	protected void doOnFormDataLoaded() {
		
		currentVm.setValue("objName", currentVm.getValueAsString("cxsRgl_objectName"));
		
		lignesDS.clearAllData();
		if(currentVm.getValue("cxsRgl_regles")!=null) {

			Record[] arrLignes = currentVm.getValueAsRecordArray("cxsRgl_regles");
			lignesDS.setData(arrLignes);
		}
		listeLignes.refresh();
		
		setFilterBuilderDS();
		if(currentVm.getValue("cxsRgl_schedulerFilter")!=null) {
			String objectName = currentVm.getValueAsString("cxsRgl_objectName");
			if(objectName!=null && filterBuilder!=null) {
				String serializedFilter = currentVm.getValueAsString("cxsRgl_schedulerFilter");
				// The factory is looked up again here; filterBuilder being non-null means
				// setFilterBuilderDS just found one for this name.
				CxfGwtRpcDataSource objectDS = CxfDSUtils.getDSFactory(objectName).getDS();
				// The stored filter is JSON server criteria; a null result leaves the builder with
				// no criteria.
				AdvancedCriteria criteria = objectDS.getCriteriaFromJSONServerCriteria(serializedFilter);
				if(criteria!=null) {
					filterBuilder.setCriteria(criteria);
				}
			}
		}
	}
	
	@Override
	protected boolean doBeforeSave() {
		
		// Tester si les planification est ok
		if(this.currentVm.getValue("cxsRgl_executeScheduled")!=null && Boolean.TRUE.equals(this.currentVm.getValue("cxsRgl_executeScheduled"))) {

			if(this.currentVm.getValue("cxsRgl_schedulerCron")==null) {
				CxfClientUtils.sayRequiredFields(listDS.getCxFieldTitle("cxsRgl_schedulerCron"));
				return false;
			}
		}
		
		// With no object name or builder, null is stored, which clears any earlier filter.
		String serializedFilter=null;
		String objectName = currentVm.getValueAsString("cxsRgl_objectName");
		if(objectName!=null && filterBuilder!=null) {
			CxfGwtRpcDataSource objectDS = CxfDSUtils.getDSFactory(objectName).getDS();
			serializedFilter = objectDS.getJSONServerCriteriaFromCriteria(filterBuilder.getCriteria());
		}
		currentVm.setValue("cxsRgl_schedulerFilter", serializedFilter);
		
		// Récupérer les détails de la grille
		currentVm.setValue("cxsRgl_regles", listeLignes.getListGrid().getDataAsRecordList().toArray());
		return true;
	}
	
	/**
	 * Refused while the grid is grouped; a null selection is a no-op. The data source moves the
	 * selected lines up in cxsRgld_order. The sort is then reset to that field and the cache
	 * invalidated so the grid shows the new order. Reselecting the same records lets repeated
	 * clicks keep moving them.
	 */
	public void doMonter(ListGrid listGridLignes) {
		if(listGridLignes.getGroupByFields()!=null) {
			CxfClientUtils.say("Can not reorder lines if list is grouped");
			return;
		}
		Record[] selRecords = listGridLignes.getSelectedRecords();
		if(selRecords==null) {
			return;
		}
		lignesDS.orderRecordsMove(selRecords, "cxsRgld_order", true);

		listGridLignes.clearSort();
		listGridLignes.sort("cxsRgld_order", SortDirection.ASCENDING);
		listGridLignes.invalidateCache();
		listGridLignes.selectRecords(selRecords);
	}
	
	/**
	 * Same steps as doMonter with the move direction set to false, moving the selected lines down
	 * in cxsRgld_order.
	 */
	public void doDescendre(ListGrid listGridLignes) {
		if(listGridLignes.getGroupByFields()!=null) {
			CxfClientUtils.say("Can not reorder lines if list is grouped");
			return;
		}
		
		Record[] selRecords = listGridLignes.getSelectedRecords();
		if(selRecords==null) {
			return;
		}
		lignesDS.orderRecordsMove(selRecords, "cxsRgld_order", false);
		
		listGridLignes.clearSort();
		listGridLignes.sort("cxsRgld_order", SortDirection.ASCENDING);
		listGridLignes.invalidateCache();
		listGridLignes.selectRecords(selRecords);
		
	}
	

}
