/*
 * Persistent local type with a unique required name and an optional image name; initFrom copies
 * only the name, so the image and the id keep their current values.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;
import com.jalreria.framework.shared.info.interfaces.IHasImage;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.eclipse.persistence.annotations.Index;

@Entity
@Table(name = "cxs_local_type")
public class CxsLocalTypeInfo implements Serializable, ICXInfo, IHasImage {

	private static final long serialVersionUID = 1L;

	/**
	 * Ids are taken one at a time from the cxs_pkvalues row keyed CxsLocalType_id.
	 */
	@Id
	@GeneratedValue(generator = "CxsLocalType_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsLocalType_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsLocalType_id", allocationSize = 1, initialValue = 1)
	@Column(name = "LOT_ID", nullable = false)
	private Integer id;

	/**
	 * Limited to 30 characters; the unique index makes the database reject two types with the same
	 * name.
	 */
	@Column(name = "LOT_NOM", length = 30, nullable = false)
	@Index(name = "LOT_NOM", unique = true)
	private String nom;
	
	/**
	 * Holds an image name of up to 50 characters, exposed through the IHasImage accessors.
	 */
	@Column(name = "LOT_IMAGE", length = 50)
	private String image;

	public void initFrom(CxsLocalTypeInfo copyMe) {
		setNom(copyMe.getNom());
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

	@Override
	public String getImage() {
		return image;
	}

	@Override
	public void setImage(String image) {
		this.image = image;
	}
	
	
}
