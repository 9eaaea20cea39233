package com.jalreria.framework.client.listgrid;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.smartgwt.client.types.ListGridFieldType;

/**
 * Lien HTTP exterieur
 */
public class CXHttpListField extends CXTextListField {

	public CXHttpListField() {
		super();
	}

	/**
	 * @param listDS
	 * @param fieldName
	 */
	public CXHttpListField(CxfGwtRpcDataSource listDS, String fieldName) {
		// The type is set after the superclass constructor, so it replaces any type set there. The
		// cell value is rendered as a link.
		super(listDS, fieldName);
		setType(ListGridFieldType.LINK);
	}

	/**
	 * @param listDS
	 * @param fieldName
	 * @param visible
	 */
	public CXHttpListField(CxfGwtRpcDataSource listDS, String fieldName, boolean visible) {
		super(listDS, fieldName, visible);
		setType(ListGridFieldType.LINK);
	}

}
