package com.pelderio.fcalendar.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelderio.fcalendar.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds the month shown by the calendar: its days, in whole weeks that begin on the
 * first day of the week (days of the adjacent months fill the first and last week),
 * a view for each day and the events tagged on the days.
 */
public class CalendarAdapter {
    private int mFirstDayOfWeek;
    private Calendar mCal;
    private LayoutInflater mInflater;

    private ArrayList<Day> mItemList = new ArrayList<>();
    private ArrayList<View> mViewList = new ArrayList<>();
    private ArrayList<Event> mEventList = new ArrayList<>();

    /**
     * @param context context used to inflate the day views
     * @param cal     a day of the month to show
     */
    public CalendarAdapter(Context context, Calendar cal)
    {
        mCal = (Calendar) cal.clone();
        mCal.set(Calendar.DAY_OF_MONTH, 1);
        mFirstDayOfWeek = mCal.getFirstDayOfWeek();
        mInflater = LayoutInflater.from(context);
    }

    public int getCount()
    {
        return mItemList.size();
    }

    public Day getItem(int position)
    {
        return mItemList.get(position);
    }

    public View getView(int position)
    {
        return mViewList.get(position);
    }

    /**
     * The first day of the month shown; changing it and calling refresh shows another month.
     */
    public Calendar getCalendar()
    {
        return mCal;
    }

    /**
     * @param firstDayOfWeek Calendar.SUNDAY to Calendar.SATURDAY
     */
    public void setFirstDayOfWeek(int firstDayOfWeek)
    {
        mFirstDayOfWeek = firstDayOfWeek;
    }

    public void addEvent(Event event)
    {
        mEventList.add(event);
    }

    /**
     * Builds again the days of the month and their views, with the event tags.
     */
    public void refresh()
    {
        mItemList.clear();
        mViewList.clear();

        Calendar cal = (Calendar) mCal.clone();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        int offset = (cal.get(Calendar.DAY_OF_WEEK) - mFirstDayOfWeek + 7) % 7;
        int count = (offset + cal.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7 * 7;
        cal.add(Calendar.DAY_OF_MONTH, -offset);

        for (int i = 0; i < count; i++) {
            Day day = new Day(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            View view = mInflater.inflate(R.layout.layout_day, null);
            ((TextView) view.findViewById(R.id.txt_day)).setText(String.valueOf(day.getDay()));

            for (Event event : mEventList) {
                if (event.getYear() == day.getYear() && event.getMonth() == day.getMonth()
                        && event.getDay() == day.getDay()) {
                    for (Integer status : event.getStatus()) {
                        view.findViewById(getTagId(status)).setVisibility(View.VISIBLE);
                    }
                }
            }

            mItemList.add(day);
            mViewList.add(view);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Tag of a status: 1 confirmed, 2 cancelled, 3 waiting, any other a plain tag.
     */
    private static int getTagId(int status)
    {
        switch (status) {
            case 1:
                return R.id.img_event_tag_confirm;
            case 2:
                return R.id.img_event_tag_cancel;
            case 3:
                return R.id.img_event_tag_waiting;
            default:
                return R.id.img_event_tag;
        }
    }
}
