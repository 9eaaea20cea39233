/*
 * Dashboard portlet that shows a read-only list for one object type, identified by objName. A
 * refresh runs as a chain of asynchronous steps. First refreshGetListParam resolves the grid view
 * state, either from a type 1 preference or taken directly. Then refreshGetListCriteria resolves
 * the filter, either from a type 3 preference or from the stored condition. Finally refreshList
 * builds the list view into mainLayout. Settings pass through a properties map under the keys
 * count, listParam, search, openParam and cond, which ListPortletProperties also uses, and they
 * are saved to and restored from JSON under the same keys.
 */
package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.menus.CXMainAction;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewActionsLinkedAdapter;
import com.jalreria.framework.client.views.IListViewInitReadOnlyNoToolbarAdapter;
import com.jalreria.framework.shared.CxfHashMap;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.smartgwt.client.data.AdvancedCriteria;

import java.util.Map;

/**
 * Portlet allowing to display a certain object list
 *
 */
public class ListPortlet extends CxfPortletWin {

	/**
	 * Current list view; null before the first successful refreshList or after one fails, which
	 * setViewState and getJSONObject check before touching it.
	 */
	CxfListViewObject cxfListViewObject = null;

	/**
	 * Older JSON key for the object name; getFromJSON reads it in preference to count when both
	 * are present.
	 */
	private static final String JSON_PORTLET_OLDOBJECTNAME = "objName";
	
	private String objName;
	/**
	 * Either the name of a saved list preference or, when it contains '{', a view state string
	 * used as it is.
	 */
	private String listParam;
	private String searchParam;
	/**
	 * Free-form open parameter, either a bare flag or a key=value pair, parsed by
	 * getFormOpenParams.
	 */
	private String openParam;
	private AdvancedCriteria condition;

	public ListPortlet() {
		super(CxfTraductClient.getString("cxfPortlet.listPortlet"));
	}

	/**
	 * Chains to the default constructor for the translated default title, then overrides the title
	 * and settings before refresh is called, so they are set first.
	 */
	public ListPortlet(String title, String objectName, String openParam,
			AdvancedCriteria condition) {
		this();
		this.portletTitle = title;
		this.objName = objectName;
		this.openParam = openParam;
		this.condition = condition;
		refresh();
	}

	@Override
	protected void loadProperties(Map<String, Object> values) {
		super.loadProperties(values);
		
		// The object name is stored under count, the key the properties form uses for its object
		// selector.
		values.put("count", objName);
		values.put("search", searchParam);
		values.put("openParam", openParam);
		values.put("cond", condition);
	}

	@Override
	protected void setProperties(Map<String, Object> values) {
		super.setProperties(values);
		
		objName = (String) values.get("count");

		// Read into a local first, so an empty selection keeps the preference name or view state
		// already held in listParam.
		String selListParam = (String) values.get("listParam");
		searchParam = (String) values.get("search");
		openParam = (String) values.get("openParam");
		condition = (AdvancedCriteria) values.get("cond");
		
		/** If a specific list configuration has been set it will be used instead of the previous one **/
		if(CxfClientUtils.isValeurNonVide(selListParam)) {
			/** Uses the new search value **/
			listParam = selListParam;
		}
	}

	@Override
	protected void showPropertiesWindow(Map<String, Object> initValues,
			IMapCallback callback) {
		new ListPortletProperties("", 0, initValues, callback);
	}

	@Override
	protected void doRefresh() {
		refreshGetListParam();
	}

	/**
	 * Perform a refresh steps in the required order to get the list configuration and
	 * then refresh the query if necessary
	 */
	private void refreshGetListParam() {
		// A value without '{' is a preference name, looked up as objName.listParam (for example
		// Order.myList); a null value skips the lookup and reaches the next step as null.
		if (listParam != null && listParam.indexOf("{") == -1) {
			CXServicesUtils.getPreferenceService().getPref(
					1,
					objName + "." + listParam,
					new CxfAsyncCallback<String>() {
						@Override
						protected void doOnSuccess(String viewState) {
							// The chain continues only from this callback, so the criteria step
							// receives the resolved view state.
							refreshGetListCriteria(viewState);
						}
					});
		} else {
			refreshGetListCriteria(listParam);
		}
	}

	/**
	 * Perform a refresh steps in the required order to refresh the query if necessary
	 */
	private void refreshGetListCriteria(final String viewState) {
		// With no saved search selected, the condition set through the filter builder is used.
		if (CxfClientUtils.isValeurVide(searchParam)) {
			refreshList(viewState, condition);
		} else {
			// Saved searches are type 3 preferences holding criteria as JSON, looked up as
			// objName.searchParam.
			CXServicesUtils.getPreferenceService().getPref(
					3,
					objName + "." + searchParam,
					new CxfAsyncCallback<String>() {
						@Override
						protected void doOnSuccess(String result) {
							AdvancedCriteria listCriteria = null;
							if (result != null) {
								listCriteria = CxfClientUtils.jsonToCriteria(result);
								refreshList(viewState,
										listCriteria);
							} else {
								// A missing saved search falls back to the stored condition.
								refreshList(viewState, condition);
							}
						}
					});
		}
	}

	private void refreshList(final String viewState, final AdvancedCriteria listCriteria) {
		// Called first on every refresh, before the new list view is built and added to
		// mainLayout.
		destroyContents();

		try {
			cxfListViewObject = CxfDSUtils.getAllViewsFactory(objName).getListViewFactory().getListView(
					new IListViewInitReadOnlyNoToolbarAdapter() {
						@Override
						public AdvancedCriteria getListForcedCriteria() {
							return listCriteria;
						}

						@Override
						public String getListViewState() {
							return viewState;
						}

						@Override
						public CXMainAction.Parameters getListOpenParameters() {
							// Without an open parameter, no open parameters are passed to the list
							// view.
							if (openParam == null)
								return null;
							return new CXMainAction.Parameters(null,
							    null,
							    openParam);
						}
					});

			cxfListViewObject
					.setActionHandler(new IListViewActionsLinkedAdapter(cxfListViewObject.getDS()) {
						@Override
						public Map<String, String> getFormOpenParams() {
							if (openParam == null)
								return null;
							// A bare flag maps to true, so readonly gives readonly=true and
							// mode=edit gives mode to edit. For a=b=c the split yields three parts
							// and only a to b is kept. A trailing '=' as in mode= leaves one part
							// after the split and gives null.
							if (openParam.indexOf("=") == -1)
								return new CxfHashMap(openParam, "true");
							String[] arrParams = openParam.split("=");
							if (arrParams.length >= 2)
								return new CxfHashMap(arrParams[0],
										arrParams[1]);
							return null;
						}
					});
			mainLayout.addMember(cxfListViewObject);

		} catch (Exception e) {
			// On any failure the message is shown and the field is cleared, so later calls treat
			// the portlet as having no list.
			CxfClientUtils.say(e.getMessage());
			cxfListViewObject = null;
		}
	}
	
	/**
	 * Change the view state of the list in case a ListView has been instantiated<br>
	 * The change is applied on a deferred basis
	 * @param viewState The view state to use
	 */
	public void setViewState(final String viewState) {
		// Deferred so it runs after the current event; the null check happens at run time, so a
		// list built in between is still updated.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            public void execute() {
    			if(cxfListViewObject != null) {
    				cxfListViewObject.getListGrid().setViewState(viewState);
    			}
            }
		});
	}

	@Override
	public JSONObject getJSONObject() {
		JSONObject result = super.getJSONObject();

		// With no object set, only the base fields are saved.
		if(objName != null) { 
			result.put("count", new JSONString(objName));
			// The live grid view state is saved as listParam in place of a preference name; when
			// it contains '{', refreshGetListParam uses it directly after a restore.
			if(cxfListViewObject != null)
				result.put("listParam", new JSONString(
						cxfListViewObject.getListGrid().getViewState()));
			if (searchParam != null) 
				result.put("search", new JSONString(searchParam));
			if (openParam != null) 
				result.put("openParam", new JSONString(openParam));
			if (condition != null) {				
			    // Saved as a JSON string, which getFromJSON parses back with jsonToCriteria.
			    String jsonCondition = CxfClientUtils.criteriaToJSON(condition);
				result.put("cond", new JSONString(jsonCondition));
			}
		}
		
		return result;
	}

	@Override
    public CxfPortletWin getFromJSON(JSONObject jsonObject) {
	    super.getFromJSON(jsonObject);
	    
		// Each value is read with isString, so every key is expected to hold a JSON string.
		if (jsonObject.containsKey(JSON_PORTLET_OLDOBJECTNAME))
			objName = jsonObject.get(JSON_PORTLET_OLDOBJECTNAME).isString().stringValue();
		else if (jsonObject.containsKey("count"))
            objName = jsonObject.get("count").isString().stringValue();

		if (jsonObject.containsKey("listParam")) {
			listParam = jsonObject.get("listParam").isString().stringValue();
		}
		if (jsonObject.containsKey("search")) {
			searchParam = jsonObject.get("search").isString().stringValue();
		}
		if (jsonObject.containsKey("openParam")) {
			openParam = jsonObject.get("openParam").isString().stringValue();
		}
		if (jsonObject.containsKey("cond")) {
			try {
				String strCondition = jsonObject.get("cond").isString().stringValue();

				condition = CxfClientUtils.jsonToCriteria(strCondition);
			} catch (Exception e) {
				// An unreadable condition is ignored
			}
		}
        
        return this;
    }

	/**
	 * Registers this portlet type; its key matches the translation key of the default title.
	 */
	public static PortletFactory<ListPortlet> getFactory() {
		return new PortletFactory<ListPortlet>() {
			@Override
			public Class<ListPortlet> getPortletClass() {
				return ListPortlet.class;
			}

			@Override
			public String getKey() {
				return "cxfPortlet.listPortlet";
			}

			@Override
			public String getIcon() {
				return "icons/16/portletList.png";
			}

			@Override
			public ListPortlet createPortlet() {
				return new ListPortlet();
			}

			@Override
			public boolean isSingleton() {
			    // Allow more than one ListPortlet
				return false;
			}
		};
	}
	
}
