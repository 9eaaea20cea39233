/*
 * Shows either a web page loaded from a URL or an HTML fragment typed by the user, and doRefresh
 * chooses between them by whether the URL is blank. Both values pass through the properties window
 * under the keys url and content, and they are saved to and read from JSON with the same keys.
 */
package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.smartgwt.client.types.ContentsType;
import com.smartgwt.client.widgets.HTMLPane;

import java.util.Map;

public class LinksPortlet extends CxfPortletWin {

	private String htmlPaneURL = "about:blank";
	private String htmlPaneContent = "";

	/**
	 * Refreshes at once so the pane is built when the portlet is created.
	 */
	public LinksPortlet() {
		super(CxfTraductClient.getString("cxfPortlet.linksPortlet"));
		// lancement du rafraichissement immédiatemment à la création de la classe
		refresh();
	}

	@Override
	protected void loadProperties(Map<String, Object> values) {
		super.loadProperties(values);
		values.put("url", htmlPaneURL);
		values.put("content", htmlPaneContent);
	}

	@Override
	protected void setProperties(Map<String, Object> values) {
		super.setProperties(values);
		// Missing values become empty strings, so doRefresh falls back to the fragment, which then
		// has no content.
		htmlPaneURL = values.get("url") == null ? "" : (String) values.get("url");
		htmlPaneContent = values.get("content") == null ? "" : (String) values.get("content");
	}

	@Override
	protected void showPropertiesWindow(Map<String, Object> initValues, IMapCallback callback) {
		new LinksPortletProperties("", 0, initValues, callback);
	}

	@Override
	protected void doRefresh() {
		destroyContents();
		HTMLPane htmlPane = new HTMLPane();
		htmlPane.setShowEdges(true);
		htmlPane.setWidth100();
		htmlPane.setHeight100();
		if (htmlPaneURL != null && htmlPaneURL.trim().length() > 0) {
			htmlPane.setContentsType(ContentsType.PAGE);
			htmlPane.setContentsURL(htmlPaneURL.startsWith("http://") || htmlPaneURL.startsWith("https://") ? htmlPaneURL : "http://" + htmlPaneURL);
		} else {
			htmlPane.setContentsType(ContentsType.FRAGMENT);
			htmlPane.setContents(htmlPaneContent);
			// Script blocks in the fragment are run when it is shown.
			htmlPane.setEvalScriptBlocks(true);
		}
		// Ajoute le panneau au layout pour qu'il s'occupe du remplissage
		mainLayout.addMember(htmlPane);
	}

	// Gestion JSON ----------------------------------------------------------------------------------------------------

	@Override
	public JSONObject getJSONObject() {
		JSONObject result = super.getJSONObject();
		// Both keys are always written, matching what getFromJSON reads.
		result.put("url", new JSONString(htmlPaneURL));
		result.put("content", new JSONString(htmlPaneContent));
		return result;
	}

	@Override
	public CxfPortletWin getFromJSON(JSONObject jsonObject) {
		super.getFromJSON(jsonObject);
		// Both values are reset first, so a JSON object without a key clears that value instead of
		// keeping the previous one.
		htmlPaneURL = "";
		htmlPaneContent = "";
		if (jsonObject.containsKey("url"))
			htmlPaneURL = jsonObject.get("url").isString().stringValue();
		if (jsonObject.containsKey("content"))
			htmlPaneContent = jsonObject.get("content").isString().stringValue();
		return this;
	}

	/**
	 * Crée la fabriques de portlet permettant de l'ajouter à la liste.
	 */
	public static PortletFactory<LinksPortlet> getFactory() {
		// Each portlet it creates starts with the default values and refreshes in its constructor.
		return new PortletFactory<LinksPortlet>() {
			@Override
			public Class<LinksPortlet> getPortletClass() {
				return LinksPortlet.class;
			}

			@Override
			public String getKey() {
				return "cxfPortlet.linksPortlet";
			}

			@Override
			public String getIcon() {
				return "icons/16/portletHtml.png";
			}

			@Override
			public LinksPortlet createPortlet() {
				return new LinksPortlet();
			}

			@Override
			public boolean isSingleton() {
				return false;
			}
		};
	}


}
