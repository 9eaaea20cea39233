package com.jalreria.framework.shared.info.interfaces;

import com.jalreria.framework.shared.info.CxuDynamicValuesInfo;

/**
 * Declares an Integer id and a getter and setter pair for the object's CxuDynamicValuesInfo
 * holder.
 */
public interface IHasDynamicValues
{
	public Integer getId();

	/**
	 * @return the dynamic values
	 */
	public CxuDynamicValuesInfo getDynamicValues();

	/**
	 * @see #getDynamicValues
	 */
	public void setDynamicValues(CxuDynamicValuesInfo dynamicValues);
}
