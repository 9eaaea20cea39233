// Stand-in for the SmartGWT class RelativeDate.
package com.smartgwt.client.data;

public class RelativeDate {

    public static final RelativeDate TODAY = new RelativeDate("$today");
    public static final RelativeDate YESTERDAY = new RelativeDate("$yesterday");
    public static final RelativeDate TOMORROW = new RelativeDate("$tomorrow");
    public static final RelativeDate START_OF_WEEK = new RelativeDate("$startOfWeek");
    public static final RelativeDate END_OF_WEEK = new RelativeDate("$endOfWeek");
    public static final RelativeDate START_OF_MONTH = new RelativeDate("$startOfMonth");
    public static final RelativeDate END_OF_MONTH = new RelativeDate("$endOfMonth");
    public static final RelativeDate START_OF_YEAR = new RelativeDate("$startOfYear");
    public static final RelativeDate END_OF_YEAR = new RelativeDate("$endOfYear");

    private final String value;

    public RelativeDate(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
