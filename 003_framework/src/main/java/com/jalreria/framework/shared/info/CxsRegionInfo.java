/*
 * Region entity stored in cxs_region_codes: a named, ordered region that belongs to one country,
 * with ids from the shared cxs_pkvalues counter table. initFrom copies the editable values from
 * another instance onto this one without touching its id, so the target keeps its own identity.
 */
package com.jalreria.framework.shared.info;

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

import org.eclipse.persistence.annotations.Index;

@Entity()
@Table(name = "cxs_region_codes")
public class CxsRegionInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Ids come from the cxs_pkvalues row keyed CxsRegion_id, starting at 1 and taken one at a
	 * time.
	 */
	@Id
	@GeneratedValue(generator="CxsRegion_GEN", strategy= GenerationType.TABLE)
	@TableGenerator(name="CxsRegion_GEN", table="cxs_pkvalues", pkColumnName="PK_NAME", valueColumnName="PK_VALUE", pkColumnValue="CxsRegion_id", allocationSize=1, initialValue=1)
	@Column(name="REG_ID", nullable = false)
	private Integer id;
	
	/**
	 * Capped at 40 characters, required, and indexed under the name REG_NOM through the
	 * EclipseLink Index annotation.
	 */
	@Column(name="REG_NOM", length = 40, nullable = false)
        @Index(name="REG_NOM")
	private String nom;
        
        /**
         * Starts at 0 on every new instance, including those built with the three-argument
         * constructor, which does not set it.
         */
        @Column(name="REG_ORDER")
        private Integer order = 0;
        
        /**
         * Mandatory country link stored in REG_COU_ID; optional=false makes the provider refuse to
         * save a region without a country.
         */
        @ManyToOne(optional = false)
        @JoinColumn(name="REG_COU_ID")
        private CxsCountryInfo cxsCountry;
         
        public CxsRegionInfo() {
            
        }
	
	public CxsRegionInfo(Integer id, String nom, CxsCountryInfo cxsCountry) {
		this.id = id;
		this.nom = nom;
                this.cxsCountry = cxsCountry;
	}
	
	/**
	 * Copies nom, order and country but not id, and the country is shared by reference rather than
	 * duplicated. Passing null throws a NullPointerException.
	 */
	public void initFrom(CxsRegionInfo copyMe) {
		setNom(copyMe.getNom());
                setOrder(copyMe.getOrder());
                setCxsCountry(copyMe.getCxsCountry());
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

    /**
     * @return the order
     */
    public Integer getOrder() {
        return order;
    }

    /**
     * @param order the order to set
     */
    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * @return the country
     */
    public CxsCountryInfo getCxsCountry() {
        return cxsCountry;
    }

    /**
     * @param country the country to set
     */
    public void setCxsCountry(CxsCountryInfo country) {
        this.cxsCountry = country;
    }
	
}
