package com.jalreria.framework.shared.info.interfaces;

import java.util.Date;
import java.util.Map;

/**
 * Declares license data: a map of record limits from String keys to Integer values, owner and
 * generator names, expiry and creation dates, options and value strings, and an Integer
 * skip-activation setting. Every value except the record-limit map has a setter.
 */
public interface ILicense {

	public Map<String, Integer> getMaxRecords();

	public String getOwner();

	public void setOwner(String owner);

	public String getGeneratedBy();

	public void setGeneratedBy(String generatedBy);

	public Date getExpiryDate();

	public void setExpiryDate(Date expiryDate);

	public String getOptions();

	public void setOptions(String options);

	public Date getCreatedDate();

	public void setCreatedDate(Date createdDate);

	public String getValue();

	public void setValue(String value);

	public Integer getSkipActivation();

	/**
	 * @see #getSkipActivation()
	 */
	public void setSkipActivation(Integer step);

}
