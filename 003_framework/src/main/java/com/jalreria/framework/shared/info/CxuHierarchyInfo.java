package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;

import java.io.Serializable;

/**
 * One node of an organisation chart sent to the client: the id, name and image of an object and
 * its parent node (null for a root); the parent may hold only its id.
 */
public class CxuHierarchyInfo implements Serializable, ICXInfo {
	private static final long serialVersionUID = 1L;

	private Integer id;

	private String nom;

	private String image;

	/**
	 * Points back up the chain towards a root whose parent is null. Serialising a node also
	 * serialises every ancestor held here.
	 */
	private CxuHierarchyInfo parent;

	public CxuHierarchyInfo() {
		super();
	}

	/**
	 * Implements ICXInfo.
	 */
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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public CxuHierarchyInfo getParent() {
		return parent;
	}

	public void setParent(CxuHierarchyInfo parent) {
		this.parent = parent;
	}
}
