/*
 * Maps object names such as "cxsSite" to three kinds of factories: all-views factories,
 * stand-alone view factories for screens that are not tab views, and data-source factories. Each
 * map stays null until the first getter or add call fills it with the built-in defaults. Entries
 * registered through the add methods therefore land on top of the defaults and replace any entry
 * with the same key. getViewFactory joins two maps by asking the all-views map first and falling
 * back to the stand-alone map. resetDSFactories walks the data-source map and asks each factory to
 * reset, leaving the entries in place.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.CxfAccessibilityView;
import com.jalreria.framework.client.CxfAccueilView;
import com.jalreria.framework.client.CxfAppPasswordStrategyView;
import com.jalreria.framework.client.CxfHtmlPageView;
import com.jalreria.framework.client.CxfProfilChangePasswordView;
import com.jalreria.framework.client.CxfProfilEditMeView;
import com.jalreria.framework.client.CxfProfilViewLicenseView;
import com.jalreria.framework.client.CxsCustomMenuView;
import com.jalreria.framework.client.CxsProfilNavigationView;
import com.jalreria.framework.client.CxsUtilisateurNavigationView;
import com.jalreria.framework.client.business.tabViews.TabViewCxsAdresse;
import com.jalreria.framework.client.business.tabViews.TabViewCxsAgence;
import com.jalreria.framework.client.business.tabViews.TabViewCxsAlert;
import com.jalreria.framework.client.business.tabViews.TabViewCxsAlertGenerator;
import com.jalreria.framework.client.business.tabViews.TabViewCxsApplicationLicense;
import com.jalreria.framework.client.business.tabViews.TabViewCxsApplicationLicenseTrace;
import com.jalreria.framework.client.business.tabViews.TabViewCxsBatiment;
import com.jalreria.framework.client.business.tabViews.TabViewCxsBatimentType;
import com.jalreria.framework.client.business.tabViews.TabViewCxsCompteur;
import com.jalreria.framework.client.business.tabViews.TabViewCxsConcurrency;
import com.jalreria.framework.client.business.tabViews.TabViewCxsCountry;
import com.jalreria.framework.client.business.tabViews.TabViewCxsCustomAttribute;
import com.jalreria.framework.client.business.tabViews.TabViewCxsCustomDBChanges;
import com.jalreria.framework.client.business.tabViews.TabViewCxsCustomField;
import com.jalreria.framework.client.business.tabViews.TabViewCxsCustomScreen;
import com.jalreria.framework.client.business.tabViews.TabViewCxsCustomTable;
import com.jalreria.framework.client.business.tabViews.TabViewCxsDocumentType;
import com.jalreria.framework.client.business.tabViews.TabViewCxsExport;
import com.jalreria.framework.client.business.tabViews.TabViewCxsExportDetail;
import com.jalreria.framework.client.business.tabViews.TabViewCxsFonctionUti;
import com.jalreria.framework.client.business.tabViews.TabViewCxsGroupeType;
import com.jalreria.framework.client.business.tabViews.TabViewCxsGroupeUtilisateur;
import com.jalreria.framework.client.business.tabViews.TabViewCxsHtml;
import com.jalreria.framework.client.business.tabViews.TabViewCxsImport;
import com.jalreria.framework.client.business.tabViews.TabViewCxsImportDetail;
import com.jalreria.framework.client.business.tabViews.TabViewCxsInternationalization;
import com.jalreria.framework.client.business.tabViews.TabViewCxsLangue;
import com.jalreria.framework.client.business.tabViews.TabViewCxsLocal;
import com.jalreria.framework.client.business.tabViews.TabViewCxsLocalType;
import com.jalreria.framework.client.business.tabViews.TabViewCxsMailType;
import com.jalreria.framework.client.business.tabViews.TabViewCxsNumerotationAuto;
import com.jalreria.framework.client.business.tabViews.TabViewCxsOverrides;
import com.jalreria.framework.client.business.tabViews.TabViewCxsProfil;
import com.jalreria.framework.client.business.tabViews.TabViewCxsRegion;
import com.jalreria.framework.client.business.tabViews.TabViewCxsRegle;
import com.jalreria.framework.client.business.tabViews.TabViewCxsRegleDetail;
import com.jalreria.framework.client.business.tabViews.TabViewCxsReport;
import com.jalreria.framework.client.business.tabViews.TabViewCxsRole;
import com.jalreria.framework.client.business.tabViews.TabViewCxsService;
import com.jalreria.framework.client.business.tabViews.TabViewCxsSite;
import com.jalreria.framework.client.business.tabViews.TabViewCxsSkin;
import com.jalreria.framework.client.business.tabViews.TabViewCxsSociete;
import com.jalreria.framework.client.business.tabViews.TabViewCxsState;
import com.jalreria.framework.client.business.tabViews.TabViewCxsUnivers;
import com.jalreria.framework.client.business.tabViews.TabViewCxsUpdateGroup;
import com.jalreria.framework.client.business.tabViews.TabViewCxsUpdateGroupDetail;
import com.jalreria.framework.client.business.tabViews.TabViewCxsUtilisateur;
import com.jalreria.framework.client.business.views.CxsApplicationConfigView;
import com.jalreria.framework.client.business.views.CxsApplicationVersionView;
import com.jalreria.framework.client.business.views.CxsProfilConnexionView;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.menus.iphone.CxfIPhoneMenuView;
import com.jalreria.framework.client.views.IAllViewsFactory;
import com.jalreria.framework.client.views.IViewFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members, so its state is shared by every caller. The three maps are filled
 * independently: touching one never initializes another, except that getViewFactory fills the
 * all-views map and, on a miss, the stand-alone map.
 */
public class CxfDSUtils
{
	// Do not use these factories directly
	// Instead use the getter in order to have the
	// objectNameToXXXFactory intialised with the default one

	private static Map<String, IAllViewsFactory> objectNameToAllViewsFactory = null;
	// contain factories for specific view for a givent object ID
	private static Map<String, IViewFactory> objectNameToSpecifiqueViewFactory = null;
	/**
	 * The key set overlaps the all-views keys and also includes cxsApplicationConfig,
	 * cxsApplicationVersion, cxsProfilConnexion and cxsCustomMenu, whose views come from the
	 * stand-alone map instead.
	 */
	private static Map<String, IDSFactory> objectNameToDSFactory = null;

	/**
	 * Returns null for unknown names, including names present only in the stand-alone map such as
	 * cxfGoToAccueil; the first call of any kind builds the default map.
	 */
	public static IAllViewsFactory getAllViewsFactory(String objectName)
	{
		if (objectNameToAllViewsFactory == null)
		{
			initAllViewsFactory();
		}
		return objectNameToAllViewsFactory.get(objectName);
	}

	/**
	 * The defaults are loaded before the put so that the map exists and this entry replaces the
	 * default with the same key. For example, adding "cxsSite" swaps out TabViewCxsSite's factory,
	 * and getViewFactory("cxsSite") then uses the new one.
	 */
	public static void addAllViewFactory(String otherObjectName, IAllViewsFactory otherFactory)
	{
		if (objectNameToAllViewsFactory == null)
		{
			initAllViewsFactory();
		}
		objectNameToAllViewsFactory.put(otherObjectName, otherFactory);
	}

	/**
	 * The null guard turns repeat calls into no-ops. The other two init methods rebuild their maps
	 * unconditionally and rely on their callers checking for null.
	 */
	private static void initAllViewsFactory()
	{
		if (objectNameToAllViewsFactory == null)
		{
			//intialize the viewFactory
			objectNameToAllViewsFactory = new HashMap<String, IAllViewsFactory>();
			// Each of these 47 entries comes from a static getAllViewFactory call, and all of them
			// run the first time any all-views lookup or registration happens.
			objectNameToAllViewsFactory.put("cxsAdresse", TabViewCxsAdresse.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsAgence", TabViewCxsAgence.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsAlertGenerator", TabViewCxsAlertGenerator.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsAlert", TabViewCxsAlert.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsApplicationLicense", TabViewCxsApplicationLicense.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsApplicationLicenseTrace", TabViewCxsApplicationLicenseTrace.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsBatiment", TabViewCxsBatiment.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsBatimentType", TabViewCxsBatimentType.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsCompteur", TabViewCxsCompteur.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsConcurrency", TabViewCxsConcurrency.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsCountry", TabViewCxsCountry.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsCustomAttribute", TabViewCxsCustomAttribute.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsCustomDBChanges", TabViewCxsCustomDBChanges.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsCustomField", TabViewCxsCustomField.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsCustomScreen", TabViewCxsCustomScreen.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsCustomTable", TabViewCxsCustomTable.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsDocumentType", TabViewCxsDocumentType.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsExport", TabViewCxsExport.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsExportDetail", TabViewCxsExportDetail.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsFonctionUti", TabViewCxsFonctionUti.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsGroupeType", TabViewCxsGroupeType.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsGroupeUtilisateur", TabViewCxsGroupeUtilisateur.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsHtml", TabViewCxsHtml.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsImport", TabViewCxsImport.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsImportDetail", TabViewCxsImportDetail.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsInternationalization", TabViewCxsInternationalization.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsLangue", TabViewCxsLangue.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsLocal", TabViewCxsLocal.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsLocalType", TabViewCxsLocalType.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsMailType", TabViewCxsMailType.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsNumerotationAuto", TabViewCxsNumerotationAuto.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsOverrides", TabViewCxsOverrides.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsProfil", TabViewCxsProfil.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsRegion", TabViewCxsRegion.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsRegle", TabViewCxsRegle.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsRegleDetail", TabViewCxsRegleDetail.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsReport", TabViewCxsReport.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsRole", TabViewCxsRole.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsService", TabViewCxsService.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsSite", TabViewCxsSite.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsSkin", TabViewCxsSkin.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsSociete", TabViewCxsSociete.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsState", TabViewCxsState.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsUnivers", TabViewCxsUnivers.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsUpdateGroup", TabViewCxsUpdateGroup.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsUpdateGroupDetail", TabViewCxsUpdateGroupDetail.getAllViewFactory());
			objectNameToAllViewsFactory.put("cxsUtilisateur", TabViewCxsUtilisateur.getAllViewFactory());
		}
	}

	/**
	 * Init the factories with the specifiques views that are not tabviews
	 */
	private static void initSpecifiqueViewFactory()
	{
		// Replaces the field with a new map, which would discard earlier registrations. Both
		// callers reach this only while the field is null, so factories added before stay in
		// place.
		objectNameToSpecifiqueViewFactory = new HashMap<String, IViewFactory>();
		// specific
		objectNameToSpecifiqueViewFactory.put("cxsApplicationConfig", new CxsApplicationConfigView.Factory());
		objectNameToSpecifiqueViewFactory.put("cxsApplicationVersion", new CxsApplicationVersionView.Factory());
		objectNameToSpecifiqueViewFactory.put("cxsProfilConnexion", new CxsProfilConnexionView.Factory());

		// Like the three entries above, cxsCustomMenu also has a data-source factory in
		// initDSFactory but no all-views entry, so getViewFactory resolves its view from here.
		objectNameToSpecifiqueViewFactory.put("cxsCustomMenu", new CxsCustomMenuView.Factory());

		// Framework
		objectNameToSpecifiqueViewFactory.put("cxfGoToAccueil", new CxfAccueilView.Factory());
		// None of the keys from cxfGoToAccueil to the end of this method appears in the default
		// data-source map, so getDSFactory returns null for them unless one is added.
		objectNameToSpecifiqueViewFactory.put("cxfProfilViewLicense", new CxfProfilViewLicenseView.Factory());
		objectNameToSpecifiqueViewFactory.put("cxfProfilEditMe", new CxfProfilEditMeView.Factory());
		objectNameToSpecifiqueViewFactory.put("cxfProfilChangePassword", new CxfProfilChangePasswordView.Factory());
		objectNameToSpecifiqueViewFactory.put("cxsProfilNavigation", new CxsProfilNavigationView.Factory());
		objectNameToSpecifiqueViewFactory.put("cxfAppPasswordStrategy", new CxfAppPasswordStrategyView.Factory());
		objectNameToSpecifiqueViewFactory.put("cxsUtilisateurNavigation", new CxsUtilisateurNavigationView.Factory());

		objectNameToSpecifiqueViewFactory.put("cxfAccessibility", new CxfAccessibilityView.Factory());

		objectNameToSpecifiqueViewFactory.put("cxfShowIPhoneMenu", new CxfIPhoneMenuView.Factory());
		
		objectNameToSpecifiqueViewFactory.put("cxfShowHTMLPage", new CxfHtmlPageView.Factory());
		

	}

	/**
	 * Registers or replaces a factory under an action ID. The stand-alone map is consulted only
	 * when the all-views map has no entry for the key, so registering a key that also exists there
	 * changes no lookup.
	 */
	public static void addSpecifiqueViewFactory(String actionID, IViewFactory viewFactory)
	{
		if (objectNameToSpecifiqueViewFactory == null)
		{
			initSpecifiqueViewFactory();
		}
		objectNameToSpecifiqueViewFactory.put(actionID, viewFactory);
	}

	/**
	 * Resolves in two steps. "cxsSite" returns TabViewCxsSite's view factory. "cxfAccessibility"
	 * misses the all-views map and returns the CxfAccessibilityView factory. An unknown name
	 * returns null from both maps. An all-views factory whose getViewFactory() yields null gives
	 * null without trying the stand-alone map.
	 */
	public static IViewFactory getViewFactory(String objectName)
	{
		IAllViewsFactory allViews = getAllViewsFactory(objectName);
		if (allViews != null)
		{
			return allViews.getViewFactory();
		}
		else
		{
			// The stand-alone map may still be null here, because only this branch and
			// addSpecifiqueViewFactory create it.
			if (objectNameToSpecifiqueViewFactory == null)
			{
				initSpecifiqueViewFactory();
			}
			return objectNameToSpecifiqueViewFactory.get(objectName);
		}
	}

	/**
	 * Builds a new default map, replacing any existing one. Both callers reach this only while the
	 * field is null, so entries from earlier addDSFactory calls are not lost.
	 */
	private static void initDSFactory()
	{
		objectNameToDSFactory = new HashMap<String, IDSFactory>();
		// Each entry holds one factory instance created here. Every later getDSFactory call for
		// that name returns it, and resetDSFactories resets it, until addDSFactory replaces it.
		objectNameToDSFactory.put("cxsAdresse", new CxsAdresseDS.Factory());
		objectNameToDSFactory.put("cxsAgence", new CxsAgenceDS.Factory());
		objectNameToDSFactory.put("cxsAlertGenerator", new CxsAlertGeneratorDS.Factory());
		objectNameToDSFactory.put("cxsAlert", new CxsAlertDS.Factory());
		objectNameToDSFactory.put("cxsApplicationConfig", new CxsApplicationConfigDS.Factory());
		objectNameToDSFactory.put("cxsApplicationLicense", new CxsApplicationLicenseDS.Factory());
		objectNameToDSFactory.put("cxsApplicationLicenseTrace", new CxsApplicationLicenseTraceDS.Factory());
		objectNameToDSFactory.put("cxsApplicationVersion", new CxsApplicationVersionDS.Factory());
		objectNameToDSFactory.put("cxsBatiment", new CxsBatimentDS.Factory());
		objectNameToDSFactory.put("cxsBatimentType", new CxsBatimentTypeDS.Factory());
		objectNameToDSFactory.put("cxsCompteur", new CxsCompteurDS.Factory());
		objectNameToDSFactory.put("cxsConcurrency", new CxsConcurrencyDS.Factory());
		objectNameToDSFactory.put("cxsCountry", new CxsCountryDS.Factory());
		objectNameToDSFactory.put("cxsCustomAttribute", new CxsCustomAttributeDS.Factory());
		objectNameToDSFactory.put("cxsCustomDBChanges", new CxsCustomDBChangesDS.Factory());
		objectNameToDSFactory.put("cxsCustomField", new CxsCustomFieldDS.Factory());
		objectNameToDSFactory.put("cxsCustomMenu", new CxsCustomMenuDS.Factory());
		objectNameToDSFactory.put("cxsCustomScreen", new CxsCustomScreenDS.Factory());
		objectNameToDSFactory.put("cxsCustomTable", new CxsCustomTableDS.Factory());
		objectNameToDSFactory.put("cxsDocumentType", new CxsDocumentTypeDS.Factory());
		objectNameToDSFactory.put("cxsExport", new CxsExportDS.Factory());
		objectNameToDSFactory.put("cxsExportDetail", new CxsExportDetailDS.Factory());
		objectNameToDSFactory.put("cxsFonctionUti", new CxsFonctionUtiDS.Factory());
		objectNameToDSFactory.put("cxsGroupeType", new CxsGroupeTypeDS.Factory());
		objectNameToDSFactory.put("cxsGroupeUtilisateur", new CxsGroupeUtilisateurDS.Factory());
		objectNameToDSFactory.put("cxsHtml", new CxsHtmlDS.Factory());
		objectNameToDSFactory.put("cxsImport", new CxsImportDS.Factory());
		objectNameToDSFactory.put("cxsImportDetail", new CxsImportDetailDS.Factory());
		objectNameToDSFactory.put("cxsInternationalization", new CxsInternationalizationDS.Factory());
		objectNameToDSFactory.put("cxsLangue", new CxsLangueDS.Factory());
		objectNameToDSFactory.put("cxsLocal", new CxsLocalDS.Factory());
		objectNameToDSFactory.put("cxsLocalType", new CxsLocalTypeDS.Factory());
		objectNameToDSFactory.put("cxsMailType", new CxsMailTypeDS.Factory());
		objectNameToDSFactory.put("cxsNumerotationAuto", new CxsNumerotationAutoDS.Factory());
		objectNameToDSFactory.put("cxsOverrides", new CxsOverridesDS.Factory());
		objectNameToDSFactory.put("cxsProfilConnexion", new CxsProfilConnexionDS.Factory());
		objectNameToDSFactory.put("cxsProfil", new CxsProfilDS.Factory());
		objectNameToDSFactory.put("cxsRegion", new CxsRegionDS.Factory());
		objectNameToDSFactory.put("cxsRegle", new CxsRegleDS.Factory());
		objectNameToDSFactory.put("cxsRegleDetail", new CxsRegleDetailDS.Factory());
		objectNameToDSFactory.put("cxsReport", new CxsReportDS.Factory());
		objectNameToDSFactory.put("cxsRole", new CxsRoleDS.Factory());
		objectNameToDSFactory.put("cxsService", new CxsServiceDS.Factory());
		objectNameToDSFactory.put("cxsSite", new CxsSiteDS.Factory());
		objectNameToDSFactory.put("cxsSkin", new CxsSkinDS.Factory());
		// This key maps to the CxsSocieteDSList factory, unlike the other entries, which follow
		// the CxsXxxDS naming.
		objectNameToDSFactory.put("cxsSociete", new CxsSocieteDSList.Factory());
		objectNameToDSFactory.put("cxsState", new CxsStateDS.Factory());
		objectNameToDSFactory.put("cxsUnivers", new CxsUniversDS.Factory());
		objectNameToDSFactory.put("cxsUpdateGroup", new CxsUpdateGroupDS.Factory());
		objectNameToDSFactory.put("cxsUpdateGroupDetail", new CxsUpdateGroupDetailDS.Factory());
		objectNameToDSFactory.put("cxsUtilisateur", new CxsUtilisateurDS.Factory());

	}

	/**
	 * The 51 defaults are loaded first. Adding "cxsSite", for example, replaces the CxsSiteDS
	 * factory, the other 50 defaults stay, and the new factory is then included by
	 * resetDSFactories.
	 */
	public static void addDSFactory(String objectName, IDSFactory dsFactory)
	{
		if (objectNameToDSFactory == null)
		{
			initDSFactory();
		}
		objectNameToDSFactory.put(objectName, dsFactory);
	}

	/**
	 * Returns the shared factory instance for objectName, or null for unknown names such as
	 * cxfGoToAccueil.
	 */
	public static IDSFactory getDSFactory(String objectName)
	{
		if (objectNameToDSFactory == null)
		{
			initDSFactory();
		}
		return objectNameToDSFactory.get(objectName);
	}

	/**
	 * Asks every registered data-source factory, defaults and added ones alike, to reset, and
	 * keeps all map entries.
	 */
	public static void resetDSFactories()
	{
		if (objectNameToDSFactory == null)
		{
			// Before any data-source lookup or registration no factory exists yet, so the method
			// returns without building the defaults.
			return;
		}

		// Iterates the keys in HashMap order, so the order in which factories are reset is
		// unspecified.
		for (String objectName : objectNameToDSFactory.keySet())
		{
			// Looks each factory up again by its key and calls resetDS on that same shared
			// instance, which getDSFactory keeps returning afterwards.
			objectNameToDSFactory.get(objectName).resetDS();
		}

	}
}
