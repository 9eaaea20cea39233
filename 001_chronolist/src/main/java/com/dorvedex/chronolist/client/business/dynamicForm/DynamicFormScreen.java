package com.dorvedex.chronolist.client.business.dynamicForm;

import com.jalreria.framework.client.business.dynamicForm.IJSONCodec;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.user.client.Window;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.layout.VLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Représentation d'un écran sous forme de section rendu est un container de
 * DynamicFormSection
 * 
 */
public class DynamicFormScreen extends VLayout implements IJSONCodec {
	// Marges et dimensions de la fenêtre de visualisation
	public static final int WINDOW_MARGIN_HEIGHT = 56;
	public static final int WINDOW_MARGIN_WIDTH = 26;
	private static final int MIN_POPUP_WIDTH = 500;
	private static final int MIN_POPUP_HEIGHT = 250;
	/**
	 * Computed once when the class loads, from the browser window size at that moment; never below
	 * 1000 by 700.
	 */
	public static final int MAX_POPUP_WIDTH = (1000 > Window.getClientWidth() ? 1000
			: Window.getClientWidth());
	public static final int MAX_POPUP_HEIGHT = (700 > Window.getClientHeight() ? 700
			: Window.getClientHeight());
	public static final int DYNAMIC_COLUMN_WIDTH = 400;
	private static final int DYNAMIC_ROW_HEIGHT = 28;
	public static final String COLOR_BG = "#eaeaea";
	public static final String COLOR_BG_WHITE = "#ffffff";
	public static final String COLOR_BG_OVER = "#FFFF88";

	private final DynamicFormColumn componentStack;
	private final DynamicFormColumn fieldStack;
	private final int mode;
	DynamicFormSection.IScreenToSectionParams sectionIdGenerator;
	private final String screenId;

	/*
	 * / Construit un écran de base comportant une unique section vide
	 */
	public DynamicFormScreen(DynamicFormColumn componentStack,
			DynamicFormColumn fieldStack, int mode, String screenId) {
		this.mode = mode;
		this.componentStack = componentStack;
		this.fieldStack = fieldStack;
		this.screenId = screenId;

		this.setShowResizeBar(true);
		this.setWidth("70%");
		this.setOverflow(Overflow.AUTO);
		// Instancier une section valide de départ - non supprimable
		this.addMember(new DynamicFormSection(this, componentStack, fieldStack,
				mode, getSectionIdGenerator(), true));
	}

	/**
	 * Supprime tous les formSection de l'écran
	 */
	public void clearAllFormSectionMembers() {
		// getAllSections returns a new list, so removing members during the loop does not disturb
		// the iteration.
		for (DynamicFormSection formSection : getAllSections()) {
			this.removeMember(formSection);
			formSection.destroy(); // destruction de la section
		}
	}

	/**
	 * Restaurer écran à partir d'un objet JSON comportant N sections
	 */
	@Override
	public DynamicFormScreen getFromJson(JSONObject jsonObject) {
		// Without "jsonArray" the screen is left as is; restored sections are appended after
		// existing members, including the initial section added by the constructor.
		if (jsonObject.containsKey("jsonArray")) {
			JSONArray jsonArray = jsonObject.get("jsonArray").isArray();

			// restaurer les enfants
			for (int i = 0; i < jsonArray.size(); i++)
				addMember(new DynamicFormSection(this, componentStack,
						fieldStack, mode, getSectionIdGenerator())
						.getFromJson(jsonArray.get(i).isObject()));
			return this;
		}
		return this;
	}

	/**
	 * Convertir l'écran en JSON
	 */
	public JSONValue getJSONObject() {
		JSONObject result = new JSONObject();

		// sauvegarder la liste des enfants (sections)
		JSONArray array = new JSONArray();
		int i = 0;
		// Sections are written in member order, so reloading keeps the same order.
		for (DynamicFormSection formSection : getAllSections())
			array.set(i++, formSection.getJSONObject());
		result.put("jsonArray", array); // tagué 'jsonArray'
		return result;
	}

	/**
	 * Obtenir générateur d'identifiants accessible depuis les sections
	 */
	DynamicFormSection.IScreenToSectionParams getSectionIdGenerator() {
		// Created once and reused so every section draws from the same counter.
		sectionIdGenerator = sectionIdGenerator != null ? sectionIdGenerator
				: new DynamicFormSection.IScreenToSectionParams() {
					private int nextId = 0;

					@Override
					public int getNextId() {
						// Zero means not yet seeded; the first call scans existing section title
						// ids, which must parse as integers, and starts one above the largest, at
						// least 1; each call then increments.
						if (nextId == 0) { // lazy loading du prochain Id si
											// première utilisation
							nextId = 1;
							for (DynamicFormSection section : getAllSections()) {
								int sectionNr = Integer.parseInt(section
										.getSectionTitleId());
								nextId = sectionNr >= nextId ? sectionNr + 1 : nextId;
							}
						}
						return nextId++;
					}

					@Override
					public String getScreenId() {
						return screenId;
					}
				};
		return sectionIdGenerator;
	}

	/**
	 * Liste des sections de l'écran
	 */
	public List<DynamicFormSection> getAllSections() {
		List<DynamicFormSection> result = new ArrayList<DynamicFormSection>();
		for (Canvas formSection : getMembers())
			if (formSection instanceof DynamicFormSection)
				result.add((DynamicFormSection) formSection);
		return result;
	}

	/**
	 * If two sections share a title id, the later one in member order wins.
	 */
	public Map<String, String> getSectionTitlesMap() {
		Map<String, String> result = new HashMap<String, String>();
		for (DynamicFormSection screenSection : getAllSections())
			result.put(screenSection.getSectionTitleId(),
					screenSection.getSectionTitle());
		return result;
	}

	/**
	 * Evaluer taille en pixel de l'écran de visualisation table
	 */
	public int getScreenHeight() {
		int nbRows = 0;
		int nbLists = 0;
		// Each popup list section adds a fixed 178 px; every other section adds its tallest column
		// plus one spare row of 28 px. E.g. two inline sections with tallest columns of 3 and 1
		// members: (4+2)*28+56 = 224, raised to the 250 minimum.
		for (DynamicFormSection section : getAllSections()) {
			// Compter à part les sections dont la liste est en popup
			DynamicFormList fieldList = section.getFirstListField();
			if (fieldList != null && fieldList.isListShowInPopup())
				nbLists++;
			else {
				// Obtenir nombre maximum de "lignes" sur les colonnes
				// sélectionnées (suppose dynamiques...)
				int max = 1;
				for (DynamicFormColumn col : section.getAllColumns()) {
					int colHeight = col.getMembers().length;
					max = max > colHeight ? max : colHeight;
				}
				max++; // pour les sections dynamiques, réserver au moins une
						// ligne de plus pour ajout champs supplémentaires
						// éventuels
				nbRows += max;
			}
		}
		// évaluer taille en pixels avec min et max
		int height = nbRows * DYNAMIC_ROW_HEIGHT + WINDOW_MARGIN_HEIGHT + nbLists
				* 178;
		// Clamp to the minimum first, then the maximum, so the maximum wins if they conflict.
		height = height > MIN_POPUP_HEIGHT ? height : MIN_POPUP_HEIGHT;
		height = height < MAX_POPUP_HEIGHT ? height : MAX_POPUP_HEIGHT;
		return height;
	}

	/**
	 * Évaluer largeur en pixel de l'écran de visualisation table
	 */
	public int getScreenWidth() {
		// Width follows the section with the most columns, at least one. E.g. 2 columns: 2*400+26
		// = 826, inside the 500 and maximum bounds.
		int result = 1;
		for (DynamicFormSection section : getAllSections()) {
			int sectionCols = section.getAllColumns().size();
			result = result > sectionCols ? result : sectionCols;
		}
		// évaluer taille en pixels avec min et max
		result = result * DYNAMIC_COLUMN_WIDTH + WINDOW_MARGIN_WIDTH;
		result = result > MIN_POPUP_WIDTH ? result : MIN_POPUP_WIDTH;
		result = result < MAX_POPUP_WIDTH ? result : MAX_POPUP_WIDTH;
		return result;
	}

	public int getComponentType() {
		return -1; // l'écran n'a pas de type de composant
	}
}
