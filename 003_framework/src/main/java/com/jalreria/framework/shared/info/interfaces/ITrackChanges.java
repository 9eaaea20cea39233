package com.jalreria.framework.shared.info.interfaces;

import java.util.Date;

/**
 * This interface is an extension of ITrackCreateChanges and support 
 * event for last updating an object.
 * So all methods of the interface ITrackCreateChanges are also implemented by the last interface.
 */
public interface ITrackChanges extends ITrackCreateChanges {


	/**
	 * Updater name, id and date are kept apart and should be set together on each update.
	 */
	public String getLastUpdatedBy();

	public Integer getLastUpdatedById();

	public Date getLastUpdatedDate();

	public void setLastUpdatedBy(String lastUpdatedBy);
	
	public void setLastUpdatedById(Integer lastUpdatedById);

	public void setLastUpdatedDate(Date lastUpdatedDate);

}
