/*
 * Exposes two GET endpoints under /paiement that write field values into one record of a dynamic
 * table and answer with an HTML confirmation page. done takes the parameter string from the
 * session attribute "cxCustom" and update takes it from the "params" query parameter; both pass it
 * to doChronolistUpdate. That method parses the table, record, action, click target and "field."
 * pairs, loads the record through DynamicTableBusiness, sets the values and saves only those
 * fields, then builds the page. escapeHtml and escapeJs encode the request-supplied names placed
 * in the heading and in the script, which triggers a click in the opener window and closes this
 * one.
 */
package com.dorvedex.chronolist.server.restfulws;

import com.jalreria.framework.server.restfulws.WSBase;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.dorvedex.chronolist.business.DynamicTableBusiness;
import com.dorvedex.chronolist.shared.info.DynamicTableInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.log4j.Logger;

@Path("/paiement")
public class WSPaiement extends WSBase {
	/**
	 * Injected by JAX-RS with the current HTTP request; done reads its session.
	 */
	@Context
	HttpServletRequest			request;

	private static Logger	logger	= Logger.getLogger(WSPaiement.class);

	// Point d'entree des appels Web Service Paiement de CX
	@GET
	@Path("/done")
	@Produces(MediaType.TEXT_HTML)
	public String done() {
		logger.info("[done]");

		// The attribute is removed before the update runs, so the stored parameters are used at
		// most once; a second call finds null, and the resulting NullPointerException in split
		// comes back as a WSException.
		String attribParams = (String) request.getSession().getAttribute("cxCustom");
		request.getSession().removeAttribute("cxCustom");

		String updatePaiement = doChronolistUpdate(attribParams);

		return updatePaiement;
	}

	// Point d'entree des appels Web Service Paiement de CX
	@GET
	@Path("/update")
	@Produces(MediaType.TEXT_HTML)
	public String update(@QueryParam("params") String params) {
		logger.info("[update]");

		// WSException from doChronolistUpdate is rethrown unchanged; any other exception is
		// wrapped with its message.
		try {
			String callbackURLParams = params;

			String updatePaiement = doChronolistUpdate(callbackURLParams);

			return updatePaiement;
		}

		catch (Exception e) {
			logger.error("[done] " + e.getMessage());
			throw e instanceof WSException ? (WSException) e : new WSException(e.getMessage());
		}

	}

	// Fonction generique WS MAJ Enregistrement Chronolist
	private String doChronolistUpdate(String strUpdateParams) {
		logger.info("[doChronolistUpdate]");

		// tableId and recId stay null unless the string supplies them, and action defaults to
		// "Update".
		Integer tableId = null;
		Integer recId = null;
		String action = "Update";

		String clickOnButtonItem = null;
		String clickOnToolStripButton = null;

		try {

			Map<String, String> values = new HashMap<String, String>();

			// Pairs are split on "&" and then "=", with no URL decoding. Known names match
			// case-insensitively, but the "field." prefix is case-sensitive. For example,
			// "tableId=3&recId=42&field.status=PAID" gives table 3, record 42 and {status=PAID}. A
			// pair without a value, such as "field.x=", has no second element and fails with an
			// index error. A repeated name keeps its last value.
			String[] params = strUpdateParams.split("&");
			for (String param : params) {
				String[] paramValues = param.split("=");
				if ("tableId".equalsIgnoreCase(paramValues[0])) {
					tableId = Integer.valueOf(paramValues[1]);
				}
				else if ("recId".equalsIgnoreCase(paramValues[0])) {
					recId = Integer.valueOf(paramValues[1]);
				}
				else if ("action".equalsIgnoreCase(paramValues[0])) {
					action = paramValues[1];
				}
				else if ("clickOnButtonItem".equalsIgnoreCase(paramValues[0])) {
					clickOnButtonItem = paramValues[1];
				}
				else if ("clickOnToolStripButton".equalsIgnoreCase(paramValues[0])) {
					clickOnToolStripButton = paramValues[1];
				}
				else if (paramValues[0].startsWith("field.")) {
					values.put(paramValues[0].substring("field.".length()), paramValues[1]);
				}
			}

			// Upper-cases only the first letter for the heading, so "paid" becomes "Paid".
			action = action.substring(0, 1).toUpperCase() + action.substring(1);

			// Verifier validite des params
			if (tableId == null)
				throw new WSException("MISSING PARAMETERS : tableId");

			if (recId == null)
				throw new WSException("MISSING PARAMETERS : recId");

			// At least one "field." pair is required.
			if (values.size() == 0)
				throw new WSException("MISSING PARAMETERS : No fields to update");

			// Lancement de l'update
			DynamicTableBusiness dynBusiness = new DynamicTableBusiness(createWSContext(), tableId);
			DynamicTableInfo dynamicInfo = dynBusiness.findById(recId, true);

			// HACK : on set les autres valeurs avant (seule maj effective
			// possible)
			for (String fieldName : values.keySet()) {
				dynBusiness.setValueAsString(dynamicInfo, fieldName, values.get(fieldName));
			}

			// HACK : on update uniquement les champs de paiement (les autres
			// sont ignores)
			List<String> changedFields = new ArrayList<String>();
			changedFields.addAll(values.keySet());

			// Update record
			dynBusiness.update(dynamicInfo, changedFields);

		}

		catch (Exception e) {
			logger.error("[done] " + e.getMessage());
			throw e instanceof WSException ? (WSException) e : new WSException(e.getMessage());
		}

		// The page is built only after the update has succeeded.
		StringBuilder sb = new StringBuilder();

		sb.append("<html><body>");
		sb.append("<h1>");
		sb.append(escapeHtml(action));
		sb.append(" was successful.");

		// When both click parameters are given, the buttonItem one wins, both here and in the
		// script below.
		if (CxfJavaUtils.isValeurNonVide(clickOnButtonItem)) {
			sb.append(" Click on \"");
			sb.append(escapeHtml(clickOnButtonItem));
			sb.append("\" buttonItem to continue.");
		}

		else if (CxfJavaUtils.isValeurNonVide(clickOnToolStripButton)) {
			sb.append(" Click on \"");
			sb.append(escapeHtml(clickOnToolStripButton));
			sb.append("\" toolStripButton to continue.");
		}

		sb.append("</h1>");

		// The script calls the matching function on the window that opened this page, passing the
		// item name, and then closes this window.
		if (CxfJavaUtils.isValeurNonVide(clickOnButtonItem)) {
			sb.append("<script>");
			sb.append("window.opener.generateButtonItemClick('");
			sb.append(escapeJs(clickOnButtonItem));
			sb.append("');window.close();");
			sb.append("</script>");
		}

		else if (CxfJavaUtils.isValeurNonVide(clickOnToolStripButton)) {
			sb.append("<script>");
			sb.append("window.opener.generateToolStripButtonClick('");
			sb.append(escapeJs(clickOnToolStripButton));
			sb.append("');window.close();");
			sb.append("</script>");
		}

		sb.append("</body></html>");

		return sb.toString();
	}

	// Echappe les caracteres speciaux pour un texte insere dans du HTML
	private static String escapeHtml(String value) {
		// Replaces the five HTML special characters with entities and leaves all other characters
		// as they are, e.g. "A&B" becomes "A&amp;B".
		StringBuilder out = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	// Echappe une valeur inseree dans une chaine JavaScript d'un bloc <script>
	private static String escapeJs(String value) {
		StringBuilder out = new StringBuilder();
		for (char c : value.toCharArray()) {
			if (Character.isLetterOrDigit(c) || c == ' ' || c == '_' || c == '-' || c == '.')
				out.append(c);
			else
				out.append(String.format("\\u%04x", (int) c));
		}
		return out.toString();
	}

}
