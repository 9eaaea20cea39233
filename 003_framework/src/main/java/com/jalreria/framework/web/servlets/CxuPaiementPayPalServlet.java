/*
 * Drives a PayPal Express Checkout through one servlet, with the step chosen by the cxAction
 * request parameter. A "start" request posts SetExpressCheckout to the NVP API, keeps the caller's
 * API credentials in the session under the returned token, and redirects the browser to PayPal.
 * PayPal later sends the browser back with "return" or "cancel". A "return" request reads the
 * credentials back by token, calls GetExpressCheckoutDetails and then DoExpressCheckoutPayment,
 * and redirects to the URL carried in the CUSTOM field. The cxPayPal session map is the only state
 * shared between these requests, so start must run before return in the same HTTP session; any
 * failure drops that token's entry and renders an HTML error page.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.server.context.CxfSessionContext;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.web.CxfWebUtils;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.log4j.Logger;
import org.apache.log4j.NDC;
import org.json.JSONObject;

public class CxuPaiementPayPalServlet extends HttpServlet {

	private static final Logger logger = Logger.getLogger(CxuPaiementPayPalServlet.class);
	private static final long serialVersionUID = 1L;

	/**
	 * Session attribute holding a map from PayPal token to a JSON string of ppVersion, ppUser,
	 * ppPwd and ppSignature; savePayPalInfoToSession fills it on start, and the return step reads
	 * it back because PayPal's callback does not carry those values.
	 */
	private static final String PAYPAL_SESSION_KEY = "cxPayPal";

	/**
	 * The PAY prefixes are browser redirect targets, with the token appended directly; the API
	 * URLs receive the server-side NVP posts. The presence of cxUseSandbox picks the test pair or
	 * the production pair for both.
	 */
	private static final String PAYPAL_TEST_SERVER_PAY = "https://www.sandbox.paypal.com/webscr&cmd=_express-checkout&token=";
	private static final String PAYPAL_TEST_SERVER_API = "https://api-3t.sandbox.paypal.com/nvp";
	private static final String PAYPAL_PROD_SERVER_PAY = "https://www.paypal.com/webscr&cmd=_express-checkout&token=";
	private static final String PAYPAL_PROD_SERVER_API = "https://api-3t.paypal.com/nvp";

	@Override
	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

		CxfSessionContext sessionCtx = CxfWebUtils.getSessionContext(request.getSession());

		// Two NDC entries tag each log line of this request with the connection id (or "null" when
		// there is no session context) and the thread; the finally block pops exactly two, so the
		// thread's diagnostic stack is left as it was found for the next request on a reused
		// container thread.
		NDC.push("[CxfId=" + (sessionCtx != null ? sessionCtx.getConnectionID() : "null") + "]");
		NDC.push("[Thread=" + Thread.currentThread().getId() + "]");

		if (logger.isDebugEnabled()) {
			logger.debug("[service]------------------------------------------------");
		}

		// Every exception from any branch lands in the catch below, including a
		// NumberFormatException from a bad amount, a failed API call or an IOException from
		// sendRedirect, so none reaches the container.
		try {
			// recup des paramètres
			String cxAction = request.getParameter("cxAction");
			if (cxAction == null) {
				throw new CxfException("No action parameter !");
			}

			// Action names are compared ignoring case, so "START" or "Return" are accepted too.
			if ("start".equalsIgnoreCase(cxAction)) {

				// lancement transaction
				String redirectURL = callInitTransaction(request);

				// redirection vers URL paypal
				response.sendRedirect(redirectURL);

			} else if ("cancel".equalsIgnoreCase(cxAction)) {

				// annulation de la transaction

				// nettoyage de la session
				removePayPalInfoFromSession(request);

				// The session entry is cleared only when this request carries a token parameter;
				// without one, removePayPalInfoFromSession does nothing and the page is still
				// shown.
				StringBuilder sb = new StringBuilder();
				sb.append("<h1>Paiement annul\u00e9</h1>");
				sb.append("<p>");
				sb.append("Le paiement a \u00e9t\u00e9 annul\u00e9. En esp\u00e9rant que vous changerez d'avis, nous vous adressons nos salutations les plus sinc\u00e8res.");
				sb.append("</p>");
				writeHTML(response, sb.toString());

			} else if ("return".equalsIgnoreCase(cxAction)) {

				// fin de la transaction
				String redirectURL = callFinalizeTransaction(request);

				// redirection vers URL de maj paiement de l'application appelante
				response.sendRedirect(redirectURL);

			} else {
				throw new CxfException("Unknown action parameter " + cxAction);
			}

		} catch (Exception ex) {

			// nettoyage de la session
			removePayPalInfoFromSession(request);

			// The exception message may be null, and String.valueOf turns it into the text "null"
			// first because escapeHtml cannot take null; escaping shows messages from PayPal or
			// from request values as literal text.
			writeHTML(response, "<h1>PAYPAL ERROR</h1><p>" + escapeHtml(String.valueOf(ex.getMessage())) + "</p>");

		} finally {
			if (logger.isDebugEnabled()) {
				logger.debug("[service] end");
			}
			NDC.pop();
			NDC.pop();
		}

	}

	/**
	 * Echappe les caracteres speciaux HTML d'un texte
	 */
	private String escapeHtml(String text) {
		// Builds the result character by character and replaces each of the five HTML-special
		// characters with its entity, so a<b&"c" becomes a&lt;b&amp;&quot;c&quot;; all other
		// characters are copied unchanged.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Wraps the fragment in a minimal html/body page without escaping it, so callers must escape
	 * any text that comes from a request or a remote reply. Write and flush errors are only
	 * logged, and this method never throws.
	 */
	private void writeHTML(HttpServletResponse response, String errMressage) {
		if (logger.isDebugEnabled()) {
			logger.debug("[writeHTML] " + errMressage);
		}

		// The encoding has to be set before getWriter is called, or the writer would not encode
		// the accented text as UTF-8.
		response.setContentType("text/html; charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		PrintWriter ouputStream = null;
		try {
			ouputStream = response.getWriter();
			ouputStream.println("<html><body>");
			ouputStream.println(errMressage);
			ouputStream.println("</body></html>");
		} catch (Exception e) {
			logger.error("[writeHTML] write  " + e.getMessage());
		} finally {
			if (ouputStream != null) {
				ouputStream.close();
			}
		}

		// Flushing is a separate try so that a failed write still attempts it and each failure is
		// logged on its own.
		try {
			response.flushBuffer();
		} catch (Exception e) {
			logger.error("[writeHTML] flush " + e.getMessage());
		}

	}

	/**
	 * Lancement de la transaction
	 * 
	 * @param request
	 * @return L'URL de redirection vers le site paypal
	 */
	private String callInitTransaction(HttpServletRequest request) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[callInitTransaction] ");
		}

		// recup des param mini indispensables
		String strMontant = request.getParameter("cxMontant");
		if (strMontant == null) {
			throw new CxfException("No montant parameter !");
		}
		// parseDouble throws NumberFormatException on non-numeric text, which service turns into
		// the error page; zero and negative amounts are rejected here.
		double montant = Double.parseDouble(strMontant);
		if (montant <= 0.0) {
			throw new CxfException("Montant parameter is empty !");
		}
		// A missing currency and any value starting with "eur" in any case (for example "Euro")
		// become "EUR"; any other value is sent exactly as given, so "usd" stays lowercase.
		String devise = request.getParameter("cxDevise");
		if (devise == null) {
			devise = "EUR";
		} else if (devise.toLowerCase().startsWith("eur")) {
			devise = "EUR";
		}

		// check mode de connexion PAYPAL : true = serveurs de test (sandbox)
		boolean isTest = request.getParameter("cxUseSandbox") != null;

		// recuperation de l'URL de l'appli appelante
		String appURL = request.getRequestURL().toString();

		// suppression du nom de la servlet appelante
		appURL = appURL.substring(0, appURL.lastIndexOf("/") + 1);

		// preparation des paramètres de callInitTransaction
		MultivaluedMap<String, String> params = new MultivaluedMapImpl();
		// Credentials and API version come straight from this request; savePayPalInfoToSession
		// stores the same four parameters after the call succeeds.
		params.add("VERSION", request.getParameter("ppVersion"));
		params.add("USER", request.getParameter("ppUser"));
		params.add("PWD", request.getParameter("ppPwd"));
		params.add("SIGNATURE", request.getParameter("ppSignature"));
		params.add("METHOD", "SetExpressCheckout");
		// Double.toString gives "12.5" for 12.5 and "10.0" for 10.
		params.add("AMT", Double.toString(montant));
		params.add("CURRENCYCODE", devise);

		// url en cas de clic sur 'Cancel' PayPal
		StringBuilder cancelURL = new StringBuilder();
		// appURL keeps the request URL up to and including its last slash, so for a request on
		// .../shop/.cxuPaiementPayPal this gives .../shop/.cxuPaiementPayPal?cxAction=cancel. In
		// test mode &cxUseSandbox=true is added so the callback talks to the same PayPal
		// environment.
		cancelURL.append(appURL);
		cancelURL.append(".cxuPaiementPayPal");
		cancelURL.append("?").append("cxAction").append("=").append("cancel");
		if (isTest) {
			cancelURL.append("&").append("cxUseSandbox").append("=true");
		}
		params.add("CANCELURL", cancelURL.toString());

		// url en cas de clic sur 'Return' Paypal
		StringBuilder returnURL = new StringBuilder();
		// The return URL is built the same way; callFinalizeTransaction expects the callback on it
		// to carry the token and PayerID parameters.
		returnURL.append(appURL);
		returnURL.append(".cxuPaiementPayPal");
		returnURL.append("?").append("cxAction").append("=").append("return");
		if (isTest) {
			returnURL.append("&").append("cxUseSandbox").append("=true");
		}
		params.add("RETURNURL", returnURL.toString());

		// description de la transaction
		if (request.getParameter("cxDescription") != null) {
			params.add("DESC", request.getParameter("cxDescription"));
		} else {
			// Default description is the amount and currency, for example "12.5 EUR".
			params.add("DESC", montant + " " + devise);
		}

		// Unlike service, this line does not check for a missing session context; the country part
		// of its locale is sent to PayPal.
		CxfSessionContext context = CxfWebUtils.getSessionContext(request.getSession());
		params.add("LOCALECODE", context.getLocale().getCountry());

		// url logo
		params.add("HDRIMG", appURL + "images/logo.png");

		// parametre libre passé par l'appli appelante à paypal et qui sera repris après payement (return)
		// on y rentre les parametres necessaires à faire la mise à jour de la demande de paiement
		if (request.getParameter("cxCustom") != null) {
			// CUSTOM carries the caller's return URL, optionally with a query.
			// callFinalizeTransaction reads it back from GetExpressCheckoutDetails and redirects
			// there after payment.
			params.add("CUSTOM", request.getParameter("cxCustom"));
		}

		//////////////////////////////////////////////////////////////////////////////
		// APPEL DE L'API PAYPAL
		//////////////////////////////////////////////////////////////////////////////
		String responseData = callWebservice((isTest ? PAYPAL_TEST_SERVER_API : PAYPAL_PROD_SERVER_API), params);

		Map<String, String> values = getValues(responseData);
		// ACK is compared ignoring case, and L_LONGMESSAGE0 supplies the first error text PayPal
		// sent.
		if (!"SUCCESS".equalsIgnoreCase(values.get("ACK"))) {
			throw new CxfException(values.get("L_LONGMESSAGE0"));
		}

		// recup du token
		String token = values.get("TOKEN");

		// sauvegarde en session des infos PayPal (token, version, user, pwd, signature)
		savePayPalInfoToSession(token, request);

		// url a appeler pour passer au site paypal
		StringBuilder sb = new StringBuilder();
		// The token is appended as-is to the chosen PAY prefix.
		sb.append((isTest ? PAYPAL_TEST_SERVER_PAY : PAYPAL_PROD_SERVER_PAY));
		sb.append(token);
		return sb.toString();
	}

	/**
	 * Fin de la transaction
	 * 
	 * @param request
	 * @return L'URL de redirection vers l'application appelante
	 * @throws CxfException
	 */
	private String callFinalizeTransaction(HttpServletRequest request) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[callFinalizeTransaction] ");
		}

		// recup param
		String strToken = request.getParameter("token");
		// Both token and PayerID must be present before any PayPal call is made.
		if (strToken == null) {
			throw new CxfException("No token parameter !");
		}

		String strPayerID = request.getParameter("PayerID");
		if (strPayerID == null) {
			throw new CxfException("No PayerID parameter !");
		}

		// check mode de connexion PAYPAL : true = serveurs de test (sandbox)
		boolean isTest = request.getParameter("cxUseSandbox") != null;

		// recup des infos PayPal (version, user, pwd, signature)
		Map<String, String> ppInfo = getPayPalInfoFromSession(request);

		// preparation des paramètres de GetExpressCheckoutDetails
		MultivaluedMap<String, String> detailParams = new MultivaluedMapImpl();
		// Credentials come from the session entry stored under this token at start, not from the
		// current request.
		detailParams.add("VERSION", ppInfo.get("ppVersion"));
		detailParams.add("USER", ppInfo.get("ppUser"));
		detailParams.add("PWD", ppInfo.get("ppPwd"));
		detailParams.add("SIGNATURE", ppInfo.get("ppSignature"));
		detailParams.add("METHOD", "GetExpressCheckoutDetails");
		detailParams.add("TOKEN", strToken);

		//////////////////////////////////////////////////////////////////////////////
		// APPEL DE L'API PAYPAL
		//////////////////////////////////////////////////////////////////////////////
		String strDetailResponse = callWebservice((isTest ? PAYPAL_TEST_SERVER_API : PAYPAL_PROD_SERVER_API), detailParams);

		Map<String, String> detailValues = getValues(strDetailResponse);
		if (!"SUCCESS".equalsIgnoreCase(detailValues.get("ACK"))) {
			throw new CxfException(detailValues.get("L_LONGMESSAGE0"));
		}

		// preparation des paramètres de DoExpressCheckoutPayment
		MultivaluedMap<String, String> payParams = new MultivaluedMapImpl();
		payParams.add("VERSION", ppInfo.get("ppVersion"));
		payParams.add("USER", ppInfo.get("ppUser"));
		payParams.add("PWD", ppInfo.get("ppPwd"));
		payParams.add("SIGNATURE", ppInfo.get("ppSignature"));
		payParams.add("METHOD", "DoExpressCheckoutPayment");
		payParams.add("TOKEN", strToken);
		// Amount and currency are taken from PayPal's details reply, not from the request, so the
		// payment uses the amount set at start. CURRENCYCODE is added only when PayPal returned
		// one.
		payParams.add("AMT", detailValues.get("AMT"));
		if (detailValues.get("CURRENCYCODE") != null) {
			payParams.add("CURRENCYCODE", detailValues.get("CURRENCYCODE"));
		}
		payParams.add("PayerID", strPayerID);
		payParams.add("PAYMENTACTION", "sale");

		//////////////////////////////////////////////////////////////////////////////
		// APPEL DE L'API PAYPAL
		//////////////////////////////////////////////////////////////////////////////
		String strPayResponse = callWebservice((isTest ? PAYPAL_TEST_SERVER_API : PAYPAL_PROD_SERVER_API), payParams);

		// nettoyage de la session
		removePayPalInfoFromSession(request);

		// The session entry was removed before this check, so it is gone whether the payment
		// succeeded or not; a repeated return with the same token fails with "PayPal info from
		// session was lost !".
		Map<String, String> payValues = getValues(strPayResponse);
		if (!"SUCCESS".equalsIgnoreCase(payValues.get("ACK"))) {
			throw new CxfException(payValues.get("L_LONGMESSAGE0"));
		}

		// debut retour dossier paiement
		String returnPayedURL = detailValues.get("CUSTOM");
		if (returnPayedURL == null) {
			throw new CxfException("Payment done but theres no return for update.");
		}
		// Only the part before the first '?' is validated; a CUSTOM value with no '?' is checked
		// whole.
		String returnTarget = returnPayedURL.indexOf("?") == -1 ? returnPayedURL : returnPayedURL.substring(0, returnPayedURL.indexOf("?"));
		if (!isApplicationURL(returnTarget, request)) {
			throw new CxfException("Invalid return URL for update.");
		}
		if (returnPayedURL.indexOf("?") == -1) {
			return returnPayedURL;
		}

		// les parametres de l'URL de retour sont stockes en session
		String params = returnPayedURL.substring(returnPayedURL.indexOf("?") + 1);
		// The query is kept in the session under cxCustom and the browser goes to the bare path.
		// For example, CUSTOM "/app/pay.do?id=42" redirects to "/app/pay.do" and stores "id=42".
		request.getSession().setAttribute("cxCustom", params);

		// retour dossier paiement
		return returnPayedURL.substring(0, returnPayedURL.indexOf("?"));
	}

	/**
	 * Verifie que l'URL de retour designe l'application appelante (URL relative ou meme serveur)
	 */
	private boolean isApplicationURL(String url, HttpServletRequest request) {
		// A URL with neither scheme nor authority (a relative path) is accepted. Otherwise the
		// scheme must be http or https and the host must match the request's server name ignoring
		// case; the port is not compared. "//other" has an authority but no scheme, so it is
		// refused. Unparseable text is refused.
		try {
			URI uri = new URI(url);
			if (uri.getScheme() == null && uri.getRawAuthority() == null) {
				return true;
			}
			String scheme = uri.getScheme();
			if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
				return false;
			}
			return uri.getHost() != null && uri.getHost().equalsIgnoreCase(request.getServerName());
		} catch (URISyntaxException e) {
			return false;
		}
	}

	private String callWebservice(String url, MultivaluedMap<String, String> params) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[callWebservice] ");
		}

		// creation du client pour appeler le webservice
		com.sun.jersey.api.client.config.ClientConfig clientConfig = new DefaultClientConfig();

		// creation de la 'root resource'
		Client client = Client.create(clientConfig);

		// creation de la ressource pour appel paypal
		WebResource service = client.resource(url);

		// A new Jersey client is created for every call, and the parameters are posted
		// form-encoded.
		ClientResponse clientResponse = service.type(MediaType.APPLICATION_FORM_URLENCODED_TYPE).post(ClientResponse.class, params);
		// The body is read before the status is checked, so a 400 reply can carry PayPal's text
		// into the exception.
		String responseData = clientResponse.getEntity(String.class);

		if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
			return responseData;
		}

		if (clientResponse.getStatus() == ClientResponse.Status.BAD_REQUEST.getStatusCode()) {
			throw new CxfException(responseData);
		}

		// Any status other than 200 or 400 becomes a "code: reason" message.
		throw new CxfException(clientResponse.getClientResponseStatus().getStatusCode() + ": " + clientResponse.getClientResponseStatus().getReasonPhrase());
	}

	/**
	 * Decortique la réponse envoyée par Paypal
	 * 
	 * @param responseData
	 */
	private Map<String, String> getValues(String responseData) {

		// Splits the NVP reply on '&' and then each pair at its first '=', uppercases the key and
		// URL-decodes the value. Pairs without '=' are skipped and a repeated key keeps its last
		// value. For example, "ack=Success&L_LONGMESSAGE0=Bad%20amount" gives ACK=Success and
		// L_LONGMESSAGE0="Bad amount".
		Map<String, String> values = new HashMap<String, String>();

		String[] responseValues = responseData.split("&");
		for (String strValue : responseValues) {
			if (strValue.indexOf("=") == -1) {
				continue;
			}
			String param = strValue.substring(0, strValue.indexOf("=")).toUpperCase();
			String value = strValue.substring(strValue.indexOf("=") + 1);
			values.put(param, decode(value));
		}

		return values;
	}

	/**
	 * The raw value is returned only if UTF-8 is reported as unsupported, which the Java platform
	 * always supports.
	 */
	private String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * on sauvegarde en session, par token, les valeurs PPVERSION/PPUSER/PPPWD/PPSIGNATURE qui seront utilisées plus tard dans
	 * callFinalizeTransaction()
	 * 
	 * @param token
	 * @param request
	 * @throws CxfException
	 */
	private void savePayPalInfoToSession(String token, HttpServletRequest request) throws CxfException {

		// The existing map is reused, so tokens from several checkouts can coexist in one session.
		// org.json's put drops a key whose value is null, so a missing pp parameter later makes
		// getString fail in getPayPalInfoFromSession.
		try {

			@SuppressWarnings("unchecked")
			Map<String, String> ppInfo = (Map<String, String>) request.getSession().getAttribute(PAYPAL_SESSION_KEY);

			if (ppInfo == null) {
				ppInfo = new HashMap<String, String>();
			}

			JSONObject jsonInfo = new JSONObject();
			jsonInfo.put("ppVersion", request.getParameter("ppVersion"));
			jsonInfo.put("ppUser", request.getParameter("ppUser"));
			jsonInfo.put("ppPwd", request.getParameter("ppPwd"));
			jsonInfo.put("ppSignature", request.getParameter("ppSignature"));

			ppInfo.put(token, jsonInfo.toString());

			request.getSession().setAttribute(PAYPAL_SESSION_KEY, ppInfo);

		} catch (Exception ex) {
			logger.error("[savePayPalInfoToSession] " + ex.getMessage());
			throw new CxfException(ex.getMessage());
		}
	}

	/**
	 * Fails if the session map is missing, the request has no token, the stored entry is empty, or
	 * any of the four JSON keys is absent; on success it returns a fresh map with those four keys.
	 */
	private Map<String, String> getPayPalInfoFromSession(HttpServletRequest request) throws CxfException {

		@SuppressWarnings("unchecked")
		Map<String, String> sessionInfo = (Map<String, String>) request.getSession().getAttribute(PAYPAL_SESSION_KEY);

		if (sessionInfo == null) {
			throw new CxfException("Impossible to get PayPal info from session !");
		}

		String token = request.getParameter("token");
		if (token == null) {
			throw new CxfException("Token parameter not found in current request !");
		}

		String strJson = sessionInfo.get(token);
		if (CxfJavaUtils.isValeurVide(strJson)) {
			throw new CxfException("PayPal info from session was lost !");
		}

		Map<String, String> ppInfo = new HashMap<String, String>();

		try {

			JSONObject jsonInfo = new JSONObject(strJson);

			ppInfo.put("ppVersion", jsonInfo.getString("ppVersion"));
			ppInfo.put("ppUser", jsonInfo.getString("ppUser"));
			ppInfo.put("ppPwd", jsonInfo.getString("ppPwd"));
			ppInfo.put("ppSignature", jsonInfo.getString("ppSignature"));

			return ppInfo;

		} catch (Exception ex) {
			logger.error("[getPayPalInfoFromSession] " + ex.getMessage());
			throw new CxfException(ex.getMessage());
		}
	}

	/**
	 * Removes only this request's token from the map in place; the map itself stays in the
	 * session, possibly empty.
	 */
	private void removePayPalInfoFromSession(HttpServletRequest request) {
		String token = request.getParameter("token");
		if (token == null) {
			return;
		}
		@SuppressWarnings("unchecked")
		Map<String, String> ppInfo = (Map<String, String>) request.getSession().getAttribute(PAYPAL_SESSION_KEY);
		if (ppInfo == null) {
			return;
		}
		if (ppInfo.containsKey(token)) {
			ppInfo.remove(token);
		}
	}

}
