/*
 * Describes one mapped table read from the XML mapping through JAXB. Scalar settings come from
 * attributes, and the fields, link fields, indexes and four rights lists come from wrapped child
 * elements. On top of plain storage, the class derives name lists from its fields and link fields,
 * caching each one on first request, and looks up fields by name or by the object their foreign
 * key points to. getAsClientDesc turns the table into a CxuTableDescInfo by calling each field's
 * and index's own getAsClientDesc. The copy constructor rebuilds the fields, link fields and
 * indexes as new element objects, so adding to or changing the copy's lists leaves the source's
 * lists alone.
 */
package com.jalreria.framework.business.dao.mapping;

import com.jalreria.framework.shared.info.CxuTableDescInfo;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

import org.apache.log4j.Logger;

public class XMLTable implements Serializable {
	private static Logger logger = Logger.getLogger(XMLTable.class);

	private static final long serialVersionUID = 1L;

	private String							objName;
	private String							dbName;
	private String							entityName;
	private String							defaultOrderBy;
	private String							defaultTitleProperty;
	private String							module;
	private String							title;
	private String							longTitle;
	private Collection<XMLTableField>		fields;
	private Collection<XMLTableLinkField>	linkFields;
	private Collection<XMLTableIndex>		indexes;
	private boolean							directRights;
	private boolean							trackChanges;
	private boolean							canDuplicateRafale;
	private Collection<XMLTableRight>		rightsForCreate;
	private Collection<XMLTableRight>		rightsForUpdate;
	private Collection<XMLTableRight>		rightsForDelete;
	private Collection<XMLTableRight>		rightsForView;

	/**
	 * Derived lists, each filled lazily by its getter below from fields or linkFields. Once built
	 * they are never rebuilt, so later changes to fields or linkFields do not show up in them;
	 * read them only after the table is fully loaded.
	 */
	private Collection<String> allProperties;
	private Collection<String> nonForeignProperties;
	private Collection<String> notInDSProperties;
	private Collection<String> numAutoProperties;
	private Collection<String> updateLOTProperties;
	private Collection<XMLTableLinkField> linkFieldsNotJpaManaged;

	/**
	 * Starts every collection empty so the loops in the derived getters and in getAsClientDesc can
	 * run on a freshly built table. The derived caches stay null until first requested.
	 */
	public XMLTable() {
		super();
		setFields(new ArrayList<XMLTableField>());
		setLinkFields(new ArrayList<XMLTableLinkField>());
		setIndexes(new ArrayList<XMLTableIndex>());
		setRightsForCreate(new ArrayList<XMLTableRight>());
		setRightsForUpdate(new ArrayList<XMLTableRight>());
		setRightsForDelete(new ArrayList<XMLTableRight>());
		setRightsForView(new ArrayList<XMLTableRight>());

		this.nonForeignProperties = null;
	}

	/**
	 * Copies the scalar settings by value and rebuilds fields, link fields and indexes through
	 * their copy constructors. The derived caches are not carried over, so the copy computes them
	 * afresh from its own lists on first use.
	 */
	public XMLTable(XMLTable copyMe) {
		setObjName(copyMe.getObjName());
		setDbName(copyMe.getDbName());
		setEntityName(copyMe.getEntityName());
		setDefaultOrderBy(copyMe.getDefaultOrderBy());
		setDefaultTitleProperty(copyMe.getDefaultTitleProperty());
		setModule(copyMe.getModule());
		setDirectRights(copyMe.getDirectRights());
		setTrackChanges(copyMe.isTrackChanges());
		setCanDuplicateRafale(copyMe.isCanDuplicateRafale());
		setTitle(copyMe.getTitle());
		setLongTitle(copyMe.getLongTitle());
		setFields(new ArrayList<XMLTableField>());
		for (XMLTableField aXMLTableField : copyMe.getFields()) {
			getFields().add(new XMLTableField(aXMLTableField));
		}
		setLinkFields(new ArrayList<XMLTableLinkField>());
		for (XMLTableLinkField aXMLTableLinkField : copyMe.getLinkFields()) {
			getLinkFields().add(new XMLTableLinkField(aXMLTableLinkField));
		}
		setIndexes(new ArrayList<XMLTableIndex>());
		for (XMLTableIndex aXMLTableIndex : copyMe.getIndexes()) {
			getIndexes().add(new XMLTableIndex(aXMLTableIndex));
		}
	}

	/**
	 * Object name, modules and title field come straight from objName, module and title. Fields
	 * are then filtered and indexes added, both in collection order.
	 */
	public CxuTableDescInfo getAsClientDesc() throws IOException {
		if(logger.isDebugEnabled()) logger.debug("[getAsClientDesc]");

		CxuTableDescInfo result = new CxuTableDescInfo();

		result.setObjectName(getObjName());
		result.setModules(getModule());
		result.setTitleField(getTitle());

		for(XMLTableField aXMLTableField : getFields()) {
			// Only fields whose notInDS flag is false and that have no foreign key are sent. Here
			// a key that is blank after trimming, such as "  ", counts as none, whereas
			// getNonForeignProperties tests only for null.
			if(!aXMLTableField.getNotInDS() && (aXMLTableField.getForeignKey() == null || aXMLTableField.getForeignKey().trim().length() == 0)) {
				result.addField(aXMLTableField.getAsClientDesc());
			}
		}

		for(XMLTableIndex aXMLTableIndex : getIndexes()) {
			result.addIndex(aXMLTableIndex.getAsClientDesc());
		}
		
		return result;
	}

	/**
	 * Returns every field name with its first letter upper-cased, in field order; for example
	 * "amount" becomes "Amount". Names must be non-null and non-empty, because substring(0,1)
	 * throws otherwise.
	 */
	public Collection<String> getAllProperties() {
		if(this.allProperties == null) {
			this.allProperties = new ArrayList<String>();

			for(XMLTableField field : fields) {
				this.allProperties.add(new StringBuilder(field.getName().substring(0,1).toUpperCase()).append(field.getName().substring(1)).toString());
			}
		}
		return this.allProperties;
	}

	/**
	 * Uses the same capitalised form as getAllProperties, limited to fields whose foreignKey is
	 * null. A blank key still counts as foreign here.
	 */
	public Collection<String> getNonForeignProperties() {
		if(this.nonForeignProperties == null) {
			this.nonForeignProperties = new ArrayList<String>();

			for(XMLTableField field : fields) {
				if(field.getForeignKey() == null)
					this.nonForeignProperties.add(new StringBuilder(field.getName().substring(0,1).toUpperCase()).append(field.getName().substring(1)).toString());
			}
		}
		return this.nonForeignProperties;
	}

	/**
	 * Capitalised names of fields whose notInDS flag is set, cached like the lists above.
	 */
	public Collection<String> getNotInDSProperties() {
		if(this.notInDSProperties == null) {
			this.notInDSProperties = new ArrayList<String>();

			for(XMLTableField field : fields) {
				if(field.getNotInDS())
					this.notInDSProperties.add(new StringBuilder(field.getName().substring(0,1).toUpperCase()).append(field.getName().substring(1)).toString());
			}
		}
		return this.notInDSProperties;
	} 

	/**
	 * Unlike the capitalised lists above, this getter and getUpdateLOTProperties return names
	 * exactly as declared.
	 */
	public Collection<String> getNumAutoProperties() {
		if(this.numAutoProperties == null) {
			this.numAutoProperties = new ArrayList<String>();

			for(XMLTableField field : fields) {
				if(field.isNumAuto()) this.numAutoProperties.add(field.getName());
			}
		}
		return this.numAutoProperties;
	}
	
	/**
	 * Collects flagged names from fields first, then from link fields, so a name flagged in both
	 * appears twice.
	 */
	public Collection<String> getUpdateLOTProperties() {
		if(this.updateLOTProperties == null) {
			this.updateLOTProperties = new ArrayList<String>();

			for(XMLTableField field : fields) {
				if(field.isUpdateLOT()) this.updateLOTProperties.add(field.getName());
			}
			for(XMLTableLinkField field : linkFields) {
				if(field.isUpdateLOT()) this.updateLOTProperties.add(field.getName());
			}
		}
		return this.updateLOTProperties;
	}

	/**
	 * Keeps the link field objects themselves, not their names, for those whose isJpaManaged is
	 * false. The returned list is the cache itself, so a caller that modifies it changes what
	 * later calls return.
	 */
	public Collection<XMLTableLinkField> getLinkFieldsNotJpaManaged() {
		if(this.linkFieldsNotJpaManaged == null) {
			this.linkFieldsNotJpaManaged = new ArrayList<XMLTableLinkField>();

			for(XMLTableLinkField field : linkFields) {
				if(!field.isJpaManaged()) this.linkFieldsNotJpaManaged.add(field);
			}
		}
		return this.linkFieldsNotJpaManaged;
	}

	/**
	 * Computed fresh on each call rather than cached, and fields without a foreign key are
	 * skipped. objectName must be non-null. The local list named fields shadows the member, which
	 * is why the loop reads this.fields.
	 */
	public Collection<XMLTableField> getForeignFieldsFor(String objectName) {
		List<XMLTableField> fields = new ArrayList<XMLTableField>();

		for(XMLTableField field : this.fields) {
			if(field.getForeignKey() != null) {
				
				// without an explicit foreign object, use the part of the foreign key before the first dot
				String foreignObject = field.getForeignObject() != null ? field.getForeignObject()
						:field.getForeignKey().indexOf('.') < 0 ? field.getForeignKey()
						:field.getForeignKey().substring(0, field.getForeignKey().indexOf('.'));
				
				// Matching ignores case. With foreignKey "customer.id" and no foreignObject, the
				// derived name is "customer", which matches a request for "Customer".
				if(objectName.equalsIgnoreCase(foreignObject)) fields.add(field);
			}
		}

		return fields;
	}

	/**
	 * Linear search returning the first field whose name equals the argument exactly
	 * (case-sensitive), or null when none does. The argument must be non-null.
	 */
	public XMLTableField getField(String name) {
		for(XMLTableField field : fields) {
			if(name.equals(field.getName())) return field;
		}

		return null;
	}
	
	/**
	 * Same lookup over link fields only. A field and a link field may share a name, and each
	 * method searches just its own list.
	 */
	public XMLTableLinkField getLinkField(String name) {
		for(XMLTableLinkField field : linkFields) {
			if(name.equals(field.getName())) return field;
		}
		
		return null;
	}
	

	/**
	 * JAXB binds the properties below through their annotated getters: scalars as attributes of
	 * the table element, collections as wrapper elements holding repeated children.
	 */
	@XmlAttribute
	public String getObjName() {
		return this.objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	@XmlAttribute
	public String getDbName() {
		return this.dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	@XmlAttribute
	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	@XmlAttribute
	public String getDefaultOrderBy() {
		return this.defaultOrderBy;
	}

	public void setDefaultOrderBy(String defaultOrderBy) {
		this.defaultOrderBy = defaultOrderBy;
	}

	@XmlAttribute
	public String getDefaultTitleProperty() {
		return this.defaultTitleProperty;
	}

	public void setDefaultTitleProperty(String defaultTitleProperty) {
		this.defaultTitleProperty = defaultTitleProperty;
	}

	@XmlAttribute
	public String getModule() {
		return this.module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	@XmlAttribute
	public boolean getDirectRights() {
		return this.directRights;
	}

	public void setDirectRights(boolean directRights) {
		this.directRights = directRights;
	}

	@XmlAttribute
	public boolean isTrackChanges() {
		return trackChanges;
	}

	public void setTrackChanges(boolean trackChanges) {
		this.trackChanges = trackChanges;
	}

	@XmlAttribute
	public boolean isCanDuplicateRafale() {
		return this.canDuplicateRafale;
	}

	public void setCanDuplicateRafale(boolean canDuplicateRafale) {
		this.canDuplicateRafale = canDuplicateRafale;
	}

	@XmlAttribute
	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@XmlAttribute
	public String getLongTitle() {
		return this.longTitle;
	}

	public void setLongTitle(String longTitle) {
		this.longTitle = longTitle;
	}

	/**
	 * Replacing this collection does not reset the cached derived lists, so set fields before any
	 * of those getters runs.
	 */
	@XmlElement(name = "field")
	@XmlElementWrapper(name = "fields")
	public Collection<XMLTableField> getFields() {
		return this.fields;
	}

	public void setFields(Collection<XMLTableField> fields) {
		this.fields = fields;
	}

	@XmlElement(name = "linkField")
	@XmlElementWrapper(name = "linkFields")
	public Collection<XMLTableLinkField> getLinkFields() {
		return this.linkFields;
	}

	public void setLinkFields(Collection<XMLTableLinkField> linkFields) {
		this.linkFields = linkFields;
	}

	@XmlElement(name = "index")
	@XmlElementWrapper(name = "indexes")
	public Collection<XMLTableIndex> getIndexes() {
		return this.indexes;
	}

	public void setIndexes(Collection<XMLTableIndex> indexes) {
		this.indexes = indexes;
	}

	/**
	 * All four rights lists use the child element name right and are told apart only by their
	 * wrapper element.
	 */
	@XmlElement(name = "right")
	@XmlElementWrapper(name = "rightsForCreate")
	public Collection<XMLTableRight> getRightsForCreate() {
		return this.rightsForCreate;
	}

	public void setRightsForCreate(Collection<XMLTableRight> rightsForCreate) {
		this.rightsForCreate = rightsForCreate;
	}

	@XmlElement(name = "right")
	@XmlElementWrapper(name = "rightsForUpdate")
	public Collection<XMLTableRight> getRightsForUpdate() {
		return this.rightsForUpdate;
	}

	public void setRightsForUpdate(Collection<XMLTableRight> rightsForUpdate) {
		this.rightsForUpdate = rightsForUpdate;
	}

	@XmlElement(name = "right")
	@XmlElementWrapper(name = "rightsForDelete")
	public Collection<XMLTableRight> getRightsForDelete() {
		return this.rightsForDelete;
	}

	public void setRightsForDelete(Collection<XMLTableRight> rightsForDelete) {
		this.rightsForDelete = rightsForDelete;
	}

	@XmlElement(name = "right")
	@XmlElementWrapper(name = "rightsForView")
	public Collection<XMLTableRight> getRightsForView() {
		return this.rightsForView;
	}

	public void setRightsForView(Collection<XMLTableRight> rightsForView) {
		this.rightsForView = rightsForView;
	}

}
