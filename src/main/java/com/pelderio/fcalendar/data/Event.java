/*
 * Stores a date as separate year, month and day numbers plus a list of integer status codes. The
 * constructor and setStatus keep the list passed in, not a copy, so later changes made by the
 * caller are visible through getStatus.
 */
package com.pelderio.fcalendar.data;

import java.util.ArrayList;

/**
 * A calendar day together with its status list.
 */
public class Event {
    private int mYear, mMonth, mDay;
    private ArrayList<Integer> mStatus;
    
    

    public Event (int year, int month, int day, ArrayList<Integer> status)
    {
        mYear = year;
        mMonth = month;
        mDay = day;
        mStatus = status;
    }

    public int getMonth()
    {
        return mMonth;
    }
    
    public int getYear()
    {
        return mYear;
    }
    
    public int getDay()
    {
        return mDay;
    }
    
    public ArrayList<Integer> getStatus()
    {
        return mStatus;
    }
    public void setStatus(ArrayList<Integer> status)
    {
        mStatus = status;
    }
}
