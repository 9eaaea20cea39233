/*
 * Builds the list view for dynamic tables on the shared CdsTableDS instance. Each row gets a
 * status icon computed from its database and application versions and from its deletion mark. An
 * upgrade button under the grid runs the server upgrade and then brings the client back in step.
 * It refreshes this list, clears the screen and menu caches and drops the data sources of removed
 * tables. It also refetches tables and screens to reset their data sources and screen
 * descriptions, then publishes events. Destroying the view publishes "eventAlertTables" after the
 * current event finishes.
 */
package com.dorvedex.chronolist.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.jalreria.framework.client.widgets.CXButton;
import com.google.gwt.core.client.Scheduler;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.dorvedex.chronolist.client.DynamicAllViewsFactory;
import com.dorvedex.chronolist.client.business.CdsMenuDS;
import com.dorvedex.chronolist.client.business.CdsScreenDS;
import com.dorvedex.chronolist.client.business.CdsTableDS;
import com.dorvedex.chronolist.client.business.DynamicTableDS;
import com.dorvedex.chronolist.shared.info.CdsScreenInfo;

import java.util.List;

/**
 * Extension de l'objet ListView : Accés à la grille construite
 */
public class ListViewCdsTable extends CxfListViewObject {

	public ListViewCdsTable(IListViewInit initHandler) {
		super(CdsTableDS.getInstance(), initHandler);

		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
	}

	/**
	 * Factory de recuperation des views.
	 */
	public static class Factory implements IListViewFactory {
		public Factory() {
		}

		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCdsTable(initHandler);
		}
	}

	/** {@inheritDoc} */
	public ListGridField[] getListeColumns() {

		// Icône de type
		ListGridField colorIcon = new CXTextListField("colorIcon", " ");
		colorIcon.setWidth(25);
		colorIcon.setCanEdit(false);
		// Icon rules are checked in order and the first match wins. Example: versionDB 0 shows add
		// even when the row is marked deleted; versionDB 3 with versionAPP 4 and no mark shows
		// edit; equal versions show ok. The deletion mark matches "true" in any letter case.
		colorIcon.setCellFormatter(new CellFormatter() {
			@Override
			public String format(Object value, ListGridRecord record, int rowNum, int colNum) {
				if (record.getAttributeAsInt("tab_versionDB").intValue()==0) {
					return CxfClientUtils.getCXIconHTML("[SKIN]actions/add.png");
				} else if ("true".equalsIgnoreCase(record.getAttributeAsString("tab_markAsDeleted"))) {
					return CxfClientUtils.getCXIconHTML("[SKIN]actions/remove.png");
				} else if (!record.getAttributeAsString("tab_versionAPP").equals(record.getAttributeAsString("tab_versionDB"))) {
					return CxfClientUtils.getCXIconHTML("[SKIN]actions/edit.png");
				}
				return CxfClientUtils.getCXIconHTML("[SKIN]actions/ok.png");
			}
		});

		return new ListGridField[] { 
				colorIcon,
				new CXTextListField(listDS, "tab_nomAPP", 200),
				new CXTextListField(listDS, "tab_description"),
				new CXTextListField(listDS, "tab_titleField", true, false),
				new CXTextListField(listDS, "tab_rechField", true, false),
				new CXTextListField(listDS, "tab_versionDB", 100, true, false),
				new CXTextListField(listDS, "tab_versionAPP", 100, true, false),
				new CXTextListField(listDS, "tab_id", 40, false, false)
		};
	}

	/**
	 * Adds the upgrade button below the list, in a panel with margin 5 and automatic height.
	 */
	@Override
	protected void addMembersSousListe(VLayout layoutListe) {
		
		// Ajouter le bouton de mise à jour
		final CXButton buttonUpgrade = new CXButton(CxfTraductClient.getString("button.upgradeAll"));
		buttonUpgrade.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Lancer la mise à jour sur le serveur
				CdsTableDS.getInstance().getServiceAsync().upgrade(new CxfAsyncCallback<List<Integer>>() {
					@Override
					protected void doOnSuccess(final List<Integer> removedTables) {
						// Table mise à jour
						showSuccess();
						ListViewCdsTable.this.refresh();
						
						// Aussi les écrans et le menu
						CdsScreenDS.getInstance().invalidateCache();
						// Drops cached screen and menu data so that later reads, including the
						// screen fetch below, are not answered from old entries.
						CdsMenuDS.getInstance().invalidateCache();
						// Supprimer de l'appli les tables supprimées
						if (removedTables!=null && removedTables.size()>0) {
							for(Integer removedTableId:removedTables) {
								DynamicTableDS.removeDS(removedTableId);
							}
							CxfEventBus.publish("eventReloadDynamicMenu");
						}
						
						// Reloader les CdsTableDS et CdsScreenDS
						CdsTableDS.getInstance().fetchData(null, new CxfDSCallback() {
							@Override
							protected void doOnSuccess(DSResponse response) {
								Record[] data = response.getData();
								if (data!=null) {
									// Réinitialiser les DataSources des tables dynamiques
									for(Record tableRecord:data) {
										DynamicTableDS.resetDS(tableRecord.getAttributeAsInt("tab_id"));
									}
								}
							}
						});
						CdsScreenDS.getInstance().fetchData(null, new CxfDSCallback() {
							@Override
							protected void doOnSuccess(DSResponse response) {
								Record[] data = response.getData();
								if (data!=null) {
									// Mettre à jour la description des écrans dynamiques déjà créés
									for(Record screenRecord:data) {
										int screenId = screenRecord.getAttributeAsInt("scr_id");
										DynamicAllViewsFactory dynamicViewsFactory = DynamicAllViewsFactory.getInstance(screenId);
										// Screens without a factory instance are skipped; for the
										// rest, a fresh CdsScreenInfo filled from the record
										// replaces the old description.
										if (dynamicViewsFactory!=null) {
											CdsScreenInfo screenInfo = new CdsScreenInfo();
											CdsScreenDS.getInstance().copyValues(screenRecord, screenInfo);
											dynamicViewsFactory.setScreenInfo(screenInfo);
										}
									}
								}
							}
						});
						
						// Informer de la mise à jour des tables
						CxfEventBus.publish("eventTablesUpdated");
					}
				});
			}
		});
		
		// Ajout des boutons dans un panel
		HLayout boutonsPanel = new HLayout();
		boutonsPanel.setMargin(5);
		boutonsPanel.setMembers(new Canvas[] {buttonUpgrade});
		boutonsPanel.setAutoHeight();
		layoutListe.addMember(boutonsPanel);
	}

	@Override
	public void destroy() {
		super.destroy();
		
		// Deferring the publish lets the current event, including the destroy, finish first, so
		// listeners run after the view is gone.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			public void execute() {
				CxfEventBus.publish("eventAlertTables");
			}
		});
	}
}
