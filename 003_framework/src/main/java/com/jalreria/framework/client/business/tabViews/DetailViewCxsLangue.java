package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsLangueDS;
import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.fields.events.ChangeEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangeHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;

import java.util.LinkedHashMap;

/**
 * <p>
 * DetailViewCxsLangue : view detail object Langue
 * </p>
 * <p>
 * Attention, une classe DetailView est liée à une classe DataSource, mais la mise en correspondance se fait par le nom du
 * DataSource, pour permettre l'utilisation de Factory
 * </p>
 * <p>
 * Attention, tout WizardView utilisant une View doit prendre soin de appeler ViewName(name)->setDataSource(CxsLangueDS.getInstance());
 * (directement ou indirectement, création objet compris) après la création du ViewName pour s'assurer que le ViewName utilise bien
 * ce DataSource (sinon le DS par défaut du type de ViewName est utilisé)
 * </p>
 */
public class DetailViewCxsLangue extends CxfDetailViewObject {
    /**
     * Constructeur de la Detail View de cet objet. En fonction du mode, le viewName récupère l'id de l'objet à afficher
     * 
     * @param objID : identifiant de l'objet 
     * @param mode : OPENMODE_NEW si une nouvelle fiche, OPENMODE_EDIT si modification d'une fiche, OPENMODE_VIEW si visu d'une fiche
     * @param initHandler : handler d'initialisation de cette vue (null si aucun handler)
     */
    public DetailViewCxsLangue(Object objID, int mode, IDetailViewInit initHandler) {
        // Defaults to the CxsLangueDS singleton; a caller passing its own DataSource must use the
        // four-argument constructor.
        this(CxsLangueDS.getInstance(), objID, mode, initHandler);
    }

    /**
     * Constructeur de la Detail View de cet objet. En fonction du mode, le viewName récupère l'id de l'objet à afficher
     * 
     * @param listDSParam : DataSource associé à cette fiche
     * @param objID : identifiant de l'objet 
     * @param mode : OPENMODE_NEW si une nouvelle fiche, OPENMODE_EDIT si modification d'une fiche, OPENMODE_VIEW si visu d'une fiche
     * @param initHandler : handler d'initialisation de cette vue (null si aucun handler)
     */
    public DetailViewCxsLangue(CxfGwtRpcDataSource listDSParam, Object objID, int mode, IDetailViewInit initHandler) {
        super(listDSParam, objID, mode, initHandler);
        
        // listDS only exists once super() has run, which is why this log line comes last.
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
            return new DetailViewCxsLangue(objID, mode, initHandler);
        }

        @Override
        public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource listDSParam, Object objID, int mode,
                IDetailViewInit initHandler) {
            return new DetailViewCxsLangue(listDSParam, objID, mode, initHandler);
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
        
        CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
        // Width is given here as the string "400", not the int 400 used by the sibling views; both
        // are passed to the form as 400.
        form1.setWidth("400");
        // Four columns let the select and the checkbox, each with its title, sit side by side on
        // one row.
        form1.setNumCols(4);
        // The select writes the abbreviation code, but its title is taken from cxsLan_description,
        // because the description is what the user sees chosen.
        CXSelectItem selectItem = new CXSelectItem(listDS, "cxsLan_abreviation",150);
        selectItem.setTitle(listDS.getCxFieldTitle("cxsLan_description"));
        // valueMap is final because the change handler below reads it after createForm has
        // returned; it maps abbreviation to display name.
        final LinkedHashMap<String,String> valueMap = CxfSharedUtils.getLanguages();
        selectItem.setValueMap(valueMap);
		// Pour avoir des drapeaux à coté des noms
    	selectItem.setImageURLPrefix("flags/16/");
    	// Each icon URL is prefix + icon value + suffix, so "de" becomes "flags/16/de.png".
    	selectItem.setImageURLSuffix(".png");
    	// Only these nine codes get a flag; a language from getLanguages that is missing here
    	// shows no icon, and a key here that is not in valueMap is never displayed.
    	LinkedHashMap<String, String> valueIcons = new LinkedHashMap<String, String>();
    	valueIcons.put("fr", "fr");
    	valueIcons.put("en", "en");
    	valueIcons.put("de", "de");
    	valueIcons.put("it", "it");
    	valueIcons.put("es", "es");
    	valueIcons.put("ro", "ro");
    	valueIcons.put("ru", "ru");
    	valueIcons.put("zh", "zh");
    	valueIcons.put("ja", "ja");
    	selectItem.setValueIcons(valueIcons);
		// Quand on select la langue, on positionne la description en même temps
    	selectItem.addChangeHandler(new ChangeHandler(){
			@Override
			public void onChange(ChangeEvent event){
				// The description is never typed directly: it is copied from valueMap into the
				// shared values manager on each selection. If the chosen value is not a key of
				// valueMap, the description is set to null.
				event.getForm().getValuesManager().setValue("cxsLan_description", valueMap.get(event.getValue()));
			}
			});
		// The change handler is attached before setFields, so it is already in place when the form
		// goes live.
		form1.setFields(selectItem,new CXCheckboxItem(listDS, "cxsLan_temDefault"));

        sectionInfoGen.addItem(form1);
        sectionInfoGen.setExpanded(true);

        sectionStack.addSection(sectionInfoGen);

        formLayout.addMember(sectionStack);

        return formLayout;
    }

}
