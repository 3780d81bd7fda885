package com.alamkanak.weekview;

import java.util.Calendar;

/**
 * One coloured block of the week view: a name, a start and an end, and the reservation it stands for.
 */
public class WeekViewEvent {
    private long mId;
    private String mName;
    private Calendar mStartTime;
    private Calendar mEndTime;
    private int mColor;
    private Reservation mReservation;

    public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
        this.mId = id;
        this.mName = name;
        this.mStartTime = startTime;
        this.mEndTime = endTime;
    }

    public String getName() {
        return mName;
    }

    public Calendar getStartTime() {
        return mStartTime;
    }

    public Calendar getEndTime() {
        return mEndTime;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        this.mColor = color;
    }

    public Reservation getReservation() {
        return mReservation;
    }

    public void setReservation(Reservation reservation) {
        this.mReservation = reservation;
    }

    /**
     * An event is all day when it starts at midnight and lasts whole days.
     */
    public boolean isAllDay() {
        long duration = mEndTime.getTimeInMillis() - mStartTime.getTimeInMillis();
        return mStartTime.get(Calendar.HOUR_OF_DAY) == 0 && mStartTime.get(Calendar.MINUTE) == 0
                && mEndTime.get(Calendar.HOUR_OF_DAY) == 0 && mEndTime.get(Calendar.MINUTE) == 0
                && duration > 0;
    }
}
