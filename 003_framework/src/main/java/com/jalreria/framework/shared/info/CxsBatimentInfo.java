/*
 * A JPA entity holds a building row of cxs_batiment. It must belong to a site, and may have a type
 * and an address. The address is cascaded with the building, while the type and the site are only
 * referenced. Dynamic values, surface and user count are transient fields filled in memory by
 * callers. getCompleteName builds a display label from the building name and its site name.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;
import com.jalreria.framework.shared.info.interfaces.IClearDetails;
import com.jalreria.framework.shared.info.interfaces.IHasAdresse;
import com.jalreria.framework.shared.info.interfaces.IHasDynamicValues;
import com.jalreria.framework.shared.info.interfaces.IHasImage;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Index;

@Entity
@Table(name = "cxs_batiment")
public class CxsBatimentInfo implements Serializable, ICXInfo, IClearDetails, IHasAdresse, IHasImage,
		IHasDynamicValues {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "CxsBatiment_GEN")
	@TableGenerator(name = "CxsBatiment_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsBatiment_id", allocationSize = 1, initialValue = 1)
	@Column(name = "BAT_ID", nullable = false)
	private Integer id;

	/**
	 * Required, and indexed under BAT_NOM for lookups by name.
	 */
	@Column(name = "BAT_NOM", length = 50, nullable = false)
	@Index(name = "BAT_NOM")
	private String nom;

	@Column(name = "BAT_TEL", length = 25)
	private String tel;

	@Column(name = "BAT_FAX", length = 25)
	private String fax;
	
	@Column(name = "BAT_IMAGE", length = 50)
	private String image;

	/**
	 * Starts at 0 on a new instance. A loaded row overwrites it with the column value, which may
	 * be null.
	 */
	@Column(name = "BAT_NBR_ETAGES")
	private Integer nbrEtages = 0;

	/**
	 * With CascadeType.ALL, persisting, merging or removing the building applies the same
	 * operation to its address row.
	 */
	@OneToOne(optional = true, cascade = CascadeType.ALL)
	@JoinColumn(name = "BAT_ADR_ID")
	private CxsAdresseInfo cxsAdresse;

	/**
	 * No cascade, so the type must already exist when the building is saved.
	 */
	@ManyToOne(optional = true)
	@JoinColumn(name = "BAT_BATT_ID")
	private CxsBatimentTypeInfo cxsBatimentType;

	/**
	 * optional=false makes the site mandatory for the mapping, and the entity cannot be persisted
	 * without one.
	 */
	@ManyToOne(optional = false)
	@JoinColumn(name = "BAT_SIT_ID")
	private CxsSiteInfo cxsSite;

	/**
	 * This field and the two below are not persisted. They are lost on reload unless set again.
	 */
	@Transient
	private CxuDynamicValuesInfo dynamicValues;

	@Transient
	private Double surface;

	@Transient
	private Integer nbUtilisateurs;

	/**
	 * Appends the site name only when a site is attached. For example, a name "A" with site "Nord"
	 * gives "A / Nord", and with no site it gives "A". A null name is appended by StringBuilder as
	 * the text "null".
	 */
	@Transient
	public String getCompleteName() {

		final StringBuilder sbCompleteName = new StringBuilder();

		sbCompleteName.append(getNom());

		if (getCxsSite() != null) {

			sbCompleteName.append(" / ");
			sbCompleteName.append(getCxsSite().getNom());
		}

		return sbCompleteName.toString();
	}

	@Override
	public void clearForList() {
	}

	@Override
	public void clearForDetail() {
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

	public Integer getNbrEtages() {
		return nbrEtages;
	}

	public void setNbrEtages(Integer nbrEtages) {
		this.nbrEtages = nbrEtages;
	}

	@Override
	public CxsAdresseInfo getCxsAdresse() {
		return cxsAdresse;
	}

	@Override
	public void setCxsAdresse(CxsAdresseInfo cxsAdresse) {
		this.cxsAdresse = cxsAdresse;
	}

	public CxsBatimentTypeInfo getCxsBatimentType() {
		return cxsBatimentType;
	}

	public void setCxsBatimentType(CxsBatimentTypeInfo cxsBatimentType) {
		this.cxsBatimentType = cxsBatimentType;
	}

	public CxsSiteInfo getCxsSite() {
		return cxsSite;
	}

	public void setCxsSite(CxsSiteInfo cxsSite) {
		this.cxsSite = cxsSite;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	@Override
	public String getImage() {
		return image;
	}

	@Override
	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * Returns only what a caller last set on this instance, because the value is never loaded from
	 * the database.
	 */
	public Double getSurface() {
		return surface;
	}

	public void setSurface(Double surface) {
		this.surface = surface;
	}

	public Integer getNbUtilisateurs() {
		return nbUtilisateurs;
	}

	public void setNbUtilisateurs(Integer nbUtilisateurs) {
		this.nbUtilisateurs = nbUtilisateurs;
	}

	/**
	 * The accessors come from IHasDynamicValues, and the value is held only in memory.
	 */
	@Override
	public CxuDynamicValuesInfo getDynamicValues() {
		return dynamicValues;
	}

	@Override
	public void setDynamicValues(CxuDynamicValuesInfo dynamicValues) {
		this.dynamicValues = dynamicValues;
	}

}
