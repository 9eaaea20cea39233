package com.jalreria.framework.server.restfulws;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.business.CxsMD5Business;
import com.jalreria.framework.business.CxsProfilBusiness;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.context.CxfServerConfig;
import com.jalreria.framework.server.utils.CxfFileUtils;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.info.CxsMD5Info;

import java.io.File;
import java.net.URLEncoder;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.log4j.Logger;

@Path("/mailaction")
public class WSMailAction extends WSBase {
	/**
	 * The two HTML constants are the fallback page wrapper, used whenever no model file gives a
	 * usable "${pageContent}" split.
	 */
	private static Logger logger = Logger.getLogger(WSMailAction.class);
	public static String PAGE_HTML_START = "<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"></head><body><center><h1><br><br><br>";
	public static String PAGE_HTML_END = "</h1></center></body></html>";

	/*
	 * Le lien contient 2 params "key" et "o" que l'on récupère en query-param et un param "c" optionnel (SAAS uniquement) qui contient le code client
	 * cle = clé md5 unique de la personne membre d'une action
	 * c = clé du contexte du client
	 * o = objet (ex : objetSurveillance)
	 * r = code de réponse (ex : r=AJ)
	 * f = flag force (ex:f=O)
	 * c=321 : le code contexte 321, lié au schema 321
	 */
	@GET
	@Path("/participate")
	@Produces(MediaType.TEXT_HTML)
	public String participate(@QueryParam("key") String cle, @QueryParam("c") String contextSchemaName, @QueryParam("o") String objectName, @QueryParam("r") String response,
			@QueryParam("f") String force) {
		logger.debug("[participate]");
		String prefix = PAGE_HTML_START;
		String suffix = PAGE_HTML_END;
		String logonToken = null;
		CxfBusinessContext businessContext = null;
		try {
			if (CxfServerConfig.getInstance().isSAAS()) {
				// The schema context comes from the "c" parameter; when it is absent, the
				// concatenation yields the login "WSREST.null".
				logonToken = restLogon("WSREST." + contextSchemaName, "WSREST");
				businessContext = new CxfBusinessContext(getSessionFromToken(logonToken));
			} else {
				businessContext = createWSContext();
			}
			String responseModel = " ";
			// Recherche d'un modèle de page dans la config en premier
			File fileInConfig = new File(businessContext.getSessionContext().getSchemaContext().getDirectories().getConfigDirectory(), "mailResponseModel.html");
			// A model in the schema config directory overrides the one bundled with the web
			// application.
			if (fileInConfig.exists()) {
				responseModel = CxfFileUtils.readFile(fileInConfig);
			} else {
				// sinon with default model
				// chargement du modèle de réponse générique
				String responseModelPath = request.getServletContext().getRealPath("templates/mailResponseModel.html");
				responseModel = CxfFileUtils.readFile(new File(responseModelPath));
			}
			if (CxfJavaUtils.isValeurNonVide(responseModel) && responseModel.indexOf("${pageContent}") != -1) { // si le fichier correspond bien au modèle
				// Only the first "${pageContent}" counts. For "<p>A${pageContent}B</p>", prefix is
				// "<p>A" and suffix is "B</p>"; any later marker stays in the suffix as literal
				// text. Without a marker, the built-in HTML start and end are kept.
				prefix = responseModel.substring(0, responseModel.indexOf("${pageContent}")); // on ne garde que ce qui précède le pageContent
				suffix = responseModel.substring(responseModel.indexOf("${pageContent}") + "${pageContent}".length()); // et ce qui suit
			}
			CxsMD5Business md5Business = new CxsMD5Business(businessContext);
			CxsMD5Info md5Info = md5Business.getByKeyAndParent(cle, objectName);
			// Here the lookup needs both the key and the object name from "o", so a valid key
			// paired with the wrong object is reported as not registered. The page is evaluated
			// with no object.
			if (md5Info == null) { // Si on a pas trouvé de md5 correspondant à la clé et au parent
				prefix = md5Business.getEvaluator().evaluateFormula(null, null, prefix);
				suffix = md5Business.getEvaluator().evaluateFormula(null, null, suffix);
				String participateResult = getTraduct().getString("participate.notRegistered");
				participateResult = md5Business.getEvaluator().evaluateFormula(null, null, participateResult);
				return prefix + participateResult + suffix;
			}
			// On donne la réponse au service pour que l'objet complète la question
			// en fonction du lien sur lequel la personne a cliqué
			CxfBaseBusiness<?> businessObject = CxfBaseBusiness.getBusinessObject(objectName, businessContext);
			// The business object is resolved from the caller-supplied name, and only types that
			// implement IMailActions can handle a mail answer. The name is HTML-escaped before it
			// goes into the message.
			if (!(businessObject instanceof IMailActions)) {
				prefix = businessObject.getEvaluator().evaluateFormula(null, null, prefix);
				suffix = businessObject.getEvaluator().evaluateFormula(null, null, suffix);
				String participateResult = getTraduct().getString("participate.objNotSupported", escapeHtml(objectName));
				participateResult = businessObject.getEvaluator().evaluateFormula(null, null, participateResult);
				return prefix + participateResult + suffix;
			}
			// The callback repeats this request with its full query string, so the object can
			// build links back to the same action. When there is no query string, getQueryString
			// gives null and the URL ends in "?null".
			String callbackURL = request.getRequestURL().toString() + "?" + request.getQueryString();
			// The action is applied before the custom template is chosen, so a template error
			// further down still leaves the answer recorded.
			String participateResult = ((IMailActions) businessObject).participate(md5Info.getParentId(), response, force, callbackURL);
			// Récupération du nom du modèle de page de réponse personnalisé pour l'objet
			String customResponseModelFileName = ((IMailActions) businessObject).getCustomMailResponseModelFileName(md5Info.getParentId());
			if (CxfJavaUtils.isValeurNonVide(customResponseModelFileName)) {
				File customResponseModelFile = new File(businessContext.getSessionContext().getSchemaContext().getDirectories().getConfigDirectory(), customResponseModelFileName);
				if (customResponseModelFile.exists()) {
					responseModel = CxfFileUtils.readFile(customResponseModelFile);
					if (CxfJavaUtils.isValeurNonVide(responseModel) && responseModel.indexOf("${pageContent}") != -1) { // si le fichier correspond bien au modèle
						prefix = responseModel.substring(0, responseModel.indexOf("${pageContent}")); // on ne garde que ce qui précède le pageContent
						suffix = responseModel.substring(responseModel.indexOf("${pageContent}") + "${pageContent}".length()); // et ce qui suit
					}
				}
			}
			// We replace the parameters in the result which may contain a ${portail.params}
			StringBuffer paramsPortail = new StringBuffer();
			// The links in the result reuse the raw request parameters rather than the injected
			// ones, so they carry exactly what the mail link sent. "c" is added only when it was
			// present, keeping the links valid outside SAAS.
			paramsPortail.append("key=").append(urlEncode(request.getParameter("key")));
			paramsPortail.append("&o=").append(urlEncode(request.getParameter("o")));
			if (request.getParameter("c") != null) {
				paramsPortail.append("&c=").append(urlEncode(request.getParameter("c")));
			}
			participateResult = CxfJavaUtils.replace(participateResult, "${portail.params}", paramsPortail.toString());
			// The object is reloaded after the action, so formulas in the template and in the
			// message see its updated state.
			Object objInfo = businessObject.findById(md5Info.getParentId(), true);
			prefix = businessObject.getEvaluator().evaluateFormula(objInfo, null, prefix);
			suffix = businessObject.getEvaluator().evaluateFormula(objInfo, null, suffix);
			participateResult = businessObject.getEvaluator().evaluateFormula(objInfo, null, participateResult);
			return prefix + participateResult + suffix;
		} catch (Exception e) {
			// prefix and suffix may already hold the template parts at this point, but they are
			// not passed through the evaluator, so any formulas in the template appear as raw text
			// on the error page.
			logger.error("[participate] " + e.getMessage());
			return prefix + "ERROR<br>" + escapeHtml(e.getMessage()) + suffix;
		} finally {
			// Only the SAAS branch sets a token, so only SAAS sessions are logged out here; this
			// runs on every return path, including error pages.
			if (logonToken != null) {
				restLogout(logonToken);
			}
		}
	}

	/*
	 * Le lien contient un param "key" que l'on récupère en query-param et un param "c" optionnel (SAAS uniquement) qui contient le code client
	 * cle = clé md5 unique de la personne membre d'une action
	 * c = clé du contexte du client
	 * c=321 : le code contexte 321, lié au schema 321
	 */
	@GET
	@Path("/unregister")
	@Produces(MediaType.TEXT_HTML)
	public String unregister(@QueryParam("key") String cle, @QueryParam("c") String contextSchemaName) {
		logger.debug("[unregister]");
		String prefix = PAGE_HTML_START;
		String suffix = PAGE_HTML_END;
		String logonToken = null;
		CxfBusinessContext businessContext = null;
		try {
			if (CxfServerConfig.getInstance().isSAAS()) {
				logonToken = restLogon("WSREST." + contextSchemaName, "WSREST");
				businessContext = new CxfBusinessContext(getSessionFromToken(logonToken));
			} else {
				businessContext = createWSContext();
			}
			String responseModel = " ";
			// Recherche d'un modèle de page dans la config en premier
			File fileInConfig = new File(businessContext.getSessionContext().getSchemaContext().getDirectories().getConfigDirectory(), "mailResponseModel.html");
			if (fileInConfig.exists()) {
				responseModel = CxfFileUtils.readFile(fileInConfig);
			} else {
				// sinon with default model
				// chargement du modèle de réponse générique
				String responseModelPath = request.getServletContext().getRealPath("templates/mailResponseModel.html");
				responseModel = CxfFileUtils.readFile(new File(responseModelPath));
			}
			if (CxfJavaUtils.isValeurNonVide(responseModel) && responseModel.indexOf("${pageContent}") != -1) { // si le fichier correspond bien au modèle
				prefix = responseModel.substring(0, responseModel.indexOf("${pageContent}")); // on ne garde que ce qui précède le pageContent
				suffix = responseModel.substring(responseModel.indexOf("${pageContent}") + "${pageContent}".length()); // et ce qui suit
			}
			CxsMD5Business md5Business = new CxsMD5Business(businessContext);
			// Only the key is used here; the object type is taken from the md5 record itself.
			CxsMD5Info md5Info = md5Business.getByKey(cle);
			if (md5Info == null) { // Si on a pas trouvé de md5 correspondant à la clé
				prefix = md5Business.getEvaluator().evaluateFormula(null, null, prefix);
				suffix = md5Business.getEvaluator().evaluateFormula(null, null, suffix);
				String participateResult = getTraduct().getString("participate.notRegistered");
				participateResult = md5Business.getEvaluator().evaluateFormula(null, null, participateResult);
				return prefix + participateResult + suffix;
			}
			// L'objet est déduit du type du parent du md5
			String objectName = md5Info.getParentType();
			CxfBaseBusiness<?> businessObject = CxfBaseBusiness.getBusinessObject(objectName, businessContext);
			if (!(businessObject instanceof IMailActions)) {
				prefix = businessObject.getEvaluator().evaluateFormula(null, null, prefix);
				suffix = businessObject.getEvaluator().evaluateFormula(null, null, suffix);
				String participateResult = getTraduct().getString("participate.objNotSupported", escapeHtml(objectName));
				participateResult = businessObject.getEvaluator().evaluateFormula(null, null, participateResult);
				return prefix + participateResult + suffix;
			}
			// As in participate, the unregistration is done before the template choice and the
			// formula evaluation.
			String participateResult = ((IMailActions) businessObject).unregister(md5Info.getParentId());
			// Récupération du nom du modèle de page de réponse personnalisé pour l'objet
			String customResponseModelFileName = ((IMailActions) businessObject).getCustomMailResponseModelFileName(md5Info.getParentId());
			if (CxfJavaUtils.isValeurNonVide(customResponseModelFileName)) {
				File customResponseModelFile = new File(businessContext.getSessionContext().getSchemaContext().getDirectories().getConfigDirectory(), customResponseModelFileName);
				if (customResponseModelFile.exists()) {
					responseModel = CxfFileUtils.readFile(customResponseModelFile);
					if (CxfJavaUtils.isValeurNonVide(responseModel) && responseModel.indexOf("${pageContent}") != -1) { // si le fichier correspond bien au modèle
						prefix = responseModel.substring(0, responseModel.indexOf("${pageContent}")); // on ne garde que ce qui précède le pageContent
						suffix = responseModel.substring(responseModel.indexOf("${pageContent}") + "${pageContent}".length()); // et ce qui suit
					}
				}
			}
			// We replace the parameters in the result which may contain a ${portail.params}
			StringBuffer paramsPortail = new StringBuffer();
			paramsPortail.append("key=").append(urlEncode(request.getParameter("key")));
			paramsPortail.append("&o=").append(urlEncode(objectName));
			if (request.getParameter("c") != null) {
				paramsPortail.append("&c=").append(urlEncode(request.getParameter("c")));
			}
			participateResult = CxfJavaUtils.replace(participateResult, "${portail.params}", paramsPortail.toString());
			Object objInfo = businessObject.findById(md5Info.getParentId(), true);
			prefix = businessObject.getEvaluator().evaluateFormula(objInfo, null, prefix);
			suffix = businessObject.getEvaluator().evaluateFormula(objInfo, null, suffix);
			participateResult = businessObject.getEvaluator().evaluateFormula(objInfo, null, participateResult);
			return prefix + participateResult + suffix;
		} catch (Exception e) {
			logger.error("[unregister] " + e.getMessage());
			return prefix + "ERROR<br>" + escapeHtml(e.getMessage()) + suffix;
		} finally {
			if (logonToken != null) {
				restLogout(logonToken);
			}
		}
	}

	@GET
	@Path("/activateExternProfile")
	@Produces(MediaType.TEXT_HTML)
	public String activateExternProfile(@QueryParam("key") String cle, @QueryParam("c") String contextSchemaName) {
		logger.debug("[activateExternProfile]");
		String prefix = PAGE_HTML_START;
		String suffix = PAGE_HTML_END;
		String logonToken = null;
		CxfBusinessContext businessContext = null;
		try {
			if (CxfServerConfig.getInstance().isSAAS()) {
				logonToken = restLogon("WSREST." + contextSchemaName, "WSREST");
				businessContext = new CxfBusinessContext(getSessionFromToken(logonToken));
			} else {
				businessContext = createWSContext();
			}
			String responseModel = " ";
			// Recherche d'un modèle de page dans la config en premier
			File fileInConfig = new File(businessContext.getSessionContext().getSchemaContext().getDirectories().getConfigDirectory(), "activateExternProfileModel.html");
			if (fileInConfig.exists()) {
				responseModel = CxfFileUtils.readFile(fileInConfig);
			} else {
				// sinon with default model
				// chargement du modèle de réponse générique
				String responseModelPath = request.getServletContext().getRealPath("templates/activateExternProfileModel.html");
				responseModel = CxfFileUtils.readFile(new File(responseModelPath));
			}
			if (CxfJavaUtils.isValeurNonVide(responseModel) && responseModel.indexOf("${pageContent}") != -1) { // si le fichier correspond bien au modèle
				prefix = responseModel.substring(0, responseModel.indexOf("${pageContent}")); // on ne garde que ce qui précède le pageContent
				suffix = responseModel.substring(responseModel.indexOf("${pageContent}") + "${pageContent}".length()); // et ce qui suit
			}
			CxsProfilBusiness profilBusiness = new CxsProfilBusiness(businessContext);
			// Any failure during activation is caught below and shown as the error page. On
			// success, the message is shown without evaluating formulas in the template.
			profilBusiness.activateExternProfile(cle);
			return prefix + getTraduct().getString("all.externProfilCreated") + suffix;
		} catch (Exception e) {
			logger.error("[activateExternProfile] " + e.getMessage());
			return prefix + "ERROR<br>" + escapeHtml(e.getMessage()) + suffix;
		} finally {
			if (logonToken != null) {
				restLogout(logonToken);
			}
		}
	}

	/**
	 * String.valueOf turns a null value into the text "null", so a missing parameter is encoded as
	 * "null" rather than failing; the result is UTF-8 form encoding, e.g. "a b&c" becomes
	 * "a+b%26c".
	 */
	private static String urlEncode(String value) throws java.io.UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	/**
	 * Returns null for null input, which then prints as "null" when concatenated; otherwise it
	 * replaces the five HTML-special characters, e.g. "<b>'x'" becomes "&lt;b&gt;&#39;x&#39;".
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(ch);
			}
		}
		return sb.toString();
	}
}
