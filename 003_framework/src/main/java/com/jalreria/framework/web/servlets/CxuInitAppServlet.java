/*
 * Boots the web application when the container initialises this servlet. Init parameters from
 * web.xml are copied into the shared CxfServerConfig singleton, and the SAAS flag and the web.xml
 * security roles are added. The JVM-wide default time zone and locale are then forced to GMT and
 * English, and the Jasper libraries are registered. Last, the optional application initialisation
 * class is called by reflection, and a failure there fails servlet initialisation.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.CxsApplicationLicenseBusiness;
import com.jalreria.framework.server.context.CxfServerConfig;
import com.jalreria.framework.server.utils.JasperReportUtils;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class CxuInitAppServlet extends RemoteServiceServlet {

	private static Logger logger = Logger.getLogger(CxuInitAppServlet.class);

	/**
	 * @see javax.servlet.GenericServlet#init()
	 */
	public void init() throws ServletException {
		logger.info(new StringBuilder(getServletContext().getContextPath()).append(" Framework=").append("V1.4.8-r04").toString());
		logger.info("InitAppServlet creat config...");
		CxfServerConfig newAppConfig = CxfServerConfig.getInstance();
		// The servlet API returns null here when the container cannot map the path to disk.
		newAppConfig.setAppDirectory(getServletContext().getRealPath(""));
		newAppConfig.setAppContext(getServletContext().getContextPath());
		logger.info("InitAppServlet creat config, loading web.xml...");

		// Liste des parametres du fichier de configuration
		// web.xml
		String serverInitialisationClass = null;
		Enumeration<String> params = getInitParameterNames();
		while (params.hasMoreElements()) {
			String paramName = params.nextElement();
			// Parameters starting with "smtp." are copied into the mail properties under their
			// full name. This prefix test is case-sensitive, while the other names match in any
			// case.
			if (paramName.startsWith("smtp.")) {
				newAppConfig.getMailConfig().setProperty(paramName, getInitParameter(paramName));
			} else if ("useMocks".equalsIgnoreCase(paramName)) {
				// Utiliser les Mock-Ups
				newAppConfig.setUseMocks("true".equals(getInitParameter(paramName)));
			} else if ("configDirectory".equalsIgnoreCase(paramName)) {
				newAppConfig.setHomeDirectory(getInitParameter(paramName));
			} else if ("installDirectory".equalsIgnoreCase(paramName)) {
				// Répertoire d'installation
				newAppConfig.setInstallDirectory(getInitParameter(paramName));
			} else if ("serverInitialisationClass".equalsIgnoreCase(paramName)) {
				// Parametre de la classe d'initialisation
				serverInitialisationClass = getInitParameter(paramName);
			} else if ("serverlicense".equalsIgnoreCase(paramName)) {
				// Parametre de l'URL de la license
				newAppConfig.setURLServerLicense(getInitParameter(paramName));
			} else if ("genericProfils".equalsIgnoreCase(paramName)) {
				// Parametre des profils generiques
				newAppConfig.setGenericProfils(getInitParameter(paramName));
			}
		}
		// Determiner si l'application est en mode SAAS
		newAppConfig.setSAAS(CxsApplicationLicenseBusiness.isSAAS());
		logger.info(new StringBuilder("InitAppServlet SAAS mode = ").append(newAppConfig.isSAAS()).toString());

		// Definir la liste des roles dans la web.xml
		newAppConfig.setSecurityRoles(getSecurityRoles());

		// Forcer le Timezone par defaut
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
		// Forcer la Locale par defaut
		Locale.setDefault(Locale.ENGLISH);

		// Initialiser les jars Jasperreports
		JasperReportUtils.initJasperJars(getServletContext().getRealPath("./WEB-INF/lib"));

		// Execution du server initialisation class
		try {
			logger.info("[init] Application Server Side Initialisation start");
			// With no class configured, only a warning is logged and initialisation still
			// succeeds.
			if (serverInitialisationClass == null) {
				// rien à faire
				logger.warn("[init] Application Server Side Initialisation parameter not found");
			} else {
				// The named class must be loadable here and expose a public no-argument method
				// named init.
				Method serverInitialisationMethod = Class.forName(serverInitialisationClass).getMethod("init");
				if (serverInitialisationMethod == null) {
					// rien à faire
					logger.info("[init] Application Server Side Initialisation method not found");
				} else {
					// Appeler la methode statique d'initialisation
					logger.info("[init] Application Server Side Initialisation method found");
					// A null target means init must be static; otherwise invoke throws and the
					// catch below reports it.
					serverInitialisationMethod.invoke(null);
					logger.info(new StringBuilder("[init] Application Server Side Initialisation OK. App=").append(CxfSharedUtils.getApplicationName()).append(", Version=")
							.append(CxfSharedUtils.getApplicationBuildID()).toString());
				}
			}
		} catch (Exception exc) {
			logger.fatal(new StringBuilder("[init] Application Server Initialisation Exception ").append(exc.getMessage()).toString());
			// Throwing ServletException from init means the container does not put this servlet
			// into service.
			throw new ServletException("[init] Application Server Initialisation Exception", exc);
		}

		logger.info("InitAppServlet done.");
	}

	/**
	 * Retourne la liste des roles dans la web.xml
	 */
	protected List<String> getSecurityRoles() {
		// Collects the text of every role-name under each security-role child of the web.xml root.
		List<String> roles = new ArrayList<String>();
		ServletContext sc = getServletContext();
		InputStream is = sc.getResourceAsStream("/WEB-INF/web.xml");
		try {
			SAXReader reader = new SAXReader();
			Document doc = reader.read(is);
			Element webApp = doc.getRootElement();
			List<Element> securityElements = webApp.elements("security-role");
			for (Element securityEl : securityElements) {
				List<Element> roleElements = securityEl.elements("role-name");
				for (Element roleEl : roleElements) {
					roles.add(roleEl.getText());
				}
			}
		} catch (DocumentException e) {
			// On a parse error, the roles found so far are returned and initialisation goes on.
			e.printStackTrace();
		}
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("[getSecurityRoles] returns ").append(roles.toString()).toString());
		}
		return roles;
	}

}
