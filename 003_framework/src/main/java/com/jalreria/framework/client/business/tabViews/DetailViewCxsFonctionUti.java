/*
 * Shows and edits one function record, served by CxsFonctionUtiDS unless the caller passes another
 * datasource. The form has one collapsible section with the name field, followed by whatever
 * doAddLinkedSection contributes. The users attached to the function are reached in one of two
 * ways: a toolbar button that fills a card layout, or the static tab set from getLinkedObjectsTab.
 * Both paths build the user list through getViewUtilisateur, and only the first time it is
 * requested. That list is filtered on the record's cxsFon_id, and any new user created from it
 * starts with the function's fields copied in.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxsFonctionUtiDS;
import com.jalreria.framework.client.business.CxsUtilisateurDS;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.views.IListViewActionsLinkedAdapter;
import com.jalreria.framework.client.views.IListViewInitLinkedAdapter;
import com.jalreria.framework.client.widgets.CXCardLayout;
import com.jalreria.framework.client.widgets.CXLinkedToolbar;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.client.widgets.CXTabSet;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;
import com.smartgwt.client.widgets.tab.events.TabSelectedEvent;
import com.smartgwt.client.widgets.tab.events.TabSelectedHandler;
import com.smartgwt.client.widgets.toolbar.ToolStrip;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

public class DetailViewCxsFonctionUti extends CxfDetailViewObject {

	/**
	 * Lets callers open this view without naming the class; each overload forwards to the matching
	 * constructor.
	 */
	public static class Factory implements IDetailViewFactory {

		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsFonctionUti(objID, openMode, initHandler);
		}

		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode,
				IDetailViewInit initHandler) {
			return new DetailViewCxsFonctionUti(ds, objID, openMode, initHandler);
		}

	}

	/**
	 * Defaults to the shared CxsFonctionUtiDS instance.
	 */
	public DetailViewCxsFonctionUti(Object objID, int openMode, IDetailViewInit initHandler) {
		this(CxsFonctionUtiDS.getInstance(), objID, openMode, initHandler);
	}

	public DetailViewCxsFonctionUti(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
		super(ds, objID, openMode, initHandler);
		// listDS is the inherited datasource set by the super call, so the log line must come
		// after it.
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end");
	}

	@Override
	protected Canvas createForm(int mode, final Record theRecord) {
		HLayout formLayout = new HLayout();
		SectionStack sectionStack = new CXSectionStack();
		final SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
		firstSection.setResizeable(false);
		firstSection.setCanCollapse(true);
		// The form is bound to the inherited listDS and currentVm, so field edits land in the
		// view's values manager; mode is passed through unchanged.
		CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
		form1.setWidth("400");
		form1.setNumCols(2);
		form1.setFields(new CXTextItem(listDS, "cxsFon_nom"));
		firstSection.addItem(form1);
		firstSection.setExpanded(true);
		sectionStack.addSection(firstSection);
		// Called after the general section is added, so linked sections always appear below it in
		// the stack.
		doAddLinkedSection(sectionStack, mode, theRecord);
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
		// One handler serves the toolbar and dispatches on the facet id of the clicked button.
		ClickHandler clickHandler = new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Events whose source is not a ToolStripButton are ignored, which makes the cast
				// below valid.
				if (!(event.getSource() instanceof ToolStripButton))
					return;

				ToolStripButton button = (ToolStripButton) event.getSource();
				// The id "utilisateurs" must match the facet id given to createButton when the
				// button is built.
				if ("utilisateurs".equals(button.getFacetId())) {
					// The card is built only on the first click; later clicks show the same list
					// instead of creating and reloading a new one.
					if (!cardLayout.containsCard("utilisateurs")) {
						cardLayout.addCard("utilisateurs", getViewUtilisateur(theRecord));
					}
					cardLayout.showCard("utilisateurs");
				}
			}
		};
		ToolStripButton utilisateursButton = CXLinkedToolbar.createButton("chapitre.cxsUtilisateurs", "utilisateurs", clickHandler);
		toolBar.addButton(utilisateursButton);
		// The separator closes the row after the button.
		toolBar.addSeparator();
		return new CXLinkedToolbar(toolBar, cardLayout);
	}

	/**
	 * Static alternative to the toolbar, usable without a view instance; it yields a tab set with
	 * one users tab whose content is built lazily.
	 */
	public static TabSet getLinkedObjectsTab(final Record theRecord) {
		final TabSet infoTabSet = new CXTabSet(false);
		Tab tabUtilisateur = new Tab(CxfTraductClient.getString("chapitre.cxsUtilisateurs"));
		tabUtilisateur.addTabSelectedHandler(new TabSelectedHandler() {

			@Override
			public void onTabSelected(TabSelectedEvent event) {
				// The pane is null only until the tab is first selected, so getViewUtilisateur
				// runs once per tab set.
				if (event.getTabPane() == null)
					event.getTab().setPane(getViewUtilisateur(theRecord));
			}

		});
		infoTabSet.addTab(tabUtilisateur);
		return infoTabSet;
	}
	
	/**
	 * Builds the list of users belonging to the given function record; the record is captured and
	 * read each time the adapters are called.
	 */
	public static ListViewCxsUtilisateur getViewUtilisateur(final Record theRecord) {
		ListViewCxsUtilisateur listeUtilisateurs = new ListViewCxsUtilisateur(new IListViewInitLinkedAdapter() {

			public AdvancedCriteria getListForcedCriteria() {
				// Forced filter: for a record with cxsFon_id 7, the list holds only users whose
				// cxsFon_id equals 7.
				return new AdvancedCriteria("cxsFon_id", OperatorId.EQUALS, theRecord.getAttributeAsInt("cxsFon_id"));
			}

		});
		// The action adapter targets CxsUtilisateurDS because the rows created or edited here are
		// users.
		listeUtilisateurs.setActionHandler(new IListViewActionsLinkedAdapter(CxsUtilisateurDS.getInstance()) {

			public Record getFormInitialValues() {
				Record initRecord = new Record();
				// copyTableOnly copies the function record's own fields into the new user's
				// initial values, so a user created from this list starts out linked to the
				// function.
				CxsFonctionUtiDS.getInstance().copyTableOnly(theRecord, initRecord);
				return initRecord;
			}

		});

		return listeUtilisateurs;
	}

}
