/*
 * Keeps one async service proxy, created with GWT.create, for each of five remote services in
 * static fields, so every later caller of a getter gets the same instance. Each getter builds its
 * proxy on first use, and clearAll nulls all five fields so that the next getter call builds a
 * fresh one.
 */
package com.jalreria.framework.client.business;

import com.google.gwt.core.client.GWT;

/**
 * Objectif : Services proposes.
 */
public class CXServicesUtils
{

	/**
	 * Drops every cached proxy; code already holding a reference keeps its old instance, and only
	 * later getter calls receive a new one.
	 */
	public static void clearAll()
	{
		cxuConnectionService = null;
		cxPreferenceService = null;
		cxuImportService = null;
		cxuUtilsService = null;
		departementService = null;
	}

	private static CxuConnectionServicesAsync cxuConnectionService = null;

	public static CxuConnectionServicesAsync getConnectionService()
	{
		if (cxuConnectionService == null)
		{
			cxuConnectionService = (CxuConnectionServicesAsync) GWT.create(CxuConnectionServices.class);
		}
		return cxuConnectionService;
	}

	private static CxuUtilsServiceAsync cxuUtilsService = null;

	public static CxuUtilsServiceAsync getUtilsService()
	{
		if (cxuUtilsService == null)
		{
			cxuUtilsService = (CxuUtilsServiceAsync) GWT.create(CxuUtilsService.class);
		}
		return cxuUtilsService;
	}

	private static CxsProfilPreferenceServiceAsync cxPreferenceService = null;

	public static CxsProfilPreferenceServiceAsync getPreferenceService()
	{
		if (cxPreferenceService == null)
		{
			cxPreferenceService = (CxsProfilPreferenceServiceAsync) GWT.create(CxsProfilPreferenceService.class);
		}
		return cxPreferenceService;
	}

	private static CxuImportServicesAsync cxuImportService = null;

	public static CxuImportServicesAsync getImportService()
	{
		if (cxuImportService == null)
		{
			cxuImportService = (CxuImportServicesAsync) GWT.create(CxuImportServices.class);
		}
		return cxuImportService;
	}

	/**
	 * Holds the state-service proxy under this field name; getDepartementService is its only
	 * getter.
	 */
	private static CxsStateServiceAsync departementService = null;

	public static CxsStateServiceAsync getDepartementService()
	{
		if (departementService == null)
		{
			departementService = (CxsStateServiceAsync) GWT.create(CxsStateService.class);
		}
		return departementService;
	}
}
