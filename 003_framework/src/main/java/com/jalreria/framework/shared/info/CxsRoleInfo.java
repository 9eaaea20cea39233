/*
 * Role entity stored in cxs_role: a named set of function grants, plus the profiles that include
 * the role. The role owns its functions by cascade with orphan removal, and each function points
 * back through cxsRole. Profiles own the many-to-many link, and this side only mirrors it.
 * fonctionsAsMap turns the grants into a name-to-access lookup, the clear methods drop or rebuild
 * the collections, and the collection getters never return null.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.IClearDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.eclipse.persistence.annotations.Index;

@Entity()
@Table(name = "cxs_role")
public class CxsRoleInfo implements Serializable, IClearDetails {
	
    private static final long serialVersionUID = 1L;
    
    public static final String RECH_SKIN_ID = "skinId";
    public static final String NAVIGATION_PREFIX = "n.";
    public static final String MENU_PREFIX = "m.";
    public static final String OBJECT_PREFIX = "o.";
    public static final String SETTINGS_PREFIX = "s.";
    public static final String FIELD_PREFIX = "f.";
    
    @Id
    @GeneratedValue(generator="CxsRole_GEN", strategy= GenerationType.TABLE)
    @TableGenerator(name="CxsRole_GEN", table="cxs_pkvalues", pkColumnName="PK_NAME", valueColumnName="PK_VALUE", pkColumnValue="CxsRole_id", allocationSize=1, initialValue=1)
    @Column(name="ROL_ID", nullable = false)
    private Integer id;
    
    @Column(name="ROL_NOM", length = 50, nullable = false)
    @Index(name="ROL_NOM")
    private String nom;
    
    /**
     * Cascade saves and deletes functions together with the role, and orphanRemoval deletes a
     * function that is dropped from this collection.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "cxsRole")
    private Collection<CxsRoleFonctionInfo> roleFonctions;

    /**
     * Mapped by roles on CxsProfilInfo, so that side writes the join rows; under JPA rules,
     * changing only this collection does not change the stored links.
     */
    @ManyToMany(mappedBy = "roles")
    private Collection<CxsProfilInfo> profils;    
    
    public CxsRoleInfo() {
    }
	
    /**
     * contains falls back to object identity because CxsRoleFonctionInfo does not override equals.
     * A function already present is skipped; otherwise its back-reference is set and it is
     * appended.
     */
    public void addRoleFonction(CxsRoleFonctionInfo fonctionInfo) {
        if (!getRoleFonctions().contains(fonctionInfo)) {
            fonctionInfo.setCxsRole(this);
            getRoleFonctions().add(fonctionInfo);
        }
    }

    
    /**
     * Later entries overwrite earlier ones with the same name: a function "x" with access "r"
     * followed by "x" with "rw" gives one entry holding whichever came last in iteration. A role
     * with no functions gives an empty map.
     */
    public Map<String, String> fonctionsAsMap() {
        Map<String, String> result = new HashMap<String, String>();
        for (CxsRoleFonctionInfo fonction : getRoleFonctions()) {
            result.put(fonction.getNom(), fonction.getAccess());
        }
        return result;
    }
    
    /**
     * Copies only the name; id, functions and profiles stay untouched.
     */
    public void initFrom(CxsRoleInfo copyMe) {
        setNom(copyMe.getNom());
    }
	
    /**
     * Both collections become null, and the getters then return new empty lists.
     */
    public void clearForList() {
        setProfils(null);
        setRoleFonctions(null);
    }

    /**
     * Drops the profiles but keeps the functions, copying them into a new ArrayList with each one
     * pointing back to this role.
     */
    public void clearForDetail() {
        setProfils(null);
        Collection<CxsRoleFonctionInfo> newRoleFonctions = new ArrayList<CxsRoleFonctionInfo>();
        for (CxsRoleFonctionInfo fonctionInfo : getRoleFonctions()) {
            fonctionInfo.setCxsRole(this);
            newRoleFonctions.add(fonctionInfo);
        }
        setRoleFonctions(newRoleFonctions);
    }
		
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }
    
    public Collection<CxsProfilInfo> getProfils() {
        if (profils == null) {
            profils = new ArrayList<CxsProfilInfo>();
        }
        return profils;
    }

    public void setProfils(Collection<CxsProfilInfo> profils) {
        this.profils = profils;
    }
     
    /**
     * Creates and stores an empty list when the field is null, so addRoleFonction, fonctionsAsMap
     * and clearForDetail never see null.
     */
    public Collection<CxsRoleFonctionInfo> getRoleFonctions() {
        if (roleFonctions == null) {
            roleFonctions = new ArrayList<CxsRoleFonctionInfo>();
        }
        return roleFonctions;
    }

    public void setRoleFonctions(Collection<CxsRoleFonctionInfo> roleFonctions) {
        this.roleFonctions = roleFonctions;
    }
}
