package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxsCustomAttributeDS;
import com.jalreria.framework.client.business.CxsLocalDS;
import com.jalreria.framework.client.business.CxsLocalTypeDS;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.views.IListViewActionsLinkedAdapter;
import com.jalreria.framework.client.views.IListViewActionsPopupAdapter;
import com.jalreria.framework.client.views.IListViewInitLinkedAdapter;
import com.jalreria.framework.client.widgets.CXCardLayout;
import com.jalreria.framework.client.widgets.CXHLayout;
import com.jalreria.framework.client.widgets.CXLinkedToolbar;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.LayoutSpacer;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.toolbar.ToolStrip;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

/**
 * La vue détail d'un type de Local
 */
public class DetailViewCxsLocalType extends CxfDetailViewObject {

    /**
     * Constructeur de la Detail View de cet objet. En fonction du mode, le viewName récupère l'id de l'objet à afficher
     * 
     * @param objID : identifiant de l'objet 
     * @param mode : OPENMODE_NEW si une nouvelle fiche, OPENMODE_EDIT si modification d'une fiche, OPENMODE_VIEW si visu d'une fiche
     * @param initHandler : handler d'initialisation de cette vue (null si aucun handler)
     */
    public DetailViewCxsLocalType(Object objID, int mode, IDetailViewInit initHandler) {
        // Defaults to the CxsLocalTypeDS singleton when no DataSource is given.
        this(CxsLocalTypeDS.getInstance(), objID, mode, initHandler);
    }

    /**
     * Constructeur de la Detail View de cet objet. En fonction du mode, le viewName récupère l'id de l'objet à afficher
     * 
     * @param listDSParam : DataSource associé à cette fiche
     * @param objID : identifiant de l'objet 
     * @param mode : OPENMODE_NEW si une nouvelle fiche, OPENMODE_EDIT si modification d'une fiche, OPENMODE_VIEW si visu d'une fiche
     * @param initHandler : handler d'initialisation de cette vue (null si aucun handler)
     */
    public DetailViewCxsLocalType(CxfGwtRpcDataSource listDSParam, Object objID, int mode, IDetailViewInit initHandler) {
        super(listDSParam, objID, mode, initHandler);

        if (CxfClientLog.isLogEnabled()) {
            CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end");
        }
    }

    /**
     * <p>
     * Factory pour créer une vue de cet objet
     * </p>
     */
    static public class Factory implements IDetailViewFactory {

        @Override
        public CxfDetailViewObject getDetailView(Object objID, int mode, IDetailViewInit initHandler) {
            return new DetailViewCxsLocalType(objID, mode, initHandler);
        }

        @Override
        public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource listDSParam, Object objID, int mode, IDetailViewInit initHandler) {
            return new DetailViewCxsLocalType(listDSParam, objID, mode, initHandler);
        }
    }

    /**
     * <p>
     * Réalisation du formulaire de la DetailView, surchargé pour la personnalisation. Les sections des objets liés sont ajoutées
     * par doAddLinkedSection.
     * </p>
     * 
     * @param mode : OPENMODE_NEW si nouvelle vue, OPENMODE_EDIT si modification, OPENMODE_VIEW si mode consultation
     * @param theRecord : enregistrement à afficher
     * @return le composant contenant le formulaire
     */
    @Override
    protected Canvas createForm(int mode, Record theRecord) {

        HLayout formLayout = new HLayout();
        // Custom SectionStack, par exemple pour modifier l'aspect de l'entête des chapitres
        SectionStack sectionStack = new CXSectionStack();
        SectionStackSection sectionInfoGen = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
        sectionInfoGen.setResizeable(false);
        sectionInfoGen.setCanCollapse(true);

        CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
        form1.setWidth(400);
        form1.setNumCols(2);
        form1.setFields(new CXTextItem(listDS, "cxsLot_nom"));

        // The image form edits cxsLot_image from theRecord at size 100 and shares currentVm, so
        // the image is saved together with the name field.
        CXDynamicForm formImage = CXDynamicForm.createImageForm(listDS, currentVm, mode, "cxsLot_image",null,theRecord,100);

        // The trailing LayoutSpacer takes the leftover width, keeping the image and the name form
        // packed to the left.
        CXHLayout hlayout = new CXHLayout(true, new Canvas[] { formImage, form1, new LayoutSpacer() });

        sectionInfoGen.addItem(hlayout);
        sectionInfoGen.setExpanded(true);

        // The general section must be added before doAddLinkedSection so that it stays first,
        // above the linked-object sections.
        sectionStack.addSection(sectionInfoGen);

        // Puis enchaîner sur l'ajout de sections correspondants aux objets liés
        doAddLinkedSection(sectionStack, mode, theRecord);

        formLayout.addMember(sectionStack);

        return formLayout;
    }
    
    /**
     * <p>
     * Création d'une toolbar avec la liste des différents onglets, une pour chaque type d'objet lié (caractéristiques et locaux).
     * Le contenu de chaque onglet est créé au premier clic sur son bouton.
     * </p>
     * 
     * @param theRecord l'enregistrement sur lequel sont basés les filtres de recherche des objets liés
     * @return la Toolbar contenant les boutons correspondants aux différents onglets des objets liés
     */
    @Override
    protected CXLinkedToolbar getLinkedObjectsToolbar(final Record theRecord) {
        ToolStrip toolBar = new ToolStrip();
        toolBar.setHeight(CxfLookConstants.TOOLBAR_HEIGHT);
        toolBar.setWidth100();

        // La cardLayout essaie d'être la plus grosse possible
        final CXCardLayout cardLayout = new CXCardLayout();
        cardLayout.setWidth100();
        // A "*" height makes the card area take all remaining vertical space under the toolbar.
        cardLayout.setHeight("*");
        ClickHandler clickHandler = new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The handler is shared by every button and picks the tab by facet id; other click
                // sources are ignored.
                if (!(event.getSource() instanceof ToolStripButton))
                    return;
                ToolStripButton button = (ToolStripButton) event.getSource();

                if ("customAttributes".equals(button.getFacetId())) {
                    // Each tab's list is built only on its first click and then reused, so later
                    // clicks do not query the server again; the record captured when the toolbar
                    // was made stays in use for later clicks.
                    if (!cardLayout.containsCard("customAttributes")) {
                        cardLayout.addCard("customAttributes", getViewCustomAttribute(theRecord));
                    }
                    cardLayout.showCard("customAttributes");
                }
                else if ("locaux".equals(button.getFacetId())) {
                    if (!cardLayout.containsCard("locaux")) {
                        cardLayout.addCard("locaux", getViewLocal(theRecord));
                    }
                    cardLayout.showCard("locaux");
                }
            }
        };

        // Ajout des différents onglets
        ToolStripButton customAttributesButton = CXLinkedToolbar.createButton("chapitre.caracteristiquesLocaux", "customAttributes", clickHandler);
        toolBar.addButton(customAttributesButton);

        toolBar.addSeparator();
        
        ToolStripButton locauxButton = CXLinkedToolbar.createButton("chapitre.cxsLocaux", "locaux", clickHandler);
        toolBar.addButton(locauxButton);

        toolBar.addSeparator();
        

        return new CXLinkedToolbar(toolBar, cardLayout);
    }
    
    /**
     * Méthode d'accès aux locaux de ce type de local.
     * 
     * @param theRecord L'enregistrement de ce type de local
     * @return La liste des locaux de ce type de local
     */
    public static ListViewCxsLocal getViewLocal(final Record theRecord) {
        ListViewCxsLocal listeLocal = new ListViewCxsLocal(new IListViewInitLinkedAdapter() {

            @Override
            public AdvancedCriteria getListForcedCriteria() {
                // The rooms list is always forced to cxsLot_id of this type. getAttributeAsInt
                // returns null when the attribute is absent, as on an unsaved record.
                return new AdvancedCriteria("cxsLot_id", OperatorId.EQUALS, theRecord.getAttributeAsInt("cxsLot_id"));
            }
        });

        listeLocal.setActionHandler(new IListViewActionsLinkedAdapter(CxsLocalDS.getInstance()) {

            @Override
            public Record getFormInitialValues() {
                Record initRecord = new Record();
                // Fait le copy du table only
                CxsLocalTypeDS.getInstance().copyTableOnly(theRecord, initRecord);
                return initRecord;
            }

        });

        return listeLocal;
    }

    /**
     * Méthode d'accès aux caractéristiques des locaux de ce type de local.
     * 
     * @param theRecord L'enregistrement de ce type de local
     * @return La liste des caractéristiques définies pour ce type de local
     */
    public static ListViewCxsCustomAttribute getViewCustomAttribute(final Record theRecord) {
        ListViewCxsCustomAttribute listeCustomAttribute = new ListViewCxsCustomAttribute(new IListViewInitLinkedAdapter() {

            @Override
            public AdvancedCriteria getListForcedCriteria() {
                // ID du type de local pour lequel on veut afficher les custom attributes.
                Integer idLocalType = theRecord.getAttributeAsInt("cxsLot_id");

                // A characteristic belongs to this type only when all three match: the object is
                // cxsLocal, the parent kind is cxsLocalType, and the parent id is this type's id.
                return new AdvancedCriteria(OperatorId.AND, new AdvancedCriteria[] { new AdvancedCriteria("cxsCua_objectName", OperatorId.EQUALS, "cxsLocal"),
                        new AdvancedCriteria("cxsCua_parentType", OperatorId.EQUALS, "cxsLocalType"), new AdvancedCriteria("cxsCua_parentId",
                                OperatorId.EQUALS, idLocalType) });
            }
        });

        // Characteristics are edited in a popup, whereas rooms use the linked adapter.
        listeCustomAttribute.setActionHandler(new IListViewActionsPopupAdapter(CxsCustomAttributeDS.getInstance()) {

            @Override
            public Record getFormInitialValues() {
                Integer idLocalType = theRecord.getAttributeAsInt("cxsLot_id");

                Record initRecord = new Record();
                // These initial values must match the three filter criteria above, or a newly
                // created characteristic would not appear in this list; parentTitle is only a
                // display label.
                initRecord.setAttribute("cxsCua_objectName", "cxsLocal");
                initRecord.setAttribute("cxsCua_parentType", "cxsLocalType");
                initRecord.setAttribute("cxsCua_parentTitle", theRecord.getAttribute("cxsLot_nom"));
                initRecord.setAttribute("cxsCua_parentId", idLocalType);

                return initRecord;
            }
        });
        return listeCustomAttribute;
    }
}
