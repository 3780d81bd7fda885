package com.pelderio.fcalendar.data;

/**
 * A calendar day (month from 0 to 11, as in java.util.Calendar).
 */
public class Day {
    private int mYear, mMonth, mDay;

    public Day(int year, int month, int day)
    {
        mYear = year;
        mMonth = month;
        mDay = day;
    }

    public int getYear()
    {
        return mYear;
    }

    public int getMonth()
    {
        return mMonth;
    }

    public int getDay()
    {
        return mDay;
    }
}
