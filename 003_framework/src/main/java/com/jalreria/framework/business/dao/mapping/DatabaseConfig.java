/*
 * Loads table mapping descriptions from two XML classpath resources with JAXB and answers lookups
 * of tables, fields, foreign tables, entity names and Java types by object name. The first
 * loadConfig call parses the framework mapping and then the application mapping into
 * originalObjNameToTable, and every call rebuilds working copies in objNameToTable, which all
 * lookups read. Rights maps are built once, on that first load: explicit rights from each table
 * come first, then three passes widen them by walking cascades, link fields, back references and
 * foreign keys. setAppConfig must run before the first loadConfig, and getTables needs a completed
 * loadConfig.
 */
package com.jalreria.framework.business.dao.mapping;

import com.jalreria.framework.server.context.CxfRightsTree;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxuTableDescInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;

public class DatabaseConfig {
    private static Logger logger = Logger.getLogger(DatabaseConfig.class);

    // les tables
    private Map<String, XMLTable> originalObjNameToTable = null;

    /**
     * Working copies, one new XMLTable per parsed table; getTable and getTables read this map. It
     * stays null until loadConfig runs.
     */
    private Map<String, XMLTable> objNameToTable = null;

    /**
     * Static, so one application mapping path is shared by every instance; loadConfig reads it
     * only on its first successful parse.
     */
    private static String appDatabaseMapping = null;

    /**
     * Create and update rights, keyed by the object being checked; each inner map takes another
     * object name to an OR-ed bit mask.
     */
    private final Map<String, Map<String, Integer>> createUpdateXmlRights = new HashMap<String, Map<String, Integer>>();

    /**
     * Delete rights, with the same two-level shape as createUpdateXmlRights.
     */
    private final Map<String, Map<String, Integer>> deleteXmlRights = new HashMap<String, Map<String, Integer>>();

    /**
     * View rights; besides explicit view rights it gets bit 0x40 for every object named in a
     * create, update or delete right, plus what addImplicitViewRights reaches.
     */
    private final Map<String, Map<String, Integer>> viewXmlRights = new HashMap<String, Map<String, Integer>>();

    /**
     * Synchronized, so concurrent first calls cannot both parse the XML and both run loadRights
     * into the same maps.
     */
    public synchronized void loadConfig() {
        logger.info("[loadConfig]");
        try {
            boolean loadRights = false;
            // Parsing happens only once; later calls just rebuild the working copies from the
            // parsed tables.
            if (originalObjNameToTable == null) {
                originalObjNameToTable = new HashMap<String, XMLTable>();

                // chargement des tables de cxuFramework
                JAXBContext context = JAXBContext.newInstance(XMLDatabase.class);

                Unmarshaller unmarshaller = context.createUnmarshaller();

                InputStream xmlStream = DatabaseConfig.class.getResourceAsStream("/com/jalreria/framework/business/dao/mapping/database.xml");
                XMLDatabase xmlDatabase = (XMLDatabase) unmarshaller.unmarshal(xmlStream);

                for (XMLTable table : xmlDatabase.getTables()) {
                    originalObjNameToTable.put(table.getObjName(), table);
                }

                // The application tables go in after the framework ones, so an application table
                // with the same objName replaces the framework entry.
                InputStream appStream = DatabaseConfig.class.getResourceAsStream(appDatabaseMapping);
                XMLDatabase appDatabase = (XMLDatabase) unmarshaller.unmarshal(appStream);

                for (XMLTable table : appDatabase.getTables()) {
                    originalObjNameToTable.put(table.getObjName(), table);
                }

                loadRights = true;
            }

            // The map is not cleared, so a reload replaces entries with the same objName and
            // leaves any other keys in place.
            if (objNameToTable == null) {
                objNameToTable = new HashMap<String, XMLTable>();
            }
            for (XMLTable xmlTable : originalObjNameToTable.values()) {
                objNameToTable.put(xmlTable.getObjName(), new XMLTable(xmlTable));
            }

            // Runs after objNameToTable is filled because addImplicitDeleteRights calls
            // getForeignObjects, which scans getTables.
            if (loadRights) {
                loadRights();
            }

        } catch (Exception e) {
            // Failures are logged and swallowed, so callers get no exception and must cope with
            // tables that were not loaded.
            e.printStackTrace();
            logger.fatal("[loadConfig] error=" + e.getMessage());
        }
    }

    /**
     * Works in two phases. The first phase records each table's declared rights. The later passes
     * then fold implicit rights into each object's own map. Create/update must be finished before
     * delete, because the delete walk merges createUpdateXmlRights. View comes last.
     */
    private void loadRights() {
        for (String objName : originalObjNameToTable.keySet()) {
            XMLTable xmlTable = originalObjNameToTable.get(objName);

            Collection<XMLTableRight> rightsForCreate = xmlTable.getRightsForCreate();
            if (rightsForCreate != null) {
                for (XMLTableRight xmlTableRight : rightsForCreate) {
                    Map<String, Integer> existingValueMap = createUpdateXmlRights.get(objName);
                    if (existingValueMap == null) {
                        existingValueMap = new HashMap<String, Integer>();
                        createUpdateXmlRights.put(objName, existingValueMap);
                    }
                    // Rights merge with OR, so duplicate declarations for one object are harmless:
                    // an existing 2 combined with new bits 8 stores 10 (0x0A).
                    Integer oldValue = existingValueMap.get(xmlTableRight.getObject());
                    oldValue = oldValue == null ? 0 : oldValue;
                    existingValueMap.put(xmlTableRight.getObject(), oldValue | CxfRightsTree.rightToInt(xmlTableRight.getValue()));

                    // Any create right on another object also marks that object visible with bit
                    // 0x40 in the view map.
                    existingValueMap = viewXmlRights.get(objName);
                    if (existingValueMap == null) {
                        existingValueMap = new HashMap<String, Integer>();
                        viewXmlRights.put(objName, existingValueMap);
                    }
                    oldValue = existingValueMap.get(xmlTableRight.getObject());
                    oldValue = oldValue == null ? 0 : oldValue;
                    existingValueMap.put(xmlTableRight.getObject(), oldValue | 0x40);
                }
            }

            Collection<XMLTableRight> rightsForUpdate = xmlTable.getRightsForUpdate();
            if (rightsForUpdate != null) {
                for (XMLTableRight xmlTableRight : rightsForUpdate) {
                    Map<String, Integer> existingValueMap = createUpdateXmlRights.get(objName);
                    if (existingValueMap == null) {
                        existingValueMap = new HashMap<String, Integer>();
                        createUpdateXmlRights.put(objName, existingValueMap);
                    }
                    Integer oldValue = existingValueMap.get(xmlTableRight.getObject());
                    oldValue = oldValue == null ? 0 : oldValue;
                    existingValueMap.put(xmlTableRight.getObject(), oldValue | CxfRightsTree.rightToInt(xmlTableRight.getValue()));

                    existingValueMap = viewXmlRights.get(objName);
                    if (existingValueMap == null) {
                        existingValueMap = new HashMap<String, Integer>();
                        viewXmlRights.put(objName, existingValueMap);
                    }
                    oldValue = existingValueMap.get(xmlTableRight.getObject());
                    oldValue = oldValue == null ? 0 : oldValue;
                    existingValueMap.put(xmlTableRight.getObject(), oldValue | 0x40);
                }
            }

            Collection<XMLTableRight> rightsForDelete = xmlTable.getRightsForDelete();
            if (rightsForDelete != null) {
                for (XMLTableRight xmlTableRight : rightsForDelete) {
                    // Delete rights go to their own map but, like create and update, still add
                    // 0x40 to the view map.
                    Map<String, Integer> existingValueMap = deleteXmlRights.get(objName);
                    if (existingValueMap == null) {
                        existingValueMap = new HashMap<String, Integer>();
                        deleteXmlRights.put(objName, existingValueMap);
                    }
                    Integer oldValue = existingValueMap.get(xmlTableRight.getObject());
                    oldValue = oldValue == null ? 0 : oldValue;
                    existingValueMap.put(xmlTableRight.getObject(), oldValue | CxfRightsTree.rightToInt(xmlTableRight.getValue()));

                    existingValueMap = viewXmlRights.get(objName);
                    if (existingValueMap == null) {
                        existingValueMap = new HashMap<String, Integer>();
                        viewXmlRights.put(objName, existingValueMap);
                    }
                    oldValue = existingValueMap.get(xmlTableRight.getObject());
                    oldValue = oldValue == null ? 0 : oldValue;
                    existingValueMap.put(xmlTableRight.getObject(), oldValue | 0x40);
                }
            }

            // Explicit view rights store the converted right value itself, not just 0x40.
            Collection<XMLTableRight> rightsForView = xmlTable.getRightsForView();
            if (rightsForView != null) {
                for (XMLTableRight xmlTableRight : rightsForView) {
                    Map<String, Integer> existingValueMap = viewXmlRights.get(objName);
                    if (existingValueMap == null) {
                        existingValueMap = new HashMap<String, Integer>();
                        viewXmlRights.put(objName, existingValueMap);
                    }
                    Integer oldValue = existingValueMap.get(xmlTableRight.getObject());
                    oldValue = oldValue == null ? 0 : oldValue;
                    existingValueMap.put(xmlTableRight.getObject(), oldValue | CxfRightsTree.rightToInt(xmlTableRight.getValue()));
                }
            }

        }

        // Each object gets a fresh visited list, so every top-level object runs its own full walk
        // and collects results only into its own map.
        for (String objName : originalObjNameToTable.keySet()) {
            Map<String, Integer> existingValueMap = createUpdateXmlRights.get(objName);
            if (existingValueMap == null) {
                existingValueMap = new HashMap<String, Integer>();
                createUpdateXmlRights.put(objName, existingValueMap);
            }

            addImplicitCreateUpdateRights(objName, existingValueMap, new ArrayList<String>());
        }

        for (String objName : originalObjNameToTable.keySet()) {
            Map<String, Integer> existingValueMap = deleteXmlRights.get(objName);
            if (existingValueMap == null) {
                existingValueMap = new HashMap<String, Integer>();
                deleteXmlRights.put(objName, existingValueMap);
            }
            addImplicitDeleteRights(objName, existingValueMap, new ArrayList<String>());
        }

        for (String objName : originalObjNameToTable.keySet()) {
            Map<String, Integer> existingValueMap = viewXmlRights.get(objName);
            if (existingValueMap == null) {
                existingValueMap = new HashMap<String, Integer>();
                viewXmlRights.put(objName, existingValueMap);
            }
            addImplicitViewRights(objName, existingValueMap, new ArrayList<String>());
        }

    }

    /**
     * Accumulates into the root object's map (existingValueMap) every right needed to cascade a
     * create or update through the table's fields and link fields. Recursion passes the same map
     * down, so rights of objects several levels away end up on the root. treatedObjectList stops
     * cycles: each object is walked at most once per top-level call.
     */
    private void addImplicitCreateUpdateRights(String objName, Map<String, Integer> existingValueMap, List<String> treatedObjectList) {
        if (treatedObjectList.contains(objName)) {
            return;
        }
        treatedObjectList.add(objName);

        XMLTable xmlTable = originalObjNameToTable.get(objName);
        for (XMLTableField fieldDesc : xmlTable.getFields()) {
            if (fieldDesc.isForeignCascade()) {
                // Without an explicit foreign object the field name itself is taken as the object
                // name.
                String foreignObjectName = fieldDesc.getForeignObject() == null ? fieldDesc.getName() : fieldDesc.getForeignObject();

                Integer oldRights = (existingValueMap.containsKey(foreignObjectName) ? existingValueMap.get(foreignObjectName) : 0);
                // 2 | 8 | 0x40 gives 0x4A (74), OR-ed with whatever the root map already held for
                // that object.
                existingValueMap.put(foreignObjectName, oldRights | 2 | 8 | 0x40);

                // Folds in the foreign object's own create/update map as it stands at this moment,
                // which may or may not already include its implicit rights.
                Map<String, Integer> foreignValueMap = createUpdateXmlRights.get(foreignObjectName);
                if (foreignValueMap != null) {
                    for (String keyObjName : foreignValueMap.keySet()) {
                        oldRights = (existingValueMap.containsKey(keyObjName) ? existingValueMap.get(keyObjName) : 0);
                        existingValueMap.put(keyObjName, (oldRights | foreignValueMap.get(keyObjName)));
                    }
                }

                // The foreign table is looked up in originalObjNameToTable without a null check,
                // so cascaded names must be loaded objects.
                addImplicitCreateUpdateRights(foreignObjectName, existingValueMap, treatedObjectList);
            }
        }

        for (XMLTableLinkField linkFieldDesc : xmlTable.getLinkFields()) {
            if (linkFieldDesc.isForeignCascade()) {
                String foreignObjectName = linkFieldDesc.getForeignObject();
                Integer oldRights = (existingValueMap.containsKey(foreignObjectName) ? existingValueMap.get(foreignObjectName) : 0);
                // Link cascades add 1 | 4 | 0x10 | 0x40, which is 0x55 (85), and below also merge
                // the foreign delete rights, unlike plain field cascades.
                existingValueMap.put(foreignObjectName, oldRights | 1 | 4
                        | 0x10 | 0x40);

                Map<String, Integer> foreignValueMap = createUpdateXmlRights.get(foreignObjectName);
                if (foreignValueMap != null) {
                    for (String keyObjName : foreignValueMap.keySet()) {
                        oldRights = (existingValueMap.containsKey(keyObjName) ? existingValueMap.get(keyObjName) : 0);
                        existingValueMap.put(keyObjName, (oldRights | foreignValueMap.get(keyObjName)));
                    }
                }

                foreignValueMap = deleteXmlRights.get(foreignObjectName);
                if (foreignValueMap != null) {
                    for (String keyObjName : foreignValueMap.keySet()) {
                        oldRights = (existingValueMap.containsKey(keyObjName) ? existingValueMap.get(keyObjName) : 0);
                        existingValueMap.put(keyObjName, (oldRights | foreignValueMap.get(keyObjName)));
                    }
                }

                addImplicitCreateUpdateRights(foreignObjectName, existingValueMap, treatedObjectList);
            }
        }
    }

    /**
     * Builds the delete rights of the root object the same way. It follows cascading fields and
     * link fields, then handles every field elsewhere that refers back to this object. Each
     * referrer either needs deleting too, or needs an update with its own create/update cascade
     * walked.
     */
    private void addImplicitDeleteRights(String objName, Map<String, Integer> existingValueMap, List<String> treatedObjectList) {
        if (treatedObjectList.contains(objName)) {
            return;
        }
        treatedObjectList.add(objName);

        XMLTable xmlTable = originalObjNameToTable.get(objName);
        for (XMLTableField fieldDesc : xmlTable.getFields()) {
            if (fieldDesc.isForeignCascade()) {

                String foreignObjectName = fieldDesc.getForeignObject() == null ? fieldDesc.getName() : fieldDesc.getForeignObject();

                Integer oldRights = (existingValueMap.containsKey(foreignObjectName) ? existingValueMap.get(foreignObjectName) : 0);
                // Cascading fields add 0x20 | 0x40, that is 0x60 (96).
                existingValueMap.put(foreignObjectName, oldRights | 0x20 | 0x40);

                Map<String, Integer> foreignValueMap = deleteXmlRights.get(foreignObjectName);
                if (foreignValueMap != null) {
                    for (String keyObjName : foreignValueMap.keySet()) {
                        oldRights = (existingValueMap.containsKey(keyObjName) ? existingValueMap.get(keyObjName) : 0);
                        existingValueMap.put(keyObjName, (oldRights | foreignValueMap.get(keyObjName)));
                    }
                }

                addImplicitDeleteRights(foreignObjectName, existingValueMap, treatedObjectList);

            }
        }

        for (XMLTableLinkField linkFieldDesc : xmlTable.getLinkFields()) {
            if (linkFieldDesc.isForeignCascade()) {

                String foreignObjectName = linkFieldDesc.getForeignObject();
                Integer oldRights = (existingValueMap.containsKey(foreignObjectName) ? existingValueMap.get(foreignObjectName) : 0);
                // Link cascades add 0x10 | 0x40, that is 0x50 (80).
                existingValueMap.put(foreignObjectName, oldRights | 0x10 | 0x40);

                Map<String, Integer> foreignValueMap = deleteXmlRights.get(foreignObjectName);
                if (foreignValueMap != null) {
                    for (String keyObjName : foreignValueMap.keySet()) {
                        oldRights = (existingValueMap.containsKey(keyObjName) ? existingValueMap.get(keyObjName) : 0);
                        existingValueMap.put(keyObjName, (oldRights | foreignValueMap.get(keyObjName)));
                    }
                }

                addImplicitDeleteRights(foreignObjectName, existingValueMap, treatedObjectList);
            }
        }

        // Back references: each key is a field in another table (or a parent field in this table)
        // pointing at objName, and the value is the table holding it.
        Map<XMLTableField, XMLTable> foreignObjects = getForeignObjects(objName);
        for (XMLTableField fieldDesc : foreignObjects.keySet()) {
            String foreignObjectName = foreignObjects.get(fieldDesc).getObjName();

            Integer oldRights = (existingValueMap.containsKey(foreignObjectName) ? existingValueMap.get(foreignObjectName) : 0);
            // A referrer marked deleteMeIfForeignDeleted is deleted with its parent: it gets 0x60
            // and continues the delete walk.
            if (fieldDesc.isDeleteMeIfForeignDeleted()) {
                existingValueMap.put(foreignObjectName, oldRights | 0x20 | 0x40);

                Map<String, Integer> foreignValueMap = deleteXmlRights.get(foreignObjectName);
                if (foreignValueMap != null) {
                    for (String keyObjName : foreignValueMap.keySet()) {
                        oldRights = (existingValueMap.containsKey(keyObjName) ? existingValueMap.get(keyObjName) : 0);
                        existingValueMap.put(keyObjName, (oldRights | foreignValueMap.get(keyObjName)));
                    }
                }

                addImplicitDeleteRights(foreignObjectName, existingValueMap, treatedObjectList);
            } else {
                // Otherwise the referrer gets 8 | 0x40, that is 0x48 (72), and its create/update
                // cascade is walked.
                existingValueMap.put(foreignObjectName, oldRights | 8 | 0x40);

                Map<String, Integer> foreignValueMap = createUpdateXmlRights.get(foreignObjectName);
                if (foreignValueMap != null) {
                    for (String keyObjName : foreignValueMap.keySet()) {
                        oldRights = (existingValueMap.containsKey(keyObjName) ? existingValueMap.get(keyObjName) : 0);
                        existingValueMap.put(keyObjName, (oldRights | foreignValueMap.get(keyObjName)));
                    }
                }

                // A fresh visited list lets this create/update walk enter objects the delete walk
                // has already marked as treated.
                addImplicitCreateUpdateRights(foreignObjectName, existingValueMap, new ArrayList<String>());
            }
        }
    }

    /**
     * Spreads visibility: the root gets everything in each reached object's view map, bit 0x40 on
     * its trace object, and 0x40 on every object reached through a foreign key or link field,
     * recursing into each. Unlike the other walks it follows all foreign keys and link fields, not
     * only cascading ones.
     */
    private void addImplicitViewRights(String objName, Map<String, Integer> existingValueMap, List<String> treatedObjectList) {
        if (treatedObjectList.contains(objName)) {
            return;
        }
        treatedObjectList.add(objName);

        Map<String, Integer> foreignValueMap = viewXmlRights.get(objName);
        if (foreignValueMap != null) {
            // A key snapshot is needed because at the top level foreignValueMap is the very map
            // being filled, and the recursive calls add new keys to it.
            for (String keyObjName : new ArrayList<String>(foreignValueMap.keySet())) {
                Integer oldRights = (existingValueMap.containsKey(keyObjName) ? existingValueMap.get(keyObjName) : 0);
                existingValueMap.put(keyObjName, (oldRights | foreignValueMap.get(keyObjName)));
                addImplicitViewRights(keyObjName, existingValueMap, treatedObjectList);
            }
        }

        XMLTable xmlTable = originalObjNameToTable.get(objName);
        // Tracked tables expose a companion object named with a Trace suffix, so "order" gives
        // "orderTrace".
        if (xmlTable.isTrackChanges()) {
            String foreignObjectName = objName + "Trace";
            Integer oldRights = (existingValueMap.containsKey(foreignObjectName) ? existingValueMap.get(foreignObjectName) : 0);
            existingValueMap.put(foreignObjectName, oldRights | 0x40);
        }

        for (XMLTableField fieldDesc : xmlTable.getFields()) {
            if (fieldDesc.getForeignKey() != null) {
                // The object name defaults to the part of the foreign key before the first dot, so
                // "customer.id" gives "customer"; a foreign key without a dot is taken whole.
                String foreignObjectName = fieldDesc.getForeignObject() == null ? fieldDesc.getForeignKey()
                        .split("[.]")[0] : fieldDesc.getForeignObject();
                // Foreign keys that resolve to the name "parent" are not followed.
                if (foreignObjectName.equals("parent")) {
                    continue;
                }
                Integer oldRights = (existingValueMap.containsKey(foreignObjectName) ? existingValueMap.get(foreignObjectName) : 0);
                existingValueMap.put(foreignObjectName, oldRights | 0x40);

                addImplicitViewRights(foreignObjectName, existingValueMap, treatedObjectList);
            }
        }
        for (XMLTableLinkField linkFieldDesc : xmlTable.getLinkFields()) {

            String foreignObjectName = linkFieldDesc.getForeignObject();
            Integer oldRights = (existingValueMap.containsKey(foreignObjectName) ? existingValueMap.get(foreignObjectName) : 0);
            existingValueMap.put(foreignObjectName, oldRights | 0x40);

            addImplicitViewRights(foreignObjectName, existingValueMap, treatedObjectList);
        }

    }

    /**
     * @param appDatabaseMapping the appDatabaseMapping to set
     */
    public static void setAppConfig(String appDatabaseMapping) {
        // A leading slash makes Class.getResourceAsStream treat the path as absolute on the
        // classpath instead of relative to this class's package; "app/db.xml" becomes
        // "/app/db.xml". A null argument throws here.
        if (!appDatabaseMapping.startsWith("/")) {
            appDatabaseMapping = "/" + appDatabaseMapping;
        }
        DatabaseConfig.appDatabaseMapping = appDatabaseMapping;
    }

    /**
     * Writes a one-table XMLDatabase to a fixed file path with the same JAXB context loadConfig
     * reads with; errors are only logged.
     */
    protected void testSaveConfig() {
        logger.info("[testSaveConfig]");
        XMLDatabase xmlDatabase = new XMLDatabase();
        XMLTable xmlTable = new XMLTable();
        xmlTable.setDbName("coucou");
        xmlTable.setObjName("obj");
        xmlDatabase.getTables().add(xmlTable);

        try {
            JAXBContext context = JAXBContext.newInstance(XMLDatabase.class);
            Marshaller m = context.createMarshaller();

            m.marshal(xmlDatabase, new File("c:/database.xml"));
        } catch (JAXBException e) {
            logger.error("[testSaveConfig] err=" + e.getMessage());
        }
    }

    /**
     * Returns null both before the first loadConfig and for unknown object names.
     */
    public XMLTable getTable(String objName) {
        return objNameToTable == null ? null : objNameToTable.get(objName);
    }

    /**
     * Has no null guard, so it throws if called before loadConfig has built objNameToTable.
     */
    public Collection<XMLTable> getTables() {
        return objNameToTable.values();
    }

    /**
     * Maps each objName to its client description, filtered by a comma-separated module list; a
     * null list returns every table.
     */
    public Map<String, CxuTableDescInfo> getTablesAsOverrides(String modules) throws IOException {
        if (logger.isDebugEnabled()) {
            logger.debug("[getTablesAsOverrides]");
        }
        // Items are not trimmed, so "a, b" yields " b" with its leading space.
        String[] modulesArray = modules == null ? null : modules.split("[,]");

        Map<String, CxuTableDescInfo> result = new HashMap<String, CxuTableDescInfo>();
        for (XMLTable aXMLTable : getTables()) {
            if (modulesArray != null) {
                // Tables for which isValeurVide holds on their module pass any filter.
                if (CxfJavaUtils.isValeurVide(aXMLTable.getModule())) {
                    result.put(aXMLTable.getObjName(), aXMLTable.getAsClientDesc());
                } else {
                    for (String aModule : modulesArray) {
                        // Matching is substring based: filter "b" accepts module "xb", and the
                        // first matching item is enough.
                        if (aXMLTable.getModule().indexOf(aModule) >= 0) {
                            result.put(aXMLTable.getObjName(), aXMLTable.getAsClientDesc());
                            break;
                        }
                    }
                }
            } else {
                result.put(aXMLTable.getObjName(), aXMLTable.getAsClientDesc());
            }
        }
        return result;
    }

    /**
     * Without a configured entity name the object name is capitalized and suffixed, so "customer"
     * gives "CustomerInfo".
     */
    public String getEntityName(String objName) {
        XMLTable table = getTable(objName);
        if (table == null) {
            return null;
        }
        if (table.getEntityName() == null) {
            return objName.substring(0, 1).toUpperCase() + objName.substring(1) + "Info";
        }
        return table.getEntityName();
    }

    /**
     * Resolves a dotted property path one segment at a time, recursing on the part after the first
     * dot. For "customer.address.city" it finds the field or link field "customer" here, switches
     * to its target object and resolves "address.city" there. Returns null when any segment is
     * unknown.
     */
    public XMLTableField getField(String objectName, String property) {
        XMLTable table = getTable(objectName);
        if (table == null) {
            return null;
        }

        if (property.indexOf('.') != -1) {
            String linkProperty = property.substring(0, property.indexOf('.'));
            String foreignProperty = property.substring(property.indexOf('.') + 1);

            // A plain field wins over a link field of the same name; link fields are tried only
            // when no field matches.
            XMLTableField theField = table.getField(linkProperty);
            if (theField == null) {
                XMLTableLinkField linkField = table.getLinkField(linkProperty);
                if (linkField == null) {
                    return null;
                }
                return getField(linkField.getForeignObject(), foreignProperty);
            }

            String foreignObject = theField.getForeignObject();
            if (foreignObject == null) {
                // A "parent" field with no foreign object refers back to the current object.
                if ("parent".equals(theField.getName()) && table.getObjName().equals(objectName)) {
                    foreignObject = objectName;
                } else {
                    // Otherwise the segment name doubles as the object name, so "customer.name"
                    // continues in object "customer".
                    foreignObject = linkProperty;
                }
            }

            return getField(foreignObject, foreignProperty);
        }
        return table.getField(property);
    }

    /**
     * Like getField but returns the table that owns the last path segment, and follows only plain
     * fields, never link fields; a path without a dot returns the starting table.
     */
    public XMLTable getTableOfField(String objectName, String property) {
        XMLTable table = getTable(objectName);
        if (table == null) {
            return null;
        }

        if (property.indexOf('.') != -1) {
            String foreignKey = property.substring(0, property.indexOf('.'));
            String foreignProperty = property.substring(property.indexOf('.') + 1);

            XMLTableField theField = table.getField(foreignKey);
            // An intermediate segment that is not a field ends the lookup with null.
            if (theField == null) {
                return null;
            }

            String foreignObject = theField.getForeignObject();
            if (foreignObject == null) {
                if ("parent".equals(theField.getName()) && table.getObjName().equals(objectName)) {
                    foreignObject = objectName;
                } else {
                    foreignObject = foreignKey;
                }
            }

            return getTableOfField(foreignObject, foreignProperty);
        }
        return table;
    }

    /**
     * Resolves the table a foreign key field points to and throws CxfException for a null
     * descriptor, a field without foreign key or an unknown object, instead of returning null.
     */
    public XMLTable getForeignTable(XMLTableField foreignFieldDesc) throws CxfException {
        if (foreignFieldDesc == null) {
            throw new CxfException("DEV getForeignTable : NULL parameter");
        }
        if (foreignFieldDesc.getForeignKey() == null) {
            throw new CxfException("DEV getForeignTable : parameter is not a foreignField");
        }

        // For "customer.id" the object is "customer" unless the field names its foreign object
        // explicitly.
        String[] parts = foreignFieldDesc.getForeignKey().split("[.]");

        String foreignObject = foreignFieldDesc.getForeignObject();
        if (foreignObject == null) {
            foreignObject = parts[0];
        }

        XMLTable foreignTableDesc = getTable(foreignObject);
        if (foreignTableDesc == null) {
            throw new CxfException("DEV getForeignTable : Unknown table for object " + foreignObject);
        }

        return foreignTableDesc;
    }

    /**
     * Returns the referenced field: for foreign key "customer.id" it looks up "id" in the target
     * table. The key must contain a dot, since parts[1] is read without a length check; for
     * "a.b.c" only "b" is used.
     */
    public XMLTableField getForeignField(XMLTableField foreignFieldDesc) throws CxfException {
        if (foreignFieldDesc == null) {
            throw new CxfException("DEV getForeignField : NULL parameter");
        }
        if (foreignFieldDesc.getForeignKey() == null) {
            throw new CxfException("DEV getForeignField : parameter is not a foreignField");
        }

        String[] parts = foreignFieldDesc.getForeignKey().split("[.]");

        String foreignObject = foreignFieldDesc.getForeignObject();
        if (foreignObject == null) {
            foreignObject = parts[0];
        }

        XMLTable foreignTableDesc = getTable(foreignObject);
        if (foreignTableDesc == null) {
            throw new CxfException("DEV getForeignField : Unknown table for object " + foreignObject);
        }

        XMLTableField result = foreignTableDesc.getField(parts[1]);
        if (result == null) {
            throw new CxfException("DEV getForeignField : Unknown property " + parts[1] + " for object " + foreignObject);
        }

        return result;
    }

    /**
     * DATE and DATETIME both map to java.util.Date; any other type throws CxfException.
     */
    public static Class<?> getClass(XMLTableField fieldDesc) throws CxfException {
        if (CxfSharedUtils.DataType.STRING.equals(fieldDesc.getType())) {
            return String.class;
        } else if (CxfSharedUtils.DataType.INTEGER.equals(fieldDesc.getType())) {
            return Integer.class;
        } else if (CxfSharedUtils.DataType.DATE.equals(fieldDesc.getType())) {
            return Date.class;
        } else if (CxfSharedUtils.DataType.DATETIME.equals(fieldDesc.getType())) {
            return Date.class;
        } else if (CxfSharedUtils.DataType.DOUBLE.equals(fieldDesc.getType())) {
            return Double.class;
        }
        throw new CxfException("DEV : Unknown type " + fieldDesc.getType());
    }

    /**
     * Collects every field, across all working tables, whose foreign key refers to objectName,
     * keyed by that field and mapped to the table containing it.
     */
    public Map<XMLTableField, XMLTable> getForeignObjects(String objectName) {
        Map<XMLTableField, XMLTable> result = new HashMap<XMLTableField, XMLTable>();
        for (XMLTable table : getTables()) {

            for (XMLTableField field : table.getFields()) {
                if (field.getForeignKey() == null) {
                    continue;
                }

                // Three matches are accepted: an explicit foreign object equal ignoring case, or
                // with no foreign object a key starting with "objectName." (case-sensitive), or a
                // "parent" field inside objectName's own table.
                if (objectName.equalsIgnoreCase(field.getForeignObject())) {
                    result.put(field, table);
                } else if (field.getForeignObject() == null && field.getForeignKey().startsWith(objectName + ".")) {
                    result.put(field, table);
                } else if ("parent".equals(field.getName()) && table.getObjName().equals(objectName)) {
                    result.put(field, table);
                }
            }
        }

        return result;
    }

    /**
     * @return the createUpdateXmlRights
     */
    public Map<String, Map<String, Integer>> getCreateUpdateXmlRights() {
        // The live map is returned, so changes made by callers alter the rights this instance
        // holds; the other two getters behave the same way.
        return createUpdateXmlRights;
    }

    /**
     * @return the deleteXmlRights
     */
    public Map<String, Map<String, Integer>> getDeleteXmlRights() {
        return deleteXmlRights;
    }

    /**
     * @return the viewXmlRights
     */
    public Map<String, Map<String, Integer>> getViewXmlRights() {
        return viewXmlRights;
    }
}
