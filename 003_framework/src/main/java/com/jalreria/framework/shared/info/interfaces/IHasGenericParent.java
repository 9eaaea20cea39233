package com.jalreria.framework.shared.info.interfaces;

/**
 * Declares a parent reference made of an Integer id and a String type, each with a getter and a
 * setter.
 */
public interface IHasGenericParent {

	public Integer getParentId();

	public void setParentId(Integer parentId);

	public String getParentType();

	public void setParentType(String parentType);

}
