/*
 * Collects rows of values into a record list, then shows them in a grid window whose footer gives
 * the row count and an export menu. addResult is called first for each row: it stores the values
 * under the attributes col1, col2 and so on, and tracks the widest row in nbColumns. One of the
 * showResult overloads is then called once to build the grid. The export menu sends the same
 * records and column options to the server, which returns a file that is opened in a new browser
 * window. The static showResults helpers fill an instance from a map, or show a single message
 * when the map has one entry.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.menus.CXContextMenu;
import com.jalreria.framework.client.menus.CXContextMenuCallbackAdapter;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXHLayoutSpacer;
import com.jalreria.framework.client.widgets.CXListFooter;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.user.client.Window;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.RecordList;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridComponent;
import com.smartgwt.client.types.ListGridFieldType;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.toolbar.ToolStripMenuButton;

import java.util.Map;

public class WinShowResults {
    /**
     * Rows added by addResult. They are handed to the grid as its data and read again on export,
     * and they are destroyed when the window closes or when showResult finds the list empty.
     */
    private RecordList dataList = new RecordList();
    /**
     * Widest row seen so far, starting at 2, so it never drops below two even when every row has a
     * single value; it picks the grid's field set and bounds the attribute loop of the export.
     */
    private int nbColumns = 2;
    /**
     * Built afresh on each showResult call with one entry per export format; the id of the chosen
     * entry becomes the format sent to the server.
     */
    private CXContextMenu contextMenu;
    
    /**
     * Values are stored by position: addResult("12", "Orders") gives col1 = "12" and col2 =
     * "Orders". A call with no values adds an empty record and leaves nbColumns unchanged.
     */
    public void addResult(Object... cols) {
        Record newRecord = new Record();
        for (int i = 0; i < cols .length; i++) {
            newRecord.setAttribute("col" + (i+1), cols[i]);
        }
        dataList.add(newRecord);
        if (nbColumns < cols.length) {
            nbColumns = cols.length;
        }
    }
    
    /**
     * The shorter overloads pass null for each missing option and false for hideHeaders; a null
     * option leaves the grid's setting untouched and is left out of the export properties.
     */
    public void showResult(String titre) {
        showResult(titre, null, null, null, null, false);
    }
    public void showResult(String titre, String colWidths) {
        showResult(titre, colWidths, null, null, null, false);
    }
    public void showResult(String titre, String colWidths, String colTitles) {
        showResult(titre, colWidths, colTitles, null, null, false);
    }
    public void showResult(String titre, String colWidths, String colTitles, String colAligns) {
        showResult(titre, colWidths, colTitles, colAligns, null, false);
    }
    public void showResult(String titre, String colWidths, String colTitles, String colAligns, String colTypes) {
        showResult(titre, colWidths, colTitles, colAligns, colTypes, false);
    }
    /**
     * When no row was added, nothing is shown and the record list is released at once. Each option
     * string is a comma-separated list matched by position to the grid fields, so "50,*" gives 50
     * to the first field and * to the second; entries beyond the last field are skipped by the
     * null check on getField.
     */
    public void showResult(String titre, String colWidths, final String colTitles, final String colAligns, final String colTypes, boolean hideHeaders) {
        if (dataList.getLength() > 0) {
            CXListFooter footerControls = new CXListFooter();
            // The callback captures the option strings, so the export repeats the titles,
            // alignments and types given to the grid.
            contextMenu = new CXContextMenu(new CXContextMenuCallbackAdapter() {
                @Override
                public void doContextMenuSelected(String menuID, String menuTitle,MenuItem menuItem) {
                    exportDataList(menuID, colTitles, colAligns, colTypes);
                }
            });
            contextMenu.addMenuItem("xls", CxfTraductClient.getString("button.export") + " XLS");
            contextMenu.addMenuItem("xlsx", CxfTraductClient.getString("button.export") + " XLSX");
            ToolStripMenuButton exportMenuButton = new ToolStripMenuButton();
            exportMenuButton.setTitle(CxfTraductClient.getString("button.export"));
            exportMenuButton.setMenu(contextMenu);
            // The footer text is the translated row-count message, with the number of records as
            // its argument.
            Label nbLignesLabel = new Label(CxfTraductClient.getString("parListe.noLines", "" + dataList.getLength()));
            nbLignesLabel.setWrap(false);
            footerControls.setMembers(new Canvas[]{nbLignesLabel, new CXHLayoutSpacer(), exportMenuButton});
            CXListGrid listGrid = new CXListGrid(); 
            // Header, body and the custom footer are the parts laid out, in that order.
            listGrid.setGridComponents(new Object[]{ListGridComponent.HEADER, ListGridComponent.BODY, footerControls});
            listGrid.setWrapCells(true);
            listGrid.setFixedRecordHeights(false);
            // Exactly three columns get three fields; any other width, including more than three,
            // gets the two-field layout, so values past col2 stay in the records but are not
            // displayed.
            if (nbColumns == 3) {
                listGrid.setFields(new ListGridField[] {
                    new CXTextListField("col1", CxfTraductClient.getString("col1")),
                    new CXTextListField("col2", CxfTraductClient.getString("col2")),
                    new CXTextListField("col3", CxfTraductClient.getString("col3"))
                });
            } else {
                listGrid.setFields(new ListGridField[] {
                    new CXTextListField("col1", CxfTraductClient.getString("col1")),
                    new CXTextListField("col2", CxfTraductClient.getString("col2"))
                });
            }
            if (colWidths != null) {
                String[] colsWidths = colWidths.split(",");
                for (int i = 0; i < colsWidths.length; i++) {
                    if (listGrid.getField(i) != null) {
                        listGrid.getField(i).setWidth(colsWidths[i]);
                    }
                }
            }
            if (colTitles != null) {
                String[] colsTitles = colTitles.split(",");
                for (int i = 0; i < colsTitles.length; i++) {
                    if (listGrid.getField(i) != null) {
                        listGrid.getField(i).setTitle(colsTitles[i]);
                    }
                }
            }
            if (colAligns != null) {
                String[] colsAligns = colAligns.split(",");
                for (int i = 0; i < colsAligns.length; i++) {
                    if (listGrid.getField(i) != null) {
                        // Each alignment name is uppercased and looked up with Alignment.valueOf,
                        // so "right" becomes RIGHT; a name that is not an Alignment constant
                        // throws IllegalArgumentException.
                        listGrid.getField(i).setAlign(Alignment.valueOf(colsAligns[i].toUpperCase()));
                    }
                }
            }
            if (colTypes != null) {
                String[] colsTypes = colTypes.split(",");
                for (int i = 0; i < colsTypes.length; i++) {
                    // An empty entry, as in ",integer", leaves that field's type as it was; an
                    // unrecognised name falls back to TEXT.
                    if (listGrid.getField(i) != null && colsTypes[i].length() > 0) {
                        if (colsTypes[i].equalsIgnoreCase("text")) {
                            listGrid.getField(i).setType(ListGridFieldType.TEXT);
                        } else if (colsTypes[i].equalsIgnoreCase("integer")) {
                            listGrid.getField(i).setType(ListGridFieldType.INTEGER);
                        } else if (colsTypes[i].equalsIgnoreCase("double")) {
                            listGrid.getField(i).setType(ListGridFieldType.FLOAT);
                        } else {
                            listGrid.getField(i).setType(ListGridFieldType.TEXT);
                        }
                        // Float columns get two decimals. Integer columns get a formatter that
                        // groups thousands with the current locale's separator, so 1234567 shows
                        // as 1,234,567 in an English locale.
                        if (listGrid.getField(i).getType() == ListGridFieldType.FLOAT) {
                            listGrid.getField(i).setDecimalPad(2);
                        } else if (listGrid.getField(i).getType() == ListGridFieldType.INTEGER) {
                            listGrid.getField(i).setCellFormatter(new CellFormatter() {
                                public String format(Object value, ListGridRecord record, int rowNum, int colNum) {
                                    if (value == null) {
                                        return null;
                                    } else {
                                        NumberFormat nf = NumberFormat.getFormat("#,##0");
                                        return nf.format(((Number)value).intValue());
                                    }
                                }
                            });
                        }
                    }
                }
            }
            if (hideHeaders) {
                // A header height of zero hides the column titles; the count summary built by the
                // first showResults helper uses this.
                listGrid.setHeaderHeight(0);
            }
            listGrid.setData(dataList);
            // The grid and the export use the record list while the window is open; it is
            // released with the window.
            new WinShowObject(listGrid, titre, 500, 400, new IVoidCallback() {
                public void execute() {
                    dataList.destroy();
                }
            });
        } else {
            dataList.destroy();
        }
    }
    
    /**
     * Builds one JSON object per record that holds its non-null attributes col1 to colN as
     * strings, where N is nbColumns, so an absent value is omitted rather than sent as null. The
     * properties object carries the format id ("xls" or "xlsx"), the column count and whichever
     * option strings were given.
     */
    protected void exportDataList(String format, String colTitles, String colAligns, String colTypes) {
        JSONArray dataJSON = new JSONArray();
        for (int i = 0; i < dataList.getLength(); i++) {
            Record rec = dataList.get(i);
            JSONObject objJSON = new JSONObject();
            for (int j = 1; j <= nbColumns; j++) {
                String value = rec.getAttribute("col" + j);
                if (value != null) {
                    objJSON.put("col" + j, new JSONString(value));
                }
            }
            dataJSON.set(i, objJSON);
        }
        JSONObject propertiesJSON = new JSONObject();
        propertiesJSON.put("format", new JSONString(format));
        propertiesJSON.put("nbColumns", new JSONNumber(nbColumns));
        if (colTitles != null) {
            propertiesJSON.put("colTitles", new JSONString(colTitles));
        }
        if (colAligns != null) {
            propertiesJSON.put("colAligns", new JSONString(colAligns));
        }
        if (colTypes != null) {
            propertiesJSON.put("colTypes", new JSONString(colTypes));
        }
        // The service answers with a temporary file name, which getCXImgURL turns into a URL that
        // is opened in a browser window named "test"; a null name opens nothing.
        CXServicesUtils.getUtilsService().exportData(propertiesJSON.toString(), dataJSON.toString(), new CxfAsyncCallback<String>() {
            @Override
            protected void doOnSuccess(String tempFileName) {
                if (tempFileName != null) {
                    Window.open(CxfClientUtils.getCXImgURL("cxtemp", tempFileName), "test", "");
                }
            }
        });
    }

    /**
     * methode "magique" pour afficher les resultats.
     * Si une seule entree, alors on affiche un message
     * Sinon on affiche la liste des résultats
     */
    public static void showResults(Map<String, Integer> result) {
        // An empty map reaches the else branch, which builds a window with no rows, so showResult
        // then shows nothing.
        if (result == null) {
            return;
        } else if (result.size() == 1) {
            // une seule entree dans le resultat. Le nombre apparait en premier
            // puis apres un espace, le libelle
            String message = result.keySet().iterator().next();
            // For a single entry {"Orders" -> 3} the message reads "3 Orders".
            CxfClientUtils.say(result.get(message) + " " + message);
        } else {
            WinShowResults winShowResults = new WinShowResults();
            for (String message: result.keySet()) {
                // Each count goes in col1 and its label in col2; the window has a right-aligned
                // count column 50 wide, a left-aligned label column and no header.
                winShowResults.addResult(result.get(message).toString(), message); 
            }
            winShowResults.showResult(CxfTraductClient.getString("all.titreResults"), "50,*", null, "right,left", null, true );
        }
    }
    
    /**
     * methode "magique" pour afficher les resultats.
     * Si une seule entree, alors on affiche un message
     * Sinon on affiche la liste des résultats
     * 
     * Version pour les cas ou le libelle est avant le resultat
     */
    public static void showResults(String title, Map<String, String> result) {
        if (result == null) {
            return;
        }
        if (title == null) {
            title = CxfTraductClient.getString("all.titreResults");
        }
        if (result.size() == 1) {
            // une seule entree dans le resultat. La valeur apparait en premier dans le message
            String message = result.keySet().iterator().next();
            // With one entry the value still comes first, so {"Total" -> "12"} shows "12 Total".
            CxfClientUtils.say(result.get(message) + " " + message);
        } else {
            WinShowResults winShowResults = new WinShowResults();
            for (String message: result.keySet()) {
                // Unlike the first helper, the label goes in col1 and the value in col2, and the
                // window keeps its headers and default widths.
                winShowResults.addResult(message, result.get(message)); 
            }
            winShowResults.showResult(title );
        }
    }
}
