package com.jalreria.framework.client;

import com.google.gwt.core.client.Duration;
import com.google.gwt.core.client.GWT;

/**
 * Client-side log that stores entries in the window array CXF_CLIENT_LOG instead of printing them.
 */
public class CxfClientLog {

	/**
	 * Evaluated once at class load; after that only setEnabled changes the flag.
	 */
	private static boolean logEnabled = "true".equals(_getEnabled());

	/**
	 * Teste l'etat d'activation des logs client.
	 *
	 * @return		etat d'activation des logs CLIENT
	 */
	public static boolean isLogEnabled() {
		return logEnabled;
	}

	/**
	 * Valide l'activation/desactivation d'une trace client. Des traces
	 * suplementaires sont alors "sauvegardees" dans le navigateur.
	 *
	 * @param logEnabled activation/desactivation d'une trace client
	 */
	public static void setEnabled(boolean logEnabled) {
		_setEnabled(logEnabled ? "true" : "false");
		// The browser console is updated before the Java flag.
		CxfClientLog.logEnabled = logEnabled;
	}

	public static void logDebug(String message) {
		if (logEnabled)
			logEvent(message, "DEBUG");
	}

	public static void logError(String message) {
		if (logEnabled)
			logEvent(message, "ERROR");
	}

	public static void logEvent(String aEventGroup, String aType) {
		// Each entry holds module, log name, message, time in milliseconds and type; the array
		// grows without limit.
		_logEvent(GWT.getModuleName(), "CXF_CLIENT_LOG", aEventGroup, Duration.currentTimeMillis(), aType);
	}

	/** Insere une entree dans la log */
	private static native void _logEvent(String moduleName, String logName, String aEventGroup, double aTime, String aType)
	/*-{
		if (!$wnd.CXF_CLIENT_LOG)
			$wnd.CXF_CLIENT_LOG = [];
		$wnd.CXF_CLIENT_LOG.push([moduleName, logName, aEventGroup, aTime, aType]);
	}-*/;

	/** Donne l'etat d'activation des logs (<code>true</code> ou <code>false</code> en string) */
	private static native String _getEnabled()
	/*-{
		var a = $wnd.console && ($wnd.console.log || $wnd.console.info);
		if (typeof a == 'string') {
			if (a.indexOf('log') == 0)
				return "true";
		}
		return "false";
	}-*/;

	/** Positionne l'etat d'activation des logs (<code>true</code> ou <code>false</code> en string) */
	private static native void _setEnabled(String aEnabled)	/*-{
		if (aEnabled == "true") {
			if (typeof $wnd.console.log != 'function')
				$wnd.console.log = console.info || function(m) { return; };
			else
				$wnd.console.log = $wnd.console.log;
		}
		else
			$wnd.console.log = function(m) { return; };

		if (typeof $wnd.console.info != 'function')
			$wnd.console.info = console.log || function(m) { return; };
		else
			$wnd.console.info = $wnd.console.info;
	}-*/;

	/** Donne un rapport específique de GWT */
	public static native String getGWTStats() /*-{
		if (typeof( $wnd.__gwtStatsEvents ) != 'undefined') {
			return $wnd.__gwtStatsEvents;
		} else {
			return null;
		}
	}-*/;

	/** Efface le rapport sur GWT */
	public static native void clearGWTStats() /*-{
		if (typeof( $wnd.__gwtStatsEvents ) != 'undefined') {
			$wnd.__gwtStatsEvents = [];
		}
	}-*/;

}
