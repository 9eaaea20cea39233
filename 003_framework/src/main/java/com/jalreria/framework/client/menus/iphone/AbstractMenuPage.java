/*
 * Lays out a smartphone-style page as a breadcrumb column on the left and a replaceable content
 * area on the right. Every page shares one static map from menu ID to XMLMenuDesc. addMainMenu
 * fills that map by hanging each main menu under a lazily created root entry and indexing every
 * descendant with its parent link set. refreshCrumb follows those parent links upward from a page
 * ID: the page itself sits at the top of the column and its ancestors appear below as clickable
 * entries. The constructor draws the crumb for getPageId at once, so menus need to be registered
 * before a page is built.
 */
package com.jalreria.framework.client.menus.iphone;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.Cursor;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.Img;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.Layout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.layout.VStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractMenuPage extends HLayout {
	
	/**
	 * ID of the root entry that addMainMenu creates. It is also the default start menu.
	 */
	protected static final String ROOT_MENU = "root_menu";

	protected static final int CRUMB_WIDTH = 100;
	protected static final int CRUMB_IMAGE_WIDTH = 45;
	/**
	 * Upper part of the crumb column, which shows the current page. The lower crumb column holds
	 * the ancestor links and is bottom-aligned.
	 */
	private VLayout crumbCurentPosition = new VLayout();
	private VLayout crumb = new VLayout();
	/**
	 * Starts as an empty VStack until setPageContent swaps in real content.
	 */
	private Layout content = new VStack();
	/**
	 * Shared by all pages and created lazily by getXmlMenuDescMap. getMenuDesc reads it without
	 * creating it.
	 */
	private static Map<String, XMLMenuDesc> xmlMenuDescMap;
	/**
	 * Static, so setStartMenu and setRootIcon affect every page built afterwards.
	 */
	protected static String startMenu = ROOT_MENU;
	protected static String rootIcon = "logo_16";
	
    public AbstractMenuPage() {
        super();
        setAlign(Alignment.LEFT);
        setWidth100();
        setHeight100();
        setMembersMargin(5);
        setPadding(5);
        
        crumbCurentPosition.setWidth(CRUMB_WIDTH);
        crumbCurentPosition.setHeight(100);
        crumbCurentPosition.setAlign(VerticalAlignment.CENTER);
        crumbCurentPosition.setLayoutTopMargin(10);
        crumb.setWidth(CRUMB_WIDTH);
        crumb.setHeight100();
        crumb.setAlign(VerticalAlignment.BOTTOM);

        VLayout crumbContainer = new VLayout();
        crumbContainer.setStyleName("smartphoneCrumb");
        crumbContainer.setWidth(CRUMB_WIDTH);
        crumbContainer.setHeight100();
        crumbContainer.addMember(crumbCurentPosition);
        crumbContainer.addMember(crumb);
        crumbContainer.setShowEdges(true);
        crumbContainer.setEdgeSize(10);
        crumbContainer.setEdgeOffset(5);
        crumbContainer.setEdgeImage("edges/gray/10.png");

        addMember(crumbContainer);
        addMember(content);
        // Runs inside the constructor, so a subclass's getPageId must not depend on that
        // subclass's instance fields.
        refreshCrumb(this.getPageId());
    }
    
    public void refreshCrumb(String pageID) {
    	// Both columns are emptied first, so repeated calls replace the trail instead of adding to
    	// it.
    	crumbCurentPosition.removeMembers(crumbCurentPosition.getChildren());
    	crumb.removeMembers(crumb.getChildren());
    	List<XMLMenuDesc> nodeList = new ArrayList<XMLMenuDesc>();
        XMLMenuDesc node = getMenuDesc(pageID);
        // Collects the page and then each parent in turn. For Orders under Sales under root_menu
        // the list is Orders, Sales, root_menu. An unknown ID gives an empty list and blank
        // columns.
        while(node != null) {
        	nodeList.add(node);
        	node = node.getParentMenu();
        }
        if (nodeList.size() > 0) {
            // Only the first entry, the page itself, goes to the non-clickable position slot. The
            // rest become links, ordered from the nearest parent down to the root.
            setCrumbCurentPosition(PageDescription.getPageById(nodeList.get(0).getId()));
            for (int i = 1; i < nodeList.size(); i++) {
            	appendCrumbEntry(PageDescription.getPageById(nodeList.get(i).getId()));
            }        	
        }
    }

    public abstract String getPageId();
        
    /**
     * Returns early when the same layout is passed again. The crumb check needs the crumb column
     * to be part of this layout already. The old content is removed before the new one is added,
     * so the crumb column stays on the left.
     */
    protected void setPageContent(Layout content) {
        if(content == this.content) {
            return ;
        }

        if(!this.contains(crumb)) {
            throw new IllegalStateException("Don't call this method before adding crumb");
        }
        removeMember(this.content);
        addMember(content);
        this.content= content;
    }
    
    private void setCrumbCurentPosition(PageDescription showPage) {
        Label label = new Label(showPage.getTitle());
        label.setStyleName("smartphoneCrumbLabel");
        label.setAutoHeight();
        label.setKeepInParentRect(true);        
        label.setAlign(Alignment.CENTER);
        
        Img button = new Img();
        String image = showPage.getImage();
        // Any icon other than "logo_16" is taken in its large form by replacing every "16" in the
        // name with "100", so "user_16" gives icons/16/user_100.png. An empty name or the root
        // logo uses logo_header.png instead.
        if ((CxfClientUtils.isValeurNonVide(image)) && (!image.equals("logo_16"))) {
        	button.setSrc("icons/16/" + image.replaceAll("16", "100") + ".png");
        } else {
        	button.setSrc("logo_header.png");
        }
        button.setWidth(CRUMB_IMAGE_WIDTH);
        button.setHeight(CRUMB_IMAGE_WIDTH); 
        button.setLayoutAlign(Alignment.CENTER);
        
        crumbCurentPosition.addMember(button);
        crumbCurentPosition.addMember(label);
        crumbCurentPosition.addMember(newSpacer());
    }
    
    private void appendCrumbEntry(PageDescription showPage) {
        Label label = new Label(showPage.getTitle());
        label.setStyleName("smartphoneCrumbLabel");
        label.setAutoHeight();
        label.setKeepInParentRect(true);
        label.setCursor(Cursor.HAND);
        label.setAlign(Alignment.CENTER);
        // The PageDescription is the click handler for both the label and the image, which the
        // current-position entry does not get.
        label.addClickHandler(showPage);
        
        Img button = new Img();
        String image = showPage.getImage();
        if ((CxfClientUtils.isValeurNonVide(image)) && (!image.equals("logo_16"))) {
        	button.setSrc("icons/16/" + image.replaceAll("16", "100") + ".png");
        } else {
        	button.setSrc("logo_header.png");
        }
        button.setWidth(CRUMB_IMAGE_WIDTH);
        button.setHeight(CRUMB_IMAGE_WIDTH);        
        button.setCursor(Cursor.HAND);
        button.setLayoutAlign(Alignment.CENTER);
        button.addClickHandler(showPage);
        
        crumb.addMember(button);
        crumb.addMember(label);
        crumb.addMember(newSpacer());
    }
    
    private Label newSpacer() {
        Label spacer = new Label();
        spacer.setHeight(10);
        spacer.setKeepInParentRect(true);
        return spacer;
    }
    
    /**
     * Ignores null. The root entry is created once, with the current rootIcon and the translated
     * "all.mainMenu" title. Each call then appends one more main menu under it and indexes that
     * menu's whole subtree.
     */
    public static void addMainMenu(XMLMenuDesc mainMenu) {
    	if (mainMenu == null) {
    		return;
    	}
    	XMLMenuDesc rootMenu = getXmlMenuDescMap().get(ROOT_MENU);
    	if (rootMenu == null) {
    		rootMenu = new XMLMenuDesc();
    		rootMenu.setId(ROOT_MENU);
    		rootMenu.setIcon(rootIcon);
    		rootMenu.setTitleKey(CxfTraductClient.getString("all.mainMenu"));
        	getXmlMenuDescMap().put(ROOT_MENU, rootMenu);
    	}
    	rootMenu.getSousMenus().add(mainMenu);
    	mainMenu.setParentMenu(rootMenu);
    	addXMLMenuDesc(mainMenu);
    }
    
    public static void setStartMenu(String menuId) {
    	startMenu = menuId;
    }

    /**
     * Also updates a root entry that already exists, so the change applies even after menus are
     * registered.
     */
    public static void setRootIcon(String icon) {
    	rootIcon = icon;
    	XMLMenuDesc rootMenu = getXmlMenuDescMap().get(ROOT_MENU);
    	if (rootMenu != null) {
    		rootMenu.setIcon(rootIcon);
    	}
    }

    /**
     * Indexes the menu and all its descendants by ID and sets each child's parent link. A later
     * menu with an existing ID replaces the earlier map entry.
     */
    private static void addXMLMenuDesc(XMLMenuDesc menu) {
    	if (menu == null) {
    		return;
    	}
    	getXmlMenuDescMap().put(menu.getId(), menu);
    	if (menu.getSousMenus() != null) {
    		for (XMLMenuDesc childMenu : menu.getSousMenus()) {
    			childMenu.setParentMenu(menu);
    			addXMLMenuDesc(childMenu);
    		}
    	}
    }

    /**
     * Returns null both for an unknown ID and before any menu is registered, without creating the
     * map.
     */
    static XMLMenuDesc getMenuDesc(String pageId) {
    	if (xmlMenuDescMap == null) {
    		return null;
    	}
    	if (xmlMenuDescMap.containsKey(pageId)) {
    		return xmlMenuDescMap.get(pageId);
    	}
    	return null;
    }

	/**
	 * Creates the map on first use and returns the live shared map, so writes through it affect
	 * every page.
	 */
	public static Map<String, XMLMenuDesc> getXmlMenuDescMap() {
		xmlMenuDescMap = xmlMenuDescMap == null ? new HashMap<String, XMLMenuDesc>() : xmlMenuDescMap;
		return xmlMenuDescMap;
	}

	/**
	 * Removes every indexed entry including the root, so the next addMainMenu builds a fresh root.
	 */
	public static void clearMenus() {
		getXmlMenuDescMap().clear();
	}
 
}
