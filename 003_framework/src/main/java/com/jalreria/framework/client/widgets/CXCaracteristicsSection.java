/*
 * Builds the collapsible section that shows an object's custom attributes, called
 * caracteristiques, and fills the shared ValuesManager for them. loadSection asynchronously
 * fetches attribute descriptors that match doGetCaracteristiquesCriteria. When data arrives it
 * either builds a generated form, where showInForm calls createCustomItem for each record and
 * orders the items by a padded key, or, if doGetCustomisedScreenId returns an id, it loads a JSON
 * screen description cached in CxfSkinMap and appends the built SectionStack. The values manager
 * receives a "__CA_" map of field name to data type, and in entry mode it also gets change
 * triggers for the properties named in attribute formulas, which getDependsOnProperties extracts.
 * Subclasses adjust the behaviour through the protected do* hooks.
 */
package com.jalreria.framework.client.widgets;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxfValidatorsDS;
import com.jalreria.framework.client.business.CxsCustomAttributeDS;
import com.jalreria.framework.client.business.CxsCustomScreenDS;
import com.jalreria.framework.client.business.CxuDynamicTableDS;
import com.jalreria.framework.client.customScreen.CScrRuntimeBuilder;
import com.jalreria.framework.client.customScreen.CScrScreenInfo;
import com.jalreria.framework.client.customScreen.CScrSectionInfo;
import com.jalreria.framework.client.customScreen.CxfSkinMap;
import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXComboBoxItem;
import com.jalreria.framework.client.forms.CXDateItem;
import com.jalreria.framework.client.forms.CXDateTimeItem;
import com.jalreria.framework.client.forms.CXDoubleItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXEmailItem;
import com.jalreria.framework.client.forms.CXHttpItem;
import com.jalreria.framework.client.forms.CXIntegerItem;
import com.jalreria.framework.client.forms.CXPasswordItem;
import com.jalreria.framework.client.forms.CXRadioGroupItem;
import com.jalreria.framework.client.forms.CXSearchComboBoxItem;
import com.jalreria.framework.client.forms.CXSearchSelectItem;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXSliderItem;
import com.jalreria.framework.client.forms.CXSpacerItem;
import com.jalreria.framework.client.forms.CXSpinnerItem;
import com.jalreria.framework.client.forms.CXSuggestItem;
import com.jalreria.framework.client.forms.CXTextAreaAutoFitItem;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.forms.CXValidatorDouble;
import com.jalreria.framework.client.forms.CXValidatorInteger;
import com.jalreria.framework.client.forms.CXValuesManager;
import com.jalreria.framework.client.forms.ISearchActionsAdapter;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.CxsCustomAttributeInfo;
import com.jalreria.framework.shared.info.interfaces.ICustomFieldInfo;
import com.google.gwt.json.client.JSONParser;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.CharacterCasing;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.validator.Validator;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VStack;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CXCaracteristicsSection extends SectionStackSection {

	/**
	 * Lookup key for showSection and hideSection on the enclosing stack; it must stay equal to the
	 * literal passed to setID in the constructor, or loadSection can no longer find this section.
	 */
	public final static String CARACT_SECTION_ID = "caract";
	/**
	 * Shared with formCaract and any customised screen; loadSection rewrites its "__CA_" entry,
	 * and in mode 0 it must be a CXValuesManager because showInForm casts it.
	 */
	protected final ValuesManager caractVM;
	protected final CxfGwtRpcDataSource caractDS;
	/**
	 * Uses the codes listed in the constructor Javadoc; this class itself branches only on 0
	 * (entry) and 2 (search).
	 */
	private final int mode;
	/**
	 * Passed down to createCustomItem, where only FILE attributes use it for their search adapter.
	 */
	private boolean showInPopup;

	/**
	 * Always the generated form; when it has nothing to show it is reset to a single spacer and
	 * hidden rather than removed.
	 */
	protected CXDynamicForm formCaract;
	/**
	 * Holds any members added by the hook, then formCaract, then at most one customised
	 * SectionStack.
	 */
	protected VStack caractLayout;

	/**
	 * Convenience form that never opens foreign-object searches in a popup.
	 */
	public CXCaracteristicsSection(CxfGwtRpcDataSource caractDS, ValuesManager caractVm, int mode) {
		this(caractDS, caractVm, mode, false);
	}

	/**
	 * 
	 * @param caractDS
	 * @param caractVm
	 * @param mode
	 *            : 0 = Saisie, 1 = Readonly, 2 = Search, 4 = Array, 5 =
	 *            chainage recherche, 6 = Grille de selection
	 * @param showInPopup
	 */
	public CXCaracteristicsSection(CxfGwtRpcDataSource caractDS, ValuesManager caractVm, int mode, boolean showInPopup) {

		// The title is a translated label, not the section id.
		super(CxfTraductClient.getString("chapitre.caracteristiques"));
		this.caractDS = caractDS;
		this.caractVM = caractVm;
		this.mode = mode;
		this.showInPopup = showInPopup;

		setResizeable(false);
		setCanCollapse(true);
		setExpanded(true);
		// Same value as CARACT_SECTION_ID.
		setID("caract");
		caractLayout = new VStack();
		caractLayout.setAutoHeight();

		// Runs inside the superclass constructor, before formCaract exists and before any subclass
		// field initialisers run, so an override must not rely on either.
		doAddMemberBeforeCaracteristiquesForm(getCaractLayout());

		formCaract = new CXDynamicForm(caractDS, caractVm, mode);
		formCaract.setAutoHeight();
		formCaract.setAutoFocus(false);
		formCaract.setWidth(800);
		// Eight columns, with flexible title columns alternating with fixed value columns, so a
		// row holds four title/value pairs.
		formCaract.setColWidths("*", 150, "*", 150, "*", 150, "*", 100);
		formCaract.setNumCols(8);
		// Placeholder spanning all 8 columns; doOnReturnNoData tests for exactly this shape to
		// avoid resetting twice.
		formCaract.setFields(new CXSpacerItem(8));
		caractLayout.addMember(formCaract);

		addItem(caractLayout);

	}

	/**
	 * 
	 * @param sectionStack
	 *            : Pour pouvoir afficher la section si des champs sont
	 *            disponible -- il faut quel soit deja dans la sectionStack
	 */

	public void loadSection(final SectionStack sectionStack) {

		// reinitialiser le valuesManager
		caractVM.clearValue("__CA_");

		// recharger le form-data
		removeCustomisedScreen();

		// The fetch is asynchronous: the "__CA_" reset and the custom-screen removal above happen
		// at once, while the form is rebuilt only in one of these callbacks.
		CxsCustomAttributeDS.getInstance().fetchData(doGetCaracteristiquesCriteria(), new CxfDSCallback() {

			@Override
			protected void doOnReturnData(Record[] result) {

				// The section is shown only when it has already been added to the stack; a null
				// stack is accepted and just skips this step.
				if (sectionStack != null && sectionStack.getSection(CARACT_SECTION_ID) != null) {
					sectionStack.showSection(CARACT_SECTION_ID);
				}

				// The default implementation returns null, which always selects the generated
				// form.
				Integer screenId = doGetCustomisedScreenId();

				if (screenId != null) {
					loadCustomisedScreen(screenId);
				} else {
					// Load the screen computed upon CXAttributeInfo
					showInForm(result);
				}

			}

			@Override
			protected void doOnReturnNoData() {
				// Keeps the form in its empty placeholder state so a later load starts from the
				// same layout.
				if (formCaract.getFields().length != 1 || !(formCaract.getFields()[0] instanceof CXSpacerItem)) {
					formCaract.setFields(new CXSpacerItem(8));
				}
				formCaract.setVisible(false);

				if (sectionStack != null && sectionStack.getSection(CARACT_SECTION_ID) != null) {
					// The section is hidden only when formCaract is the layout's sole member;
					// extra members added by the hook keep it visible.
					if (caractLayout.getMembers().length == 1) {
						sectionStack.hideSection(CARACT_SECTION_ID);
					}
				}

			}
		});

	}

	/**
	 * Hook for subclasses; a non-null id switches loadSection to loadCustomisedScreen.
	 */
	protected Integer doGetCustomisedScreenId() {
		return null;
	}

	@SuppressWarnings("unchecked")
	private void showInForm(Record[] result) {

		// Set of property names read by any formula; duplicates across attributes collapse into
		// one trigger.
		Set<String> triggerProperties = new HashSet<String>();

		// Keeps the field-to-type entries in fetch order; the map replaces the "__CA_" value that
		// loadSection cleared.
		final Map<String,String> fieldsType=new LinkedHashMap<String,String>();
		// Sorted by key, so the form lays items out in the order described at the key construction
		// below.
		final Map<String, FormItem> fieldItems = new TreeMap<String, FormItem>();

		for (Record caractRecord : result) {
			CxsCustomAttributeInfo customAttributeInfo = new CxsCustomAttributeInfo();
			CxsCustomAttributeDS.getInstance().copyValues(caractRecord, customAttributeInfo);
			// Field names are "_CA_" followed by the attribute id, so id 12 becomes "_CA_12".
			String fieldName = "_CA_" + customAttributeInfo.getId();
			String attrTitle = CxfTraductClient.getKeyWithDefaultValue(customAttributeInfo.getAsKey(), customAttributeInfo.getNom());
			FormItem newItem = createCustomItem(fieldName, attrTitle, customAttributeInfo, mode, showInPopup);
			
			fieldsType.put(fieldName, String.valueOf(customAttributeInfo.getType()));

			// The order is left-padded to three digits so string sorting matches numeric sorting:
			// 7 becomes "007" and sorts before "012", whereas "7" would sort after "12". This
			// holds only for orders up to three digits.
			String orderKey = customAttributeInfo.getOrder() + "";
			while (orderKey.length() < 3) {
				orderKey = "0" + orderKey;
			}

			// Equal orders are then sorted by title, and the unique field name keeps every key
			// distinct so no item replaces another in the TreeMap, e.g. "007.Colour._CA_12".
			orderKey = orderKey + "." + attrTitle + "."+fieldName;
			// The hook may rewrite the key; if it returns a key that is already present, the
			// earlier item is replaced.
			orderKey = doCustomiseFieldKey(orderKey,customAttributeInfo.getParentType());

			fieldItems.put(orderKey, newItem);

			// Only attributes with a formula add dependencies.
			if (customAttributeInfo.getFormula() != null) {
				Collection<String> dependsOnProperties = getDependsOnProperties(customAttributeInfo.getFormula());
				triggerProperties.addAll(dependsOnProperties);
			}

		}
		// Stored only after the loop has seen every record, so the map lists every generated
		// field.
		caractVM.setValue("__CA_", fieldsType);
		formCaract.setVisible(true);
		// Replaces every field at once, using the key order.
		formCaract.setFields(fieldItems.values().toArray(new FormItem[fieldItems.size()]));
		formCaract.setAutoHeight();
		caractLayout.setAutoHeight();

		// Ajouter les proprietes a l'ecoute des formules pour la reevaluation apres chaque modification d'un champ
		if (mode == 0) {
			// Each listed property re-evaluates the formulas when it changes; no triggers are
			// added outside entry mode.
			for (String onChangeProperty : triggerProperties) {
				((CXValuesManager) caractVM).addTriggerOnChange(onChangeProperty);
			}
		}

	}

	/**
	 * Keeps the last SectionStack member found and removes only that one; the form and the hook
	 * members are left in place.
	 */
	private void removeCustomisedScreen() {

		Canvas customView = null;
		for (Canvas member : caractLayout.getMembers()) {
			if (member instanceof SectionStack) {
				customView = (SectionStack) member;
			}
		}

		if (customView != null) {
			caractLayout.removeMember(customView);
		}

	}

	/**
	 * Called only when doGetCustomisedScreenId returned an id.
	 */
	private void loadCustomisedScreen(final Integer screenId) {

		// dymaniqueForm will be at least hidden
		formCaract.setFields(new CXSpacerItem(8));
		// Hiding the generated form first means only the customised screen is shown, even before
		// an uncached description arrives.
		formCaract.setVisible(false);

		// Descriptions are cached by the id as a string, so the screen record is fetched only the
		// first time that id is used.
		if (CxfSkinMap.getValue(String.valueOf(screenId)) == null) {

			// Reads the first returned record and parses its "cxsCus_content" attribute as strict
			// JSON into the cache before building the view.
			CxsCustomScreenDS.getInstance().fetchData(
					new AdvancedCriteria(CxsCustomScreenDS.CUS_ID, OperatorId.EQUALS, screenId), new CxfDSCallback() {

						@Override
						protected void doOnReturnData(Record[] result) {
							// Init CxfSkinMap
							CxfSkinMap.setValue(String.valueOf(screenId), JSONParser.parseStrict(result[0]
									.getAttribute("cxsCus_content")));
							// Runs only after the cache has been filled.
							showInCustomisedScreen(screenId);
						}
					});

		} else {
			// Cached case: the view is built synchronously.
			showInCustomisedScreen(screenId);
		}

	}

	private void showInCustomisedScreen(Integer screenId) {

		CScrScreenInfo screenInfo = CxfSkinMap.getValue(String.valueOf(screenId));
		// A missing description shows a message and leaves only the hidden form in the layout.
		if (screenInfo == null) {
			CxfClientUtils.say("Empty customised screen for caracteristiques !");
			return;
		}

		// The built view shares this section's mode, data source and values manager, so its fields
		// write into caractVM.
		SectionStack buildScreenView = CScrRuntimeBuilder.buildScreenView(screenInfo, mode, caractDS, caractVM, null);

		// hauteur calculee a partir des sections affichees dans ce mode
		int height = 0;
		// The height sums only the sections visible in this mode. For example, with sections of
		// 100 (plain), 80 (hidden in search) and 60 (search only), mode 2 gives 160 and mode 0
		// gives 180.
		for (CScrSectionInfo sectionDesc : screenInfo.getSections()) {

			if ((sectionDesc.getHideInSearch() && mode == 2)
					|| (sectionDesc.getShowInSearchOnly() && mode != 2)) {
				continue;
			}

			height += CScrRuntimeBuilder.getSectionHeight(sectionDesc);
		}

		buildScreenView.setHeight(height);

		caractLayout.addMember(buildScreenView);

	}

	/**
	 * 
	 * @return le critere de chargement des caracteristiques de l'objet
	 */
	protected AdvancedCriteria doGetCaracteristiquesCriteria() {
		// The default criterion loads the attributes declared for the object name of caractDS.
		return new AdvancedCriteria("cxsCua_objectName", OperatorId.EQUALS,caractDS.getCxObjectName());
	}

	/**
	 * Permet de reserver une partie des caracterisque pour l'affichage dans
	 * certaines URL du menuCas
	 * 
	 * @param orderKey
	 * @param parentType
	 * @return
	 */
	protected String doCustomiseFieldKey(String orderKey, String parentType) {
		// TODO this method just to filter caracts for menu types

		return orderKey;
	}

	protected void doAddMemberBeforeCaracteristiquesForm(VStack vStack) {
		// use it for unsual stack before caracteristiques form
	}

	public VStack getCaractLayout() {
		return caractLayout;
	}

	/**
	 * Static factory, usable without a section. It first returns a 2-column spacer when the
	 * attribute is hidden in this mode, then picks a widget from the data type and visual
	 * component, then applies bounds, value lists, casing and defaults parsed from the validator
	 * JSON, and finally disables the item in entry mode when it is not editable.
	 */
	public static FormItem createCustomItem(String fieldName, String title, CxsCustomAttributeInfo customAttrInfo,
			int mode, boolean showInPopup) {


		// A 2-column spacer keeps the hidden attribute's title/value slot in the grid, so the
		// other items do not shift.
		if (mode == 0 && customAttrInfo.getViewInSaisie() == 0) {
			return new CXSpacerItem(2);

		}

		if (mode == 2 && customAttrInfo.getViewInSearch() == 0) {
			return new CXSpacerItem(2);
		}
		
		// dataType can be rewritten for unknown types below, so the post-processing treats those
		// as strings.
		Integer dataType=customAttrInfo.getType();
		String visualComponent= customAttrInfo.getVisualComponent();
		FormItem newItem = null;

		// For STRING, a null or unrecognised component falls back to a plain text item.
		if (CxfSharedUtils.DataType.STRING.equals(dataType)) {
			if(visualComponent==null){
				newItem = new CXTextItem(fieldName, title);
			}else if ("text".equals(visualComponent)) {
				newItem = new CXTextItem(fieldName, title);
			} else if ("textarea".equals(visualComponent)) {
				CXTextAreaItem formItem = new CXTextAreaItem(fieldName, title);
				formItem.setHeight(100);
				newItem = formItem;
			} else if ("suggest".equals(visualComponent)) {
				newItem = new CXSuggestItem(fieldName, title);
			} else if ("password".equals(visualComponent)) {
				newItem = new CXPasswordItem(fieldName, title);
			} else if ("email".equals(visualComponent)) {
				newItem = new CXEmailItem(fieldName, title);
			} else if ("http".equals(visualComponent)) {
				newItem = new CXHttpItem(fieldName, title);
			}else if ("select".equals(visualComponent)) {
				newItem = new CXSelectItem(fieldName, title);
			}else if ("combo".equals(visualComponent)) {
				// Combo boxes created here only accept a value from their list.
				newItem = new CXComboBoxItem(fieldName, title).cxMustChooseAValue();
			}else if ("radiogroup".equals(visualComponent)) {
				newItem = new CXRadioGroupItem(fieldName, title);
			} else if ("textareaAutoFit".equals(visualComponent)) {
				newItem = new CXTextAreaAutoFitItem(fieldName, title);
			}else{
				newItem = new CXTextItem(fieldName, title);
			}
		} else if (CxfSharedUtils.DataType.INTEGER.equals(dataType)) {
			if(visualComponent==null){
				newItem = new CXIntegerItem(fieldName, title);
			}else if ("integer".equals(visualComponent)) {
				newItem = new CXIntegerItem(fieldName, title);// by default
			} else if ("slider".equals(visualComponent)) {
				newItem = new CXSliderItem(fieldName, title);
			}else if ("spinner".equals(visualComponent)) {
				newItem = new CXSpinnerItem(fieldName, title);
			}else if ("checkbox".equals(visualComponent)) {
				newItem = new CXCheckboxItem(fieldName, title);
			}else if ("select".equals(visualComponent)) {
				newItem = new CXSelectItem(fieldName, title);
			}else if ("combo".equals(visualComponent)) {
				newItem = new CXComboBoxItem(fieldName, title).cxMustChooseAValue();
			}else if ("radiogroup".equals(visualComponent)) {
				newItem = new CXRadioGroupItem(fieldName, title);
			}else{
				newItem = new CXIntegerItem(fieldName, title);// by default
			}
		} else if (CxfSharedUtils.DataType.DOUBLE.equals(dataType)) {
			newItem = new CXDoubleItem(fieldName, title);
		} else if (CxfSharedUtils.DataType.DATE.equals(dataType)) {
			newItem = new CXDateItem(fieldName, title);
		} else if (CxfSharedUtils.DataType.DATETIME.equals(dataType)) {
			newItem = new CXDateTimeItem(fieldName, title);
		} else if (CxfSharedUtils.DataType.FILE.equals(dataType)) {

			// FILE attributes link to another object: the data source comes from the foreign
			// object name, and the criteria and field mapping are parsed from the attribute's
			// stored strings.
			final CxfGwtRpcDataSource foreignObjectDS = CxfDSUtils.getDSFactory(customAttrInfo.getForeignObject())
					.getDS();
			final AdvancedCriteria foreignCriteria = foreignObjectDS.getCriteriaFromJSONServerCriteria(customAttrInfo
					.getForeignCriteria());

			final Map<String, String> foreignMapping = CxuDynamicTableDS.getForeignMapping(customAttrInfo
					.getForeignMapping());

			// The adapter supplies the forced search criteria and the initial values used when the
			// foreign object is searched or opened from this field.
			ISearchActionsAdapter searchAction = new ISearchActionsAdapter(fieldName, showInPopup) {
				@Override
				public AdvancedCriteria getForcedCriteria(FormItem searchItem) {

					// With no configured criteria, the search is not restricted.
					if (foreignCriteria == null) {
						return null;
					}

					try {
						ValuesManager vm = searchItem.getForm().getValuesManager();
						// # Pour que la recherche marche pour les CAS qui ont
						// deja des valeurs de droits
						// complexes.
						if (vm.getDataSource() instanceof CxfGwtRpcDataSource) {
							return ((CxfGwtRpcDataSource) vm.getDataSource()).transformCriteriaWithVMValues(
									foreignCriteria, vm);
						}

						return foreignCriteria;

					} catch (Exception e) {
						CxfClientUtils.say(e.getMessage());
					}
					return null;
				}

				@Override
				public boolean getShowInPopup() {
					return showInPopup;
				}

				@Override
				public Map<String, Object> getInitialValues(FormItem searchItem) {
					// Without a mapping, the foreign object gets no pre-filled values.
					if (foreignMapping == null) {
						return null;
					}

					// obj a ouvrir, YS_DOCUM
					// champs source (du champ, dans la fiche) YS_DOCUM_NOM
					// chmaps cible (dans le DS du foreign objects) TITRE
					// iniVal : YS_DOCUM_TITRE = valField
					ValuesManager vm = searchItem.getForm().getValuesManager();
					// Unlike getForcedCriteria, this cast is unconditional, so the form's values
					// manager must use a CxfGwtRpcDataSource here.
					CxfGwtRpcDataSource dataSource = (CxfGwtRpcDataSource) vm.getDataSource();

					Map<String, Object> initialValues = new HashMap<String, Object>();

					for (Map.Entry<String, String> mapping : foreignMapping.entrySet()) {

						// Each mapping entry is key = foreign field and value = local field. With
						// foreign prefix F, local prefix T and entry TITRE=NOM, the map receives
						// F_TITRE set to the form value of T_NOM.
						String foreignFieldName = foreignObjectDS.getPrefix() + "_" + mapping.getKey();
						String tableFieldName = dataSource.getPrefix() + "_" + mapping.getValue();

						initialValues.put(foreignFieldName, vm.getValue(tableFieldName));

					}
					return initialValues;
				}
			};

			// Maps SEARCH to open mode 5, LISTE to 3 and CREATE to 1; null or any other value
			// leaves the adapter's own default.
			Integer foreignOpenMode = customAttrInfo.getForeignOpenMode();
			if (foreignOpenMode != null) {

				if (foreignOpenMode == ICustomFieldInfo.FOREIGN_OPEN_MODE_SEARCH) {
					searchAction.setSearchOpenMode(5);
				} else if (foreignOpenMode == ICustomFieldInfo.FOREIGN_OPEN_MODE_LISTE) {
					searchAction.setSearchOpenMode(3);
				} else if (foreignOpenMode == ICustomFieldInfo.FOREIGN_OPEN_MODE_CREATE) {
					searchAction.setSearchOpenMode(1);
				}
			}

			// An item to display described objet
			if("fileCombo".equals(visualComponent)){
				newItem = new CXSearchComboBoxItem(fieldName, title, null, foreignObjectDS, searchAction);
				((CXSearchComboBoxItem)newItem).setPickListWidth(400);
				((CXSearchComboBoxItem)newItem).setFilterFields(foreignObjectDS.getCxRechAttribute().split(","));
				((CXSearchComboBoxItem)newItem).setPickListFields(foreignObjectDS.getPickListFields());
			}else{
				newItem = new CXSearchSelectItem(fieldName, title, null, foreignObjectDS, searchAction);
				((CXSearchSelectItem)newItem).setPickListWidth(400);
				((CXSearchSelectItem)newItem).setPickListFields(foreignObjectDS.getPickListFields());
			}
		} else {

			// Unknown types are shown as text and then post-processed as STRING.
			dataType = CxfSharedUtils.DataType.STRING.asInt();
			newItem = new CXTextItem(fieldName, title);
		}
		
		/*
		 * Look for additionnal properties (from validator item) and Apply
		 */
		String[] values = null;
		Integer minValue = null;
		Integer maxValue = null;
		// The validator JSON is read into records. Id 1 gives the minimum, id 2 the maximum, and
		// id 3 a comma-separated value list. Unparsable numbers are ignored and leave the bound
		// null, and a later record of the same id overrides an earlier one.
		if (CxfClientUtils.isValeurNonVide(customAttrInfo.getValidator())) {
			CxfValidatorsDS cxfValidatorsDS = new CxfValidatorsDS();
			cxfValidatorsDS.setJSONValidators(customAttrInfo.getValidator());
			for (Record rec : cxfValidatorsDS.getCacheData()) {
				if (rec.getAttributeAsInt("id") == 1 && rec.getAttribute("value") != null) {
					try {
						minValue = Integer.valueOf(rec.getAttribute("value"));
					} catch (Exception e) {
					}

				} else if (rec.getAttributeAsInt("id") == 2
						&& rec.getAttribute("value") != null) {
					try {
						maxValue = Integer.valueOf(rec.getAttribute("value"));
					} catch (Exception e) {
					}

				}
				
				if (rec.getAttributeAsInt("id") == 3 && rec.getAttribute("value") != null) {
					// Entries are trimmed, so "Low, High" becomes ["Low","High"].
					values = rec.getAttribute("value").split(",");
					for (int i = 0; i < values.length; i++) {
						values[i] = values[i].trim();
					}
				}
			}

		}
		
		if (CxfSharedUtils.DataType.STRING.equals(dataType)) {
					
			// Uppercase only applies to items that are TextItems; other string widgets ignore the
			// flag.
			if (customAttrInfo.getUppercase() > 0 && newItem instanceof TextItem) {
				((TextItem) newItem).setCharacterCasing(CharacterCasing.UPPER);
			}
			
			if(values!=null){
				// For strings, each listed value is stored as itself.
				newItem.setValueMap(values);
			}
			
		} else if (CxfSharedUtils.DataType.INTEGER.equals(dataType)) {
			
			if ("slider".equals(customAttrInfo.getVisualComponent())) {
				// In search mode the slider is replaced by a plain integer item, so none of the
				// slider defaults or bounds apply.
				if (mode == 2) {
					newItem = new CXIntegerItem(fieldName, title);
				}else{
					// The slider default is the parsed default value, or 0 when it is missing or
					// not an integer.
					if(customAttrInfo.getDefaultValue()==null){
						((CXSliderItem)newItem).setDefaultValue(0);					
					}else{
						try{
							((CXSliderItem)newItem).setDefaultValue(Integer.parseInt(customAttrInfo.getDefaultValue()));
						}catch (Exception e) {
							((CXSliderItem)newItem).setDefaultValue(0);
						}
					}
					// When both bounds are set, the default is overwritten with the minimum:
					// default "5" with min 1 and max 10 gives 1.
					if(minValue!=null && maxValue!=null){
						((CXSliderItem)newItem).setDefaultValue(Double.valueOf(minValue));
						((CXSliderItem)newItem).setMinValue(minValue);
						((CXSliderItem)newItem).setMaxValue(maxValue);
					}
				}
			}else if("spinner".equals(customAttrInfo.getVisualComponent())){
				// Same search-mode substitution as for the slider.
				if (mode == 2) {
					newItem = new CXIntegerItem(fieldName, title);// open an integer Item but still as a Custom attribute
				}else{
					if(customAttrInfo.getDefaultValue()==null){
						((CXSpinnerItem)newItem).setDefaultValue(0);					
					}else{
						try{
							((CXSpinnerItem)newItem).setDefaultValue(Integer.parseInt(customAttrInfo.getDefaultValue()));
						}catch (Exception e) {
							((CXSpinnerItem)newItem).setDefaultValue(0);
						}
					}
					// Unlike the slider, a spinner accepts either bound alone, and a minimum also
					// becomes its default.
					if(minValue!=null || maxValue!=null){
						if(minValue!=null){
							((CXSpinnerItem)newItem).setDefaultValue(Double.valueOf(minValue));
							((CXSpinnerItem)newItem).setMin(Double.valueOf(minValue));
						}
						if(maxValue!=null){
							((CXSpinnerItem)newItem).setMax(Double.valueOf(maxValue));
						}
					}
				}
			}
			
			if(values!=null){
				// Integer value lists store the position as the value: "Low,High" gives
				// {"0":"Low","1":"High"}, so the saved value is 0 or 1.
				LinkedHashMap<String,String> valuesMap=new LinkedHashMap<String, String>();
				for (int i = 0; i < values.length; i++) {
					String value = values[i].trim();
					valuesMap.put(String.valueOf(i), value);
				}
				newItem.setValueMap(valuesMap);
			}
			
			if(minValue!=null || maxValue!=null){
				// The validator gets whichever bounds exist and replaces any validators already
				// set on the item.
				CXValidatorInteger validator=new CXValidatorInteger();
				if(minValue!=null)
					validator.setMin(minValue);
				if(maxValue!=null)
					validator.setMax(maxValue);
				newItem.setValidators(validator);
			}
			
			if(minValue!=null){
				// In entry mode the minimum becomes the default, overriding the slider or spinner
				// default set above.
				if(mode==0){
					newItem.setDefaultValue(minValue);
					
				}
			}
			
		} else if (CxfSharedUtils.DataType.DOUBLE.equals(dataType)) {
			if(minValue!=null || maxValue!=null){
				// The same integer bounds are reused for doubles.
				CXValidatorDouble validator=new CXValidatorDouble();
				if(minValue!=null)
					validator.setMin(minValue);
				if(maxValue!=null)
					validator.setMax(maxValue);
				newItem.setValidators(validator);
			}
			// Number of decimals to display, taken from the attribute.
			newItem.setDecimalPad(customAttrInfo.getDecimals());
			
			if(minValue!=null){
				if(mode==0){
					newItem.setDefaultValue(minValue);
					
				}
			}
			
			
			
		}

		// Disable fields in saisie mode ..
		if (mode == 0 && customAttrInfo.getEditableInSaisie() == 0) {
			CXDynamicForm.disableField(newItem);
		}

		return newItem;
	}

	/**
	 * Returns the property names referenced in a formula as a set, with an empty set for null.
	 * "${PROPERTY:" is first shortened to "${P:", so "${P:_CA_3}*${PROPERTY:_CA_7}" gives
	 * {"_CA_3","_CA_7"}.
	 */
	public static Collection<String> getDependsOnProperties(String formula) {

		Set<String> properties = new HashSet<String>();

		if (formula == null) {
			return properties;
		}

		if (formula.contains("${PROPERTY:")) {
			formula = CxfClientUtils.replace(formula, "${PROPERTY:", "${P:");
		}

		if (formula.contains("${P:")) {

			String strTemp = formula;
			while (strTemp.contains("${P:")) {

				// Skips past the next marker, keeps the text up to the following "}", then
				// continues after that brace, so each reference is read once.
				strTemp = strTemp.substring(strTemp.indexOf("${P:") + "${P:".length());
				properties.add(strTemp.substring(0, strTemp.indexOf("}")));
				strTemp = strTemp.substring(strTemp.indexOf("}") + 1);

			}

		}

		return properties;
	}

}
