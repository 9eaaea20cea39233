/*
 * A JPA entity holds the settings of one numbered value in cxs_compteur: a field name, prefix,
 * suffix, digit width and counter, plus a stored next-value string. generateNextValue formats the
 * current counter from these settings. It neither increments the counter nor writes nextValue, so
 * callers do both. The getters supply defaults when the columns are null, with 2 digits and a
 * counter of 1.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "cxs_compteur")
public class CxsCompteurInfo implements Serializable, ICXInfo {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "CxsCompteur_GEN")
    @TableGenerator(name = "CxsCompteur_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsCompteur_id", allocationSize = 1, initialValue = 1)
    @Column(name = "CPT_ID", nullable = false)
    private Integer id;

    @Column(name = "CPT_FIELD_NAME", length = 100)
    private String fieldName;

    @Column(name = "CPT_PREFIX", length = 50)
    private String prefix;

    @Column(name = "CPT_SUFFIX", length = 50)
    private String suffix;
    
    @Column(name = "CPT_DIGITS")
    private Integer digits;
    
    @Column(name = "CPT_COMPTEUR")
    private Integer compteur;

    /**
     * A separate stored string that generateNextValue never fills in. Callers decide when to store
     * its result here.
     */
    @Column(name = "CPT_NEXT_VALUE", length = 50)
    private String nextValue;


    /**
     * Builds prefix, then the zero-padded counter, then suffix. For example, prefix "F-", digits 4
     * and counter 42 give "F-0042". With all columns null it gives "01". A counter longer than the
     * width is neither padded nor cut, so digits 2 and counter 123 give "123".
     */
    public String generateNextValue() {

   		final StringBuilder sb = new StringBuilder(); 
   		
   		if (prefix != null)
   			sb.append(this.prefix);
   		

   		// Reads through getCompteur rather than the field, so a null counter formats as 1.
   		final String strValue = String.valueOf(getCompteur());

   		// left-pad the counter with zeros up to the configured number of digits
   		for (int i=0; i< getDigits() - strValue.length(); i++)
   			sb.append("0");
   		
   		sb.append(strValue);
   		
   		if (suffix != null)
   			sb.append(this.suffix);
   		
		return sb.toString();
    }

    @Override
	public Integer getId() {
	return id;
    }

    public void setId(Integer id) {
	this.id = id;
    }

    public String getFieldName() {
	return fieldName;
    }

    public void setFieldName(String fieldName) {
	this.fieldName = fieldName;
    }

    public String getPrefix() {
	return prefix;
    }

    public void setPrefix(String prefix) {
	this.prefix = prefix;
    }

    public String getSuffix() {
	return suffix;
    }

    public void setSuffix(String suffix) {
	this.suffix = suffix;
    }

    /**
     * A null column defaults to a width of two digits.
     */
    public Integer getDigits() {
	return digits == null ? 2 : digits;
    }

    public void setDigits(Integer digits) {
	this.digits = digits;
    }

    public String getNextValue() {
	return nextValue;
    }

    public void setNextValue(String nextValue) {
	this.nextValue = nextValue;
    }

    /**
     * A null column defaults to 1, and setCompteur(null) restores that default.
     */
    public Integer getCompteur() {
    	return compteur == null ? 1 : compteur;
    }

    public void setCompteur(Integer compteur) {
    	this.compteur = compteur;
    }
}
