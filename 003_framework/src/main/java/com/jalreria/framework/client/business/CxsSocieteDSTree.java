/*
 * Singleton company data source for tree views. It holds only id, name and the parent id, and
 * creates TreeNode records, so each node can be linked to its parent by SOC_PARENT. No factory is
 * declared here, so the instance is never reset from this class.
 */
package com.jalreria.framework.client.business;

import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.widgets.tree.TreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CxsSocieteDSTree extends CxsSocieteDS {
	private static CxsSocieteDSTree instance = null;

	protected CxsSocieteDSTree(String id) {
		super(id);
		Map<String, DataSourceField> generatedFieldsMap = generateSelFieldsMap("cxsSociete",
				Arrays.asList(SOC_ID,SOC_NOM));
		// Without this integer parent field the records carry no parent link, and the tree cannot
		// be built from them.
		generatedFieldsMap.put(SOC_PARENT, new DataSourceIntegerField(SOC_PARENT));
		List<DataSourceField> fields=new ArrayList<DataSourceField>();
		fields.addAll(generatedFieldsMap.values());
		setTableFields(fields);
	}

	
	public static CxsSocieteDSTree getInstance() {
		if (instance == null) {
			instance = new CxsSocieteDSTree("CxsSocieteTreeDS");
		}		
		return instance;
	}	
	
	/**
	 * TreeNode is returned where the list variant returns ListGridRecord, so the shared copy
	 * methods fill tree nodes.
	 */
	@Override
	public TreeNode getNewRecordInstance() {
		return new TreeNode();
	}

}
