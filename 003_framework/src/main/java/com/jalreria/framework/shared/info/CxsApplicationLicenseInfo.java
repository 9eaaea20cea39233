/*
 * A JPA entity holds one row of the cxs_application_license table: owner, creator, expiry date,
 * options, key, value, creation timestamp and an activation flag stored as an integer. The id
 * comes from a table generator over cxs_pkvalues. Two maps, one of limits and one of current
 * counts, are held only in memory. They are created on first access and are never written to the
 * database. Copying between instances goes through initFrom. The activation flag can be set as a
 * Boolean or as a raw Integer, and is read back as a Boolean.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ILicense;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Index;

@Entity
@Table(name = "cxs_application_license")
public class CxsApplicationLicenseInfo implements Serializable, ILicense {

    private static final long serialVersionUID = 1L;
    public static final String CLE_STANDARD_FREE = "MARIAGE100";

    public static final String MAX_PARTICIPANTS = "maxParticipants";
    public static final String MAX_ATELIER = "maxAtelier";
    /**
     * The only stored integer that isSkipActivation reads as true. Any other value, null included,
     * reads as false.
     */
    public static final Integer SKIP_ACTIVATION = 1024;

    /**
     * The id is taken from the shared cxs_pkvalues table, in the row whose PK_NAME is
     * CxsApplicationLicense_id. With allocationSize 1, each insert reads and bumps that row once,
     * with no preallocated block.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "CxsApplicationLicense_GEN")
    @TableGenerator(name = "CxsApplicationLicense_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsApplicationLicense_id", allocationSize = 1, initialValue = 1)
    @Column(name = "APP_ID", nullable = false)
    private Integer id;

    @Column(name = "APP_OWNER", length = 100, nullable = false)
    @Index(name = "APP_OWNER")
    private String owner;

    @Column(name = "APP_GENERATED_BY", length = 25)
    @Index(name = "APP_GENERATED_BY")
    private String generatedBy;

    @Column(name = "APP_EXPIRYDATE")
    @Temporal(TemporalType.DATE)
    private Date expiryDate;

    @Column(name = "APP_OPTIONS", length = 250)
    private String options;

    @Column(name = "APP_LICENSEKEY", length = 128)
    private String licenseKey;

    @Column(name = "APP_VALUE", length = 1000)
    private String value;
    
    @Column(name = "APP_CREATED_DATE")
    @Temporal(TemporalType.TIMESTAMP)    
    private Date createdDate;
    
    @Column(name = "APP_SKIP_ACTIVATION")
    private Integer skipActivation;
    
    /**
     * Transient, so it is never saved and is null again after a load or deserialisation until
     * getMaxRecords recreates it.
     */
    @Transient
    private Map<String, Integer> maxRecords;
    
    @Transient
    private Map<String, Integer> currentRecords;
        
    /**
     * Copies only owner, expiry date, created date, key and value. It leaves the target's id,
     * generatedBy, options, skipActivation and both transient maps untouched, so a copy made this
     * way keeps its own identity.
     */
    public void initFrom(CxsApplicationLicenseInfo copyMe) {

        setOwner(copyMe.getOwner());
        setExpiryDate(copyMe.getExpiryDate());
        setCreatedDate(copyMe.getCreatedDate());
        setLicenseKey(copyMe.getLicenseKey());
        setValue(copyMe.getValue());
    }

    public boolean isSkipActivation() {
    	// Compares by value rather than by reference, so a loaded Integer 1024 matches even when
    	// it is a different boxed object. For example, a stored 1024 gives true, while 1 or null
    	// gives false.
    	if (skipActivation != null && skipActivation.compareTo(SKIP_ACTIVATION) == 0)
    		return true;
    	
    	return false;
    }
    
    public void setSkipActivation(Boolean bSkipActivation) {
    	// The Boolean is unboxed, so the argument must not be null. True stores 1024 and false
    	// stores 0.
    	skipActivation = bSkipActivation ? SKIP_ACTIVATION : 0;
    }
    
   
        public Integer getId() {
                return id;
        }

        public void setId(Integer id) {
                this.id = id;
        }

    @Override
	public String getOwner() {
        return owner;
    }

    @Override
	public void setOwner(String owner) {
        this.owner = owner;
    }

    @Override
	public Date getExpiryDate() {
        return expiryDate;
    }

    @Override
	public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    @Override
	public String getValue() {
        return value;
    }

    @Override
	public void setValue(String value) {
        this.value = value;
    }
    
    @Override
	public Map<String, Integer> getMaxRecords() {
    	// Lazily creating the map lets callers put entries without a null check. The returned map
    	// is the live field, so changes to it show on this instance.
    	if (maxRecords == null)
    		maxRecords = new HashMap<String, Integer>();    	
    	
		return maxRecords;
	}

	public void setMaxRecords(Map<String, Integer> maxRecords) {
		this.maxRecords = maxRecords;
	}

	@Override
	public String getOptions() {
		return options;
	}

	@Override
	public void setOptions(String options) {
		this.options = options;
	}

	/**
	 * Same lazy creation as getMaxRecords, and the caller receives the live map.
	 */
	public Map<String, Integer> getCurrentRecords() {
		if (currentRecords == null)
			currentRecords = new HashMap<String, Integer>();
		
		return currentRecords;
	}

	public void setCurrentRecords(Map<String, Integer> currentRecords) {
		this.currentRecords = currentRecords;
	}

	@Override
	public Date getCreatedDate() {
		return createdDate;
	}

	@Override
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	@Override
	public String getGeneratedBy() {
		return generatedBy;
	}

	@Override
	public void setGeneratedBy(String generatedBy) {
		this.generatedBy = generatedBy;
	}

	@Override
	public Integer getSkipActivation() {
		return skipActivation;
	}

	/**
	 * Stores any integer as given. Only 1024 will later read as true through isSkipActivation.
	 */
	@Override
	public void setSkipActivation(Integer skipActivation) {
		this.skipActivation = skipActivation;
	}
}
