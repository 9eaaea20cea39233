/*
 * Reads and writes the custom attribute values attached to one parent record, identified by the
 * pair parentId and parentType. Values travel in a CxuDynamicValuesInfo whose field names are
 * "_CA_" followed by the attribute id. Each value sits in the column that matches its attribute's
 * data type, and FILE values use intValue. saveValuesForParent runs in one transaction that
 * updates matching values, adds missing ones and removes stored values absent from the input.
 * deleteForParent removes all values of the parent. Both roll back and rethrow as CxfException on
 * any failure.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsCustomAttributeValueDAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsCustomAttributeInfo;
import com.jalreria.framework.shared.info.CxsCustomAttributeValueInfo;
import com.jalreria.framework.shared.info.CxuDynamicValuesInfo;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Business class for the CxsCustomAttributeValueDAO object.
 */
public class CxsCustomAttributeValueBusiness extends CxfBaseBusiness<CxsCustomAttributeValueInfo> implements CxsCustomAttributeValueDAO {

	protected static Logger logger = Logger.getLogger(CxsCustomAttributeValueBusiness.class);

	public CxsCustomAttributeValueBusiness(CxfBusinessContext context) {
		super(context, CxsCustomAttributeValueInfo.class);
	}

	public CxuDynamicValuesInfo getValuesForParent(Integer parentId, String parentType) throws CxfException {
		// Passes true, so attributes flagged doNotDuplicate are included.
		return getValuesForParent(parentId, parentType, true);
	}
	
	public CxuDynamicValuesInfo getValuesForParent(Integer parentId, String parentType, boolean ignoreDoNotDuplicate) throws CxfException {
		logger.debug("[getValuesForParent]");
		CxuDynamicValuesInfo result = new CxuDynamicValuesInfo();
		
		CxfCriteriaBuilder criteria = new CxfCriteriaBuilder();
		criteria.equal("parentId", parentId);
		criteria.and();
		criteria.equal("parentType", parentType);
		
		List<CxsCustomAttributeValueInfo> listOfValues = super.getList(criteria);
		for(CxsCustomAttributeValueInfo customValueInfo:listOfValues) {
			// With ignoreDoNotDuplicate false, any attribute whose doNotDuplicate is above 0 is
			// left out of the result.
			if(!ignoreDoNotDuplicate && customValueInfo.getCxsCustomAttribute().getDoNotDuplicate()>0)
				continue;
			Integer type = customValueInfo.getCxsCustomAttribute().getType();
			// Example: attribute id 42 gives "_CA_42", the same form saveValuesForParent parses
			// back.
			String valueID = "_CA_"+customValueInfo.getCxsCustomAttribute().getId();
			// A type that matches none of the six branches leaves the field unset in the result.
			if(CxfSharedUtils.DataType.STRING.equals(type))
				result.set(valueID, customValueInfo.getTextValue());
			else if(CxfSharedUtils.DataType.INTEGER.equals(type))
				result.set(valueID, customValueInfo.getIntValue());
			else if(CxfSharedUtils.DataType.DOUBLE.equals(type))
				result.set(valueID, customValueInfo.getDoubleValue());
			else if(CxfSharedUtils.DataType.DATE.equals(type))
				result.set(valueID, customValueInfo.getDateValue());
			else if(CxfSharedUtils.DataType.DATETIME.equals(type))
				result.set(valueID, customValueInfo.getDateTimeValue());
			else if(CxfSharedUtils.DataType.FILE.equals(type))
				result.set(valueID, customValueInfo.getIntValue());
		}

		return result;
	}

	public void saveValuesForParent(Integer parentId, String parentType, CxuDynamicValuesInfo newValues) throws CxfException {
		logger.debug("[saveValuesForParent]");
		try {
			// Every update, add and remove below shares this transaction, so a failure on any
			// field undoes the whole save.
			beginTransaction();
			CxfCriteriaBuilder criteria = new CxfCriteriaBuilder();
			criteria.equal("parentId", parentId);
			criteria.and();
			criteria.equal("parentType", parentType);
			// The parent's stored values are loaded first; each one matched below is dropped from
			// this list, so whatever is left gets deleted.
			List<CxsCustomAttributeValueInfo> oldValues = super.getList(criteria);
			for(String valueID:newValues.getFieldNames()) {
				// Strips the prefix, so "_CA_42" becomes 42. A name without a numeric tail throws
				// NumberFormatException, which the catch turns into a rollback.
				Integer attribID = new Integer(valueID.substring("_CA_".length()));
				// try to see if the value already exist to update it
				CxfCriteriaBuilder valueCriteria = new CxfCriteriaBuilder();
				valueCriteria.equal("parentId", parentId);
				valueCriteria.and();
				valueCriteria.equal("parentType", parentType);
				valueCriteria.and();
				valueCriteria.equal("cxsCustomAttribute.id", attribID);
				// Looks for an existing value of this attribute on the same parent, so it can be
				// updated in place.
				CxsCustomAttributeValueInfo valueInfo = getFirst(valueCriteria);
				if(valueInfo != null) {
					Integer type = valueInfo.getCxsCustomAttribute().getType();
					if(CxfSharedUtils.DataType.STRING.equals(type)) {
						// Each cast must match the attribute's type; a mismatched object throws
						// ClassCastException and rolls back the save.
						valueInfo.setTextValue((String)newValues.get(valueID));
						// Only the one column named in the list is passed as changed.
						update(valueInfo, Arrays.asList("textValue"));
					} else if(CxfSharedUtils.DataType.INTEGER.equals(type)) {
						valueInfo.setIntValue((Integer)newValues.get(valueID));
						update(valueInfo, Arrays.asList("intValue"));
					} else if(CxfSharedUtils.DataType.DOUBLE.equals(type)) {
						valueInfo.setDoubleValue((Double)newValues.get(valueID));
						update(valueInfo, Arrays.asList("doubleValue"));
					} else if(CxfSharedUtils.DataType.DATE.equals(type)) {
						valueInfo.setDateValue((Date)newValues.get(valueID));
						update(valueInfo, Arrays.asList("dateValue"));
					} else if(CxfSharedUtils.DataType.DATETIME.equals(type)) {
						valueInfo.setDateTimeValue((Date)newValues.get(valueID));
						update(valueInfo, Arrays.asList("dateTimeValue"));
					} else if(CxfSharedUtils.DataType.FILE.equals(type)) {
						valueInfo.setIntValue((Integer)newValues.get(valueID));
						update(valueInfo, Arrays.asList("intValue"));
					}
					// List.remove relies on equals, so the entry leaves oldValues only if the
					// fetched record compares equal to the one loaded earlier.
					oldValues.remove(valueInfo);
				} else {
					// The attribute is fetched by id through the entity manager; an unknown id
					// gives null, and the getType call below then fails and rolls back.
					CxsCustomAttributeInfo attriInfo = getEM().find(CxsCustomAttributeInfo.class, attribID);
					valueInfo = new CxsCustomAttributeValueInfo();
					valueInfo.setCxsCustomAttribute(attriInfo);
					valueInfo.setParentId(parentId);
					valueInfo.setParentType(parentType);
					Integer type = attriInfo.getType();
					if(CxfSharedUtils.DataType.STRING.equals(type))
						valueInfo.setTextValue((String)newValues.get(valueID));
					else if(CxfSharedUtils.DataType.INTEGER.equals(type))
						valueInfo.setIntValue((Integer)newValues.get(valueID));
					else if(CxfSharedUtils.DataType.DOUBLE.equals(type))
						valueInfo.setDoubleValue((Double)newValues.get(valueID));
					else if(CxfSharedUtils.DataType.DATE.equals(type))
						valueInfo.setDateValue((Date)newValues.get(valueID));
					else if(CxfSharedUtils.DataType.DATETIME.equals(type))
						valueInfo.setDateTimeValue((Date)newValues.get(valueID));
					else if(CxfSharedUtils.DataType.FILE.equals(type))
						valueInfo.setIntValue((Integer)newValues.get(valueID));
					// For an unknown type, add still runs, with no value column set.
					add(valueInfo);
				}
			}
			// now remove the old values that still remains in the list.
			for(CxsCustomAttributeValueInfo oldValueInfo:oldValues) {
				// Example: stored _CA_1 and _CA_2 with input holding only _CA_1 updates _CA_1 and
				// removes _CA_2.
				remove(oldValueInfo);
			}
			commitTransaction();
		} catch(Exception ex) {
			logger.error("[saveValuesForParent] "+ex.getMessage());
			// Rolls back before rethrowing, so no partial changes stay.
			rollbackTransaction();
			throw convertToCxfException(ex);			
		}
	}

	public void deleteForParent(Integer parentId, String parentType) throws CxfException {
		logger.debug("[deleteForParent]");
		try {
			beginTransaction();
			// retrieve all the values and remove them
			CxfCriteriaBuilder criteria = new CxfCriteriaBuilder();
			criteria.equal("parentId", parentId);
			criteria.and();
			criteria.equal("parentType", parentType);
			
			// All values of the parent are loaded and removed one by one within the same
			// transaction.
			List<CxsCustomAttributeValueInfo> result = super.getList(criteria);

			for(CxsCustomAttributeValueInfo customAttributeValueInfo:result) {
				remove(customAttributeValueInfo);
			}
			commitTransaction();
		} catch(Exception ex) {
			logger.error("[deleteForParent] "+ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);			
		}
	}
}
