/*
 * Shows the menu tree as a grid of icon tiles with a search field, on top of the breadcrumb layout
 * of AbstractMenuPage. refreshNavigation is the single entry point. For a menu with an action it
 * publishes a "doMainAction" event and updates only the crumb. Otherwise it puts the options panel
 * back and fills it with the menu's children, or with every descendant whose title contains the
 * search text when one is given. Tiles fill rows of four, with at most four rows, and flushOptions
 * pads the grid to that fixed size. Each change of the search field reruns navigation for the
 * current page.
 */
package com.jalreria.framework.client.menus.iphone;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.menus.CXMainAction;
import com.jalreria.framework.client.menus.CxfMenuRecord;
import com.jalreria.framework.client.widgets.MenusTile;
import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.Cursor;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.HoverHTMLCustomizer;
import com.smartgwt.client.widgets.Img;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;

import java.util.Collection;

public class CxfIPhoneMenuPage extends AbstractMenuPage {

    /**
     * Page factory whose ID matches the getPageId of the page it creates.
     */
    public static class Factory implements IPageFactory {
        private final static long serialVersionUID = 1L;
		public static final String ID = "iPhoneMenu";

		@Override
        public CxfIPhoneMenuPage createPage() {
            return new CxfIPhoneMenuPage();
        }

        @Override
        public String getPageId() {
            return ID;
        }	
    }

	private final String SEARCH_FIELD = "cxsSearchItem";
	/**
	 * The grid holds at most 4 × 4 = 16 tiles, and appendOption drops any entries beyond that.
	 */
	private final Integer MAX_OPTIONS_IN_ONE_ROW = 4;
	private final Integer MAX_OPTION_ROWS = 4;
    private VLayout options = new VLayout();
    private HLayout optRow;
    /**
     * Fill state of the grid, reset by clearOptions: optRow is the row being filled,
     * optRemainingInRow its free slots and optRowsUsed the number of rows created.
     */
    private Integer optRemainingInRow = 0;
	private Integer optRowsUsed = 0;
	private CXDynamicForm theForm;
	/**
	 * Last page passed to refreshNavigation, which lets the search handler redo that page with a
	 * new filter.
	 */
	private String curentPageId = null;

    public CxfIPhoneMenuPage() {
    	super();

        options.setStyleName("cx-body-content");
    	options.setHeight100();
    	options.setPadding(5);
        options.setShowEdges(true);
        options.setEdgeSize(10);
        options.setEdgeOffset(5);
        options.setEdgeImage("edges/gray/10.png");
    	options.setAlign(VerticalAlignment.TOP);

        final CXTextItem searchTextItem = new CXTextItem(SEARCH_FIELD);
	    searchTextItem.addChangedHandler(new ChangedHandler() {		
			@Override
			public void onChanged(ChangedEvent event) {
				// Reruns navigation on the page last shown, so the filter applies within the
				// current menu.
				refreshNavigation(curentPageId, theForm.getValueAsString(SEARCH_FIELD));
			}
		});
	    theForm = new CXDynamicForm();
	    theForm.setWidth(300);
	    theForm.setLayoutAlign(Alignment.CENTER);
	    theForm.setFields(searchTextItem);
    	options.addMember(theForm);
        setPageContent(options);
        
        // Starts at the static startMenu, which is ROOT_MENU unless setStartMenu changed it before
        // construction.
        refreshNavigation(startMenu, null);
    }

    /**
     * Anything that is not a VLayout, even another kind of Layout, is wrapped in a fresh VLayout
     * before it becomes the content.
     */
    public void setNewPageContent(Canvas view) {
    	if (view instanceof VLayout) {
    		setPageContent((VLayout)view);
    	} else {
            VLayout vLayout = new VLayout();
            vLayout.addMember(view);
            setPageContent(vLayout);
    	}
    }

	public void refreshNavigation(String pageId, String filter) {
		// A null ID is ignored and leaves the current page unchanged.
		if (pageId == null) {
			return;
		}
		curentPageId = pageId;
		if (filter == null) {
			filter = "";
		}
		XMLMenuDesc xmlMenuDesc = getMenuDesc(pageId);
		// A menu with an action is run rather than listed. The event carries the action ID, title,
		// parameter and filter criteria of the converted record, and the content area is left as
		// it is.
		if (xmlMenuDesc.getAction() != null) {
			CxfMenuRecord menuRecord = MenusTile.toMenuRecord(xmlMenuDesc);
			CxfEventBus.publish("doMainAction", new CXMainAction(menuRecord.getActionID(), menuRecord.getTitle(), menuRecord.getParam(), menuRecord.getCriteria()));		
			refreshCrumb(pageId);
			return;
		}
		// Restores the options panel in case other content replaced it. setPageContent does
		// nothing if the panel is already shown.
		setPageContent(options);
		refreshCrumb(pageId);

		clearOptions();
		Collection<XMLMenuDesc> menus = xmlMenuDesc.getSousMenus(); 
		for (XMLMenuDesc xmlSousmenuDesc : menus) {
			// Without a filter only direct children are shown. With a filter, each child's whole
			// subtree is searched.
			if (filter.isEmpty()) {
				appendOptionEntry(xmlSousmenuDesc);
			} else {
				appendRecursiveOptions(xmlSousmenuDesc, filter);
			}
		}
        flushOptions();
	}
	
	/**
	 * Removes every row but keeps the search form, which is also a member of options. It then
	 * resets the counters so the next tile starts a new row.
	 */
	protected void clearOptions() {
		for (Canvas canvas : options.getChildren()) {
			if (canvas != theForm) {
		    	options.removeMember(canvas);
			}
		}
	    optRow = null;
		optRemainingInRow = 0;
		optRowsUsed = 0;
	}

	protected void appendRecursiveOptions(XMLMenuDesc xmlMenuDesc, String filter) {
		// Case-insensitive substring match on the title key. A matching menu is added and its
		// subtree is still searched, so a match and its matching children both appear. For
		// example, "ord" matches both "Orders" and "Purchase orders".
		if (xmlMenuDesc.getTitleKey().toLowerCase().contains(filter.toLowerCase())) {
			appendOptionEntry(xmlMenuDesc);
		}
		for (XMLMenuDesc subMenu : xmlMenuDesc.getSousMenus()) {
			appendRecursiveOptions(subMenu, filter);
		}
	}
	
	protected void appendOptionEntry(final XMLMenuDesc xmlMenuDesc) {
        final PageDescription pageDescription = PageDescription.getPageForMenu(xmlMenuDesc);
    	
        Label spacer = new Label();
        spacer.setHeight(30);
        spacer.setKeepInParentRect(true);
        
        Label label = new Label(pageDescription.getTitle());
        label.setStyleName("marriageOptionLabel");
        label.setHeight(40);
        label.setKeepInParentRect(true);
        label.setCursor(Cursor.HAND);
        label.setAlign(Alignment.CENTER);
        label.addClickHandler(pageDescription);

        Img button = new Img();
        String image = pageDescription.getImage();
        // An empty image name falls back to "logo_16", which the replacement below turns into
        // icons/16/logo_100.png.
        if (CxfClientUtils.isValeurVide(image)) {
        	image = "logo_16";
        }
        button.setSrc("icons/16/" + image.replaceAll("16", "100") + ".png");
        button.setWidth(100);
        button.setHeight(100);        
        button.setCursor(Cursor.HAND);
        button.setLayoutAlign(Alignment.CENTER);
        button.addClickHandler(pageDescription);
        button.setShowHover(true);
        button.setCanHover(true);
        button.setHoverDelay(1000);
        button.setHoverWrap(false);
        button.setHoverHTMLCustomizer(new HoverHTMLCustomizer() {		
			@Override
			public String getHoverHTML() {
				// Builds the path from the root down by prepending, for example "Main <br>&gt;
				// Sales <br>&gt; Orders".
				StringBuilder result = new StringBuilder();
				XMLMenuDesc menuDesc = xmlMenuDesc;
				while (menuDesc != null) {
					if (result.length() > 0) {
						result.insert(0, " <br>&gt; ");
					}
					result.insert(0, menuDesc.getTitleKey());					
					menuDesc = menuDesc.getParentMenu();
				}
				return result.toString();
			}
		});
        // Entries that have sub-menus get a light gray background and border, which sets them
        // apart from leaf actions.
        if (xmlMenuDesc.getSousMenus().size() > 0) {
            button.setBackgroundColor("lightgray");
            button.setBorder("1px solid lightgray");
        }
        
        VLayout opt = new VLayout();
        opt.addMember(spacer);
        opt.addMember(button);
        opt.addMember(label);
        appendOption(opt);
	}

	/**
	 * Opens a new row when the current one is full, and discards the option once MAX_OPTION_ROWS
	 * rows exist. The 17th tile, for example, finds no free slot and four rows used, so it is
	 * dropped.
	 */
	private void appendOption(VLayout option) {
        if(optRemainingInRow == 0) {
            if(optRowsUsed == MAX_OPTION_ROWS) {
                return ;
            }

            optRow = new HLayout();

            options.addMember(optRow);
            optRemainingInRow = MAX_OPTIONS_IN_ONE_ROW;
            optRowsUsed++;
        }

        optRow.addMember(option);
        optRemainingInRow--;
    }


    /**
     * First fills the open row with empty VLayouts. With 6 tiles, row two has 2 free slots, so two
     * blanks are added.
     */
    protected void flushOptions() {
        while(optRemainingInRow > 0) {
            appendOption(new VLayout());
        }

        // pad with empty rows up to MAX_OPTION_ROWS
        while(optRowsUsed < MAX_OPTION_ROWS) {
        	optRowsUsed++;
            options.addMember(new HLayout());
        }
    }

	/**
	 * Clears only the search field value and does not rebuild the tiles.
	 */
	public void resetSearch() {
		if (theForm != null) {
			theForm.setValue(SEARCH_FIELD, "");
		}
	}

	@Override
	public String getPageId() {
		return Factory.ID;
	}
 
}
