/*
 * Persistent local record with identifiers, floor, description, image name and dimensions, a
 * required building, an optional type and an optional service. Several transient fields carry
 * counts and dynamic values that are filled through their setters and never stored. Both clear
 * methods trim the building and the service via their own clearForList. getCompleteName builds a
 * display label from number, floor, building and the building's site.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;
import com.jalreria.framework.shared.info.interfaces.IClearDetails;
import com.jalreria.framework.shared.info.interfaces.IHasDynamicValues;
import com.jalreria.framework.shared.info.interfaces.IHasImage;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Index;

@Entity
@Table(name = "cxs_local")
public class CxsLocalInfo implements Serializable, ICXInfo, IClearDetails, IHasDynamicValues, IHasImage {
	
	private static final long serialVersionUID = 1L;

	/**
	 * The five codes below are distinct ints from 0 through 4, grouped under this key.
	 */
	public static final String RECH_TEMP = "temp";
	public static final int TEMP_NON_TROUVES = 0;
	public static final int TEMP_SORTIS = 1;
	public static final int TEMP_TRANSIT = 2;
	public static final int TEMP_PRET = 3;
	public static final int TEMP_NON_RETOURNES = 4;

	@Id
	@GeneratedValue(generator = "CxsLocal_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsLocal_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsLocal_id", allocationSize = 1, initialValue = 1)
	@Column(name = "LOC_ID", nullable = false)
	private Integer id;
	
	@Column(name = "LOC_NUMERO", length = 50)
    @Index(name = "LOC_NUMERO")
	private String numero;
	
	@Column(name = "LOC_CODE", length = 15)
    @Index(name = "LOC_CODE")
	private String codeGeo;
	
	@Column(name = "LOC_DESCRIPTION", length = 250)
	private String description;
	
	@Column(name = "LOC_ETAGE", length = 15)
	private String etage;
	
	@Column(name = "LOC_IMAGE", length = 50)
	private String image;
	
	/**
	 * Length, width and surface are stored independently; nothing here derives surface from the
	 * other two, so each must be set on its own.
	 */
	@Column(name = "LOC_LONG")
	private Double longueur;

	@Column(name = "LOC_LARG")
	private Double largeur;
	
	@Column(name = "LOC_SURFACE")
	private Double surface;
	
	@Column(name = "LOC_MAX_PEOPLE")
	private Integer maxPeople;
	
	/**
	 * Required at the mapping level; the clear methods and getCompleteName still null-check it,
	 * which covers instances that have no building yet.
	 */
	@ManyToOne(optional = false)
	@JoinColumn(name = "LOC_BAT_ID")
	private CxsBatimentInfo cxsBatiment;
	
	@ManyToOne(optional = true)
	@JoinColumn(name = "LOC_LOT_ID")
	private CxsLocalTypeInfo cxsLocalType;
	
	@ManyToOne(optional = true)
	@JoinColumn(name = "LOC_SER_ID")
	private CxsServiceInfo cxsService;
	
	/**
	 * Transient: not mapped to any column, so it is absent after a reload until code that loads
	 * the entity sets it.
	 */
	@Transient
	private CxuDynamicValuesInfo dynamicValues;
	
	@Transient
	private Integer nbUtilisateurs;

	// Nombre de services associés à ce local
	@Transient
	private int nbServices;
	
	/**
	 * These counts are Integer, so an unset value reads null, whereas nbServices is a primitive
	 * int and reads 0 until set.
	 */
	@Transient
	private Integer nbContratsEnCours;
	
	@Transient
	private Integer nbDemandesEnCours;
	
	/**
	 * Trims the building and service graphs with their own clearForList; the local's own fields
	 * and its type are left intact.
	 */
	@Override
	public void clearForList() {
		if (getCxsBatiment() != null) {
			getCxsBatiment().clearForList();
		}
		if (getCxsService() != null) {
			getCxsService().clearForList();
		}
	}
	
	/**
	 * Does exactly what clearForList does: only the building and the service are trimmed.
	 */
	@Override
	public void clearForDetail() {
		if (getCxsBatiment() != null) {
			getCxsBatiment().clearForList();
		}
		if (getCxsService() != null) {
			getCxsService().clearForList();
		}
	}

	/**
	 * Computed on each call and not stored. With numero "101", etage "2", building "A" on site
	 * "Nord" it gives "101 / 2 / A / Nord". The first " / " is appended unconditionally, so with
	 * no number, floor or building the result is " / ". The site part appears only when a building
	 * is set.
	 */
	@Transient
	public String getCompleteName() {
		final StringBuilder sbCompleteName = new StringBuilder();
		
		if (getNumero() != null) {
			sbCompleteName.append(getNumero());
		}
		
		sbCompleteName.append(" / ");
		
		if (getEtage() != null) {
			sbCompleteName.append(getEtage());
		}
		
		if (getCxsBatiment() != null) {
			sbCompleteName.append(" / ").append(getCxsBatiment().getNom());
			
			if (getCxsBatiment().getCxsSite() != null) {
				sbCompleteName.append(" / ").append(getCxsBatiment().getCxsSite().getNom());
			}
		}
		
		return sbCompleteName.toString();
	}
	
	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getCodeGeo() {
		return codeGeo;
	}

	public void setCodeGeo(String codeGeo) {
		this.codeGeo = codeGeo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEtage() {
		return etage;
	}

	public void setEtage(String etage) {
		this.etage = etage;
	}

	public CxsBatimentInfo getCxsBatiment() {
		return cxsBatiment;
	}

	public void setCxsBatiment(CxsBatimentInfo cxsBatiment) {
		this.cxsBatiment = cxsBatiment;
	}

	public Double getLongueur() {
		return longueur;
	}

	public void setLongueur(Double longueur) {
		this.longueur = longueur;
	}

	public Double getLargeur() {
		return largeur;
	}

	public void setLargeur(Double largeur) {
		this.largeur = largeur;
	}

	public Double getSurface() {
		return surface;
	}

	public void setSurface(Double surface) {
		this.surface = surface;
	}

	public CxsLocalTypeInfo getCxsLocalType() {
		return cxsLocalType;
	}

	public void setCxsLocalType(CxsLocalTypeInfo cxsLocalType) {
		this.cxsLocalType = cxsLocalType;
	}

	public Integer getMaxPeople() {
		return maxPeople;
	}

	public void setMaxPeople(Integer maxPeople) {
		this.maxPeople = maxPeople;
	}
	
	public Integer getNbUtilisateurs() {
		return nbUtilisateurs;
	}

	public void setNbUtilisateurs(Integer nbUtilisateurs) {
		this.nbUtilisateurs = nbUtilisateurs;
	}

	public int getNbServices() {
		return nbServices;
	}

	public void setNbServices(int nbServices) {
		this.nbServices = nbServices;
	}

	@Override
	public CxuDynamicValuesInfo getDynamicValues() {
		return dynamicValues;
	}

	@Override
	public void setDynamicValues(CxuDynamicValuesInfo dynamicValues) {
		this.dynamicValues = dynamicValues;
	}

	@Override
	public String getImage() {
		return image;
	}

	@Override
	public void setImage(String image) {
		this.image = image;
	}

	public Integer getNbContratsEnCours() {
		return nbContratsEnCours;
	}

	public void setNbContratsEnCours(Integer nbContratsEnCours) {
		this.nbContratsEnCours = nbContratsEnCours;
	}

	public Integer getNbDemandesEnCours() {
		return nbDemandesEnCours;
	}

	public void setNbDemandesEnCours(Integer nbDemandesEnCours) {
		this.nbDemandesEnCours = nbDemandesEnCours;
	}

	public CxsServiceInfo getCxsService() {
		return cxsService;
	}

	public void setCxsService(CxsServiceInfo cxsService) {
		this.cxsService = cxsService;
	}
	
}
