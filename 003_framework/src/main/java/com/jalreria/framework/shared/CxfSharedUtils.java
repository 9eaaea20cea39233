/*
 * Static registry and helpers shared by the framework: string keys for actions, configuration,
 * visual components and object names, plus two enums that map custom-field data types to numeric
 * ids and to allowed visual components. A prefix-to-object-name map and an admin object list are
 * built lazily by their accessors, can be extended at runtime, and are nulled by resetAfterRAZ so
 * the next access rebuilds only the defaults. Application settings (name, version, build, menu and
 * navigation XML) are mutable statics. A module registry keeps parallel ID and name lists;
 * setModule switches the current module, rewrites the application name and publishes an event. All
 * state is static, so every caller in the same runtime shares it.
 */
package com.jalreria.framework.shared;

import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.shared.info.interfaces.ICustomFieldInfo;
import com.jalreria.framework.shared.info.interfaces.ICustomTableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Every member is static, so any value set or added here is seen by all code loaded with this
 * class.
 */
public class CxfSharedUtils {

	// possible Data types for Custom Fields (like String, Integer, Double, Date, DateTime, and also Files, and Images)
	public enum DataType {
		/**
		 * Each constant pairs the numeric id stored for a custom field with a lowercase
		 * description; the ids 0 to 6 follow declaration order, but lookups read the id field,
		 * never ordinal(), so reordering the constants keeps the stored ids.
		 */
		STRING(0,"text"), INTEGER(1, "integer"), DOUBLE(2, "double"), DATE(3,"date"), DATETIME(4, "datetime"), FILE(5,"file"), IMAGE(6,"image");

		private final int id;
		private final String description;

		/**
		 * Linear, case-insensitive scan over the seven constants, e.g. "DATE" or "date" gives 3;
		 * an unknown or null description matches nothing and ends in a NullPointerException rather
		 * than a default value.
		 */
		public static int getIdFromDescription(String desc) {
			for (DataType aValue : DataType.values()) 
				if (aValue.description.equalsIgnoreCase(desc)) return aValue.id;
			throw new NullPointerException("DEV ERROR: DataType.getIdFromDescription()");
		}
		
		DataType(int id, String description) {
			this.id = id;
			this.description = description;
		}
		public int asInt() {
			return this.id;
		}
		public String asString() {
			return this.description;
		}
		/**
		 * These equals overloads do not override Object.equals(Object), so a call with an
		 * Object-typed argument uses the inherited identity check; here a null Integer throws
		 * NullPointerException when unboxed.
		 */
		public boolean equals(Integer id) {
			if (id.intValue() == this.id) return true;
			return false;			
		}
		/**
		 * Compares against the stored id, e.g. DataType.DATE.equals(3) is true.
		 */
		public boolean equals(int id) {
			if (id == this.id) return true;
			return false;			
		}
		/**
		 * Case-insensitive; equalsIgnoreCase returns false for null, so a null description gives
		 * false.
		 */
		public boolean equals(String desc) {
			if (this.description.equalsIgnoreCase(desc)) return true;
			return false;			
		}
	}

	// possible Visual Components (like text, textarea, integer, spinner, etc)
	public enum DataTypeVisualComposants {
		/**
		 * Each constant lists the visual component IDs offered for one DataType; "radiogroup",
		 * "select" and "combo" appear under both STRING and INTEGER, and the strings are written
		 * as literals, so renaming a VISUAL_COMP_* constant does not change these lists.
		 */
		STRING(DataType.STRING, "text","textarea","textareaAutoFit","suggest","password","email","http","rtf","html","radiogroup","select","combo"),
		INTEGER(DataType.INTEGER, "integer","spinner","slider","checkbox","radiogroup","select","combo"),
		DOUBLE(DataType.DOUBLE, "double"),
		DATE(DataType.DATE, "date"), DATETIME(DataType.DATETIME, "datetime"),
		IMAGE(DataType.IMAGE, "image"),
		FILE(DataType.FILE, "file","fileCombo");
		private final DataType dataType;
		private final String[] composants;
		/**
		 * The argument is parsed as a Double and truncated, so "1" and "1.0" both select INTEGER
		 * and "3.7" selects DATE; an id with no constant, such as "9", falls back to STRING, while
		 * non-numeric text throws NumberFormatException and null throws NullPointerException.
		 */
		public static DataTypeVisualComposants getByDataType(String dataType) {
			for (DataTypeVisualComposants dataTypeVisualComposants : DataTypeVisualComposants.values())
				if (dataTypeVisualComposants.dataType.asInt() == Double.valueOf(dataType).intValue())
					return dataTypeVisualComposants;
			return STRING;
		}
		DataTypeVisualComposants(DataType dataType, String... values) {
			this.dataType = dataType;
			this.composants = values;
		}
		/**
		 * Returns the stored array itself, so writing into it changes the list seen by every later
		 * caller of this constant.
		 */
		public String[] getValues() {
			return this.composants;
		}
	}

	public static final String CXF_MODULE_ID = "JalreriaFramework";
	public static final String CXF_VERSION = "V1.4.8";
	public static final String CXF_BUILD_ID = "V1.4.8-r04";
	/**
	 * Built by createDate during class initialization, so seconds are zero but milliseconds are
	 * taken from the clock at load time.
	 */
	public static final Date CXF_BUILD_DATE = createDate(2015, 9, 15, 12, 0);

	public static final String ACTION_VIEW = "view";
	public static final String ACTION_CREATE = "create";
	public static final String ACTION_CREATE_ONLY = "createOnly";
	public static final String ACTION_DUPLICATE = "duplicate";
	public static final String ACTION_UPDATE = "update";
	public static final String ACTION_SEARCH = "search";
	public static final String ACTION_SHOW_PANIER = "showPanier";
	public static final String ACTION_SHOW_ORG = "showOrg";
	public static final String ACTION_SHOW_STAT = "showStat";
	public static final String SERVER_CALCUL_FIELDS_ONCHANGE= "onPropertyChanged=";
	public static final String RECH_PANIER = "cxRechPanier";
	public static final String SERVER_TEMP_DIR = "cxtemp";
	public static final String SERVER_GALLERY_DIR = "cxgallery";
	/**
	 * The ReqParam_ keys declared further down all begin with this same "cx." text.
	 */
	public static final String REPORT_PARAM_PREFIX = "cx.";
	public static final String REPORT_PARAM_IDS_FILTER = "CX_IDS_FILTER";
	public static final String REPORT_PARAM_BUSINESS_CONTEXT = "businessContext";
	/**
	 * Joined with a custom table id by getAction, e.g. id 12 gives "dyn12".
	 */
	public static final String PREFIX_DYN = "dyn";
	public static final String DYN_SCREEN = "cxfDynamicScreen";

	public static final int IMPORT_DUMMY_ID = -10;

	// common roles
	public static final String ROLE_ADMIN = "ADMIN";
	public static final String ROLE_PORTAIL = "PORTAIL";
	
	// special Custom Attribute prefix
	public static final String CUSTOM_ATTRIBUTE_PREFIX = "_CA_";

	// custom fields ending with this suffix are for displaying trace it info
	public static final String TRACE_FIELD_SUFIX = "TCH";
	
	// DB types
	public static final int DBTYPE_ORACLE = 1;
	public static final int DBTYPE_MSSQL = 2;
	public static final int DBTYPE_MYSQL = 3;
	public static final int DBTYPE_SYBASE = 4;
	public static final int DBTYPE_JAVADB = 5;
	public static final int DBTYPE_H2 = 6;
	
	// static/simple View Components IDs
	public static final String VISUAL_COMP_STATIC_TEXT = "sText";
	public static final String VISUAL_COMP_RTF = "rtf";
	public static final String VISUAL_COMP_PHONE = "phone";
	public static final String VISUAL_COMP_EMAIL = "email";
	public static final String VISUAL_COMP_HTTP = "http";
	public static final String VISUAL_COMP_HTML = "html";
	public static final String VISUAL_COMP_IMAGE = "image";

	// (intermediate composite) View Components IDs
	public static final String VISUAL_COMP_PASSWORD = "password";
	public static final String VISUAL_COMP_TEXT = "text";
	public static final String VISUAL_COMP_TEXTAREA = "textarea";
	public static final String VISUAL_COMP_TEXTAREA_AUTOFIT = "textareaAutoFit";
		
	public static final String VISUAL_COMP_INTEGER = "integer";
	public static final String VISUAL_COMP_SPINNER = "spinner";
	public static final String VISUAL_COMP_SLIDER = "slider";
	public static final String VISUAL_COMP_CHECKBOX = "checkbox";
	public static final String VISUAL_COMP_RADIOGROUP = "radiogroup";
	public static final String VISUAL_COMP_SELECT = "select";
	public static final String VISUAL_COMP_COMBO = "combo";
	
	public static final String VISUAL_COMP_DATE = "date";
	public static final String VISUAL_COMP_DATETIME = "datetime";
	public static final String VISUAL_COMP_DOUBLE = "double";
	
	public static final String VISUAL_COMP_FILE_SELECT = "file";
	public static final String VISUAL_COMP_FILE_COMBO = "fileCombo";
	 
	public static final String VISUAL_COMP_SUGGEST = "suggest";

	// framework object names
	public static final String CxsAdresseOBJECT = "cxsAdresse";
	public static final String CxsAgenceOBJECT = "cxsAgence";
	public static final String CxsAlertGeneratorOBJECT = "cxsAlertGenerator";
	public static final String CxsAlertOBJECT = "cxsAlert";
	public static final String CxsApplicationConfigOBJECT = "cxsApplicationConfig";
	public static final String CxsApplicationLicenseOBJECT = "cxsApplicationLicense";
	public static final String CxsApplicationLicenseTraceOBJECT = "cxsApplicationLicenseTrace";
	public static final String CxsApplicationVersionOBJECT = "cxsApplicationVersion";
	public static final String CxsBatimentOBJECT = "cxsBatiment";
	public static final String CxsBatimentTypeOBJECT = "cxsBatimentType";
	public static final String CxsCompteurOBJECT = "cxsCompteur";
	public static final String CxsConcurrencyOBJECT = "cxsConcurrency";
	public static final String CxsCountryOBJECT = "cxsCountry";
	public static final String CxsCustomAttributeOBJECT = "cxsCustomAttribute";
	public static final String CxsCustomAttributeValueOBJECT = "cxsCustomAttributeValue";
	public static final String CxsCustomDBChangesOBJECT = "cxsCustomDBChanges";
	public static final String CxsCustomFieldOBJECT = "cxsCustomField";
	public static final String CxsCustomMenuOBJECT = "cxsCustomMenu";
	public static final String CxsCustomScreenOBJECT = "cxsCustomScreen";
	public static final String CxsCustomTableOBJECT = "cxsCustomTable";
	public static final String CxsDocumentObjectOBJECT = "cxsDocumentObject";
	public static final String CxsDocumentTypeOBJECT = "cxsDocumentType";
	public static final String CxsExportOBJECT = "cxsExport";
	public static final String CxsExportDetailOBJECT = "cxsExportDetail";
	public static final String CxsFonctionUtiOBJECT = "cxsFonctionUti";
	public static final String CxsGroupeTypeOBJECT = "cxsGroupeType";
	public static final String CxsGroupeUtilisateurOBJECT = "cxsGroupeUtilisateur";
	public static final String CxsHtmlOBJECT = "cxsHtml";
	public static final String CxsImportOBJECT = "cxsImport";
	public static final String CxsImportDetailOBJECT = "cxsImportDetail";
	public static final String CxsInternationalizationOBJECT = "cxsInternationalization";
	public static final String CxsLangueOBJECT = "cxsLangue";
	public static final String CxsLocalOBJECT = "cxsLocal";
	public static final String CxsLocalTypeOBJECT = "cxsLocalType";
	public static final String CxsMailTypeOBJECT = "cxsMailType";
	public static final String CxsMD5OBJECT = "cxsMD5";
	public static final String CxsNumerotationAutoOBJECT = "cxsNumerotationAuto";
	public static final String CxsOverridesOBJECT = "cxsOverrides";
	public static final String CxsProfilConnexionOBJECT = "cxsProfilConnexion";
	public static final String CxsProfilPreferenceOBJECT = "cxsProfilPreference";
	public static final String CxsProfilOBJECT = "cxsProfil";
	public static final String CxsRegionOBJECT = "cxsRegion";
	public static final String CxsRegleDetailOBJECT = "cxsRegleDetail";
	public static final String CxsRegleOBJECT = "cxsRegle";
	public static final String CxsReportOBJECT = "cxsReport";
	public static final String CxsRoleOBJECT = "cxsRole";
	public static final String CxsRoleFonctionOBJECT = "cxsRoleFonction";
	public static final String CxsServiceOBJECT = "cxsService";
	public static final String CxsSkinOBJECT = "cxsSkin";
	public static final String CxsSiteOBJECT = "cxsSite";
	public static final String CxsSocieteOBJECT = "cxsSociete";
	public static final String CxsStateOBJECT = "cxsState";
	public static final String CxsUniversOBJECT = "cxsUnivers";
	public static final String CxsUpdateGroupOBJECT = "cxsUpdateGroup";
	public static final String CxsUpdateGroupDetailOBJECT = "cxsUpdateGroupDetail";
	public static final String CxsUtilisateurOBJECT = "cxsUtilisateur";
	
	public static final String SuggestOBJECT = "suggest";

	// profil portail
	public static final String CxsProfilPortailOBJECT = "cxsProfilPortail";

	/**
	 * ids for common Actions with no Parameters.
	 */
	public static final String ActionAccessibility = "cxfAccessibility";
	public static final String ActionAppAbout = "cxfAppAbout";
	public static final String ActionAppOnline = "cxfAppOnline";
	public static final String ActionAppPasswordStrategy = "cxfAppPasswordStrategy";
	public static final String ActionAppReload = "cxfAppReload";
	public static final String ActionChangeModule = "cxfChangeModule";
	public static final String ActionDEVCenter = "cxfDEVCenter";
	public static final String ActionDEVDebug = "cxfDEVDebug";
	public static final String ActionGoToAccueil = "cxfGoToAccueil";

	public static final String ActionProfilEditMe = "cxfProfilEditMe";
	public static final String ActionProfilChangePassword = "cxfProfilChangePassword";
	public static final String ActionProfilViewLicense = "cxfProfilViewLicense";

	/**
	 * ids for multiple Actions.
	 */
	public static final String ActionProfilNavigation = "cxsProfilNavigation";
	public static final String ActionShowHTMLPage = "cxfShowHTMLPage";
	public static final String ActionShowIPhoneMenu = "cxfShowIPhoneMenu";
	public static final String ActionUtilisateurNavigation = "cxsUtilisateurNavigation";

	public static final String ApplicationConfig_ActivationKey = "cxf.license.activationKey";
	public static final String ApplicationConfig_DisableAdmin = "cxf.auth.disableAdmin";
	public static final String ApplicationConfig_FailedLoginAttempts = "cxf.auth.failedLoginAttempts";
	public static final String ApplicationConfig_HideDisabledMenus = "cxf.menu.hideDisabled";
	public static final String ApplicationConfig_LastAccessDate = "cxf.auth.lastAccessDate";
	public static final String ApplicationConfig_PasswordStrategy = "cxf.auth.passwordStrategy";
	public static final String ApplicationConfig_TodoPortlet = "cxf.todoPortlet";
	public static final String ApplicationConfig_WelcomePageDesc = "cxf.welcomePageDesc";
	
	// couleurs de l'application
	public static final String ApplicationConfig_BgColor_APP		= "cxf.look.bgColorApp";
	public static final String ApplicationConfig_BgColor_FAVORIS	= "cxf.look.bgColorFavoris";
	public static final String ApplicationConfig_BgColor_HEADER		= "cxf.look.bgColorHeader";
	public static final String ApplicationConfig_BgColor_MENUS		= "cxf.look.bgColorMenus";
	
	public static final String ApplicationConfig_UsersColors = "ac.users.color";
	public static final String ApplicationConfig_CalendarViewProperties = "ac.calendarView.properties";

	// Role keys
	public static final String RoleConfig_InterfaceKey = "cxf.look.interface";
	public static final String RoleConfig_HideMenuBar = "cxf.look.hideMenuBar";
	public static final String RoleConfig_MenuArborescence = "cxf.look.arborescence";
	public static final String RoleConfig_Skin = "cxf.look.skin";


	// Divers
	public static final String ProfilConfig_ShowFavoriBar = "cxf.profil.showFavBar";		// si la bar des favoris doit etre affichee ou pas

	// Parametres de creation de reports
	public static final String ReqParam_GetDetail = "cx.req.detail";
	public static final String ReqParam_GetDynamicValues = "cx.req.dynamicValues";
	public static final String ReqParam_GetDistinct = "cx.req.distinct";
	public static final String ReqParam_GetAgregate = "cx.req.agregate";
	public static final String ReqParam_UpdateLinkedFields = "cx.req.updateLinkedFields";
	public static final String ReqParam_HidePrompt = "cx.req.hidePrompt";

	// Parametres de recherche
	public static final String ReqParam_Caract_From = "req.caractFrom";

	// Parametres des Mail Types
	public static final String ReqParam_CxsMailType_For = "req.mailType.for";

	// Parametres d'Import/Export
	public static final String ReqParam_CxsExport_For = "req.export.for";

	// boolean rights of the current User
	public static final String RIGHT_MUST_REORG = "mustDoReorg";
	public static final String RIGHT_MUST_ACTIVATE_LICENSE = "mustActivateLicense";
	public static final String RIGHT_MUST_RENEW_LICENSE = "mustRenewLicense";
	public static final String RIGHT_MUST_CHANGE_PWD = "mustChangePassword";

	// other String data of the current User
	public static final String RIGHT_MODULES = "modules";
	public static final String RIGHT_COMPOSE_MAIL_URL = "composeMailUrl";
	
	// different action IDs for object
	public static String getActionID(String objectName)						{ return objectName; }
	public static String getActionIDForView(String objectName)				{ return objectName + "." + ACTION_VIEW; }
	public static String getActionIDForCreate(String objectName)			{ return objectName + "." + ACTION_CREATE; }
	public static String getActionIDForCreateOnly(String objectName)		{ return objectName + "." + ACTION_CREATE_ONLY; }
	public static String getActionIDForDuplicate(String objectName)			{ return objectName + "." + ACTION_DUPLICATE; }
	public static String getActionIDForUpdate(String objectName)			{ return objectName + "." + ACTION_UPDATE; }
	public static String getActionIDForSearch(String objectName)			{ return objectName + "." + ACTION_SEARCH; }
	public static String getActionIDForShowPanier(String objectName)		{ return objectName + "." + ACTION_SHOW_PANIER; }
	public static String getActionIDForShowOrg(String objectName)			{ return objectName + "." + ACTION_SHOW_ORG; }
	public static String getActionIDForShowStat(String objectName)			{ return objectName + "." + ACTION_SHOW_STAT; }
	
	// Action ID pour une CustomTable 
	public static String getAction(ICustomTableInfo table) 				{ return PREFIX_DYN + table.getId(); }
	public static String getAction(Integer customTableID) 				{ return PREFIX_DYN + customTableID; }
	

	/**
	 * Classe interne pour stocker les parametres du CXValidator en json
	 *
	 */
	public static class CXValidatorConstants {
		
		// TYPES de validateurs
		public static final String TYPE_EMAIL = "email";
		public static final String TYPE_FIELD_NAME = "fieldName";
		public static final String TYPE_FORMULA = "formula";
		public static final String TYPE_HTTP = "http";
		public static final String TYPE_LOGON_ID = "logonID";
		public static final String TYPE_PHONE = "phone";
		public static final String TYPE_RANGE_CHECK = "rangeCheck";
		public static final String TYPE_TEXT_PATTERN = "pattern";
		public static final String TYPE_VALUES_LIST = "list";
	
		// PATTERNS
		public static final String PATTERN_EMAIL = "^([a-zA-Z0-9_.\\-+])+@(([a-zA-Z0-9\\-])+\\.)+[a-zA-Z0-9]{2,4}$";
		/**
		 * One or more dot-terminated labels, a final label of 2 to 10 characters, then optional
		 * "/segment" parts; ':' appears in no character class, so a value that starts with a
		 * scheme and "://" does not match, nor does a trailing slash or a query string.
		 */
		public static final String PATTERN_HTTP = "^(([a-zA-Z0-9\\-])+\\.)+[a-zA-Z0-9]{2,10}(/([a-zA-Z0-9\\-])+)*$";
		/**
		 * Must start with a letter, then letters, digits or underscores: "a_1" matches, "1a" and
		 * "a-b" do not.
		 */
		public static final String PATTERN_FIELD_NAME = "^[a-zA-Z]([a-zA-Z0-9_])*$";
		/**
		 * Same leading-letter rule as field names, but the rest may also contain '-', '@', '.' and
		 * '!'.
		 */
		public static final String PATTERN_LOGON_ID = "^[a-zA-Z]([a-zA-Z0-9_\\-@.!])*$";
	
		// valeurs pour cle=valeur dans le json
		public static final int ID_MINVALUE = 1;
		public static final int ID_MAXVALUE = 2;
		public static final int ID_VALUESLIST = 3;
		public static final int ID_EMAIL = 4;
		public static final int ID_HTTP = 5;
		public static final int ID_REGEXP = 100;
		public static final int ID_VALID_FORMULA = 110;
	
		// cles pour stocker dans le json
		public static final String JSON_ID = "id"; 
		public static final String JSON_VALUE = "encoding";
	}


	/**
	 * Arrays.asList gives a fixed-size list: set() works, but add or remove throws
	 * UnsupportedOperationException.
	 */
	public static final List<String> COMMON_TRANSLATIONS = Arrays.asList("id", "createdBy", "createdDate", "lastUpdatedBy", "lastUpdatedDate",
			"code", "email", "emailPro", "emailPerso", "emailPrio", "adressePrio", "http", "image", "commentaire", "description", "order",
			"tel", "telPro", "telPerso", "portable", "portablePro", "portablePerso", "fax", "faxPro", "faxPerso", "statut", "sex",
			"removedBy", "removedDate",
			"contextLabel", "contextDesc", "parentId", "parentType", "objectName", "fileName",
			"fieldName",
			"civilite", "dateNaissance", "dateDebut", "dateFin", "dateDebutPrev", "dateFinPrev",
			"value", "condition", "formula", "required", "requiredCondition" );

	/**
	 * Day, month and year separated by hyphens, unlike parseDate(String), which splits on '/'.
	 */
	public static final String SECURITY_DATE_FORMAT = "dd-MM-yyyy";

	public static final String DEFAULT_MENU = "app.menus.default";
	public static final String DEFAULT_NAVIGATION = "app.navigation.default";

	/**
	 * Null until the first accessor builds it; resetAfterRAZ sets it back to null.
	 */
	private static Map<String, String> prefixToObjectName = null;
	/**
	 * Same lazy life cycle as prefixToObjectName, built by initAdminObjectNames on first use.
	 */
	private static Collection<String> adminObjectNames = null;

	/**
	 * Builds a static map of Prefix to Object Constants
	 */
	private static void initPrefixToObjectName() {
		// Always assigns a new map, so after resetAfterRAZ the entries added through
		// addPrefixToObjectName are gone. Lookups are exact keys, not prefix matching: "cxsApp"
		// and "cxsApp2", or "cxsBat" and "cxsBatt", are separate entries, and "cxsApp2" never
		// resolves through "cxsApp". The 54 default values are all distinct.
		prefixToObjectName = new HashMap<String, String>();
		prefixToObjectName.put("cxsAdr", "cxsAdresse");
		prefixToObjectName.put("cxsAge", "cxsAgence");
		prefixToObjectName.put("cxsAle", "cxsAlert");
		prefixToObjectName.put("cxsAlg", "cxsAlertGenerator");
		prefixToObjectName.put("cxsApc", "cxsApplicationConfig");
		prefixToObjectName.put("cxsApp", "cxsApplicationLicense");
		prefixToObjectName.put("cxsApp2", "cxsApplicationLicenseTrace");
		prefixToObjectName.put("cxsApv", "cxsApplicationVersion");
		prefixToObjectName.put("cxsBat", "cxsBatiment");
		prefixToObjectName.put("cxsBatt", "cxsBatimentType");
		prefixToObjectName.put("cxsCon", "cxsConcurrency");
		prefixToObjectName.put("cxsCou", "cxsCountry");
		prefixToObjectName.put("cxsCpt", "cxsCompteur");
		prefixToObjectName.put("cxsCua", "cxsCustomAttribute");
		prefixToObjectName.put("cxsCudb", "cxsCustomDBChanges");
		prefixToObjectName.put("cxsCuf", "cxsCustomField");
		prefixToObjectName.put("cxsCum", "cxsCustomMenu");  
		prefixToObjectName.put("cxsCus", "cxsCustomScreen");  
		prefixToObjectName.put("cxsCut", "cxsCustomTable");
		prefixToObjectName.put("cxsCuv", "cxsCustomAttributeValue");
		prefixToObjectName.put("cxsDoo", "cxsDocumentObject");
		prefixToObjectName.put("cxsDot", "cxsDocumentType");
		prefixToObjectName.put("cxsExp", "cxsExport");
		prefixToObjectName.put("cxsExd", "cxsExportDetail"); 
		prefixToObjectName.put("cxsFon", "cxsFonctionUti");
		prefixToObjectName.put("cxsGrt", "cxsGroupeType");
		prefixToObjectName.put("cxsGru", "cxsGroupeUtilisateur");
		prefixToObjectName.put("cxsHtml", "cxsHtml");
		prefixToObjectName.put("cxsImp", "cxsImport");
		prefixToObjectName.put("cxsImd", "cxsImportDetail");
		prefixToObjectName.put("cxsInt", "cxsInternationalization");
		prefixToObjectName.put("cxsLan", "cxsLangue");
		prefixToObjectName.put("cxsLoc", "cxsLocal");
		prefixToObjectName.put("cxsLot", "cxsLocalType");
		prefixToObjectName.put("cxsMat", "cxsMailType");
		prefixToObjectName.put("cxsNau", "cxsNumerotationAuto");
		prefixToObjectName.put("cxsPrc", "cxsProfilConnexion");
		prefixToObjectName.put("cxsOvr", "cxsOverrides");
		prefixToObjectName.put("cxsPro", "cxsProfil");
		prefixToObjectName.put("cxsPrp", "cxsProfilPreference");
		prefixToObjectName.put("cxsReg", "cxsRegion");
		prefixToObjectName.put("cxsRep", "cxsReport");
		prefixToObjectName.put("cxsRgl", "cxsRegle");
		prefixToObjectName.put("cxsRgld", "cxsRegleDetail");
		prefixToObjectName.put("cxsRol", "cxsRole");
		prefixToObjectName.put("cxsSer", "cxsService");
		prefixToObjectName.put("cxsSit", "cxsSite");
		prefixToObjectName.put("cxsSki", "cxsSkin");
		prefixToObjectName.put("cxsSoc", "cxsSociete");
		prefixToObjectName.put("cxsSta", "cxsState");
		prefixToObjectName.put("cxsUni", "cxsUnivers");
		prefixToObjectName.put("cxsUpg", "cxsUpdateGroup");
		prefixToObjectName.put("cxsUpgd", "cxsUpdateGroupDetail");
		prefixToObjectName.put("cxsUti", "cxsUtilisateur");
	}

	/**
	 * builds a list of admin Objects
	 */
	private static void initAdminObjectNames() {
		// Each of these 25 names is also a value in the default prefix map, which is what lets
		// getNonAdminObjectNames subtract them.
		adminObjectNames = new ArrayList<String>();
		adminObjectNames.add("cxsAlert");
		adminObjectNames.add("cxsApplicationConfig");
		adminObjectNames.add("cxsApplicationLicense");
		adminObjectNames.add("cxsApplicationVersion");
		adminObjectNames.add("cxsCompteur");
		adminObjectNames.add("cxsConcurrency");
		adminObjectNames.add("cxsCustomAttribute");
		adminObjectNames.add("cxsCustomAttributeValue");
		adminObjectNames.add("cxsCustomField");
		adminObjectNames.add("cxsCustomMenu");  
		adminObjectNames.add("cxsCustomScreen");  
		adminObjectNames.add("cxsCustomTable");
		adminObjectNames.add("cxsHtml");
		adminObjectNames.add("cxsInternationalization");
		adminObjectNames.add("cxsLangue");
		adminObjectNames.add("cxsNumerotationAuto");
		adminObjectNames.add("cxsOverrides");
		adminObjectNames.add("cxsProfilConnexion");
		adminObjectNames.add("cxsProfilPreference");
		adminObjectNames.add("cxsProfil");
		adminObjectNames.add("cxsRole");
		adminObjectNames.add("cxsSkin");
		adminObjectNames.add("cxsUnivers");
		adminObjectNames.add("cxsUpdateGroup");
		adminObjectNames.add("cxsUpdateGroupDetail");
	}

	/**
	 * Returns the object Names for all admin tables
	 */
	public static Collection<String> getAdminObjectNames() {
		// Returns the live list, so a caller that modifies it changes the shared admin set.
		if (adminObjectNames == null) {
			initAdminObjectNames();
		}
		return adminObjectNames;
	}

	/**
	 * adds an admin object name to the list
	 */
	public static void addAdminObjectName(String objectName) {
		// The contains check keeps the list free of duplicates; it is a linear scan of an
		// ArrayList.
		if (adminObjectNames == null) {
			initAdminObjectNames();
		}
		if (!adminObjectNames.contains(objectName)) {
			adminObjectNames.add(objectName);
		}
	}

	/**
	 * Returns the object Names for all Non-admin tables
	 */
	public static Collection<String> getNonAdminObjectNames() {
		// Copies the map's values into a new list and removes every admin name; with the defaults
		// this leaves 29 of the 54 names, in HashMap iteration order, which is unspecified. An
		// admin name that is not a map value removes nothing.
		if (prefixToObjectName == null) {
			initPrefixToObjectName();
		}
		Collection<String> nonAdminObjectNames = new ArrayList<String>();
		nonAdminObjectNames.addAll(prefixToObjectName.values());
		nonAdminObjectNames.removeAll(getAdminObjectNames());
		return nonAdminObjectNames;
	}

	/**
	 * Returns the object Name for a given prefix
	 */
	public static String getObjectNameForPrefix(String prefix) {
		// Exact key lookup; an unknown prefix gives null, and so does null unless a null prefix
		// was registered, since HashMap accepts a null key.
		if (prefixToObjectName == null) {
			initPrefixToObjectName();
		}
		return prefixToObjectName.get(prefix);
	}

	/**
	 * Returns the prefix for a given object Name
	 */
	public static String getPrefixForObject(String objName) {
		// Reverse lookup by linear scan, returning the first key whose value equals objName, or
		// null when none does; a null objName throws NullPointerException. If two prefixes were
		// made to map to one name, which one comes back depends on HashMap order.
		if (prefixToObjectName == null) {
			initPrefixToObjectName();
		}
		for (String key: prefixToObjectName.keySet()) {
			if (objName.equals(prefixToObjectName.get(key))) {
				return key;
			}
		}
		return null;
	}

	/**
	 * Adds a prefixToObjectName map entry
	 */
	public static void addPrefixToObjectName(String prefix, String objectName) {
		// Replaces any name already stored for the same prefix.
		if (prefixToObjectName == null) {
			initPrefixToObjectName();
		}
		prefixToObjectName.put(prefix, objectName);
	}

	/**
	 * Calculates the prefix from a given fieldName
	 */
	public static String getPrefixForField(String fieldName) {
		// Returns the text before the first underscore, e.g. "cxsRol_name" gives "cxsRol" and "_x"
		// gives an empty string; without an underscore the result is null, and a null fieldName
		// throws NullPointerException.
		if (fieldName.indexOf('_') == -1) {
			return null;
		}
		return fieldName.substring(0, fieldName.indexOf('_'));
	}

	/**
	 * Returns the object name from a fieldName
	 */
	public static String getObjectNameForField(String fieldName) {
		// "cxsRol_name" becomes prefix "cxsRol" and then "cxsRole"; a field without an underscore
		// passes a null prefix and so gets null.
		return getObjectNameForPrefix(getPrefixForField(fieldName));
	}

	/**
	 * Reset the maps & collections after RAZ DB
	 */
	public static void resetAfterRAZ() {
		// Runtime additions made through addPrefixToObjectName and addAdminObjectName are lost;
		// the next accessor rebuilds only the built-in defaults, so callers must register their
		// additions again.
		prefixToObjectName = null;
		adminObjectNames = null;
	}

	/**
	 * Standard liste des langues
	 */
	public static LinkedHashMap<String, String> getLanguages() {
		// A new LinkedHashMap on each call, keyed by two-letter ISO 639-1 language codes;
		// insertion order is kept for display, and a caller may modify the result without
		// affecting others.
		LinkedHashMap<String, String> valueMap = new LinkedHashMap<String, String>();
		valueMap.put("fr", "Francais");
		valueMap.put("en", "Anglais");
		valueMap.put("de", "Allemand");
		valueMap.put("it", "Italien");
		valueMap.put("es", "Espagnol");
		valueMap.put("ro", "Roumain");
		valueMap.put("ru", "Russe");
		valueMap.put("zh", "Chinois");
		valueMap.put("ja", "Japonais");
		return valueMap;
	}

	// definitions du menu principal
	private static String MENU_XML = "";
	
	// definitions de la navigation de l'application
	private static String NAVIGATION_XML = "";

	// nom du package de l'application
	private static String APPLICATION_PACKAGE = "";
	
	// variables globales de la production
	private static String APPLICATION_NAME = "Novaport New App";
	/**
	 * Default application settings, each replaced only through its setter; setModule also rewrites
	 * APPLICATION_NAME.
	 */
	private static String APPLICATION_ID = "JalreriaNewApp";
	private static String APPLICATION_OWNER = "";
	private static String APPLICATION_VERSION = "V1.0.1";
	private static String APPLICATION_BUILD_ID = "V1.0.1-r01";
	private static Date APPLICATION_BUILD_DATE = createDate(2013, 1, 1, 12, 0);
	private static String APPLICATION_WEBSITE = "http://www.novaport.example";

	// si c'est une appli modulaire, le portail shall etre toujours disponible, hors module
	public static final String MODULE_ID_PORTAIL = "jalreriaPortail";
	/**
	 * Name that setModule applies when MODULE_ID_PORTAIL is chosen without having been registered
	 * through addModule.
	 */
	public static final String MODULE_NAME_PORTAIL = "NOVAPORT";

	// gestion des modules
	private static List<String> allModuleIDs = new ArrayList<String>();
	/**
	 * Parallel to allModuleIDs: the name at index i belongs to the ID at index i, and both lists
	 * are only appended to together.
	 */
	private static List<String> allModuleNames = new ArrayList<String>();
	/**
	 * Null means no module has been selected, or the base application was selected again.
	 */
	private static String currentModule = null;

	// la liste des fichiers a utiliser pour initialiser qqs tables pour un module donne
	private static Map<String, String> initTables;

	static  {
		// Index 0 is reserved for the base application with a null ID; its name is filled in by
		// setModule from the application name on the first switch, and getModuleIds skips this
		// entry.
		allModuleIDs.add(null);
		allModuleNames.add(null);	// to be replaced by APPLICATION_NAME 
		
		// Keys are comma-joined object names and values are comma-joined classpath paths of SQL
		// scripts; the TreeMap orders entries by the key text.
		initTables = new TreeMap<String, String>(); // pour pouvoir les trier par ordre alphabetique
		initTables.put("cxsCountry,cxsRegion,cxsState",		"com/jalreria/framework/business/dao/mapping/init_cxs_country_codes.sql,com/jalreria/framework/business/dao/mapping/init_cxs_region_codes.sql,com/jalreria/framework/business/dao/mapping/init_cxs_state_codes.sql");
		initTables.put("cxsLocalType",						"com/jalreria/framework/business/dao/mapping/init_cxs_local_type.sql");
	}

	public static final String UNIVERS_OPTON_PREFIX = "option.";
	/**
	 * Assigned in the static block below; static initializers run in textual order, so it is set
	 * before class initialization ends.
	 */
	private static Map<String, String> optionsUnivers;

	/**
	 * Returns the live TreeMap, sorted by option key; changes made through it are shared.
	 */
	public static Map<String, String> getUniversOptions() {
		return optionsUnivers;
	}

	public static void addUniversOption(String option, String modules) {
		// Replaces the module string already stored for the same option.
		optionsUnivers.put(option, modules);
	}

	static {
		optionsUnivers = new TreeMap<String, String>();
	}



	// utility
	public static Date createDate(int year, int month, int date, int hrs, int min) {
		// Starts from the current time and uses the deprecated Date setters with a 1-based month,
		// so 9 becomes setMonth(8). The day is set to 1 first so that changing year and month
		// never overflows: had today been the 31st, setting a 30-day month would otherwise roll
		// into the next month. Seconds are zeroed, but milliseconds stay from the clock, and
		// out-of-range values roll over leniently.
		Date newDate = new Date();
		newDate.setDate(1);
		newDate.setYear(year - 1900);
		newDate.setMonth(month - 1);
		newDate.setDate(date);
		newDate.setHours(hrs);
		newDate.setMinutes(min);
		newDate.setSeconds(0);
		return newDate;
	}
	/**
	 * Splits on '/' and reads day, month and year in that order; fewer than three parts throws
	 * ArrayIndexOutOfBoundsException, a non-numeric part throws NumberFormatException, parts after
	 * the third are ignored, and a two-digit year is taken literally as that year of the first
	 * century.
	 */
	public static Date parseDate(String date) { // DD/MM/YYYY
		String[] strings = date.split("[/]");
		return parseDate(Integer.parseInt(strings[0]), Integer.parseInt(strings[1]), Integer.parseInt(strings[2]));
	}
	/**
	 * Day is set after year and month on a Date that starts at today. Day-of-month does not
	 * depend on the current month. For example, d=31 set while today is in a 30-day month
	 * stays on the 31st of the requested month. The time of day is kept from the
	 * current time.
	 */
	public static Date parseDate(int d, int m, int y) {
		// Arguments are day first, the reverse of createDate; seconds and milliseconds are not
		// reset, so two calls with the same arguments give different Date values.
		Date newDate = new Date();
		newDate.setDate(1);
		newDate.setYear(y - 1900);
		newDate.setMonth(m - 1);
		newDate.setDate(d);
		return newDate;
	}
	/**
	 * True as soon as one field has a non-zero trace value; a null table or an empty field list
	 * gives false, while a null trace value throws NullPointerException on intValue().
	 */
	public static boolean isTraceItInAPP(ICustomTableInfo table) {
		if (table == null) return false;
		for (ICustomFieldInfo field : table.getCustomFields())
			if (field.getTraceItAPP().intValue() != 0) return true;
		return false;
	}

	// gestion du traceit
	public static String getNameTraceAPP(ICustomFieldInfo field) {
		// Appends TRACE_FIELD_SUFIX to the field's application name.
		return field.getNameAPP() + TRACE_FIELD_SUFIX;
	}
	/**
	 * Returns the first field whose application name equals fieldName exactly (case-sensitive), or
	 * null when none does; a null table or fieldName throws NullPointerException.
	 */
	public static ICustomFieldInfo getField(ICustomTableInfo table, String fieldName) {
		for (ICustomFieldInfo fld : table.getCustomFields())
			if (fieldName.equals(fld.getNameAPP())) return fld;
		return null;
	}

	public static String getApplicationVersion() {
		// When the build ID contains "beta" (case-sensitive), the full build ID is shown instead
		// of the version, e.g. "V2.0-beta1"; with the default "V1.0.1-r01" the version is
		// returned.
		if (getApplicationBuildID().contains("beta")) return APPLICATION_BUILD_ID; else return APPLICATION_VERSION;
	}

	
	public static String getMenuXML() {
		return MENU_XML;
	}

	public static void setMenuXML(String menuXML) {
		MENU_XML = menuXML;
	}

	
	public static String getNavigationXML() {
		return NAVIGATION_XML;
	}

	public static void setNavigationXML(String navigationXML) {
		NAVIGATION_XML = navigationXML;
	}

	public static String getApplicationPackage() {
		return APPLICATION_PACKAGE;
	}

	public static void setApplicationPackage(String applicationPackage) {
		APPLICATION_PACKAGE = applicationPackage;
	}

	/**
	 * After an accepted setModule call this returns the selected module's name rather than the
	 * value last given to setApplicationName.
	 */
	public static String getApplicationName() {
		return APPLICATION_NAME;
	}
	
	public static void setApplicationName(String applicationName) {
		APPLICATION_NAME = applicationName;
	}
	
	public static String getApplicationID() {
		return APPLICATION_ID;
	}
	
	public static void setApplicationID(String applicationID) {
		APPLICATION_ID = applicationID;
	}
	
	public static String getApplicationOwner() {
		return APPLICATION_OWNER;
	}

	public static void setApplicationOwner(String applicationOwner) {
		APPLICATION_OWNER = applicationOwner;
	}

	public static void setApplicationVersion(String applicationVersion) {
		APPLICATION_VERSION = applicationVersion;
	}

	public static String getApplicationBuildID() {
		return APPLICATION_BUILD_ID;
	}

	public static void setApplicationBuildID(String applicationBuildID) {
		APPLICATION_BUILD_ID = applicationBuildID;
	}

	public static Date getApplicationBuildDate() {
		return APPLICATION_BUILD_DATE;
	}

	public static void setApplicationBuildDate(Date applicationBuildDate) {
		APPLICATION_BUILD_DATE = applicationBuildDate;
	}

	public static String getApplicationWebSite() {
		return APPLICATION_WEBSITE;
	}

	public static void setApplicationWebSite(String applicationWebSite) {
		APPLICATION_WEBSITE = applicationWebSite;
	}

	// gestion des modules
	public static void addModule(String moduleID, String moduleName) {
		// No duplicate check: if an ID is added twice, setModule's indexOf finds the first entry
		// and its name.
		allModuleIDs.add(moduleID);
		allModuleNames.add(moduleName);
	}

	public static boolean existsModule(String moduleID) {
		// existsModule(null) is true, because index 0 always holds a null ID.
		return allModuleIDs.contains(moduleID);
	}

	public static LinkedHashMap<String, String> getModuleIds() {
		// Skips null and empty IDs, which drops the base entry at index 0, then adds "common"
		// last. If a module with ID "common" was registered, its name is replaced by "FRAMEWORK"
		// but it keeps its earlier position, since LinkedHashMap keeps the original insertion
		// order; with duplicate IDs the later name wins.
		LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
		for (int i = 0; i < allModuleIDs.size(); i++)
			if ((allModuleIDs.get(i) != null) && (allModuleIDs.get(i).length() > 0))
				result.put(allModuleIDs.get(i), allModuleNames.get(i));
		result.put("common","FRAMEWORK");
		return result;
	}

	/**
	 * Trace with IDs [null, "m1"] and names [null, "Mod 1"]: setModule("m1") stores the current
	 * application name at names[0], sets currentModule and names the application "Mod 1".
	 * setModule(null) then finds index 0 and restores that saved name. An unregistered ID other
	 * than the portal ID returns false and changes nothing.
	 */
	public static boolean setModule(String moduleName) {
		// Returns false when nothing would change: both null, or the same module selected again.
		if (moduleName == null && currentModule == null) return false;
		if (moduleName != null && currentModule != null  && currentModule.equals(moduleName)) return false;
		
		int posModule = allModuleIDs.indexOf(moduleName);
		// A null moduleName never reaches the equals call with -1, because indexOf(null) finds the
		// null ID at index 0.
		if (posModule == -1 && !moduleName.equals(MODULE_ID_PORTAIL)) return false;
		
		// The base name is captured only once, on the first switch; later setApplicationName calls
		// do not update the saved entry.
		if (currentModule == null && allModuleNames.get(0) == null) 
			allModuleNames.set(0, getApplicationName());
			
		currentModule = moduleName;
		setApplicationName(posModule == -1 ? MODULE_NAME_PORTAIL : allModuleNames.get(posModule));
		// Published only after currentModule and the application name are updated, so listeners
		// read the new values.
		CxfEventBus.publish("appNameVersion");
		
		return true;
	}
	
	/**
	 * Null when no module is selected or the base application was selected again.
	 */
	public static String getModule() {
		return currentModule;
	}

	/**
	 * Replaces the file list already stored for an identical object-list key.
	 */
	public static void addInitTable(String objects, String files) {
		initTables.put(objects, files);
	}

	/**
	 * Returns the live TreeMap; iteration is alphabetical by the comma-joined key, so
	 * "cxsCountry,cxsRegion,cxsState" comes before "cxsLocalType".
	 */
	public static Map<String, String> getInitTables() {
		return initTables;
	}

}
