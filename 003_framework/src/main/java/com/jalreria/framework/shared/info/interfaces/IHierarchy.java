package com.jalreria.framework.shared.info.interfaces;

/**
 * Declares a node with an Integer id, a details string and a parent. getParent returns an
 * IHierarchy, while setParent takes the OBJInfo type parameter.
 */
public interface IHierarchy<OBJInfo> {

	public Integer getId();

	public void setId(Integer id);

	public String getHierarchyDetails();

	public IHierarchy<OBJInfo> getParent();

	public void setParent(OBJInfo OBJInfo);


}
