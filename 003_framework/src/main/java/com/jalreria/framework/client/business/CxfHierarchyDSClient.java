/*
 * Describes hierarchy nodes as records with an integer id, a required name, an image text and a
 * parent id. It converts these nodes both ways between SmartGWT records and CxuHierarchyInfo
 * objects. On the info object the parent is a nested CxuHierarchyInfo that carries only its id,
 * while in a record it is a flat integer. getTableValues builds the same values as a map, and new
 * records start as folder tree nodes.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceInfo;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.shared.info.CxuHierarchyInfo;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.data.fields.DataSourceTextField;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.tree.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client implementation of the data source used in the Hierarchy Object.
 */
public class CxfHierarchyDSClient extends CxfClientDataSourceInfo<CxuHierarchyInfo> {

	/**
	 * Public, non-final statics: reassigning one changes the name used both by the fields and by
	 * every conversion below.
	 */
	public static String HIE_ID = "hie_id";
	public static String HIE_NOM = "hie_nom";
	public static String HIE_IMAGE = "hie_image";
	public static String HIE_PARENT = "hie_parent";

	/**
	 * Constructor for the Hierarchy Data Source Class.
	 */

	public CxfHierarchyDSClient() {
		// SC.generateID gives each instance a distinct ID with this prefix, so several instances
		// can coexist.
		super(SC.generateID("HierarchyDSClient"));
		List<DataSourceField> result = new ArrayList<DataSourceField>();

		DataSourceIntegerField idField = new DataSourceIntegerField(HIE_ID);
		idField.setPrimaryKey(true);
		idField.setHidden(true);
		result.add(idField);

		DataSourceTextField nomField = new DataSourceTextField(HIE_NOM);
		nomField.setRequired(true);
		result.add(nomField);

		DataSourceTextField imageField = new DataSourceTextField(HIE_IMAGE);
		result.add(imageField);

		DataSourceIntegerField parentIdField = new DataSourceIntegerField(HIE_PARENT);
		// When the data holds the parent as a nested element, its hie_id child is read; the
		// foreign key to hie_id links each node to its parent.
		parentIdField.setValueXPath(HIE_PARENT + "/" + HIE_ID);
		parentIdField.setForeignKey(HIE_ID);
		result.add(parentIdField);

		setTableFields(result);

	}

	@Override
	public CxfGenericGwtRpcDataSource<CxuHierarchyInfo, ?> getDataSource() {
		return null;
	}

	@Override
	public TreeNode getNewRecordInstance() {
		TreeNode treeNode = new TreeNode();
		// Every new node is a folder, so a freshly added node can take children.
		treeNode.setIsFolder(true);
		return treeNode;
	}

	/**
	 * Copy a record to the hierarchy object.
	 */

	@Override
	public void copyValues(Record from, CxuHierarchyInfo to) {
		if (from == null || to == null)
			return;

		// The int is read only when a value is present; a record without an id leaves the object's
		// id as it was, as for a node not yet saved.
		if (from.getAttributeAsString(HIE_ID) != null) {
			to.setId(from.getAttributeAsInt(HIE_ID));
		}

		to.setNom(from.getAttributeAsString(HIE_NOM));
		to.setImage(from.getAttributeAsString(HIE_IMAGE));

		// An empty or missing parent leaves the parent unset, so the node stays a root; otherwise
		// only the parent's id is filled, so hie_parent "7" gives a parent object with id 7 and no
		// name.
		if (CxfClientUtils.isValeurNonVide(from.getAttributeAsString((HIE_PARENT)))) {
			to.setParent(new CxuHierarchyInfo());
			to.getParent().setId(from.getAttributeAsInt(HIE_PARENT));
		}
	}

	/**
	 * Copy hierarchy object to a record
	 */
	@Override
	public void copyValues(CxuHierarchyInfo from, Record to) {
		if (from == null || to == null)
			return;

		to.setAttribute(HIE_ID, from.getId());
		to.setAttribute(HIE_NOM, from.getNom());
		to.setAttribute(HIE_IMAGE, from.getImage());
		// A root writes the empty string, which both reading methods treat as "no parent".
		to.setAttribute(HIE_PARENT, from.getParent() != null ? from.getParent().getId() : "");
	}

	/**
	 * Get new Hierarchy object instance
	 */

	@Override
	public CxuHierarchyInfo getNewDataObjectInstance() {
		return new CxuHierarchyInfo();
	}

	/**
	 * Returns the name of the DataSource
	 */

	@Override
	public String getCxObjectName() {
		return "HierarchyDSClient";
	}

	/**
	 * Returns the name of the primary key field
	 */

	@Override
	public String getCxPKAttribute() {
		return HIE_ID;
	}

	/**
	 * Returns the major display field
	 */

	@Override
	public String getCxTitleAttribute() {
		return HIE_NOM;
	}

	@Override
	public Map<String, Object> getTableValues(Record from) {
		// The record must not be null, because it is read directly without the check that
		// copyValues makes.
		Map<String, Object> initialValues = new HashMap<String, Object>();

		if (from.getAttributeAsString(HIE_ID) != null) {
			initialValues.put(HIE_ID, from.getAttributeAsInt(HIE_ID));
		}

		initialValues.put(HIE_NOM, from.getAttributeAsString(HIE_NOM));
		initialValues.put(HIE_IMAGE, from.getAttributeAsString(HIE_IMAGE));
		// As in copyValues, an empty-string parent is treated as absent and omitted.
		if (CxfClientUtils.isValeurNonVide(from.getAttributeAsString(HIE_PARENT))) {
			initialValues.put(HIE_PARENT, from.getAttributeAsInt(HIE_PARENT));
		}
		return initialValues;

	}

}
