/*
 * Holds the rights of one table in a SmartGWT list-grid record: its name, a display label,
 * create/update/delete/view flags and the modules that manage it, all stored as record attributes
 * under the constants below. The static getData builds the rows from the non-admin object names.
 * It keeps a name only if the name starts with "dyn" or has a client-side table description. The
 * rows can optionally be preceded by an "(All)" row, and every row starts with view allowed and
 * nothing else.
 */
package com.jalreria.framework.client.data;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Classe de record gérant les droits sur un objet (table)
 * 
 *
 */
public class ObjectRightsRecord extends ListGridRecord {

    /** Champ ID */
    public static final String ID = "id";

    /** Champ nom de l'objet */
    public static final String OBJECT_NAME = "objectName";
    /** Champ label de l'objet */
    public static final String OBJECT_LABEL = "objectLabel";
    /** Champ droit sur la création */
    public static final String TEM_CREATE = "temCreate";
    /** Champ droit sur la modification */
    public static final String TEM_UPDATE = "temUpdate";
    /** Champ droit sur la supression */
    public static final String TEM_DELETE = "temDelete";
    /** Champ droit en consultation */
    public static final String TEM_VIEW = "temView";
    /** Champ modules où est géré l'objet */
    public static final String MODULES = "modules";

    /**
     * Constructeur par défaut
     */
    public ObjectRightsRecord() {
	super();
    }

    /**
     * COnstructeur avec le nom et label de l'objet
     * 
     * @param objectName
     *            nom de l'objet
     * @param objectLabel
     *            label de l'objet
     */
    public ObjectRightsRecord(String objectName, String objectLabel) {
	// Defaults to read-only rights: create, update and delete are false and view is true.
	this(objectName, objectLabel, false, false, false, true);
    }

    /**
     * Goes through the setters, so all six attributes are set on every record built this way.
     */
    public ObjectRightsRecord(String objectName, String objectLabel, boolean temCreate, boolean temUpdate, boolean temDelete, boolean temView) {
	super();
	setObjectName(objectName);
	setObjectLabel(objectLabel);
	setCreate(temCreate);
	setUpdate(temUpdate);
	setDelete(temDelete);
	setView(temView);
    }

    public static ObjectRightsRecord[] getData(boolean addAll) {
	// removeAll below is applied directly to this collection.
	Collection<String> allObjectNames = CxfSharedUtils.getNonAdminObjectNames();

	// Names to drop are gathered first and removed after the loop, because removing them from the
	// collection inside the for-each would throw ConcurrentModificationException on standard
	// collections.
	List<String> removeObjectNames = new ArrayList<String>();
	
	for (String objectName : allObjectNames) {
	    // A "dyn" prefix keeps the name even when no table description exists.
	    if (!objectName.startsWith("dyn") && 
		    CxfGwtRpcDataSource.getDbTableDesc(objectName) == null)
		//table sans description côté client : ignorée
		removeObjectNames.add(objectName);
	}
	
	if (removeObjectNames.size()>0)
	    allObjectNames.removeAll(removeObjectNames);
	
	// Example: with 5 kept names and addAll true, the array has 6 slots and slot 0 holds "(All)".
	ObjectRightsRecord[] allObjectRights = new ObjectRightsRecord[allObjectNames.size() + (addAll ? 1 : 0)];

	if (addAll)
	    allObjectRights[0] = new ObjectRightsRecord("(All)", CxfTraductClient.getString("all.tout"));

	// Starting at 1 when addAll is set keeps the table rows from overwriting the "(All)" row.
	int i = addAll ? 1 : 0;
	for (String objectName : allObjectNames) {
		String modules = CxfGwtRpcDataSource.getModulesForDbTable(objectName);
	    // The label is the translation of the name followed by the raw name in parentheses, so a
	    // name "x" translated as "X" gives "X (x)".
	    allObjectRights[i] = new ObjectRightsRecord(objectName, CxfTraductClient.getString(objectName) + " (" + objectName + ")");
	    // Only the table rows get MODULES; the "(All)" row has none.
	    allObjectRights[i].setAttribute(MODULES, modules);
	    i++;
	}

	return allObjectRights;
    }

    public void setObjectName(String objectName) {
	setAttribute(OBJECT_NAME, objectName);
    }

    public void setObjectLabel(String objectLabel) {
	setAttribute(OBJECT_LABEL, objectLabel);
    }

    public void setCreate(Boolean temCreate) {
	setAttribute(TEM_CREATE, temCreate);
    }

    public void setUpdate(Boolean temUpdate) {
	setAttribute(TEM_UPDATE, temUpdate);
    }

    public void setDelete(Boolean temDelete) {
	setAttribute(TEM_DELETE, temDelete);
    }

    public void setView(Boolean temView) {
	setAttribute(TEM_VIEW, temView);
    }

    public String getObjectName() {
	return getAttributeAsString(OBJECT_NAME);
    }

    public String getObjectLabel() {
	return getAttributeAsString(OBJECT_LABEL);
    }

    public Boolean getCreate() {
	return getAttributeAsBoolean(TEM_CREATE);
    }

    public Boolean getUpdate() {
	return getAttributeAsBoolean(TEM_UPDATE);
    }

    public Boolean getDelete() {
	return getAttributeAsBoolean(TEM_DELETE);
    }

    public Boolean getView() {
	return getAttributeAsBoolean(TEM_VIEW);
    }

}
