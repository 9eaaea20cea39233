/*
 * Builds the six address entry items (two street lines, postal code, city, country and state) and
 * keeps them in a map keyed by field name plus an optional prefix, so one form can hold several
 * addresses. The street and city items suggest distinct values already stored for addresses, and
 * the first street item can open a map search for the typed address. Changing the country clears
 * the state and reloads its list, whose pick list is filtered by the selected country. Changing
 * the postal code asks a service for the matching state and city and fills them in asynchronously.
 */
package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.business.CxsAdresseDS;
import com.jalreria.framework.client.business.CxsCountryDS;
import com.jalreria.framework.client.business.CxsStateDS;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSRequest;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Window;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.FormItemIcon;
import com.smartgwt.client.widgets.form.fields.PickerIcon;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemIconClickEvent;
import com.smartgwt.client.widgets.grid.ListGridField;

import java.util.HashMap;
import java.util.Map;

/**
 * Génère les items de saisies utilisés plusieurs fois pour les adresses.
 */
public class CXAdresseItemsGenerator {

	/** The items. */
	private Map<String, FormItem> items = null;

	/** The adr prefix. */
	private String adrPrefix = "";

	/**
	 * Constructor.
	 * 
	 * @param listDS List DataSource.
	 */
	public CXAdresseItemsGenerator(CxfGwtRpcDataSource listDS) {
		// Delegates with an empty prefix, so the keys are the bare field names such as cxsAdr_cp.
		this(listDS, "");
	}

	/**
	 * Constructor.
	 * 
	 * @param listDS List DataSource.
	 * @param prefix Prefix int field name (for multiple items in same form).
	 */
	public CXAdresseItemsGenerator(CxfGwtRpcDataSource listDS, String prefix) {
		super();
		items = new HashMap<String, FormItem>();

		// A null prefix and an empty prefix both mean no prefix. A non-empty prefix must end with
		// "$", so with prefix "fact$" the postal code key is "fact$cxsAdr_cp".
		if (prefix != null && prefix.length() > 0) {// existe un prefix
			if (!prefix.endsWith("$")) {
				CxfClientLog.logError("DEV ERROR : CXAdresseItemsGenerator with prefix not ending with .");
				// This early return leaves the map empty, so get then returns null for every name.
				return;
			}
			adrPrefix = prefix;
		} else {
			adrPrefix = "";
		}

		// changed handler du code postal, pour afficher le département, la ville
		ChangedHandler changeCpHandler = new ChangedHandler() {
			@Override
			public void onChanged(ChangedEvent event) {
				// Values are read from the form that raised the event, using the prefixed names,
				// so each address in a shared form looks only at its own country and postal code.
				String countryID = event.getForm().getValueAsString(adrPrefix + "cxsCou_id");
				String codePostal = event.getForm().getValueAsString(adrPrefix + "cxsAdr_cp");

				// The lookup runs only when both a country and a postal code are set. Otherwise
				// nothing changes.
				if (countryID != null && codePostal != null) {
					// On recherche le département et la ville possible pour le CP
					CXServicesUtils.getDepartementService().getForCPAndCountry(codePostal, countryID, new CxfAsyncCallback<Map<String, String>>(false) {
						@Override
						protected void doOnSuccess(Map<String, String> result) {
							// A null or empty result leaves the state and city untouched, and each
							// of the two keys is applied only when it is present.
							if (result != null && !result.isEmpty()) {
								if (result.get("stateId") != null) {
									// stateId arrives as text and is stored as an int, then the
									// state item refetches its data.
									event.getForm().setValue(adrPrefix + "cxsSta_id", Integer.valueOf(result.get("stateId")).intValue());
									((CXSelectItem) event.getForm().getItem(adrPrefix + "cxsSta_id")).fetchData();
								}
								if (result.get("villeNom") != null) {
									event.getForm().setValue(adrPrefix + "cxsAdr_ville", result.get("villeNom"));
								}
							}
						}
					});
				}
			}
		};

		//On créea tout les items en autonome
		//Rue 1
		CXSuggestItem adr1Item = new CXSuggestItem(listDS, adrPrefix + "cxsAdr_adr1", "3");
		// The item is named with the prefix but suggests from the address data source, so its
		// value and display fields use the bare column name.
		adr1Item.setOptionDataSource(CxsAdresseDS.getInstance());
		adr1Item.setValueField("cxsAdr_adr1");
		adr1Item.setDisplayField("cxsAdr_adr1");
		// The filter context asks for distinct values of that column, so a street used by many
		// addresses is suggested only once.
		adr1Item.setOptionFilterContext(new CxfDSRequest().addGetDistinct(CxsAdresseDS.getInstance().fieldNameToProperty("cxsAdr_adr1")));

		PickerIcon googleIcon = new CXPickerIcon(CxfLookConstants.Pickers.HTTP, new FormItemClickHandler() {
			@Override
			public void onFormItemClick(FormItemIconClickEvent event) {
				// The map icon needs a ValuesManager, and in a form without one the click does
				// nothing.
				if (event.getForm() != null && event.getForm().getValuesManager() != null) {
					ValuesManager vm = event.getForm().getValuesManager();
					StringBuilder sbAdresse = new StringBuilder();
					if (vm.getValue(adrPrefix + "cxsAdr_adr1") != null) {
						sbAdresse.append(vm.getValueAsString(adrPrefix + "cxsAdr_adr1"));
					}
					if (vm.getValue(adrPrefix + "cxsAdr_cp") != null) {
						if (sbAdresse.length() > 0) {
							sbAdresse.append(",");
						}
						sbAdresse.append(vm.getValueAsString(adrPrefix + "cxsAdr_cp"));
					}
					if (vm.getValue(adrPrefix + "cxsAdr_ville") != null) {
						if (sbAdresse.length() > 0) {
							sbAdresse.append(",");
						}
						sbAdresse.append(vm.getValueAsString(adrPrefix + "cxsAdr_ville"));
					}
					if (vm.getValue(adrPrefix + "cxsCou_id") != null) {
						if (sbAdresse.length() > 0) {
							sbAdresse.append(",");
						}
						sbAdresse.append(vm.getValueAsString(adrPrefix + "cxsCou_id"));
					}
					// A new window opens only when at least one part was found, and the text is
					// URL-encoded as the map search query.
					if (sbAdresse.length() > 0) {
						Window.open("https://maps.google.fr/maps?q=" + URL.encode(sbAdresse.toString()), "_blank", "");
					}
				}

			}
		});
		adr1Item.setIcons(googleIcon);

		//Rue 2
		CXSuggestItem adr2Item = new CXSuggestItem(listDS, adrPrefix + "cxsAdr_adr2", "3");
		adr2Item.setOptionDataSource(CxsAdresseDS.getInstance());
		adr2Item.setValueField("cxsAdr_adr2");
		adr2Item.setDisplayField("cxsAdr_adr2");
		adr2Item.setOptionFilterContext(new CxfDSRequest().addGetDistinct(CxsAdresseDS.getInstance().fieldNameToProperty("cxsAdr_adr2")));

		//Ville 
		CXSuggestItem villeItem = new CXSuggestItem(listDS, adrPrefix + "cxsAdr_ville");
		// Like the street lines, city suggestions are distinct city values stored for addresses.
		villeItem.setOptionDataSource(CxsAdresseDS.getInstance());
		villeItem.setValueField("cxsAdr_ville");
		villeItem.setDisplayField("cxsAdr_ville");
		villeItem.setOptionFilterContext(new CxfDSRequest().addGetDistinct(CxsAdresseDS.getInstance().fieldNameToProperty("cxsAdr_ville")));

		//Mise en place dans la Hash-table
		items.put(adrPrefix + "cxsAdr_adr1", adr1Item);
		// Keys carry the prefix, matching the item names, so callers of get must pass the prefixed
		// name.
		items.put(adrPrefix + "cxsAdr_adr2", adr2Item);
		items.put(adrPrefix + "cxsAdr_ville", villeItem);

		//Pays
		CXSelectItem countryItem = new CXSelectItem(listDS, adrPrefix + "cxsCou_id", CxsCountryDS.getInstance(), "3");
		countryItem.hidePrompt();
		// For a country id that is not in the loaded list, no display value is fetched.
		countryItem.setFetchMissingValues(false);
		// Changing the country empties the state id and name, then refetches the state list so its
		// filter uses the new country.
		countryItem.addChangedHandler(new ChangedHandler() {
			@Override
			public void onChanged(ChangedEvent event) {
				// on initialise le state
				event.getForm().setValue(adrPrefix + "cxsSta_id", (String) null);
				event.getForm().setValue(adrPrefix + "cxsSta_nom", (String) null);
				((CXSelectItem) event.getForm().getItem(adrPrefix + "cxsSta_id")).fetchData();
			}
		});
		// The country pick list shows the id in a 70-pixel column beside the name.
		countryItem.setPickListFields(new ListGridField[] { new CXTextListField(CxsCountryDS.getInstance(), "cxsCou_id", 70),
				new CXTextListField(CxsCountryDS.getInstance(), "cxsCou_nom") });
		items.put(adrPrefix + "cxsCou_id", countryItem);

		// ajoute le state
		CXSelectItem departementItem = new CXSelectItem(listDS, adrPrefix + "cxsSta_id", CxsStateDS.getInstance(), "3") {
			// Called when the state pick list builds its filter. It reads the country item from
			// the map at that moment, so the states follow whatever country is selected then. When
			// no country is selected it returns null and adds no country filter.
			protected Criteria getPickListFilterCriteria() {
				// on utilise le pays sélectionné pour récuperer les Etats du pays
				String countryId = (String) items.get(adrPrefix + "cxsCou_id").getValue();
				if (countryId != null) {
					return new AdvancedCriteria("cxsCou_id", OperatorId.EQUALS, countryId);
				}
				return null;
			}
		};
		departementItem.hidePrompt();
		// An empty state is allowed, matching the null written by the country handler. Unlike the
		// country, a state id that is not in the loaded list gets its display value fetched.
		departementItem.setAllowEmptyValue(true);
		departementItem.setFetchMissingValues(true);
		departementItem.setPickListFields(new ListGridField[] { new CXTextListField(CxsStateDS.getInstance(), "cxsSta_nom"),
				new CXTextListField(CxsStateDS.getInstance(), "cxsReg_nom") });
		items.put(adrPrefix + "cxsSta_id", departementItem);

		//Code postal
		CXTextItem cpItem = new CXTextItem(listDS, adrPrefix + "cxsAdr_cp");
		cpItem.setWidth(85);
		// Only postal code edits trigger the state and city lookup. Country edits do not trigger
		// it.
		cpItem.addChangedHandler(changeCpHandler);
		items.put(adrPrefix + "cxsAdr_cp", cpItem);
	}

	/**
	 * Return the formItem.
	 * 
	 * @param fieldName the field name
	 * @return the item, or null if none
	 */
	public FormItem get(String fieldName) {
		// Returns null for a name not built here, including an unprefixed name when a prefix is in
		// use.
		return this.items.get(fieldName);
	}

}
