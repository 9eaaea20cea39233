/*
 * Client-side data source for connection-profile records, copying the id, logon id, logon and
 * logout dates and remote IP between grid Records and CxsProfilConnexionInfo objects. One lazily
 * created instance is shared through getInstance, and the nested Factory destroys and clears it so
 * that the next request builds a new one. Field definitions are read from the "cxsProfilConnexion"
 * table description when the instance is constructed.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsProfilConnexionInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
public class CxsProfilConnexionDS extends CxfGenericGwtRpcDataSource<CxsProfilConnexionInfo, CxsProfilConnexionServiceAsync> 
{
	public static final String PRC_ID = "cxsPrc_id";
	public static final String PRC_LOGON_ID = "cxsPrc_logonID";
	public static final String PRC_DATE_LOGON = "cxsPrc_dateLogon";
	public static final String PRC_DATE_LOGOUT = "cxsPrc_dateLogout";
	public static final String PRC_REMOTE_IP = "cxsPrc_remoteIP";

	
	/**
	 * Null until the first getInstance call, and null again after Factory.resetDS.
	 */
	private static CxsProfilConnexionDS instance;
	public static CxsProfilConnexionDS getInstance() 
	{
		if (instance == null) 
			instance = new CxsProfilConnexionDS("cxsProfilConnexionDS");
		return instance;
	}

	protected CxsProfilConnexionDS(String id) 
	{
		super(id);
		// Fields are generated once per instance, so a changed table description only shows up
		// after a reset.
		setTableFields(generateAllFields());
	}


	public static List<DataSourceField> generateAllFields() 
	{
		Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsProfilConnexion");
		return new ArrayList<>(generatedFieldsMap.values());
	}

	@Override
	public void copyTableMini(Record from, CxsProfilConnexionInfo to) 
	{
		if (from == null || to == null)
			return;
		// The id is copied only when present, so a record not yet saved leaves the info object's
		// id unchanged.
		if (from.getAttributeAsString(PRC_ID) != null)
			to.setId(from.getAttributeAsInt(PRC_ID));
		// The mini copy carries the logon id as well as the id, since the logon id is this
		// source's title attribute.
		to.setLogonID(from.getAttributeAsString(PRC_LOGON_ID));
	}

	@Override
	public void copyTableOnly(Record from, CxsProfilConnexionInfo to) 
	{
		if (from == null || to == null)
			return;
		if (from.getAttributeAsString(PRC_ID) != null)
			to.setId(from.getAttributeAsInt(PRC_ID));
		to.setLogonID(from.getAttributeAsString(PRC_LOGON_ID));
		// Each date is read and passed through validateDateTime only when its string form is
		// non-null; otherwise the info object's date is left unchanged.
		if (from.getAttributeAsString(PRC_DATE_LOGON) != null)
			to.setDateLogon(validateDateTime(from.getAttributeAsDate(PRC_DATE_LOGON)));
		if (from.getAttributeAsString(PRC_DATE_LOGOUT) != null)
			to.setDateLogout(validateDateTime(from.getAttributeAsDate(PRC_DATE_LOGOUT)));
		to.setRemoteIP(from.getAttributeAsString(PRC_REMOTE_IP));
	}

	@Override
	public void copyTableMini(CxsProfilConnexionInfo from, Record to) 
	{
		if (from == null || to == null)
			return;
		to.setAttribute(PRC_ID, from.getId());
		to.setAttribute(PRC_LOGON_ID, from.getLogonID());
	}

	@Override
	public void copyTableOnly(CxsProfilConnexionInfo from, Record to) 
	{
		if (from == null || to == null)
			return;

		to.setAttribute(PRC_ID, from.getId());
		to.setAttribute(PRC_LOGON_ID, from.getLogonID());
		to.setAttribute(PRC_DATE_LOGON, from.getDateLogon());
		to.setAttribute(PRC_DATE_LOGOUT, from.getDateLogout());
		to.setAttribute(PRC_REMOTE_IP, from.getRemoteIP());
	}

	@Override
	public CxsProfilConnexionInfo getNewDataObjectInstance() 
	{
		return new CxsProfilConnexionInfo();
	}
	
	@Override
	public CxsProfilConnexionServiceAsync getServiceAsync() 
	{
		return GWT.create(CxsProfilConnexionService.class);
	}

	@Override
	public String getCxObjectName() 
	{
		return "cxsProfilConnexion";
	}

	@Override
	public String getCxPKAttribute() 
	{
		return PRC_ID;
	}
	
	@Override
	public String getCxTitleAttribute() 
	{
		// Records are titled by logon id.
		return PRC_LOGON_ID;
	}
	
	@Override
	public ListGridRecord getNewRecordInstance()
	{
		return new ListGridRecord();
	}
	

	// ----------------------------------------------------------------
	// Factory pour création de l'instance si nécessaire
	// ----------------------------------------------------------------
	public static class Factory implements IDSFactory
	{
		@Override
		public void resetDS() 
		{
			// Does nothing when no instance exists; otherwise destroys it and clears the field so
			// the next getDS builds a fresh one.
			if(instance == null)
				return;
			instance.destroy();
			instance = null;
		}
		
		@Override
		public CxfGwtRpcDataSource getDS()
		{
			return getInstance();
		}
	}
}
