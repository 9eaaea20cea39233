/*
 * Edits one HTML page per language in a single rich-text editor, keeping the text of every
 * language in staticPageMap, keyed by the cxsLan_description value of the language selector.
 * Switching language first stores the editor's text under the old language, then loads the text
 * stored for the new one, or an empty page. On load, doOnFormDataLoaded rebuilds the map from the
 * JSON array in cxsHtml_content. Before saving, doBeforeSave stores the editor text and writes the
 * whole map back into that field. createForm must run before these hooks, since it creates the
 * editor item they read and write.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxsHtmlDS;
import com.jalreria.framework.client.forms.CXCKEditorItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXSelectLangueItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.fields.events.ChangeEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangeHandler;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;

import java.util.HashMap;
import java.util.Map;

public class DetailViewCxsHtml extends CxfDetailViewObject 
{
    /**
     * Holds the page of every language edited or loaded, not just the one on screen, and is the
     * only source doBeforeSave serializes.
     */
    private Map<String, String> staticPageMap = new HashMap<String, String>();
    private CXCKEditorItem pageEditorItem;

	//===================================================================================
	// STATIC PART
	//===================================================================================
	public DetailViewCxsHtml(Object objID, int openMode, IDetailViewInit initHandler) 
	{
		this(CxsHtmlDS.getInstance(), objID, openMode, initHandler);
	}

	public DetailViewCxsHtml(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) 
	{
		super(ds, objID, openMode, initHandler);
		
		if (CxfClientLog.isLogEnabled())
				CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end");
	}

	public static class Factory implements IDetailViewFactory 
	{
		@Override
		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) 
		{
			return new DetailViewCxsHtml(objID, openMode, initHandler);
		}
		@Override
		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) 
		{
			return new DetailViewCxsHtml(ds, objID, openMode, initHandler);
		}
	}

	//====================================================================================
	// STANDARD VIEW STRUCTURE
	//====================================================================================
	@Override
	protected Canvas createForm(int mode, final Record theRecord) 
	{
		HLayout formLayout = new HLayout();
		
		final SectionStack sectionStack = new CXSectionStack();
		// building Section 1
		SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
		firstSection.setResizeable(false);
		firstSection.setCanCollapse(true);
		final CXSelectItem langues = new CXSelectLangueItem(listDS, "cxsLan_description", "cxsLan_abreviation");
		langues.setWidth(300);
		langues.setDefaultValue(CxfClientUtils.getConnectedUser().getLangueAbrev());
		// sauvegarder le contenu HMTL avant le chanagement de combobox
		langues.addChangeHandler(new ChangeHandler() 
		{
			public void onChange(ChangeEvent event) 
			{
				saveCurrentPageText();
			}
		});
		// afficher le contenu HTML apres le changement de combobox
		langues.addChangedHandler(new ChangedHandler() 
		{
			public void onChanged(ChangedEvent event) 
			{
				showCurrentPageText();
			}
		});

		// l'editeur d'HTML
		pageEditorItem = new CXCKEditorItem("pageEditorItem", "HTML");
		
		CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
		form1.setWidth(800);
		form1.setNumCols(2);
		form1.setHeight(1000);
		form1.setFields(new CXTextItem(listDS, "cxsHtml_title", 300), langues,
				pageEditorItem);
		
		firstSection.addItem(form1);
		firstSection.setExpanded(true);
		
		sectionStack.addSection(firstSection);
		
		formLayout.addMember(sectionStack);
		
		return formLayout;
	}

	/**
	 * Stores the editor content under the selected language, replacing any earlier text for that
	 * language; nothing is stored while no language is selected.
	 */
	private void saveCurrentPageText()
	{
		if (currentVm.getValue("cxsLan_description") != null)
		{
			staticPageMap.put(currentVm.getValueAsString("cxsLan_description"), 
					String.valueOf(pageEditorItem.getValue()));
		}
	}
	
	/**
	 * Loads the selected language's text into the editor, or an empty string when it has no entry
	 * yet, so the previous language's text never stays visible. With no language selected the
	 * editor is left as is.
	 */
	private void showCurrentPageText()
	{
		if (currentVm.getValue("cxsLan_description") != null)
		{
			String value = staticPageMap.get(currentVm.getValue("cxsLan_description"));
			pageEditorItem.setValue(value != null ? value : "");
		}
	}
	
	@Override
	protected boolean doBeforeSave()
	{
		// sauvgarder le html courant
		saveCurrentPageText();
		
		// The editor text is stored first, otherwise edits to the language on screen would be
		// missing. Each map entry becomes one lang/content object in the HashMap's iteration
		// order, for example Fr mapped to "<p>a</p>" yields [{"lang":"Fr","content":"<p>a</p>"}].
		JSONArray array = new JSONArray();
		String[] keys = staticPageMap.keySet().toArray(new String[] {});
		for (int i = 0; i < keys.length; i++)
		{
			JSONObject obj = new JSONObject();
			
			String content = staticPageMap.get(keys[i]);
			// A null text is written as an empty string so every object carries a string content.
			if (content == null)
				content = "";
			obj.put("lang", new JSONString(keys[i]));
			obj.put("content", new JSONString(content));
			
			array.set(i, obj);
		}
		
		// sauvegarder le tableau JSON dans le champs final
		currentVm.setValue("cxsHtml_content", array.toString());

		// cxsHtml_content is set before the inherited hook runs, and that hook's boolean result is
		// returned as this method's result.
		return super.doBeforeSave();
	}
	
	@Override
	protected void doOnFormDataLoaded()
	{
		// cxsHtml_content contient le contenu JSono des pags. Il ressemble ceci
		// [{"lang":"Uk","content":"English"},{"lang":"Fr","content":"French"}]
		String jsonContent = currentVm.getValueAsString("cxsHtml_content");
		
		// charger le tableau de mapping page/html directement dans la map
		staticPageMap.clear();
		// The map is cleared just before this, so pages of a previously loaded record never carry
		// over into this one.
		staticPageMap.putAll(getContentPagesMap(jsonContent));

		// afficher le contenu de la page courante
		showCurrentPageText();
	}
	
	/**
	 * Parses a strict JSON array of objects whose lang and content are strings into a
	 * language-to-text map; null input gives an empty map. Example:
	 * [{"lang":"Uk","content":"English"},{"lang":"Fr","content":"French"}] gives Uk to English and
	 * Fr to French; when two elements share a lang, the later one wins.
	 */
	public static Map<? extends String, ? extends String> getContentPagesMap(String jsonContent)
	{
		Map<String, String> result = new HashMap<String, String>();
		
		if (jsonContent != null) 
		{										
			JSONArray jsonArray = JSONParser.parseStrict(jsonContent).isArray();
	
			// chaque style de page
		    for (int i=0; i<jsonArray.size(); i++) 
		    {
		    	JSONObject jsonPage = jsonArray.get(i).isObject();
		    	result.put(jsonPage.get("lang").isString().stringValue(), jsonPage.get("content").isString().stringValue());
		    }
	  
		    return result;
		} 
		else
			return result; // retourner un map vide
	}	
	
	@Override
	public int getMinPopupHeight()
	{
		return 600;
	}
}
