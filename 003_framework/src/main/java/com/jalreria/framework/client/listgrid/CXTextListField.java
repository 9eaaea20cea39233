package com.jalreria.framework.client.listgrid;

import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Elément de configuration pour les liste. Cet objet initialise la propriété
 * title à partir de la propriété name ou par la traduction si présent.
 */
public class CXTextListField extends ListGridField {


	public CXTextListField() {
		super();
	}

	public CXTextListField(String fieldName, String title) {
		super(fieldName, title);
	}

	/**
	 * Constructeur d'un champs limitant la largeur à width.
	 * 
	 * @param fieldName le nom du champ
	 * @param title le titre associé
	 * @param width la largeur associée
	 */
	public CXTextListField(String fieldName, String title, int width) {
		super(fieldName, title, width);
	}

	/**
	 * Constructeur d'un champs limitant la largeur à width.
	 * 
	 * @param fieldName le nom du champ
	 * @param title le titre associé
	 * @param width la largeur associée
	 * @param canEdit champs modifiable
	 */
	public CXTextListField(String fieldName, String title, int width, boolean canEdit) {
		super(fieldName, title, width);
		setCanEdit(canEdit);
	}

	/**
	 * Constructeur d'un champs limitant la largeur à width.
	 * 
	 * @param fieldName le nom du champ
	 * @param title le titre associé
	 * @param width la largeur associée
	 * @param canEdit champs modifiable
	 * @param visible champs visible ou invisible
	 */
	public CXTextListField(String fieldName, String title, int width, boolean canEdit, boolean visible) {
		super(fieldName, title, width);
		setCanEdit(canEdit);
		setHidden(!visible);
	}

	/**
	 * Constructeur d'un champs visible, modifiable ou non.
	 * 
	 * @param fieldName le nom du champ
	 * @param title le titre associé
	 * @param canEdit champs modifiable
	 */
	public CXTextListField(String fieldName, String title, boolean canEdit) {
		this(fieldName, title, canEdit, true);
	}

	/**
	 * Constructeur d'un champs modifiable ou non, visible ou non.
	 * 
	 * @param fieldName le nom du champ
	 * @param title le titre associé
	 * @param canEdit champs modifiable
	 * @param visible champs visible ou invisible
	 */
	public CXTextListField(String fieldName, String title, boolean canEdit, boolean visible) {
		super(fieldName, title);
		setCanEdit(canEdit);
		setHidden(!visible);
	}

	/**
	 * Initialise le champs via la structure du dataSource.
	 * 
	 * @param listDS le dataSource concerné
	 * @param fieldName le nom du champ
	 */
	public CXTextListField(CxfGwtRpcDataSource listDS, String fieldName) {
		// The title comes from the data source, and the field is then looked up by getName(), so
		// both use the same name.
		super(fieldName, listDS.getCxFieldTitle(fieldName));

		DataSourceField field = listDS.getField(getName());
		if (field != null) {
			try {
				// Only fields that have a value map get a select editor. Fields without one keep
				// the default text editor and show their raw values.
				if (field.getValueMap() != null) {
					Map<String, String> valuesMap = field.getValueMap();
					CXSelectItem filterEditorItem = new CXSelectItem();
					// The values are copied into a LinkedHashMap so that the select items keep the
					// map's iteration order. The same map feeds the filter editor, the cell editor
					// and the displayed values.
					LinkedHashMap<String, String> linkedMap = new LinkedHashMap<String, String>();
					linkedMap.putAll(valuesMap);
					filterEditorItem.setValueMap(linkedMap);
					setFilterEditorProperties(filterEditorItem);
					setEditorProperties(filterEditorItem);
					setValueMap(linkedMap);
				}
			} catch (Exception e) {

			}

		}
		// These three settings apply to every data source constructor. They also run when the
		// field is missing from the data source.
		setAlign((Alignment.LEFT));
		setWrap(false);
		setShowHover(true);

	}

	/**
	 * Initialise le champs via la structure du dataSource en limitant la
	 * largeur à width.
	 * 
	 * @param listDS le dataSource concerné
	 * @param fieldName le nom du champ
	 * @param width la largeur associée
	 */
	public CXTextListField(CxfGwtRpcDataSource listDS, String fieldName, int width) {
		// The width is set after the shared initialisation, so it overrides any width that
		// initialisation applied.
		this(listDS, fieldName);
		setWidth(width);
	}

	/**
	 * * Initialise le champs via la structure du dataSource en rendant le
	 * champs masqué ou visible.
	 * 
	 * @param listDS le dataSource concerné
	 * @param fieldName le nom du champ
	 * @param visible champs visible ou non
	 */
	public CXTextListField(CxfGwtRpcDataSource listDS, String fieldName, boolean visible) {
		this(listDS, fieldName);
		setHidden(!visible);
	}

	/**
	 * Initialise le champs via la structure du dataSource en rendant le champs
	 * masqué ou visible et limiter la largeur à width.
	 * 
	 * @param listDS le dataSource concerné
	 * @param fieldName le nom du champ
	 * @param width la largeur associée
	 * @param visible champs visible ou non
	 */
	public CXTextListField(CxfGwtRpcDataSource listDS, String fieldName, int width, boolean visible) {
		this(listDS, fieldName);
		setWidth(width);
		setHidden(!visible);
	}

	/**
	 * Initialise le champs via la structure du dataSource en rendant le champs
	 * masqué ou visible et modifiable ou non.
	 * 
	 * @param listDS le dataSource concerné
	 * @param fieldName le nom du champ
	 * @param visible champs visible ou non
	 * @param canEdit champs modifiable ou non
	 */
	public CXTextListField(CxfGwtRpcDataSource listDS, String fieldName, boolean visible, boolean canEdit) {
		this(listDS, fieldName);
		setHidden(!visible);
		setCanEdit(canEdit);
	}

	/**
	 * * Initialise le champs via la structure du dataSource en rendant le
	 * champs masqué ou visible et limiter la largeur à width.
	 * 
	 * @param listDS le dataSource concerné
	 * @param fieldName le nom du champ
	 * @param width la largeur associée
	 * @param visible champs visible ou non
	 * @param canEdit champs modifiable ou non
	 */
	public CXTextListField(CxfGwtRpcDataSource listDS, String fieldName, int width, boolean visible, boolean canEdit) {
		this(listDS, fieldName);
		setWidth(width);
		setHidden(!visible);
		setCanEdit(canEdit);
	}

	/**
	 * * Initialise le champs via la structure du dataSource en rendant le
	 * champs masqué ou visible, non modifiable, et en affichant la valeur de
	 * l'attribut displayName de l'enregistrement.
	 * 
	 * @param listDS le dataSource concerné
	 * @param fieldName le nom du champ
	 * @param displayName l'attribut affiché
	 * @param visible champs visible ou non
	 */
	public CXTextListField(CxfGwtRpcDataSource listDS, final String fieldName, final String displayName, boolean visible) {
		// Display-only field: the cell text is read from the record attribute displayName, not
		// from the field's own value. Editing is forced off because the shown text is not the
		// stored value.
		this(listDS, fieldName);
		setAlign(Alignment.LEFT);
		setHidden(!visible);
		setCanEdit(false);
		setCellFormatter(new CellFormatter() {

			@Override
			public String format(Object value, ListGridRecord record, int rowNum, int colNum) {
				// A record without this attribute shows an empty cell, whatever the field holds.
				return record.getAttribute(displayName);
			}

		});
	}
	
	/**
	 * * Initialise le champs via la structure du dataSource via les données du
	 * dataSource d'options
	 * 
	 * @param listDS
	 *          le dataSource concerné
	 * @param fieldName
	 *          le nom du champ
	 * @param optionDS
	 *          le dataSource associé
	 */
	public CXTextListField(CxfGwtRpcDataSource listDS, String fieldName, CxfGwtRpcDataSource optionDS) {
		// Values are resolved through optionDS: its primary key attribute is matched against the
		// stored value, and its title attribute is what the grid shows.
		this(listDS, fieldName);
		setOptionDataSource(optionDS);
		setValueField(optionDS.getCxPKAttribute());
		setDisplayField(optionDS.getCxTitleAttribute());
		// Sorting uses the displayed title, not the underlying key.
		setSortByDisplayField(true);
		setShowGroupSummary(false);
		setShowGridSummary(false);
		setAlign(Alignment.LEFT);
	}

	/**
	 * * Initialise le champs via la structure du dataSource via les données du
	 * dataSource d'options e et rendre le champs masqué ou visible
	 * 
	 * @param listDS
	 *          le dataSource concerné
	 * @param fieldName
	 *          le nom du champ
	 * @param optionDS
	 *          le dataSource associé
	 * @param visible
	 *          champs visible ou non
	 */
	public CXTextListField(CxfGwtRpcDataSource listDS, String fieldName, CxfGwtRpcDataSource optionDS, boolean visible) {
		this(listDS, fieldName, optionDS);
		setHidden(!visible);
	}

	/**
	 * * Initialise le champs via la structure du dataSource via les données du
	 * dataSource d'options et limite la largeur à width.
	 * 
	 * @param listDS
	 *          le dataSource concerné
	 * @param fieldName
	 *          le nom du champ
	 * @param optionDS
	 *          le dataSource associé
	 * @param width
	 *          la largeur associée
	 */
	public CXTextListField(CxfGwtRpcDataSource listDS, String fieldName, CxfGwtRpcDataSource optionDS, int width) {
		this(listDS, fieldName, optionDS);
		setWidth(width);
	}

	/**
	 * Assigne la propriété canEdit à false.
	 */
	public CXTextListField cxSetNotEdit() {
		setCanEdit(false);
		return this;
	}

	/**
	 * Assigne la propriété canFilter à false.
	 */
	public CXTextListField cxSetNotFilter() {
		setCanFilter(false);
		return this;
	}

	/**
	 * Place la traduction de la clé titleKey dans la propriété title.
	 * 
	 * @param titleKey la clé de traduction du titre
	 * @return le champs lui-même
	 */
	public CXTextListField cxSetTitleKey(String titleKey) {
		setTitle(CxfTraductClient.getString(titleKey));
		return this;
	}

	/**
	 * Place le titre title dans la propriété title.
	 * 
	 * @param title la valeur du titre
	 * @return le champs lui-même
	 */
	public CXTextListField cxSetTitle(String title) {
		setTitle(title);
		return this;
	}

	/**
	 * Assigne la propriété canSort à false.
	 */
	public CXTextListField cxSetNotSort() {
		setCanSort(false);
		return this;
	}

	/**
	 * Replaces any formatter set by a constructor, including the displayName formatter.
	 */
	public CXTextListField cxSetCellFormatter(CellFormatter newFormatter) {
		setCellFormatter(newFormatter);
		return this;
	}

	/**
	 * Assigne la propriété width à width.
	 */
	public CXTextListField cxSetWidth(int width) {
		setWidth(width);
		return this;
	}

}
