/*
 * Builds one section of a dynamic form screen: a title bar over a horizontal strip of
 * DynamicFormColumn members, with editing buttons that depend on mode. Section settings (a title
 * id and three flags) live in fields that pass through a property map. The properties dialog and
 * JSON encoding both use that map, and getFromJson rebuilds columns by appending decoded ones to
 * the strip. The title id is assigned lazily from the screen's IScreenToSectionParams. Joined with
 * the screen id, it forms the translation key for the title text. Adding and deleting sections
 * acts on the parent DynamicFormScreen's member list.
 */
package com.dorvedex.chronolist.client.business.dynamicForm;

import com.jalreria.framework.client.business.dynamicForm.IJSONCodec;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.menus.CXContextMenu;
import com.jalreria.framework.client.menus.CXContextMenuCallbackAdapter;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.BodyTitle;
import com.jalreria.framework.client.widgets.CXButton;
import com.jalreria.framework.client.windows.WinSelectTranslationKey;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONBoolean;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.util.ValueCallback;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.menu.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A component which contains a title and {@link DynamicFormColumn}s.
 */
public class DynamicFormSection extends HLayout implements IJSONCodec {
	/**
	 * Passed unchanged to every column this section creates and to the properties dialog; the
	 * values 0 and 1 also choose which title buttons the constructor adds.
	 */
	private final int mode;
	private final DynamicFormScreen dynamicFormScreen;
	/**
	 * Supplies the screen id for translation keys and fresh numbers for title ids; the add-section
	 * handler gives new sections the screen's own generator instead.
	 */
	private final IScreenToSectionParams screenToSectionParameters;

	private BodyTitle titlePanel;
	/**
	 * Shared with every column created here, including columns decoded from JSON, and handed on to
	 * sections added next to this one.
	 */
	private DynamicFormColumn componentStack;
	private DynamicFormColumn fieldStack;
	private HLayout columnsPanel;

	/**
	 * Constructor creating a section without initial columns.
	 */
	public DynamicFormSection(final DynamicFormScreen dynamicFormScreen, final DynamicFormColumn componentStack, final DynamicFormColumn fieldStack,
			final int mode, final IScreenToSectionParams sectionIdGenerator) {
		this(dynamicFormScreen, componentStack, fieldStack, mode, sectionIdGenerator, false);
	}

	/**
	 * Constructor
	 * 
	 * @param mode
	 * @param addColumns
	 *            when true, two empty columns are added
	 */
	public DynamicFormSection(final DynamicFormScreen dynamicFormScreen, final DynamicFormColumn componentStack, final DynamicFormColumn fieldStack,
			final int mode, final IScreenToSectionParams sectionIdGenerator, final boolean addColumns) {
		super();
		this.dynamicFormScreen = dynamicFormScreen;
		this.mode = mode;
		this.screenToSectionParameters = sectionIdGenerator;
		this.componentStack = componentStack;
		this.fieldStack = fieldStack;

		setHeight(100);

		/* panel and title */
		final VLayout formSectionLayout = new VLayout();

		titlePanel = new BodyTitle();

		// Mode 0 gets the four layout-editing buttons, mode 1 only a translation picker, and any
		// other mode no buttons; the properties menu below is added in every mode.
		if (mode == 0) {
			titlePanel.addMember(new CXButton(CxfTraductClient.getString("button.setTitle"), new FormSectionClickHandlerSetTitle()));
			titlePanel.addMember(new CXButton(CxfTraductClient.getString("button.addColumn"), new FormSectionClickHandlerAddColumn()));
			titlePanel.addMember(new CXButton(CxfTraductClient.getString("button.addSection"), new FormSectionClickHandlerAddSection()));
			titlePanel.addMember(new CXButton(CxfTraductClient.getString("button.deleteSection"), new FormSectionClickHandlerDeleteSection()));

		} else if (mode == 1) {
			titlePanel.addMember(new CXButton(CxfTraductClient.getString("all.translations"), new ClickHandler() {
				@Override
				public void onClick(final ClickEvent event) {
					// The key has the form cdsScreen.<screenId>.<titleId>, so screen id "7" and
					// title id 3 give "cdsScreen.7.3"; calling getSectionTitleId here may assign
					// the id first.
					new WinSelectTranslationKey("cdsScreen." + screenToSectionParameters.getScreenId() + "." + getSectionTitleId(),
							new IStringCallback() {

								@Override
								public void execute(String value) {
									titlePanel.setBodyTitle(value != null ? value : "");
								}
							});
				}
			}));
		}

		// The adapter ignores which item was chosen, which works because only the single
		// properties item is added.
		contextMenu = new CXContextMenu(new CXContextMenuCallbackAdapter() {
			@Override
			public void doContextMenuSelected(final String menuID, final String menuTitle, final MenuItem menuItem) {
				// The dialog edits a snapshot from getProperties and hands the edited values back
				// through setProperties; it does not change the displayed title text.
				new WinPropertiesSection(CxfTraductClient.getString("cdsScreen.section.propTitle"), mode, getProperties(), new IMapCallback() {

					@Override
					public void execute(Map<String, Object> values) {
						DynamicFormSection.this.setProperties(values);
					}
				});
			}
		});

		contextMenu.addMenuItem("all.properties");
		titlePanel.setContextMenu(contextMenu);
		formSectionLayout.addMember(titlePanel);

		/* panel and columns */
		columnsPanel = new HLayout();
		columnsPanel.setMembersMargin(6);
		columnsPanel.setPadding(6);
		columnsPanel.setBackgroundColor("#eaeaea");

		formSectionLayout.addMember(columnsPanel);
		addMember(formSectionLayout);

		// getFromJson appends decoded columns after any already present, so a section built with
		// addColumns true and then decoded keeps the two empty columns in front.
		if (addColumns) {
			columnsPanel.addMember(new DynamicFormColumn(true, componentStack, fieldStack, mode));
			columnsPanel.addMember(new DynamicFormColumn(true, componentStack, fieldStack, mode));
		}
	}

	/**
	 * Builds a new map on each call; reading the title id may assign one as a side effect. Flag
	 * entries stay null until set, and getJSONObject then leaves them out.
	 */
	protected Map<String, Object> getProperties() {
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("titleId", getSectionTitleId());
		properties.put("closedInView", closedInView);
		properties.put("closedInEdit", closedInEdit);
		properties.put("searchOnly", searchOnly);
		return properties;
	}

	/**
	 * Null until first read through getSectionTitleId or set from JSON or the properties dialog.
	 */
	private String sectionTitleId = null;
	/**
	 * Boxed so that null can mean never set; the public getters read null as false.
	 */
	private Boolean closedInView;
	private Boolean closedInEdit;
	private Boolean searchOnly;
	/**
	 * Created in the constructor and released in destroy, which nulls it so that a second destroy
	 * call skips it.
	 */
	private CXContextMenu contextMenu;

	/**
	 * @see com.smartgwt.client.widgets.BaseWidget#destroy()
	 */
	@Override
	public void destroy() {
		if (contextMenu != null) {
			contextMenu.destroy();
			contextMenu = null;
		}
		super.destroy();
	}

	/**
	 * Merges rather than replaces: only keys with non-null values overwrite a field, so a null
	 * entry keeps the old value and a null map changes nothing. Values must be a String titleId
	 * and Boolean flags, or the casts fail.
	 */
	protected void setProperties(Map<String, Object> properties) {
		if (properties == null) {
			return;
		}
		if (properties.get("titleId") != null) {
			sectionTitleId = (String) properties.get("titleId");
		}
		if (properties.get("closedInView") != null) {
			closedInView = (Boolean) properties.get("closedInView");
		}
		if (properties.get("closedInEdit") != null) {
			closedInEdit = (Boolean) properties.get("closedInEdit");
		}
		if (properties.get("searchOnly") != null) {
			searchOnly = (Boolean) properties.get("searchOnly");
		}
	}

	/**
	 * @see com.jalreria.framework.client.business.dynamicForm.IJSONCodec#getFromJson(com.google.gwt.json.client.JSONObject)
	 */
	@Override
	public DynamicFormSection getFromJson(final JSONObject jsonObject) {
		if (jsonObject.containsKey("titleId")) {
			setSectionTitleId(jsonObject.get("titleId").isString().stringValue());
			// Without a screen id no translation key can be formed, so the title text is left
			// unchanged.
			if (screenToSectionParameters.getScreenId() != null) {
				String sectionNameTranslation = CxfTraductClient.getString("cdsScreen." + screenToSectionParameters.getScreenId() + "."
						+ getSectionTitleId());
				titlePanel.setBodyTitle(sectionNameTranslation != null ? sectionNameTranslation : "");
			}
		}

		// Missing flags reset to false, unlike setProperties, which keeps old values for missing
		// entries.
		closedInView = jsonObject.containsKey("closedInView") ? jsonObject.get("closedInView").isBoolean().booleanValue() : false;
		closedInEdit = jsonObject.containsKey("closedInEdit") ? jsonObject.get("closedInEdit").isBoolean().booleanValue() : false;
		searchOnly = jsonObject.containsKey("searchOnly") ? jsonObject.get("searchOnly").isBoolean().booleanValue() : false;

		// Each array element is decoded into a new column appended to the strip; both branches
		// return this section.
		if (jsonObject.containsKey("jsonArray")) {
			final JSONArray jsonArray = jsonObject.get("jsonArray").isArray();
			for (int i = 0; i < jsonArray.size(); i++) {
				columnsPanel.addMember(new DynamicFormColumn(true, componentStack, fieldStack, mode).getFromJson(jsonArray.get(i).isObject()));
			}
			return this;
		} else {
			return this;
		}
	}

	@Override
	public JSONValue getJSONObject() {
		// Only String, Integer and Boolean values are written, and a null flag fails every
		// instanceof test, so it is left out; a fresh section with no flags encodes only titleId
		// plus the column array.
		final JSONObject result = new JSONObject();

		Map<String, Object> properties = getProperties();

		for (String property : properties.keySet()) {
			Object propValue = properties.get(property);
			if (propValue instanceof String) {
				result.put(property, new JSONString((String) propValue));
			} else if (propValue instanceof Integer) {
				result.put(property, new JSONNumber(((Integer) propValue).intValue()));
			} else if (propValue instanceof Boolean) {
				result.put(property, JSONBoolean.getInstance((Boolean) propValue));
			}
		}

		final JSONArray columns = new JSONArray();
		int i = 0;
		// Columns keep their on-screen order, so decoding restores the same left-to-right layout.
		for (final DynamicFormColumn formColumn : getAllColumns()) {
			columns.set(i++, formColumn.getJSONObject());
		}

		result.put("jsonArray", columns);

		return result;
	}

	/**
	 * Returns all {@link DynamicFormColumn}s contained in this object.
	 * 
	 * @return
	 */
	public List<DynamicFormColumn> getAllColumns() {
		final List<DynamicFormColumn> result = new ArrayList<DynamicFormColumn>();
		// Filters by type, so any strip member that is not a column is skipped.
		for (final Canvas formColumn : columnsPanel.getMembers()) {
			if (formColumn instanceof DynamicFormColumn) {
				result.add((DynamicFormColumn) formColumn);
			}
		}
		return result;
	}

	@Override
	public String toString() {
		// One bracketed group per column, listing each field's label, or "Component" plus the type
		// number for other components.
		final StringBuilder sb = new StringBuilder(super.toString());
		sb.append("\nCOLUMNS: ");
		for (final DynamicFormColumn dynamicFormColumn : getAllColumns()) {
			sb.append("\n\t[ ");
			for (final DynamicFormComponent dynamicFormField : dynamicFormColumn.getAllFields()) {
				if (dynamicFormField.isField()) {
					sb.append(((DynamicFormField) dynamicFormField).getLabel());
				} else {
					sb.append("Component" + dynamicFormField.getComponentType());
				}
				sb.append(" ");
			}
			sb.append("]");
		}
		return sb.toString();
	}

	private final class FormSectionClickHandlerSetTitle implements ClickHandler {

		@Override
		public void onClick(final ClickEvent event) {
			// The Dialog only carries display settings for askforValue; a null answer becomes an
			// empty title.
			final Dialog dialogProperties = new Dialog();
			dialogProperties.setWidth(300);
			SC.askforValue(CxfSharedUtils.getApplicationName(), CxfTraductClient.getString("button.setTitle"), getSectionTitle(), new ValueCallback() {
				@Override
				public void execute(final String value) {
					titlePanel.setBodyTitle(value == null ? "" : value);
				}
			}, dialogProperties);
		}
	}

	private final class FormSectionClickHandlerAddColumn implements ClickHandler {
		@Override
		public void onClick(final ClickEvent event) {
			// New columns go at the right end of the strip.
			columnsPanel.addMember(new DynamicFormColumn(true, componentStack, fieldStack, mode));
		}
	}

	private final class FormSectionClickHandlerDeleteSection implements ClickHandler {
		@Override
		public void onClick(final ClickEvent event) {
			if (dynamicFormScreen.getMembers().length == 1) {
				// One section remaining: don't delete it. At least one section
				// must be present in the form.
				return;
			}

			// Each column's fields are released before the section is scheduled; markForDestroy
			// defers the destroy call, whose override also frees the context menu.
			if (columnsPanel.getMembers() != null) {
				for (final DynamicFormColumn formColumn : getAllColumns()) {
					formColumn.freeFields();
				}
			}

			markForDestroy();
		}
	}

	private final class FormSectionClickHandlerAddSection implements ClickHandler {
		@Override
		public void onClick(final ClickEvent event) {
			// Inserts a new section with two empty columns just after this one; after the section
			// at index 2, the new one lands at index 3.
			dynamicFormScreen.addMember(new DynamicFormSection(dynamicFormScreen, componentStack, fieldStack, mode, dynamicFormScreen
					.getSectionIdGenerator(), true), dynamicFormScreen.getMemberNumber(DynamicFormSection.this) + 1);
		}
	}

	/**
	 * Returns the first {@link DynamicFormList} field found inside this section.
	 * 
	 * @return
	 */
	public DynamicFormList getFirstListField() {
		// Columns are scanned left to right and the first non-null result wins; null means no
		// column holds a list field.
		for (final Canvas formColumn : columnsPanel.getMembers()) {
			if (formColumn instanceof DynamicFormColumn) {
				final DynamicFormColumn column = (DynamicFormColumn) formColumn;
				final DynamicFormList fieldList = column.getFirstListField();
				if (fieldList != null) {
					return fieldList;
				}
			}
		}

		return null;
	}

	/**
	 * Returns the title of this section.
	 * 
	 * @return the section title.
	 */
	public String getSectionTitle() {
		// "&nbsp;" counts as no title, so the set-title dialog starts blank.
		if ("&nbsp;".equals(titlePanel.getBodyTitle())) {
			return "";
		} else {
			return titlePanel.getBodyTitle();
		}
	}

	/**
	 * Returns the id of the section title.
	 * 
	 * @return
	 */
	public String getSectionTitleId() {
		// The first read takes the next number from the generator, so 4 becomes "4", and later
		// reads return that same id, keeping it stable once anything has asked for it.
		if (sectionTitleId == null) {
			setSectionTitleId(screenToSectionParameters.getNextId() + "");
		}
		return sectionTitleId;
	}

	/**
	 * Returns the value of the 'closedInView' flag for this section.
	 * 
	 * @return
	 */
	public boolean getClosedInView() {
		return closedInView == null ? false : closedInView.booleanValue();
	}

	public boolean getClosedInEdit() {
		return closedInEdit == null ? false : closedInEdit.booleanValue();
	}

	public boolean getSearchOnly() {
		return searchOnly == null ? false : searchOnly.booleanValue();
	}

	/**
	 * Sets the id of the section title.
	 * 
	 * @param sectionTitleId
	 */
	public void setSectionTitleId(final String sectionTitleId) {
		this.sectionTitleId = sectionTitleId;
	}

	public int getComponentType() {
		return -1;
	}

	/**
	 * Supplied by the owning screen: getScreenId feeds translation keys and, when null, makes
	 * getFromJson leave the title text unset; getNextId feeds lazy title ids.
	 */
	public interface IScreenToSectionParams {
		String getScreenId();

		int getNextId();
	}
}
