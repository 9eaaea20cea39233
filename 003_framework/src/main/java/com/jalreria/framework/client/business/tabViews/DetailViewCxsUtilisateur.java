/*
 * Builds the detail screen for a user record and the views linked to it. createForm lays out one
 * section stack whose first section holds identity, company, agency, service, location and manager
 * fields. Its second section is a card layout that switches between PRO and PERSO panels whenever
 * the PRO/PERSO tab selection changes. Every form is bound to the shared values manager currentVm,
 * so a search or select item can clear or copy related table values into fields that other forms
 * display. The linked-objects toolbar and tab set build their address and colleague views lazily
 * on first use. After data loads, doOnFormDataLoaded loads the characteristics section that
 * createForm stored, and it can fill in the company from the service.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxsAdresseDS;
import com.jalreria.framework.client.business.CxsAgenceDS;
import com.jalreria.framework.client.business.CxsCountryDS;
import com.jalreria.framework.client.business.CxsFonctionUtiDS;
import com.jalreria.framework.client.business.CxsServiceDS;
import com.jalreria.framework.client.business.CxsSocieteDSList;
import com.jalreria.framework.client.business.CxsStateDS;
import com.jalreria.framework.client.business.CxsUtilisateurDS;
import com.jalreria.framework.client.forms.CXAdresseItemsGenerator;
import com.jalreria.framework.client.forms.CXDateItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXRadioGroupItem;
import com.jalreria.framework.client.forms.CXSearchSelectItem;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXSpacerItem;
import com.jalreria.framework.client.forms.CXStaticTextItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.forms.ISearchActionsAdapter;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.ExtensionViewFactory;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.views.IListViewActionsLinkedAdapter;
import com.jalreria.framework.client.views.IListViewInitReadOnlyNoToolbarAdapter;
import com.jalreria.framework.client.widgets.CXCaracteristicsSection;
import com.jalreria.framework.client.widgets.CXCardLayout;
import com.jalreria.framework.client.widgets.CXCarteVisite;
import com.jalreria.framework.client.widgets.CXHLayout;
import com.jalreria.framework.client.widgets.CXLinkedToolbar;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.client.widgets.CXVLayout;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.Side;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Detail view for the user object; it adds the user-specific layout, linked views and post-load
 * lookups on top of CxfDetailViewObject.
 */
public class DetailViewCxsUtilisateur extends CxfDetailViewObject {
    /**
     * Business card shared by every instance because it is static. It draws its header from the
     * company data source and mixes user name, function and service fields, "uaa$"-prefixed
     * address fields, agency phone and web fields, and the user's professional contacts. A null
     * argument leaves that card slot without a field.
     */
    public static CXCarteVisite businessCarteVisite = new CXCarteVisite(CxsSocieteDSList.getInstance(), "cxsSociete",
            "cxsSoc_image", null, "cxsSoc_nom",
            "cxsUti_nom", "cxsUti_prenom", "cxsFon_nom", "cxsSer_nom", "uaa$cxsAdr_adr1", "uaa$cxsAdr_adr2",
            "uaa$cxsAdr_cp", "uaa$cxsAdr_ville", "uaa$cxsCou_id", "cxsAge_tel",
            "cxsUti_telPro", "cxsUti_portablePro", "cxsUti_faxPro", "cxsUti_emailPro", null, "cxsAge_http");

    /**
     * Personal card built on the user data source. It uses the user's own unprefixed address
     * fields and personal phone, fax and email fields, with null for the slots it does not show.
     */
    public static CXCarteVisite personalCarteVisite = new CXCarteVisite(CxsUtilisateurDS.getInstance (),
            "cxsUtilisateur", "cxsUti_image", "cxsUti_sex", null,
            "cxsUti_nom", "cxsUti_prenom", null, null, "cxsAdr_adr1", "cxsAdr_adr2", "cxsAdr_cp",
            "cxsAdr_ville", "cxsCou_id", null, "cxsUti_telPerso", "cxsUti_portablePerso", "cxsUti_faxPerso",
            "cxsUti_emailPerso", null, null);
    /**
     * Set each time createForm runs and read by doOnFormDataLoaded. It stays null until a form has
     * been built, which is why the loader checks it first.
     */
    private CXCaracteristicsSection caracteristicsSection;


    /**
     * Constructeur de l'objet
     *
     * @param objID
     * @param openMode
     * @param initHandler
     */
    public DetailViewCxsUtilisateur(Object objID, int openMode, IDetailViewInit initHandler) {
        // Delegates to the full constructor with the default user data source.
        this (CxsUtilisateurDS.getInstance(), objID, openMode, initHandler);
    }

    /**
     * Constructeur de l'objet
     *
     * @param ds
     * @param objID
     * @param openMode
     * @param initHandler
     */
    public DetailViewCxsUtilisateur(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
        super(ds, objID, openMode, initHandler);

        // The log text is built only when logging is enabled, so no string concatenation happens
        // otherwise.
        if (CxfClientLog.isLogEnabled()) {
            String strLog = "CREATE DetailViewObject " + this.listDS.getCxObjectName ();
            CxfClientLog.logEvent(strLog, "end");
        }
    }

    /**
     * Factory de la classe
     */
    public static class Factory implements IDetailViewFactory {
        /**
         * Each getDetailView overload just calls the matching constructor, so views created
         * through the factory behave exactly like direct construction.
         */
        @Override
        public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
            return new DetailViewCxsUtilisateur(objID, openMode, initHandler);
        }

        @Override
        public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
            return new DetailViewCxsUtilisateur(ds, objID, openMode, initHandler);
        }
    }

    /**
     * The popup opens at least 950 wide and 600 high, which leaves room for the three side-by-side
     * forms of the first section.
     */
    @Override
    public int getMinPopupWidth() {
        return 950;
    }

    @Override
    public int getMinPopupHeight() {
        return 600;
    }


    /**
     * Création du formulaire à la volée
     *
     * @param mode
     * @param theRecord
     * @return le layout du formulaire
     */
    @Override
    protected Canvas createForm(int mode, final Record theRecord) {
        // The returned canvas is an HLayout that wraps a single section stack. That stack holds
        // general info, complementary info, characteristics and then the linked sections, in that
        // order.
        HLayout formLayout = new HLayout();
        SectionStack sectionStack = new CXSectionStack();

        // The section title comes from a translation key. The section cannot be resized but can be
        // collapsed.
        SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
        firstSection.setResizeable(false);
        firstSection.setCanCollapse(true);

        // One listener is shared by the local select item here and by the site, building and local
        // items of formPRO1. Clearing a location removes the "uba$"-prefixed address values from
        // currentVm. Picking one copies the address table values of the chosen record under that
        // prefix, which refreshes the read-only address shown in formPRO2.
        CommonViewCxsLocal.UtilViewListener localChangedListener = new CommonViewCxsLocal.UtilViewListener () {
            @Override
            public void onClear () {
                CxsAdresseDS.getInstance().clearTableOnly(currentVm, "uba$");
            }

            @Override
            public void onChanged (Record record) {
                CxsAdresseDS.getInstance().copyTableOnly(record, currentVm, "uba$");
            }
        };

        //=======
        // Formulaire des utilisateurs
        //=======
        CXDynamicForm formSOC = new CXDynamicForm(listDS, currentVm, mode);
        // Two columns hold company, agency, service, local and manager. The form does not take
        // focus on open, so focus stays where the mode's other forms put it.
        formSOC.setNumCols(2);
        formSOC.setAutoFocus(false);
        formSOC.setWidth(300);
        formSOC.setFields(
                // Societé
                new CXSearchSelectItem(listDS,
                        CxsSocieteDSList.getInstance(),
                        new ISearchActionsAdapter(initHandler.getShowInPopup()) {
                            @Override
                            public void doClear (FormItem searchItem) {
                                // Agency and service both depend on the company, so clearing the
                                // company also clears their values in the form's values manager.
                                super.doClear(searchItem);
                                CxsAgenceDS.getInstance().clearTableOnly(searchItem.getForm().getValuesManager());
                                CxsServiceDS.getInstance().clearTableOnly(searchItem.getForm().getValuesManager());
                            }

                            @Override
                            public void doChanged (Record[] selRecords, FormItem searchItem) {
                                // The parent handler runs first, then only the first selected
                                // record is used. Agency table values found in the company record
                                // are copied in, and the service is cleared because it may belong
                                // to the previous company.
                                super.doChanged(selRecords, searchItem);
                                Record selSocRecord = selRecords[0];
                                CxsAgenceDS.getInstance ().copyTableOnly(selSocRecord, searchItem.getForm().getValuesManager());
                                CxsServiceDS.getInstance ().clearTableOnly(searchItem.getForm().getValuesManager());
                            }
                        }.setSearchOpenModeToList()),
                // Agence
                new CXSearchSelectItem(listDS,
                        CxsAgenceDS.getInstance(),
                        new ISearchActionsAdapter(initHandler.getShowInPopup()) {
                            @Override
                            public AdvancedCriteria getForcedCriteria (FormItem searchItem) {
                                // The agency search is limited to the company currently in the
                                // values manager. With no company chosen, the criteria becomes
                                // cxsSoc_id = -1 instead of having no filter.
                                Integer societeID = (Integer) searchItem.getForm().getValuesManager().getValue("cxsSoc_id");
                                if (societeID == null) {
                                    societeID = -1;
                                }

                                return new AdvancedCriteria("cxsSoc_id", OperatorId.EQUALS, societeID);
                            }

                            @Override
                            public void doChanged (Record[] selRecords, FormItem searchItem) {
                                // Choosing an agency copies the company table values from the
                                // agency record, so the company field follows the agency the user
                                // picked.
                                super.doChanged (selRecords, searchItem);
                                Record selectedRecord = selRecords [0];
                                CxsSocieteDSList.getInstance().copyTableOnly(selectedRecord, searchItem.getForm().getValuesManager());
                            }

                            @Override
                            public Map<String, Object> getInitialValues (FormItem searchItem) {
                                // The search form opens with the current company's table values as
                                // its initial values.
                                ValuesManager vm = searchItem.getForm().getValuesManager();
                                return CxsSocieteDSList.getInstance().getTableValues(vm);
                            }
                        }.setSearchOpenModeToList()),
                // Service
                new CXSearchSelectItem(listDS,
                        CxsServiceDS.getInstance(),
                        new ISearchActionsAdapter(initHandler.getShowInPopup()) {
                            @Override
                            public AdvancedCriteria getForcedCriteria (FormItem searchItem) {
                                // Same company filter as the agency search: services are listed
                                // only for the selected company, or for cxsSoc_id = -1 when none
                                // is set.
                                Integer societeID = (Integer) searchItem.getForm().getValuesManager().getValue("cxsSoc_id");
                                if (societeID == null) {
                                    societeID = -1;
                                }

                                return new AdvancedCriteria("cxsSoc_id", OperatorId.EQUALS, societeID);
                            }

                            @Override
                            public Map<String, Object> getInitialValues (FormItem searchItem) {
                                // Services, like agencies, start their search with the current
                                // company values filled in.
                                ValuesManager vm = searchItem.getForm().getValuesManager();
                                return CxsSocieteDSList.getInstance().getTableValues(vm);
                            }
                        }.setSearchOpenModeToList()),
                // Local
                new CommonViewCxsLocal.CxsLocalSelectItem(listDS, "cxsLoc_completeName", null,
                        new CommonViewCxsLocal.CxsLocalActions(initHandler.getShowInPopup(), localChangedListener)),
                // Responsable
                new CommonViewCxsUtilisateur.CxsUtilisateurItem(listDS, "cxsUti_parent", null,
                        new ISearchActionsAdapter("cxsUti_parent", "cxsUti_parentTitle", initHandler.getShowInPopup()))
        );

        //=======
        // Cartes des informations complementaires PRO / PERSO
        //=======
        final CXCardLayout complCardLayout = new CXCardLayout();


        // en mode vue : image et cartes de visite PRO / PERSO
        // sinon : formulaire de saisie avec les onglets PRO / PERSO
        if (mode == 1) {
            // Mode 1 shows a photo form and PRO/PERSO business cards instead of editable identity
            // and contact forms.
            CXDynamicForm form_ima = CXDynamicForm.createImageForm(this.listDS, currentVm, mode, "cxsUti_image", "cxsUti_sex", theRecord);

            // Les tab PRO et Perso (une seule fois)
            TabSet tbSet = CXCarteVisite.createTabProPerso(theRecord, businessCarteVisite, personalCarteVisite);
            // Keeps the complementary-info card in step with the selected tab. Tab 0 shows the PRO
            // card and any other index shows PERSO. complCardLayout is final so these anonymous
            // handlers can reach it.
            tbSet.addTabSelectedHandler(new TabSelectedHandler() {
                public void onTabSelected(TabSelectedEvent event) {
                    if (event.getTabNum() == 0 ) {
                        complCardLayout.showCard("PRO");
                    } else {
                        complCardLayout.showCard("PERSO");
                    }
                }
            });
            // The row is laid out as photo, card tabs, then the company form, with a trailing
            // spacer that takes the remaining width.
            firstSection.addItem(new CXHLayout(true, form_ima, tbSet, formSOC, new LayoutSpacer()));
        } else {
            //================
            // civilite, nom et prenom
            CXDynamicForm form_per = new CXDynamicForm(this.listDS, currentVm, mode);
            // Four columns with 75-pixel titles put civility and sex on one row and name and first
            // name on full-width rows below.
            form_per.setWidth(422);
            form_per.setNumCols(4);
            form_per.setPadding(1);
            form_per.setAutoHeight();
            form_per.setTitleWidth(75);

            CXSelectItem civiliteItem = new CXSelectItem(this.listDS, "cxsUti_civilite");
            // Picking a civility sets the sex. The value "0" gives "M", and any other non-empty
            // value such as "1" gives "F". An empty choice leaves the sex unchanged. Focus moves
            // to the name field in every case.
            civiliteItem.addChangedHandler(new ChangedHandler() {
                public void onChanged(ChangedEvent event) {
                    String titre = (String)event.getValue();
                    if (titre != null && titre.length() > 0){
                        if ("0".equalsIgnoreCase(titre)) event.getForm().setValue("cxsUti_sex", "M");
                        else  event.getForm().setValue("cxsUti_sex", "F");
                    }
                    event.getForm().focusInItem("cxsUti_nom");
                }
            });

            CXRadioGroupItem sexItem = new CXRadioGroupItem(this.listDS, "cxsUti_sex", 100);
            // Picking a sex adjusts the civility. "M" in any case forces civility "0". For any
            // other sex, a civility that is null or "0" becomes "1", while one already set to
            // another value such as "2" is kept. Focus moves to the name only when a sex was
            // actually chosen.
            sexItem.addChangedHandler(new ChangedHandler() {
                public void onChanged(ChangedEvent event) {
                    String sex = (String)event.getValue();

                    if (sex != null && sex.length() > 0){
                        if ("M".equalsIgnoreCase(sex)) event.getForm().setValue("cxsUti_civilite", "0");
                        else{
                           if (event.getForm().getValue("cxsUti_civilite") == null ||
                                              "0".equals(event.getForm().getValue("cxsUti_civilite")))
                              event.getForm().setValue("cxsUti_civilite", "1");
                        }
                        event.getForm().focusInItem("cxsUti_nom");
                    }
                }
            });
            // The radio group has no title and spans two columns, so it sits right next to the
            // civility select on the same row.
            sexItem.setShowTitle(false);
            sexItem.setColSpan(2);
            form_per.setFields(civiliteItem, sexItem,
                               new CXTextItem(this.listDS, "cxsUti_nom", "3"),
                               new CXTextItem(this.listDS, "cxsUti_prenom", "3"));

            //=== PRO
            CXDynamicForm formPRO = new CXDynamicForm(listDS, currentVm, mode);
            // Professional tab: a function search item spanning three columns, three phone/fax
            // fields of width 100, a two-column spacer and a full-row email.
            formPRO.setAutoFocus(false);
            formPRO.setWidth(420);
            formPRO.setNumCols(4);
            formPRO.setTitleWidth(75);
            formPRO.setFields(new CXSearchSelectItem(listDS,
                                                     CxsFonctionUtiDS.getInstance(),
                                                     "3",
                                                     initHandler.getShowInPopup()),
                              new CXTextItem(listDS, "cxsUti_telPro", 100),
                              new CXTextItem(listDS, "cxsUti_portablePro", 100),
                              new CXTextItem(listDS, "cxsUti_faxPro", 100),
                              new CXSpacerItem(2),
                              new CXTextItem(listDS, "cxsUti_emailPro", "3"));
            // Top alignment keeps the PRO form pinned to the top of its tab pane.
            formPRO.setLayoutAlign(VerticalAlignment.TOP);
            //=== PERSO
            CXDynamicForm formPERSO = new CXDynamicForm(listDS, currentVm, mode);
            // The personal tab mirrors the PRO layout with the personal phone, mobile, fax and
            // email fields but has no function item.
            formPERSO.setAutoFocus (false);
            formPERSO.setWidth(420);
            formPERSO.setNumCols(4);
            formPERSO.setAutoHeight();
            formPERSO.setTitleWidth(75);
            formPERSO.setFields(new CXTextItem(listDS, "cxsUti_telPerso"),
                                new CXTextItem(listDS, "cxsUti_portablePerso"),
                                new CXTextItem(listDS, "cxsUti_faxPerso"),new CXSpacerItem(2),
                                new CXTextItem(listDS, "cxsUti_emailPerso","3"));

            //=================================
            //tab PRO PERSO
             Tab genPro = new Tab("PRO");
             // Each tab pane is one of the two contact forms. Tab order matters because the
             // selection handler below maps index 0 to PRO.
             genPro.setPane(formPRO);
             Tab genPerso = new Tab ("PERSO");
             genPerso.setPane(formPERSO);
             //TabSet
             TabSet tbGEN = new TabSet ();
             // Tab bar at the bottom with a fixed 422 by 125 size. Pane overflow is hidden and the
             // "more" tab is off, so both tabs stay visible within the narrow layout.
             tbGEN.setTabBarPosition(Side.BOTTOM);
             tbGEN.setTabBarThickness(21);
             tbGEN.addTab(genPro);
             tbGEN.addTab(genPerso);
             tbGEN.setWidth (422);
             tbGEN.setHeight (125);
             tbGEN.setPaneContainerOverflow(Overflow.HIDDEN);
             tbGEN.setShowMoreTab(false);
             tbGEN.setPaneMargin(0);
             tbGEN.setMargin(0);
             tbGEN.setPadding(0);

             // Same index-to-card mapping as the view-mode tab set: 0 gives PRO, anything else
             // gives PERSO.
             tbGEN.addTabSelectedHandler(new TabSelectedHandler() {
                public void onTabSelected(TabSelectedEvent event) {
                    if (event.getTabNum() == 0 ) {
                        complCardLayout.showCard("PRO");
                    } else {
                        complCardLayout.showCard("PERSO");
                    }
                }

            });
            // The photo form is built in every non-view mode so the layout keeps the same members.
            // In mode 2 it is then hidden.
            CXDynamicForm form_ima = CXDynamicForm.createImageForm(this.listDS, currentVm, mode, "cxsUti_image", "cxsUti_sex", theRecord);
            firstSection.addItem(new CXHLayout(true, new CXVLayout(form_per, tbGEN), form_ima, formSOC, new LayoutSpacer ()));
            if (mode == 2) form_ima.hide();
        }
        // The first section always opens expanded. The second opens expanded only outside mode 1.
        firstSection.setExpanded(true);
        sectionStack.addSection(firstSection);

        // Complementary information holds the PRO and PERSO cards, which are switched by the tab
        // handlers above.
        SectionStackSection secondSection = new SectionStackSection(CxfTraductClient.getString("chapitre.complInfo"));
        secondSection.setResizeable(false);

        //===================================
        // PRO
        //===================================
        // Je separe la partie droite de la partie gauche
        // Partie gauche
        CXDynamicForm formPRO1 = new CXDynamicForm(listDS, currentVm, mode);
        // The left PRO form shows location: the site, building and local pickers span three
        // columns and reuse localChangedListener, while floor, geographic code and lot are
        // read-only.
        formPRO1.setAutoFocus(false);
        formPRO1.setNumCols(4);
        formPRO1.setWidth(300);
        // Column widths alternate flexible title columns with 90-pixel value columns across the
        // four columns.
        formPRO1.setColWidths ("*", 90, "*", 90);
        formPRO1.setFields(
                // Site
                new CommonViewCxsLocal.CxsSiteSelectItem(listDS, initHandler.getShowInPopup(), localChangedListener).cxSetColSpan(3),
                // Batiment
                new CommonViewCxsLocal.CxsBatimentSelectItem(listDS, initHandler.getShowInPopup(), localChangedListener).cxSetColSpan(3),
                // Etage
                new CXStaticTextItem(listDS, "cxsLoc_etage"),
                // Code geographique
                new CXStaticTextItem(listDS, "cxsLoc_codeGeo"),
                // Lieu
                new CommonViewCxsLocal.CxsLocalSelectItem(listDS, initHandler.getShowInPopup(), localChangedListener).cxSetColSpan(3),
                // Lot
                new CXStaticTextItem(listDS, "cxsLot_nom","3")
                );

        // Partie droite
        CXDynamicForm formPRO2 = new CXDynamicForm(listDS, currentVm, mode);
        // The right PRO form shows only read-only "uba$" address fields, which the location
        // listener fills or clears.
        formPRO2.setAutoFocus(false);
        formPRO2.setNumCols(4);
        formPRO2.setWidth(300);
        formPRO2.setFields(
                // Adresse 1
                new CXStaticTextItem(listDS, "uba$cxsAdr_adr1","3"),
                // Adresse 2
                new CXStaticTextItem(listDS, "uba$cxsAdr_adr2","3"),
                // Code postal
                new CXStaticTextItem(listDS, "uba$cxsAdr_cp",85),
                // Ville
                new CXStaticTextItem(listDS, "uba$cxsAdr_ville"),
                // Pays
                new CXStaticTextItem(listDS, "uba$cxsCou_id","3") {
                    {
                        // The instance initializer makes the static item show the country title
                        // instead of its stored key, by looking the value up in the country data
                        // source through its primary key.
                        setOptionDataSource(CxsCountryDS.getInstance ());
                        setDisplayField(CxsCountryDS.getInstance ().getCxTitleAttribute ());
                        setValueField(CxsCountryDS.getInstance ().getCxPKAttribute ());
                    }
                },
                // Etat
                new CXStaticTextItem(listDS, "uba$cxsSta_id","3") {
                    {
                        // The state value is resolved to its title in the same way, through the
                        // state data source.
                        setOptionDataSource(CxsStateDS.getInstance ());
                        setDisplayField(CxsStateDS.getInstance ().getCxTitleAttribute ());
                        setValueField(CxsStateDS.getInstance ().getCxPKAttribute ());
                    }
                }
                );

        CXDynamicForm formPRO3 = new CXDynamicForm(listDS, currentVm, mode);
        // Hire date, leaving date and employee number sit in an auto-width two-column form to the
        // right of the address.
        formPRO3.setAutoFocus(false);
        formPRO3.setNumCols(2);
        formPRO3.setAutoWidth ();
        formPRO3.setFields(
                // Embauche
                new CXDateItem(listDS, "cxsUti_dateEmbauche"),
                // Départ
                new CXDateItem(listDS, "cxsUti_dateDepart"),
                // Matricule
                new CXTextItem(listDS, "cxsUti_matricule",85)
                );

        //===================================
        // PERSO
        //===================================
        CXDynamicForm formPERSO1 = new CXDynamicForm(listDS, currentVm, mode);
        formPERSO1.setAutoFocus (false);
        formPERSO1.setNumCols(4);
        formPERSO1.setWidth(400);
        // The generator hands out ready-made address items by field name. Here they are the
        // unprefixed personal address fields that personalCarteVisite also displays.
        CXAdresseItemsGenerator adressePersoItems = new CXAdresseItemsGenerator(listDS);
        // Column widths are 85 and 165 for the two value columns, placing postal code and city on
        // one row.
        formPERSO1.setColWidths ("*", 85, "*", 165);
        formPERSO1.setFields(
                // Adresse 1
                adressePersoItems.get("cxsAdr_adr1"),
                // Adresse 2
                adressePersoItems.get("cxsAdr_adr2"),
                // Code postal
                adressePersoItems.get("cxsAdr_cp"),
                // Ville
                adressePersoItems.get("cxsAdr_ville"),
                // Pays
                adressePersoItems.get("cxsCou_id"),
                // Etat
                adressePersoItems.get("cxsSta_id")
                );

        CXDynamicForm formPERSO2 = new CXDynamicForm(listDS, currentVm, mode);
        // The birth date is the only field of the second PERSO form.
        formPERSO2.setAutoFocus (false);
        formPERSO2.setNumCols(2);
        formPERSO2.setWidth(200);
        formPERSO2.setFields(
                // Date naissance
                new CXDateItem(listDS, "cxsUti_dateNaissance")
                );

        //=================================
        // Les cartes
        complCardLayout.addCard("PRO", new CXHLayout(true, formPRO1, formPRO2, formPRO3));
        // The PERSO card pairs the personal address form with the birth date form. The PRO card
        // added just before holds the three PRO forms.
        complCardLayout.addCard("PERSO", new CXHLayout(true, formPERSO1, formPERSO2));
        // PRO is shown first, matching tab 0, which is the tab selected when the tab sets open.
        complCardLayout.showCard("PRO");
        complCardLayout.setHeight (180);

        //===================================
        secondSection.addItem(complCardLayout);
        // Expanded when not in mode 1, and collapsed in mode 1 where the business cards already
        // show these details.
        secondSection.setExpanded(mode != 1);
        sectionStack.addSection(secondSection);

        // The section is stored in the field so doOnFormDataLoaded can load it once data arrives.
        // Linked sections are appended after it.
        caracteristicsSection = new CXCaracteristicsSection(listDS, currentVm, mode);
        sectionStack.addSection(caracteristicsSection);
        doAddLinkedSection(sectionStack, mode, theRecord);

        // The section stack is the only member of the returned layout.
        formLayout.addMember(sectionStack);

        return formLayout;
    }


    /**
     * Builds a toolbar with one button each for addresses and colleagues, over a card layout that
     * holds the matching linked views.
     */
    @Override
    protected CXLinkedToolbar getLinkedObjectsToolbar(final Record theRecord) {
        ToolStrip toolBar = new ToolStrip();
        toolBar.setHeight(CxfLookConstants.TOOLBAR_HEIGHT);
        toolBar.setWidth100();

        // The card layout fills the full width and the remaining height below the toolbar.
        final CXCardLayout cardLayout = new CXCardLayout();
        cardLayout.setWidth100();
        cardLayout.setHeight("*");

        // les vues liees sont creees au premier clic sur leur bouton
        ClickHandler clickHandler = new ClickHandler() {
            // Clicks from anything other than a toolbar button are ignored. The button's facet id
            // picks the card. Each linked view is built on its first click, and containsCard then
            // reuses it, so switching buttons back and forth never rebuilds a view or loses its
            // state.
            public void onClick(ClickEvent event) {
                if (! (event.getSource() instanceof ToolStripButton)) {
                    return;
                }
                ToolStripButton button = (ToolStripButton) event.getSource();
                if ("adresses".equals(button.getFacetId())) {
                    if (! cardLayout.containsCard("adresses")) {
                        cardLayout.addCard("adresses", getViewAdresse(theRecord));
                    }
                    cardLayout.showCard("adresses");
                }
                else if ("collegues".equals(button.getFacetId())) {
                    if (! cardLayout.containsCard("collegues")) {
                        cardLayout.addCard("collegues", getViewCollegues(theRecord));
                    }
                    cardLayout.showCard("collegues");
                }

            }
        };

        // The facet id passed here is the value the click handler compares against. The first
        // argument is the translation key for the label.
        ToolStripButton adressesButton = CXLinkedToolbar.createButton("chapitre.cxsAdresses", "adresses", clickHandler);
        toolBar.addButton(adressesButton);
        toolBar.addSeparator ();

        ToolStripButton colleguesButton = CXLinkedToolbar.createButton("chapitre.collegues", "collegues", clickHandler);
        toolBar.addButton(colleguesButton);
        toolBar.addSeparator ();

        CXLinkedToolbar cxLinkedToolbar = new CXLinkedToolbar(toolBar, cardLayout);

        // When an extension is registered for "cxsUtilisateur", it may add its own buttons and
        // cards to the toolbar before it is returned.
        if (ExtensionViewFactory.exists("cxsUtilisateur")) {
            ExtensionViewFactory.get("cxsUtilisateur").extendLinkedObjectsToolbar(cxLinkedToolbar, theRecord);
        }

        return cxLinkedToolbar;
    }

    /**
     * Tab-based alternative to the toolbar. The address tab gets its pane only on first selection,
     * when the pane is still null, so the address view is built once.
     */
    public static TabSet getLinkedObjectsTab(final Record theRecord) {
        TabSet infoTabSet = new TabSet();
        infoTabSet.setTabBarPosition(Side.TOP);

        Tab tabAdresse = new Tab(CxfTraductClient.getString("chapitre.cxsAdresses"));
        tabAdresse.addTabSelectedHandler(new TabSelectedHandler() {
            public void onTabSelected(TabSelectedEvent event) {
                if (event.getTabPane () == null) {
                    event.getTab ().setPane(getViewAdresse(theRecord));
                }
            }
        });
        infoTabSet.addTab(tabAdresse);


        // Registered extensions can add further tabs for the same record.
        if (ExtensionViewFactory.exists("cxsUtilisateur")) {
            ExtensionViewFactory.get("cxsUtilisateur").extendLinkedObjectsTab(infoTabSet, theRecord);
        }

        return infoTabSet;
    }

    /**
     * @return la vue des adresses de l'utilisateur, de son agence et de son batiment
     */
    public static TabViewCxsAdresse getViewAdresse(final Record theRecord) {
        // Address list for the user, scoped to the user's own addresses and those of their agency
        // and, when set, their building.
        TabViewCxsAdresse adresses = new TabViewCxsAdresse() {
            @Override
            public Map<String, Object> getFormInitialValues() {
                // New addresses default to this user as their parent. Both parent fields are also
                // listed as disabled below, so the link cannot be edited in the form.
                Map<String, Object> initialValues = new HashMap<String, Object>();

                initialValues.put("cxsAdr_parentId", theRecord.getAttributeAsInt("cxsUti_id"));
                initialValues.put("cxsAdr_parentType", "cxsUtilisateur");

                return initialValues;
            }

            @Override
            public Collection<String> getFormDisabledValues() {
                ArrayList<String> list = new ArrayList<String>();

                list.add("cxsAdr_parentId");
                list.add("cxsAdr_parentType");

                return list;
            }

            @Override
            public AdvancedCriteria getListForcedCriteria() {
                // One OR branch is added per owner. For a record with cxsBat_id null there are two
                // branches, user and agency. With a building id there are three, the third
                // matching cxsBatiment addresses of that building.
                int nbCriterias = (theRecord.getAttribute("cxsBat_id") != null)?3:2;

                AdvancedCriteria[] adresses = new AdvancedCriteria[nbCriterias];

                adresses[0] = new AdvancedCriteria(OperatorId.AND, new AdvancedCriteria[] {
                        new AdvancedCriteria("cxsAdr_parentId", OperatorId.EQUALS, theRecord.getAttributeAsInt("cxsUti_id")),
                        new AdvancedCriteria("cxsAdr_parentType", OperatorId.EQUALS, "cxsUtilisateur")
                });

                adresses[1] = new AdvancedCriteria(OperatorId.AND, new AdvancedCriteria[] {
                        new AdvancedCriteria("cxsAdr_parentId", OperatorId.EQUALS, theRecord.getAttributeAsInt("cxsAge_id")),
                        new AdvancedCriteria("cxsAdr_parentType", OperatorId.EQUALS, "cxsAgence")
                });

                // The third slot is filled only when the array was sized for it, which keeps the
                // array and the condition in step.
                if (theRecord.getAttribute("cxsBat_id") != null) {
                    adresses[2] = new AdvancedCriteria(OperatorId.AND, new AdvancedCriteria[] {
                            new AdvancedCriteria("cxsAdr_parentId", OperatorId.EQUALS, theRecord.getAttributeAsInt("cxsBat_id")),
                            new AdvancedCriteria("cxsAdr_parentType", OperatorId.EQUALS, "cxsBatiment")
                    });
                }

                return new AdvancedCriteria(OperatorId.OR, adresses);

            }

            @Override
            protected boolean tvCanUpdate(Record record) {

                // Rows whose usage type is cxsAgence, cxsBatiment or cxsUtilisateur cannot be
                // updated here. Any other row defers to super.tvCanUpdate, called with the user
                // record captured by getViewAdresse.
                if (record != null) {
                    if ("cxsAgence".equals(record.getAttributeAsString("cxsAdr_usageType"))) {
                        return false;
                    }
                    if ("cxsBatiment".equals(record.getAttributeAsString("cxsAdr_usageType"))) {
                        return false;
                    }
                    if ("cxsUtilisateur".equals(record.getAttributeAsString("cxsAdr_usageType"))) {
                        return false;
                    }
                }

                return super.tvCanUpdate(theRecord);
            }

            @Override
            protected boolean tvCanDelete(Record record) {
                // Deletion follows the same rule: the three listed usage types return false, and
                // otherwise super.tvCanDelete is called with the captured user record.
                if (record != null) {
                    if ("cxsAgence".equals(record.getAttributeAsString("cxsAdr_usageType"))) {
                        return false;
                    }
                    if ("cxsBatiment".equals(record.getAttributeAsString("cxsAdr_usageType"))) {
                        return false;
                    }
                    if ("cxsUtilisateur".equals(record.getAttributeAsString("cxsAdr_usageType"))) {
                        return false;
                    }
                }

                return super.tvCanDelete(theRecord);
            }

            @Override
            public void initListe() {
                // The usage type column is formatted only if the grid has that field. Known owner
                // types are shown as translated labels, null stays null, and any other value is
                // shown unchanged.
                ListGridField usageField = laListe.getListGrid().getField("cxsAdr_usageType");

                if (usageField != null) {
                    usageField.setCellFormatter(new CellFormatter() {
                        public String format(Object value, ListGridRecord record, int rowNum, int colNum) {
                            if (value == null) {
                                return null;
                            }

                            String strValue = (String)value;

                            if ("cxsUtilisateur".equals(value)) {
                                return CxfTraductClient.getString("cxsAdresse.usagePerso");
                            }

                            if ("cxsAgence".equals(value)) {
                                return CxfTraductClient.getString("cxsAdresse.usagePrincipal");
                            }

                            if ("cxsBatiment".equals(value)) {
                                return CxfTraductClient.getString("cxsAdresse.usagePhysique");
                            }

                            return strValue;
                        }
                    });
                }
            }


        };

        return adresses;
    }

    /**
     * @return la liste des utilisateurs du meme service
     */
    public static ListViewCxsUtilisateur getViewCollegues(final Record theRecord) {
        // Read-only list with no toolbar, and no search or favourites panel either.
        ListViewCxsUtilisateur listeCollegues = new ListViewCxsUtilisateur(new IListViewInitReadOnlyNoToolbarAdapter() {
            @Override
            public AdvancedCriteria getListForcedCriteria() {
                // Lists users in the same service as this record while excluding the record's own
                // user id.
                return new AdvancedCriteria(OperatorId.AND, new AdvancedCriteria[] {
                        new AdvancedCriteria("cxsSer_id", OperatorId.EQUALS, theRecord.getAttributeAsInt("cxsSer_id")),
                        new AdvancedCriteria("cxsUti_id", OperatorId.NOT_EQUAL, theRecord.getAttributeAsInt("cxsUti_id"))
                });
            }

            @Override
            public boolean getListShowSearch() {
                return false;
            }

            @Override
            public boolean getListShowFavori() {
                return false;
            }
        });

        // The linked-actions adapter on the user data source supplies the row actions for this
        // embedded list.
        listeCollegues.setActionHandler(new IListViewActionsLinkedAdapter(CxsUtilisateurDS.getInstance() ));

        return listeCollegues;
    }


    /**
     * Traitement apres une modification reussie
     *
     * @param request
     */
    @Override
    protected void doAfterEditOK(DSRequest request) {
        // The extension hook receives the request and the detail record before the parent's
        // post-edit handling runs.
        if (ExtensionViewFactory.exists("cxsUtilisateur")) {
            ExtensionViewFactory.get("cxsUtilisateur").extendAfterEditOK(request, detailRecord);
        }

        super.doAfterEditOK(request);
    }

    @Override
    protected void doOnFormDataLoaded() {
        // The characteristics are loaded into the form's section stack only after a form has
        // created the section.
        if (caracteristicsSection != null) {
            caracteristicsSection.loadSection(DetailViewCxsUtilisateur.this.getFormSectionStack());
        }

        // service connu sans societe : on retrouve la societe du service
        if (!isInModeView () && currentVm.getValue("cxsSer_id") != null && currentVm.getValue("cxsSoc_id") == null) {
            // This step runs only outside view mode when a service is set but the company is not.
            // It fetches the service, then that service's company, chaining two callbacks. The id
            // is parsed from its string form, so "12" becomes the integer 12 in the criteria.
            AdvancedCriteria criteria = new AdvancedCriteria("cxsSer_id", OperatorId.EQUALS, Integer.valueOf(Integer.parseInt(currentVm.getValueAsString("cxsSer_id"))));

            CxsServiceDS.getInstance().fetchData(criteria, new CxfDSCallback () {
                @Override
                protected void doOnReturnData(Record[] result) {
                    // Only the first returned service record is read. A service with no company
                    // stops the chain here.
                    String strSocId = result[0].getAttribute("cxsSoc_id");
                    if (strSocId != null) {
                        AdvancedCriteria socCriteria = new AdvancedCriteria("cxsSoc_id", OperatorId.EQUALS, Integer.valueOf(Integer.parseInt(strSocId)));
                        CxsSocieteDSList.getInstance().fetchData(socCriteria, new CxfDSCallback () {
                            @Override
                            protected void doOnReturnData(Record[] result) {
                                // The company's table values and the agency values carried by that
                                // company record are copied into currentVm, which fills the
                                // company and agency fields in the open form.
                                CxsSocieteDSList.getInstance().copyTableOnly(result[0], DetailViewCxsUtilisateur.this.currentVm);
                                CxsAgenceDS.getInstance().copyTableOnly(result[0], DetailViewCxsUtilisateur.this.currentVm);
                            }
                        });
                    }
                }
            });
        }
    }
}
