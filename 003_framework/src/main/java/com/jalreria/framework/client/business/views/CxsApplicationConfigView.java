/*
 * Builds an admin screen for application settings, the scheduler, table initialisation and
 * maintenance procedures, each shown as a grid with its own footer buttons. The constructor places
 * the west and east columns side by side. Only after that does it request all configuration
 * values, so the options grid exists before the asynchronous reply fills it. Every server call
 * goes through CxfAsyncCallback and changes widgets only in doOnSuccess. Buttons whose state
 * depends on the server start disabled until the answer arrives, and a nested Factory creates the
 * view and remembers its ID.
 */
package com.jalreria.framework.client.business.views;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.business.CxsApplicationConfigDS;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.jalreria.framework.client.widgets.CXHLayout;
import com.jalreria.framework.client.widgets.CXHLayoutSpacer;
import com.jalreria.framework.client.widgets.CXListFooter;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.client.windows.WinConfigMail;
import com.jalreria.framework.client.windows.WinProgressBar;
import com.jalreria.framework.client.windows.WinShowResults;
import com.jalreria.framework.shared.CxfApplicationConfigurationInfo;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONValue;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.ListGridComponent;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.types.SortDirection;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.ColorPickerItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGridEditorContext;
import com.smartgwt.client.widgets.grid.ListGridEditorCustomizer;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.LayoutSpacer;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CxsApplicationConfigView extends VLayout {

  private static final String DESCRIPTION = CxsApplicationConfigView.class.getName();
  /**
   * Grid of key, title and value rows. It is set in createWestLayout and read by the load callback
   * and the save button, so it must be built before either of them runs.
   */
  private CXListGrid optionsListe;

  public CxsApplicationConfigView() {
    setStyleName("cx-body");
    // createWestLayout must run before the getAllValues request below, because that request's
    // callback writes into optionsListe.
    final CXHLayout mainLayout =
        new CXHLayout(10, new Canvas[] { createWestLayout(), createEastLayout(), new LayoutSpacer() });
    mainLayout.setMargin(10);
    addMember(mainLayout);

    CxsApplicationConfigDS.getInstance().getServiceAsync().getAllValues(
        new CxfAsyncCallback<Map<String, CxfApplicationConfigurationInfo>>() {
          @Override
          protected void doOnSuccess(final Map<String, CxfApplicationConfigurationInfo> result) {
            // A null map leaves the options grid empty.
            if (result == null) {
              return;
            }

            // One record per map entry; i points at the next free slot, so after the loop every
            // slot is filled.
            final ListGridRecord[] listData = new ListGridRecord[result.size()];
            int i = 0;

            for (final String key : result.keySet()) {
              listData[i] = new ListGridRecord();
              listData[i].setAttribute("key", key);
              // Keys starting with "cxf." get the translated "cxsApplicationConfig" label as a
              // prefix. This test comes first, so such a key that also contains ".zp" still takes
              // this branch.
              if (key.startsWith("cxf.")) {
                final StringBuilder sbTitle = new StringBuilder();
                sbTitle.append(CxfTraductClient.getString("cxsApplicationConfig"));
                sbTitle.append(" - ");
                sbTitle.append(CxfTraductClient.getString(key));
                listData[i].setAttribute("title", sbTitle.toString());
              } else if (key.contains(".zp")) {
                final StringBuilder sbTitle = new StringBuilder();
                sbTitle.append(CxfTraductClient
                    .getString(key.substring(key.indexOf(".") + 1, key.lastIndexOf("."))));
                sbTitle.append(" - ");
                sbTitle.append(CxfTraductClient.getString("button.activer"));
                sbTitle.append(" ZP");
                sbTitle.append(key.substring(key.indexOf(".zp") + 3));
                listData[i].setAttribute("title", sbTitle.toString());
              } else {
                listData[i].setAttribute("title", CxfTraductClient.getString(key));
              }
              // Only the value is copied into the row. The editor and the formatter fetch the rest
              // of the info again through CxfClientUtils.getAppConfigInfo, using the row's key.
              listData[i].setAttribute("value", result.get(key).getValue());
              i++;
            }
            optionsListe.setData(listData);
            // Sorting by the translated title means the row order does not follow the map's key
            // order.
            optionsListe.sort("title", SortDirection.ASCENDING);
          }
        });

    // Registers the screen in the navigation history under its translated title and the
    // "cxsApplicationConfig" action name.
    CxfClientUtils.getNavigationHistory().addActionMenu(
        CxfTraductClient.getString("cxsApplicationConfig"), "cxsApplicationConfig");
  }

  /**
   * Builds the left column: the configuration grid with its save footer, then the scheduler job
   * list with mail, start and stop buttons. It assigns optionsListe and sends two scheduler
   * requests whose replies set the buttons and fill the job list.
   */
  public VLayout createWestLayout() {
    final VLayout westLayout = new VLayout(10);
    westLayout.setWidth(500);

    optionsListe = new CXListGrid();
    optionsListe.setCanEdit(true);
    // The key column carries the database key that each row is saved under. The editor customizer
    // and the cell formatter also use it for their lookups.
    optionsListe.setFields(new ListGridField[] {
        new CXTextListField("key", "DBKey", 100, false, false),
        new CXTextListField("title",
            CxsApplicationConfigDS.getInstance().getCxFieldTitle("cxsApc_key"), 300, false),
        new CXTextListField("value",
            CxsApplicationConfigDS.getInstance().getCxFieldTitle("cxsApc_value"), 100, true)});
    final CXListFooter listControls = new CXListFooter();

    final ToolStripButton saveOptionsButton =
        new ToolStripButton(CxfTraductClient.getString("button.save"));
    saveOptionsButton.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(final ClickEvent event) {
        // Every row is sent, edited or not, as key to current value. Keys cannot repeat, because
        // each row was built from a distinct map key.
        final Map<String, String> allValues = new HashMap<String, String>();
        for (final ListGridRecord listRecord : optionsListe.getRecords()) {
          allValues.put(listRecord.getAttribute("key"), listRecord.getAttribute("value"));
        }
        CxsApplicationConfigDS.getInstance().getServiceAsync().saveAllValues(allValues,
            new CxfAsyncCallback<Void>() {
              @Override
              protected void doOnSuccess(final Void result) {
                showSuccess();
                // The full set is read back only once the save has succeeded, and the reloaded map
                // is passed to CxfClientUtils.setAppConfig.
                CxsApplicationConfigDS.getInstance().getServiceAsync().getAllValues(
                    new CxfAsyncCallback<Map<String, CxfApplicationConfigurationInfo>>() {
                      @Override
                      protected void doOnSuccess(final Map<String, CxfApplicationConfigurationInfo> result) {
                        CxfClientUtils.setAppConfig(result);
                      }
                    });
              }
            });
      }
    });

    listControls.setMembers(new Canvas[] { new CXHLayoutSpacer(), saveOptionsButton });

    // The footer is added as a grid component below the header and body, so the save button sits
    // inside the grid frame.
    optionsListe.setGridComponents(new Object[] { ListGridComponent.HEADER, ListGridComponent.BODY,
        listControls });

    // Picks the editor from each row's configuration info. A non-empty values key gives a select
    // list, type 2 gives a colour picker, and anything else returns null so the grid uses its
    // default editor. A values key wins over the type.
    optionsListe.setEditorCustomizer(new ListGridEditorCustomizer() {

      @Override
      public FormItem getEditor(final ListGridEditorContext context) {
        final String key = context.getEditedRecord().getAttributeAsString("key");
        final CxfApplicationConfigurationInfo appConfigInfo =
            CxfClientUtils.getAppConfigInfo(key);
        if (appConfigInfo != null) {
          if ((appConfigInfo.getValuesKey() != null) && !appConfigInfo.getValuesKey().isEmpty()) {
            final SelectItem si = new SelectItem();
            si.setAllowEmptyValue(false);
            // The select offers the translated value map named by valuesKey and cannot be set to
            // an empty value.
            si.setValueMap(CxfTraductClient.getValueMap(appConfigInfo.getValuesKey()));
            return si;
          } else if (appConfigInfo.getType() == 2) {
            // type couleur
            return new ColorPickerItem();
          }
        }
        return null;
      }
    });

    // For rows with a values key, and only in column index 1, shows the translated label instead
    // of the raw value. If getValueMapValue throws, the exception is swallowed and the raw value
    // is shown. Rows without configuration info also show the raw value.
    optionsListe.setCellFormatter(new CellFormatter() {

      @Override
      public String format(final Object value, final ListGridRecord record, final int rowNum,
          final int colNum) {
        final String key = record.getAttributeAsString("key");
        final CxfApplicationConfigurationInfo appConfigInfo =
            CxfClientUtils.getAppConfigInfo(key);
        if (appConfigInfo != null) {
          if ((appConfigInfo.getValuesKey() != null) && !appConfigInfo.getValuesKey().isEmpty()
              && (colNum == 1)) {
            try {
              return CxfTraductClient.getValueMapValue((String) value, appConfigInfo.getValuesKey());
            } catch (final Exception e) {
              ; // do nothing
            }
          }
        }
        // The cast treats every cell value as a String.
        return (String) value;
      }
    });

    westLayout.addMember(optionsListe);

    // One-column grid listing scheduler jobs by key; it is filled by getSchedulerJobs below.
    final CXListGrid schedulerListe = new CXListGrid();
    schedulerListe.setCanEdit(true);
    schedulerListe.setFields(new ListGridField[] {
        new CXTextListField("jobTitle", CxfTraductClient.getString("all.titre"))});
    final CXListFooter schedulerControls = new CXListFooter();

    final ToolStripButton startSchedulerButton =
        new ToolStripButton(CxfTraductClient.getString("button.startScheduler"));
    final ToolStripButton stopSchedulerButton =
        new ToolStripButton(CxfTraductClient.getString("button.stopScheduler"));

    startSchedulerButton.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(final ClickEvent event) {
        CXServicesUtils.getConnectionService().startScheduler(new CxfAsyncCallback<Void>() {
          @Override
          protected void doOnSuccess(final Void result) {
            // On success the buttons swap so that only stop is enabled; a failed call leaves both
            // as they were.
            startSchedulerButton.disable();
            stopSchedulerButton.enable();
            showSuccess();
          }
        });
      }
    });
    stopSchedulerButton.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(final ClickEvent event) {
        CXServicesUtils.getConnectionService().stopScheduler(new CxfAsyncCallback<Void>() {
          @Override
          protected void doOnSuccess(final Void result) {
            // On success only start is enabled again; a failed call changes nothing.
            startSchedulerButton.enable();
            stopSchedulerButton.disable();
            showSuccess();
          }
        });
      }
    });

    final ToolStripButton configMailButton =
        new ToolStripButton(CxfTraductClient.getString("cxsApplicationConfig.configMail"));
    configMailButton.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(final ClickEvent event) {
        new WinConfigMail(-1, null);
      }
    });

    schedulerControls.setMembers(configMailButton, new CXHLayoutSpacer(), startSchedulerButton,
        stopSchedulerButton);

    schedulerListe.setGridComponents(new Object[] { ListGridComponent.HEADER,
        ListGridComponent.BODY, schedulerControls });

    // Both buttons stay disabled until isSchedulerStarted answers, so neither can be pressed while
    // the state is unknown.
    startSchedulerButton.disable();
    stopSchedulerButton.disable();

    CXServicesUtils.getConnectionService().isSchedulerStarted(new CxfAsyncCallback<Integer>() {
      @Override
      protected void doOnSuccess(final Integer result) {
        // Any nonzero result is treated as started.
        if (result == 0) {
          // scheduler arrêté
          startSchedulerButton.enable();
          stopSchedulerButton.disable();
        } else {
          // scheduler démarré
          startSchedulerButton.disable();
          stopSchedulerButton.enable();
        }
      }
    });

    CXServicesUtils.getConnectionService().getSchedulerJobs(new CxfAsyncCallback<String>() {
      @Override
      protected void doOnSuccess(final String jsonSchedulerJobs) {
        // A null or empty reply leaves the job list empty.
        if ((jsonSchedulerJobs == null) || jsonSchedulerJobs.isEmpty()) {
          return;
        }

        // The reply is parsed leniently as an array of objects, and each object's "jobkey" string
        // becomes a row's title. Example: [{"jobkey":"nightly"}] gives one row titled nightly.
        final JSONValue jsonValue = JSONParser.parseLenient(jsonSchedulerJobs);
        final JSONArray array = jsonValue.isArray();

        final ListGridRecord[] data = new ListGridRecord[array.size()];
        for (int i = 0; i < array.size(); i++) {
          final JSONObject obj = array.get(i).isObject();

          data[i] = new ListGridRecord();
          data[i].setAttribute("jobTitle", obj.get("jobkey").isString().stringValue());
        }
        schedulerListe.setData(data);
        schedulerListe.invalidateCache();
      }
    });

    westLayout.addMember(schedulerListe);

    return westLayout;
  }

  /**
   * Builds the right column: a checkbox list of table groups to initialise and a single-select
   * list of maintenance procedures, each with an execute button.
   */
  public VLayout createEastLayout() {
    final VLayout eastLayout = new VLayout(10);
    eastLayout.setWidth(300);

    final CXListGrid initTablesListe = new CXListGrid();
    initTablesListe.setCanEdit(false);
    // Checkbox appearance with SIMPLE selection lets the user tick several groups independently.
    initTablesListe.setSelectionAppearance(SelectionAppearance.CHECKBOX);
    initTablesListe.setSelectionType(SelectionStyle.SIMPLE);
    initTablesListe.setFields(new ListGridField[] {
        new CXTextListField("tables", CxfTraductClient.getString("cxsApplicationConfig.initTables"))});
    initTablesListe.setSortField("tables");
    final CXListFooter listControls = new CXListFooter();

    final ToolStripButton execInitTablesButton = new ToolStripButton();
    execInitTablesButton.setTitle(CxfTraductClient.getString("button.execute"));
    execInitTablesButton.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(final ClickEvent event) {
        // An empty selection also stops, through the size check below.
        if (initTablesListe.getSelectedRecords() == null) {
          return;
        }
        final List<String> initTables = new ArrayList<String>();
        for (final Record selRecord : initTablesListe.getSelectedRecords()) {
          // The id attribute holds the raw comma-separated key, and that key, not the displayed
          // names, is what the server receives.
          initTables.add(selRecord.getAttribute("id"));
        }
        if (initTables.size() == 0) {
          return;
        }
        CxsApplicationConfigDS.getInstance().getServiceAsync().initTables(initTables,
            new CxfAsyncCallback<Void>() {
              @Override
              protected void doOnSuccess(final Void result) {
                showSuccess();
              }
            });
      }
    });

    listControls.setMembers(new Canvas[] { new CXHLayoutSpacer(), execInitTablesButton });

    initTablesListe.setGridComponents(new Object[] { ListGridComponent.HEADER,
        ListGridComponent.BODY, listControls });

    // Each key of getInitTables is a comma-separated list of names. The row id keeps the key
    // unchanged, while the display joins the translated names with " , ". Example: "a,b" gives id
    // "a,b" and tables "<a> , <b>".
    for (final String objects : CxfSharedUtils.getInitTables().keySet()) {
      final String allObject[] = objects.split(",");
      final StringBuffer objectNames = new StringBuffer();
      for (final String objectName : allObject) {
        if (objectNames.length() > 0) {
          objectNames.append(" , ");
        }
        objectNames.append(CxfTraductClient.getString(objectName));
      }
      final ListGridRecord objRec = new ListGridRecord();
      objRec.setAttribute("id", objects);
      objRec.setAttribute("tables", objectNames.toString());
      initTablesListe.addData(objRec);
    }
    eastLayout.addMember(initTablesListe);

    final CXListGrid maintenanceListe = new CXListGrid();
    maintenanceListe.setCanEdit(false);
    maintenanceListe.setSelectionType(SelectionStyle.SINGLE);
    maintenanceListe.setFields(new ListGridField[] {new CXTextListField("procedure",
        CxfTraductClient.getString("cxsApplicationConfig.maintenance"))});
    maintenanceListe.setSortField("procedure");
    final CXListFooter maintenanceListFooter = new CXListFooter();

    final ToolStripButton execMaintenanceButton = new ToolStripButton();
    execMaintenanceButton.setTitle(CxfTraductClient.getString("button.execute"));
    execMaintenanceButton.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(final ClickEvent event) {
        if (maintenanceListe.getSelectedRecord() == null) {
          return;
        }
        // The id is the map key stored by the getMaintenanceProcedures callback.
        final Integer procedureId = maintenanceListe.getSelectedRecord().getAttributeAsInt("id");
        final String procedureTitle =
            maintenanceListe.getSelectedRecord().getAttribute("procedure");
        CxsApplicationConfigDS.getInstance().getServiceAsync().executeMaintenanceProcedure(
            procedureId, new CxfAsyncCallback<Map<String, String>>(procedureTitle) {
              @Override
              protected void doOnSuccess(final Map<String, String> result) {
                // Closes the progress display opened below. A null or empty map counts as plain
                // success; otherwise its key/value results are listed in a window.
                WinProgressBar.end();
                if ((result == null) || result.isEmpty()) {
                  showSuccess();
                } else {
                  WinShowResults.showResults(procedureTitle, result);
                }
              }
            });
        // The progress display appears after the request is sent but before the reply can arrive,
        // since the callback runs asynchronously.
        CxfClientUtils.showWorkProgress("executeMaintenanceProcedure", 1);
      }
    });

    maintenanceListFooter.setMembers(new Canvas[] { new CXHLayoutSpacer(), execMaintenanceButton });

    maintenanceListe.setGridComponents(new Object[] { ListGridComponent.HEADER,
        ListGridComponent.BODY, maintenanceListFooter });
    eastLayout.addMember(maintenanceListe);

    CxsApplicationConfigDS.getInstance().getServiceAsync().getMaintenanceProcedures(
        new CxfAsyncCallback<Map<Integer, String>>() {
          @Override
          protected void doOnSuccess(final Map<Integer, String> result) {
            // One record per procedure, with the map key as id and the map value as the displayed
            // procedure title.
            final ListGridRecord[] maintenanceData = new ListGridRecord[result.size()];
            int i = 0;
            for (final Integer recId : result.keySet()) {
              maintenanceData[i] = new ListGridRecord();
              maintenanceData[i].setAttribute("id", recId);
              maintenanceData[i].setAttribute("procedure", result.get(recId));
              i++;
            }
            maintenanceListe.setData(maintenanceData);
          }
        });

    return eastLayout;
  }

  /**
   * Each create builds a new view and keeps that view's ID, so getID reports the most recently
   * created view and returns null before the first create. getDescription returns the view's class
   * name.
   */
  public static class Factory implements IViewFactory {

    private String id;

    @Override
    public Canvas create(final IViewInitialisation viewParams, final IViewAction viewAction) {
      final CxsApplicationConfigView view = new CxsApplicationConfigView();
      id = view.getID();
      return view;
    }

    @Override
    public String getID() {
      return id;
    }

		@Override
		public String getDescription() {
			return DESCRIPTION;
		}

  }
}
