/*
 * Forms the root of the whole XML export: one object holds a flat collection for each kind of
 * configuration record. JAXB writes it as a chronolist element that contains one wrapper element
 * per collection. Records are not nested inside each other; table fields, for example, sit in
 * their own list and point back to tables by id. The constructor starts every collection empty, so
 * export code can add records to the lists the getters return straight away.
 */
package com.dorvedex.chronolist.business.dao.xml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Unmarshalling into this class expects the document's top-level tag to be named chronolist.
 */
@XmlRootElement(name = "chronolist")
public class XMLChronolist {

    /**
     * The fields are declared as Collection, so any implementation passed to a setter is kept as
     * given; the constructor supplies ArrayLists.
     */
    private Collection<XMLCxsLangue> langues;
    private Collection<XMLCdsTable> tables;
    private Collection<XMLCdsTableField> tablesFields;
    private Collection<XMLCdsScreen> screens;
    private Collection<XMLCdsMenu> menus;
    private Collection<XMLCxsInternationalization> messages;
    private Collection<XMLCxsRole> roles;
    private Collection<XMLCxsRoleFonction> roleFonctions;
    private Collection<XMLCxsUnivers> univers;
    private Collection<XMLCxsUniversDetail> universDetails;
    private Collection<XMLCxsProfil> profils;
    private Collection<XMLCxsProfilUnivers> profilsUnivers;
    private Collection<XMLCxsProfilPreference> profilsPreferences;
    private Collection<XMLCxsApplicationConfig> applicationConfigs;

    /**
     * Starting with empty lists means a kind with no records still produces an empty wrapper
     * element such as <menus/> rather than none. It also means callers can add records without
     * null checks.
     */
    public XMLChronolist() {
        setLangues(new ArrayList<>());
        setTables(new ArrayList<>());
        setTablesFields(new ArrayList<>());
        setScreens(new ArrayList<>());
        setMenus(new ArrayList<>());
        setMessages(new ArrayList<>());
        setRoles(new ArrayList<>());
        setRoleFonctions(new ArrayList<>());
        setUnivers(new ArrayList<>());
        setUniversDetails(new ArrayList<>());
        setProfils(new ArrayList<>());
        setProfilsUnivers(new ArrayList<>());
        setProfilsPreferences(new ArrayList<>());
        setApplicationConfigs(new ArrayList<>());
    }

    @XmlElement(name = "langue")
    @XmlElementWrapper(name = "langues")
    public Collection<XMLCxsLangue> getLangues() {
        return langues;
    }

    public void setLangues(Collection<XMLCxsLangue> langues) {
        this.langues = langues;
    }


    @XmlElement(name = "table")
    @XmlElementWrapper(name = "tables")
    public Collection<XMLCdsTable> getTables() {
        return tables;
    }

    public void setTables(Collection<XMLCdsTable> tables) {
        this.tables = tables;
    }


    /**
     * The XML uses the annotation names (tableFields and field), not the property name
     * tablesFields, so renaming the Java property leaves the file format unchanged.
     */
    @XmlElement(name = "field")
    @XmlElementWrapper(name = "tableFields")
    public Collection<XMLCdsTableField> getTablesFields() {
        return tablesFields;
    }

    public void setTablesFields(Collection<XMLCdsTableField> tablesFields) {
        this.tablesFields = tablesFields;
    }


    @XmlElement(name = "screen")
    @XmlElementWrapper(name = "screens")
    public Collection<XMLCdsScreen> getScreens() {
        return screens;
    }

    public void setScreens(Collection<XMLCdsScreen> screens) {
        this.screens = screens;
    }


    @XmlElement(name = "menu")
    @XmlElementWrapper(name = "menus")
    public Collection<XMLCdsMenu> getMenus() {
        return menus;
    }

    public void setMenus(Collection<XMLCdsMenu> menus) {
        this.menus = menus;
    }

    @XmlElement(name = "message")
    @XmlElementWrapper(name = "messages")
    public Collection<XMLCxsInternationalization> getMessages() {
        return messages;
    }

    public void setMessages(Collection<XMLCxsInternationalization> messages) {
        this.messages = messages;
    }

    @XmlElement(name = "role")
    @XmlElementWrapper(name = "roles")
    public Collection<XMLCxsRole> getRoles() {
        return roles;
    }

    public void setRoles(Collection<XMLCxsRole> roles) {
        this.roles = roles;
    }

    @XmlElement(name = "roleFonction")
    @XmlElementWrapper(name = "roleFonctions")
    public Collection<XMLCxsRoleFonction> getRoleFonctions() {
        return roleFonctions;
    }

    public void setRoleFonctions(Collection<XMLCxsRoleFonction> roleFonctions) {
        this.roleFonctions = roleFonctions;
    }

    /**
     * The item tag univer and the wrapper tag univers are both part of the file format, so
     * changing either one stops existing files from being read into this list.
     */
    @XmlElement(name = "univer")
    @XmlElementWrapper(name = "univers")
    public Collection<XMLCxsUnivers> getUnivers() {
        return univers;
    }

    public void setUnivers(Collection<XMLCxsUnivers> univers) {
        this.univers = univers;
    }

    @XmlElement(name = "universDetail")
    @XmlElementWrapper(name = "universDetails")
    public Collection<XMLCxsUniversDetail> getUniversDetails() {
        return universDetails;
    }

    public void setUniversDetails(Collection<XMLCxsUniversDetail> universDetails) {
        this.universDetails = universDetails;
    }

    @XmlElement(name = "profil")
    @XmlElementWrapper(name = "profils")
    public Collection<XMLCxsProfil> getProfils() {
        return profils;
    }

    public void setProfils(Collection<XMLCxsProfil> profils) {
        this.profils = profils;
    }

    @XmlElement(name = "profilUnivers")
    @XmlElementWrapper(name = "profilsUnivers")
    public Collection<XMLCxsProfilUnivers> getProfilsUnivers() {
        return profilsUnivers;
    }

    public void setProfilsUnivers(Collection<XMLCxsProfilUnivers> profilsUnivers) {
        this.profilsUnivers = profilsUnivers;
    }

    /**
     * The item tag is profilsPreference as written; changing it would stop existing files from
     * filling this list.
     */
    @XmlElement(name = "profilsPreference")
    @XmlElementWrapper(name = "profilsPreferences")
    public Collection<XMLCxsProfilPreference> getProfilsPreferences() {
        return profilsPreferences;
    }

    public void setProfilsPreferences(Collection<XMLCxsProfilPreference> profilsPreferences) {
        this.profilsPreferences = profilsPreferences;
    }

    @XmlElement(name = "applicationConfig")
    @XmlElementWrapper(name = "applicationConfigs")
    public Collection<XMLCxsApplicationConfig> getApplicationConfigs() {
        return applicationConfigs;
    }

    /**
     * Unlike the other setters, this one takes a List, so callers must pass a List even though the
     * getter returns a Collection.
     */
    public void setApplicationConfigs(List<XMLCxsApplicationConfig> applicationConfigs) {
        this.applicationConfigs = applicationConfigs;
    }
}
