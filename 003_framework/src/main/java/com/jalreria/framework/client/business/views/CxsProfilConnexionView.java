/*
 * Shows a read-only list of connection records from CxsProfilConnexionDS, with a computed duration
 * column and a clickable remote-IP column. Double-clicking or viewing a row looks up the profile
 * whose logon ID matches the row's. It then publishes a cxsProfil view action with the first
 * profile found on the event bus. The nested Factory builds the view for the view framework and
 * remembers the ID of the last view it created.
 */
package com.jalreria.framework.client.business.views;

import com.jalreria.framework.client.CxfClientDateUtils;
import com.jalreria.framework.client.business.CxsProfilConnexionDS;
import com.jalreria.framework.client.business.CxsProfilDS;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.listgrid.CXHttpListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewInitReadOnlyNoToolbarAdapter;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridFieldType;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.SortNormalizer;
import com.smartgwt.client.widgets.layout.VLayout;

/**
 * Liste des connexions
 */
public class CxsProfilConnexionView extends VLayout {

    /**
     * Class name, returned by Factory.getDescription as the view's description.
     */
    private static final String DESCRIPTION = CxsProfilConnexionView.class.getName();

    protected CxfListViewObject laListe;

    public CxsProfilConnexionView() {
        super();
        setStyleName("cx-body");
        // List bound to the connection data source; the anonymous subclass supplies the columns
        // and the row actions.
        laListe = new CxfListViewObject(CxsProfilConnexionDS.getInstance(), new IListViewInitReadOnlyNoToolbarAdapter()) {
            @Override
            public ListGridField[] getListeColumns() {
                // Computed column not backed by one data field: both its text and its sort key
                // come from the record's logon and logout dates.
                ListGridField difField = new ListGridField("dif", "Dif");
                difField.setWidth(150);
                difField.setAlign(Alignment.RIGHT);
                difField.setType(ListGridFieldType.TEXT);

                difField.setCellFormatter(new CellFormatter() {
                    @Override
                    public String format(Object value, ListGridRecord record,
                                         int rowNum, int colNum) {
                        // Both dates are checked through their string form before being read as
                        // dates; a row missing either one, such as a row with no logout date,
                        // shows an empty cell.
                        if (record.getAttributeAsString("cxsPrc_dateLogon") != null &&
                                record.getAttributeAsString("cxsPrc_dateLogout") != null) {
                            return CxfClientDateUtils.getDifferenceAsHM(
                                    record.getAttributeAsDate("cxsPrc_dateLogon"),
                                    record.getAttributeAsDate("cxsPrc_dateLogout"));
                        } else {
                            return null;
                        }
                    }
                });
                difField.setSortNormalizer(new SortNormalizer() {
                    @Override
                    public Object normalize(ListGridRecord record, String fieldName) {
                        if (record.getAttributeAsString("cxsPrc_dateLogon") != null &&
                                record.getAttributeAsString("cxsPrc_dateLogout") != null) {
                            // Sorts by duration in milliseconds rather than by the displayed text;
                            // a logon at 10:00 and a logout at 11:30 give 5,400,000. Rows missing
                            // a date normalise to 0 and sort with zero-length durations.
                            return (record.getAttributeAsDate("cxsPrc_dateLogout").getTime() -
                                    record.getAttributeAsDate("cxsPrc_dateLogon").getTime());
                        } else {
                            return 0;
                        }
                    }
                });

                // The cell value is appended to the link prefix below to form the link target for
                // each IP.
                CXHttpListField linkIPField = new CXHttpListField(getDS(), "cxsPrc_remoteIP");
                linkIPField.setWidth(150);
                linkIPField.setLinkURLPrefix("http://www.whatsmyip.org/ip-geo-location/?ip=");

                return new ListGridField[] {
                        new CXTextListField(getDS(), "cxsPrc_logonID", 100),
                        new CXTextListField(getDS(), "cxsPrc_dateLogon", 150),
                        new CXTextListField(getDS(), "cxsPrc_dateLogout", 150),
                        difField,
                        linkIPField
                };
            }

            @Override
            public boolean getListShowMainToolbar() {
                // Overrides the adapter's setting so that the list still shows its main toolbar.
                return true;
            }

            @Override
            public void doDblClick(Record listRecord) {
                // Double-click is routed through doView, so both open the matching profile.
                doView(listRecord);
            }

            @Override
            public void doView(Record listRecord) {
                // Only the logon ID is passed on; the profile record is fetched afresh by logon
                // ID.
                doGotoProfil(listRecord.getAttribute("cxsPrc_logonID"));
            }
        };
        addMember(laListe);
    }

    /**
     * The fetch is asynchronous, so the view action is published only once the matching profiles
     * have come back.
     */
    protected void doGotoProfil(String logonID) {
        CxsProfilDS.getInstance().fetchData(
                new AdvancedCriteria("cxsPro_logonID", OperatorId.EQUALS, logonID),
                new CxfDSCallback() {
                    @Override
                    protected void doOnReturnData(Record[] result) {
                        CxfEventBus.publishViewAction("cxsProfil", result[0]);
                    }
                });
    }

    /**
     * Both create parameters are ignored; every call builds a plain new view.
     */
    public static class Factory implements IViewFactory {
        private String id;

        @Override
        public Canvas create(IViewInitialisation viewParams, IViewAction viewAction) {
            CxsProfilConnexionView view = new CxsProfilConnexionView();
            // getID returns null until create has run, and each later create overwrites it with
            // the newest view's ID.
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
