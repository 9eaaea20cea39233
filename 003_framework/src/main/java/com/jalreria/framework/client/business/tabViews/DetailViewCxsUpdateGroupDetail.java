/*
 * Builds the edit form for an update-group detail record: one collapsible section with an
 * object-name combo box, a static text that mirrors it, an action select and a condition text
 * area. In entry mode, the condition area gets two icons. The search icon passes the object-name
 * field to selectVariableInItem and splices the returned property into the text as a
 * "${P:property}" token. The help icon opens a help page. A blur handler stores the text selection
 * in cursorPositions, and the search callback reads it and then moves it past the inserted token.
 * Before saving, a missing primary key is filled with a generated negative id when the data source
 * is a CxfClientDataSourceInfo.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxsUpdateGroupDetailDS;
import com.jalreria.framework.client.data.CxfHelpSystem;
import com.jalreria.framework.client.forms.CXComboBoxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXPickerIcon;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXSpacerItem;
import com.jalreria.framework.client.forms.CXStaticTextItem;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceInfo;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.PickerIcon;
import com.smartgwt.client.widgets.form.fields.TextAreaItem;
import com.smartgwt.client.widgets.form.fields.events.BlurEvent;
import com.smartgwt.client.widgets.form.fields.events.BlurHandler;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemIconClickEvent;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;

public class DetailViewCxsUpdateGroupDetail extends CxfDetailViewObject {

	/**
	 * Start and end of the condition area's selection as of its last blur. It stays null until the
	 * first blur, and then insertions go at the end of the text.
	 */
	private int[] cursorPositions;

	/**
	 * Uses the shared CxsUpdateGroupDetailDS instance as the data source.
	 */
	public DetailViewCxsUpdateGroupDetail(Object objID, int openMode, IDetailViewInit initHandler) {
		this(CxsUpdateGroupDetailDS.getInstance(), objID, openMode, initHandler);
	}

	public DetailViewCxsUpdateGroupDetail(CxfGwtRpcDataSource ds, Object objID, int openMode, 
			IDetailViewInit initHandler)
	{
		super(ds, objID, openMode, initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE DetailViewObject "+this.listDS.getCxObjectName() , "end");
		}
	}


	/**
	 * Lets the framework build this view, either on the default data source or on a given one.
	 */
	public static class Factory implements IDetailViewFactory {
		@Override
		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsUpdateGroupDetail(objID, openMode, initHandler);
		}

		@Override
		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsUpdateGroupDetail(ds, objID, openMode, initHandler);
		}
	}


	@Override
	protected Canvas createForm(int mode, Record theRecord) {
		HLayout formLayout = new HLayout();
		SectionStack sectionStack = new CXSectionStack();
		SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
		firstSection.setResizeable(false);
		firstSection.setCanCollapse(true);
		CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
		form1.setWidth(400);
		form1.setNumCols(4);
		
		CXComboBoxItem objectNameItem = CXDynamicForm.createSelectObjectNameItem(listDS, "cxsUpgd_objectName");
		objectNameItem.addChangedHandler(new ChangedHandler() {
			@Override
			public void onChanged(ChangedEvent event) {
				// Copies the chosen object name into "objName", the value shown by the static text
				// item placed right after the combo box.
				currentVm.setValue("objName", currentVm.getValueAsString("cxsUpgd_objectName"));
			}
		});
		
		
		CXTextAreaItem requiredConditionItem = new CXTextAreaItem(listDS, "cxsUpgd_condition", "3");
		
		// The icons and the blur handler exist only in entry mode, so cursorPositions stays null
		// in any other mode.
		if (isInModeSaisie()) {
			PickerIcon searchIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler()
			{
				@Override
				public void onFormItemClick(FormItemIconClickEvent event) {
					// The item is captured here because the callback runs later and must write
					// back into the same text area.
					final FormItem item = event.getItem();
					selectVariableInItem("cxsUpgd_objectName", new IStringCallback() {
						@Override
						public void execute(String property) {
							// A null value is treated as empty text, so the token becomes the
							// whole value.
							String oldValue = item.getValue() == null ? "" : item.getValue().toString();
							final StringBuffer newValue = new StringBuffer();
							// With no recorded selection, the token is appended at the end of the
							// text.
							if (cursorPositions == null) {
								newValue.append(oldValue);
								newValue.append("${P:").append(property).append("}");
							} else {
								// Positions are clamped to the current length in case the text got
								// shorter after the blur; any selected text between start and end
								// is replaced. Example: old "abc", selection [1,2], property "x"
								// gives "a" + "${P:x}" + "c" = "a${P:x}c", with insertEnd = 7.
								newValue.append(oldValue.substring(0, Math.min(cursorPositions[0], oldValue.length())));
								newValue.append("${P:").append(property).append("}");
								int insertEnd = newValue.length();
								newValue.append(oldValue.substring(Math.min(cursorPositions[1], oldValue.length())));
								// Collapses the selection to just after the token, so a second
								// pick without a new blur lands after the first token instead of
								// overwriting it.
								cursorPositions = new int[] {insertEnd, insertEnd};
							}
							item.setValue(newValue.toString());
						}
					});
				}
			});
			   
			PickerIcon helpIcon = new CXPickerIcon(CxfLookConstants.Pickers.HELP, new FormItemClickHandler()
			{
				@Override
				public void onFormItemClick(FormItemIconClickEvent event) {
					CxfHelpSystem.showHelpPage("CX_EVAL");
				}
			});
			   
			requiredConditionItem.setIcons(searchIcon, helpIcon);
			requiredConditionItem.addBlurHandler(new BlurHandler() {
				@Override
				public void onBlur(BlurEvent event) {
					// Saves the selection range at blur time, because clicking an icon takes focus
					// away from the text area.
					cursorPositions = ((TextAreaItem)event.getItem()).getSelectionRange();
				}
				
			});
		}
		
		
		
		form1.setFields(
				objectNameItem
				, new CXStaticTextItem("objName", listDS.getCxFieldTitle("cxsUpgd_objectName"))
				, new CXSelectItem(listDS, "cxsUpgd_action")
				, new CXSpacerItem(2)
				,requiredConditionItem
		);
		// Presets the object name from the record passed in, when there is one.
		if (theRecord != null) {
			form1.getItem("cxsUpgd_objectName").setDefaultValue(theRecord.getAttribute("cxsUpgd_objectName"));
		}
		firstSection.addItem(form1);
		firstSection.setExpanded(true);
		sectionStack.addSection(firstSection);

		formLayout.addMember(sectionStack);

		return formLayout;
	}


	@Override
	protected boolean doBeforeSave() {
		// Only a CxfClientDataSourceInfo source with no primary key value gets an id; the
		// generated value is negative, and intValue() narrows it to an int.
		if (listDS instanceof CxfClientDataSourceInfo && currentVm.getValue( listDS.getCxPKAttribute() ) == null ) {
			currentVm.setValue( listDS.getCxPKAttribute(), CxfClientUtils.generateNegativeId().intValue());			
		}
		return super.doBeforeSave();
	}
}
