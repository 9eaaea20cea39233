/*
 * Shows a window where the user picks which users' calendars to display and gives each one a
 * color. The constructor builds a toolbar and an editable grid from the CalendarProperties user
 * map, checks the users flagged as selected, and then loads colors from the application
 * preferences in the background. Users are added from a group or user popup, and addNewUsers skips
 * any id already in the grid. On confirm, doSelect merges every row's id and color into the JSON
 * array stored under "ac.users.color" and saves it. Only after the save succeeds does
 * continueSelect write the rows back to CalendarProperties and finish the selection.
 */
package com.jalreria.framework.client.calendrier;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.business.CxsUtilisateurDS;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSRequest;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IMapStringStringCallback;
import com.jalreria.framework.client.gwtrpc.IRecordCallback;
import com.jalreria.framework.client.listgrid.CXRemoveIconListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.toolbars.CXToolbar;
import com.jalreria.framework.client.toolbars.CXToolbarButton;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.IPopupActionsAdapter;
import com.jalreria.framework.client.views.IViewInitialisationAdapter;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.client.windows.WinSelect;
import com.jalreria.framework.client.windows.WinSelectFromView;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WinCalendarSelectUsers extends WinSelect {
	
	/** The Constant COL_ID. */
	public static final String COL_ID = "id";
	
	/** The Constant COL_NAME. */
	public static final String COL_NAME = "name";
	
	/** The Constant COL_COLOR. */
	public static final String COL_COLOR = "color";

	/** The Constant COL_SELECTED. */
	public static final String COL_SELECTED = "selected";

	
	/**
	 * Each row holds COL_ID, COL_NAME and COL_COLOR attributes; the constructor, the toolbar
	 * handlers and the asynchronous callbacks all read and change this same grid.
	 */
	private CXListGrid usersGrid;
	private final CalendarProperties calendarProperties;
	
	
	public WinCalendarSelectUsers(CalendarProperties calendarProperties) {
		super(null, 450, 450);
		this.calendarProperties = calendarProperties;

		//Construction de la fenêtre
		final VLayout winLayout = new VLayout();
		addItem(winLayout);
	    CXToolbar toolbar = new CXToolbar();
	    doInitToolbar(toolbar);
    	toolbar.addFill();
	    ToolStripButton razButton = new CXToolbarButton("toolbar/panierEmpty.png", "button.panierEmpty");
	    razButton.addClickHandler(new ClickHandler() {
		    public void onClick(ClickEvent event) {
				// Clears every row, so users must be added again before confirming; any checked
				// state is lost with the rows.
				usersGrid.invalidateCache();
			    usersGrid.setData(new ListGridRecord[] {});
			    usersGrid.markForRedraw();
		    }});
	    toolbar.addButton(razButton);
		winLayout.addMember(toolbar);
	    
	    usersGrid = new CXListGrid() {
	    	@Override
			protected String getBaseStyle(ListGridRecord record, int rowNum, int colNum) {
				if (colNum == 3 && record.getAttribute(COL_COLOR) != null) {
					// A color value c gives the style name "calendar" + c + "Header", so the cell
					// shows the chosen color; rows without a color keep the grid's normal style.
					return "calendar" + record.getAttribute(COL_COLOR) + "Header";
				} else {
					return super.getBaseStyle(record, rowNum, colNum);
				}
			}   
	    };
	    usersGrid.setAlternateRecordStyles(false);
	    usersGrid.setWidth100();
	    usersGrid.setHeight("*");

	    //Configuration de la liste
	    usersGrid.setCanEdit(true);
	    // Cell editing on a single click lets the color cell be changed directly in the grid.
	    usersGrid.setEditByCell(true);
	    usersGrid.setEditEvent(ListGridEditEvent.CLICK);
	    // Checkbox selection with SIMPLE style toggles each row on its own; continueSelect reads
	    // the checked state to mark which users are shown.
	    usersGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);
	    usersGrid.setSelectionType(SelectionStyle.SIMPLE);
	    usersGrid.setShowSelectedStyle(false);
	    usersGrid.setShowRowNumbers(true);
	    
	    CXTextListField colorItem = CalendarProperties.createSelectColorItem(COL_COLOR);
	    colorItem.setCanEdit(true);
        usersGrid.setFields(new ListGridField[] { 
        		new CXTextListField(COL_NAME, CxfTraductClient.getString("cxsUtilisateur"), false),
        		colorItem,
        		new CXRemoveIconListField("icon", new IRecordCallback() {
			@Override
			public void execute(Record selRecord) {
				// Removes only the clicked row from the grid; nothing is saved until doSelect
				// runs.
				usersGrid.removeData(selRecord);
			}
		})
	    });
        // Peuplement des utilisateurs sélectionnés
        Map<String, CalendarUserInfo> users = calendarProperties.getUsersAsMap();
        List<Record> selRecords = new ArrayList<Record>();
        int i = 0 ; 
        // The array has one slot per map entry, and i fills them in the map's key order.
        ListGridRecord[] data = new ListGridRecord[users.size()];
        for (String userId : users.keySet() ) {
			CalendarUserInfo userInfo = users.get(userId);
			data[i]=new ListGridRecord();
			data[i].setAttribute(COL_ID, userId);
			data[i].setAttribute(COL_NAME, userInfo.name);
			data[i].setAttribute(COL_COLOR, userInfo.color);
			// Checked rows are collected here and selected only after setData, because
			// selectRecords acts on records the grid already holds.
			if ( userInfo.selected ) {
				selRecords.add(data[i]);
			}
			i++;
        }
        // Peuplement du champ de couleur porté par l'utilisateur
        updateColorsFromApplicationPreferences(data);
        // Peuplement de la liste
        usersGrid.setData(data);
		if (selRecords.size() > 0) {
			usersGrid.selectRecords(selRecords.toArray(new Record[selRecords.size()]));
		}
		winLayout.addMember(usersGrid);
	}

	/**
	 * Initialise l'&eacute;tat de la toolbar de recherche
	 * <br/>
	 * @param toolbar The toolbar to initialize.
	 */
	protected void doInitToolbar(CXToolbar toolbar) {
		// The label and the tooltip use the same translated text.
		ToolStripButton tbAddGroupeButton = new ToolStripButton(CxfTraductClient.getString("button.addGroup"));
		tbAddGroupeButton.setTooltip(CxfTraductClient.getString("button.addGroup"));
		tbAddGroupeButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				addGroupeUtilisateur();
			}
		});
		toolbar.addButton(tbAddGroupeButton);
		
	    toolbar.addSeparator();
	}
	
	/**
	 * Ouvre la fen&ecirc;tre de s&eacute;lection d'utilisateurs
	 */
	protected void addUtilisateur() {
	    // Opens the "cxsUtilisateur" view as a popup with checkboxes; the chosen records go to
	    // addNewUsers, which skips users already listed.
	    new WinSelectFromView(new IPopupActionsAdapter() {
	        @Override
	        public void doSelect(Record[] selRecords) {
	            addNewUsers(selRecords, CxsUtilisateurDS.getInstance());
	        }
	    }, "cxsUtilisateur", new IViewInitialisationAdapter() {
	        @Override
	        public boolean getListShowCheckboxes() {
	            return true;
	        }
	
	        @Override
	        public boolean getShowInPopup() {
	            return true;
	        }
	
	        @Override
	        public int getOpenMode() {
	            return 5;
	        }
	
	    });
	}
	
	private void addGroupeUtilisateur() {
	    new WinSelectFromView(new IPopupActionsAdapter() {
	        @Override
	        public void doSelect(Record[] selRecords) {
	        	// Builds one equality criterion on "inGroupeUti" for each chosen group and joins
	        	// them with OR, so a user who belongs to any chosen group matches. For example,
	        	// groups 2 and 5 give inGroupeUti = 2 OR inGroupeUti = 5.
	        	List<AdvancedCriteria> listCriterias = new ArrayList<AdvancedCriteria>();
	        	for (Record groupeRecord : selRecords) {
	        		listCriterias.add(new AdvancedCriteria("inGroupeUti", OperatorId.EQUALS, groupeRecord.getAttributeAsInt("cxsGru_id")));
				}
	        	AdvancedCriteria utiCriteria = new AdvancedCriteria(OperatorId.OR, listCriterias.toArray(new AdvancedCriteria[0]));
	    		CxsUtilisateurDS.getInstance().fetchData(utiCriteria, new CxfDSCallback() {
	    			protected void doOnReturnData(final Record[] utiRecords) {
	    				// Users found through several groups, or already in the grid, are filtered
	    				// out by the id check in addNewUsers.
	    				addNewUsers(utiRecords, CxsUtilisateurDS.getInstance());
	    			};
	    		}, new CxfDSRequest().addFetchAll());
	        }
	    }, "cxsGroupeUtilisateur", new IViewInitialisationAdapter() {
	        @Override
	        public boolean getListShowCheckboxes() {
	            return true;
	        }
	
	        @Override
	        public boolean getShowInPopup() {
	            return true;
	        }
	
	        @Override
	        public int getOpenMode() {
	            return 3;
	        }
	
	    });
	}
	
	/**
	 * Runs after the color map arrives, which is after the constructor's setData. Each row's color
	 * is replaced by the map entry for its id, so a user with no stored color ends up with a null
	 * color. markForRedraw is needed because attributes set straight on the records do not refresh
	 * the display.
	 */
	private void updateColorsFromApplicationPreferences(final ListGridRecord[] data) {
		CalendarProperties.getColorValues(new IMapStringStringCallback() {
			public void execute(Map<String, String> colorMap) {
        	for (ListGridRecord userRecord : data) {
				String utiId = userRecord.getAttribute(COL_ID);
        		userRecord.setAttribute(COL_COLOR, colorMap.get(utiId));
			}
        	usersGrid.markForRedraw();
			}
		});
	}
	
	protected void addNewUsers(final Record[] selRecords, final CxfGwtRpcDataSource utiDS) {
		CalendarProperties.getColorValues(new IMapStringStringCallback() {
			public void execute(Map<String, String> colorMap) {
        	for (Record record : selRecords) {
        		// Matches the data source's primary-key attribute against COL_ID. Only unknown
        		// users become new rows, named from the title attribute and colored from the
        		// stored preferences.
        		Record existUserRecord = usersGrid.find(new AdvancedCriteria(COL_ID, OperatorId.EQUALS, record.getAttribute(utiDS.getCxPKAttribute())));
        		if (null == existUserRecord) {
        			String utiId = record.getAttribute(utiDS.getCxPKAttribute());
					ListGridRecord newRec = new ListGridRecord();
					newRec.setAttribute(COL_ID, utiId);
					newRec.setAttribute(COL_NAME, record.getAttribute(utiDS.getCxTitleAttribute()));
					newRec.setAttribute(COL_COLOR, colorMap.get(utiId));
					usersGrid.addData(newRec);
        		}
			}
			}
		});
	}
	
	@Override
    protected void doSelect() {
		// Reads the stored preference first, so colors of users not shown in this window are kept
		// when the updated array is saved.
		CXServicesUtils.getPreferenceService().getAppPref("ac.users.color", new CxfAsyncCallback<String>() {
			@Override
	        protected void doOnSuccess(final String savePrefKey) {
				JSONArray array=null;
				String prefValue = savePrefKey;
				// A null preference, or one that is not a JSON array, starts from an empty array.
				if (null != prefValue) {
					JSONValue jsonValue = JSONParser.parseLenient(prefValue);
					array = jsonValue.isArray();
				}
				
				if (null == array) {
					array = new JSONArray();
				}
				Record[] usersData = usersGrid.getDataAsRecordList().toArray();
				for (Record record : usersData) {
					String utiId = record.getAttribute(COL_ID);
					String utiColor = record.getAttribute(COL_COLOR);
					// tente de retrouver l'utilisateur dans l'array json des préfs
					boolean utiFound=false;
					// Searches the array for an entry with this id. If one is found, its color is
					// updated in place; otherwise a new entry is appended at index size().
					for (int values=0; values < array.size(); values++) {
						JSONObject utiInfo = array.get(values).isObject();
						if (utiInfo.containsKey("id") && utiInfo.get("id").isString().stringValue().equals(utiId)) {
							// A row without a color stops the whole confirmation with a
							// required-field message. Nothing is saved and continueSelect is not
							// called.
							if (null == utiColor) {
								CxfClientUtils.sayRequiredFields(CxfTraductClient.getString("all.color"));
								return;
							}
							utiInfo.put("color", new JSONString(utiColor));
							utiFound = true;
							break;
						}
					}
					if (!utiFound) {
						JSONObject utiInfo = new JSONObject();
						utiInfo.put("id", new JSONString(utiId));
						if (null == utiColor) {
							CxfClientUtils.sayRequiredFields(CxfTraductClient.getString("all.color"));
							return;
						}
						utiInfo.put("color", new JSONString(utiColor));
						array.set(array.size(), utiInfo);
					}
				}
				// The result keeps earlier entries and adds new ones. Example: stored
				// [{"id":"7","color":"A"}] with grid rows 7/B and 9/C gives
				// [{"id":"7","color":"B"},{"id":"9","color":"C"}].
				prefValue = array.toString();
				// Sauvegarde les préférences étendues des utilisateurs
				CXServicesUtils.getPreferenceService().saveAppPref("ac.users.color", prefValue, new CxfAsyncCallback<Integer>() {
					protected void doOnSuccess(Integer result) {
						// The calendar properties are updated only once the preference save has
						// succeeded.
						continueSelect();
					}
				});
			}
		});
    }
	
	/**
	 * Turns the grid rows into CalendarUserInfo entries keyed by user id and hands them to
	 * calendarProperties before closing through the superclass.
	 */
	private void continueSelect() {
		Record[] data = usersGrid.getDataAsRecordList().toArray();
		//Création du résultat de sélection
		LinkedHashMap<String, Object> result = new LinkedHashMap<String, Object>();
	    for (Record record : data) {
	    	//MAJ du flag indiquant que l'utilisateur est sélectionné
	    	if (usersGrid.isSelected((ListGridRecord)record)) {
	    		record.setAttribute(COL_SELECTED, 1);
	    	}
	    	//MAJ des propriétés utilisateur
	    	CalendarUserInfo userInfo = new CalendarUserInfo(record);
    		result.put(record.getAttribute(COL_ID), userInfo);
	    }
	    // Replaces the users held by calendarProperties with those in the grid, so removed rows
	    // are dropped from it.
	    calendarProperties.setUsersFromMap(result);
	    super.doSelect();
	}
}
