/*
 * Builds a portal screen: a header row with a centred title and a collapsible toolbar, above a
 * column-based portlet layout. The toolbar adds or removes columns and adds portlets from the
 * registered factories. When a subclass supplies a preference key, the toolbar can also list,
 * load, save and delete named layouts through the preference service, each stored as the layout's
 * JSON. On construction, once a user is connected and no reorganisation right is present, the
 * default layout is fetched, with the subclass's default portlets used when nothing is stored.
 */
package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.business.CxfListSettingDS;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceRecords;
import com.jalreria.framework.client.gwtrpc.IRecordCallback;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.listgrid.CXRemoveIconListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.menus.CXContextMenu;
import com.jalreria.framework.client.menus.CXContextMenuCallbackAdapter;
import com.jalreria.framework.client.menus.CXMainAction;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXButton;
import com.jalreria.framework.client.widgets.CXHLayoutSpacer;
import com.jalreria.framework.client.windows.WinGetListSetting;
import com.jalreria.framework.shared.info.CxuProfilInfo;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.SelectionType;
import com.smartgwt.client.types.Visibility;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.LayoutSpacer;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.menu.IMenuButton;
import com.smartgwt.client.widgets.menu.MenuItem;

import java.util.Map;

/**
 * Subclasses override doGetPortalPrefKey and doCreateDefaultPortlets, but the constructor and
 * createToolbar call them while this constructor is still running, so the overrides run before the
 * subclass's own fields are initialised.
 */
public class CxfPortalViewOld extends VLayout{

	private static final String DESCRIPTION = CxfPortalViewOld.class.getName();
	
	/**
	 * Starts with one column and is replaced in place when a saved layout is loaded from JSON.
	 */
	protected CxfPortalLayoutOld portalLayout;
	private CXButton showHideToolbarButton;
	private HLayout boutonsPanel;
	/**
	 * Shows the current column count and is refreshed after every column change or layout load;
	 * created inside createToolbar, so it exists before any callback writes to it.
	 */
	private Label nbColumns;
		
	public CxfPortalViewOld(String title){
		if(CxfClientLog.isLogEnabled()){
			CxfClientLog.logDebug("init "+DESCRIPTION+"...");
		}

		Label welcomeLabel = new Label(title);
		welcomeLabel.setWidth100();
		welcomeLabel.setWrap(false);
		welcomeLabel.setAlign(Alignment.CENTER);

		// Built before anything else because createToolbar creates nbColumns and may already start
		// the saved-layouts request.
		boutonsPanel = createToolbar();
		boutonsPanel.setVisibility(Visibility.HIDDEN);
		HLayout showHideHeaderPanel = new HLayout();
		showHideHeaderPanel.setHeight(20);
		// The title reads "<" while the toolbar is hidden and ">" while it is shown;
		// setToolbarVisibility keeps the two in step.
		showHideToolbarButton = new CXButton("<");
		
		showHideToolbarButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				setToolbarVisibility(showHideToolbarButton.isSelected());
			}
		});
		// With the CHECKBOX type the button keeps a selected state across clicks, and the click
		// handler above passes that state on as the toolbar's visibility.
		showHideToolbarButton.setActionType(SelectionType.CHECKBOX);
		showHideHeaderPanel.addMember(showHideToolbarButton);
		showHideHeaderPanel.setResizeBarSize(14);

		HLayout hl = new HLayout(0);
		hl.setHeight(20);
		// Only on tablets: an extra button that publishes "doMainAction" on the event bus to go
		// back to the main menu.
		if(CxfClientUtils.isTablet()){
			CXButton goToMenuButton = new CXButton(CxfTraductClient.getString("all.mainMenu"));
			goToMenuButton.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					CxfEventBus.publish("doMainAction", new CXMainAction("cxfShowIPhoneMenu", CxfTraductClient.getString("all.mainMenu")));
				}
			});
			hl.addMember(goToMenuButton);
		}
		
		// The spacers on both sides of the label centre the title between the optional menu button
		// and the toolbar.
		hl.addMember(new LayoutSpacer());
		hl.addMember(welcomeLabel);
		hl.addMember(new LayoutSpacer());
		hl.addMember(boutonsPanel);
		hl.addMember(showHideHeaderPanel);
		
		VLayout vl = new VLayout(10);
		vl.setMargin(10);
		vl.setAlign(Alignment.CENTER);
		vl.addMember(hl);
		
		portalLayout = new CxfPortalLayoutOld(1);
		portalLayout.setWidth100();
		portalLayout.setHeight100();
		vl.addMember(portalLayout);
		addMember(vl);
		
		// No connected user means the login page, so the portal stays empty.
		CxuProfilInfo user = CxfClientUtils.getConnectedUser();
		if(user == null){
			//page login
			return;
		}

		// Only the presence of the right's key is checked; its value is ignored.
		if(user.getRights().containsKey("mustDoReorg")){
			//la réorganisation est nécessaire
			return;
		}

		// Without a key the default portlets are built at once; otherwise the stored default is
		// fetched asynchronously, and a null or empty result also falls back to the defaults.
		if(doGetPortalPrefKey() == null){
			doCreateDefaultPortlets();
		}else{
			CXServicesUtils.getPreferenceService().getPrefDefault(4, doGetPortalPrefKey(), new CxfAsyncCallback<String>(false) {
				@Override
				protected void doOnSuccess(String result) {
					if(CxfClientUtils.isValeurVide(result)){
						doCreateDefaultPortlets();
					}else{
						portalLayout.loadFromJSON(result);
						nbColumns.setContents(""+portalLayout.getNumColumns());
					}
				}
			});
			
		}
		
	}

	/**
	 * Returning null turns off every preference feature: the default-layout load, the
	 * saved-layouts selector and the save button.
	 */
	protected String doGetPortalPrefKey() {
		return null;//à surcharger pour pouvoir récupérer les préférences
	}

	private void setToolbarVisibility(boolean visible) {
		showHideToolbarButton.setTitle(visible?">":"<");
		boutonsPanel.setVisibility(visible?Visibility.VISIBLE:Visibility.HIDDEN);
	}
	
	private HLayout createToolbar(){
		nbColumns = new Label("");
		nbColumns.setAutoWidth();

		CXButton addColumnButton = new CXButton(CxfTraductClient.getString("button.addColumn"), new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				addNewColumn();
			}
		});
		addColumnButton.setIcon("toolbar/new.png");

		CXButton removeColumnButton = new CXButton(CxfTraductClient.getString("button.removeColumn"), new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				removeLastColumn();
			}
		});
		removeColumnButton.setIcon("toolbar/delete.png");
		
		IMenuButton addPortletButton = new IMenuButton(CxfTraductClient.getString("button.add")+" "+CxfTraductClient.getString("cxfPortlet.portlet"));
		addPortletButton.setIcon("toolbar/new.png");
		addPortletButton.setIconAlign("left");
		CXContextMenu addPortletMenu = new CXContextMenu(new CXContextMenuCallbackAdapter(){
			@Override
			public void doContextMenuSelected(String menuID, String menuTitle, MenuItem menuItem) {
				// Finds the first factory whose key equals the chosen menu ID; the break stops the
				// search at that match.
				for (CxfPortletWin.PortletFactory<?> portletFactory : CxfPortalLayoutOld.portletFactories) {
					if(menuID.equals(portletFactory.getKey())){
						//on ajoute le portlet
						CxfPortletWin.PortletFactory<CxfPortletWin> selPortletFactory = (CxfPortletWin.PortletFactory<CxfPortletWin>)portletFactory;
						// A singleton factory is refused when the layout already holds a portlet
						// of its class, and the user gets a message instead.
						if(selPortletFactory.isSingleton() && portalLayout.containsPortletOfType(selPortletFactory.getPortletClass())){
							CxfClientUtils.say(CxfTraductClient.getString("cxfPortlet.portletIsSingleton"));
						}else{
							portalLayout.addPortletToMinHeight(portletFactory.createPortlet());
						}
						break;
					}
				}
			}
		});
		// Each factory key becomes one menu entry, which the handler above matches against menuID.
		for (CxfPortletWin.PortletFactory<?> portletFactory : CxfPortalLayoutOld.portletFactories) {
			addPortletMenu.addMenuItem(portletFactory.getKey());
		}
		addPortletButton.setMenu(addPortletMenu);

		HLayout toolbar = new HLayout();
		toolbar.setMembers(new Canvas[]{
			addColumnButton, new CXHLayoutSpacer(3),
			nbColumns, new CXHLayoutSpacer(3),
			removeColumnButton,new CXHLayoutSpacer(3),
			addPortletButton
		});
		
		if(doGetPortalPrefKey()!=null){
			//on ajoute les fonctions de gestion des autres stats enregistrées
			final SelectItem savedStatsItem = new SelectItem("stats");
			savedStatsItem.setShowTitle(false);
			savedStatsItem.setEmptyPickListMessage(CxfTraductClient.getString("parListe.noSearchSaved"));
			savedStatsItem.setOptionDataSource(new CxfListSettingDS());
			savedStatsItem.setValueField("id");
			savedStatsItem.setDisplayField("name");
			savedStatsItem.setPickListFields(new ListGridField[]{
				new CXTextListField("name", CxfTraductClient.getString("all.name")), 
				new CXTextListField("visibility", CxfTraductClient.getString("parListe.visibility"),45),
				new CXRemoveIconListField("icon", new IRecordCallback() {
					@Override
					public void execute(Record selRecord) {
						// The stored ID is the prefix plus the record id; with the prefix
						// "portal." and the id "Sales", the ID is "portal.Sales".
						String prefID = doGetPortalPrefKey()+selRecord.getAttribute("id");
						CXServicesUtils.getPreferenceService().deletePref(4, prefID, new CxfAsyncCallback<Void>() {
							@Override
							protected void doOnSuccess(Void result) {
								loadPreferences(savedStatsItem);
							}
						});
					}
				})
			});
			// Caching is off so that the pick list shows the records most recently pushed by
			// loadPreferences.
			savedStatsItem.setCachePickListResults(false);
			savedStatsItem.setAllowEmptyValue(true);
			savedStatsItem.setWidth(200);
			savedStatsItem.addChangedHandler(new ChangedHandler() {
				public void onChanged(ChangedEvent event) {
					String preferenceName = (String) savedStatsItem.getValue();
					// Clearing the selection rebuilds the default portlets instead of loading a
					// saved layout.
					if(preferenceName!=null){
						String prefID = doGetPortalPrefKey()+preferenceName;
						CXServicesUtils.getPreferenceService().getPref(4, prefID, new CxfAsyncCallback<String>() {
							@Override
							protected void doOnSuccess(String result) {
								// Unlike the constructor, only null falls back to the defaults
								// here; an empty string goes to loadFromJSON.
								if(result == null){
									doCreateDefaultPortlets();
								}else{
									portalLayout.loadFromJSON(result);
									nbColumns.setContents(""+portalLayout.getNumColumns());
								}
							}
						});
					}else{
						doCreateDefaultPortlets();
					}
				}
			});
			
			CXDynamicForm savedStatsForm = new CXDynamicForm();
			savedStatsForm.setAutoWidth();
			savedStatsForm.setFields(savedStatsItem);
			savedStatsForm.setCellPadding(0);

			CXButton saveButton = new CXButton(CxfTraductClient.getString("button.save"), "toolbar/save.png", new ClickHandler(){
				@Override
				public void onClick(ClickEvent event) {
					doSave(savedStatsItem);
				}
			});

			toolbar.addMembers(new Canvas[]{
				new CXHLayoutSpacer(15),
				saveButton,new CXHLayoutSpacer(3),
				savedStatsForm,new CXHLayoutSpacer(3)
			});

			
			// Fills the selector while the view is still being constructed.
			loadPreferences(savedStatsItem);
		}
		
		return toolbar;
	}
	
	/**
	 * Turns each stored key into a pick-list record and ignores the map's values. With the prefix
	 * "portal." and the key "portal.Sales.10", the value is "Sales.10", which gives id and name
	 * "Sales", visibility "1" and isDefault "0". A key with no dot gets ".00" added, so both flags
	 * become "0".
	 */
	private void loadPreferences(final SelectItem savedStatsItem){
		CXServicesUtils.getPreferenceService().getPrefValues(4, doGetPortalPrefKey(), new CxfAsyncCallback<Map<String,String>>(false) {
			@Override
			protected void doOnSuccess(Map<String, String> result) {
				// A null answer leaves the current list untouched.
				if(result == null){
					return;
				}
				String[] keys = result.keySet().toArray(new String[result.size()]);
				ListGridRecord[] values = new ListGridRecord[keys.length];
				int prefix = doGetPortalPrefKey().length();
				for (int i=0;i<keys.length;i++) {
					String value = keys[i].substring(prefix);
					if(value.indexOf('.')==-1){
						value = value+".00";
					}
					values[i] = new ListGridRecord();
					values[i].setAttribute("id", value.substring(0,value.lastIndexOf('.')));
					values[i].setAttribute("name", value.substring(0,value.lastIndexOf('.')));
					value = value.substring(value.lastIndexOf('.')+1);
					values[i].setAttribute("visibility", value.substring(0,1));
					values[i].setAttribute("isDefault", value.substring(1,2));
				}
				// The records are pushed into the selector's local data source and then fetched,
				// so the pick list shows them without another server round trip.
				CxfClientDataSourceRecords dsSelect = (CxfClientDataSourceRecords)savedStatsItem.getOptionDataSource();
				dsSelect.setData(values);
				savedStatsItem.fetchData();
			}
		});
	}
	
	protected void doSave(final SelectItem savedStatsItem) {
		if(doGetPortalPrefKey()==null){
			return;
		}
		// The callback gets the name typed by the user; null or blank names are ignored and
		// nothing is saved.
		new WinGetListSetting(0, new IStringCallback() {
			@Override
			public void execute(String value) {
				if(value!=null && value.trim().length()!=0){
					String prefID = doGetPortalPrefKey()+value;
					// Saves the current layout as JSON under the prefix plus the name. On success
					// the list is reloaded and the toolbar is collapsed.
					CXServicesUtils.getPreferenceService().savePref(4, prefID, portalLayout.toJSON(), new CxfAsyncCallback<Integer>() {
						@Override
						protected void doOnSuccess(Integer result) {
							loadPreferences(savedStatsItem);
							showSuccess();
							setToolbarVisibility(false);
						}
					});
				}
			}
		}){
			@Override
			protected void doInitFenetre() {
				super.doInitFenetre();
				String preferenceName = (String) savedStatsItem.getValue();
				if(preferenceName!=null){
					form.setValue("name",preferenceName);
				}
			};
		};
	}

	/**
	 * The default does nothing, which leaves the portal empty until a subclass adds portlets.
	 */
	protected void doCreateDefaultPortlets() {
		//doit être surchargé
	}
	
	public void resetColumns(int numColumns) {
		portalLayout.resetColumns(numColumns);
		nbColumns.setContents(""+portalLayout.getNumColumns());
	}
	
	public void addNewColumn() {
		portalLayout.addNewColumn();
		nbColumns.setContents(""+portalLayout.getNumColumns());
	}
	
	public void removeLastColumn() {
		portalLayout.removeLastColumn();
		nbColumns.setContents(""+portalLayout.getNumColumns());
	}
	
	/**
	 * Clears the label instead of showing 0.
	 */
	public void removeAllColumns(){
		portalLayout.removeAllColumns();
		nbColumns.setContents("");
	}

	/**
	 * Column count is unchanged here, so the label is not refreshed.
	 */
	public void addPortlet(int column, Canvas portlet) {
		portalLayout.addPortlet(column, portlet);
	}
	
}
