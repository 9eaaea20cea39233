package com.jalreria.framework.web.servlets;

import java.util.Arrays;

/**
 * Utilitaires des servlets de fichiers (en-tetes http).
 */
public class FileServlet {

	/**
	 * @param acceptHeader en-tete Accept ou Accept-Encoding, ex. "gzip, deflate;q=0.5"
	 * @param toAccept valeur cherchee, ex. "gzip"
	 * @return vrai si l'en-tete accepte la valeur (ou toutes les valeurs du meme type, ou toutes)
	 */
	public static boolean accepts(String acceptHeader, String toAccept) {
		String[] acceptValues = acceptHeader.split("\\s*(,|;)\\s*");
		Arrays.sort(acceptValues);
		return Arrays.binarySearch(acceptValues, toAccept) > -1
				|| Arrays.binarySearch(acceptValues, toAccept.replaceAll("/.*$", "/*")) > -1
				|| Arrays.binarySearch(acceptValues, "*/*") > -1;
	}
}
