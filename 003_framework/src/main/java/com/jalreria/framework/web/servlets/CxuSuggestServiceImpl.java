/*
 * Builds suggestion lists for a filter with exactly one criterion. It resolves which backend
 * object and property the requested field refers to, renames the criterion's field to that
 * property, and returns the non-null distinct values of that property as CxuSuggestInfo entries.
 * Field names starting with _CA_ refer to custom attributes, whose owning object is looked up by
 * id; for other field names, the text up to the first underscore is dropped.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.client.business.CxuSuggestService;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsCustomAttributeInfo;
import com.jalreria.framework.shared.info.CxuSuggestInfo;
import com.jalreria.framework.web.CxfBusinessFacade;
import com.jalreria.framework.web.CxfWebUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CxuSuggestServiceImpl extends CxfBaseServletInfo<CxuSuggestInfo> implements CxuSuggestService {

	private static final Logger logger = Logger.getLogger(CxuSuggestServiceImpl.class);
	private static final long serialVersionUID = 1L;

	@Override
	protected List<CxuSuggestInfo> doFetch(Map<String, String> params, List<CxfCriteriaInfo> filter) throws CxfException {

		logger.info("[doFetch]");

		// Any other number of criteria, including none, returns null rather than an empty list.
		if (filter.size() != 1) {
			logger.warn("[doFetch] filter suggest avec plus d'un crit\ufffdre");
			return null;
		}

		String property = params.get("fieldName");

		// recup de l'objet backend associe a la liste suggestive
		String suggestObjectName = params.get("objectName");
		// For example, "_CA_12" looks up custom attribute "12" and keeps the property name
		// unchanged, while "3_label" becomes property "label" on the objectName parameter.
		if (property.startsWith("_CA_")) {
			CxsCustomAttributeInfo customAttributeInfo = CxfBusinessFacade.getCxsCustomAttributeBusiness(getSession())
					.findById(property.substring("_CA_".length()), false);
			if (customAttributeInfo == null) {
				return null;
			}
			suggestObjectName = customAttributeInfo.getObjectName();
		} else {
			property = property.substring(property.indexOf('_') + 1);// enleve le numero pour avoir le nom de la propriété
		}

		// on change le nom du champ du critere en remplacant le numero
		filter.get(0).setFieldName(property);

		try {

			CxfBaseBusiness<?> objBusiness = CxfBaseBusiness.getBusinessObject(suggestObjectName, CxfWebUtils.getNewBusinessContext(getSession()));

			// recup de la liste suggestive
			List<?> distinctValues = objBusiness.getDistinctValues(filter, property);

			List<CxuSuggestInfo> result = new ArrayList<CxuSuggestInfo>();
			for (Object objInfo : distinctValues) {

				// recup de la valeur correspondant a la propriété demandée
				Object propValue = objBusiness.doGetBeanProperty(objInfo, property);

				// Null property values are skipped, so the result can be shorter than the distinct
				// list.
				if (propValue == null) {
					continue;
				}

				result.add(new CxuSuggestInfo(propValue.toString()));
			}

			return result;

		} catch (Exception ex) {
			logger.error("[doFetch] " + ex.getMessage());
			// A CxfException is rethrown unchanged; other exceptions are wrapped using the message
			// of their cause when there is one.
			throw ex instanceof CxfException ? (CxfException) ex : new CxfException(ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
		}

	}
}
