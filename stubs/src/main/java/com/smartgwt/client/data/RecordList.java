// Stand-in for the SmartGWT class RecordList.
package com.smartgwt.client.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RecordList {

    protected final List<Record> records = new ArrayList<Record>();

    public RecordList() {
    }

    public RecordList(Record[] data) {
        if (data != null) {
            records.addAll(Arrays.asList(data));
        }
    }

    public void add(Record record) {
        records.add(record);
    }

    public void addAt(Record record, int position) {
        records.add(position, record);
    }

    public Record get(int position) {
        return position >= 0 && position < records.size() ? records.get(position) : null;
    }

    public int getLength() {
        return records.size();
    }

    public void remove(Record record) {
        records.remove(record);
    }

    public Record removeAt(int position) {
        return records.remove(position);
    }

    public int findIndex(String propertyName, Object value) {
        for (int i = 0; i < records.size(); i++) {
            if (Objects.equals(String.valueOf(value), records.get(i).getAttribute(propertyName))) {
                return i;
            }
        }
        return -1;
    }

    public Record find(String propertyName, Object value) {
        int i = findIndex(propertyName, value);
        return i < 0 ? null : records.get(i);
    }

    public void sortByProperty(final String property, final boolean up) {
        Collections.sort(records, new Comparator<Record>() {
            public int compare(Record a, Record b) {
                String x = a.getAttribute(property), y = b.getAttribute(property);
                // Values compare as strings here, so "10" sorts before "9", unlike SmartGWT, which
                // compares numbers by value.
                int c = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                return up ? c : -c;
            }
        });
    }

    public Record[] toArray() {
        return records.toArray(new Record[0]);
    }

    public void destroy() {
        records.clear();
    }
}
