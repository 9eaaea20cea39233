package com.jalreria.framework.shared.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Structure de données véhiculant la liste des properties d'un GenericInfo qui
 * ont été modifiés par rapport à la base de données.
 *
 * @param <GenericInfo>
 */
public class CxuChangedFieldsInfo<GenericInfo> implements Serializable {

    /**
     * Plain list, so adding the same property twice keeps both entries.
     */
    private List<String> changedProperties = new ArrayList<>();
    private GenericInfo objInfo;

    /**
     * Ajoute les propriétés de l'objet identifiées en paramètres à la liste.
     *
     * @param properties
     */
    public void add(final String... properties) {
        // Each name is appended in the given order; passing none leaves the list unchanged.
        for (final String changedField : properties) {
            changedProperties.add(changedField);
        }
    }

    public void addAll(final Collection<String> properties) {
        changedProperties.addAll(properties);
    }

    /**
     * @return the changedProperties
     */
    public List<String> getChangedProperties() {
        // Returns the live list, so changes by the caller affect this object.
        return changedProperties;
    }

    /**
     * @return the objInfo
     */
    public GenericInfo getObjInfo() {
        return objInfo;
    }

    /**
     * @param objInfo
     *            the objInfo to set
     */
    public void setObjInfo(final GenericInfo objInfo) {
        this.objInfo = objInfo;
    }
}
