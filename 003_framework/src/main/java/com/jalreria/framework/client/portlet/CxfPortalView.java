/*
 * Builds a dashboard view: a centred title row with a hideable toolbar, above a CxfPortalLayout
 * that holds columns of portlets. The toolbar adds and removes columns and adds portlets from the
 * factories listed in CxfPortalLayout.portletFactories. When a subclass returns a preference key,
 * it also saves and reloads named layouts as JSON through the preference service, under the key
 * followed by the layout name. The constructor calls the overridable doGetPortalPrefKey and
 * doCreateDefaultPortlets, so overrides run before the subclass's own field initialisers. Each
 * method that changes the column count rewrites the nbColumns label.
 */
package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.business.CxfListSettingDS;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceRecords;
import com.jalreria.framework.client.gwtrpc.IRecordCallback;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.listgrid.CXRemoveIconListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.menus.CXContextMenu;
import com.jalreria.framework.client.menus.CXContextMenuCallbackAdapter;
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
import com.smartgwt.client.widgets.layout.Portlet;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.menu.MenuButton;
import com.smartgwt.client.widgets.menu.MenuItem;

import java.util.Map;

public class CxfPortalView extends VLayout {

	/**
	 * Used only in the debug message logged at construction.
	 */
	private static final String DESCRIPTION = CxfPortalView.class.getName();

	/**
	 * Protected so that subclasses can fill the layout in doCreateDefaultPortlets.
	 */
	protected CxfPortalLayout portalLayout;
	private CXButton showHideToolbarButton;
	private HLayout boutonsPanel;
	private Label nbColumns;

	public CxfPortalView(String title) {
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logDebug("init " + DESCRIPTION + "...");
		}
		Label welcomeLabel = new Label(title);
		welcomeLabel.setWidth100();
		welcomeLabel.setWrap(false);
		welcomeLabel.setAlign(Alignment.CENTER);

		// Must run before any nbColumns.setContents call, because this call creates that label;
		// the toolbar starts hidden to match the "<" button.
		boutonsPanel = createToolbar();
		boutonsPanel.setVisibility(Visibility.HIDDEN);

		HLayout showHideHeaderPanel = new HLayout();
		showHideHeaderPanel.setHeight(20);
		showHideToolbarButton = new CXButton("<");
		showHideToolbarButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// The button gets the CHECKBOX action type just below, so it acts as a toggle and
				// its selected state shows or hides the toolbar.
				setToolbarVisibility(showHideToolbarButton.isSelected());
			}
		});
		showHideToolbarButton.setActionType(SelectionType.CHECKBOX);
		showHideHeaderPanel.addMember(showHideToolbarButton);
		showHideHeaderPanel.setResizeBarSize(14);

		HLayout hl = new HLayout(0);
		hl.setHeight(20);
		hl.addMember(new LayoutSpacer());
		hl.addMember(welcomeLabel);
		hl.addMember(new LayoutSpacer());
		hl.addMember(boutonsPanel);
		hl.addMember(showHideHeaderPanel);

		VLayout vl = new VLayout(10);
		vl.setMargin(10);
		vl.setAlign(Alignment.CENTER);
		vl.addMember(hl);

		// Starts with one column; loaded JSON or the default portlets may change the count
		// afterwards.
		portalLayout = new CxfPortalLayout(1);
		portalLayout.setWidth100();
		portalLayout.setHeight100();
		vl.addMember(portalLayout);
		addMember(vl);

		// Without a connected user, or when the user's rights contain "mustDoReorg", the view
		// stops here with an empty layout and a blank column count.
		CxuProfilInfo user = CxfClientUtils.getConnectedUser();
		if (user == null) {
			return;
		}

		if (user.getRights().containsKey("mustDoReorg")) {
			return;
		}

		if (doGetPortalPrefKey() == null) {
			doCreateDefaultPortlets();

			nbColumns.setContents(String.valueOf(portalLayout.getNumColumns()));
		} else {
			// Asks for the default saved layout under the key; an empty result falls back to the
			// default portlets, otherwise the JSON replaces the layout. Every preference call in
			// this class passes the same first argument, 4.
			CXServicesUtils.getPreferenceService().getPrefDefault(4, doGetPortalPrefKey(),
					new CxfAsyncCallback<String>(false) {

				@Override
				protected void doOnSuccess(String result) {
					if (CxfClientUtils.isValeurVide(result)) {
						doCreateDefaultPortlets();
					} else {
						portalLayout.loadFromJSON(result);
					}

					nbColumns.setContents(String.valueOf(portalLayout.getNumColumns()));
				}
			});
		}
	}

	/**
	 * Returning null turns off saved layouts: no selector or save button is built, doSave returns
	 * at once, and the constructor builds the defaults directly. An override is called during
	 * construction, so it must not rely on subclass fields.
	 */
	protected String doGetPortalPrefKey() {
		return null;
	}

	/**
	 * While the toolbar is visible, the columns get a gray border to show their bounds; hiding it
	 * sets the border back to "0".
	 */
	private void setToolbarVisibility(boolean visible) {
		showHideToolbarButton.setTitle(visible ? ">" : "<");
		boutonsPanel.setVisibility(visible ? Visibility.VISIBLE : Visibility.HIDDEN);
		portalLayout.setColumnBorder(visible ? "1px solid gray" : "0");
	}

	private HLayout createToolbar() {
		nbColumns = new Label("");
		nbColumns.setAutoWidth();
		final CXButton addColumnButton = new CXButton(CxfTraductClient.getString("button.addColumn"), new ClickHandler() {

			public void onClick(ClickEvent event) {
				addNewColumn();
			}
		});
		addColumnButton.setIcon("toolbar/new.png");
		final CXButton removeColumnButton = new CXButton(CxfTraductClient.getString("button.removeColumn"), new ClickHandler() {

			public void onClick(ClickEvent event) {
				removeLastColumn();
			}
		});
		removeColumnButton.setIcon("toolbar/delete.png");
		MenuButton addPortletButton = new MenuButton(CxfTraductClient.getString("button.add") + " "
				+ CxfTraductClient.getString("cxfPortlet.portlet"));
		addPortletButton.setAutoFit(true);
		CXContextMenu addPortletMenu = new CXContextMenu(new CXContextMenuCallbackAdapter() {

			@SuppressWarnings("unchecked")
			@Override
			public void doContextMenuSelected(String menuID, String menuTitle, MenuItem menuItem) {
				for (CxfPortletWin.PortletFactory<?> portletFactory : CxfPortalLayout.portletFactories) {
					if (!menuID.equals(portletFactory.getKey())) {
						continue;
					}

					CxfPortletWin.PortletFactory<CxfPortletWin> selPortletFactory = (CxfPortletWin.PortletFactory<CxfPortletWin>) portletFactory;
					// A singleton factory is refused, with a message, when a portlet of its class
					// is already in the layout; otherwise the new portlet goes to
					// addPortletToMinCount.
					if (selPortletFactory.isSingleton() && portalLayout.containsPortletOfType(selPortletFactory.getPortletClass())) {
						CxfClientUtils.say(CxfTraductClient.getString("cxfPortlet.portletIsSingleton"));
					} else {
						portalLayout.addPortletToMinCount(portletFactory.createPortlet());
					}
					// Stops at the first matching key, so if two factories share a key, only the
					// first is used.
					break;
				}
			}
		});
		// Each factory key serves as the menu item ID and also as the translation key for the
		// item's title.
		for (CxfPortletWin.PortletFactory<?> portletFactory : CxfPortalLayout.portletFactories) {
			addPortletMenu.addMenuItem(portletFactory.getKey(),
					CxfTraductClient.getString(portletFactory.getKey()),
					portletFactory.getIcon());
		}
		addPortletButton.setMenu(addPortletMenu);
		HLayout toolbar = new HLayout();
		toolbar.setMembers(new Canvas[] {
				addColumnButton
				, new CXHLayoutSpacer(3)
				, nbColumns
				, new CXHLayoutSpacer(3)
				, removeColumnButton
				, new CXHLayoutSpacer(3)
				, addPortletButton
		});

		// Saved-layout controls exist only when a preference key is defined.
		if (doGetPortalPrefKey() != null) {
			final SelectItem savedStatsItem = new SelectItem("stats");
			savedStatsItem.setShowTitle(false);
			savedStatsItem.setEmptyPickListMessage(CxfTraductClient.getString("parListe.noSearchSaved"));
			savedStatsItem.setOptionDataSource(new CxfListSettingDS());
			savedStatsItem.setValueField("id");
			savedStatsItem.setDisplayField("name");
			savedStatsItem.setPickListWidth(300);
			savedStatsItem.setPickListFields(new ListGridField[] {
					new CXTextListField("name", CxfTraductClient.getString("all.name"))
					, new CXTextListField("visibility", CxfTraductClient.getString("parListe.visibility"), 45)
					, new CXTextListField("isDefault", CxfTraductClient.getString("button.default"), 45)
					, new CXRemoveIconListField("icon", new IRecordCallback() {
						@Override
						public void execute(final Record selRecord) {
							// The record id holds the layout name parsed in loadPreferences, so
							// this rebuilds the same key the layout was saved under, then
							// refreshes the list.
							String prefID = doGetPortalPrefKey() + selRecord.getAttribute("id");
							CXServicesUtils.getPreferenceService().deletePref(4, prefID,
									new CxfAsyncCallback<Void>() {
								@Override
								protected void doOnSuccess(Void result) {
									loadPreferences(savedStatsItem);
								}
							});
						}
					})
			});
			// Caching is off so that fetchData after loadPreferences shows the refreshed records
			// instead of a stale pick list.
			savedStatsItem.setCachePickListResults(false);
			savedStatsItem.setAllowEmptyValue(true);
			savedStatsItem.setWidth(200);
			savedStatsItem.addChangedHandler(new ChangedHandler() {
				public void onChanged(ChangedEvent event) {
					String preferenceName = (String) savedStatsItem.getValue();
					if (preferenceName == null) {
						doCreateDefaultPortlets();
						return;
					}

					String prefID = doGetPortalPrefKey() + preferenceName;
					CXServicesUtils.getPreferenceService().getPref(4, prefID,
							new CxfAsyncCallback<String>() {
						@Override
						protected void doOnSuccess(String result) {
							// A missing stored layout falls back to the defaults; otherwise the
							// JSON is loaded and the column count label is refreshed.
							if (result == null) {
								doCreateDefaultPortlets();
								return;
							}
							portalLayout.loadFromJSON(result);

							nbColumns.setContents(String.valueOf(portalLayout.getNumColumns()));
						}
					});
				}
			});
			final CXDynamicForm savedStatsForm = new CXDynamicForm();
			savedStatsForm.setAutoWidth();
			savedStatsForm.setFields(savedStatsItem);
			savedStatsForm.setCellPadding(0);
			CXButton saveButton = new CXButton(CxfTraductClient.getString("button.save"), "toolbar/save.png", new ClickHandler() {
				public void onClick(ClickEvent event) {
					doSave(savedStatsItem);
				}
			});
			toolbar.addMembers(
					new Canvas[] {
							new CXHLayoutSpacer(15)
							, saveButton
							, new CXHLayoutSpacer(3)
							, savedStatsForm
							, new CXHLayoutSpacer(3)
					});
			// Fills the pick list once while the toolbar is built; later saves and deletes call
			// this again.
			loadPreferences(savedStatsItem);
		}
		return toolbar;
	}

	/**
	 * Fetches every stored value under the preference key and turns each map key into a pick-list
	 * record; map values are not read here.
	 */
	private void loadPreferences(final SelectItem savedStatsItem) {
		CXServicesUtils.getPreferenceService().getPrefValues(4, doGetPortalPrefKey(),
				new CxfAsyncCallback<Map<String, String>>(false) {

			@Override
			protected void doOnSuccess(Map<String, String> result) {
				if (result == null) {
					return;
				}
				String[] keys = result.keySet().toArray(new String[result.size()]);
				ListGridRecord[] values = new ListGridRecord[keys.length];
				// Each map key starts with the preference key, so this length strips it. For
				// example, with prefix "dash." the key "dash.Sales.10" gives "Sales.10": id and
				// name "Sales", visibility "1", isDefault "0".
				int prefix = doGetPortalPrefKey().length();
				// key after the prefix: <name>.<visibility flag><default flag>
				for (int i = 0; i < keys.length; i++) {
					String value = keys[i].substring(prefix);
					// A key with no dot after the prefix gets ".00", so "dash.Sales" reads as name
					// "Sales" with both flags "0".
					if (value.indexOf('.') == -1) {
						value += ".00";
					}
					values[i] = new ListGridRecord();
					values[i].setAttribute("id", value.substring(0, value.lastIndexOf('.')));
					values[i].setAttribute("name", value.substring(0, value.lastIndexOf('.')));
					value = value.substring(value.lastIndexOf('.') + 1);
					values[i].setAttribute("visibility", value.substring(0, 1));
					values[i].setAttribute("isDefault", value.substring(1, 2));
				}
				CxfClientDataSourceRecords dsSelect = (CxfClientDataSourceRecords) savedStatsItem.getOptionDataSource();
				dsSelect.setData(values);
				savedStatsItem.fetchData();
			}
		});
	}

	/**
	 * Opens WinGetListSetting to ask for a layout name, prefilled with the current selection. A
	 * blank name is ignored; otherwise the current layout JSON is saved under key plus name, the
	 * list is reloaded, success is shown and the toolbar is hidden.
	 */
	protected void doSave(final SelectItem savedStatsItem) {
		if (doGetPortalPrefKey() == null) {
			return;
		}
		new WinGetListSetting(0, new IStringCallback() {
			@Override
			public void execute(final String value) {
				if (value == null || value.trim().length() == 0) {
					return;
				}

				String prefID = doGetPortalPrefKey() + value;
				CXServicesUtils.getPreferenceService().savePref(4, prefID, portalLayout.toJSON(),
						new CxfAsyncCallback<Integer>() {

					@Override
					protected void doOnSuccess(Integer result) {
						loadPreferences(savedStatsItem);
						showSuccess();

						setToolbarVisibility(false);
					}
				});
			}

		}) {

			@Override
			protected void doInitFenetre() {
				super.doInitFenetre();

				// Pre-fills the name field so that saving over the selected layout needs no
				// retyping.
				String preferenceName = (String) savedStatsItem.getValue();
				if (preferenceName != null) {
					form.setValue("name", preferenceName);
				}
			}
		};
	}

	/**
	 * Hook for subclasses; it does nothing by default, leaving the single starting column empty.
	 */
	protected void doCreateDefaultPortlets() {

	}

	/**
	 * Each column change is followed by a label refresh so that the shown count stays in step with
	 * the layout.
	 */
	public void addNewColumn() {
		portalLayout.addNewColumn();

		nbColumns.setContents(String.valueOf(portalLayout.getNumColumns()));
	}

	public void resetColumns(int numColumns) {
		portalLayout.resetColumns(numColumns);

		nbColumns.setContents(String.valueOf(portalLayout.getNumColumns()));
	}

	public void removeLastColumn() {
		portalLayout.removeLastColumn();

		nbColumns.setContents(String.valueOf(portalLayout.getNumColumns()));
	}

	public void removeAllColumns() {
		portalLayout.removeAllColumns();

		// Cleared to empty rather than a number once every column is removed.
		nbColumns.setContents("");
	}

	public void addPortlet(int column, Portlet portlet) {
		portalLayout.addPortlet(column, portlet);
	}

	/**
	 * Returns the same layout instance that this view displays, so changes through it show at
	 * once.
	 */
	public CxfPortalLayout getPortlalLayout() {
		return portalLayout;
	}

}
