/*
 * Window that browses gallery images as tiles and returns the name of the one the user
 * double-clicks. Tiles are rendered from CxfGalleryXMLDS records through getAsHTML. The toolbar's
 * create, delete and refresh hooks route to clickAdd, clickDelete and a cache reload. Adding opens
 * WinSelectFile on the cxgallery object, registers the uploaded file with the data source, and
 * then reloads the grid.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfGalleryXMLDS;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.toolbars.CXToolbarDetailSimple;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.events.DoubleClickEvent;
import com.smartgwt.client.widgets.events.DoubleClickHandler;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.tile.TileGrid;

import java.util.Map;

/**
 * Selectionne une image dans la gallerie
 */
public class WinSelectFromGallery extends WinSelect {

    private final IStringCallback callback;
    /**
     * These sizes are public and mutable, and both getAsHTML and the tile grid setup read them, so
     * changing one moves the markup and the grid spacing together.
     */
    public static int TILE_WIDTH = 100;
    public static int TILE_HEIGHT = 100;
    public static int IMAGE_SIZE = 75;
    private TileGrid tileGrid;

    /**
     * HTML of a gallery tile: the scaled image with its title below
     */
    public static String getAsHTML(String title, String fileName) {
        // Builds a fixed-size table whose image stays hidden until it loads, then is shown and
        // passed to the page's scaleImage function with IMAGE_SIZE as both limits, 75 by 75 with
        // the defaults.
        StringBuffer sb = new StringBuffer();
        sb.append("<table cellpadding='0' cellspacing='0' style='");
        sb.append("width:").append(TILE_WIDTH).append("px;");
        sb.append("height:").append(TILE_HEIGHT).append("px;");
        sb.append("padding:0;margin:0;border:1px solid lightblue;table-layout:fixed;font-size:8px;overflow:hidden;' ");
        sb.append("class='cxText'>");
        sb.append("<tr>");
        sb.append("<td align='center' style='cursor:pointer;cusor:hand;'>");
        sb.append("<img src='");
        sb.append(CxfClientUtils.getCXImgURL("cxgallery", fileName));
        sb.append("' onload=\"this.style.display='block';scaleImage(this, ").append(IMAGE_SIZE).append(",").append(IMAGE_SIZE).append(");\" style='display:none'>");
        // The title comes from record data and is concatenated into markup, so it is HTML-escaped
        // first.
        sb.append("<br>").append(title == null ? null : SafeHtmlUtils.htmlEscape(title));
        sb.append("</td>");
        sb.append("</tr>");
        sb.append("</table>");
        return sb.toString();
    }

    public WinSelectFromGallery(IStringCallback callback) {
        super(null, 500, 250);
        this.callback = callback;
    }

    @Override
    protected void doInitFenetre() {
        super.doInitFenetre();
        VLayout mainLayout = new VLayout();
        CXToolbarDetailSimple toolbar = new CXToolbarDetailSimple(true, false, false, true, false, false, true) {

            @Override
            protected void doClickCreate() {
                clickAdd();
            }

            @Override
            protected void doClickDelete() {
                clickDelete();
            }

            @Override
            protected void doClickRefresh() {
                // Invalidating first makes the fetch go back to the data source instead of reusing
                // cached records.
                tileGrid.invalidateCache();
                tileGrid.fetchData();
            }
            
        };
        mainLayout.addMember(toolbar);

        // The toolbar handlers above read tileGrid only when clicked, which is after this
        // assignment has run.
        tileGrid = new TileGrid() {

            protected String getTileHTML(Record theRecord) {
                return getAsHTML(theRecord.getAttribute("title"), theRecord.getAttribute("name"));
            }
        };
        tileGrid.setDataSource(CxfGalleryXMLDS.getInstance());
        tileGrid.setShowAllRecords(true);
        tileGrid.setAutoFetchData(true);
        tileGrid.setAnimateTileChange(true);
        // Each tile is 8 pixels larger than the HTML table, 108 by 108 with the defaults, leaving
        // room around the table's border.
        tileGrid.setTileWidth(WinSelectFromGallery.TILE_WIDTH + 8);
        tileGrid.setTileHeight(WinSelectFromGallery.TILE_HEIGHT + 8);
        tileGrid.setTileMargin(1);
        tileGrid.setBorder("1px solid lightblue");

        tileGrid.addDoubleClickHandler(new DoubleClickHandler() {

            public void onDoubleClick(DoubleClickEvent event) {
                // The window is destroyed after any double-click, whether or not a callback was
                // given.
                if (callback != null) {
                    callback.execute(tileGrid.getSelectedRecord().getAttribute("name"));
                }
                destroy();
            }
        });

        mainLayout.addMember(tileGrid);
        addItem(mainLayout);
    }

    protected void clickDelete() {
        // Without a selected tile, the user is told to pick one and nothing is deleted.
        if (tileGrid.getSelectedRecord() == null) {
            CxfClientUtils.say(CxfTraductClient.getString("all.selectALine"));
            return;
        }
        String fileName = tileGrid.getSelectedRecord().getAttribute("name");
        // The server-side delete is requested, and the tile is also removed locally at once. When
        // the delete returns, its callback refetches the grid.
        CxfGalleryXMLDS.deleteImage(fileName, new IVoidCallback() {

            @Override
            public void execute() {
                tileGrid.invalidateCache();
                tileGrid.fetchData();
            }
        });
        tileGrid.removeData(tileGrid.getSelectedRecord());
    }

    protected void clickAdd() {
        // The upload window runs in image mode, so its callback receives cxsDoc_title and
        // cxsDoc_filename from the upload form.
        new WinSelectFile(CxfTraductClient.getString("all.titreAddFile"), "cxgallery", true, new IMapCallback() {

            @Override
            public void execute(Map<String, Object> values) {
                String fileTitle = (String) values.get("cxsDoc_title");
                String fileName = (String) values.get("cxsDoc_filename");
                // The new image is registered under the uploaded title and file name, and the grid
                // reloads once the data source answers.
                CxfGalleryXMLDS.addNewGalleryImage(fileTitle, fileName, new IStringCallback() {

                    @Override
                    public void execute(String s) {
                        tileGrid.invalidateCache();
                        tileGrid.fetchData();
                    }
                });
            }
        });
    }
}
