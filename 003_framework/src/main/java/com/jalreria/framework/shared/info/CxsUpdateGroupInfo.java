/*
 * Maps a named update group in cxs_update_group that owns its CxsUpdateGroupDetailInfo
 * restrictions. The details hold the foreign key, so each one must point back to this group before
 * it is saved; addRestriction and clearForDetail set that link. clearForList drops the restriction
 * collection, while clearForDetail rebuilds it as a plain ArrayList with the back-links reset.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;
import com.jalreria.framework.shared.info.interfaces.IClearDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.eclipse.persistence.annotations.Index;

/**
 *
 * Informations relatives aux groupes de mise à jour.
 */
@Entity
@Table(name = "cxs_update_group")
public class CxsUpdateGroupInfo implements Serializable, ICXInfo, IClearDetails {

    /**
     * serialVersionUID repr&eacute;sentant l'identifiant num&eacute;rique de
     * la classe pour la s&eacute;rialisation.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Uses the same shared cxs_pkvalues generator table as the details, under its own row
     * CxsUpdateGroup_id.
     */
    @Id
    @Column(name = "UPG_ID", nullable = false)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "CxsUpdateGroup_GEN")
    @TableGenerator(name = "CxsUpdateGroup_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsUpdateGroup_id", allocationSize = 1, initialValue = 1)
    private Integer id;

    @Column(name = "UPG_NOM", length = 50)
    @Index(name = "UPG_NOM")
    private String nom;

    /**
     * Cascade ALL with orphanRemoval means saving or deleting the group does the same to its
     * details, and a detail taken out of this collection is deleted.
     */
    @OneToMany(mappedBy = "cxsUpdateGroup", cascade = CascadeType.ALL, orphanRemoval = true)
    private Collection<CxsUpdateGroupDetailInfo> restrictions;

    public CxsUpdateGroupInfo() {

    }

    /**
     * Duplicates are found with contains, which compares by reference identity because the detail
     * class does not override equals. The back-link is set first so that the detail's UPGD_UPG_ID
     * column is written.
     */
    public void addRestriction(final CxsUpdateGroupDetailInfo field) {
        if (!getRestrictions().contains(field)) {
            field.setCxsUpdateGroup(this);
            getRestrictions().add(field);

        }
    }

    @Override
    public void clearForList() {
        // After this call, getRestrictions hands back a new empty list, so callers never see null.
        setRestrictions(null);
    }

    @Override
    public void clearForDetail() {
        // Iterating through getRestrictions loads every detail, and copying them into a new
        // ArrayList replaces the held collection with a plain one. A null collection ends up as an
        // empty list.
        final Collection<CxsUpdateGroupDetailInfo> newRestrictions = new ArrayList<>();
        for (final CxsUpdateGroupDetailInfo ligneInfo : getRestrictions()) {
            ligneInfo.setCxsUpdateGroup(this);
            newRestrictions.add(ligneInfo);
        }
        setRestrictions(newRestrictions);
    }

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(final String nom) {
        this.nom = nom;
    }

    /**
     * Lazily creates an empty list, so addRestriction and clearForDetail also work on a new group.
     */
    public Collection<CxsUpdateGroupDetailInfo> getRestrictions() {
        if (restrictions == null) {
            restrictions = new ArrayList<>();

        }
        return restrictions;
    }

    public void setRestrictions(final Collection<CxsUpdateGroupDetailInfo> restrictions) {
        this.restrictions = restrictions;
    }
}
