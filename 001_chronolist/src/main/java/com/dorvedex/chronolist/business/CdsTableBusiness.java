package com.dorvedex.chronolist.business;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.business.CxfCustomTableUtils;
import com.jalreria.framework.business.CxsApplicationConfigBusiness;
import com.jalreria.framework.business.CxsApplicationVersionBusiness;
import com.jalreria.framework.business.CxsDocumentObjectBusiness;
import com.jalreria.framework.business.CxsInternationalizationBusiness;
import com.jalreria.framework.business.CxsLangueBusiness;
import com.jalreria.framework.business.CxsProfilBusiness;
import com.jalreria.framework.business.CxsProfilPreferenceBusiness;
import com.jalreria.framework.business.CxsProfilUniversBusiness;
import com.jalreria.framework.business.CxsRoleBusiness;
import com.jalreria.framework.business.CxsRoleFonctionBusiness;
import com.jalreria.framework.business.CxsUniversBusiness;
import com.jalreria.framework.business.CxsUniversDetailBusiness;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.business.dao.validators.CxfValidators;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.context.CxfServerConfig;
import com.jalreria.framework.server.traduct.TraductServer;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.exceptions.CxfMessageKeyException;
import com.jalreria.framework.shared.info.CxsApplicationConfigInfo;
import com.jalreria.framework.shared.info.CxsInternationalizationInfo;
import com.jalreria.framework.shared.info.CxsLangueInfo;
import com.jalreria.framework.shared.info.CxsProfilInfo;
import com.jalreria.framework.shared.info.CxsProfilPreferenceInfo;
import com.jalreria.framework.shared.info.CxsProfilUniversInfo;
import com.jalreria.framework.shared.info.CxsRoleFonctionInfo;
import com.jalreria.framework.shared.info.CxsRoleInfo;
import com.jalreria.framework.shared.info.CxsUniversDetailInfo;
import com.jalreria.framework.shared.info.CxsUniversInfo;
import com.jalreria.framework.shared.info.interfaces.ICustomFieldInfo;
import com.dorvedex.chronolist.business.dao.CdsTableDAO;
import com.dorvedex.chronolist.business.dao.xml.CdsImportExport;
import com.dorvedex.chronolist.business.dao.xml.XMLCdsMenu;
import com.dorvedex.chronolist.business.dao.xml.XMLCdsScreen;
import com.dorvedex.chronolist.business.dao.xml.XMLCdsTable;
import com.dorvedex.chronolist.business.dao.xml.XMLCdsTableField;
import com.dorvedex.chronolist.business.dao.xml.XMLChronolist;
import com.dorvedex.chronolist.business.dao.xml.XMLCxsApplicationConfig;
import com.dorvedex.chronolist.business.dao.xml.XMLCxsInternationalization;
import com.dorvedex.chronolist.business.dao.xml.XMLCxsLangue;
import com.dorvedex.chronolist.business.dao.xml.XMLCxsProfil;
import com.dorvedex.chronolist.business.dao.xml.XMLCxsProfilPreference;
import com.dorvedex.chronolist.business.dao.xml.XMLCxsProfilUnivers;
import com.dorvedex.chronolist.business.dao.xml.XMLCxsRole;
import com.dorvedex.chronolist.business.dao.xml.XMLCxsRoleFonction;
import com.dorvedex.chronolist.business.dao.xml.XMLCxsUnivers;
import com.dorvedex.chronolist.business.dao.xml.XMLCxsUniversDetail;
import com.dorvedex.chronolist.shared.info.CdsDBChangesInfo;
import com.dorvedex.chronolist.shared.info.CdsMenuInfo;
import com.dorvedex.chronolist.shared.info.CdsScreenInfo;
import com.dorvedex.chronolist.shared.info.CdsTableFieldInfo;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;
import com.dorvedex.chronolist.shared.info.DynamicTableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class CdsTableBusiness extends CxfBaseBusiness<CdsTableInfo> implements CdsTableDAO {

	/**
	 * Placeholder token inside the regex and replacement templates of dependenciesScreenUpdate;
	 * replaceAll swaps it for the old or new field name, possibly prefixed by a table id, before
	 * the templates are used.
	 */
	private static final String PROPERTY = "PROPERTY";
	/**
	 * Table name that doBeforeUpdate and markAsDeleted refuse to rename or delete, that
	 * initPersonnelTable creates, and that execImport accepts as the only existing table before it
	 * resets.
	 */
	public static final String PERSONNEL_TABLE = "PERSONNEL";
	/**
	 * NOM and PRENOM are looked up by database name in doBeforeUpdate and must keep their type and
	 * name and stay undeleted; initPersonnelTable creates both as 50-character strings.
	 */
	public static final String PERSONNEL_NOM_FIELD = "NOM";
	public static final String PERSONNEL_PRENOM_FIELD = "PRENOM";

	protected static Logger	logger = Logger.getLogger(CdsTableBusiness.class);
	
	/**
	 * Binds the generic base business to the CdsTableInfo entity, so getList, getFirst, update and
	 * remove in this class work on table definitions.
	 */
	public CdsTableBusiness (CxfBusinessContext context) {
		super(context, CdsTableInfo.class);
	}
  
	/***************************************************************************************************************************/
	/* Surchargés                                                                                                              */
	/***************************************************************************************************************************/

	/**
	 * Validation avant création/modification
	 */
	protected void doValidate (Object parObjInfo, boolean create, Map<String, String> errors) throws CxfException {
		// Problems are added to the errors map instead of being thrown, so one call reports all of
		// them; this method also changes the object: it normalises DOUBLE default values and
		// recomputes versionAPP at the end.
		CdsTableInfo	cdsTableInfo = (CdsTableInfo) parObjInfo;
		if (logger.isDebugEnabled()) logger.debug("[doValidate]");

		// Le champ titre existe
		if (CxfSharedUtils.getField(cdsTableInfo, cdsTableInfo.getTitleField()) == null)
			addErrorKeyField("titleField", "cdsTable.invalidTitleField", errors);
		
		// Le/Les champ(s) recherche existe/existent
		if (!CxfJavaUtils.isValeurVide(cdsTableInfo.getRechField())) {
			// rechField is a comma-separated list of field names, and each piece, exactly as
			// split, must resolve through CxfSharedUtils.getField; an empty or missing value is an
			// error too.
			for (String rechField : cdsTableInfo.getRechField().split(",")) {
				if (CxfSharedUtils.getField(cdsTableInfo, rechField) == null) {
					addErrorKeyField("rechField", "cdsTable.invalidRechField", errors);
					// Stops at the first name that fails, so at most one rechField error is added,
					// however many names are invalid.
					break;
				}
			}
		} else 
			addErrorKeyField("rechField", "cdsTable.invalidRechField", errors);

		// Checks each field in turn, including fields marked as deleted; when the same rule fails
		// for several fields, the same general error key is added once per failing field.
		for (CdsTableFieldInfo fieldInfo : cdsTableInfo.getFields()){
			//"id" n'est pas un nom de champ valide car ID est la clé primaire
			if("id".equalsIgnoreCase(fieldInfo.getNameAPP()))
				addErrorKeyGeneral("cdsTableField.fieldNameCannotBeId", errors);
			//Un champ de type STRING doit avoir une longueur
			if (CxfSharedUtils.DataType.STRING.equals(fieldInfo.getDataTypeAPP()) && fieldInfo.getDataLengthAPP() <= 0)
				addErrorKeyGeneral("cdsTableField.stringDataLengthEmpty", errors);
			//remplacer , par . pour les champs de type DOUBLE
			if (CxfSharedUtils.DataType.DOUBLE.equals(fieldInfo.getDataTypeAPP()) && fieldInfo.getDefaultValue() != null){
				// The default value is rewritten in place, for example "3,5" becomes "3.5", so the
				// dot form is what gets saved even when validation succeeds.
				String newDefaultValue = CxfJavaUtils.replace(fieldInfo.getDefaultValue(), ",", ".");
				fieldInfo.setDefaultValue(newDefaultValue);
			}
			//Pour les tables avec type File
			if (CxfSharedUtils.DataType.FILE.equals(fieldInfo.getDataTypeAPP()) && fieldInfo.getForeignObject() == null)
				addErrorKeyGeneral("cdsTableField.noTableSelected", errors);
			//Pour les radiogroup, select et combo : la liste de valeurs est obligatoire
			String visualComponent = fieldInfo.getVisualComponent(); 
			// The three components named here need a value list: the validator must exist and its
			// entry at position 3, read through CxfValidators.getValue, must be non-null.
			boolean valueListMustBeChecked = "radiogroup".equals(visualComponent) || "select".equals(visualComponent) || "combo".equals(visualComponent);
			if (valueListMustBeChecked && (fieldInfo.getValidator() == null || CxfValidators.getValue(fieldInfo.getValidator(), 3) == null))
				addErrorKeyGeneral("cxsCustomAttribute.checkValueListForRadioAndSelect", errors);
		}

	     //met à jour versionApp
	     recalculateAppVersion(cdsTableInfo);
	}

	/**
	 * Met à jour la version app en fonction de la version DB, les colonnes ou le nom de la table a changé
	 * @param cdsTableInfo
	 * @throws CxfException 
	 */
	private void recalculateAppVersion(CdsTableInfo cdsTableInfo) throws CxfException {
		// Pending change starts as true when the table was never created in the database
		// (versionDB 0) or when its application name differs from its database name; nomAPP must
		// be non-null here. The loop below can only turn it on.
		boolean isModifiedInApp = cdsTableInfo.getVersionDB() == 0 || !(cdsTableInfo.getNomAPP().equals(cdsTableInfo.getNomDB()));
        for(CdsTableFieldInfo cdsTableFieldsInfo : cdsTableInfo.getFields()){
        	//recalcule la modification --> inutile de faire b1 || b2 si b2 si true --> toujours true
        	isModifiedInApp = CxfCustomTableUtils.isModifiedInApp(cdsTableFieldsInfo) ? true : isModifiedInApp;
        }
        // Modified: versionAPP 3 with versionDB 3 becomes 4, while an already pending 4 stays 4,
        // so repeated edits bump only once. Not modified: versionAPP 4 with versionDB 3 falls back
        // to 3, so undoing every change clears the pending upgrade that mustUpgrade would report.
        if(isModifiedInApp)
          cdsTableInfo.setVersionAPP(cdsTableInfo.getVersionAPP().intValue() == cdsTableInfo.getVersionDB().intValue() ? cdsTableInfo.getVersionDB()+1 : cdsTableInfo.getVersionAPP().intValue());
        else
          cdsTableInfo.setVersionAPP(cdsTableInfo.getVersionAPP().intValue() != cdsTableInfo.getVersionDB().intValue() ? cdsTableInfo.getVersionDB() : cdsTableInfo.getVersionAPP());
	}


	/**
	 * Vérification avant modification
	 */
	@Override
	protected void doBeforeUpdate (CdsTableInfo objInfo, List<String> changedFields) throws CxfException {
		// Unlike doValidate, these checks throw at the first violation, which stops the update.
		if (logger.isDebugEnabled()) logger.debug("[doBeforeUpdate]");

		//Vérification table Personnel
		if (PERSONNEL_TABLE.equals(objInfo.getNomDB())){
			//Le nom de la table PERSONNEL ne peut pas être modifié
			if (!objInfo.getNomAPP().equals(objInfo.getNomDB()))
				throw new CxfMessageKeyException("cdsTable.cannotChangePersonnelTable");
			//Le champ PERSONNEL.NOM doit toujours exister
			@SuppressWarnings("deprecation")
			ICustomFieldInfo nomField = CxfCustomTableUtils.getFieldByNameDB(objInfo, PERSONNEL_NOM_FIELD);
			// The field is found by its database name, so a rename in the application is still
			// caught by isModifiedDataTypeOrNameInApp; any non-zero deletion flag is refused as
			// well.
			if (CxfCustomTableUtils.isModifiedDataTypeOrNameInApp(nomField) || nomField.getMarkAsDeleted() != 0)
				throw new CxfMessageKeyException("cdsTable.cannotChangePersonnelTable");
			//Le champ PERSONNEL.PRENOM doit toujours exister
			@SuppressWarnings("deprecation")
			ICustomFieldInfo prenomField = CxfCustomTableUtils.getFieldByNameDB(objInfo, PERSONNEL_PRENOM_FIELD);
			if (CxfCustomTableUtils.isModifiedDataTypeOrNameInApp(prenomField) || prenomField.getMarkAsDeleted() != 0)
				throw new CxfMessageKeyException("cdsTable.cannotChangePersonnelTable");
		}	

		//Une seul champ image par table
		int imageFields = 0;
		// Counts IMAGE fields by application type over all fields, whether or not they are flagged
		// as deleted.
		for (CdsTableFieldInfo fieldInfo : objInfo.getFields())
			imageFields += CxfSharedUtils.DataType.IMAGE.equals(fieldInfo.getDataTypeAPP()) ? 1 : 0;
		if (imageFields > 1)
			throw new CxfMessageKeyException("cdsTable.onlyOneImageFieldAllowed");
				
	}

	/**
	 * Vérification avant suppression
	 */
	@Override
	protected void doBeforeDelete (CdsTableInfo objInfo) throws CxfException {
		// Deletion is refused in two cases, each with a message naming the blocker: when some
		// table field points to this table through foreignObject, or when another table uses it as
		// childTableId.
		if (logger.isDebugEnabled())  logger.debug("[doBeforeDelete]");

		// When several fields reference this table, only the first one returned is named in the
		// message, as TABLE.FIELD.
		List<CdsTableFieldInfo> foreignFields = getTableFieldForeignObjectFor(objInfo.getId()); 
		if (foreignFields != null && foreignFields.size() > 0)
			throw new CxfMessageKeyException("cdsTable.cannotDeleteForeignObject", new String[] {foreignFields.get(0).getCdsTable().getNomAPP() + "." + foreignFields.get(0).getNameAPP()});
		// Parent lookup by childTableId, the same query as getParentTableFor.
		CdsTableInfo parentTable = getFirst(new CxfCriteriaInfo("childTableId", objInfo.getId())); 
		if (parentTable != null)
			throw new CxfMessageKeyException("cdsTable.cannotDeleteParentTable", new String[] {parentTable.getNomAPP()});
	}

	/**
	 * Suppression des traductions
	 */
	@Override
	protected void doAfterDelete (CdsTableInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled())  logger.debug("[doAfterDelete]");

		CxsInternationalizationBusiness internationalizationBusiness = (CxsInternationalizationBusiness)getCachedBusinessObject("cxsInternationalization"); 
		// Removes the translation key equal to the table name and every key starting with "NAME.".
		// For a table CLIENT that means "CLIENT" and also keys such as "CLIENT.ADRESSE".
		internationalizationBusiness.deleteKeyAllTranslations(objInfo.getNomAPP());
		internationalizationBusiness.deleteKeyPrefixAllTranslations(objInfo.getNomAPP() + ".");		
	}

	/**
	 * Init des champs racine avant créatoin
	 */
	@Override
	protected void doInitValues (CdsTableInfo newObj) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doInitValues]");
		// A new table never starts as the parent of a child table.
		newObj.setChildTableId(null);
	}
	
	/**
	 * Copie des champs racine avec duplicate
	 */
	@Override
	protected void doDuplicateValues (CdsTableInfo fromObj, CdsTableInfo newObj) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doDuplicateValues]");
		// The child link is not copied, so a duplicate is never a second parent of the same child
		// table.
		newObj.setChildTableId(null);
	}

	/**
	 * Création des traductions liées pour chaque champs
	 */
	@Override
	protected void doAfterCreate (CdsTableInfo tableInfo) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doAfterCreate]");

		CxsInternationalizationBusiness internationalizationBusiness = (CxsInternationalizationBusiness)getCachedBusinessObject("cxsInternationalization");
		// The table name is used both as the key and as its initial text, then each field saves
		// its own translations.
		internationalizationBusiness.saveKey(tableInfo.getNomAPP(), tableInfo.getNomAPP());
 
		if (tableInfo.getFields().size() > 0) {
			CdsTableFieldBusiness tableFieldBusiness = (CdsTableFieldBusiness)getCachedBusinessObject("cdsTableField");
			for (CdsTableFieldInfo fieldInfo : tableInfo.getFields())
				tableFieldBusiness.saveTranslations(fieldInfo);
		}
	}

	/**
	 * Récupération des traductions par champ
	 */
	@Override
	protected void doAfterFirst (CdsTableInfo objInfo, boolean loadDetails) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doAfterFirst]");

		// Field translations are only loaded when details were asked for, so light lookups skip
		// that extra work.
		if (loadDetails) {
			CdsTableFieldBusiness tableFieldBusiness = (CdsTableFieldBusiness)getCachedBusinessObject("cdsTableField");
			tableFieldBusiness.loadTranslations(objInfo.getFields());
		}
	}

	/**
	 * Récupération des traductions par champ
	 */
	protected void doAfterList (Collection<CdsTableInfo> listObjs, boolean loadDetails) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doAfterList]");
		
		if (loadDetails) {
			// Paging bounds come from the business context under objectName plus ".startRow" or
			// ".endRow"; a missing bound means the start or the end of the list.
			String	strStartRow	= getBusinessContext().get(objectName + ".startRow");
	        String	strEndRow   = getBusinessContext().get(objectName + ".endRow");
	        int		startRow	= (strStartRow == null) ? 0 : Integer.parseInt(strStartRow);
	        int		endRow		= (strEndRow   == null) ? listObjs.size() : Integer.parseInt(strEndRow);
	        
	        int		currentPos = 0;
	        CdsTableFieldBusiness tableFieldBusiness = (CdsTableFieldBusiness)getCachedBusinessObject("cdsTableField");
			for (CdsTableInfo cdsTableInfo : listObjs) {
				// Both bounds are inclusive: with startRow 0 and endRow 9, positions 0 to 9 get
				// their translations, which is ten rows; without an endRow, endRow equals the size
				// and every position qualifies.
				if ((startRow <= currentPos) && (currentPos <= endRow))
					tableFieldBusiness.loadTranslations(cdsTableInfo.getFields());
				currentPos++;
			}
		}
	}

	/**
	 * Mise à jour des traductions liées pour la table
	 */
	@Override
	protected void doBeforePrepareForUpdate (CdsTableInfo objInfo, List<String> changedFields) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doBeforePrepareForUpdate]");

		// Reads the stored version without the cache, so the name comparison is against what is
		// saved and not against the edited object.
		CdsTableInfo oldTableInfo = findIgnoreCache(objInfo, false);
		// On a rename, the table key moves to the new name and the old "OLD." keys are dropped;
		// doAfterUpdate then saves the field translations again, under the new name.
		if (!oldTableInfo.getNomAPP().equals(objInfo.getNomAPP())) {
			CxsInternationalizationBusiness internationalizationBusiness = (CxsInternationalizationBusiness)getCachedBusinessObject("cxsInternationalization");
			internationalizationBusiness.renameKeyAllTranslations(oldTableInfo.getNomAPP(), objInfo.getNomAPP());
			internationalizationBusiness.deleteKeyPrefixAllTranslations(oldTableInfo.getNomAPP() + ".");
		}
		// Runs before the update is prepared, so a dependency report thrown from here stops the
		// update before anything is written.
		dependenciesUpdate(objInfo);
	}

	/**
	 * Création des traductions liées pour chaque champs
	 */
	@Override
	protected void doAfterUpdate (CdsTableInfo tableInfo, List<String> changedFields) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doAfterUpdate]");

		// Saves every field's translations again after each update, which also recreates the keys
		// that doBeforePrepareForUpdate removed on a rename.
		if (tableInfo.getFields().size() > 0) {
			CdsTableFieldBusiness tableFieldBusiness = (CdsTableFieldBusiness)getCachedBusinessObject("cdsTableField");
			for (CdsTableFieldInfo fieldInfo : tableInfo.getFields())
				tableFieldBusiness.saveTranslations(fieldInfo);
		}
	}
	
	/**
	 * Copie des traductions 
	 */
	@Override
	protected void doCopyTransientProperties (CdsTableInfo srcTableInfo, CdsTableInfo destTableInfo) {
		if (logger.isDebugEnabled()) logger.debug("[doCopyTransientProperties]");

		// Translations are transient, so they are carried field by field: by id when the source
		// field has one, otherwise by application name, which covers fields not yet saved. Each
		// destination field is compared with every source field.
		for (CdsTableFieldInfo destFieldInfo : destTableInfo.getFields())
			for (CdsTableFieldInfo srcFieldInfo : srcTableInfo.getFields())
				if ((srcFieldInfo.getId() != null) && (srcFieldInfo.getId().equals(destFieldInfo.getId())))
					destFieldInfo.setTranslations(srcFieldInfo.getTranslations());
				else if ((srcFieldInfo.getId() == null) && (srcFieldInfo.getNameAPP().equals(destFieldInfo.getNameAPP())))
					destFieldInfo.setTranslations(srcFieldInfo.getTranslations());
	}

	/***************************************************************************************************************************/
	/* Administration                                                                                                          */
	/***************************************************************************************************************************/

	// Liste des tables à upgrader
	@Override
	public List<Integer> upgrade () throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[upgrade]");
		// Upgrades every table definition; the list returned comes straight from the
		// CxfCustomTableUtils routine.
		return upgrade(getList());
	}

	// Liste des tables à upgrader
	public List<Integer> upgrade (Collection<CdsTableInfo> allTables) throws CxfException {
		logger.info("[upgrade]");
		// The field and change-log business objects are created fresh but share this business
		// context, so they take part in the caller's context.
		return CxfCustomTableUtils.CHRONOLIST.upgrade(new ArrayList<>(allTables), this, new CdsTableFieldBusiness(getBusinessContext()), new CdsDBChangesBusiness(getBusinessContext()));
	}

	/**
	 * Maps a referenced name, either a field name or a table name, to the sorted set of
	 * "TABLE.FIELD" entries that still use it; the TreeSet drops an entry found twice, and the
	 * TreeMap keeps the report in alphabetical order.
	 */
	class DependenciesTreeMap extends TreeMap<String, Set<String>> {
		// -------------------------------------------------------------------------------------
		// Variables statiques et membres
		// -------------------------------------------------------------------------------------
		private static final long	serialVersionUID = 1L;
		/**
		 * Formats each report entry through the "cdsTable.fieldRefference" message.
		 */
		private final TraductServer traductServer;

		// -------------------------------------------------------------------------------------
		// Constructeurs
		// -------------------------------------------------------------------------------------
		public DependenciesTreeMap (TraductServer traductServer) {
			super();
			this.traductServer = traductServer;
		}

		// -------------------------------------------------------------------------------------
		// Méthodes
		// -------------------------------------------------------------------------------------
		void addReference (String key, String value){
			// Creates the set on the first reference to a key, then adds to it.
			if (!containsKey(key))
				put(key, new TreeSet<String>());
			get(key).add(value);
		}

		/**
		 * Builds the report for one changed table: nested lists of the form <ul><li>message(key,
		 * <ol><li>ref</li>…</ol>)</li></ul>. For example, key PRIX with reference COMMANDE.TOTAL
		 * gives one outer item whose message receives "PRIX" and
		 * "<ol><li>COMMANDE.TOTAL</li></ol>".
		 */
		public String toString(CdsTableInfo changedTable) throws CxfException {
			StringBuilder result = new StringBuilder();
			// A table flagged with 1 reports only the references stored under its own name; any
			// other flag reports only its fields that are flagged as deleted.
			if (changedTable.getMarkAsDeleted() != 1){
				for (CdsTableFieldInfo field : changedTable.getFields()){
					if (field.getMarkAsDeleted() != 0) {
						String key = field.getNameAPP();
						if (get(key) != null){
							StringBuilder sb = new StringBuilder();
							for (String ref : get(key)) {
								sb.append("<li>");
								sb.append(ref);
								sb.append("</li>");
							}
							if (sb.length() > 0) {
								result.append("<li>");
								result.append(traductServer.getString("cdsTable.fieldRefference", key, "<ol>" + sb.toString() + "</ol>"));
								result.append("</li>");
							}
						}
					}
				}
			} else {
				String key = changedTable.getNomAPP();
				if (get(key) != null){
					StringBuilder sb = new StringBuilder();
					for (String ref : get(key)) {
						sb.append("<li>");
						sb.append(ref);
						sb.append("</li>");
					}
					if (sb.length() > 0) {
						result.append("<li>");
						result.append(traductServer.getString("cdsTable.fieldRefference", key, "<ol>" + sb.toString() + "</ol>"));
						result.append("</li>");
					}
				}
			}
			// The <ul> wrapper is added only when something was found, so an empty string means no
			// blocking reference, which is what dependenciesUpdate tests.
			if (result.length() > 0) {
				result.insert(0, "<ul>");
				result.append("</ul>");
			}
			return result.toString();
		}

		@Override
		public String toString() {
			StringBuilder result = new StringBuilder();
			for (String key : keySet()) {
				StringBuilder sb = new StringBuilder();
				for (String ref : get(key)) {
					sb.append("<li>");
					sb.append(ref);
					sb.append("</li>");
				}
				if (sb.length() > 0) {
					result.append("<li>");
					result.append(traductServer.getString("cdsTable.fieldRefference", key, "<ol>" + sb.toString() + "</ol>"));
					result.append("</li>");
				}
			}
			if (result.length() > 0) {
				result.insert(0, "<ul>");
				result.append("</ul>");
			}
			return result.toString();
		}
	}
	
	// Met à jour les formules et les écrans liés aux champs renommés ou supprimés ;
	// s'il reste des liens avec d'autres tables, la suppression est empêchée
	private void dependenciesUpdate(CdsTableInfo changedTable) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[dependenciesUpdate]");

		// Stays true only if every field that has a database name either has no stored counterpart
		// or keeps both its deletion flag and its application name; fields without a database
		// name, still unsaved, are ignored.
		boolean shouldReturn = true;
		// The stored definition, used both for the comparisons and as the source of old field
		// names.
		CdsTableInfo old = getFirst(new CxfCriteriaInfo("id", changedTable.getId()));
		for (CdsTableFieldInfo nFieldInfo : changedTable.getFields()) {
			if (nFieldInfo.getNameDB() != null) {
				ICustomFieldInfo oFieldInfo = CxfCustomTableUtils.getFieldByNameDB(old, nFieldInfo.getNameDB());
				shouldReturn = shouldReturn && (oFieldInfo==null || 
						((nFieldInfo.getMarkAsDeleted() == oFieldInfo.getMarkAsDeleted()) && (nFieldInfo.getNameAPP().equals(oFieldInfo.getNameAPP()))));
			}
		}

		// Work starts when some field was renamed or deleted, or when the table itself carries any
		// deletion flag.
		if (!shouldReturn || changedTable.getMarkAsDeleted() != 0){
			DependenciesTreeMap dependencies = new DependenciesTreeMap(getTraduct());
			// For a deleted table, each FILE field that links to another table has its property
			// removed from that other table's screens.
			if (changedTable.getMarkAsDeleted() == 1) {
				for(CdsTableFieldInfo aChangedField : changedTable.getFields()){
					if(CxfSharedUtils.DataType.FILE.equals(aChangedField.getDataTypeAPP()) && aChangedField.getForeignObject() != null)
						dependenciesScreenUpdate(changedTable.getId(), aChangedField.getForeignObject(), 
								aChangedField.getNameAPP(), aChangedField.getNameAPP(), true);
				}
			} else {
				for(CdsTableFieldInfo aChangedField : changedTable.getFields()){
					// A field without a database name is new and has no old name to replace; every
					// other field is expected to exist in the stored version.
					if (aChangedField.getNameDB() == null) continue;
					ICustomFieldInfo aChangedFieldOldVersion = CxfCustomTableUtils.getFieldByNameDB(old, aChangedField.getNameDB());
					String newFieldName = aChangedField.getNameAPP();
					String oldFieldName = aChangedFieldOldVersion.getNameAPP();

					// ne rien faire si champ inchangé
					if(aChangedField.getMarkAsDeleted() == 0 && newFieldName.equals(oldFieldName))  continue;

					// on corrige les formules des tables scr. On informera l'utilisateur si la modification est impossible.
					for(CdsTableFieldInfo aField : changedTable.getFields()){ 
						if (aField.getFormula() == null || aField.getMarkAsDeleted() != 0) continue;
						// Formulas in the same table name a field as ":NAME}" or ":NAME." followed
						// by more. On a rename from PRIX to TARIF, ":PRIX}" becomes ":TARIF}"; on
						// a deletion, the formula stays as it is and its field is recorded as a
						// reference, which leads to the report.
						if(aField.getFormula().contains(":" + oldFieldName + "}")){
							if(aChangedField.getMarkAsDeleted() == 0){
								aField.setFormula(aField.getFormula().replaceAll("[:]"+oldFieldName+"[}]", ":" + newFieldName + "}"));
							} else {
								dependencies.addReference(newFieldName, aField.getCdsTable().getNomAPP()+"."+aField.getNameAPP());
							}
						}
						if(aField.getFormula().contains( ":" + oldFieldName+"." )){
							if(aChangedField.getMarkAsDeleted() == 0){
								aField.setFormula(aField.getFormula().replaceAll("[:]"+oldFieldName+"[.]", ":" + newFieldName + "."));
							} else {
								dependencies.addReference(newFieldName, aField.getCdsTable().getNomAPP()+"."+aField.getNameAPP());
							}
						}
					}
					
					// On traite les screen
					dependenciesScreenUpdate(changedTable.getId(), changedTable.getId(), oldFieldName, newFieldName, aChangedField.getMarkAsDeleted() != 0);
					// Screens are updated both for this table and for the table the field links to
					// through foreignObject.
					dependenciesScreenUpdate(changedTable.getId(), aChangedField.getForeignObject(), oldFieldName, newFieldName, aChangedField.getMarkAsDeleted() != 0);
				}
			}
			
			// Selects fields of other tables that are FILE links to the changed table, or, because
			// && binds tighter than ||, every field of a table whose child is the changed table.
			for (CdsTableInfo aTable : getList()) {
				for (CdsTableFieldInfo cdsTableField : aTable.getFields()) {
					// Ensemble de champ dynamic et leur reference
					if (Objects.equals(cdsTableField.getForeignObject(), changedTable.getId()) &&
							CxfSharedUtils.DataType.FILE.equals(cdsTableField.getDataTypeAPP()) ||
							Objects.equals(aTable.getChildTableId(), changedTable.getId())) {
						
						// On traite les formules 
						if (changedTable.getMarkAsDeleted() == 0) {
							// A table that is not deleted gets its formulas rewritten in the
							// referencing table; a deleted table instead records each linking
							// field under its own name.
							dependencyUpdateFormulas(aTable, cdsTableField.getNameAPP(), old, changedTable, dependencies);
						} else {
							dependencies.addReference(changedTable.getNomAPP(), aTable.getNomAPP()+"." +cdsTableField.getNameAPP());
						}

						// On traite les ecrans
						for (CdsTableFieldInfo aField : changedTable.getFields()){
							if(aField.getNameDB() != null){
								ICustomFieldInfo oldField = CxfCustomTableUtils.getFieldByNameDB(old, aField.getNameDB());
								if (oldField != null) {
									dependenciesScreenUpdate(changedTable.getId(), aTable.getId(), 
											oldField.getNameAPP(), aField.getNameAPP(), aField.getMarkAsDeleted() != 0);
								}
							}
						}
					}
				}

				// The check sits inside the loop over tables, so it runs after each table and
				// throws at the first non-empty report; references recorded earlier in the method
				// are reported on the first pass.
				String dependenciesText = dependencies.toString(changedTable);
				if(dependenciesText.length() > 0){
					throw new CxfMessageKeyException("cdsTable.attentionRemDependencyBeforeDelete", new String[] {dependenciesText});
				}
			}
		}
	}

	/**
	 * Rewrites the JSON content of every screen of table screenTableId. It matches
	 * "jsonProperty":"OLD", also "jsonTitleId":"OLD" on a rename, and properties qualified by the
	 * referenced table id, such as "jsonProperty":"12.PRIX" for refTableId 12; the bracket classes
	 * make the quotes and the colon literal in the regex.
	 */
	private void dependenciesScreenUpdate(Integer refTableId, Integer screenTableId, String oldName, String newName, boolean shouldDelete) throws CxfException {
		// A field that is neither renamed nor deleted leaves screens untouched.
		if (!shouldDelete && oldName.equals(newName)) return;

		String paternProperty = "[\"]jsonProperty[\"][:][\"]" + PROPERTY + "[\"]";
		String replacementProperty = "\"jsonProperty\":\"" + PROPERTY + "\"";
		String paternTitleId = "[\"]jsonTitleId[\"][:][\"]" + PROPERTY + "[\"]";
		String replacementTitleId = "\"jsonTitleId\":\"" + PROPERTY + "\"";

		CdsScreenBusiness screenBusiness = new CdsScreenBusiness(getBusinessContext());
		CxfCriteriaBuilder criteria = new CxfCriteriaBuilder();
		criteria.equal("cdsTable.id", screenTableId);
		List<CdsScreenInfo> impactedScreens = screenBusiness.getList(criteria);
		// No screen for that table means nothing to save.
		if (CxfJavaUtils.isValeurVide(impactedScreens)) return;
		// Each screen update declares only the content column as changed.
		List<String> changedFields = Arrays.asList(new String[] {"content"});
		for(CdsScreenInfo screenInfo : impactedScreens){
			// remplace ou supprime tout occurence du champ name
			screenInfo.setContent(dependenciesScreenUpdateProperty(screenInfo.getContent(), 
					paternProperty.replaceAll(PROPERTY, oldName), 
					replacementProperty.replaceAll(PROPERTY, newName), shouldDelete));
			if (!shouldDelete){
				screenInfo.setContent(dependenciesScreenUpdateProperty(screenInfo.getContent(), 
						paternTitleId.replaceAll(PROPERTY, oldName), 
						replacementTitleId.replaceAll(PROPERTY, newName), shouldDelete));
			}
			screenInfo.setContent(dependenciesScreenUpdateProperty(screenInfo.getContent(), 
					paternProperty.replaceAll(PROPERTY, refTableId+"."+oldName), 
					replacementProperty.replaceAll(PROPERTY, refTableId+"."+newName), shouldDelete));
			// Every matching screen is saved, even if none of the patterns occurred in its
			// content.
			screenBusiness.update(screenInfo, changedFields);
		}
	}

	/**
	 * Rename mode replaces every match. Delete mode cuts the JSON object around the match, from
	 * the last "{" before it to the first "}" after it, together with one separating comma, and
	 * only when the pattern splits the content into exactly two pieces; otherwise the content
	 * comes back unchanged.
	 */
	private String dependenciesScreenUpdateProperty(String content, String sourceProperty, String destinationProperty, boolean shouldDelete){

		String result = content;
		if (shouldDelete){
			String[] contentSplit = content.split(sourceProperty);
			// Example: [{"a":1},{"jsonProperty":"X","b":2}] splits into [{"a":1},{ and ,"b":2}].
			// Trimming gives [{"a":1} (comma dropped) plus ], so the result is [{"a":1}]. When the
			// removed object is first, the comma after it is dropped instead.
			if (contentSplit.length == 2){
				String firstPart = contentSplit[0].substring(0, contentSplit[0].lastIndexOf("{"));
				if (firstPart.endsWith(",")) {
					firstPart = firstPart.substring(0, firstPart.length() - 1);
				}
				String secondPart = contentSplit[1].substring(contentSplit[1].indexOf("}") + 1);
				// After an opening bracket the next element must not start with a comma, so the
				// comma is taken from the second part in that case.
				if (secondPart.startsWith(",") && firstPart.endsWith("[")) {
					secondPart = secondPart.substring(1);
				}
				
				// si on a une ligne correctement distribué dans un tableau
				String jsonDeleted = contentSplit[0].substring(contentSplit[0].lastIndexOf("{") + 1) + contentSplit[1].substring(1, contentSplit[1].indexOf("}"));
				// When that object had "jsonComponentType":4 and was the only element of a nested
				// "jsonArray":[{"jsonArray":[ wrapper, the wrapper and its enclosing object are
				// removed too, with the same comma rules applied again.
				if (jsonDeleted.indexOf("\"jsonComponentType\":4") != -1 && firstPart.endsWith("\"jsonArray\":[{\"jsonArray\":[") && secondPart.startsWith("]}]")){
					firstPart = firstPart.substring(0, firstPart.length() - "\"jsonArray\":[{\"jsonArray\":[".length());
					secondPart = secondPart.substring(3);
					// coupe la deuxieme section !
					firstPart = firstPart.substring(0, firstPart.lastIndexOf("{"));
					if (firstPart.endsWith(",")) {
						firstPart = firstPart.substring(0, firstPart.length() - 1);
					}
					secondPart = secondPart.substring(secondPart.indexOf("}") + 1);
					if (secondPart.startsWith(",") && firstPart.endsWith("[")) {
						secondPart = secondPart.substring(1);
					}
				}
				result = firstPart + secondPart;
			}
			
		} else {
			result = content.replaceAll(sourceProperty, destinationProperty);
		}
		return result;
	}

	/**
	 * Updates formulas of a table that refers to the changed table, either through its link field
	 * fieldName or as the changed table's parent. References that cannot be rewritten because a
	 * field is deleted go into dependencies, and the referencing table is saved only if some
	 * formula changed.
	 */
	private void dependencyUpdateFormulas(CdsTableInfo cdsTableInfo, String fieldName, CdsTableInfo oldTable, CdsTableInfo newTable, DependenciesTreeMap dependencies) throws CxfException {
		
		boolean weMadeChanges = false;
		// Not the parent, so the table refers to the changed table through a FILE link and writes
		// linked fields as ":LINK.FIELD}".
		if(!Objects.equals(cdsTableInfo.getChildTableId(), oldTable.getId())){
			//On a une table pointant sur un champs de type file
			//on rafiaichie les colonnes concerner par d'autre table
			Map<String, List<CdsTableFieldInfo>> fieldsContainingFieldFormula = new HashMap<>();
			// For each stored field that was renamed or whose deletion flag changed, collects the
			// formula fields containing ":LINK.OLDNAME}", keyed by the old name; each stored field
			// with a database name is expected to exist in the new definition.
			for(CdsTableFieldInfo oldField : oldTable.getFields()){
				if(oldField.getNameDB() == null) continue;
				ICustomFieldInfo newField = CxfCustomTableUtils.getFieldByNameDB(newTable, oldField.getNameDB());
				if(oldField.getMarkAsDeleted() != newField.getMarkAsDeleted() || !oldField.getNameAPP().equals(newField.getNameAPP())){
					fieldsContainingFieldFormula.put(oldField.getNameAPP(), 
							dependencyGetFieldsContainingFieldFormula(cdsTableInfo, fieldName + "." + oldField.getNameAPP()));
				}
			}
			for(String aFieldName : fieldsContainingFieldFormula.keySet()){
				// pour chaque champ insert dans l'array on traite ses formules
				for(CdsTableFieldInfo tableFieldInfo : fieldsContainingFieldFormula.get(aFieldName)){
					// Every renamed field of the new table is substituted in each collected
					// formula; deleted fields are not rewritten, and the formula's field is
					// recorded under aFieldName instead.
					for(CdsTableFieldInfo newField : newTable.getFields()){
						// Every field of the new table is looked up in the old one by database
						// name; a field added since the last save has no database name yet and
						// is skipped.
						if (newField.getNameDB() == null) continue;
						String oldName = CxfCustomTableUtils.getFieldByNameDB(oldTable, newField.getNameDB()).getNameAPP();
						//remplacer les references
						if(newField.getMarkAsDeleted() == 0){
							String newName = newField.getNameAPP();
							if(!newName.equals(oldName)){
								// With link CLIENT and a rename from NOM to NOM2, ":CLIENT.NOM}"
								// becomes ":CLIENT.NOM2}".
								tableFieldInfo.setFormula(tableFieldInfo.getFormula().replaceAll("[:]"+fieldName+"[.]"+oldName+"[}]", ":"+fieldName+"."+newName+"}"));
								weMadeChanges = true;
							}
						} else {
							dependencies.addReference(aFieldName, cdsTableInfo.getNomAPP()+"."+tableFieldInfo.getNameAPP());
						}
					}
				}
			}
		} else { //On a notre table parent ...
			// Parent case: fieldName is a field of the parent table, looked up by application
			// name, whose formula may aggregate child fields written as ":F}", ":F:" or ":F=".
			ICustomFieldInfo parentTableField = CxfSharedUtils.getField(cdsTableInfo, fieldName);
			// Only formulas starting with "$CHILD_" that name some old child field are processed.
			if(dependencyIsContainingChildFormula(parentTableField.getFormula(), oldTable)){
				for(CdsTableFieldInfo newField : newTable.getFields()) {
					if (newField.getNameDB() == null) continue;
					String oldName = CxfCustomTableUtils.getFieldByNameDB(oldTable, newField.getNameDB()).getNameAPP();
					if(newField.getMarkAsDeleted() == 0){
						String newName = newField.getNameAPP();
						if(!newName.equals(oldName)) {
							// The three forms are tried in order, and for a given name only the
							// first form present is rewritten.
							if(parentTableField.getFormula().contains(":" + oldName + "}")){
								parentTableField.setFormula(parentTableField.getFormula().replaceAll("[:]" + oldName + "[}]", ":" + newName + "}"));
		    					weMadeChanges = true;
	    					} else if(parentTableField.getFormula().contains(":" + oldName + ":")){
	    						parentTableField.setFormula(parentTableField.getFormula().replaceAll("[:]" + oldName + "[:]", ":" + newName + ":"));
	    						weMadeChanges = true;
	    					} else if(parentTableField.getFormula().contains(":" + oldName + "=")){
	    						parentTableField.setFormula(parentTableField.getFormula().replaceAll("[:]" + oldName + "[=]", ":" + newName + "="));
	    						weMadeChanges = true;
	    					}
						}
					} else if(parentTableField.getFormula().contains(":" + oldName + "}") || 
								parentTableField.getFormula().contains(":" + oldName + ":") || 
							  parentTableField.getFormula().contains(":" + oldName + "=")){
						// A deleted child field still named in any of the three forms is recorded
						// under its old name.
						dependencies.addReference(oldName, cdsTableInfo.getNomAPP()+"."+parentTableField.getNameAPP());
					}
				}
			}
		}
		// Loads the field translations first, so the fields carry them when doAfterUpdate saves
		// them again during the update below.
		if(weMadeChanges) {
 			//on reenregistre tout
			doAfterFirst(cdsTableInfo, true);
			// Sets the update-linked-fields flag for this object name during the nested update,
			// and clears it afterwards only if it was not already set, so a flag set by an outer
			// caller survives.
			boolean bHasUpdateLinksMap = getBusinessContext().getUpdateLinkedFields(objectName); 
			getBusinessContext().setUpdateLinkedFields(objectName);
			// The nested update goes through the same hooks, so the referencing table's own
			// dependencies are processed as well.
			update(cdsTableInfo, null);
			if (!bHasUpdateLinksMap)
				getBusinessContext().removeUpdateLinkedFields(objectName);
		}
	}

	/**
	 * Returns, in table order, the fields whose formula contains exactly ":fieldName}", where
	 * fieldName is of the form LINK.FIELD.
	 */
	private static List<CdsTableFieldInfo> dependencyGetFieldsContainingFieldFormula(CdsTableInfo tableInfo, String fieldName) {
		List<CdsTableFieldInfo> result = new ArrayList<>();
		for(CdsTableFieldInfo fieldInfo : tableInfo.getFields()){
			if(fieldInfo.getFormula() != null && fieldInfo.getFormula().contains(":"+fieldName+"}")){
				result.add(fieldInfo);
			}
		}
		return result;
	}

	/**
	 * Values that CxfJavaUtils.isValeurVide rejects, and formulas without the "$CHILD_" prefix,
	 * never count as child formulas.
	 */
	private static boolean dependencyIsContainingChildFormula(String formula, CdsTableInfo oldTable) {
		if(CxfJavaUtils.isValeurVide(formula)) return false;
		// Matches when any old child field name appears after a colon and is followed by "}", ":"
		// or "=".
		if(!formula.startsWith("$CHILD_")) return false;
		for (CdsTableFieldInfo field : oldTable.getFields()) {
			if (formula.contains(":" + field.getNameAPP() + "}") || 
					formula.contains(":" + field.getNameAPP() + ":") || 
					formula.contains(":" + field.getNameAPP() + "=")) {
				return true;
			}
		}
		return false;
	}

	// Marque la table comme supprimée puis vérifie ses dépendances
	@Override
	public void markAsDeleted (Integer tableID) throws CxfException {
		// Soft deletion: the definition is only flagged, and the physical table changes on the
		// next upgrade.
		if (logger.isDebugEnabled()) logger.debug("[markAsDeleted]");
		try {
			beginTransaction();

			CdsTableInfo	tableInfo = findById(tableID, false);
			// PERSONNEL is refused before anything is changed.
			if (PERSONNEL_TABLE.equals(tableInfo.getNomDB()))
				throw new CxfMessageKeyException("cdsTable.cannotChangePersonnelTable");
			// Only tables that already exist in the database (versionDB above 0) and are not yet
			// flagged get the flag; other tables go straight to the dependency check.
			if ((tableInfo != null) && (tableInfo.getVersionDB() > 0) && (tableInfo.getMarkAsDeleted() == 0)) {
				tableInfo.setMarkAsDeleted(1);
				// Raises versionAPP only when no change is pending: DB 2 with APP 2 gives APP 3,
				// while DB 2 with APP 3 stays 3.
				if (tableInfo.getVersionDB().equals(tableInfo.getVersionAPP()))
					tableInfo.setVersionAPP(tableInfo.getVersionDB() + 1);
				// Goes straight to the entity manager rather than through update.
				getEM().merge(tableInfo);
			}
			// Checked after flagging, so a thrown dependency report is caught below and rolls the
			// flag back along with everything else.
			dependenciesUpdate(tableInfo);
			commitTransaction();

		} catch (Exception ex) {
			logger.error("[markAsDeleted] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}

	@Override
	public boolean mustUpgrade () throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[mustUpgrade]");
		// True when at least one table has versionAPP different from its versionDB, which is the
		// gap recalculateAppVersion and markAsDeleted create.
		if (count(new CxfCriteriaBuilder(CxfCriteriaInfo.createNotEqual("versionAPP", "(XXX.versionDB)"))) > 0) 
			return true;
		else
			return false;
	}

	@Override
	public void raz () throws CxfException {
		// Full reset first; in SaaS mode the super administrator is then relinked, because
		// profiles are kept there.
		razCHRONOLIST();
		if (CxfServerConfig.getInstance().isSAAS())
			// SAAS : on relie le super administrateur aux tous les rôles
			new CxsProfilBusiness(getBusinessContext()).linkToAdminRole();
	}
	/**
	 * Order matters: child menus, then root menus, then screens, then table links are cleared,
	 * then documents and tables, then the change log, each flushed so deletions respect
	 * references. Physical tables are dropped afterwards, then raw SQL clears roles, universes,
	 * preferences and configuration, and next ids are recomputed.
	 */
	public void razCHRONOLIST() throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[raz]");
		List<String> tableNames = new ArrayList<>();
		try {
			beginTransaction();
			CdsMenuBusiness menuBusiness = new CdsMenuBusiness(getBusinessContext());
			// Menus with a parent, sorted by parent id in descending order, are removed before the
			// root menus read below.
			List<CdsMenuInfo> menus = menuBusiness.getList("parent.id desc", new CxfCriteriaBuilder(CxfCriteriaInfo.createIsNotNull("parent")).get());
			for (CdsMenuInfo cdsMenuInfo : menus)
				menuBusiness.remove(cdsMenuInfo);
			getEM().flush();
			// After the flush only root menus remain.
			menus = menuBusiness.getList();
			for (CdsMenuInfo cdsMenuInfo : menus)
				menuBusiness.remove(cdsMenuInfo);
			getEM().flush();

			CdsScreenBusiness screenBusiness = new CdsScreenBusiness(getBusinessContext());
			List<CdsScreenInfo> screens = screenBusiness.getList();
			for (CdsScreenInfo screenInfo : screens)
				screenBusiness.remove(screenInfo);
			getEM().flush();
			
			List<CdsTableInfo> tables = getList();
			for (CdsTableInfo tableInfo : tables) {
				// Physical names of the data table and its trace table are collected now, while
				// definitions exist; tables never created have no database name and are skipped.
				if (tableInfo.getNomDB() != null) {
					tableNames.add(CdsTableInfo.getTableName(tableInfo.getNomDB()));
					tableNames.add(CdsTableInfo.getTableTraceName(tableInfo.getNomDB()));
				}
				if (tableInfo.getChildTableId() != null) {
					tableInfo.setChildTableId(null);
				}
				if (tableInfo.getFields() != null) {
					for(CdsTableFieldInfo fieldInfo : tableInfo.getFields()) {
						// Any field with a foreign object becomes a plain INTEGER in both its
						// application and database types and loses its link, so doBeforeDelete
						// finds nothing pointing at a table.
						if (fieldInfo.getForeignObject() != null) {
							fieldInfo.setDataTypeAPP(CxfSharedUtils.DataType.INTEGER.asInt());
							fieldInfo.setDataTypeDB(CxfSharedUtils.DataType.INTEGER.asInt());
							fieldInfo.setForeignObject(null);
						}
					}
				}
				// Every table is saved, even when nothing changed for it.
				update(tableInfo, Arrays.asList(new String[] {"childTableId"}));
			}
			// the entity manager flushes only on commit: the cleared links reach the database
			// before doBeforeDelete looks for them
			getEM().flush();
			
			// Each table's document object is removed through CxfSharedUtils.getAction(tableInfo),
			// just before the table definition itself.
			CxsDocumentObjectBusiness documentBusiness = new CxsDocumentObjectBusiness(getBusinessContext());
			for (CdsTableInfo tableInfo : tables) {
				documentBusiness.remove(CxfSharedUtils.getAction(tableInfo));
				remove(tableInfo);
			}
			getEM().flush();

			CdsDBChangesBusiness dbChangesBusiness = new CdsDBChangesBusiness(getBusinessContext());
			List<CdsDBChangesInfo> log = dbChangesBusiness.getList();
			for (CdsDBChangesInfo dbChangesInfo : log)
				dbChangesBusiness.remove(dbChangesInfo);
			getEM().flush();
			
			commitTransaction();
		} catch (Exception ex) {
			logger.error("[raz] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
		// Each drop runs in its own transaction after the main commit; a failing drop is only
		// logged as a warning, and the remaining tables are still dropped.
		for (String table : tableNames) {
			if (logger.isDebugEnabled()) logger.debug("[razCHRONOLIST] Drop table " + table );
			try {
				beginTransaction();
				// Native DDL with the name collected from the table definition.
				getEM().createNativeQuery("Drop table " + table).executeUpdate();
				commitTransaction();
			} catch (Exception e) {
				logger.warn("[raz] " + e.getMessage());
				rollbackTransaction();
			}
		}

		// Link and detail tables come before the tables they refer to; all statements share one
		// transaction, so a failure rolls them all back and is only logged.
		List<String> listDeleteSQL = new ArrayList<>();
		listDeleteSQL.add("Delete from cxs_profil_prefs");
		listDeleteSQL.add("Delete from cxs_profil_univers");
		listDeleteSQL.add("Delete from cxs_profil_role");
		listDeleteSQL.add("Delete from cxs_univers_detail");
		listDeleteSQL.add("Delete from cxs_univers");
		listDeleteSQL.add("Delete from cxs_role_fonctions");
		listDeleteSQL.add("Delete from cxs_role");
		listDeleteSQL.add("Delete from cxs_applicationConfig");
		// Only DATABASECHANGELOG rows whose ID starts with "Version-" are removed.
		listDeleteSQL.add("Delete from DATABASECHANGELOG where ID like 'Version-%'");
		// In SaaS mode profiles are kept, which is why raz relinks the administrator.
		if (!CxfServerConfig.getInstance().isSAAS()) 
			listDeleteSQL.add("Delete from cxs_profil");
		try {
			beginTransaction();
			for (String deleteSQL : listDeleteSQL) {
				if (logger.isDebugEnabled()) logger.debug("[razCHRONOLIST] " + deleteSQL);
				getEM().createNativeQuery(deleteSQL).executeUpdate();
			}
			commitTransaction();
		} catch (Exception ex) {
			logger.warn("[raz] " + ex.getMessage());
			rollbackTransaction();
		}

		try {
			beginTransaction();
			// Next ids are recomputed after the purge; a failure here is rethrown, unlike the
			// steps before it.
			new CxsApplicationVersionBusiness(getBusinessContext()).updateNextIDs();
			commitTransaction();
		} catch (Exception ex) {
			logger.error("[razCHRONOLIST] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}

	/**
	 * Returns the first table whose childTableId equals tableId, or whatever getFirst gives when
	 * no table matches.
	 */
	public CdsTableInfo getParentTableFor(Integer tableId) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[getParentTableFor]");
		return getFirst(new CxfCriteriaInfo("childTableId", tableId));
	}

	/**
	 * Every field, from any table, whose foreignObject is tableId; used by doBeforeDelete.
	 */
	private List<CdsTableFieldInfo> getTableFieldForeignObjectFor(Integer tableId) throws CxfException  {
		if (logger.isDebugEnabled()) logger.debug("[getTableFieldForeignObjectFor]");
		return (new CdsTableFieldBusiness(getBusinessContext())).getList(new CxfCriteriaInfo("foreignObject", tableId));
	}

	@Override
	public Integer initPersonnelTable () throws CxfException {
		// Can be called again safely: the definition is created only when no table has nomAPP
		// PERSONNEL, and the screen only when the table has none, and the id of the table is
		// returned either way.
		if (logger.isDebugEnabled()) logger.debug("[initPersonnelTable]");
		
		List<CdsTableInfo> upgradeList = new ArrayList<>();
		try {
			beginTransaction();
			
			CdsTableInfo personnelTable = getFirst(new CxfCriteriaInfo("nomAPP", PERSONNEL_TABLE));
			if (personnelTable == null) {
				// NOM is a unique uppercase 50-character string that also serves as title and
				// search field, which satisfies doValidate; PRENOM is a plain 50-character string.
				CdsTableFieldInfo nomField = new CdsTableFieldInfo();
				nomField.setNameAPP(PERSONNEL_NOM_FIELD);
				nomField.setDataTypeAPP(CxfSharedUtils.DataType.STRING.asInt());
				nomField.setDataLengthAPP(50);
				nomField.setUppercase(1);
				nomField.setUnique(1);
				CdsTableFieldInfo prenomField = new CdsTableFieldInfo();
				prenomField.setNameAPP(PERSONNEL_PRENOM_FIELD);
				prenomField.setDataTypeAPP(CxfSharedUtils.DataType.STRING.asInt());
				prenomField.setDataLengthAPP(50);
				personnelTable = new CdsTableInfo();
				personnelTable.setNomAPP(PERSONNEL_TABLE);
				personnelTable.setTitleField(PERSONNEL_NOM_FIELD);
				personnelTable.setRechField(PERSONNEL_NOM_FIELD);
				personnelTable.addField(nomField);
				personnelTable.addField(prenomField);
				add(personnelTable);
				upgradeList.add(personnelTable);
			}
		
			// The screen check also runs for an existing table, so a missing screen is recreated
			// alone.
			CdsScreenBusiness screenBusiness = new CdsScreenBusiness(getBusinessContext());
			CdsScreenInfo screenInfo = screenBusiness.getForTableId(personnelTable.getId());
			if (screenInfo == null) {
				screenInfo = new CdsScreenInfo();
				screenInfo.setCdsTable(personnelTable);
				screenInfo.setNom(PERSONNEL_TABLE);
				screenInfo.setType(0);
				// One section, with title id "2", holding NOM and PRENOM; sectionsTitles below
				// gives that section a single-space title.
				screenInfo.setContent("{\"jsonArray\":[{\"jsonTitleId\":\"2\", \"jsonArray\":[{\"jsonArray\":[{\"jsonTitleId\":\"" + PERSONNEL_NOM_FIELD + "\", \"jsonProperty\":\"" + PERSONNEL_NOM_FIELD + "\", \"jsonIsList\":false, \"jsonDataType\":0},{\"jsonTitleId\":\"" + PERSONNEL_PRENOM_FIELD + "\", \"jsonProperty\":\"" + PERSONNEL_PRENOM_FIELD + "\", \"jsonIsList\":false, \"jsonDataType\":0}]}]}]}");
				Map<String, String> sectionsTitles = new HashMap<>();
				sectionsTitles.put("2", " ");
				screenInfo.setSectionsTitles(sectionsTitles);
				screenBusiness.add(screenInfo);
			}
			commitTransaction();
			
			// Runs after the commit, so the definition is stored before upgrade creates the
			// physical table; the default row is only added when the table was just created.
			if (upgradeList.size() > 0) {
				upgrade(upgradeList);
				DynamicTableBusiness personnelBusiness = new DynamicTableBusiness( getBusinessContext(), personnelTable.getId());
				DynamicTableInfo defaultPersonnel = new DynamicTableInfo();
				// The default person is inserted with id 1 through addForced.
				defaultPersonnel.setId(1);
				defaultPersonnel.set(PERSONNEL_NOM_FIELD, "Administrator Dev");
				defaultPersonnel.set(PERSONNEL_PRENOM_FIELD, "");
				personnelBusiness.addForced(defaultPersonnel);
			}
			return personnelTable.getId();
			
		} catch (Exception ex) {
			logger.error("[initPersonnelTable] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
		
	}

	// Sauvegarde sur fichier
	@Override
	public String execExport () throws CxfException {
		// Every list is read inside one transaction and wrapped in its XML class; the file is
		// written afterwards, outside the transaction, into the temporary directory, and
		// doExport's result is returned.
		logger.info("[execExport]");

		XMLChronolist xmlChronolist = new XMLChronolist();
		try {
			beginTransaction();
			
			List<CxsLangueInfo> langueInfos = (new CxsLangueBusiness(getBusinessContext())).getList();
			List<XMLCxsLangue> langueXMLs = new ArrayList<>();
			for (CxsLangueInfo objInfo : langueInfos)
				langueXMLs.add(new XMLCxsLangue(objInfo));
			xmlChronolist.setLangues(langueXMLs);
			
			List<CdsTableInfo> tableInfos = getList();
			List<XMLCdsTable> tableXMLs = new ArrayList<>();
			for (CdsTableInfo objInfo : tableInfos)
				tableXMLs.add(new XMLCdsTable(objInfo));
			xmlChronolist.setTables(tableXMLs);
			
			List<CdsTableFieldInfo> tableFieldInfos = (new CdsTableFieldBusiness(getBusinessContext())).getList();
			List<XMLCdsTableField> tableFieldXMLs = new ArrayList<>();
			for (CdsTableFieldInfo objInfo : tableFieldInfos)
				tableFieldXMLs.add(new XMLCdsTableField(objInfo));
			xmlChronolist.setTablesFields(tableFieldXMLs);
			
			List<CdsMenuInfo> menuInfos = (new CdsMenuBusiness(getBusinessContext())).getList();
			List<XMLCdsMenu> menuXMLs = new ArrayList<>();
			for (CdsMenuInfo objInfo : menuInfos)
				menuXMLs.add(new XMLCdsMenu(objInfo));
			xmlChronolist.setMenus(menuXMLs);
			
			List<CdsScreenInfo> screenInfos = (new CdsScreenBusiness(getBusinessContext())).getList();
			List<XMLCdsScreen> screenXMLs = new ArrayList<>();
			for (CdsScreenInfo objInfo : screenInfos)
				screenXMLs.add(new XMLCdsScreen(objInfo));
			xmlChronolist.setScreens(screenXMLs);
			
			List<CxsInternationalizationInfo> i18nInfos = (new CxsInternationalizationBusiness(getBusinessContext())).getList();
			List<XMLCxsInternationalization> i18nXMLs = new ArrayList<>();
			for (CxsInternationalizationInfo objInfo : i18nInfos)
				i18nXMLs.add(new XMLCxsInternationalization(objInfo));
			xmlChronolist.setMessages(i18nXMLs);
			
			List<CxsRoleInfo> roleInfos = (new CxsRoleBusiness(getBusinessContext())).getList();
			List<XMLCxsRole> roleXMLs = new ArrayList<>();
			for (CxsRoleInfo objInfo : roleInfos)
				roleXMLs.add(new XMLCxsRole(objInfo));
			xmlChronolist.setRoles(roleXMLs);
			
			List<CxsRoleFonctionInfo> roleFonctionInfos = (new CxsRoleFonctionBusiness(getBusinessContext())).getList();
			List<XMLCxsRoleFonction> roleFonctionXMLs = new ArrayList<>();
			for (CxsRoleFonctionInfo objInfo : roleFonctionInfos)
				roleFonctionXMLs.add(new XMLCxsRoleFonction(objInfo));
			xmlChronolist.setRoleFonctions(roleFonctionXMLs);
			
			List<CxsUniversInfo> universInfos = (new CxsUniversBusiness(getBusinessContext())).getList();
			List<XMLCxsUnivers> universXMLs = new ArrayList<>();
			for (CxsUniversInfo objInfo : universInfos)
				universXMLs.add(new XMLCxsUnivers(objInfo));
			xmlChronolist.setUnivers(universXMLs);
			
			List<CxsUniversDetailInfo> universDetailInfos = (new CxsUniversDetailBusiness(getBusinessContext())).getList();
			List<XMLCxsUniversDetail> universDetailXMLs = new ArrayList<>();
			for (CxsUniversDetailInfo objInfo : universDetailInfos)
				universDetailXMLs.add(new XMLCxsUniversDetail(objInfo));
			xmlChronolist.setUniversDetails(universDetailXMLs);
			
			List<CxsProfilInfo> profilInfos = (new CxsProfilBusiness(getBusinessContext())).getList();
			List<XMLCxsProfil> profilXMLs = new ArrayList<>();
			for (CxsProfilInfo objInfo : profilInfos)
				profilXMLs.add(new XMLCxsProfil(objInfo));
			xmlChronolist.setProfils(profilXMLs);
			
			List<CxsProfilUniversInfo> profilUniversInfos = (new CxsProfilUniversBusiness(getBusinessContext())).getList();
			List<XMLCxsProfilUnivers> profilUniversXMLs = new ArrayList<>();
			for (CxsProfilUniversInfo objInfo : profilUniversInfos)
				profilUniversXMLs.add(new XMLCxsProfilUnivers(objInfo));
			xmlChronolist.setProfilsUnivers(profilUniversXMLs);
			
			List<CxsProfilPreferenceInfo> profilPreferenceInfos = (new CxsProfilPreferenceBusiness(getBusinessContext())).getList();
			List<XMLCxsProfilPreference> profilPreferenceXMLs = new ArrayList<>();
			for (CxsProfilPreferenceInfo objInfo : profilPreferenceInfos)
				profilPreferenceXMLs.add(new XMLCxsProfilPreference(objInfo));
			xmlChronolist.setProfilsPreferences(profilPreferenceXMLs);
			
			List<CxsApplicationConfigInfo> applicationConfigInfos = (new CxsApplicationConfigBusiness(getBusinessContext())).getList();
			List<XMLCxsApplicationConfig> applicationConfigXMLs = new ArrayList<>();
		    for (CxsApplicationConfigInfo objInfo : applicationConfigInfos)
		    	applicationConfigXMLs.add(new XMLCxsApplicationConfig(objInfo));
		    xmlChronolist.setApplicationConfigs(applicationConfigXMLs);
		    
		    commitTransaction();
		} catch (Exception ex) {
			logger.error("[execExport] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}

		// Export
		return CdsImportExport.doExport(xmlChronolist, getDirectories().getTempDirectory());
	}

	/** adds the menu of the file not added yet, after its parent (which may come later in the file) */
	private void addMenu(CdsMenuBusiness cdsMenuBusiness, Map<Integer, XMLCdsMenu> menus, Integer id) throws CxfException {
		// Removing the entry from the map marks the menu as handled, and the recursion adds its
		// parent first. Example: menu 5 with parent 9 is removed, 9 is added, then 5; visiting 9
		// later finds nothing. A missing parent id ends the recursion.
		XMLCdsMenu xmlCdsMenu = menus.remove(id);
		if (xmlCdsMenu != null) {
			addMenu(cdsMenuBusiness, menus, xmlCdsMenu.getParentId());
			cdsMenuBusiness.add(XMLCdsMenu.getInfo(xmlCdsMenu));
		}
	}

	// Restauration du fichier
	@Override
	public void execImport (String fileName) throws CxfException {
		// Import is only allowed on an empty configuration, or on one holding just PERSONNEL,
		// which is reset first; any other content requires an explicit reset.
		logger.info("[execImport]");

		Map<Integer, CdsTableInfo> tables = new HashMap<>();
		try {
			List<CdsTableInfo> cdsTableInfos = getList();
			if ((cdsTableInfos.size() > 0)) {
				// OK s'il n'y a que la table personnel ==> fonction RAZ
				if ((cdsTableInfos.size() != 1) || !PERSONNEL_TABLE.equals(cdsTableInfos.get(0).getNomAPP()))
					throw new CxfMessageKeyException("cdsRAZ.required");
				// razCHRONOLIST commits its own transactions, so the reset stays even if the
				// import then fails.
				razCHRONOLIST();
			}

			beginTransaction();
			
			// Importe le fichier
			XMLChronolist xmlChronolist = CdsImportExport.doImport(fileName, getDirectories().getTempDirectory());
			
			// Outside SaaS the languages are replaced, with commits between the deletion and the
			// inserts.
			if (!CxfServerConfig.getInstance().isSAAS()) {
				CxsLangueBusiness cxsLangueBusiness = new CxsLangueBusiness(getBusinessContext());
				List<CxsLangueInfo> langues = cxsLangueBusiness.getList();
				for (CxsLangueInfo langueInfo : langues)
					cxsLangueBusiness.remove(langueInfo);
				commitTransaction();
				beginTransaction();
				for (XMLCxsLangue xmlCxsLangue : xmlChronolist.getLangues())
					cxsLangueBusiness.add(XMLCxsLangue.getInfo(xmlCxsLangue));
				commitTransaction();
				beginTransaction();
			}
			
			// Tables are keyed by their exported id so that each field can be attached to its
			// table; a field whose table is missing from the file makes the lookup return null.
			for (XMLCdsTable xmlCdsTable : xmlChronolist.getTables()) {
				CdsTableInfo cdsTableInfo = XMLCdsTable.getInfo(xmlCdsTable);
				tables.put(cdsTableInfo.getId(), cdsTableInfo);
			}
			
			for (XMLCdsTableField xmlCdsTableField : xmlChronolist.getTablesFields()) {
				CdsTableFieldInfo cdsTableFieldInfo = XMLCdsTableField.getInfo(xmlCdsTableField);
				tables.get(cdsTableFieldInfo.getCdsTable().getId()).addField(cdsTableFieldInfo);
			}
			
			// Tables are added together with their fields, then flushed before the screens that
			// refer to them; menus, messages, universes, roles, profiles and configuration follow,
			// each flushed in turn.
			for (CdsTableInfo cdsTableInfo : tables.values())
				add(cdsTableInfo);
			getEM().flush();
			
			CdsScreenBusiness cdsScreenBusiness = new CdsScreenBusiness(getBusinessContext());
			for (XMLCdsScreen xmlCdsScreen : xmlChronolist.getScreens())
				cdsScreenBusiness.add(XMLCdsScreen.getInfo(xmlCdsScreen));
			getEM().flush();
			
			CdsMenuBusiness cdsMenuBusiness = new CdsMenuBusiness(getBusinessContext());
			Map<Integer, XMLCdsMenu> menus = new HashMap<>();
			for (XMLCdsMenu xmlCdsMenu : xmlChronolist.getMenus())
				menus.put(xmlCdsMenu.getId(), xmlCdsMenu);
			// Iterates over the file order, but addMenu makes sure each parent is added before its
			// children.
			for (XMLCdsMenu xmlCdsMenu : xmlChronolist.getMenus())
				addMenu(cdsMenuBusiness, menus, xmlCdsMenu.getId());
			getEM().flush();
			
			CxsInternationalizationBusiness cxsInternationalizationBusiness = new CxsInternationalizationBusiness(getBusinessContext());
			for (XMLCxsInternationalization xmlInfo : xmlChronolist.getMessages()) 
				cxsInternationalizationBusiness.saveKey(xmlInfo.getKey(), xmlInfo.getValue(), xmlInfo.getLangue());
			getEM().flush();

			if (xmlChronolist.getUnivers() != null) {
				CxsUniversBusiness cxsUniversBusiness = new CxsUniversBusiness(getBusinessContext());
				Map<Integer, CxsUniversInfo> univers = new HashMap<>();
				for (XMLCxsUnivers xmlCxsUnivers : xmlChronolist.getUnivers()) {
					CxsUniversInfo cxsUniversInfo = XMLCxsUnivers.getInfo(xmlCxsUnivers);
					univers.put(cxsUniversInfo.getId(), cxsUniversInfo);
				}
				// Universe details are attached by universe id before each universe is added with
				// its restrictions.
				for (XMLCxsUniversDetail xmlCxsUniversDetails : xmlChronolist.getUniversDetails()) {
					CxsUniversDetailInfo cxsUniversDetailInfo = XMLCxsUniversDetail.getInfo(xmlCxsUniversDetails);
					univers.get(cxsUniversDetailInfo.getCxsUnivers().getId()).addRestriction(cxsUniversDetailInfo);
				}
				for (CxsUniversInfo cxsUniversInfo : univers.values())
					cxsUniversBusiness.add(cxsUniversInfo);
				getEM().flush();
			}
			
			if (xmlChronolist.getRoles() != null) {
				CxsRoleBusiness cxsRoleBusiness = new CxsRoleBusiness(getBusinessContext());
				Map<Integer, CxsRoleInfo> roles = new HashMap<>();
				for (XMLCxsRole xmlCxsRole : xmlChronolist.getRoles()) {
					CxsRoleInfo cxsRoleInfo = XMLCxsRole.getInfo(xmlCxsRole);
					roles.put(cxsRoleInfo.getId(), cxsRoleInfo);
				}
				// Role functions are attached by role id, in the same way as the universe details.
				for (XMLCxsRoleFonction xmlCxsRoleFonction : xmlChronolist.getRoleFonctions()) {
					CxsRoleFonctionInfo cxsRoleFonctionInfo = XMLCxsRoleFonction.getInfo(xmlCxsRoleFonction);
					roles.get(cxsRoleFonctionInfo.getCxsRole().getId()).addRoleFonction(cxsRoleFonctionInfo);
				}
				for (CxsRoleInfo cxsRoleInfo : roles.values())
					cxsRoleBusiness.add(cxsRoleInfo);
			}
			getEM().flush();
			
			// Profiles, profile universes and preferences are only imported outside SaaS, matching
			// what razCHRONOLIST keeps.
			if (!CxfServerConfig.getInstance().isSAAS()) {
				if (xmlChronolist.getProfils() != null) {
					CxsProfilBusiness cxsProfilBusiness = new CxsProfilBusiness(getBusinessContext());
					for (XMLCxsProfil xmlCxsProfil : xmlChronolist.getProfils()) {
						CxsProfilInfo cxsProfilInfo = XMLCxsProfil.getInfo(xmlCxsProfil);
						cxsProfilBusiness.add(cxsProfilInfo);
					}
				}
				
				if (xmlChronolist.getProfilsUnivers() != null) {
					CxsProfilUniversBusiness cxsProfilUniversBusiness = new CxsProfilUniversBusiness(getBusinessContext());
					for (XMLCxsProfilUnivers xmlCxsProfilUnivers : xmlChronolist.getProfilsUnivers()) {
						CxsProfilUniversInfo cxsProfilUniversInfo = XMLCxsProfilUnivers.getInfo(xmlCxsProfilUnivers);
						cxsProfilUniversBusiness.add(cxsProfilUniversInfo);
					}
				}
				
				if (xmlChronolist.getProfilsPreferences() != null) {
					CxsProfilPreferenceBusiness cxsProfilPreferenceBusiness = new CxsProfilPreferenceBusiness(getBusinessContext());
					for (XMLCxsProfilPreference xmlCxsProfilPreference : xmlChronolist.getProfilsPreferences()) {
						CxsProfilPreferenceInfo cxsProfilPreferenceInfo = XMLCxsProfilPreference.getInfo(xmlCxsProfilPreference);
						cxsProfilPreferenceBusiness.add(cxsProfilPreferenceInfo);
					}
				}
				getEM().flush();
			}

			if (xmlChronolist.getApplicationConfigs() != null) {
				CxsApplicationConfigBusiness cxsApplicationConfigBusiness = new CxsApplicationConfigBusiness(getBusinessContext());
				for (XMLCxsApplicationConfig xmlCxsApplicationConfig : xmlChronolist.getApplicationConfigs()) {
					CxsApplicationConfigInfo cxsApplicationConfigInfo = XMLCxsApplicationConfig.getInfo(xmlCxsApplicationConfig);
					cxsApplicationConfigBusiness.add(cxsApplicationConfigInfo);
				}
			}
			getEM().flush();

			// Mise à jour des nextIDs
			new CxsApplicationVersionBusiness(getBusinessContext()).updateNextIDs();
			
			// In SaaS mode the administrator is relinked to the imported roles, as raz does.
			if (CxfServerConfig.getInstance().isSAAS())
				// SAAS : on relie le super administrateur aux tous les rôles
				new CxsProfilBusiness(getBusinessContext()).linkToAdminRole();
			
			// The physical tables are upgraded only after this commit, and only when the file
			// contained tables.
			commitTransaction();
			
		} catch (Exception ex) {
			logger.error("[execImport] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}

		// Upgrade des tables
		if (tables.size() > 0)
			upgrade(tables.values());
	}

	/**
	 * Force le recalcul d'un champ de type formule sur toutes les lignes de sa table
	 */
	@Override
	public void recalculateField(Integer fieldId) throws CxfException {
		// Recomputes one formula field on every row of its table, inside a single transaction, and
		// reports progress under one key.
		if (logger.isDebugEnabled()) logger.debug("[recalculateField]");

		String progressId = "cdsTable.recalculateField"; 
		setWorkProgress(progressId, 0);
		int progressCounter = 1;
		try {
			beginTransaction();
			// The field is read directly from the entity manager by id.
			CdsTableFieldInfo fieldInfo = getEM().find(CdsTableFieldInfo.class, fieldId);
			
			if (fieldInfo == null)
				throw new CxfException(getTraduct().getString("all.canNotFound", new StringBuilder().append(getTraduct().getString("cdsTableField")).append(" ").append(fieldId).toString()));
			if (CxfJavaUtils.isValeurVide(fieldInfo.getFormula()))
				throw new CxfException(new StringBuilder().append(getTraduct().getString("all.fieldRequired")).append(" : ").append(getTraduct().getString("all.formula")).toString()); 
			
			if (fieldInfo.getCdsTable() == null)
				throw new CxfException(getTraduct().getString("all.canNotFound", new StringBuilder().append(getTraduct().getString("cdsTable")).append(" ").append(fieldId).toString()));
			// A table with a pending upgrade (versionDB different from versionAPP) is refused,
			// since its physical columns may not match the definition.
			if (fieldInfo.getCdsTable().getVersionDB().intValue() != fieldInfo.getCdsTable().getVersionAPP().intValue())
				throw new CxfException(getTraduct().getString("cxsCustomTable.tableMustUpgrade")); 
			
			List<String> formulaFields = Arrays.asList(new String[] {fieldInfo.getNameAPP()});
			DynamicTableBusiness tableBusiness = new DynamicTableBusiness(getBusinessContext(), fieldInfo.getCdsTable().getId());
			// Progress maximum is the number of rows, and the counter runs from 1 to that number.
			List<DynamicTableInfo> listData = tableBusiness.getList();
			setMaxProgress(progressId, listData.size());
			for (DynamicTableInfo dynamicInfo : listData) {
				setWorkProgress(progressId, progressCounter++);
				// Each row is reloaded with details before evaluation, and only the columns
				// reported as changed are passed to update.
				dynamicInfo = tableBusiness.find(dynamicInfo, true);
				Map<String, Object> changes = tableBusiness.evaluateFormulasAndDependencies(dynamicInfo, formulaFields);
				tableBusiness.update(dynamicInfo, new ArrayList<>(changes.keySet()));
			}
			commitTransaction();
		} catch (Exception ex) {
			logger.error("[recalculateField] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		} finally {
			// Runs after success and after failure, so no progress entry is left behind.
			clearWorkProgress(progressId);
		}
	}

}
