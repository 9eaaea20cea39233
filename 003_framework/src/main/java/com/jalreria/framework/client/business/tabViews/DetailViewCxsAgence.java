/*
 * Builds the detail view for an agency record and the list of its users. createForm puts the
 * agency form and the address form side by side in one section, then calls the base
 * doAddLinkedSection to add linked content below. In input mode, leaving the e-mail field fills an
 * empty website field from the e-mail domain. The user list is built by getViewUtilisateur and
 * reached in two ways: through a radio button on a card layout in getLinkedObjectsToolbar, or
 * through a tab in the static getLinkedObjectsTab. In both cases the list is built only on first
 * use. Both widgets are also passed to any extension registered under "cxsAgence".
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxsAgenceDS;
import com.jalreria.framework.client.business.CxsSocieteDSList;
import com.jalreria.framework.client.business.CxsUtilisateurDS;
import com.jalreria.framework.client.forms.CXAdresseItemsGenerator;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXPhoneItem;
import com.jalreria.framework.client.forms.CXSearchSelectItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.ExtensionViewFactory;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.views.IListViewActionsLinkedAdapter;
import com.jalreria.framework.client.views.IListViewInitLinkedAdapter;
import com.jalreria.framework.client.widgets.CXCardLayout;
import com.jalreria.framework.client.widgets.CXHLayout;
import com.jalreria.framework.client.widgets.CXLinkedToolbar;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.client.widgets.CXTabSet;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.SelectionType;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.events.BlurEvent;
import com.smartgwt.client.widgets.form.fields.events.BlurHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.LayoutSpacer;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;
import com.smartgwt.client.widgets.tab.events.TabSelectedEvent;
import com.smartgwt.client.widgets.tab.events.TabSelectedHandler;
import com.smartgwt.client.widgets.toolbar.ToolStrip;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

/**
 * La vue de d√©tail pour le type d'objet 'cxsAgence'.
 * 
 */
@SuppressWarnings("deprecation")
public class DetailViewCxsAgence extends CxfDetailViewObject {

	public DetailViewCxsAgence(Object objID, int openMode, IDetailViewInit initHandler) {
		// Delegates to the full constructor with the shared agency data source.
		this(CxsAgenceDS.getInstance(), objID, openMode, initHandler);
	}

	public DetailViewCxsAgence(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
		super(ds, objID, openMode, initHandler);
		// listDS comes from the base constructor, so the log line must follow super.
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end");
	}

	/**
	 * Factory permettant de construire dynamiquement la vue de d√©tail.
	 * 
	 */
	public static class Factory implements IDetailViewFactory {

		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsAgence(objID, openMode, initHandler);
		}

		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode,
				IDetailViewInit initHandler) {
			return new DetailViewCxsAgence(ds, objID, openMode, initHandler);
		}
	}

	/**
	 * Cr√©√© le canvas associ√© au formulaire, selon le mode.
	 */
	protected Canvas createForm(int mode, Record theRecord) {
		HLayout formLayout = new HLayout();

		SectionStack sectionStack = new CXSectionStack();

		SectionStackSection firstSection = new SectionStackSection(
				CxfTraductClient.getString("chapitre.generalInfo"));
		firstSection.setResizeable(false);
		firstSection.setCanCollapse(true);

		CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
		form1.setNumCols(4);
		form1.setWidth(400);
		// Columns alternate title and value. The titles share the free width and the value cells
		// are fixed at 120.
		form1.setColWidths(new Object[] { "*", 120, "*", 120 });
		// With four columns and a title cell per item, the phone and fax items share one row. The
		// items given "3" take a row of their own.
		form1.setFields(
				new CXSearchSelectItem(listDS, CxsSocieteDSList.getInstance(), "3", initHandler.getShowInPopup()),
				new CXTextItem(listDS, "cxsAge_nom", "3"), new CXPhoneItem(listDS, "cxsAge_tel"),
				new CXPhoneItem(listDS, "cxsAge_fax"), new CXTextItem(listDS, "cxsAge_email", "3"),
				new CXTextItem(listDS, "cxsAge_http", "3"));
		// The blur handler is attached only when isInModeSaisie() is true, so read-only views
		// never change values.
		if (isInModeSaisie()) {
			form1.getItem("cxsAge_email").addBlurHandler(new BlurHandler() {
				public void onBlur(BlurEvent event) {
					if (currentVm.getValue("cxsAge_email") != null
							&& currentVm.getValue("cxsAge_http") == null) {
						currentVm.setValue("cxsAge_http", "www." + currentVm.getValueAsString("cxsAge_email")
								.substring(currentVm.getValueAsString("cxsAge_email").indexOf('@') + 1));
					}
				}
			});
		}

		CXDynamicForm formAdr = new CXDynamicForm(listDS, currentVm, mode);
		formAdr.setNumCols(4);
		formAdr.setWidth(400);
		// Keeps this second form from taking the initial focus.
		formAdr.setAutoFocus(false);
		// Address values get uneven widths, 85 and 165, inside the same 400 total width as the
		// first form.
		formAdr.setColWidths(new Object[] { "*", 85, "*", 165 });
		CXAdresseItemsGenerator adrItems = new CXAdresseItemsGenerator(listDS);
		formAdr.setFields(adrItems.get("cxsAdr_adr1"), adrItems.get("cxsAdr_adr2"), adrItems.get("cxsAdr_cp"),
				adrItems.get("cxsAdr_ville"), adrItems.get("cxsCou_id"), adrItems.get("cxsSta_id"));

		// The spacer takes the leftover width, so both forms stay packed to the left.
		firstSection.addItem(new CXHLayout(true, 5, form1, formAdr, new LayoutSpacer()));
		firstSection.setExpanded(true);
		sectionStack.addSection(firstSection);

		// Called after the first section is added, so the linked content goes below the general
		// information.
		doAddLinkedSection(sectionStack, mode, theRecord);

		formLayout.addMember(sectionStack);

		return formLayout;
	}

	protected CXLinkedToolbar getLinkedObjectsToolbar(final Record theRecord) {
		ToolStrip toolBar = new ToolStrip();
		toolBar.setHeight(CxfLookConstants.TOOLBAR_HEIGHT);
		toolBar.setWidth100();

		// Holds one card per linked list. A card is created only when its button is first clicked.
		final CXCardLayout cardLayout = new CXCardLayout();
		cardLayout.setWidth100();
		cardLayout.setHeight("*");

		ClickHandler clickHandler = new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Clicks from any other source are ignored before the cast below.
				if (!(event.getSource() instanceof ToolStripButton))
					return;

				ToolStripButton button = (ToolStripButton) event.getSource();
				if ("utilisateurs".equals(button.getFacetId())) {
					// The user list is built and fetched once. Later clicks only show the existing
					// card again.
					if (!cardLayout.containsCard("utilisateurs"))
						cardLayout.addCard("utilisateurs", getViewUtilisateur(theRecord));
					cardLayout.showCard("utilisateurs");
				}
			}
		};

		// Bouton "Utilisateurs"
		ToolStripButton utilisateursButton = new ToolStripButton();
		utilisateursButton.setTitle(CxfTraductClient.getString("chapitre.cxsUtilisateurs"));
		utilisateursButton.setFacetId("utilisateurs");
		utilisateursButton.setShowDisabledIcon(false);
		// As a radio button in "linkedObjects", it stays selected, and any other button in the
		// same group is deselected.
		utilisateursButton.setActionType(SelectionType.RADIO);
		utilisateursButton.setRadioGroup("linkedObjects");
		utilisateursButton.addClickHandler(clickHandler);
		toolBar.addButton(utilisateursButton);

		toolBar.addSeparator();

		CXLinkedToolbar cxLinkedToolbar = new CXLinkedToolbar(toolBar, cardLayout);
		// Lets an extension add its own buttons and cards to the same toolbar and card layout
		// before the toolbar is returned.
		if (ExtensionViewFactory.exists("cxsAgence"))
			ExtensionViewFactory.get("cxsAgence").extendLinkedObjectsToolbar(cxLinkedToolbar, theRecord);

		return cxLinkedToolbar;
	}

	/**
	 * A tab-based alternative to the toolbar. It is static, so it needs only the agency record and
	 * not a view instance.
	 */
	public static TabSet getLinkedObjectsTab(final Record theRecord) {
		TabSet infoTabSet = new CXTabSet(false);

		Tab tabUtilisateur = new Tab(CxfTraductClient.getString("chapitre.cxsUtilisateurs"));
		tabUtilisateur.addTabSelectedHandler(new TabSelectedHandler() {
			@Override
			public void onTabSelected(TabSelectedEvent event) {
				// The pane is built only on the first selection, while none is set, so switching
				// tabs does not reload the list.
				if (event.getTabPane() == null)
					event.getTab().setPane(getViewUtilisateur(theRecord));
			}
		});
		// An extension can add more tabs after the users tab.
		infoTabSet.addTab(tabUtilisateur);

		if (ExtensionViewFactory.exists("cxsAgence"))
			ExtensionViewFactory.get("cxsAgence").extendLinkedObjectsTab(infoTabSet, theRecord);

		return infoTabSet;
	}

	public static ListViewCxsUtilisateur getViewUtilisateur(final Record theRecord) {
		// The forced criteria restrict the list to users whose cxsAge_id equals this agency's id.
		ListViewCxsUtilisateur listeUtilisateurs = new ListViewCxsUtilisateur(new IListViewInitLinkedAdapter() {
			public AdvancedCriteria getListForcedCriteria() {
				return new AdvancedCriteria("cxsAge_id", OperatorId.EQUALS,
						theRecord.getAttributeAsInt("cxsAge_id"));
			}
		});
		listeUtilisateurs.setActionHandler(new IListViewActionsLinkedAdapter(CxsUtilisateurDS.getInstance()) {
			@Override
			public Record getFormInitialValues() {
				// These are the initial values for a user created from this list. The company and
				// agency data sources each copy their share of the agency record into it through
				// copyTableOnly.
				Record initRecord = new Record();
				CxsSocieteDSList.getInstance().copyTableOnly(theRecord, initRecord);
				CxsAgenceDS.getInstance().copyTableOnly(theRecord, initRecord);
				return initRecord;
			}
		});

		return listeUtilisateurs;
	}

	/**
	 * Wider than the address view because two 400-wide forms sit side by side.
	 */
	public int getMinPopupWidth() {
		return 850;
	}

	public int getMinPopupHeight() {
		return 400;
	}

}
