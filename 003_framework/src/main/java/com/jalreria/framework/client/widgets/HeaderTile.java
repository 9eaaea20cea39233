/*
 * Builds the application's top header bar: a clickable logo, the application name and version, an
 * optional custom title, a license alert icon, a navigation-history link, and a block with the
 * signed-in user, a flag-only language picker and a logout link. Clicks do not act directly: they
 * mostly publish event-bus topics such as "logout", "goToAccueil" and "doMainAction". The header
 * also listens on "appLicenseStatus" and "appNameVersion" to refresh the alert icon and the name
 * labels. The user-specific parts start hidden or empty and are filled by logonOK, which the
 * constructor calls only when a user is already connected. destroy unsubscribes both topics.
 */
package com.jalreria.framework.client.widgets;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxsLangueDS;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.eventbus.Subscription;
import com.jalreria.framework.client.eventbus.TopicSubscriber;
import com.jalreria.framework.client.menus.CXMainAction;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.windows.WinShowObject;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.CxuProfilInfo;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.BackgroundRepeat;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.types.Visibility;
import com.smartgwt.client.util.EventHandler;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Img;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.ValueIconMapper;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;

import java.util.ArrayList;
import java.util.List;

public class HeaderTile extends HLayout
{
    public static final int HEADER_HEIGHT = 64;
    public static final int LOGO_HEIGHT = 48;

    Label signedInUser;
    Label buttonNavigation;
    Label buttonDeconnexion;
    /**
     * Filled in the constructor and emptied out through CxfEventBus.unsubscribe in destroy, so the
     * handlers stop updating the labels once the header is gone.
     */
    List<Subscription> allSubscriptions = new ArrayList<Subscription>();

    /**
     * Kept as a field so that logonOK can set the selected language after the form has been built.
     */
    private DynamicForm languesForm; 
      
    public HeaderTile()
    {
        super();
        setStyleName("cx-header");
        setHeight(HEADER_HEIGHT);

        // The connected user is null-checked here, unlike in the favourites bar, because the
        // header is also built before anyone has signed in.
        if (CxfClientUtils.getConnectedUser() != null && CxfClientUtils.isValeurNonVide(CxfClientUtils.getConnectedUser().getBgColorHEADER()))
        {
            setBackgroundColor(CxfClientUtils.getConnectedUser().getBgColorHEADER());
            setBackgroundImage("dummy.png");
            setBackgroundRepeat(BackgroundRepeat.NO_REPEAT);
        }

        Label logo = new Label(Canvas.imgHTML("logo_header.png", LOGO_HEIGHT, LOGO_HEIGHT));
        logo.setStyleName("cxHand");
        logo.setWidth(50);
        logo.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                clickOnLogo();
            }
        });
        logo.setLayoutAlign(VerticalAlignment.CENTER);

        VLayout appInfoLayout = new VLayout();
        appInfoLayout.setHeight(HEADER_HEIGHT);
        final Label appNameLabel = new Label();
        appNameLabel.setStyleName("cx-header-app");
        // The trailing non-breaking space is added only here; the "appNameVersion" handler later
        // sets the plain name without it.
        appNameLabel.setContents(CxfSharedUtils.getApplicationName() + "&nbsp;");

        appNameLabel.setWrap(false);
        appNameLabel.setHeight("*");
        appInfoLayout.addMember(appNameLabel);

        final Label appNameVersion = new Label();
        appNameVersion.setStyleName("cx-header-version");
        appNameVersion.setContents("Version " + CxfSharedUtils.getApplicationVersion());
        appNameVersion.setSize("165px","*");
        appNameVersion.setWrap(false);
        appInfoLayout.addMember(appNameVersion);

        appInfoLayout.setAutoWidth();

        VLayout appCustomLayout = new VLayout();
        appCustomLayout.setHeight(HEADER_HEIGHT);
        final Label appCustomLabel = new Label();
        appCustomLabel.setStyleName("cx-header-app");
        // When the translation key is missing the label stays empty, but its column is still laid
        // out.
        if (CxfTraductClient.existsKey("cxfAccueil.customTitle"))
        {
        	appCustomLabel.setContents(CxfTraductClient.getString("cxfAccueil.customTitle"));
        }
        
        appCustomLabel.setWrap(false);
        appCustomLabel.setHeight("*");
        appCustomLayout.addMember(appCustomLabel);

        final Label appCustomVersion = new Label();
        appCustomVersion.setStyleName("cx-header-version");
        appCustomVersion.setContents("&nbsp;");
        appCustomVersion.setWrap(false);
        appCustomVersion.setHeight("*");
        appCustomVersion.setAutoWidth();
        appCustomLayout.addMember(appCustomVersion);
        
        appCustomLayout.setAutoWidth();

        signedInUser = new Label();
        signedInUser.setStyleName("cx-header-label");
        signedInUser.setContents("");
        signedInUser.setAutoHeight();
        signedInUser.setAutoWidth();
        signedInUser.setAlign(Alignment.RIGHT);
        signedInUser.setLayoutAlign(Alignment.RIGHT);

        buttonDeconnexion = new Label("<u>" + CxfTraductClient.getString("button.logout") + "</u>");
        buttonDeconnexion.setAutoHeight();
        buttonDeconnexion.setAutoWidth();
        buttonDeconnexion.setStyleName("cxHand cx-header-label");
        buttonDeconnexion.setAlign(Alignment.RIGHT);
        buttonDeconnexion.setLayoutAlign(Alignment.RIGHT);
        // Hidden until logonOK runs, so an anonymous header offers no logout link.
        buttonDeconnexion.hide();

        buttonDeconnexion.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                CxfEventBus.publish("logout");
            }
        });

        buttonNavigation = new Label("<u>" + CxfTraductClient.getString("all.navigationHistory") + "</u>");
        buttonNavigation.setAutoHeight();
        buttonNavigation.setAutoWidth();
        buttonNavigation.setStyleName("cxHand cx-header-label");
        buttonNavigation.setAlign(Alignment.RIGHT);
        buttonNavigation.setValign(VerticalAlignment.BOTTOM);
        // Hidden for the same reason as the logout link and shown by logonOK.
        buttonNavigation.hide();

        buttonNavigation.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                ListGrid navList = CxfClientUtils.getNavigationHistory().getAsListGrid();
                new WinShowObject(navList, CxfTraductClient.getString("all.navigationHistory"), 250, 400);
            }
        });

        final Img buttonActivateLicense = new Img("alert_animated.gif", 39, 29);
        buttonActivateLicense.setStyleName("cxHand");
        // Starts hidden; only the "appLicenseStatus" handler decides whether it is shown.
        buttonActivateLicense.setVisibility(Visibility.HIDDEN);
        buttonActivateLicense.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                CxfEventBus.publish("doMainAction", new CXMainAction("cxfProfilViewLicense", CxfTraductClient.getString("cxfProfilViewLicense")));
            }
        });

        buttonActivateLicense.setLayoutAlign(VerticalAlignment.CENTER);

        languesForm = new DynamicForm();
        languesForm.setAutoWidth();
        languesForm.setNumCols(1);
        languesForm.setLayoutAlign(Alignment.RIGHT);

        SelectItem languesItem = new SelectItem("cxsLan_abreviation");
        languesItem.setOptionDataSource(CxsLangueDS.getInstance());
        languesItem.setShowTitle(false);
        languesItem.setWidth(20);
        languesItem.setHeight(16);              
        languesItem.setAlign(Alignment.RIGHT);
        languesItem.setTextAlign(Alignment.RIGHT);

        languesItem.setValueIconMapper(new ValueIconMapper()
        {
            public String getValueIcon(Object value)
            {
                // A null value gives no icon. Any other value is turned into a flag path, so "fr"
                // becomes "flags/16/fr.png".
                if(value == null)
                {
                    return null;
                }              
                return "flags/16/" + value + ".png";
            }
        });

        // Only the flag icon is shown, without text or a picker arrow, which is why the item can
        // be just 20 px wide.
        languesItem.setShowValueIconOnly(true);
        languesItem.setShowPickerIcon(false);
        languesItem.setTextBoxStyle("bgcolorTransparent");
        languesItem.addChangedHandler(new ChangedHandler()
        {
            public void onChanged(ChangedEvent event)
            {
                // The abbreviation is read from the selected option record, not from the form
                // value, and passed on to CxfClientUtils.setNewLocale.
                String newLangueAbrev = ((SelectItem) event.getItem()).getSelectedRecord().getAttribute("cxsLan_abreviation");
                CxfClientUtils.setNewLocale(newLangueAbrev);
            }
        });

        if(CxfClientUtils.getConnectedUser() != null)
        {
            languesItem.setDefaultValue(CxfClientUtils.getConnectedUser().getLangueAbrev());
        }

        languesForm.setHeight(16);
        languesForm.setFields(new FormItem[]{languesItem});

        VLayout east2 = new VLayout();
        east2.setMargin(2);
        east2.setAutoWidth();
        east2.setHeight(HEADER_HEIGHT);

        // On a tablet the user label and the language picker share one row, which saves vertical
        // space; otherwise they are stacked.
        if(CxfClientUtils.isTablet())
        {
            languesForm.setLayoutAlign(VerticalAlignment.TOP);
            east2.setMembers(new CXHLayout(signedInUser, languesForm), new CXVLayoutSpacer(), buttonDeconnexion);
        }
        else
        {
            east2.setMembers(signedInUser, languesForm , new CXVLayoutSpacer(), buttonDeconnexion);
        }

        VLayout east1 = new VLayout();
        east1.setMargin(2);
        east1.setAutoWidth();
        east1.setHeight(HEADER_HEIGHT);
        east1.setAlign(Alignment.CENTER);

        east1.setMembers(buttonActivateLicense, new CXVLayoutSpacer(), buttonNavigation);

        addMember((Canvas) logo);
        addMember((Canvas) appInfoLayout);
        addMember((Canvas) appCustomLayout);
        addMember((Canvas) new CXHLayoutSpacer());

        addMember((Canvas) east1);
        addMember((Canvas) east2);

        Subscription subscription = CxfEventBus.subscribe("appLicenseStatus", new TopicSubscriber<Integer>()
        {
            @Override
            public void onEvent(Subscription subscription, Integer event)
            {
                // r stands for mustRenewLicense and a for mustActivateLicense. The icon is visible
                // whenever either value is non-zero, and the tooltip then picks one of two
                // messages.
                buttonActivateLicense.setVisible(CxfClientUtils.mustRenewLicense() != 0 || CxfClientUtils.mustActivateLicense() != 0);
                // The renewal message wins when r is negative, when both values are positive and r
                // is less than a, or when a is 0 and r is positive. For example, r=10 and a=30
                // shows renewal with "10", while r=30 and a=10 falls through to the activation
                // message with "10".
                if(CxfClientUtils.mustRenewLicense() < 0 || (CxfClientUtils.mustActivateLicense() > 0 && CxfClientUtils.mustRenewLicense() > 0 && CxfClientUtils.mustRenewLicense() < CxfClientUtils.mustActivateLicense()) || (CxfClientUtils.mustActivateLicense() == 0 && CxfClientUtils.mustRenewLicense() > 0))
                {
                    // A negative r is shown as 0 remaining days.
                    buttonActivateLicense.setTooltip(CxfTraductClient.getString("cxsApplicationLicense.licenseRemainingDays", String.valueOf(CxfClientUtils.mustRenewLicense() > 0 ? CxfClientUtils.mustRenewLicense() : 0)));
                }
                else if(CxfClientUtils.mustActivateLicense() != 0)
                {
                    buttonActivateLicense.setTooltip(CxfTraductClient.getString("cxsApplicationLicense.activationRequired", String.valueOf(CxfClientUtils.mustActivateLicense() > 0 ? CxfClientUtils.mustActivateLicense() : 0)));
                }
                // With either value negative the license window also opens at once, besides
                // showing the icon. For example, r=-1 shows the icon with a 0-day tooltip and then
                // publishes "doMainAction".
                if(CxfClientUtils.mustRenewLicense() < 0 || CxfClientUtils.mustActivateLicense() < 0)
                {
                    // Licence invalide, ouvrir la fenêtre
                    CxfEventBus.publish("doMainAction", new CXMainAction("cxfProfilViewLicense", CxfTraductClient.getString("cxfProfilViewLicense")));
                }
            }
        });
        allSubscriptions.add(subscription);

        subscription = CxfEventBus.subscribe("appNameVersion", new TopicSubscriber<Void>()
        {
            @Override
            public void onEvent(Subscription subscription, Void event)
            {
                appNameLabel.setContents(CxfSharedUtils.getApplicationName());
                appNameVersion.setContents("Version " + CxfSharedUtils.getApplicationVersion());
            }
        });
        allSubscriptions.add(subscription);

        // When nobody is signed in yet, the user label stays empty and the navigation and logout
        // links stay hidden.
        if(CxfClientUtils.getConnectedUser() != null)
        {
            logonOK(CxfClientUtils.getConnectedUser());
        }
    }

    protected void clickOnLogo()
    {
        // With Alt held down, the current page opens in a new browser window and "goToAccueil" is
        // not published.
        if(EventHandler.altKeyDown())
        {
            Window.open(Window.Location.getHref(), "_blank", "");
            return;
        }
        CxfEventBus.publish("goToAccueil");
    }

    @Override
    public void destroy()
    {
        if(CxfClientLog.isLogEnabled())
            CxfClientLog.logDebug("HeaderTile.destroy");
        for (Subscription theSubscription : allSubscriptions)
        {
            CxfEventBus.unsubscribe(theSubscription);
        }
        super.destroy();
    }

    private void logonOK(final CxuProfilInfo user)
    {
        if(CxfClientLog.isLogEnabled())
            CxfClientLog.logDebug("HeaderTile.logonOK");

        // Both values go through escapeHtml because the label renders its contents as HTML. A null
        // name or company would appear as the text "null".
        signedInUser.setContents("<b>" + escapeHtml(user.getCompleteName()) + "</b><br/>" + escapeHtml(user.getCompany()));
        buttonNavigation.show();
        buttonDeconnexion.show();

        // The selected language is set again here because the default given to the item at
        // construction only exists when a user was already connected then.
        languesForm.setValue("cxsLan_abreviation", user.getLangueAbrev()); 
    }

    private static String escapeHtml(Object value)
    {
        return SafeHtmlUtils.htmlEscape(String.valueOf(value));
    }
}
