/*
 * Base for calendar screens that builds a shared toolbar and wires change notifications to
 * calendar rebuilds. The constructor adds an empty toolbar, then defers creating the
 * CalendarProperties and filling the toolbar until the current event loop has finished. When
 * properties or users change, the calendar is only refreshed. When options change, it is recreated
 * first and then refreshed. Subclasses supply calendar creation, refresh and new-event creation.
 * They can also add their own toolbar buttons through the two extension hooks.
 */
package com.jalreria.framework.client.calendrier;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.menus.CXContextMenu;
import com.jalreria.framework.client.toolbars.CXToolbar;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.google.gwt.core.client.Scheduler;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

import java.util.Date;

/**
 * Fonctions communes à un calendrier
 * Doit implantée, la création d'un nouveau calendrier et sa mise à jour
 */
public abstract class CalendarBaseView extends VLayout {

    public static final String RETURN_START_DATE = "startDate";
    public static final String RETURN_END_DATE = "endDate";

    /**
     * Null until the deferred command in the constructor runs; every use below is reached through
     * buttons or callbacks that exist only after it is set.
     */
    protected CalendarProperties calendarProperties;
    protected CalendarParams calendarParams;

    protected CXToolbar toolbar;

    /**
     * Not created here; a subclass may assign it, and destroy releases it together with the view.
     */
    protected CXContextMenu googleCalendarMenu;

    public CalendarBaseView(CalendarParams params) {
        super();

        calendarParams = params;
        // A null argument falls back to defaults: no user IDs, events removable, and no date
        // selection.
        if (calendarParams == null) {
            calendarParams = new CalendarParams();
        }
        setStyleName("cx-body");
        setMembersMargin(10);

        // Création de la toolbar
        toolbar = new CXToolbar();
        addMember(toolbar);

        // Initialisation differee des proprietes et de la toolbar
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {
                calendarProperties = createCalendarProperties(calendarParams.getUserIds());
                initToolbar();
            }
        });
    }

    protected CalendarProperties createCalendarProperties(String userIds) {
        // Anonymous subclass forwards property and user change notifications to the overridable
        // callbacks below.
        return new CalendarProperties(userIds) {
            @Override
            protected void doOnPropertiesChanged() {
                doOnPropertiesChangedCallback();
            }

            @Override
            protected void doOnUsersChanged() {
                doOnUsersChangedCallback();
            }
        };
    }

    /**
     * Buttons are added left to right: subclass buttons, refresh, the optional calendar chooser,
     * more subclass buttons, then a fill that pushes the options button to the far end.
     */
    protected void initToolbar() {

        // Initialisation de la partie avant de la toolbar
        doExtendToolbarAddBefore();

        // Bouton de rafraichissement
        ToolStripButton tbRefreshButton = new ToolStripButton();
        tbRefreshButton.setIcon("toolbar/refresh.png");
        tbRefreshButton.setTooltip(CxfTraductClient.getString("button.refresh"));
        tbRefreshButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                refreshCalendar();
            }
        });
        toolbar.addButton(tbRefreshButton);

        toolbar.addSeparator();

        // Bouton de selection des calendriers à afficher (si on est pas ouvert pour selectionner une date)
        if (!calendarParams.isOpenForSelectDate()) {
            ToolStripButton tbCalendriersButton = new ToolStripButton(
                    CxfTraductClient.getString("all.calendriers"));
            tbCalendriersButton.setTooltip(CxfTraductClient.getString("all.calendriers"));
            tbCalendriersButton.setFacetId("tbCalendriersButton");
            tbCalendriersButton.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    onClickSelectCalendriers();
                }
            });
            toolbar.addButton(tbCalendriersButton);

            toolbar.addSeparator();
        }

        // Initialisation de la partie après de la toolbar
        doExtendToolbarAddAfter();

        toolbar.addFill();

        // Bouton d'options
        ToolStripButton tbOptionsButton = new ToolStripButton();
        tbOptionsButton.setIcon("toolbar/config.png");
        tbOptionsButton.setTooltip(CxfTraductClient.getString("chapitre.settings"));
        tbOptionsButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                doClickSelectOptions();
            }
        });
        toolbar.addButton(tbOptionsButton);
    }

    protected void doExtendToolbarAddBefore() {
        // Methode à implanter pour completer la toolbar
    }

    protected void doExtendToolbarAddAfter() {
        // Methode à implanter pour completer la toolbar
    }

    protected abstract void createCalendar();

    protected abstract void refreshCalendar();

    protected abstract void createNewEvent(Date dateDebut, Date dateFin);

    protected void onClickSelectCalendriers() {
        new WinCalendarSelectUsers(calendarProperties);
    }

    protected void doClickSelectOptions() {
        calendarProperties.selectShowOptions(new IVoidCallback() {
            @Override
            public void execute() {
                doOnOptionsChangedCallback();
            }
        });
    }

    protected void doOnPropertiesChangedCallback() {
        // Rafraichissement du calendrier
        refreshCalendar();
    }

    protected void doOnUsersChangedCallback() {
        // Rafraichissement du calendrier
        refreshCalendar();
    }

    /**
     * Unlike property and user changes, which only refresh, an options change rebuilds the
     * calendar and then reloads it.
     */
    protected void doOnOptionsChangedCallback() {
        // Creation du nouveau calendrier
        createCalendar();

        // Rafraichissement du calendrier
        refreshCalendar();
    }

    @Override
    public void destroy() {
        // Suppression du menu contextuel
        if (googleCalendarMenu != null) {
            googleCalendarMenu.destroy();
        }
        // The context menu is destroyed before the layout itself.
        super.destroy();
    }

    protected void destroyCalendarWindow() {
        // Destroys the enclosing window through CxfClientUtils rather than only this layout.
        CxfClientUtils.destroyParentWindow(this);
    }
}
