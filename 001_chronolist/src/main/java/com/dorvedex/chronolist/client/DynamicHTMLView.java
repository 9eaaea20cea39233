package com.dorvedex.chronolist.client;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.smartgwt.client.types.ContentsType;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.HTMLPane;
import com.smartgwt.client.widgets.layout.VLayout;
import com.dorvedex.chronolist.shared.AppSharedUtils;
import com.dorvedex.chronolist.shared.info.CdsScreenInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Contient une page HTML, choisie selon la langue de l'utilisateur.
 */
public class DynamicHTMLView extends VLayout {

	public DynamicHTMLView(final CdsScreenInfo screenInfo) {
		HTMLPane htmlPane = new HTMLPane();
		htmlPane.setMargin(10);
		htmlPane.setContentsType(ContentsType.FRAGMENT);
		htmlPane.setContents(getPageContent(screenInfo));
		
		addMember(htmlPane);
		
		//Ajout de l'action dans la liste des actions accessibles
		CxfClientUtils.getNavigationHistory().addActionMenu(CxfTraductClient.getString("cdsScreen") + " " + screenInfo.getNom(), AppSharedUtils.getAction(screenInfo));
	}
	
	public static String getPageContent(CdsScreenInfo screenInfo) {
		String jsonContent = screenInfo.getContent();
		
		// No content yields a null page instead of a parse error.
		if (jsonContent == null) {
			return null;
		}
		
		Map<String, String> staticPageMap = new HashMap<String, String>();
		
		// The content must be a JSON object holding a "jsonArray" of pages, each with string
		// "jsonLangue" and "jsonPageContent"; other shapes throw during parsing or casting.
		final JSONArray jsonArray = (JSONArray) JSONParser.parseStrict(jsonContent).isObject().get("jsonArray");
		JSONObject jsonPage;
		for (int i = 0; i < jsonArray.size(); i++) {
			jsonPage = jsonArray.get(i).isObject();
			// When two pages share a language, the later one replaces the earlier.
			staticPageMap.put(jsonPage.get("jsonLangue").isString().stringValue(), jsonPage.get("jsonPageContent").isString().stringValue());
		}
		
		//Defaut : la page dans la langue de l'utilisateur 
		if (staticPageMap.get(CxfClientUtils.getConnectedUser().getLangueAbrev()) != null) {
			return staticPageMap.get(CxfClientUtils.getConnectedUser().getLangueAbrev());
		}
		//Sinon la langue par défaut de l'application
		if (staticPageMap.get(CxfClientUtils.getConnectedUser().getAppLangueAbrev()) != null) {
			return staticPageMap.get(CxfClientUtils.getConnectedUser().getAppLangueAbrev());
		}
		//Si aucune page trouvée, affichage de la page "en"
		if (staticPageMap.get("en") != null) {
			return staticPageMap.get("en");
		}
		//Sinon on définit le contenu par la premiere page trouvée
		if (staticPageMap.size() > 0) {
			// HashMap order is not defined, so which page is used as the last fallback is not
			// fixed.
			return staticPageMap.get(staticPageMap.keySet().iterator().next());
		}
		
		return null;
	}
	
	/**
	 * Fabrique permettant de créer dynamiquement une vue, pour un écran donné
	 */
	public static IViewFactory getViewFactory(final CdsScreenInfo screenInfo) {
		return new IViewFactory() {
			public String getID() {
				return AppSharedUtils.getAction(screenInfo);
			}
			public String getDescription() {
				return screenInfo.getNom();
			}
			public Canvas create(IViewInitialisation viewParams, IViewAction viewAction) {
				return new DynamicHTMLView(screenInfo);
			}
		};
	}
}
