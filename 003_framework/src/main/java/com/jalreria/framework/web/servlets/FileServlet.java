package com.jalreria.framework.web.servlets;

/**
 * Utilitaires des servlets de fichiers (en-tetes http).
 */
public class FileServlet {

	/**
	 * @param acceptHeader en-tete Accept-Encoding, ex. "gzip, deflate;q=0.5"
	 * @param toAccept codage cherche, ex. "gzip"
	 * @return vrai si l'en-tete nomme ce codage ou "*"
	 */
	public static boolean accepts(String acceptHeader, String toAccept) {
		// A null header throws NullPointerException. Each entry is cut at ';' and trimmed, so
		// "deflate;q=0.5" compares as "deflate".
		for (String value : acceptHeader.split(",")) {
			String coding = value.split(";")[0].trim();
			if (coding.equalsIgnoreCase(toAccept) || "*".equals(coding))
				return true;
		}
		return false;
	}
}
