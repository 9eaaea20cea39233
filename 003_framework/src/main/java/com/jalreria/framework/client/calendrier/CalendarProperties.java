/*
 * Keeps a calendar view's settings in a string map and the set of shown user ids, and saves them
 * as one JSON user preference named ac.calendarView.properties. The constructor fills in defaults,
 * then asynchronously reads that preference and the application-wide color list, merges them
 * through loadFromJSON and calls doOnPropertiesChanged; until then the getters see only the
 * defaults. The users entry is a single string of id=name;color;selected parts joined by commas,
 * which getUsersAsMap parses and each change rebuilds. setUsersFromMap and selectShowOptions save
 * the whole map back, while toggleUser changes it only in memory.
 */
package com.jalreria.framework.client.calendrier;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.business.CxfImportFileDS;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.gwtrpc.IMapStringStringCallback;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.shared.CxfHashMap;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.smartgwt.client.widgets.form.fields.events.ChangeEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangeHandler;
import com.smartgwt.client.widgets.form.fields.events.EditorEnterEvent;
import com.smartgwt.client.widgets.form.fields.events.EditorEnterHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CalendarProperties {

    /**
     * Keys of calendarProperties, also used as the member names in the saved JSON and, for the
     * four options, as the field names of WinCalendarOptions.
     */
    public static final String PROPERTY_USERS = "users";
    public static final String CALENDAR_STYLE_FIELD = "calendarStyle";
    public static final String OPTION_WORKDAY_START = "oWorkStart";
    public static final String OPTION_WORKDAY_END = "oWorkEnd";
    public static final String OPTION_SHOW_WEEKENDS = "oShowWE";
    public static final String OPTION_WORKDAYS = "oWorkdays";

    /**
     * All values are strings: the weekend flag is "1" or "0" and the workdays are a comma list of
     * numbers. A key mapped to null is left out of the JSON.
     */
    protected Map<String, String> calendarProperties;
    /**
     * Ids of the users whose calendars are shown, filled from the constructor argument or, when
     * that gives none, from the selected flags in the stored users string.
     */
    protected Set<String> selectedUsers = new HashSet<>();

    /**
     * userIds is a comma list, so "7,9" gives selectedUsers {"7","9"}. Null leaves the set empty,
     * so the stored selection is used instead.
     */
    public CalendarProperties(String userIds) {

        if (userIds != null) {
            String[] utiIds = userIds.split(",");
            if (utiIds.length > 0) {
                for (int i = 0; i < utiIds.length; i++) {
                    this.selectedUsers.add(utiIds[i]);
                }
            }
        }
        // Defaults are set before the asynchronous load, so the getters work right after
        // construction.
        this.calendarProperties = new HashMap<String, String>();
        this.initDefaultProperties();

        // The callbacks are chained, preference first and colors second, so that loadFromJSON can
        // give each user its color.
        CXServicesUtils.getPreferenceService().getPref(-1, "ac.calendarView.properties", new CxfAsyncCallback<String>() {

            @Override
            protected void doOnSuccess(final String result) {
                CalendarProperties.getColorValues(new IMapStringStringCallback() {

                    @Override
                    public void execute(Map<String, String> colorMap) {
                        // A null preference keeps the defaults.
                        if (result != null) {
                            loadFromJSON(result, colorMap);
                        }
                        // With neither an argument nor a stored selection, only the connected user
                        // is shown.
                        if (selectedUsers.isEmpty()) {
                            selectedUsers.add(CxfClientUtils.getConnectedUser().getUserId().toString());
                        }
                        // Reached only from the success path of both requests.
                        doOnPropertiesChanged();
                    }
                });
            }
        });
    }

    /**
     * Parses the users string in its stored order. For example, "7=x;4;1,9=y;2;" gives 7 -> name
     * x, color 4, selected, and 9 -> name y, color 2, not selected. Every entry needs an '=',
     * because arrUserInfo[1] is read. A new map is built on each call, so changes to it count only
     * once they are written back.
     */
    public Map<String, CalendarUserInfo> getUsersAsMap() {
        Map<String, CalendarUserInfo> usersMap = new LinkedHashMap<String, CalendarUserInfo>();
        String users = this.calendarProperties.get(PROPERTY_USERS);
        if (users != null) {
            String[] arrUsers = users.split(",");
            for (String user : arrUsers) {
                String[] arrUserInfo = user.split("=");
                CalendarUserInfo newInfo = new CalendarUserInfo(arrUserInfo[1]);
                usersMap.put(arrUserInfo[0], newInfo);
            }
            return usersMap;
        } else {
            return usersMap;
        }
    }

    /**
     * values maps each user id to a CalendarUserInfo, and any other value type fails the cast.
     * selectedUsers becomes the ids whose flag is set, the users string is rebuilt in the map's
     * iteration order, and the whole JSON is saved. doOnUsersChanged runs only after the save
     * succeeds. An empty map stores null, which drops users from the JSON.
     */
    public void setUsersFromMap(Map<String, Object> values) {
        this.selectedUsers.clear();
        for (String userId : values.keySet()) {
            CalendarUserInfo userInfo = (CalendarUserInfo) values.get(userId);
            if (userInfo.selected) {
                this.selectedUsers.add(userId);
            }
        }
        StringBuilder users = null;
        if (values != null) {
            for (String userId : values.keySet()) {
                CalendarUserInfo userInfo = (CalendarUserInfo) values.get(userId);
                if (users == null) {
                    users = new StringBuilder();
                    users.append(userId);
                    users.append("=");
                    users.append(userInfo);
                } else {
                    users.append(",");
                    users.append(userId);
                    users.append("=");
                    users.append(userInfo);
                }
            }
        }
        this.calendarProperties.put(PROPERTY_USERS, users == null ? null : users.toString());
        CXServicesUtils.getPreferenceService().savePref(-1, "ac.calendarView.properties", this.getAsJSON(), new CxfAsyncCallback<Integer>() {

            @Override
            protected void doOnSuccess(Integer result) {
                doOnUsersChanged();
            }
        });
    }

    protected void doOnPropertiesChanged() {

    }

    protected void doOnUsersChanged() {

    }

    /**
     * Each non-null entry becomes a JSON string member, which is the form loadFromJSON reads back.
     */
    protected String getAsJSON() {
        JSONObject result = new JSONObject();
        for (String property : this.calendarProperties.keySet()) {
            if (this.calendarProperties.get(property) != null) {
                result.put(property, new JSONString(this.calendarProperties.get(property)));
            }
        } // pour chaque propriété
        return result.toString();
    }

    /**
     * jsonProperties must be a JSON object. The map is reset to the defaults, then only the known
     * keys that are present are copied over, and each of them must hold a JSON string or
     * isString() gives null.
     */
    protected void loadFromJSON(String jsonProperties, Map<String, String> colorMap) {
        JSONObject jsonObject = JSONParser.parseStrict(jsonProperties).isObject();
        this.calendarProperties.clear();
        this.initDefaultProperties();
        if (jsonObject.containsKey(PROPERTY_USERS)) {
            this.calendarProperties.put(PROPERTY_USERS, jsonObject.get(PROPERTY_USERS).isString().stringValue());
        }
        // The stored selection and the colors are applied only when the constructor got no ids.
        // Each user's color is replaced by its colorMap value, or by null when that id has none,
        // and the string is rebuilt. For example, "7=x;4;1" with colorMap {7: 5} becomes "7=x;5;1"
        // and adds 7 to selectedUsers.
        if (this.calendarProperties.get(PROPERTY_USERS) != null && this.selectedUsers.isEmpty()) {
            StringBuilder sbUsers = new StringBuilder();
            Map<String, CalendarUserInfo> usersAsMap = this.getUsersAsMap();
            for (String userId : usersAsMap.keySet()) {
                CalendarUserInfo userInfo = usersAsMap.get(userId);
                userInfo.color = colorMap.get(userId);
                if (userInfo.selected) {
                    this.selectedUsers.add(userId);
                }
                if (sbUsers.length() > 0) {
                    sbUsers.append(",");
                }
                sbUsers.append(userId);
                sbUsers.append("=");
                sbUsers.append(userInfo);
            }
            this.calendarProperties.put(PROPERTY_USERS, sbUsers.toString());
        }
        if (jsonObject.containsKey(OPTION_WORKDAY_START)) {
            this.calendarProperties.put(OPTION_WORKDAY_START, jsonObject.get(OPTION_WORKDAY_START).isString().stringValue());
        }
        if (jsonObject.containsKey(OPTION_WORKDAY_END)) {
            this.calendarProperties.put(OPTION_WORKDAY_END, jsonObject.get(OPTION_WORKDAY_END).isString().stringValue());
        }
        if (jsonObject.containsKey(OPTION_SHOW_WEEKENDS)) {
            this.calendarProperties.put(OPTION_SHOW_WEEKENDS, jsonObject.get(OPTION_SHOW_WEEKENDS).isString().stringValue());
        }
        if (jsonObject.containsKey(OPTION_WORKDAYS)) {
            this.calendarProperties.put(OPTION_WORKDAYS, jsonObject.get(OPTION_WORKDAYS).isString().stringValue());
        }
        // Called last, so subclasses read their own keys after the common ones are set.
        this.doLoadFromJSON(jsonObject);
    }

    protected void doLoadFromJSON(JSONObject jsonObject) {
    }

    /**
     * By default the work day runs from 08:00 to 19:00 on days 1 to 5, and weekends are shown.
     * This runs at construction and before each load, so any key missing from the saved JSON falls
     * back to these values.
     */
    private void initDefaultProperties() {
        this.calendarProperties.put(OPTION_WORKDAY_START, "08:00");
        this.calendarProperties.put(OPTION_WORKDAY_END, "19:00");
        this.calendarProperties.put(OPTION_WORKDAYS, "1,2,3,4,5");
        this.calendarProperties.put(OPTION_SHOW_WEEKENDS, "1");
        this.doInitDefaultProperties();
    }

    protected void doInitDefaultProperties() {

    }

    /**
     * selectedUsers changes, and the selected flag of that user is written back into
     * PROPERTY_USERS. An id not in that string changes only selectedUsers.
     */
    public void toggleUser(String userId) {
        if (this.selectedUsers.contains(userId)) {
            this.selectedUsers.remove(userId);
        } else {
            this.selectedUsers.add(userId);
        }
        // The map is parsed anew from the string, so the changed flag has to be serialized back.
        // Nothing is saved here.
        Map<String, CalendarUserInfo> values = this.getUsersAsMap();
        CalendarUserInfo userInfo = values.get(userId);
        if (userInfo != null) {
            userInfo.selected = this.selectedUsers.contains(userId);
            StringBuilder sbUsers = new StringBuilder();
            for (String id : values.keySet()) {
                if (sbUsers.length() > 0) {
                    sbUsers.append(",");
                }
                sbUsers.append(id);
                sbUsers.append("=");
                sbUsers.append(values.get(id));
            }
            this.calendarProperties.put(PROPERTY_USERS, sbUsers.toString());
        }
    }

    /**
     * Opens the options window with the current values, passing the weekend flag as a boolean for
     * the checkbox. On confirm the values are copied back: the text "true" becomes "1" and
     * anything else becomes "0". The JSON is then saved, and callback runs only after the save
     * succeeds.
     */
    public void selectShowOptions(final IVoidCallback callback) {
        Map<String, Object> initValues = new HashMap<String, Object>();
        initValues.put(OPTION_WORKDAY_START, this.calendarProperties.get(OPTION_WORKDAY_START));
        initValues.put(OPTION_WORKDAY_END, this.calendarProperties.get(OPTION_WORKDAY_END));
        initValues.put(OPTION_SHOW_WEEKENDS, "1".equals(this.calendarProperties.get(OPTION_SHOW_WEEKENDS)));
        initValues.put(OPTION_WORKDAYS, this.calendarProperties.get(OPTION_WORKDAYS));
        new WinCalendarOptions(initValues, new IMapCallback() {

            @Override
            public void execute(Map<String, Object> values) {
                calendarProperties.put(OPTION_WORKDAY_START, (String) values.get(OPTION_WORKDAY_START));
                calendarProperties.put(OPTION_WORKDAY_END, (String) values.get(OPTION_WORKDAY_END));
                calendarProperties.put(OPTION_SHOW_WEEKENDS, "true".equals(String.valueOf(values.get(OPTION_SHOW_WEEKENDS))) ? "1" : "0");
                calendarProperties.put(OPTION_WORKDAYS, (String) values.get(OPTION_WORKDAYS));

                CXServicesUtils.getPreferenceService().savePref(-1, "ac.calendarView.properties", getAsJSON(), new CxfAsyncCallback<Integer>() {

                    @Override
                    protected void doOnSuccess(Integer result) {
                        callback.execute();
                    }
                });

            }
        });
    }

    public boolean getShowWeekends() {
        return "1".equals(this.calendarProperties.get(OPTION_SHOW_WEEKENDS));
    }

    public String getWorkdayStart() {
        return this.calendarProperties.get(OPTION_WORKDAY_START);
    }

    public String getWorkdayEnd() {
        return this.calendarProperties.get(OPTION_WORKDAY_END);
    }

    /**
     * Parses the workdays list, so "1,2,3,4,5" gives {1,2,3,4,5}. An empty or non-numeric entry
     * makes parseInt throw.
     */
    public int[] getWorkdays() {
        String strWorkdays = this.calendarProperties.get(OPTION_WORKDAYS);
        String[] arrWorkdays = strWorkdays.split(",");
        int[] result = new int[arrWorkdays.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = Integer.parseInt(arrWorkdays[i]);
        }
        return result;
    }

    /**
     * Returns each number from 0 to 6 that is not among the workdays, which is {0, 6} with the
     * defaults. binarySearch needs the workdays stored in ascending order.
     */
    public Integer[] getWeekendDays() {
        int[] workdays = this.getWorkdays();
        ArrayList<Integer> weekendDays = new ArrayList<Integer>();
        for (int i = 0; i <= 6; i++) {
            if (Arrays.binarySearch(workdays, i) < 0) {
                weekendDays.add(i);
            }
        }
        Integer[] arrWeekendDays = weekendDays.toArray(new Integer[0]);
        return arrWeekendDays;
    }

    public String getUsersAsString() {
        return this.calendarProperties.get(CalendarProperties.PROPERTY_USERS);
    }

    /**
     * Returns the set itself, so a caller's changes alter this object's selection.
     */
    public Set<String> getSelectedUsers() {
        return this.selectedUsers;
    }

    /**
     * Returns null when nobody is selected and the single id when one user is. When several are
     * selected it returns the connected user's id, even if that user is not among them.
     */
    public String getMainUserIdAsString() {
        if (this.selectedUsers.isEmpty()) {
            return null;
        } else {
            if (this.selectedUsers.size() > 1) {
                return CxfClientUtils.getConnectedUser().getUserId().toString();
            } else {
                return this.selectedUsers.iterator().next();
            }
        }
    }

    /**
     * Reads the application preference ac.users.color, a JSON array of objects with string id and
     * color members, and passes an id -> color map to callback. A null or non-array value gives an
     * empty map, and an element lacking either member fails.
     */
    public static void getColorValues(final IMapStringStringCallback callback) {
        CXServicesUtils.getPreferenceService().getAppPref("ac.users.color", new CxfAsyncCallback<String>() {

            @Override
            protected void doOnSuccess(String prefValue) {
                JSONArray array = null;
                if (prefValue != null) {
                    JSONValue jsonValue = JSONParser.parseLenient(prefValue);
                    array = jsonValue.isArray();
                }
                if (array == null) {
                    array = new JSONArray();
                }
                CxfHashMap colorMap = new CxfHashMap();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject utiInfo = array.get(i).isObject();
                    colorMap.put(utiInfo.get("id").isString().stringValue(), utiInfo.get("color")
                            .isString().stringValue());
                }
                if (callback != null) {
                    callback.execute(colorMap);
                }
            }
        });

    }

    /**
     * Builds a grid column whose editor picks one of 14 entries. Ids 1 to 14 are paired with the
     * style names calendar1Header to calendar14Header, and the pick list draws each row in the
     * style named by its Col2 value. The stored value is the number.
     */
    public static CXTextListField createSelectColorItem(String fieldName) {
        CxfImportFileDS colorsDS = new CxfImportFileDS(2);
        colorsDS.addData(1, "", "calendar1Header");
        colorsDS.addData(2, "", "calendar2Header");
        colorsDS.addData(3, "", "calendar3Header");
        colorsDS.addData(4, "", "calendar4Header");
        colorsDS.addData(5, "", "calendar5Header");
        colorsDS.addData(6, "", "calendar6Header");
        colorsDS.addData(7, "", "calendar7Header");
        colorsDS.addData(8, "", "calendar8Header");
        colorsDS.addData(9, "", "calendar9Header");
        colorsDS.addData(10, "", "calendar10Header");
        colorsDS.addData(11, "", "calendar11Header");
        colorsDS.addData(12, "", "calendar12Header");
        colorsDS.addData(13, "", "calendar13Header");
        colorsDS.addData(14, "", "calendar14Header");


        final ListGrid colorListProperties = new ListGrid();
        colorListProperties.setAlternateRecordStyles(false);
        colorListProperties.setRecordBaseStyleProperty("Col2");

        CXSelectItem colorSelectItem = new CXSelectItem();
        colorSelectItem.setOptionDataSource(colorsDS);
        colorSelectItem.setPickListFields(new ListGridField[]{new ListGridField("Col1")});
        colorSelectItem.setPickListProperties(colorListProperties);
        colorSelectItem.setValueField("Id");
        colorSelectItem.setDisplayField("Col1");
        colorSelectItem.addChangeHandler(new ChangeHandler() {
            
            @Override
            public void onChange(ChangeEvent event) {
                // Builds calendarNHeader from the chosen id N, the same style name the matching
                // pick-list row uses.
                event.getItem().setTextBoxStyle("calendar" + event.getValue() + "Header");
            }
        });
        colorSelectItem.addEditorEnterHandler(new EditorEnterHandler() {
            
            @Override
            public void onEditorEnter(EditorEnterEvent event) {
                // On entering the editor, the current value's style is applied, or the style is
                // cleared when the cell is empty.
                if (event.getItem().getValue() != null) {
                    event.getItem().setTextBoxStyle("calendar" + event.getItem().getValue() + "Header");
                } else {
                    event.getItem().setTextBoxStyle(null);
                }
            }
        });

        CXTextListField colorListField = new CXTextListField(fieldName, CxfTraductClient.getString("all.color"));
        colorListField.setWidth(110);
        colorListField.setEditorProperties(colorSelectItem);
        colorListField.setCanFilter(false);
        colorListField.setCanSort(false);
        colorListField.setCanFreeze(false);
        colorListField.setCanGroupBy(false);
        colorListField.setCanReorder(false);
        return colorListField;
    }
}
