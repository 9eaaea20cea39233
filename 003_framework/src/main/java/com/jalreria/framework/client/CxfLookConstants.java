/*
 * Holds the client's shared look-and-feel values: pixel sizes that setTablet switches between a
 * desktop set and a tablet set, plus fixed image paths, CSS class names, a colour and field
 * widths. The sizes are plain static ints that are read when a widget uses them, so setTablet has
 * to run before widgets are built, and anything created earlier keeps the sizes it already read.
 * Image paths are relative strings such as toolbar/save.png, grouped by folder (toolbar,
 * statusbar, icons, pickers). The nested Pickers class builds its picker icons once, when the
 * class is first initialised.
 */
package com.jalreria.framework.client;

import com.smartgwt.client.widgets.form.fields.PickerIcon;

public class CxfLookConstants {

    /**
     * These sizes are not final so that setTablet can overwrite them; their starting values are
     * the desktop set, and they stay in effect until setTablet runs.
     */
    public static int ICONS_WIDTH = 16;
    public static int TOOLBAR_HEIGHT = 25;
    public static int TOOLBAR_BUTTON_HEIGHT = 22;
    public static int WINDOW_HEADER_HEIGHT = 20;
    public static int WINDOW_HEADER_ICON = 15;
    public static int LISTGRID_CELL_HEIGHT = 22;
    public static int LISTGRID_CHECKBOX_HEIGHT = 13;
    public static int LISTGRID_STATUSBAR_HEIGHT = 22;
    public static int SECTION_HEADER_HEIGHT = 18;
    public static int ORGANISATION_WIDTH = 120;
    public static int ORGANISATION_HEIGHT = 50;

    /**
     * Overwrites each mutable size in one pass with its tablet or desktop value; for example
     * ICONS_WIDTH becomes 32 when tablet is true and 16 when it is false. On tablets the icon,
     * window-header, header-icon, checkbox, section-header and toolbar-button sizes double, while
     * the toolbar, cell, status bar and organisation sizes grow by less (cell height goes from 22
     * to 36). The final widths further down and all image paths are left as they are, so the
     * images under icons/16/ are still used on tablets.
     */
    public static void setTablet(boolean tablet) {
        ICONS_WIDTH = tablet ? 32 : 16;
        WINDOW_HEADER_HEIGHT = tablet ? 40 : 20;
        WINDOW_HEADER_ICON = tablet ? 30 : 15;
        TOOLBAR_HEIGHT = tablet ? 36 : 25;
        TOOLBAR_BUTTON_HEIGHT = tablet ? 32 : 16;
        LISTGRID_CELL_HEIGHT = tablet ? 36 : 22;
        LISTGRID_CHECKBOX_HEIGHT = tablet ? 26 : 13;
        LISTGRID_STATUSBAR_HEIGHT = tablet ? 30 : 22;
        SECTION_HEADER_HEIGHT = tablet ? 36 : 18;
        // On tablets the organisation box grows from 120 by 50 to 150 by 60.
        ORGANISATION_WIDTH = tablet ? 150 : 120;
        ORGANISATION_HEIGHT = tablet ? 60 : 50;
    }



//Toolbar Constants
    public static final String TOOLBAR_BUTTON_ADVANCED_FILTER = "toolbar/advancedFilter.png";
    /**
     * Toolbar images are relative paths under toolbar/, and a constant name and its file name do
     * not always match: UPDATE points to editForm.png and FORMULA to newFormulaField.png.
     */
    public static final String TOOLBAR_BUTTON_ALERTE = "toolbar/alerte.png";
    public static final String TOOLBAR_BUTTON_CANCEL = "toolbar/cancel.png";
    public static final String TOOLBAR_BUTTON_CONFIG = "toolbar/config.png";
    public static final String TOOLBAR_BUTTON_CUSTOM_ATTRIBUTES = "toolbar/customAttributes.png";
    public static final String TOOLBAR_BUTTON_DELETE = "toolbar/delete.png";
    public static final String TOOLBAR_BUTTON_DESELALL = "toolbar/deselectAll.png";
    public static final String TOOLBAR_BUTTON_DETECT_DUPLICATE = "toolbar/detectDuplicate.png";
    public static final String TOOLBAR_BUTTON_DOCJOINTS = "toolbar/docJoints.png";
    public static final String TOOLBAR_BUTTON_DUPLICATE = "toolbar/duplicate.png";
    public static final String TOOLBAR_BUTTON_EXPORT = "toolbar/export.png";
    public static final String TOOLBAR_BUTTON_FAVORI = "toolbar/favori.png";
    public static final String TOOLBAR_BUTTON_FORMULA = "toolbar/newFormulaField.png";
    public static final String TOOLBAR_BUTTON_GOTO = "toolbar/goto.png";
    public static final String TOOLBAR_BUTTON_HELP = "toolbar/help.png";
    public static final String TOOLBAR_BUTTON_LISTE = "toolbar/liste.png";
    public static final String TOOLBAR_BUTTON_IMPORT = "toolbar/import.png";
    public static final String TOOLBAR_BUTTON_NEW = "toolbar/new.png";
    public static final String TOOLBAR_BUTTON_OK = "toolbar/ok.png";
    public static final String TOOLBAR_BUTTON_ORGANISATION = "toolbar/organisation.png";
    public static final String TOOLBAR_BUTTON_ORGANISATION_ADD = "toolbar/organisation_add.png";
    public static final String TOOLBAR_BUTTON_ORGANISATION_DEL = "toolbar/organisation_delete.png";
    public static final String TOOLBAR_BUTTON_ORGANISATION_ROMPRE = "toolbar/organisation_rompre.png";
    public static final String TOOLBAR_BUTTON_PANIER_ADD = "toolbar/panierAdd.png";
    public static final String TOOLBAR_BUTTON_PANIER_DELETE = "toolbar/panierDelete.png";
    public static final String TOOLBAR_BUTTON_PANIER_EMPTY = "toolbar/panierEmpty.png";
    public static final String TOOLBAR_BUTTON_PANIER_GOTO = "toolbar/panierGoto.png";
    public static final String TOOLBAR_BUTTON_PRINT = "toolbar/print.png";
    public static final String TOOLBAR_BUTTON_PRINT_CANVAS = "toolbar/printCanvas.png";
    public static final String TOOLBAR_BUTTON_REFRESH = "toolbar/refresh.png";
    public static final String TOOLBAR_BUTTON_SAVE = "toolbar/save.png";
    public static final String TOOLBAR_BUTTON_SAVEPREF = "toolbar/savePref.png";
    public static final String TOOLBAR_BUTTON_SAVESEARCH = "toolbar/saveSearch.png";
    public static final String TOOLBAR_BUTTON_SAVETEMP = "toolbar/saveTemp.png";
    public static final String TOOLBAR_BUTTON_SEARCH = "toolbar/search.png";
    public static final String TOOLBAR_BUTTON_SELALL = "toolbar/selectAll.png";
    public static final String TOOLBAR_BUTTON_SHOWPREF = "toolbar/showPref.png";
    public static final String TOOLBAR_BUTTON_SIMPLE_FILTER = "toolbar/simpleFilter.png";
    public static final String TOOLBAR_BUTTON_STAT = "toolbar/stat.png";
    public static final String TOOLBAR_BUTTON_SUMMARY = "toolbar/newSummaryField.png";
    public static final String TOOLBAR_BUTTON_UPDATE = "toolbar/editForm.png";
    public static final String TOOLBAR_BUTTON_UPDATE_LIST = "toolbar/editList.png";
    public static final String TOOLBAR_BUTTON_UPDATE_LOT = "toolbar/editLOT.png";
    public static final String TOOLBAR_BUTTON_VIEW = "toolbar/view.png";

//StatusBar Constants
    public static final String STATUSBAR_FIRST = "statusbar/resultsetfirst.png";
    /**
     * Status bar images named for moving through a result set, in first, previous, next, last
     * order.
     */
    public static final String STATUSBAR_PREVIOUS = "statusbar/resultsetprevious.png";
    public static final String STATUSBAR_NEXT = "statusbar/resultsetnext.png";
    public static final String STATUSBAR_LAST = "statusbar/resultsetlast.png";
    /**
     * A CSS hex colour string that can go straight into a style value.
     */
    public static final String STATUSBAR_SELECTED_COLOR = "#CCECFF";


//Icons
    public static final String ICONS_DIR = "icons/16/";

    /**
     * These paths spell out the icons/16/ prefix literally instead of joining it to ICONS_DIR, so
     * changing ICONS_DIR does not move them.
     */
    public static final String LISTGRID_ICON_REMOVE = "icons/16/remove.png";
    public static final String LISTGRID_ICON_ADD = "icons/16/add.png";
    public static final String LISTGRID_ICON_ALERTEDATE = "icons/16/alertDate.png";
    public static final String ICON_CARTEVISITE = "icons/16/cartedevisite.png";
    public static final String ICON_CONTACT = "icons/16/contact_16.png";
    public static final String ICON_CAKE = "icons/16/cake.png";
    public static final String ICON_EMAIL = "icons/16/email.png";
    public static final String ICON_BULLET_RED = "icons/16/bullet_red.png";
    public static final String ICON_BULLET_ERROR = "icons/16/bullet_error.png";
    /**
     * Portlet icons follow the portlet<Kind>.png pattern in the same folder.
     */
    public static final String ICON_PORTLET_AREA="icons/16/portletArea.png";
    public static final String ICON_PORTLET_BAR="icons/16/portletBar.png";
    public static final String ICON_PORTLET_COLUMUN="icons/16/portletColumn.png";
    public static final String ICON_PORTLET_CROSSTAB="icons/16/portletCrossTab.png";
    public static final String ICON_PORTLET_FAVORI="icons/16/portletFavori.png";
    public static final String ICON_PORTLET_HTML="icons/16/portletHtml.png";
    public static final String ICON_PORTLET_LINE="icons/16/portletLine.png";
    public static final String ICON_PORTLET_LIST="icons/16/portletList.png";
    public static final String ICON_PORTLET_MAP="icons/16/portletMap.png";
    public static final String ICON_PORTLET_NAVIGATION="icons/16/portletNavigation.png";
    public static final String ICON_PORTLET_PIE="icons/16/portletPie.png";
    public static final String ICON_PORTLET_TIMECROSSTAB="icons/16/portletTimeCrossTab.png";
    public static final String ICON_PORTLET_TODO="icons/16/portletTodo.png";




//Styles Constants
    public static final String FORMITEM_INSPECT_STYLE = "cxTextItemInspect";
    /**
     * Style constants hold CSS class names, not inline CSS, unlike HOVER_STYLE below.
     */
    public static final String LISTGRID_STATUSBAR_LABELSTYLE = "cx-StatusBar-Label";

//Size field constants

    public static final int FIELD_WIDTH_CODE = 100;
    /**
     * These widths are final and setTablet does not touch them, so form fields keep the same width
     * on tablets. The date-time width of 125 equals the date width (85) plus the time width (40).
     */
    public static final int FIELD_WIDTH_ORDER = 50;
    public static final int FIELD_WIDTH_CP = 85;
    public static final int FIELD_WIDTH_DATETIMEFIELD = 125;
    public static final int FIELD_WIDTH_DATEFIELD = 85;
    public static final int FIELD_WIDTH_TIMEFIELD = 40;
    public static final int FIELD_WIDTH_MINUTESFIELD = 60;
    public static final int FIELD_WIDTH_DOUBLEFIELD = 120;
    public static final int FIELD_WIDTH_INTEGERFIELD = 120;

    /**
     * List column widths form a separate set from the form widths above: a date-time column is 100
     * wide, while a date-time form field is 125.
     */
    public static final int LISTFIELD_WIDTH_DATETIME = 100;
    public static final int LISTFIELD_WIDTH_DOUBLE = 100;
    public static final int LISTFIELD_WIDTH_INTEGER = 100;

    public static final int FIELD_HEIGHT = 20;
    public static final int EXPANSION_HEIGHT = 350;
    public static final int CONTEXTMENU_WIDTH = 150;
    public static final int HOVER_WIDTH = 400;

    /**
     * Inline style attribute text, quotes included, ready to be placed inside an HTML tag as
     * written. Its 400px limits repeat HOVER_WIDTH as literals, so changing one does not change
     * the other.
     */
    public static final String HOVER_STYLE = "style='max-width:400px;max-height:400px;'";

    /**
     * The picker icons are created once, when Pickers is first initialised, and every form item
     * that uses one gets the same instance. WIDTH is a fixed 18 that setTablet does not change.
     */
    public static class Pickers {

        //WIDTH
        public static final int WIDTH = 18;
        //Mail
        public static PickerIcon.Picker EMAIL = new PickerIcon.Picker("pickers/email_picker.png");
        //Web
        public static PickerIcon.Picker HTTP = new PickerIcon.Picker("pickers/http_picker.png");
        //Info
        public static PickerIcon.Picker INFO = new PickerIcon.Picker("pickers/info_picker.png");
        //Help
        public static PickerIcon.Picker HELP = new PickerIcon.Picker("pickers/help_picker.png");
        //Planning
        public static PickerIcon.Picker PLANNING = new PickerIcon.Picker("pickers/planning_picker.png");
    }
}
