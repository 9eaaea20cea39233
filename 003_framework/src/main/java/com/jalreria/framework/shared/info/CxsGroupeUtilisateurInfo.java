/*
 * Persistent group of users: a name, an optional responsible user, an optional group type, and a
 * member set stored through a join table. Members are added through addUtilisateur, which skips
 * duplicates. Both clear methods cut the responsible user down with its own clearForList. The list
 * variant drops the member collection, while the detail variant trims each member or drops an
 * empty list. The lazy getter means a later read of the members gets an empty list rather than
 * null.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;
import com.jalreria.framework.shared.info.interfaces.IClearDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.eclipse.persistence.annotations.Index;

@Entity
@Table(name = "cxs_groupeUtilisateur")
public class CxsGroupeUtilisateurInfo implements Serializable, ICXInfo, IClearDetails {
	
	private static final long serialVersionUID = 1L;
	
	public static final String RECH_GROUPES_UTI = "groupesUti";

	/**
	 * Ids come from the cxs_pkvalues row keyed GroupeUtilisateur_id; allocationSize 1 makes each
	 * new group take the next single value from that row.
	 */
	@Id
	@GeneratedValue(generator = "GroupeUtilisateur_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "GroupeUtilisateur_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "GroupeUtilisateur_id", allocationSize = 1, initialValue = 1)
	@Column(name = "GRU_ID", nullable = false)
	private Integer id;
	
	@Column(name = "GRU_NOM", length = 50)
	@Index(name = "GRU_NOM")
	private String nom;
	
	@ManyToOne(optional = true)
	@JoinColumn(name = "GRU_UTI_ID")
	private CxsUtilisateurInfo responsable;

	@ManyToOne(optional = true)
	@JoinColumn(name = "GRU_GRT_ID")
	private CxsGroupeTypeInfo cxsGroupeType;
	
	/**
	 * There is no mappedBy here, so this side owns the association, and edits to this collection
	 * are what the provider writes to cxs_groupeUti_uti.
	 */
	@ManyToMany
	@JoinTable(name = "cxs_groupeUti_uti", joinColumns = @JoinColumn(name = "GRU_ID"), inverseJoinColumns = @JoinColumn(name = "UTI_ID"))
	private Collection<CxsUtilisateurInfo> utilisateurs;

	/**
	 * Copies name, responsible user and type only; id and members stay as they are, and the
	 * related objects are shared by reference, not cloned.
	 */
	public void initFrom(CxsGroupeUtilisateurInfo copyMe) {
		setNom(copyMe.getNom());
		setResponsable(copyMe.getResponsable());
		setCxsGroupeType(copyMe.getCxsGroupeType());
	}
	
	/**
	 * The check goes through contains and so through the user's equals; adding the same member
	 * twice leaves one entry.
	 */
	public void addUtilisateur(CxsUtilisateurInfo utilisateur) {
		if (!getUtilisateurs().contains(utilisateur)) {
			getUtilisateurs().add(utilisateur);
		}
	}
	
	@Override
	public void clearForList() {
		if (getResponsable() != null) {
			getResponsable().clearForList();
		}
		// The member list is discarded here, and getUtilisateurs hands back a new empty list on
		// the next read.
		utilisateurs = null;
	}

	@Override
	public void clearForDetail() {
		if (getResponsable() != null) {
			getResponsable().clearForList();
		}
		
		// Members are trimmed one by one and gathered into a fresh ArrayList. An empty member list
		// is dropped to null instead, which getUtilisateurs turns back into a new empty list on
		// the next read.
		if (getUtilisateurs().size() > 0) {
			final Collection<CxsUtilisateurInfo> newUtilisateurs = new ArrayList<CxsUtilisateurInfo>();
			for (final CxsUtilisateurInfo utilisateurInfo : getUtilisateurs()) {
				utilisateurInfo.clearForList();
				newUtilisateurs.add(utilisateurInfo);
			}
			setUtilisateurs(newUtilisateurs);
		} else {
			utilisateurs = null;
		}
	}

	@Override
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

	public CxsUtilisateurInfo getResponsable() {
		return responsable;
	}

	public void setResponsable(CxsUtilisateurInfo responsable) {
		this.responsable = responsable;
	}

	public Collection<CxsUtilisateurInfo> getUtilisateurs() {
		if (utilisateurs == null) {
			utilisateurs = new ArrayList<CxsUtilisateurInfo>();
		}
		return utilisateurs;
	}

	public void setUtilisateurs(Collection<CxsUtilisateurInfo> utilisateurs) {
		this.utilisateurs = utilisateurs;
	}

	public CxsGroupeTypeInfo getCxsGroupeType() {
		return cxsGroupeType;
	}

	public void setCxsGroupeType(CxsGroupeTypeInfo cxsGroupeType) {
		this.cxsGroupeType = cxsGroupeType;
	}
	
	
}
