/*
 * Shows and edits one user group, served by CxsGroupeUtilisateurDS by default. The first section
 * holds the name, a group-type search selector and a user item. The second holds a grid of the
 * group's members. The grid is filled from the record's cxsGru_utilisateurs attribute. Outside
 * view mode it lets the user remove rows and add users picked from a selection popup, with
 * repeated ids skipped. Member changes live only in the grid until doBeforeSave copies them into
 * currentVm. An extension registered under "cxsGroupeUtilisateur", if present, may add form
 * sections and toolbar entries.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxsGroupeTypeDS;
import com.jalreria.framework.client.business.CxsGroupeUtilisateurDS;
import com.jalreria.framework.client.business.CxsUtilisateurDS;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXSearchSelectItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IRecordCallback;
import com.jalreria.framework.client.listgrid.CXImageListField;
import com.jalreria.framework.client.listgrid.CXRemoveIconListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.ExtensionViewFactory;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.views.IPopupActionsAdapter;
import com.jalreria.framework.client.views.IViewInitialisationAdapter;
import com.jalreria.framework.client.widgets.CXButton;
import com.jalreria.framework.client.widgets.CXCardLayout;
import com.jalreria.framework.client.widgets.CXLinkedToolbar;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.client.windows.WinSelectFromView;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.RecordList;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.toolbar.ToolStrip;

public class DetailViewCxsGroupeUtilisateur extends CxfDetailViewObject {

	/**
	 * Generic entry point; each method forwards to the constructor with the same parameters.
	 */
	public static class Factory implements IDetailViewFactory {

		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsGroupeUtilisateur(objID, openMode, initHandler);
		}

		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsGroupeUtilisateur(ds, objID, openMode, initHandler);
		}

	}

	public DetailViewCxsGroupeUtilisateur(Object objID, int openMode, IDetailViewInit initHandler) {
		// Uses the shared CxsGroupeUtilisateurDS instance as the datasource.
		this(CxsGroupeUtilisateurDS.getInstance(), objID, openMode, initHandler);
	}

	public DetailViewCxsGroupeUtilisateur(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
		super(ds, objID, openMode, initHandler);
		// Placed after super, which sets listDS.
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end");
	}

	/**
	 * Members grid, assigned in createForm and read by executeAddUtilisateurs and doBeforeSave, so
	 * those rely on createForm having run first.
	 */
	private CXListGrid listeUti;

	@Override
	protected Canvas createForm(int mode, final Record theRecord) {
		SectionStack sectionStack = new CXSectionStack();
		// Details du groupe utilisateur
		final SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
		firstSection.setResizeable(false);
		firstSection.setCanCollapse(true);
		CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
		form1.setWidth(400);
		form1.setNumCols(2);
		// The label column takes the remaining width and the field column gets 300 pixels.
		form1.setColWidths("*", 300);
		// Both the type selector and the user item get the popup flag from initHandler, so their
		// lookups open the same way as this view.
		form1.setFields(new CXTextItem(listDS, "cxsGru_nom"), new CXSearchSelectItem(listDS, CxsGroupeTypeDS.getInstance(), initHandler.getShowInPopup()), new CommonViewCxsUtilisateur.CxsUtilisateurItem(listDS, initHandler.getShowInPopup()));
		firstSection.addItem(form1);
		firstSection.setExpanded(true);
		sectionStack.addSection(firstSection);
		// Liste des utilisateurs du groupe
		final SectionStackSection secondSection = new SectionStackSection(CxfTraductClient.getString("chapitre.cxsUtilisateurs"));
		secondSection.setResizeable(false);
		secondSection.setCanCollapse(true);
		// Created anew on each createForm call, replacing the reference the other methods use.
		listeUti = new CXListGrid(500, 200);
		CxsUtilisateurDS utiDS = CxsUtilisateurDS.getInstance();
		// View mode shows read-only columns; the other modes add a remove-icon column named
		// delUti.
		if (isInModeView()) {
			listeUti.setFields(new ListGridField[] { new CXImageListField(utiDS, "cxsUti_image"), new CXTextListField(utiDS, "cxsUti_civilite", 50), new CXTextListField(utiDS, "cxsUti_nom"), new CXTextListField(utiDS, "cxsUti_prenom"),
					new CXTextListField(utiDS, "cxsUti_telPro") });
		} else {
			listeUti.setFields(new ListGridField[] { new CXImageListField(utiDS, "cxsUti_image"), new CXTextListField(utiDS, "cxsUti_civilite", 50), new CXTextListField(utiDS, "cxsUti_nom"), new CXTextListField(utiDS, "cxsUti_prenom"),
					new CXTextListField(utiDS, "cxsUti_telPro"), new CXRemoveIconListField("delUti", new IRecordCallback() {

						public void execute(Record record) {
							// Removes the row from the grid only; the change is sent to the server
							// with the group when doBeforeSave copies the grid.
							listeUti.removeData(record);
						}
					}) });
		}
		VLayout mainLayout = new VLayout();
		mainLayout.setMargin(2);
		mainLayout.setMembersMargin(10);
		mainLayout.addMember(listeUti);
		mainLayout.setAutoHeight();
		// The add button exists only when the view is editable.
		if (!isInModeView()) {
			CXButton buttonAddUti = new CXButton(CxfTraductClient.getString("button.addUtilisateur"));
			buttonAddUti.addClickHandler(new ClickHandler() {

				public void onClick(ClickEvent event) {
					executeAddUtilisateurs();
				}
			});
			mainLayout.addMember(buttonAddUti);
		}
		secondSection.addItem(mainLayout);
		secondSection.setExpanded(true);
		sectionStack.addSection(secondSection);
		// Skipped when there is no record or it lacks the attribute, which leaves the grid empty.
		if (theRecord != null && theRecord.getAttribute("cxsGru_utilisateurs") != null) {
			listeUti.setData(theRecord.getAttributeAsRecordArray("cxsGru_utilisateurs"));
		}
		// Linked sections come before the extension hook, so an extension sees both built-in
		// sections already in the stack.
		doAddLinkedSection(sectionStack, mode, theRecord);
		// ** added by customView
		if (ExtensionViewFactory.exists("cxsGroupeUtilisateur"))
			ExtensionViewFactory.get("cxsGroupeUtilisateur").extendCreateForm(this, sectionStack, currentVm, mode, theRecord);
		// The stack is wrapped only after every section, including extension ones, has been added.
		HLayout formLayout = new HLayout();
		formLayout.addMember(sectionStack);
		return formLayout;
	}

	@Override
	protected CXLinkedToolbar getLinkedObjectsToolbar(final Record theRecord) {
		ToolStrip toolBar = new ToolStrip();
		toolBar.setHeight(CxfLookConstants.TOOLBAR_HEIGHT);
		toolBar.setWidth100();
		final CXCardLayout cardLayout = new CXCardLayout();
		cardLayout.setWidth100();
		cardLayout.setHeight("*");
		// The toolbar starts empty; only a registered extension can add buttons or cards to it.
		CXLinkedToolbar cxLinkedToolbar = new CXLinkedToolbar(toolBar, cardLayout);
		if (ExtensionViewFactory.exists("cxsGroupeUtilisateur"))
			ExtensionViewFactory.get("cxsGroupeUtilisateur").extendLinkedObjectsToolbar(cxLinkedToolbar, theRecord);
		return cxLinkedToolbar;
	}

	/**
	 * Opens a selection window on the cxsUtilisateur view and appends the chosen users to the
	 * grid.
	 */
	private void executeAddUtilisateurs() {
		new WinSelectFromView(new IPopupActionsAdapter() {

			@Override
			public void doSelect(Record[] selRecords) {
				RecordList utiRecords = listeUti.getRecordList();
				for (Record utiRecord : selRecords) {
					// Skips users already in the grid: with ids 3 and 5 shown and 3 and 8
					// selected, only 8 is added.
					if (utiRecords.find("cxsUti_id", utiRecord.getAttributeAsInt("cxsUti_id")) == null) {
						listeUti.addData(utiRecord);
					}
				}
			}

		}, "cxsUtilisateur", new IViewInitialisationAdapter() {

			@Override
			public boolean getListShowCheckboxes() {
				// Checkboxes allow several users to be chosen in one pass.
				return true;
			}

		});
	}

	@Override
	protected boolean doBeforeSave() {
		// Pushes the grid's current rows into the values manager before the base save runs, so
		// additions and removals are saved with the group.
		currentVm.setValue("cxsGru_utilisateurs", listeUti.getRecordList().toArray());
		return super.doBeforeSave();
	}

}
