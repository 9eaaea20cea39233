/*
 * Builds the settings dialog for a time-based cross-tab portlet. It has a six-column form for the
 * counted object, aggregation function and property, date property, start date, time level, column
 * count and width, height and row properties, plus a separate section with a filter builder bound
 * to the chosen object's data source. Choosing another object clears the dependent fields and
 * rebuilds the filter builder, and the property pickers do nothing until an object is chosen. Row
 * properties are held twice, as the comma-joined "rowProp" value and as the multi combo box
 * entries, and each handler that changes one rewrites the other. getProperties adds the filter
 * criteria and any relative start date to the base properties, and the constructor reads those
 * keys back when the dialog reopens.
 */
package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxfSelectFieldsDS;
import com.jalreria.framework.client.forms.CXComboBoxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXIntegerItem;
import com.jalreria.framework.client.forms.CXPickerIcon;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXSpacerItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.forms.CXValidatorInteger;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.ExtensionViewFactory;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.client.windows.IInitWinSelectFieldAdapter;
import com.jalreria.framework.client.windows.WinSelectAppProperty;
import com.jalreria.framework.client.windows.WinSelectField;
import com.jalreria.framework.client.windows.WinSelectProperties;
import com.jalreria.framework.shared.info.PortletTimeCrossTabInfo;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.types.MultiComboBoxLayoutStyle;
import com.smartgwt.client.widgets.form.FilterBuilder;
import com.smartgwt.client.widgets.form.fields.FormItemIcon;
import com.smartgwt.client.widgets.form.fields.MultiComboBoxItem;
import com.smartgwt.client.widgets.form.fields.PickerIcon;
import com.smartgwt.client.widgets.form.fields.RelativeDateItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemIconClickEvent;
import com.smartgwt.client.widgets.form.validator.Validator;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;

import java.util.Map;

/**
 * theForm and the base getProperties come from WinSelectProperties, and this class adds the filter
 * section and the object-dependent pickers on top of them.
 */
public class TimeCrossTabPortletProperties extends WinSelectProperties
{
	/**
	 * Form item name of the multi combo box that edits the row properties; its entries are
	 * mirrored into the "rowProp" form value.
	 */
	private static final String ROW_PROPERTIES_MULTI_ITEM = "rowPropMulti";
	/**
	 * Filter on the counted object's data source; it is null while no object with a data source
	 * factory is chosen, and getProperties then writes no "cond".
	 */
	private FilterBuilder filterBuilder;
	/**
	 * Container inside the always-expanded filter section; doChangeCountObject swaps the filter
	 * builder in and out of it.
	 */
	private HLayout filterLayout;	

	/**
	 * Sizes the window to 650 by 400, then fills theForm from the saved properties map, so theForm
	 * must already exist once the super constructor returns.
	 */
	public TimeCrossTabPortletProperties(String title, Integer portletIndex, 
						    Map<String, Object> properties, IMapCallback callback)
		{super(title, portletIndex, properties, callback, 650, 400);

		// Valeurs par défaut ; la date de début relative prime sur la date fixe
		if (properties.get("startDateRel") != null)
			{theForm.setValue("startDate", (String)properties.get("startDateRel"));
			}
		else if (properties.get("startDate") == null)
			{theForm.setValue("startDate", "-6m");
			}
		// A missing function falls back to "count", which matches the item's own default value.
		if (properties.get("aggFunc") == null)
			{theForm.setValue("aggFunc", "count");
			}
		
		// La section filtres
		SectionStack filterStack = new CXSectionStack();
		SectionStackSection filterSection = new SectionStackSection(CxfTraductClient.getString("all.condition"));
		filterSection.setShowHeader(true);
		filterSection.setResizeable(false);
		filterSection.setCanCollapse(false);
		filterSection.setExpanded(true);
		filterLayout = new HLayout();
		filterSection.addItem(filterLayout);
		filterStack.addSection(filterSection);
		addItem(filterStack);
		
		// The saved object name under "count" selects the data source for the filter; if anything
		// here throws, for example a name with no factory, the exception is dropped, the section
		// stays empty and the dialog still opens.
		try
			{String objectName = (String)properties.get("count");
			if (objectName != null)
				{CxfGwtRpcDataSource objDS = CxfDSUtils.getDSFactory(objectName).getDS();
				filterBuilder = CXDynamicForm.createFilterBuilder(objDS);
				filterLayout.addMember(filterBuilder);			
			
				// Restores the criteria that getProperties saved under "cond".
				AdvancedCriteria initCriteria = (AdvancedCriteria)properties.get("cond");				
				if (initCriteria != null)
					filterBuilder.setCriteria(initCriteria);
				}
			}
		catch (Exception ignore) {}

		// Saved rows are one comma-joined string, so "a,b" fills the multi item with ["a", "b"]; a
		// value that fails isValeurNonVide leaves the item unset.
		String rowProperties = (String)properties.get("rowProp");
		if (CxfClientUtils.isValeurNonVide(rowProperties))
			theForm.setValue(ROW_PROPERTIES_MULTI_ITEM, rowProperties.split(","));
		}

	/**
	 * Declares the form items and their handlers, lays them out in six columns and marks the
	 * mandatory ones, then lets a registered extension adjust the finished window.
	 */
	@Override
	protected void doInitForm()
		{CXComboBoxItem countObjectItem = CXDynamicForm.createSelectObjectNameItem("count", CxfTraductClient.getString("all.objectName"));
		countObjectItem.setColSpan(3);
		// A new object makes the date, row and filter settings meaningless, so doChangeCountObject
		// resets them.
		countObjectItem.addChangedHandler(new ChangedHandler()
			{public void onChanged(ChangedEvent event)
				{TimeCrossTabPortletProperties.this.doChangeCountObject();
				}			
			});

		CXSelectItem aggFunctionItem = new CXSelectItem("aggFunc", CxfTraductClient.getString("cxfPortlet.aggregateFunction"));
		aggFunctionItem.setRequired(true);
		aggFunctionItem.setValueMap(CxfClientUtils.getSummaryValues());				
		aggFunctionItem.setDefaultValue("count");
		// Switching back to "count" clears the aggregation property through doChangeAggFunction.
		aggFunctionItem.addChangedHandler(new ChangedHandler()
	  		{@Override
	  		public void onChanged(ChangedEvent event)
	  			{TimeCrossTabPortletProperties.this.doChangeAggFunction();  		
	  			}
	  		});

		CXTextItem aggPropertyItem = new CXTextItem("aggProp", CxfTraductClient.getString("cxfPortlet.aggregateProperty"));
		// The search icon opens the picker only while the item is editable.
		PickerIcon aggPropertyIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler()
			{public void onFormItemClick(FormItemIconClickEvent event)
				{if (event.getItem().getCanEdit())
					TimeCrossTabPortletProperties.this.doSelectAggProperty();
				}
			});
		aggPropertyItem.setIcons(aggPropertyIcon);
		aggPropertyItem.setWidth(150);

		CXTextItem datePropertyItem = new CXTextItem("dateProp", CxfTraductClient.getString("cxfPortlet.dateProperty"));
		datePropertyItem.setColSpan(3);
		PickerIcon datePropertySearchIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler()
			{public void onFormItemClick(FormItemIconClickEvent event)
				{TimeCrossTabPortletProperties.this.doSelectDateProperty();
				}
			});		
		datePropertyItem.setIcons(datePropertySearchIcon);
				
		// Champ texte des lignes, hors disposition du formulaire (les lignes sont saisies par l'item multiple)
		CXTextItem rowPropertyItem = new CXTextItem("rowProp", CxfTraductClient.getString("cxfPortlet.rowProperty"));
		rowPropertyItem.setColSpan(3);
		PickerIcon rowPropertySearchIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler()
			{public void onFormItemClick(FormItemIconClickEvent event)
				{TimeCrossTabPortletProperties.this.doSelectRowProperty();
				}
			});		
		rowPropertyItem.setIcons(rowPropertySearchIcon);

		// Accepts a relative offset such as "-6m" as well as a fixed date; the time picker is
		// hidden.
		RelativeDateItem startDateItem = new RelativeDateItem("startDate", CxfTraductClient.getString("cxfPortlet.startDate"));
		startDateItem.setColSpan(3);
		startDateItem.setShowPickerTimeItem(false);
		
		CXSelectItem timeLevelItem = new CXSelectItem("timeLevel", CxfTraductClient.getString("cxfPortlet.timeLevel"));
		timeLevelItem.setValueMap(CxfTraductClient.getValueMap("cxfPortlet.timeLevel"));
		timeLevelItem.setWidth(100);
		timeLevelItem.setDefaultValue(0);
		// Picking a time level replaces the column count with that level's default from
		// PortletTimeCrossTabInfo; the value goes through Integer.parseInt, so every key of the
		// time-level value map must be an integer string.
		timeLevelItem.addChangedHandler(new ChangedHandler()
			{@Override
			public void onChanged(ChangedEvent event)
				{int timeLevel = Integer.parseInt(event.getForm().getValueAsString("timeLevel"));
				event.getForm().setValue("nbCols", PortletTimeCrossTabInfo.getDefaultNbCols(timeLevel));
				}});

		CXIntegerItem sizeItem = new CXIntegerItem("nbCols", CxfTraductClient.getString("cxfPortlet.nbCols"));
		sizeItem.setValidators(new CXValidatorInteger(1, 20));
		sizeItem.setWidth(100);

		CXIntegerItem largItem = new CXIntegerItem("largCol", CxfTraductClient.getString("cxfPortlet.largCol"));
		largItem.setValidators(new CXValidatorInteger(20, 100));
		largItem.setWidth(100);

		CXIntegerItem heightItem = new CXIntegerItem("height", CxfTraductClient.getString("all.height"));
		heightItem.setValidators(new CXValidatorInteger(100));
		heightItem.setWidth(100);		

		// Declared final because the changed handler below reads its values.
		final MultiComboBoxItem rowPropertiesMultiItem = new MultiComboBoxItem(ROW_PROPERTIES_MULTI_ITEM, CxfTraductClient.getString("all.property"));
		rowPropertiesMultiItem.setLayoutStyle(MultiComboBoxLayoutStyle.FLOW);
		// Unknown values let typed names through, and insertion order keeps the selection order,
		// which becomes the order inside "rowProp".
		rowPropertiesMultiItem.setAddUnknownValues(true);
		rowPropertiesMultiItem.setUseInsertionOrder(true);
		rowPropertiesMultiItem.setShouldSaveValue(true);
		rowPropertiesMultiItem.setComboBoxWidth(200);
		rowPropertiesMultiItem.setColSpan(5);
		
	   	// Combo box used inside the multi item: its own picker icon is hidden and replaced by a
	   	// search icon that opens the same row-property picker as the standalone field.
	   	CXComboBoxItem groupByComboItem = new CXComboBoxItem();
	   	groupByComboItem.setShowPickerIcon(false);
	   	PickerIcon groupByComboIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler()
			{public void onFormItemClick(FormItemIconClickEvent event)
				{TimeCrossTabPortletProperties.this.doSelectRowProperty();
				}
			});		
		groupByComboItem.setIcons(groupByComboIcon);
	   	rowPropertiesMultiItem.setComboBoxProperties(groupByComboItem);
		rowPropertiesMultiItem.addChangedHandler(new ChangedHandler()
			{@Override
			public void onChanged(ChangedEvent event)
				{String[] values = rowPropertiesMultiItem.getValues();
				// Clearing every entry stores null rather than an empty string, and a single entry
				// is stored as it is, with no comma.
				if (values.length == 0)
					theForm.setValue("rowProp", (String)null);
				else if (values.length == 1)
					theForm.setValue("rowProp", values[0]);
				else
					{StringBuilder sb = new StringBuilder();
					for (int i = 0; i < values.length; i++)		
						{if (i > 0) sb.append(",");
						// Rows are joined in selection order, so the values ["a", "b",
						// "c"] are stored as "a,b,c".
						sb.append(values[i]);
						}
					theForm.setValue("rowProp", sb.toString());
					}
				}});		
				
		// La disposition CXForm
		theForm.setWidth(600);
		// Column widths alternate between flexible "*" columns and fixed 100, 150 and 100 pixel
		// columns.
		theForm.setNumCols(6);
		theForm.setColWidths("*", 100, "*", 150, "*", 100);
		theForm.setFields(new CXTextItem("title", CxfTraductClient.getString("all.titre"), "3"), heightItem,
						  countObjectItem,
						  timeLevelItem, aggFunctionItem, aggPropertyItem,
						  sizeItem, datePropertyItem, largItem,
						  startDateItem, new CXSpacerItem(2), rowPropertiesMultiItem);
		// Required flags are set after setFields, through the items the form now holds.
		theForm.getItem("count").setRequired(true);
		theForm.getItem("aggFunc").setRequired(true);
		theForm.getItem("dateProp").setRequired(true);
		theForm.getItem("nbCols").setRequired(true);
		// rowPropertyItem is not among the items passed to setFields, so the form may hold no
		// "rowProp" item; the check keeps setRequired off a null item.
		if (theForm.getItem("rowProp") != null)
			theForm.getItem("rowProp").setRequired(true);
		if (theForm.getItem(ROW_PROPERTIES_MULTI_ITEM) != null)
			theForm.getItem(ROW_PROPERTIES_MULTI_ITEM).setRequired(true);

		// The extension is looked up by this class's full name and runs after the form is
		// complete, so it can reach every item.
		if (ExtensionViewFactory.exists(TimeCrossTabPortletProperties.class.getName()))
			ExtensionViewFactory.get(TimeCrossTabPortletProperties.class.getName()).
				extendWindow(this);
		}

	protected void doChangeAggFunction()
		{// Vide la propriété d'agrégation en mode 'count'
		// String.valueOf turns a null value into "null", so only an actual "count" selection
		// clears the property.
		if ("count".equals(String.valueOf(theForm.getValue("aggFunc"))))
  			theForm.setValue("aggProp", "");
		}
	
	/**
	 * Runs on every change of the counted object, in the order remove old filter, clear dependent
	 * values, build the new filter.
	 */
	protected void doChangeCountObject()
		{if (filterBuilder != null)
			{// Retire le filtre précédent du conteneur avant de le détruire
			filterLayout.removeMembers(filterBuilder);
			filterBuilder.markForDestroy();
			// Reset to null so that, when no factory is found below, getProperties saves no
			// criteria from the previous object.
			filterBuilder = null;
			}		

		// Réinitialise la valeur des propriétés des composants qui dépendent de count
		theForm.getItem("dateProp").setValue("");
		// When the form holds no "rowProp" item, the value is cleared through the form itself.
		if (theForm.getItem("rowProp") != null)
			theForm.getItem("rowProp").setValue("");
		else
			theForm.setValue("rowProp", (String)null);
		if (theForm.getItem(ROW_PROPERTIES_MULTI_ITEM) != null)
			theForm.getItem(ROW_PROPERTIES_MULTI_ITEM).setValue((Object)null);
		
		// Recrée les conditions de recherche
		String objectName = theForm.getValueAsString("count");
		IDSFactory dsFactory = CxfDSUtils.getDSFactory(objectName);
		
		if (dsFactory == null) return;		// Pas encore de count
		
		CxfGwtRpcDataSource objDS = dsFactory.getDS();
		// The new builder starts with no criteria, since the old ones referred to another object's
		// fields.
		filterBuilder = CXDynamicForm.createFilterBuilder(objDS);
		filterLayout.addMember(filterBuilder);			
		}

	/**
	 * Opens the application-property picker for the chosen object and adds the picked property to
	 * the rows.
	 */
	protected void doSelectRowProperty()
		{String objectName = theForm.getValueAsString("count");
		if (objectName == null || objectName.trim().length() == 0)
			return;
		
		new WinSelectAppProperty(objectName, new IStringCallback()
			{public void execute(String value)
				{if (theForm.getValue("rowProp") == null)
					theForm.setValue("rowProp", value);
				else
					theForm.setValue("rowProp", theForm.getValueAsString("rowProp") + "," + value);
				// Re-splits the joined value into the multi item, so "a" plus a pick of "b" gives
				// "a,b" and entries ["a", "b"]; a property already listed is appended again.
				theForm.setValue(ROW_PROPERTIES_MULTI_ITEM, theForm.getValueAsString("rowProp").split(","));  
				}
			});
		}

	/**
	 * Lets the user pick the date property from the object's fields, listed with the "onlyDates"
	 * option.
	 */
	protected void doSelectDateProperty()
		{String objectName = theForm.getValueAsString("count");
		if (objectName == null || objectName.trim().length() == 0)
			return;

		CxfGwtRpcDataSource theDS = CxfDSUtils.getDSFactory(objectName).getDS();
		CxfSelectFieldsDS fieldsDS = new CxfSelectFieldsDS(theDS, "onlyDates");
		// The anonymous subclass overrides doSelect to copy the selected record's "selProperty"
		// into "dateProp" and then closes the window with destroy.
		new WinSelectField(fieldsDS, new IInitWinSelectFieldAdapter())
			{@Override
			protected void doSelect()
				{String selectValue = fieldsList.getSelectedRecord().getAttribute("selProperty");
				TimeCrossTabPortletProperties.this.theForm.setValue("dateProp", selectValue);
				destroy();			
				}
			};
		}
	
	/**
	 * Needs both an object and a function, because the kind of picker depends on the function.
	 */
	protected void doSelectAggProperty()
		{String objectName = theForm.getValueAsString("count");
		if (objectName == null || objectName.trim().length() == 0)
			return;

		String aggFunction = theForm.getValueAsString("aggFunc");
		if (aggFunction == null || aggFunction.trim().length() == 0)
			return;

  		// For "count" any application property can be picked; other functions list only fields
  		// built with the "hideLinkedIds" and "onlyNumeric" options.
  		if ("count".equals(aggFunction))
			{new WinSelectAppProperty(objectName, new IStringCallback()
				{public void execute(String value)
					{theForm.setValue("aggProp", value);
					}
				});
			}
		else
			{CxfGwtRpcDataSource theDS = CxfDSUtils.getDSFactory(objectName).getDS();
			CxfSelectFieldsDS fieldsDS = new CxfSelectFieldsDS(theDS, "hideLinkedIds", "onlyNumeric");
			new WinSelectField(fieldsDS, new IInitWinSelectFieldAdapter())
				{@Override
				protected void doSelect()
					{String selectValue = fieldsList.getSelectedRecord().getAttribute("selProperty");
					TimeCrossTabPortletProperties.this.theForm.setValue("aggProp", selectValue);
					destroy();			
					}
				};
			}
		}

	/**
	 * Extends the base properties with the filter criteria and the relative start date.
	 */
	@Override
	protected Map<String, Object> getProperties()
		{Map<String, Object> properties = super.getProperties();
		
		if (filterBuilder != null)
			properties.put("cond", filterBuilder.getCriteria());
		
		// Gère le cas des dates de début relatives
		RelativeDateItem startDateItem = (RelativeDateItem)theForm.getItem("startDate");
		// A relative start such as the default "-6m" is saved under "startDateRel", which the
		// constructor prefers over "startDate" when the dialog reopens; a fixed date leaves this
		// key unset.
		if (startDateItem.getRelativeDate() != null)
			properties.put("startDateRel", startDateItem.getRelativeDate().getValue());
		
		return properties;
		}
}
