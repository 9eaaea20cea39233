/*
 * Shows the user's saved favourites as a toolbar of buttons, one per favourite record, built once
 * the favourites preferences finish loading and kept in step afterwards through the "addFavori"
 * and "delFavori" event-bus topics. Each button carries its favourite's id as its facet id, and
 * that id is the link between the parts: doClick looks the record up by it, and the context-menu
 * delete and the "delFavori" handler use it to find what to remove. A close icon is created on the
 * first hover and then only shown or hidden. destroy must run to release the bus subscriptions,
 * the close icon and the shared context menu.
 */
package com.jalreria.framework.client.widgets;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.eventbus.Subscription;
import com.jalreria.framework.client.eventbus.TopicSubscriber;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.toolbars.CXToolbar;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.RecordList;
import com.smartgwt.client.types.BackgroundRepeat;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.events.MouseOutEvent;
import com.smartgwt.client.widgets.events.MouseOutHandler;
import com.smartgwt.client.widgets.events.MouseOverEvent;
import com.smartgwt.client.widgets.events.MouseOverHandler;
import com.smartgwt.client.widgets.menu.Menu;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.menu.events.MenuItemClickEvent;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

import java.util.ArrayList;
import java.util.List;

public class FavoriTile extends CXToolbar
{
    public static final int FAVORIS_BAR_HEIGHT = 27;
    public static final String DELIMITER = ",";

    /**
     * Stays null until the first mouse-over, so destroy and the mouse-out handler both check for
     * null.
     */
    private ImgButton closeButton;
    /**
     * A single menu shared by every favourite button, so its handler has to work out from the
     * event target which button was right-clicked.
     */
    private Menu btnMenuContext;  
    /**
     * Collected so that destroy can unsubscribe them; without that the handlers would keep calling
     * into a destroyed toolbar.
     */
    private List<Subscription> allSubscriptions = new ArrayList<Subscription>();

    public FavoriTile()
    {
        super();
        setStyleName("cx-menus");
        setHeight(FAVORIS_BAR_HEIGHT);

        if (CxfClientUtils.isValeurNonVide(CxfClientUtils.getConnectedUser().getBgColorFAVORIS()))
        {
            setBackgroundColor(CxfClientUtils.getConnectedUser().getBgColorFAVORIS());
            setBackgroundImage("dummy.png");
            setBackgroundRepeat(BackgroundRepeat.NO_REPEAT);
        }

        // Buttons are added only in the success callback, because the favourites list is not ready
        // to read until loadPrefs completes.
        CxfClientUtils.getFavoris().loadPrefs(new CxfAsyncCallback<Void>()
        {
			@Override
			protected void doOnSuccess(Void result)                
			{
                RecordList favList = CxfClientUtils.getFavoris().getAsRecodList();
                for(Record favRecord : favList.toArray())
                {
                	addFavoriButton(favRecord);
                }
            }
        });

        addMouseOverHandler(new MouseOverHandler()
        {
            public void onMouseOver(MouseOverEvent event)
            {
                if(closeButton != null)
                {
                    closeButton.show();
                }
                else
                {
                    closeButton = new ImgButton();
                    closeButton.setShowRollOver(true);
                    closeButton.setShowDown(true);
                    closeButton.setSrc("[SKIN]/headerIcons/close.png");
                    closeButton.addClickHandler(new ClickHandler()
                    {
                        public void onClick(ClickEvent event)
                        {
                            closeFavoriBar();
                        }
                    });

                    addChild(closeButton);
                    closeButton.setTop(0);
                    // The position is computed once, when the icon is created: 12 px wide plus a 5
                    // px margin from the right edge, so a bar 800 px wide puts it at left 783.
                    closeButton.setLeft(getOffsetWidth() - 12 - 5);
                    closeButton.setWidth(12);
                    closeButton.setHeight(12);
                }
            }
        });

        addMouseOutHandler(new MouseOutHandler()
        {
            public void onMouseOut(MouseOutEvent event)
            {
                if(closeButton !=null)
                {
                    closeButton.hide();
                }
            }
        });
        
        btnMenuContext = new Menu();
        MenuItem menuItem = new MenuItem(CxfTraductClient.getString("button.delete"), "icons/16/remove.png");
        menuItem.addClickHandler(new com.smartgwt.client.widgets.menu.events.ClickHandler()
        {
            public void onClick(MenuItemClickEvent event)
            {
                // Only a ToolStripButton target identifies a favourite; a click on any other
                // target does nothing.
                if(event.getTarget() instanceof ToolStripButton)
                {
                    ToolStripButton btn = (ToolStripButton) event.getTarget();
                    deleteFavori(btn);
                }
            }
        });
        btnMenuContext.addItem(menuItem);
        
        allSubscriptions.add(CxfEventBus.subscribe("delFavori", new TopicSubscriber<String>()
        {
            @Override
            public void onEvent(Subscription subscription, String favoriId)
            {
            	// A null result means no button has this id, for example when the favourite was
            	// never shown here, and then nothing is removed.
            	ToolStripButton favoriButton = getButtonByFacetID(favoriId);
            	if (favoriButton != null) {
            		removeMember(favoriButton);
            	}
            }
        }));

        // subscribe sur nouvelle pref
        allSubscriptions.add(CxfEventBus.subscribe("addFavori", new TopicSubscriber<Record>()
        {
            @Override
            public void onEvent(Subscription subscription, Record favRecord)
            {
            	// The new record goes through the same path as the ones loaded at start-up, so it
            	// gets the shared context menu and the click handling.
            	addFavoriButton(favRecord);
            }
        }));
    }

    protected void addFavoriButton(Record favRecord)
    {
        ToolStripButton favButton = new ToolStripButton(favRecord.getAttribute("title"));
        // The favourite's id becomes the facet id, which doClick, deleteFavori and the "delFavori"
        // handler all use to tie the button back to its record.
        favButton.setFacetId(favRecord.getAttribute("id"));
        favButton.setTooltip(favRecord.getAttribute("title"));
        favButton.addClickHandler(FavoriTile.this);
        favButton.setAutoFit(true);
        favButton.setContextMenu(btnMenuContext);
        addButton(favButton);
    }
    
	@Override
	protected void doClick(String iconName, String facetId)
	{
        // The record is looked up again at click time rather than captured when the button was
        // built, so a click on an id that is no longer in the list publishes nothing.
        RecordList favList = CxfClientUtils.getFavoris().getAsRecodList();
        Record favRecord = favList.find("id", facetId);
        if(favRecord != null)
        {
        	CxfClientUtils.getFavoris().publishActionEvent(favRecord);
        }
	}

	protected void deleteFavori(final ToolStripButton favoriButton)
	{
		final String prefId = favoriButton.getFacetId();
		// The facet id must be a numeric string, or Integer.valueOf throws before any call is
		// made; the button is removed only after the server reports success, so a failed delete
		// leaves it in place.
		CXServicesUtils.getPreferenceService().deletePrefId(Integer.valueOf(prefId), new CxfAsyncCallback<Void>()
        {
			@Override
			protected void doOnSuccess(Void result)
			{
				removeMember(favoriButton);
			}
        });
	}

	protected void closeFavoriBar()
    {
        // The bar is hidden only once the "cxf.profil.showFavBar" preference has been deleted on
        // the server; the hiding itself is left to whatever subscribes to "hideFavorisBar".
        CXServicesUtils.getPreferenceService().deletePref(-1, "cxf.profil.showFavBar", new CxfAsyncCallback<Void>()
        {
			@Override
			protected void doOnSuccess(Void result)                
			{
                CxfEventBus.publish("hideFavorisBar");
			}
        });
    }

    @Override
    public void destroy()
    {
    	for (Subscription theSubscription : allSubscriptions)
        {
            CxfEventBus.unsubscribe(theSubscription);
        }
    	
        if(closeButton != null)
        {
            closeButton.destroy();
        }
        
        // The menu is shared by every favourite button, so it is destroyed once here rather than
        // with each button.
        btnMenuContext.destroy();
        super.destroy();
    }
}
