/*
 * Composes an email about records of a data source in a window with three sections. A collapsed
 * section shows the recipient records, a collapsed section manages attachments kept in the
 * "cxtemp" server area, and an expanded form holds the mail type, a required subject and an HTML
 * message. Subject and message can receive "${P:property}" placeholders picked through
 * WinSelectAppProperty, and the message can also receive HTML snippets fetched from the server per
 * menu entry. On confirmation the validated values, plus an attachment map when files exist, go to
 * the callback. On cancel every listed attachment file is deleted on the server.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxsAlertDS;
import com.jalreria.framework.client.business.CxsMailTypeDS;
import com.jalreria.framework.client.business.CxsReportDS;
import com.jalreria.framework.client.data.CxfHelpSystem;
import com.jalreria.framework.client.forms.CXCKEditorItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXPickerIcon;
import com.jalreria.framework.client.forms.CXSearchSelectItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.forms.CXValuesManager;
import com.jalreria.framework.client.forms.ISearchActionsAdapter;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.menus.CXContextMenu;
import com.jalreria.framework.client.menus.IContextMenuCallback;
import com.jalreria.framework.client.toolbars.CXToolbarPrint;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewInitReadOnlyAdapter;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.client.widgets.CXVLayout;
import com.jalreria.framework.shared.CxfHashMap;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.FormItemIcon;
import com.smartgwt.client.widgets.form.fields.PickerIcon;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.fields.events.BlurEvent;
import com.smartgwt.client.widgets.form.fields.events.BlurHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemIconClickEvent;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.menu.MenuItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class WinSendMail extends WinSelect {

	/**
	 * Taken from the data source's object name; scopes the property picker, the HTML actions, the
	 * mail type choices and the recipient list view.
	 */
	private String objectName;
	private final IMapCallback callback;
	private CXValuesManager theVM;
	/**
	 * Subject selection range saved on blur as [start, end]; null until the subject field first
	 * loses focus.
	 */
	private int[] cursorPositions;
	private CXContextMenu optionsContextMenu;
	/**
	 * Attachment rows, each holding a display title (cxsRep_titleKey) and the file name in cxtemp
	 * (cxsRep_fileName).
	 */
	private CXListGrid laListe;

	public WinSendMail(final CxfGwtRpcDataSource listDS, final AdvancedCriteria sendEmailCriteria, IMapCallback callback) {
		super(null, 900, 700);
		this.objectName = listDS.getCxObjectName();
		this.callback = callback;
		// Title is the translated object name, " : ", then entry 0 of the cxsAlert.actionType
		// value map.
		setTitle(CxfTraductClient.getString(objectName) + " : " + CxfTraductClient.getValueMapValue(0, "cxsAlert.actionType"));
		final CxsMailTypeDS mailTypeDS = CxsMailTypeDS.getInstance();
		theVM = new CXValuesManager();

		CXSectionStack mainLayout = new CXSectionStack();

		SectionStackSection destSection = new SectionStackSection(CxfTraductClient.getString("cxsAlertGenerator.destination"));
	    destSection.setShowHeader(true);
	    destSection.setCanCollapse(true);
	    destSection.setExpanded(false);
	    // The recipient list is the object's own list view, forced to sendEmailCriteria so only
	    // the matching records are listed.
	    CxfListViewObject listView = CxfDSUtils.getAllViewsFactory(listDS.getCxObjectName()).getListViewFactory().getListView(new IListViewInitReadOnlyAdapter() {
			@Override
			public AdvancedCriteria getListForcedCriteria() {
				return sendEmailCriteria;
			}
		});
	    destSection.addItem(listView);
	    mainLayout.addSection(destSection);

	    // Section de liste de documents
	    SectionStackSection docSection = new SectionStackSection(CxfTraductClient.getString("all.attachments"));
	    docSection.setShowHeader(true);
	    docSection.setCanCollapse(true);
	    docSection.setExpanded(false);

	    // Only the create and delete clicks are overridden; they route to clickAdd and
	    // clickDelete.
	    CXToolbarPrint toolbar = new CXToolbarPrint(true, false, false, true,
				false, false, false, false) {
			@Override
			protected void doClickCreate() {
				clickAdd();
			}
			@Override
			protected void doClickDelete() {
				clickDelete();
			}
		};

	    laListe = new CXListGrid(500, 200);
		laListe.setSelectionType(SelectionStyle.SINGLE);
		laListe.setFields(new ListGridField[] {
				new CXTextListField(CxsReportDS.getInstance(), "cxsRep_titleKey"),
				new CXTextListField(CxsReportDS.getInstance(), "cxsRep_fileName")
		});

		docSection.addItem(new CXVLayout(toolbar, laListe));
	    mainLayout.addSection(docSection);

	    // Section du formulaire d'envoi
	    CXDynamicForm form1 = new CXDynamicForm();
		form1.setValuesManager(theVM);
		form1.setWidth(800);
		form1.setNumCols(2);
		form1.setSaveOnEnter(false);
		form1.setHeight(1000);
		CXTextItem subjectItem = new CXTextItem(mailTypeDS, "cxsMat_subject");
		subjectItem.setRequired(true);
		PickerIcon searchIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler() {
			public void onFormItemClick(FormItemIconClickEvent event) {
				final FormItem item = event.getItem();
				new WinSelectAppProperty(objectName, new IStringCallback() {
					public void execute(String property) {
						// A null value is treated as empty text so the insertion below still
						// works.
						String oldValue = item.getValue() == null ? "" : item.getValue().toString();
						StringBuffer newValue = new StringBuffer();
						// Without a saved selection the placeholder is appended at the end of the
						// subject.
						if(cursorPositions == null) {
							newValue.append(oldValue);
							newValue.append("${P:");
							newValue.append(property);
							newValue.append("}");
						} else {
							// Replaces the saved selection with the placeholder; e.g. "Hello
							// world" with range [6, 11] and property name gives "Hello " +
							// "${P:name}" (insertEnd 15) + "" = "Hello ${P:name}".
							newValue.append(oldValue.substring(0,
									cursorPositions[0]));
							newValue.append("${P:");
							newValue.append(property);
							newValue.append("}");
							int insertEnd = newValue.length();
							newValue.append(oldValue.substring(cursorPositions[1]));
							// Moves the saved range to just after the inserted text, so a second
							// pick lands after the first rather than replacing it.
							cursorPositions = new int[] {insertEnd, insertEnd};
						}
						item.setValue(newValue.toString());
					}
				});
			}
		});
		PickerIcon helpIcon = new CXPickerIcon(CxfLookConstants.Pickers.HELP, new FormItemClickHandler() {
			public void onFormItemClick(FormItemIconClickEvent event) {
				CxfHelpSystem.showHelpPage("CX_EVAL");
			}
		});
		subjectItem.setIcons(new FormItemIcon[] {searchIcon, helpIcon});
		subjectItem.addBlurHandler(new BlurHandler() {
			public void onBlur(BlurEvent event) {
				// Captured on blur because clicking a picker icon moves focus away; the range is
				// read later in the property callback.
				cursorPositions = ((TextItem)event.getItem()).getSelectionRange();
			}
		});

		final CXCKEditorItem messageItem = new CXCKEditorItem(mailTypeDS, "cxsMat_message");
		PickerIcon messageSearchIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler() {
			public void onFormItemClick(FormItemIconClickEvent event) {
				new WinSelectAppProperty(objectName, new IStringCallback() {
					public void execute(String property) {
						StringBuilder newValue = new StringBuilder();
						newValue.append("${P:");
						newValue.append(property);
						newValue.append("}");
						// The editor inserts the placeholder at its own cursor, so no saved range
						// is needed here.
						messageItem.insertHTML(newValue.toString());
					}
				});
			}
		});

		optionsContextMenu = new CXContextMenu(new IContextMenuCallback() {
			public boolean isMenuDisabled() {
				return false;
			}

			public void doContextMenuSelected(String menuID, String menuTitle, MenuItem menuItem) {
				addHTMLActionFromMenu(menuID);
			}
		});

		PickerIcon optionsIcon = new CXPickerIcon(PickerIcon.COMBO_BOX, new FormItemClickHandler() {
			public void onFormItemClick(FormItemIconClickEvent event) {
				// Cleared before each server call so entries from an earlier click are not added
				// twice.
				optionsContextMenu.removeAllItems();

				CxsMailTypeDS.getInstance().getServiceAsync().getHTMLActions(objectName, new CxfAsyncCallback<Map<String,String>>() {
					@Override
					protected void doOnSuccess(Map<String, String> htmlActions) {
						// With no actions the menu is not shown at all.
						if(htmlActions == null || htmlActions.isEmpty()) {
							return;
						}

						// Each key is a menu ID and each value its title; choosing an item passes
						// the ID to addHTMLActionFromMenu.
						for(String menuId : htmlActions.keySet()) {
							optionsContextMenu.addMenuItem(menuId, htmlActions.get(menuId));
						}

						optionsContextMenu.showContextMenu();
					}
				});
			}
		});

		messageItem.setIcons(new FormItemIcon[] {messageSearchIcon, optionsIcon});

		// The mail type picker's list is limited to mail types of objectName. Its search window
		// opens in list mode with objectName pre-filled and the object-name field disabled.
		form1.setFields(new CXSearchSelectItem(
											CxsAlertDS.getInstance(),
											mailTypeDS,
											new ISearchActionsAdapter(true) {
											@Override
											public AdvancedCriteria getForcedCriteria(FormItem searchItem) {
												return null;
											}
											@Override
											public Map<String, Object> getInitialValues(FormItem searchItem) {
												Map<String, Object> initialValues = new HashMap<String, Object>();
												initialValues.put("cxsMat_objectName", objectName);
												initialValues.put("objName", objectName);
												return initialValues;
											}
											@Override
											public Collection<String> getDisabledValues() {
												Collection<String> disabledValues = new ArrayList<String>();
												disabledValues.add("cxsMat_objectName");
												return disabledValues;
											}
									 }.setSearchOpenModeToList()) {
											@Override
											public Criteria getPickListFilterCriteria(){
												return new AdvancedCriteria("cxsMat_objectName", OperatorId.EQUALS, objectName);
											}
									 },
				subjectItem,
				messageItem);

	    SectionStackSection formSection = new SectionStackSection(CxfTraductClient.getString("configMail.composeMail"));
	    formSection.setShowHeader(true);
	    formSection.setCanCollapse(false);
	    formSection.setExpanded(true);
	    formSection.addItem(form1);
	    mainLayout.addSection(formSection);

		addItem(mainLayout);
	}

	/**
	 * Does nothing without a selected row. Otherwise it requests deletion of the file in cxtemp
	 * and removes the row right away, without waiting for the server.
	 */
	protected void clickDelete() {
		if (laListe.getSelectedRecord() == null) {
			return;
		}
		CxfClientUtils.executeActionOnServer(
					CxfClientUtils.getCXImgURL("cxtemp", laListe.getSelectedRecord().getAttribute("cxsRep_fileName"))
					+ "&action=delete");
		laListe.removeData(laListe.getSelectedRecord());
	}

	protected void clickAdd() {
		// The chosen file's cxsDoc_title and cxsDoc_filename become a new attachment row.
		new WinSelectFile(CxfTraductClient.getString("all.attachments"), "cxtemp", false, new IMapCallback() {
			public void execute(Map<String, Object> values) {
				String fileTitle = (String) values.get("cxsDoc_title");
				String fileName = (String) values.get("cxsDoc_filename");
				ListGridRecord newRecord = new ListGridRecord();
				newRecord.setAttribute("cxsRep_titleKey", fileTitle);
				newRecord.setAttribute("cxsRep_fileName", fileName);
				laListe.addData(newRecord);
			}
		});
	}

	protected void addHTMLActionFromMenu(String menuID) {
		CxsMailTypeDS.getInstance().getServiceAsync().getHTMLAction(objectName, menuID, new CxfAsyncCallback<String>() {
			@Override
			protected void doOnSuccess(String htmlText) {
				// Looked up through the values manager because the constructor's messageItem is
				// local; the cast requires that item to be a CXCKEditorItem.
				CXCKEditorItem messageItem = (CXCKEditorItem) theVM.getItem("cxsMat_message");
				messageItem.insertHTML(htmlText);
			}
		});
	}

	/**
	 * Appelé lors d'une confirmation du formulaire
	 */
	@Override
	protected void doSelect() {
		// An invalid form, such as an empty required subject, keeps the window open and sends
		// nothing.
		if (!theVM.validate()) {
			return;
		}

		if (theVM.getItem("cxsMat_message").getValue() != null) {
			// Rewrites the editor value as its string form so the values map carries the message
			// as a String.
			theVM.getItem("cxsMat_message").setValue(theVM.getItem("cxsMat_message").getValue().toString());
		}

		Map<String, Object> callbackValues = theVM.getValues();
		// The "attachements" entry is added only when rows exist. It maps file name to title, so
		// rows sharing a file name collapse into one entry.
		if(laListe.getTotalRows() > 0) {
			CxfHashMap attachements = new CxfHashMap();
			for(Record fileRecord : laListe.getRecordList().toArray()) {
				attachements.put(fileRecord.getAttribute("cxsRep_fileName"), fileRecord.getAttribute("cxsRep_titleKey"));
			}
			callbackValues.put("attachements", attachements);
		}

		// The callback receives the values before super.doSelect runs.
		callback.execute(callbackValues);
		super.doSelect();
	}

	@Override
	protected void doCancel() {
		// Attachments are uploaded before confirmation, so abandoning the mail deletes each listed
		// file from cxtemp; laListe is null-checked before use.
		if(laListe != null && laListe.getTotalRows() > 0) {
			for(Record fileRecord : laListe.getRecordList().toArray()) {
				CxfClientUtils.executeActionOnServer(
						CxfClientUtils.getCXImgURL("cxtemp", fileRecord.getAttribute("cxsRep_fileName"))
						+ "&action=delete");
			}
		}
		super.doCancel();
	}

}
