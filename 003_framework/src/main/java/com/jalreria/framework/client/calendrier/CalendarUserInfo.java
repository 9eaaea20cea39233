/*
 * Holds one calendar user's name, color and shown flag, read from a "name;color;1" fragment of the
 * users string or from a record, and written back in the same format by toString.
 */
package com.jalreria.framework.client.calendrier;

import com.smartgwt.client.data.Record;

public class CalendarUserInfo {

    public String name;
    public String color;
    public boolean selected = false;
    
    /**
     * Missing trailing parts leave null or false. split drops trailing empty parts, so "x;;" gives
     * name x and color null, and toString yields "x;;" again.
     */
    public CalendarUserInfo(String userData) {
        if (userData == null) {
            return;
        }
        String[] data = userData.split(";");
        this.name = data[0];
        if (data.length > 1) {
            this.color = data[1];
            if (data.length > 2) {
                this.selected = "1".equals(data[2]);
            }
        }
    }
    
    public CalendarUserInfo(Record record) {
        if (record == null) {
            return;
        }
        this.name = record.getAttribute("name");
        this.color = record.getAttribute("color");
        this.selected = "1".equals(record.getAttribute("selected"));
    }
    
    @Override
    public String toString() {
        // The ';' separators are always written and selected adds "1" or nothing. Fields must not
        // contain ';', ',' or '=', which delimit the stored users string.
        StringBuilder sb = new StringBuilder();
        if (this.name != null) {
            sb.append(this.name);
        }
        sb.append(";");
        if (this.color != null) {
            sb.append(this.color);
        }
        sb.append(";");
        if (this.selected) {
            sb.append("1");
        }
        return sb.toString();
    }
}
