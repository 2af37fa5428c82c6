package com.brilatra.IRIS.Calendar;

/**
 * One page of the calendar: a month (0-based, as in java.util.Calendar) of a year.
 */
public class IRIS_Calendar_item {

    private int month;
    private int year;

    public int getMonth() { return month; }
    public int getYear() { return year; }

    public void setMonth(int month) { this.month = month; }
    public void setYear(int year) { this.year = year; }
}
