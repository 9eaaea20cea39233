package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsInternationalizationDS;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXSelectLangueItem;
import com.jalreria.framework.client.forms.CXSuggestUniqueItem;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;

/**
 * <p>
 * DetailViewCxsInternationalization : view detail object Internationalization
 * </p>
 * <p>
 * Attention, une classe DetailView est liée à une classe DataSource, mais la mise en correspondance se fait par le nom du
 * DataSource, pour permettre l'utilisation de Factory
 * </p>
 * <p>
 * Attention, tout WizardView utilisant une View doit prendre soin de appeler ViewName(name)->setDataSource(CxsInternationalizationDS.getInstance());
 * (directement ou indirectement, création objet compris) après la création du ViewName pour s'assurer que le ViewName utilise bien
 * ce DataSource (sinon le DS par défaut du type de ViewName est utilisé)
 * </p>
 */
public class DetailViewCxsInternationalization extends CxfDetailViewObject {
    /**
     * Constructeur de la Detail View de cet objet. En fonction du mode, le viewName récupère l'id de l'objet à afficher
     * 
     * @param objID : identifiant de l'objet 
     * @param mode : OPENMODE_NEW si une nouvelle fiche, OPENMODE_EDIT si modification d'une fiche, OPENMODE_VIEW si visu d'une fiche
     * @param initHandler : handler d'initialisation de cette vue (null si aucun handler)
     */
    public DetailViewCxsInternationalization(Object objID, int mode, IDetailViewInit initHandler) {
        // Without an explicit DataSource the view binds to the shared CxsInternationalizationDS
        // singleton; wizards needing another DS must use the four-argument constructor or call
        // setDataSource afterwards.
        this(CxsInternationalizationDS.getInstance(), objID, mode, initHandler);
    }

    /**
     * Constructeur de la Detail View de cet objet. En fonction du mode, le viewName récupère l'id de l'objet à afficher
     * 
     * @param listDSParam : DataSource associé à cette fiche
     * @param objID : identifiant de l'objet 
     * @param mode : OPENMODE_NEW si une nouvelle fiche, OPENMODE_EDIT si modification d'une fiche, OPENMODE_VIEW si visu d'une fiche
     * @param initHandler : handler d'initialisation de cette vue (null si aucun handler)
     */
    public DetailViewCxsInternationalization(CxfGwtRpcDataSource listDSParam, Object objID, int mode, IDetailViewInit initHandler) {
        super(listDSParam, objID, mode, initHandler);
        
        // listDS is set by the superclass constructor, so this log line must stay after super();
        // the string concatenation is skipped entirely when logging is off.
        if (CxfClientLog.isLogEnabled()) CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end");
    }
    
    /**
     * <p>
     * Factory pour créer une vue de cet objet
     * </p>
     */
    static public class Factory implements IDetailViewFactory {
        @Override
        public CxfDetailViewObject getDetailView(Object objID, int mode, IDetailViewInit initHandler) {
            // Both factory methods forward unchanged, so a view made through the factory behaves
            // exactly like one built directly with the same arguments.
            return new DetailViewCxsInternationalization(objID, mode, initHandler);
        }

        @Override
        public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource listDSParam, Object objID, int mode,
                IDetailViewInit initHandler) {
            return new DetailViewCxsInternationalization(listDSParam, objID, mode, initHandler);
        }
    }

    /**
     * <p>
     * Réalisation du formulaire de la DetailView, surchargé pour la personnalisation. 
     * </p>
     * 
     * @param mode : OPENMODE_NEW si nouvelle vue, OPENMODE_EDIT si modification, OPENMODE_VIEW si mode consultation
     * @param theRecord : enregistrement à afficher
     * @return le composant contenant le formulaire
     */
    protected Canvas createForm(int mode, Record theRecord) {
        
        HLayout formLayout = new HLayout();
        // Custom SectionStack, par exemple pour modifier l'aspect de l'entête des chapitres
        SectionStack sectionStack = new CXSectionStack();
        SectionStackSection sectionInfoGen = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
        sectionInfoGen.setResizeable(false);
        sectionInfoGen.setCanCollapse(true);
        
        // The form shares currentVm with the rest of the view, so values typed here are saved
        // through the view's values manager, not through the form alone.
        CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
        form1.setWidth(400);
        form1.setNumCols(2);
        // The language item shows cxsLan_abreviation but stores into cxsInt_langue; the key is
        // suggested through a unique-value item, and the value is a text area built with the
        // arguments null, 1 and 100.
        form1.setFields(new CXSelectLangueItem(listDS, "cxsInt_langue", "cxsLan_abreviation"),
        				new CXSuggestUniqueItem(listDS, "cxsInt_key"),
        				new CXTextAreaItem(listDS,"cxsInt_value",null,1,100));

        sectionInfoGen.addItem(form1);
        // The section must be expanded before it goes into the stack, or the form opens collapsed
        // since collapsing is allowed.
        sectionInfoGen.setExpanded(true);

        sectionStack.addSection(sectionInfoGen);

        formLayout.addMember(sectionStack);

        return formLayout;
    }

}
