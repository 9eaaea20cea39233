/*
 * Shows records of one datasource table as events in a SmartGWT calendar and writes calendar edits
 * back to that table. The constructor turns the screen's JSON content into datasource field names,
 * and those fields are shared state read by every handler, the fetch criteria and the request
 * parameters. createCalendar builds the widget and wires its handlers. refreshCalendar fetches
 * with the criteria from getListForcedCriteria and replaces the displayed events. Cancel, drag and
 * resize each send an update and then call refreshCalendar, while clicks open a detail popup or go
 * through createNewEvent.
 */
package com.dorvedex.chronolist.client;

import com.jalreria.framework.client.CxfClientDateUtils;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.calendrier.CalendarBaseView;
import com.jalreria.framework.client.calendrier.CalendarParams;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSRequest;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.IDetailViewInitAdapter;
import com.jalreria.framework.client.views.IDetailViewInitPopupAdapter;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.jalreria.framework.client.windows.WinShowObject;
import com.jalreria.framework.shared.CxfConversationStatus;
import com.jalreria.framework.shared.CxfHashMapStringObject;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.datepicker.client.CalendarUtil;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.TimeDisplayFormat;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.DateUtil;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.calendar.Calendar;
import com.smartgwt.client.widgets.calendar.CalendarEvent;
import com.smartgwt.client.widgets.calendar.events.BackgroundMouseUpEvent;
import com.smartgwt.client.widgets.calendar.events.BackgroundMouseUpHandler;
import com.smartgwt.client.widgets.calendar.events.CalendarEventClick;
import com.smartgwt.client.widgets.calendar.events.CalendarEventRemoveClick;
import com.smartgwt.client.widgets.calendar.events.DateChangedEvent;
import com.smartgwt.client.widgets.calendar.events.DateChangedHandler;
import com.smartgwt.client.widgets.calendar.events.DayBodyClickEvent;
import com.smartgwt.client.widgets.calendar.events.DayBodyClickHandler;
import com.smartgwt.client.widgets.calendar.events.EventClickHandler;
import com.smartgwt.client.widgets.calendar.events.EventRemoveClickHandler;
import com.smartgwt.client.widgets.calendar.events.EventRepositionStop;
import com.smartgwt.client.widgets.calendar.events.EventRepositionStopHandler;
import com.smartgwt.client.widgets.calendar.events.EventResizeStop;
import com.smartgwt.client.widgets.calendar.events.EventResizeStopHandler;
import com.dorvedex.chronolist.client.business.DynamicTableDS;
import com.dorvedex.chronolist.client.business.tabViews.DetailViewCdsScreen;
import com.dorvedex.chronolist.shared.AppSharedUtils;
import com.dorvedex.chronolist.shared.info.CdsScreenInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * G&egrave;re une vue calendrier.<p/>
 */
public class DynamicCalendarView extends CalendarBaseView {

	/** Datasource interne des calendriers */
	private DynamicTableDS calendarDS;	
	
	/** field de date de d&eacute;but d'une progamm&eacute; dans la table des programm&eacute; */
	private String startDateField;
	/** field de date de fin d'une progamm&eacute; dans la table des programm&eacute; */
	private String endDateField;
	/** field du titre d'une progamm&eacute; dans la table des programm&eacute; */
	private String titleField;
	
	/**
	 * Datasource field shown as the event description.
	 */
	private String descriptionField;
	
	/**
	 * Status field: an event whose value here is null or 0 can still be cancelled, moved or
	 * resized, and cancelling writes 2 into it.
	 */
	private String statutField;
	/**
	 * Owner field, used to filter by selected users, sent to the server in each fetch and filled
	 * with the connected user's id on creation.
	 */
	private String userIdField;
	
	/** Composant principal : le calendrier */
	private Calendar calendar;

	/**
	 * Construit l'ensemble des composants de la vue (mais sans r&eacute;cup&eacute;rer les data)
	 */
	public DynamicCalendarView(CdsScreenInfo screenInfo, CalendarParams params) {
		// calendarParams and calendarProperties, used throughout, are not declared here and so
		// come from CalendarBaseView.
		super(params);
		
		// The datasource is looked up by the id of the table the screen is built on.
		calendarDS = DynamicTableDS.getInstance(screenInfo.getCdsTable().getId());
		
		// Parses the screen's JSON content into a map from mapping keys to datasource property
		// names.
		Map<String, String> p = DetailViewCdsScreen.loadJSONCalendarPage(screenInfo.getContent());
		
		String cvMapStartDate = p.get("cvMapStartDate");
		String cvMapEndDate = p.get("cvMapEndDate");
		String cvMapMabel = p.get("cvMapMabel");
		String cvMapDesc = p.get("cvMapDesc");
		String cvMapStatut = p.get("cvMapStatut");
		String cvMapUserId = p.get("cvMapUserId");
		
		// Each mapped property becomes the datasource field name that the calendar, criteria and
		// handlers use.
		startDateField = calendarDS.propertyToFieldName(cvMapStartDate);
		endDateField = calendarDS.propertyToFieldName(cvMapEndDate);
		titleField = calendarDS.propertyToFieldName(cvMapMabel);
		descriptionField = calendarDS.propertyToFieldName(cvMapDesc);
		statutField = calendarDS.propertyToFieldName(cvMapStatut);
		userIdField = calendarDS.propertyToFieldName(cvMapUserId);
	}
	
	/**
	 * Action "Select Calendriers" (overriden)
	 */
	protected void onClickSelectCalendriers() {
		// The selection window gets the shared calendarProperties, whose selected users
		// getListForcedCriteria and refreshCalendar read.
		@SuppressWarnings("unused")
		WinCalendarSelectPersonnel w = new WinCalendarSelectPersonnel(calendarProperties);
	}
	
	/**
	 * Fabrique permettant de créer dynamiquement une vue, pour un écran donné
	 */
	public static IViewFactory getViewFactory(final CdsScreenInfo screenInfo) {
		// The factory id comes from the screen's action, and each create builds a new view.
		return new IViewFactory() {
			public String getID() {
				return AppSharedUtils.getAction(screenInfo);
			}
			public String getDescription() {
				return screenInfo.getNom();
			}
			public Canvas create(IViewInitialisation viewParams, IViewAction viewAction) {

				// These params turn off select-date mode, so createNewEvent always opens a
				// creation popup, and turn on removal, so the remove handler is registered.
				return new DynamicCalendarView(screenInfo, new CalendarParams()
					.setOpenForSelectDate(false)
					.setCanRemoveEvents(true)
					);
			}
		};
	}
	
	/**
	 * Cr&eacute;e le calendrier avec les propri&eacute;t&eacute;s voulues
	 */
	@Override
	protected void createCalendar() {
		// On a rebuild the old widget leaves the layout, so only one calendar is a member and only
		// the new one carries handlers.
		if (calendar != null) {
			removeMember(calendar);
		}
		
		calendar = new Calendar();		
		calendar.setStartDateField(startDateField);
		calendar.setEndDateField(endDateField);
		calendar.setNameField(titleField);
		calendar.setDescriptionField(descriptionField);
		// Each record's CSS style name is read from its fixed "calendarStyle" attribute.
		calendar.setEventStyleNameField("calendarStyle");
		calendar.setWorkdayStart(calendarProperties.getWorkdayStart());
		calendar.setWorkdayEnd(calendarProperties.getWorkdayEnd());
		calendar.setWorkdays(calendarProperties.getWorkdays());
	    // DateUtil.setWeekendDays is a static setting, so it applies to date handling across the
	    // application, not only to this calendar.
	    DateUtil.setWeekendDays(calendarProperties.getWeekendDays());
	    calendar.setShowWeekends(calendarProperties.getShowWeekends());
	    calendar.setFirstDayOfWeek(CalendarUtil.getStartingDayOfWeek());
	    calendar.setDisableWeekends(false);
	    
		calendar.setShowWorkday(true);
		calendar.setScrollToWorkday(true);
		calendar.setTodayBackgroundColor("#E6E6E6"); // light grey
		calendar.setTimeFormatter(TimeDisplayFormat.TOSHORT24HOURTIME);
		calendar.setCanCreateEvents(true);
		calendar.setCanRemoveEvents(calendarParams.canRemoveEvents());
		calendar.setCanDragEvents(true);
		calendar.setCanEditEvents(true);
		calendar.setShowAddEventButton(false);
		
		
		calendar.setEventAutoArrange(true);
	    // Drag and resize snap to 30-minute steps, so an event dropped at 10:40 lands on a
	    // half-hour boundary.
	    calendar.setEventSnapGap(30); // 30 minutes de shortcut
	    
		// The fetch range depends on the chosen date, so each navigation reloads events.
		calendar.addDateChangedHandler(new DateChangedHandler() {			
			public void onDateChanged(DateChangedEvent event) {
				refreshCalendar();				
			}
		});
		
		// CALLBACKS - suppression de programm&eacute;
		if (calendarParams.canRemoveEvents()) {
			calendar.addEventRemoveClickHandler(new EventRemoveClickHandler() {		
				public void onEventRemoveClick(final CalendarEventRemoveClick event) {
					// The default removal is cancelled, so the record is never deleted; after
					// confirmation it is only marked cancelled.
					event.cancel();		
					final CalendarEvent selEvent = event.getEvent();
					// For example, an event with status 1 or 2 is left alone, while a missing
					// status or 0 goes on to the confirmation.
					if (selEvent.getAttribute(statutField) != null && selEvent.getAttributeAsInt(statutField) != 0) {
						//Ne peut pas &ecirc;tre annul&eacute; si le cours est d&eacute;j&agrave; r&eacute;alis&eacute; ou annul&eacute;
						return;
					}
					
					CxfClientUtils.confirm(CxfTraductClient.getString("all.confirmCancel"), new BooleanCallback() {
						
						@Override
						public void execute(Boolean value) {
							if (value) {
								// The update works on a copy, so the displayed event keeps its
								// values until refreshCalendar reloads it from the server.
								Record editRecord = calendarDS.copyRecord(selEvent);
								// Status 2 marks the event cancelled, so the guard above blocks
								// any later cancel, move or resize of it.
								editRecord.setAttribute(statutField, 2);	//Cours Annul&eacute;
								CxfConversationStatus conversationStatus = new CxfConversationStatus();
								calendarDS.updateData(editRecord, new CxfDSCallback() {
									@Override
									protected void doOnReturnData(Record[] result) {
										refreshCalendar();
									}
								}, new CxfDSRequest(selEvent.toMap()).setConversationStatus(conversationStatus));
								
							}
						}
					});
				}	
			});
		}
		
		calendar.addEventRepositionStopHandler(new EventRepositionStopHandler() {
			
			public void onEventRepositionStop(EventRepositionStop event) {
				// Same status guard as for removal; cancelling the reposition puts the event back
				// where it was.
				if (event.getEvent().getAttribute(statutField) != null && event.getEvent().getAttributeAsInt(statutField) != 0) {
					//Ne peut pas &ecirc;tre d&eacute;plac&eacute; si le cours est d&eacute;j&agrave; r&eacute;alis&eacute; ou annul&eacute;
					event.cancel();
					return;
				}

				CxfConversationStatus conversationStatus = new CxfConversationStatus();
				// The new position is sent as the update, and the event as it was before the drag
				// is handed to the request as a map.
				calendarDS.updateData(event.getNewEvent(), new CxfDSCallback() {
					@Override
					protected void doOnReturnData(Record[] result) {
						refreshCalendar();
					}
				}, new CxfDSRequest(event.getEvent().toMap()).setConversationStatus(conversationStatus));
				// The drag is cancelled even when saving, so the new position appears only once
				// refreshCalendar reloads the saved data.
				event.cancel();		
			}
		});

		calendar.addEventResizeStopHandler(new EventResizeStopHandler() {
			
			public void onEventResizeStop(EventResizeStop event) {
				// Same guard: a finished or cancelled event cannot change its duration.
				if (event.getEvent().getAttribute(statutField) != null && event.getEvent().getAttributeAsInt(statutField) != 0) {
					//Ne peut pas &ecirc;tre redimensionn&eacute; si le cours est d&eacute;j&agrave; r&eacute;alis&eacute; ou annul&eacute;
					event.cancel();
					return;
				}
				
				CxfConversationStatus conversationStatus = new CxfConversationStatus();
				calendarDS.updateData(event.getNewEvent(), new CxfDSCallback() {
					@Override
					protected void doOnReturnData(Record[] result) {
						refreshCalendar();
					}
				}, new CxfDSRequest(event.getEvent().toMap()).setConversationStatus(conversationStatus));
				// As for repositioning, the display changes only through the refresh that follows
				// a successful update.
				event.cancel();			
			}
		});		

		// CALLBACKS - selectionner
		calendar.addEventClickHandler(new EventClickHandler() {		
			@SuppressWarnings("unchecked")
			public void onEventClick(final CalendarEventClick event) {
				// The calendar's own event editor is suppressed in favour of the detail popup.
				event.cancel();				

				// The event's primary key picks the record the detail view loads.
				Integer taskID = event.getEvent().getAttributeAsInt(calendarDS.getCxPKAttribute());

				IDSFactory dsFactory = CxfDSUtils.getDSFactory(calendarDS.getCxObjectName());
				@SuppressWarnings("rawtypes")
				DynamicAllViewsFactory allViewFactory = (DynamicAllViewsFactory) dsFactory;

				// Opens the existing record with mode 0, shows update only when the user may
				// update this object, and never shows delete.
				DynamicDetailView dvTask = new DynamicDetailView(allViewFactory.getScreenInfo(), calendarDS, taskID, 0, new IDetailViewInitPopupAdapter() {
					@Override
					public boolean getFormShowUpdate() {
						return CxfClientUtils.getConnectedUser().canUpdate(calendarDS.getCxObjectName());
					}
					@Override
					public boolean getFormShowDelete() {
						return false;
					}
				}) {
					@Override
					protected void doAfterCreateOK() {
						super.doAfterCreateOK();
						// Each successful outcome closes the popup window and then reloads the
						// calendar.
						CxfClientUtils.destroyParentWindow(this);
						refreshCalendar();
					}
					@Override
					protected void doAfterEditOK(DSRequest request) {
						super.doAfterEditOK(request);
						CxfClientUtils.destroyParentWindow(this);
						refreshCalendar();
					}
					@Override
					protected void doAfterDelete(Record theRecord) {
						CxfClientUtils.destroyParentWindow(this);
						refreshCalendar();
					}
				};					
				new WinShowObject(dvTask, CxfTraductClient.getString("all.view", calendarDS.getCxObjectTitle()), dvTask.getMinPopupWidth(), dvTask.getMinPopupHeight());
			}	
		});
		
		// CALLBACK - Day Body Click (non doubleClick)
		calendar.addDayBodyClickHandler(new DayBodyClickHandler() {		
			public void onDayBodyClick(DayBodyClickEvent event) {
				event.cancel();
				// A click on a day body proposes the slot from 12:00 to 13:00 on the clicked day.
				Date startDate = CxfClientDateUtils.getWithTimepart(event.getDate(), 12, 0, 0); 
				Date endDate = CxfClientDateUtils.getWithTimepart(event.getDate(), 13, 0, 0); 
				createNewEvent(startDate, endDate);						
			}
		});
		calendar.addBackgroundMouseUpHandler(new BackgroundMouseUpHandler() {
			
			public void onBackgroundMouseUp(BackgroundMouseUpEvent event) {
				event.cancel();		
				// A mouse-up after selecting a background range proposes exactly that range.
				createNewEvent(event.getStartDate(), event.getEndDate());
			}
		});
		
		
		// The widget joins the layout only after all handlers are attached.
		addMember(calendar);
	}
	
	/**
	 * Actualise la vue + calendrier lors d'un cr&eacute;ation/&eacute;dition/suppression dans une vue à part
	 */
	protected void refreshCalendar() {
		// The criteria read dates from the calendar, so it must exist before the fetch.
		if (calendar == null) {
			createCalendar();
		}	
		// Recupere les entrees des utilisateurs selectionnes pour la periode affichee
		CxfDSRequest requestProperties = new CxfDSRequest();
		// Besides the criteria, the server gets the selected users as a string and the status and
		// owner field names under their mapping keys.
		requestProperties.add("users", calendarProperties.getUsersAsString());
		requestProperties.add("cvMapStatut", statutField);
		requestProperties.add("cvMapUserId", userIdField);
		requestProperties.addFetchAll();
		
		
		// Dropping the cached data makes the next display use only the records returned by this
		// fetch.
		calendar.invalidateCache();
		AdvancedCriteria advCriteria = getListForcedCriteria();
		calendarDS.fetchData(advCriteria, new CxfDSCallback() {
			@Override
			protected void doOnReturnData(Record[] result) {
				// setData replaces every displayed event with the fetched records.
				calendar.setData(result);
			}
		}, requestProperties);
	}
	
	/**
	 * Cr&eacute;e les crit&egrave;res sup&eacute;rieurs pour fetch les programm&eacute;s selon la vue active du calendrier et les utilisateurs s&eacute;lectionnes
	 */
	protected AdvancedCriteria getListForcedCriteria() {
		AdvancedCriteria selectedUsersCriteria = null;
		
		// One selected user gives one equality test and several give an OR of them; with none
		// there is no user criterion, so entries of all users match. Integer.valueOf throws
		// NumberFormatException on a non-numeric id.
		if (calendarProperties.getSelectedUsers().size() == 1) {
			selectedUsersCriteria = new AdvancedCriteria(userIdField, OperatorId.EQUALS, Integer.valueOf(calendarProperties.getSelectedUsers().iterator().next()));
		}
		else if (calendarProperties.getSelectedUsers().size() > 1) {
			AdvancedCriteria usersCriteria[] = new AdvancedCriteria[calendarProperties.getSelectedUsers().size()];
			int i = 0;
			for (String selUserId : calendarProperties.getSelectedUsers()) {
				usersCriteria[i] = new AdvancedCriteria(userIdField, OperatorId.EQUALS, Integer.valueOf(selUserId));
				i++;
			}
			selectedUsersCriteria = new AdvancedCriteria(OperatorId.OR, usersCriteria);			
		}
		
		Date startDate = calendar.getVisibleStartDate();
		Date endDate = calendar.getVisibleEndDate();		
		// The range is built from the month of the chosen date, with the margins the comments
		// below describe.
		Date chosenDate = calendar.getChosenDate();
		//marge de 7 jours avant le debut du mois, pour les entrees qui debordent sur le mois affiche
		startDate = CxfClientDateUtils.getFirstDayOfMonth(chosenDate, -7);
		//marge de 8 jours apres la fin du mois, pour les entrees qui debordent sur le mois affiche
		endDate = CxfClientDateUtils.getLastDayOfMonth(chosenDate, 8);
		
		// The array holds two date criteria plus one when a user filter exists, and the counter is
		// then reused as the fill index.
		int nbCriteria = 2;
		if (selectedUsersCriteria != null)
			nbCriteria++;
		AdvancedCriteria allCriterias[] = new AdvancedCriteria[nbCriteria];
		nbCriteria = 0;
				
		//les entrees doivent chevaucher la plage donnee
		allCriterias[nbCriteria++] = new AdvancedCriteria(startDateField, OperatorId.LESS_OR_EQUAL, endDate);
		
		// Together with the start test, this keeps every entry that overlaps the range: with a
		// range from 22 Feb to 8 Apr, an entry from 20 to 23 Feb matches and one from 10 to 12 Feb
		// does not.
		allCriterias[nbCriteria++] = new AdvancedCriteria(endDateField, OperatorId.GREATER_OR_EQUAL, startDate);
		if (selectedUsersCriteria != null) {
			allCriterias[nbCriteria++] = selectedUsersCriteria;
		}
		
		
		
		// All criteria must hold at once.
		return new AdvancedCriteria(OperatorId.AND, allCriterias);
	}
	
	/**
	 * Popup une fen&ecirc;tre de cr&eacute;ation d'un programm&eacute;
	 * @param startDate
	 * @param endDate
	 */
	protected void createNewEvent(final Date startDate, final Date endDate) {

		// Without create rights the user only sees a message: no popup opens and no callback runs.
		if (!CxfClientUtils.getConnectedUser().canCreate(calendarDS.getCxObjectName())) {
			CxfClientUtils.say(CxfTraductClient.getString("all.errNoAuthorisation"));
			return;
		}
	
		// In select-date mode nothing is created; the chosen range goes back to the caller.
		if (calendarParams.isOpenForSelectDate()) {
			if (startDate != null) {
				// The callback receives the range under the keys "startDate" and "endDate"; a null
				// start skips it, but the window still closes.
				if (calendarParams.getCallback() != null) {
					Map<String, Object> values = new HashMap<String, Object>();
					values.put("startDate", startDate);
					values.put("endDate", endDate);
					calendarParams.getCallback().execute(values);
				}
			}
			
			// The close is deferred so the current mouse event finishes before the calendar window
			// is destroyed.
			Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
				@Override
				public void execute() {
					destroyCalendarWindow();		
				}
			});
			
			return;
		}
		
		// Same cast assumption as in the event click handler.
		IDSFactory dsFactory = CxfDSUtils.getDSFactory(calendarDS.getCxObjectName());
		@SuppressWarnings("rawtypes")
		DynamicAllViewsFactory allViewFactory = (DynamicAllViewsFactory) dsFactory;
		// A null id with mode 1 opens an empty form, pre-filled with the proposed range and the
		// connected user as owner.
		DynamicDetailView dvTask = new DynamicDetailView(allViewFactory.getScreenInfo(), calendarDS, null, 1, new IDetailViewInitAdapter() {					
			public boolean getShowInPopup() {
				return true;
			}
			public Map<String, Object> getFormInitialValues() {
				return new CxfHashMapStringObject()
						.add(startDateField, startDate)
						.add(endDateField, endDate)
						.add(userIdField, CxfClientUtils.getConnectedUser().getUserId());
			}
		}) {				
			@Override
			protected void doAfterEditCancel() {
				// Cancelling only closes the popup, while a successful create also reloads the
				// calendar.
				CxfClientUtils.destroyParentWindow(this);
			}
			@Override
			protected void doAfterCreateOK() {
				CxfClientUtils.destroyParentWindow(this);
				refreshCalendar();
			}
		};
		
		// The popup title uses the object's title and the popup size comes from the detail view's
		// minimum size.
		new WinShowObject(dvTask, CxfTraductClient.getString("all.titreNew", calendarDS.getCxObjectTitle()), dvTask.getMinPopupWidth(), dvTask.getMinPopupHeight());
	}
}
