package com.jalreria.framework.client.data;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Classe gérant l'aide en ligne
 *
 *
 */
public class CxfHelpSystem {

	/** Page d'aide pour l'évaluation des formules génériques */
	public static final String EVAL_PAGE = "CX_EVAL";
	/** Page d'aide pour le cron trigger */
	public static final String CRON_PAGE = "CX_CRON";

	/**
	 * A later addPage call for the same view ID replaces the earlier entry instead of adding a
	 * second one.
	 */
	private static Map<String, String> helpPages = new LinkedHashMap<String, String>();
	
	static {
		//----------------------------------------------------
		//Définition des pages utiles

		//Page PMR : cx_accessibility.pdf
		addPage("cxfAccessibility", "cx_accessibility.pdf");
		
		//Page Evaluation des formules : cx_evaluateur_des_formules.pdf
		addPage("cxsNumerotationAuto", "cx_evaluateur_des_formules.pdf");
		addPage("cxsAlertGenerator", "cx_evaluateur_des_formules.pdf");
		addPage("cxsMailType", "cx_evaluateur_des_formules.pdf");
		
		// The formula help is registered under its own constant as well, so it can be shown
		// without a screen ID.
		addPage(EVAL_PAGE, "cx_evaluateur_des_formules.pdf");
		//Page formule cron trigger : cx_cron_trigger.pdf
		addPage(CRON_PAGE, "cx_cron_trigger.pdf");
	}
	
	/**
	 * Ajout une page d'aide en ligne
	 * @param viewID ID de la vue
	 * @param docPDF PDF servant de doc
	 */
	public static void addPage(String viewID, String docPDF) {
		helpPages.put(viewID, docPDF);
	}

	/**
	 * Ajout une page d'aide en ligne
	 * @param viewID ID de la vue
	 * @param docPDF PDF servant de doc
	 * @param page page PDF
	 */
	public static void addPage(String viewID, String docPDF, int page) {
		// For example, a page of 3 stores the name followed by "#page=3", which asks the PDF
		// viewer to open at that page.
		helpPages.put(viewID, docPDF + "#page=" + page);
	}

	/**
	 * Indique s'il y a une page d'aide pour cet ID
	 * 
	 * @param viewID
	 *          ID de la vue
	 * @return vrai s'il y a une page d'aide
	 */
	public static boolean hasPage(String viewID) {
		return helpPages.containsKey(viewID);
	}

	/**
	 * Donne l'URL de la page d'aide
	 * @param viewID ID de la vue
	 * @return URL de la page d'aide
	 */
	public static String getPageURL(String viewID) {
		// Unknown IDs give null rather than a URL to a missing file.
		if (!hasPage(viewID))
			return null;

		// The stored file name is resolved against the doc folder under the module base URL.
		return GWT.getModuleBaseURL() + "doc/" + helpPages.get(viewID);
	}
	
	/**
	 * Affiche la page d'aide
	 * @param viewID ID de la vue
	 */
	public static void showHelpPage(String viewID) {
		// The check comes first so that an unknown ID never opens a window with a null URL.
		if (!hasPage(viewID))
			return;
		Window.open(getPageURL(viewID), "_blank", "");
	}
}
