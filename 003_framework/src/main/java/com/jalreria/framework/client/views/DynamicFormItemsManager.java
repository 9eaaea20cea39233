/*
 * Keeps one manager per object name, shared through a static map. Each manager holds the form
 * items and widgets registered for that object's data source. The addFormItem method fills in any
 * blank id, title, required flag or group from the data source. The getFormItem and getWidget
 * methods look up the stored factory and build a fresh component from it. The form-item lookup
 * also handles ids of the form "_CA_<number>", which are resolved against the object's custom
 * attributes. Call setDetailView before building components, because both the factories and the
 * custom-attribute path receive the detail view.
 */
package com.jalreria.framework.client.views;

import com.jalreria.framework.client.customScreen.CScrBaseComponentInfo;
import com.jalreria.framework.client.customScreen.CScrFieldInfo;
import com.jalreria.framework.client.customScreen.CScrFormItemRuntimeViewFactory;
import com.jalreria.framework.client.customScreen.CScrWidgetInfo;
import com.jalreria.framework.client.customScreen.CScrWidgetRuntimeViewFactory;
import com.jalreria.framework.client.customScreen.CxfSkinMap;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXCaracteristicsSection;
import com.jalreria.framework.shared.info.CxsCustomAttributeInfo;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.FormItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cette classe permet de gérer les formItems et widgets par défaut d'un objet
 */
public class DynamicFormItemsManager implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Keyed by getCxObjectName(), so two data sources with the same object name share one manager,
	 * and that manager keeps the first data source it was created with.
	 */
	private static Map<String,DynamicFormItemsManager>instances=new HashMap<String, DynamicFormItemsManager>();
	private CxfGwtRpcDataSource ds;
	private Map<String, CScrFormItemRuntimeViewFactory> componentMap;
	private Map<String, CScrWidgetRuntimeViewFactory> widgetMap;
	
	/**
	 * Not set by the constructor. The custom-attribute branch of getFormItem dereferences it, and
	 * every runtime factory receives it.
	 */
	private CxfDetailViewObject detailView;
		
	
	private DynamicFormItemsManager(CxfGwtRpcDataSource ds) {
		this.ds=ds;
		componentMap= new HashMap<String, CScrFormItemRuntimeViewFactory>();
		widgetMap = new HashMap<String, CScrWidgetRuntimeViewFactory>();
	}

	/**
	 * A null data source returns null rather than a manager. Otherwise the manager for this object
	 * name is created on first request and reused on every later call, until clearCache empties
	 * the map.
	 */
	public static DynamicFormItemsManager getInstance(CxfGwtRpcDataSource ds) {
		if (ds==null) {
			return null;
		}
		if (!instances.containsKey(ds.getCxObjectName())) {
			instances.put(ds.getCxObjectName(), new DynamicFormItemsManager(ds));
		}
		return instances.get(ds.getCxObjectName());
	}
	
	/**
	 * Ajout un item via son identifiant par défaut
	 */
	public void addFormItem(String id, String formItemType) {
		// The new factory is created with only a type. Its remaining fields are then completed
		// from the data source by the overload below.
		addFormItem(id, new CScrFormItemRuntimeViewFactory(formItemType));	
	}
	/**
	 * Ajout d'un item par objet, permettant de personnaliser plus les données
	 * Les autres infos peuvent être laissé à vide et elles seront remplies grâce au DS
	 */
	public void addFormItem(String id,CScrFormItemRuntimeViewFactory formItemRuntimeView) {
		
		//l'ID peut être vide
		if (formItemRuntimeView.getId().isEmpty()) {
			formItemRuntimeView.setId(id);
		}
		
		//le DS peut être vide
		if (formItemRuntimeView.getDS()==null) {
			// A factory created without a data source takes the manager's own one, so the later
			// lookups by id all read the same source.
			formItemRuntimeView.setDS(ds);	
		}
		
		//le title peut être vide
		if (formItemRuntimeView.getTitle().isEmpty()) {
			// Title, required flag and group are each taken from the data source only when the
			// factory leaves them empty or false, so values set explicitly on the factory win.
			formItemRuntimeView.setTitle(ds.getCxFieldTitle(id));
		}
		
		// required peut ne pas être défini
		if (!formItemRuntimeView.isRequired()) {
			// Only a false flag is replaced. It becomes true only when the field exists, its
			// required value is non-null and that value is true, so a missing field or a null
			// value stays false.
			formItemRuntimeView.setRequired(
					ds.getField(id)!=null && 
					ds.getField(id).getRequired()!=null && 
					ds.getField(id).getRequired()
			);
		}
		
		//la gestion des groupes est recuperé du DS
		if (formItemRuntimeView.getGroupe().isEmpty()) {
			// The group comes from the field's foreign table as reported by the data source.
			formItemRuntimeView.setGroupe(ds.getCxFieldForeignTable(id));
		}
		
		
		//un identifiant inséré deux fois est signalé puis remplacé
		if (componentMap.containsKey(id)) {
			// A duplicate id only raises an on-screen message. Registration still goes ahead, and
			// the put below replaces the earlier factory.
			SC.say("DEV WARN : item inserted twice : "+id);
		}
		
		// Because componentMap is a HashMap, getFormItems later returns the items in hash order,
		// not in the order they were added.
		componentMap.put(id, formItemRuntimeView);
	}
	
	/**
	 * Unlike addFormItem, the title and id are always overwritten, and a duplicate id replaces the
	 * previous widget without any message.
	 */
	public void addWidget(String id, String title, CScrWidgetRuntimeViewFactory widgetRuntimeViewFactory) {
		widgetRuntimeViewFactory.setTitle(title);
		widgetRuntimeViewFactory.setId(id);
		widgetMap.put(id,widgetRuntimeViewFactory);
	}
	
	/**
	 * retourn un formItem de cet item si existant ; null sinon
	 */
	public FormItem getFormItem(String id, ValuesManager theVM,int mode, Record theRecord) {
		
		//si non trouvé, on vérifie si c'est un attribut personnalisé
		CScrFormItemRuntimeViewFactory runtimeFactory = componentMap.get(id);
		// Ids that were never registered fall through to the custom-attribute check. Anything else
		// yields null.
		if (runtimeFactory==null) {
			if (id.startsWith("_CA_")) {
				List<CxsCustomAttributeInfo> customAttributes = CxfSkinMap.getCustomAttributes(ds.getCxObjectName());
				if (customAttributes!=null && !customAttributes.isEmpty()) {
					
					// For example, "_CA_12" gives the substring "12" and cuaId 12. A suffix that
					// is not a decimal integer makes parseInt throw a NumberFormatException.
					int cuaId = Integer.parseInt(id.substring("_CA_".length()));
					
					for (CxsCustomAttributeInfo customAttributeInfo : customAttributes) {
						// The first attribute whose id equals cuaId is used. Its title is the
						// translation of its key, falling back to its name.
						if (customAttributeInfo.getId().intValue()==cuaId) {
							String attrTitle = CxfTraductClient.getKeyWithDefaultValue(
									customAttributeInfo.getAsKey(),
									customAttributeInfo.getNom()
							);
							
							// The item is built by the characteristics section, using the mode and
							// the popup flag taken from the detail view's init handler.
							FormItem formItem = CXCaracteristicsSection.createCustomItem(id, attrTitle, customAttributeInfo, mode,detailView.getInitHandler().getShowInPopup());
							return formItem;
						}						
					}					
				}
			}
			return null;
		}
		
		// A registered factory produces a new item on each call, built from the detail view, the
		// values manager, the mode and the record.
		return runtimeFactory.getRuntime(detailView, theVM, mode, theRecord);

		
	}
	
	/**
	 * Retourne un formItem et lui ajout le colSpan
	 */
	public FormItem getFormItem(String id, ValuesManager theVM, int mode, Record theRecord,int colSpan) {
		// The span is applied to whatever the four-argument lookup returns, so the id must resolve
		// to an item.
		FormItem result = getFormItem(id, theVM, mode, theRecord);
		result.setColSpan(colSpan);
		return result;
	}
	
	/**
	 * Retourne un formItem et lui ajoute le colSpan et le rowSpan
	 */
	public FormItem getFormItem(String id, ValuesManager theVM, int mode, Record theRecord,int colSpan, int rowSpan) {
		// Same as the overload above, with the row span also applied.
		FormItem result = getFormItem(id, theVM, mode, theRecord);
		result.setColSpan(colSpan);
		result.setRowSpan(rowSpan);
		return result;
	}
	
	
		
	/**
	 * Widgets have no custom-attribute fallback, so an unknown id always returns null.
	 */
	public Canvas getWidget(String id, ValuesManager theVM, int mode, Record theRecord) {
		CScrWidgetRuntimeViewFactory widgetRuntimeViewFactory = widgetMap.get(id);
		if (widgetRuntimeViewFactory==null) {
			return null;
		}
		
		return widgetRuntimeViewFactory.getRuntime(detailView, theVM, mode, theRecord);
	}
		
	
	/**
	 * Builds new CScrFieldInfo descriptors that copy id, title, group, required flag and visual
	 * component from each registered factory. The factories themselves are not returned.
	 */
	public List<CScrBaseComponentInfo> getFormItems() {
		List<CScrBaseComponentInfo>result = new ArrayList<CScrBaseComponentInfo>();
		for (CScrFormItemRuntimeViewFactory formItemFactory : componentMap.values()) {
			CScrFieldInfo field = new CScrFieldInfo();
			field.setId(formItemFactory.getId());
			field.setTitle(formItemFactory.getTitle());
			field.setGroupe(formItemFactory.getGroupe());
			field.setRequired(formItemFactory.isRequired());
			field.setVisualComposant(formItemFactory.getVisualComposant());
			result.add(field);
		}
		return result;
	}
	
	/**
	 * Only the id and title of each widget factory are copied into the returned descriptors.
	 */
	public List<CScrWidgetInfo> getWidgets() {
		List<CScrWidgetInfo>result = new ArrayList<CScrWidgetInfo>();
		for (CScrWidgetRuntimeViewFactory factory : widgetMap.values()) {
			CScrWidgetInfo widget = new CScrWidgetInfo();
			widget.setId(factory.getId());
			widget.setTitle(factory.getTitle());
			result.add(widget);
		}
		return result;
	}

	/**
	 * True only when no form item and no widget have been registered.
	 */
	public boolean isEmpty() {
		if (componentMap.isEmpty() && widgetMap.isEmpty()) {
			return true;
		}
		return false;
	}
	
	public void setDetailView(CxfDetailViewObject detailView) {
		this.detailView = detailView;
	}
	
	public CxfDetailViewObject getDetailView() {
		return detailView;
	}
		
	/**
	 * Drops every cached manager. Managers already held by callers keep their maps, but the next
	 * getInstance call for that object name creates a new, empty one.
	 */
	public static void clearCache() {
		instances.clear();
	}
	
	public CxfGwtRpcDataSource getDS() {
		return ds;
	}
}
