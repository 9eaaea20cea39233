/*
 * Shows a value as a small centred flag image in a narrow, untitled, read-only column built on
 * CXTextListField.
 */
package com.jalreria.framework.client.listgrid;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridFieldType;

public class CXFlagListField extends CXTextListField {

	/**
	 * Liste de drapeaux par défaut
	 * 
	 */
	public CXFlagListField() {

	}

	/**
	 * @param listDS
	 * @param fieldName
	 */
	public CXFlagListField(CxfGwtRpcDataSource listDS, String fieldName) {
		// Where doInit sets the same properties as the CXTextListField constructor, the doInit
		// settings win.
		super(listDS, fieldName);
		doInit(listDS);
	}

	/**
	 * @param listDS
	 * @param fieldName
	 * @param visible
	 */
	public CXFlagListField(CxfGwtRpcDataSource listDS, String fieldName, boolean visible) {
		super(listDS, fieldName, visible);
		doInit(listDS);
	}

	/**
	 * @param listDS
	 */
	private void doInit(CxfGwtRpcDataSource listDS) {
		setWidth(30);
		// SmartGWT builds each cell image as prefix plus value plus suffix, so a value of "fr"
		// shows flags/16/fr.png.
		setImageURLPrefix("flags/16/");
		setImageURLSuffix(".png");
		setTitle(" ");
		setCanEdit(false);
		setType(ListGridFieldType.IMAGE);
		setAlign(Alignment.CENTER);
	}
}
