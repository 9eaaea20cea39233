package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.business.CxsCustomAttributeBusiness;
import com.jalreria.framework.business.CxsDocumentObjectBusiness;
import com.jalreria.framework.business.CxsReportBusiness;
import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.business.dao.mapping.XMLTable;
import com.jalreria.framework.business.dao.mapping.XMLTableField;
import com.jalreria.framework.business.dao.mapping.XMLTableLinkField;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfSessionContext;
import com.jalreria.framework.server.traduct.TraductServer;
import com.jalreria.framework.server.utils.CxfFileUtils;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.server.utils.XDocReportUtils;
import com.jalreria.framework.shared.CxfConversationStatus;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfHashMap;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.exceptions.CxfMessageKeyException;
import com.jalreria.framework.shared.info.CxsCustomAttributeInfo;
import com.jalreria.framework.shared.info.CxuHierarchyInfo;
import com.jalreria.framework.shared.info.CxuImportResultInfo;
import com.jalreria.framework.shared.info.PortletCrossTabData;
import com.jalreria.framework.shared.info.PortletCrossTabInfo;
import com.jalreria.framework.shared.info.PortletPieInfo;
import com.jalreria.framework.shared.info.PortletTimeCrossTabData;
import com.jalreria.framework.shared.info.PortletTimeCrossTabInfo;
import com.jalreria.framework.web.CxfBusinessFacade;
import com.jalreria.framework.web.CxfWebUtils;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Classe de base pour les servlet client-server.
 * Toutes les servlet communes à la plupart des objets sont implementées dans cette class.
 * 
 */
public class CxfBaseServletCommon<CXInfo> extends CxfBaseServlet {

	private static Logger logger = Logger.getLogger(CxfBaseServletCommon.class);

	/** Nom de l'objet. */
	protected String objectName = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

	/** Constructeur utilisé par les sous classes. */
	public CxfBaseServletCommon() {
		// Extrait le nom de l'objet depuis le nom de la servlet
		if (objectName.endsWith("ServletImpl"))
			objectName = objectName.substring(0, objectName.length() - "ServletImpl".length());
		else if (objectName.endsWith("ServiceImpl"))
			objectName = objectName.substring(0, objectName.length() - "ServiceImpl".length());

		// Met la premiere lettre du nom en minuscule
		objectName = objectName.substring(0, 1).toLowerCase() + objectName.substring(1);
	}

	/**
	 * Retourne une instance du module de Business correspondant à l'objet traité par la servlet.
	 */
	@SuppressWarnings("unchecked")
	protected CxfBaseDAO<CXInfo> getBusiness() {
		// les sous classes vont surcharger cette methode pour envoyer la bonne instance du business
		return null;

	}

	/**
	 * Retourne une instance du module de Business correspondant à l'objet traité par la servlet.
	 * 
	 * @param params
	 *            parametres de demandes pour la creation du contexte pour le business
	 */
	protected CxfBaseDAO<CXInfo> getBusiness(Map<String, String> params) {
		// Request parameters reach the business context only when the business is a
		// CxfBaseBusiness. putAll overwrites context entries with the same key.
		CxfBaseDAO<CXInfo> business = getBusiness();
		if (params != null && business instanceof CxfBaseBusiness)
			((CxfBaseBusiness<?>) business).getBusinessContext().putAll(params);
		return business;
	}

	/**
	 * Retourne une instance du module de Business correspondant à l'objet traité par la servlet.
	 * 
	 * @param params
	 *            parametres de demandes pour la creation du contexte pour le business
	 * @param conversationStatus
	 *            etat de conversation du context client (pour les transactions)
	 */
	protected CxfBaseDAO<CXInfo> getBusiness(Map<String, String> params, CxfConversationStatus conversationStatus) {
		CxfBaseDAO<CXInfo> business = getBusiness();
		// The conversation status is always set on a CxfBaseBusiness, even when null. Parameters
		// are merged only when present.
		if (business instanceof CxfBaseBusiness) {
			if (params != null)
				((CxfBaseBusiness<?>) business).getBusinessContext().putAll(params);
			((CxfBaseBusiness<?>) business).getBusinessContext().setConversationStatus(conversationStatus);
		}
		return business;
	}

	/**
	 * Supprime une liste d'objets.
	 * 
	 * @param params
	 *            les params de demandes
	 * @param filter
	 *            la liste de filtre pour les objets à supprimer
	 */
	public void removeLOT(Map<String, String> params, List<CxfCriteriaInfo> filter) throws CxfException {
		// The delete right is checked before any business call, so a refused request touches
		// nothing.
		if (!getProfil().canDelete(objectName))
			throw new CxfException(getTraduct().getString("all.canNotDelete", objectName));

		getBusiness(params).removeLOT(filter);
	}

	/**
	 * Active ou Inactive une liste d'objets.
	 */
	public Map<String, Integer> activateLOT(Map<String, String> params, List<CxfCriteriaInfo> filter) throws CxfException {
		return getBusiness(params).activateLOT(filter);
	}

	/**
	 * Recherche les objets definis dans la servlet courante.
	 */
	protected List<CXInfo> doFetch(Map<String, String> params, List<CxfCriteriaInfo> filter) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doFetch]");
		String sortBy = params != null ? params.get("sortBy") : null;

		// Only one branch runs. A distinct request wins over an aggregate request, which wins over
		// the plain list. The distinct branch ignores sortBy.
		if (params != null && params.get("cx.req.distinct") != null) {
			List<CXInfo> result = getBusiness(params).getDistinctValues(filter, params.get("cx.req.distinct"));
			if (logger.isDebugEnabled())
				logger.debug("[doFetch] " + (result == null ? 0 : result.size()) + " lines");
			return result;
		}

		if (params != null && params.get("cx.req.agregate") != null) {
			List<CXInfo> result = getBusiness(params).getAggregateValuesAsListInfo(filter, params.get("cx.req.agregate"), sortBy);
			if (logger.isDebugEnabled())
				logger.debug("[doFetch] " + (result == null ? 0 : result.size()) + " lines");
			return result;
		}

		// Only the presence of the key matters; its value is ignored.
		boolean fetchDetail = params != null && params.containsKey("cx.req.detail");
		List<CXInfo> result = getBusiness(params).getList(sortBy, filter, fetchDetail);
		if (logger.isDebugEnabled())
			logger.debug("[doFetch] " + (result == null ? 0 : result.size()) + " lines");
		return result;
	}

	/**
	 * Retourne le nombre d'objet pour cet objet.
	 * 
	 * @param params
	 *            param meme traitement que pour le fetch
	 * @param filter
	 *            filtre utilise
	 */
	public Integer count(Map<String, String> params, List<CxfCriteriaInfo> filter) throws CxfException {
		return getBusiness(params).count(filter);
	}

	/**
	 * sum un champs donnee pour les lignes trouvees.
	 */
	@SuppressWarnings("unchecked")
	public Double sum(String property, Map<String, String> params, List<CxfCriteriaInfo> filter) throws CxfException {
		// The business must be a CxfBaseBusiness, or this cast throws ClassCastException.
		CxfBaseBusiness<CXInfo> objBusiness = (CxfBaseBusiness<CXInfo>) getBusiness(params);

		// The aggregate expression is built from the property: "amount" gives "sum(amount)". The
		// total is read back from the same property of the first row.
		List<CXInfo> agregateValuesList = objBusiness.getAggregateValuesAsListInfo(filter, "sum(" + property + ")", null);
		// A null or empty result gives 0.0.
		if (CxfJavaUtils.isValeurVide(agregateValuesList))
			return 0.0;
		Object result = objBusiness.doGetBeanProperty(agregateValuesList.get(0), property);
		// A null or non-numeric total also gives 0.0.
		return (result instanceof Number) ? ((Number) result).doubleValue() : 0.0;
	}

	/**
	 * Calcul une stat pour l'objet correspondant.
	 * 
	 * @param pieInfo
	 *            description de la stat a calculer
	 * @param params
	 *            param meme traitement que pour le fetch
	 * @param filter
	 *            filtre utilise
	 */
	public Map<String, Integer> getStatAsMap(PortletPieInfo pieInfo, Map<String, String> params, List<CxfCriteriaInfo> filter) throws CxfException {
		return getBusiness(params).getStatAsMap(pieInfo, filter);
	}

	/**
	 * Calcul une stat pour l'objet correspondant.
	 * 
	 * @param join
	 *            jointure utilisee pour la stat
	 * @param listOfProperties
	 *            liste des proprietes de la stat
	 * @param params
	 *            param meme traitement que pour le fetch
	 * @param filter
	 *            filtre utilise
	 */
	public String getStatAsJSON (String join, String listOfProperties, Map<String, String> params, List<CxfCriteriaInfo> filter) throws CxfException {
		return getBusiness(params).getStatAsJSON(join, listOfProperties, filter);
	}

	/**
	 * Calcul des stats au sein de cet objet (stats temporelle sur une date).
	 * 
	 * @param crossTabProperties
	 *            champs screeTitles + listFields a afficher en agreggat
	 * @param params
	 *            param meme traitement que pour le fetch
	 * @param filter
	 *            filtre utilise
	 */
	public PortletTimeCrossTabData getStatForTimeCrossTab(PortletTimeCrossTabInfo crossTabProperties, Map<String, String> params,
			List<CxfCriteriaInfo> filter)
			throws CxfException {
		return getBusiness(params).getStatForTimeCrossTab(crossTabProperties, filter);
	}

	/**
	 * Calcul des stats au sein de cet objet (agregat d'un champs donnee pour chaque croisement).
	 * 
	 * @param crossTabProperties
	 *            champs screeTitles + listFields a afficher en agreggat
	 * @param params
	 *            param meme traitement que pour le fetch
	 * @param mainFilter
	 *            filtre utilise
	 * @param linkFilter
	 *            filtre supplementaire pour chaque lignes
	 */
	public PortletCrossTabData getStatForCrossTab(PortletCrossTabInfo crossTabProperties, Map<String, String> params, List<CxfCriteriaInfo> mainFilter,
			List<CxfCriteriaInfo> linkFilter) throws CxfException {
		return getBusiness(params).getStatForCrossTab(crossTabProperties, mainFilter, linkFilter);
	}

	/**
	 * regarde si l'objet id possède une hierarchie.
	 */
	public Boolean hasHierarchy(String objId) throws CxfException {
		// No request parameters are merged here, so the business runs with its own context only.
		return getBusiness().hasHierarchy(objId);
	}

	/**
	 * renvoi la hierrachie associée aux idObjs.
	 */
	public Collection<CxuHierarchyInfo> getHierarchyFor(Collection<String> socIDs) throws CxfException {
		return getBusiness().getHierarchyFor(socIDs);
	}

	/**
	 * sauvegarde la hierarchie (les objects possède une propriété contenant le parentId).
	 */
	public void saveHierarchy(Map<String, String> objParents, Map<String, String> objUpdates) throws CxfException {
		getBusiness().saveHierarchy(objParents, objUpdates);
	}

	/**
	 * Ajout des objets au panier
	 * 
	 * @param params
	 *            param meme traitement que pour le fetch
	 * @param filter
	 *            filtre utilise
	 */
	public void addToPanier(Map<String, String> params, List<CxfCriteriaInfo> filter) throws CxfException {
		getBusiness(params).addToPanier(filter);
	}

	/**
	 * Fusion des objets
	 * 
	 * @param filter
	 *            filtre utilise
	 * @param linesList
	 *            liste des valeurs des champs pour chaque ligne
	 * @param newValues
	 *            valeurs a affecter dans tous les objets
	 */
	public void compareFusion(List<CxfCriteriaInfo> filter, List<Map<String, String>> linesList, Map<String, String> newValues) throws CxfException {
		logger.info("[fusion]");
		getBusiness().compareFusion(filter, linesList, newValues);
	}

	/**
	 * Converti les exceptions en exceptions CxfException.
	 * 
	 * @param ex
	 *            exception a traduire
	 * @return l'exception convertie
	 */
	@Override
	protected CxfException convertToCxfException(Exception ex) throws CxfException {
		// The message of a key exception is a translation key, resolved here with the exception's
		// args. Other CxfException instances are returned unchanged.
		if (ex instanceof CxfMessageKeyException) {
			String message = getTraduct().getString(ex.getMessage(), ((CxfMessageKeyException) ex).getArgs());
			// The wrapped exception carries only the translated text.
			return new CxfException(message);
		} else if (ex instanceof CxfException)
			return (CxfException) ex;
		else
			return new CxfException(ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
	}

	/**
	 * Retourne le bean de traduction pour les servlet CLIENT SERVEUR
	 */
	@Override
	protected TraductServer getTraduct() {
		// recupere le contexte stocke en session
		CxfSessionContext contextInfo = getSessionContext();
		// Without a session context no translator is available and null is returned.
		if (contextInfo != null)
			return contextInfo.getTraduct();
		return null;
	}

	protected Map<String, String> commonGetReportParameters(String objectName, String reportFileName, Object objValues) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[commonGetReportParameters]");
		// A fresh business context is used here, not the one held by this servlet's business.
		CxsReportBusiness objBusiness = new CxsReportBusiness(getNewBusinessContext());
		return objBusiness.getReportParameters(objectName, reportFileName, objValues);
	}

	// --------------------------------------------------------------------------
	// Publi
	// --------------------------------------------------------------------------
	@SuppressWarnings("unchecked")
	public String fusionPublipostage(String objectName, String reportFileName, String reportOutput, List<Integer> listIds) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[fusionPublipostage]");

		CxfBaseBusiness<CXInfo> objBusiness = (CxfBaseBusiness<CXInfo>) getBusiness();
		return fusionPublipostageExec(objectName, reportFileName, reportOutput, objBusiness, listIds);
	}

	@SuppressWarnings("unchecked")
	protected String fusionPublipostageExec(String objectName, String reportFileName, String reportOutput, CxfBaseBusiness<CXInfo> objBusiness,
			List<Integer> listIds) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[fusionPublipostageExec]");

		// Trouve les objects a traiter
		CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
		// This builds "id = a or id = b or ...". The or is inserted only between terms, because
		// the filter is empty on the first pass. For example, [3, 7] gives id=3 or id=7.
		for (Integer pkValue : listIds) {
			if (!filter.isEmpty())
				filter.or();
			filter.equal("id", pkValue);
		}

		// The list is fetched with detail so the merge works on complete objects.
		List<CXInfo> listObjInfo = objBusiness.getList(null, filter.get(), true);

		// Execute le publipostage
		File fusionFile = new XDocReportUtils(getTraduct()).executeFusionPublipostage(objectName, reportFileName, reportOutput, objBusiness, listObjInfo);
		String fusionFileName = fusionFile.getName();

		// Ajoute le docuemtn dans la liste des documents associes a l'objet
		StringBuilder sbTitle = new StringBuilder(reportFileName.substring(0, reportFileName.lastIndexOf('.')));
		// The title keeps the report name up to its last dot, so reportFileName must contain a
		// dot. The extension follows the output: "lettre.odt" with "PDF" gives "lettre.pdf". Any
		// output other than PDF or HTML gets ".docx".
		if ("PDF".equalsIgnoreCase(reportOutput))
			sbTitle.append(".pdf");
		else if ("HTML".equalsIgnoreCase(reportOutput))
			sbTitle.append(".html");
		else
			sbTitle.append(".docx");
		String serverFileName = new CxsDocumentObjectBusiness(getNewBusinessContext()).addFileToObjects(fusionFileName, sbTitle.toString(), null, objectName,
				listIds);
		// When the document business stores the file under another name, the generated file is
		// deleted so only the stored copy remains. Names differing only in case count as the same,
		// and the file is then kept.
		if (!serverFileName.equalsIgnoreCase(fusionFileName))
			CxfFileUtils.deleteFile(getDirectories().getDocumentDirectory(objectName), fusionFileName);

		// retourne l'adresse ou le client pourra telecharge le document
		String urlPDF = CxfWebUtils.getBaseUrl(getRequest()) + "/.cxuDownload?object=" + objectName + "&fileName=fromDisk." + serverFileName;
		logger.info("[fusionPublipostageExec] fin " + urlPDF);
		return urlPDF;
	}

	/**
	 * execute un generateur d'alert
	 */
	@SuppressWarnings("unchecked")
	public void executeAlertGenerator(String objectName, Integer alertGeneratorId, List<Integer> listIds) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[executeAlertGenerator]");

		CxfBaseBusiness<CXInfo> objBusiness = (CxfBaseBusiness<CXInfo>) getBusiness();
		// The alert generator business is taken from the session facade. It is given this
		// servlet's business so it can read the listed objects.
		CxfBusinessFacade.getCxsAlertGeneratorBusiness(getSession()).executeAlertGenerator(alertGeneratorId, objBusiness, listIds);

	}

	// --------------------------------------------------------------------------
	// Export
	// --------------------------------------------------------------------------

	/**
	 * Exporte une liste au format demande. Renvoi le nom du fichier pour le téléchargement
	 */
	public String exportList(String format, List<String> exportFields, Map<String, String> params, List<CxfCriteriaInfo> filter, String sortBy) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[exportList]");

		return getBusiness(params).exportList(format, exportFields, filter, sortBy);
	}

	public String exportToFile(Integer exportId, Map<String, String> params, List<CxfCriteriaInfo> filter, String sortBy) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[exportToFile]");

		return getBusiness(params).exportToFile(exportId, filter, sortBy);
	}

	public String exportToJSON(Map<String, String> params, List<CxfCriteriaInfo> filter, String sortBy) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[exportToFile]");

		return getBusiness(params).exportToJSON(filter, sortBy);
	}

	// --------------------------------------------------------------------------
	// Imports JSON
	// --------------------------------------------------------------------------
	/**
	 * Import un fichier JSON temporaire
	 */
	public CxuImportResultInfo importJSON(String tempFileName, Map<String, String> params) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[importJSON]");
		return getBusiness(params).importJSON(tempFileName);
	}

	/**
	 * return la liste des champs modifiables par UpdateLOT
	 */
	public Collection<String> getUpdateLOTFields(String objectName) throws CxfException {
		XMLTable tableDesc = getBusiness().getTableDesc();
		// This throws rather than returning an empty collection when no table description or no
		// updatable field exists.
		if (tableDesc == null || tableDesc.getUpdateLOTProperties().size() == 0)
			throw new CxfException(getTraduct().getString("tableDesc.noUpdateLOTFields"));
		return tableDesc.getUpdateLOTProperties();
	}

	// --------------------------------------------------------------------------
	// Linked fields
	// --------------------------------------------------------------------------
	/**
	 * return la liste des champs en link (objetB) d'un objetA
	 */
	public Map<String, String> getLinkedFields(String objectName) throws CxfException {
		XMLTable tableDesc = getBusiness().getTableDesc();
		// With no table description or no link fields, the result is null, not an empty map.
		if (tableDesc == null || tableDesc.getLinkFields() == null || tableDesc.getLinkFields().size() == 0)
			return null;

		Map<String, String> result = new HashMap<>();
		for (XMLTableLinkField linkedField : tableDesc.getLinkFields()) {
			StringBuilder title = new StringBuilder();
			// The label has the form "translation - name(foreignObject)", e.g. "Owner -
			// owner(cxuUser)". The key uses the objectName argument, not the field of this
			// servlet.
			title.append(getTraduct().getString(objectName + "." + linkedField.getName()));
			title.append(" - ").append(linkedField.getName()).append("(").append(linkedField.getForeignObject()).append(")");
			result.put(linkedField.getName(), title.toString());
		}
		return result;
	}

	/**
	 * Retourne les libelles des proprietes de la table correspondant a la propriete donnee.
	 */
	public Map<String, String> getProperties(String property) throws CxfException {
		@SuppressWarnings("unchecked")
		CxfBaseBusiness<CXInfo> objBusiness = (CxfBaseBusiness<CXInfo>) getBusiness();
		// The custom attribute business comes from the context cache. It serves both to resolve
		// "_CA_" path segments and to list the custom attributes of the resolved table.
		CxsCustomAttributeBusiness customAttributeBusiness = (CxsCustomAttributeBusiness) objBusiness.getBusinessContext().getCachedBusinessObject("cxsCustomAttribute");

		XMLTable tableDesc = objBusiness.getTableDesc();
		if (tableDesc == null || tableDesc.getAllProperties() == null || tableDesc.getAllProperties().isEmpty())	
			return null;

		// A dotted property is a path whose first segment is dropped, so only the later segments
		// are walked. For example, "contact.company.address" walks "company" and then "address".
		// The labels returned are those of the table the last segment points to.
		boolean isFKProperty = property.indexOf('.') != -1;

		// recupere la table correspondant a la propriete
		if (isFKProperty) {
			property = property.substring(property.indexOf('.') + 1);
			// This loop ends only through the break after the last segment or through a return of
			// null. Every segment must be either a foreign key field or "_CA_" followed by a
			// custom attribute id; any other segment yields null.
			while (true) {
				if (property.indexOf('.') == -1) {
					XMLTableField foreignField = tableDesc.getField(property);
					if (foreignField == null) {
						if (property.startsWith("_CA_")) {
							String cxsCustomAttributeId = property.substring("_CA_".length());
							CxsCustomAttributeInfo customAttributeInfo = customAttributeBusiness.findById(cxsCustomAttributeId, false);
							// On the last segment, a custom attribute must also name a foreign
							// object. On an intermediate segment (below), only its existence is
							// tested.
							if (customAttributeInfo != null && customAttributeInfo.getForeignObject() != null)
								tableDesc = getSessionContext().getSchemaContext().getDatabaseConfig().getTable(customAttributeInfo.getForeignObject());
							else
								return null;

						} else
							return null;
					} else if (foreignField.getForeignKey() == null) // test de securiter
						return null;
					else {
						tableDesc = getSessionContext().getSchemaContext().getDatabaseConfig().getForeignTable(foreignField);
					}
					break;
				} else {
					String foreignKey = property.substring(0, property.indexOf('.'));
					property = property.substring(property.indexOf('.') + 1);

					XMLTableField foreignField = tableDesc.getField(foreignKey);
					if (foreignField == null) {
						if (foreignKey.startsWith("_CA_")) {
							String cxsCustomAttributeId = foreignKey.substring("_CA_".length());
							CxsCustomAttributeInfo customAttributeInfo = customAttributeBusiness.findById(cxsCustomAttributeId, false);
							if (customAttributeInfo == null)
								return null;
							tableDesc = getSessionContext().getSchemaContext().getDatabaseConfig().getTable(customAttributeInfo.getForeignObject());
						} else
							return null;
					} else {
						tableDesc = getSessionContext().getSchemaContext().getDatabaseConfig().getForeignTable(foreignField);
					}
					// This check covers intermediate segments only. A missing table here ends the
					// walk with null rather than continuing.
					if (tableDesc == null)
						return null;
				}
			}
		}

		Map<String, String> result = new HashMap<>();
		for (XMLTableField fieldDesc : tableDesc.getFields()) {
			StringBuilder title = new StringBuilder();

			// cherche le titre de la proprite
			String key;
			// Foreign key fields other than "parent" are labelled by the first key the translator
			// knows: "obj.field", then "obj." plus the prefix of the foreign object, then the
			// foreign object name itself.
			if (fieldDesc.getForeignKey() != null && !fieldDesc.getName().equals("parent")) {
				key = tableDesc.getObjName() + "." + fieldDesc.getName();
				if (!getTraduct().containsKey(key)) {
					String foreignObjectName = fieldDesc.getForeignObject() == null ? fieldDesc.getName() : fieldDesc.getForeignObject();
					key = tableDesc.getObjName() + "." + CxfSharedUtils.getPrefixForObject(foreignObjectName);
					if (!getTraduct().containsKey(key))
						key = foreignObjectName;
				}
				title.append(getTraduct().getString(key));
			} else {
				key = tableDesc.getObjName() + "." + fieldDesc.getName();
				// allKey is set only in the common-translation branch. The value-map lookup below
				// uses it as the second choice.
				String allKey = null;
				// Plain fields try, in order: the object-specific key, the shared "all." key for
				// common names, fixed labels for parent and the creator and updater ids, and
				// finally the object key again.
				if (getTraduct().containsKey(key)) {
					title.append(getTraduct().getString(key));
				} else if (CxfSharedUtils.COMMON_TRANSLATIONS.contains(fieldDesc.getName())) {
					allKey = "all." + fieldDesc.getName();
					title.append(getTraduct().getString(allKey));
				} else if (fieldDesc.getName().equalsIgnoreCase("parent")) {
					title.append(getTraduct().getString("all.parent"));
				} else if (fieldDesc.getName().equalsIgnoreCase("createdById")) {
					title.append(getTraduct().getString("all.createdBy")).append(" (Id)");
				} else if (fieldDesc.getName().equalsIgnoreCase("lastUpdatedById")) {
					title.append(getTraduct().getString("all.lastUpdatedBy")).append(" (Id)");
				} else
					title.append(getTraduct().getString(key));

				// Field enum
				if (Boolean.TRUE.equals(fieldDesc.getValueMap())) {
					// extrait la liste des valeurs disponible
					Map<String, String> valueMap = null;
					if (getTraduct().containsKey(key + ".values"))
						valueMap = getTraduct().getValueMap(key);
					else if (getTraduct().containsKey(allKey + ".values"))
						valueMap = getTraduct().getValueMap(allKey);
					else if (fieldDesc.getName().equals("sex"))
						valueMap = new CxfHashMap().add("M", getTraduct().getString("all.masculin")).add("F",
								getTraduct().getString("all.feminin"));

					// Ajoute les possibilité en hint
					if (valueMap != null) {
						// Enum values are appended to the label as a hint in the form
						// "{k1=v1,k2=v2}". For example, "Sex{M=Male,F=Female}" when only the sex
						// fallback applies.
						title.append("{");
						boolean isFirstValue = true;
						for (String valueKey : valueMap.keySet()) {
							if (isFirstValue)
								isFirstValue = false;
							else
								title.append(",");
							title.append(valueKey).append("=").append(valueMap.get(valueKey));
						}
						title.append("}");
					}
				}
			}

			// Labels are keyed by field name. For a dotted property they describe the target
			// table's fields.
			result.put(fieldDesc.getName(), title.toString());
		}

		// Custom attributes of the resolved table are added after the plain fields, keyed "_CA_"
		// plus their id. The same key format is what the path walk above accepts.
		List<CxsCustomAttributeInfo> customAttributeList = customAttributeBusiness.getListFor(tableDesc.getObjName());
		for (CxsCustomAttributeInfo customAttribute : customAttributeList)
			result.put("_CA_" + customAttribute.getId(), getTraduct().getString(customAttribute.getAsKey()));

		return result;
	}

	/**
	 * Indique si l'objet peut etre duplique en rafale.
	 */
	public Boolean canDuplicateRafale(String objectName) throws CxfException {
		XMLTable tableDesc = getBusiness().getTableDesc();
		// A missing table description is reported as an error rather than as false.
		if (tableDesc == null)
			throw new CxfException("DEV ERROR : [canDuplicateRafale] NO TABLE DEFINITION FOR " + objectName);
		return tableDesc.isCanDuplicateRafale();
	}

	// --------------------------------------------------------------------------
	// execute drop
	// --------------------------------------------------------------------------
	/** execute un drop Objets. */
	public String executeDrop(List<Integer> objIds, String objectName, String objectId, CxfConversationStatus conversationStatus) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[executeDrop]");
		// No request parameters are merged; only the conversation status is passed, so the drop
		// runs inside the client's transaction state.
		return getBusiness(null, conversationStatus).executeDrop(objIds, objectName, objectId);
	}
}
