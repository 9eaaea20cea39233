package com.jalreria.framework.shared.info.interfaces;

import java.util.Date;

/**
 * Declares who created an object, by name and Integer id, and when, each with a getter and a
 * setter; ITrackChanges extends it.
 */
public interface ITrackCreateChanges {


	public String getCreatedBy();

	public Integer getCreatedById();

	public Date getCreatedDate();

	public void setCreatedBy(String createdBy);
	
	public void setCreatedById(Integer createdById);

	public void setCreatedDate(Date date);

}
