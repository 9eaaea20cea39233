/*
 * Shows and edits one group type record, served by CxsGroupeTypeDS unless the caller passes
 * another datasource. The form has one collapsible section holding only the name field, followed
 * by whatever doAddLinkedSection adds. One toolbar button opens, in a card layout, the list of
 * user groups that belong to the type. That list is built once on demand, filtered by the criteria
 * CxsGroupeTypeDS derives from the record. New groups created from the list start with the type's
 * fields copied in.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxsGroupeTypeDS;
import com.jalreria.framework.client.business.CxsGroupeUtilisateurDS;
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
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.toolbar.ToolStrip;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

public class DetailViewCxsGroupeType extends CxfDetailViewObject {

	/**
	 * Factory used to open this view generically; both overloads delegate to the constructors.
	 */
	public static class Factory implements IDetailViewFactory {

		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsGroupeType(objID, openMode, initHandler);
		}

		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsGroupeType(ds, objID, openMode, initHandler);
		}

	}

	/**
	 * Defaults to the shared CxsGroupeTypeDS instance.
	 */
	public DetailViewCxsGroupeType(Object objID, int openMode, IDetailViewInit initHandler) {
		this(CxsGroupeTypeDS.getInstance(), objID, openMode, initHandler);
	}

	public DetailViewCxsGroupeType(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
		super(ds, objID, openMode, initHandler);
		// Must follow the super call, since listDS is set there.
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
		// Fields write into the inherited currentVm through this form.
		CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
		form1.setWidth(400);
		form1.setNumCols(2);
		form1.setFields(new CXTextItem(listDS, "cxsGrt_nom"));
		firstSection.addItem(form1);
		firstSection.setExpanded(true);
		sectionStack.addSection(firstSection);
		// Linked sections are appended after general info, keeping that section first.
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
		ClickHandler clickHandler = new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Only ToolStripButton sources are handled; anything else returns before the cast.
				if (!(event.getSource() instanceof ToolStripButton))
					return;

				ToolStripButton button = (ToolStripButton) event.getSource();
				// The string "groupes" has to match the facet id passed to createButton below.
				if ("groupes".equals(button.getFacetId())) {
					// Creates the group list once and caches it as a card, so repeated clicks
					// reuse it.
					if (!cardLayout.containsCard("groupes")) {
						cardLayout.addCard("groupes", getViewCxsGroupeUtilisateurs(theRecord));
					}
					cardLayout.showCard("groupes");
				}
			}
		};
		// The label comes from the translation key cxsGroupeUtilisateur.titreListe; "groupes" is
		// the facet id the handler tests.
		ToolStripButton groupesButton = CXLinkedToolbar.createButton("cxsGroupeUtilisateur.titreListe", "groupes", clickHandler);
		toolBar.addButton(groupesButton);
		toolBar.addSeparator();
		return new CXLinkedToolbar(toolBar, cardLayout);
	}

	/**
	 * Builds the list of user groups belonging to the given type record; it is public and static
	 * so other views can embed it.
	 */
	public static ListViewCxsGroupeUtilisateur getViewCxsGroupeUtilisateurs(final Record theRecord) {
		ListViewCxsGroupeUtilisateur listeCxsGroupeUtilisateurs = new ListViewCxsGroupeUtilisateur(new IListViewInitLinkedAdapter() {

			public AdvancedCriteria getListForcedCriteria() {
				// The filter is delegated to getFindByIdCriteria on the type datasource, built
				// from the captured record each time it is requested.
				return CxsGroupeTypeDS.getInstance().getFindByIdCriteria(theRecord);
			}

		});
		// Actions run against CxsGroupeUtilisateurDS, the datasource of the listed rows.
		listeCxsGroupeUtilisateurs.setActionHandler(new IListViewActionsLinkedAdapter(CxsGroupeUtilisateurDS.getInstance()) {

			public Record getFormInitialValues() {
				Record initRecord = new Record();
				// A new group starts with the type record's table fields, which ties it to this
				// type.
				CxsGroupeTypeDS.getInstance().copyTableOnly(theRecord, initRecord);
				return initRecord;
			}

		});
		return listeCxsGroupeUtilisateurs;
	}
}
