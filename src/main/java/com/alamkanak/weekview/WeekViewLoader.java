package com.alamkanak.weekview;

import java.util.Calendar;
import java.util.List;

/**
 * Gives the week view its events, one period at a time.
 */
public interface WeekViewLoader {

    /**
     * The index of the period that holds the given day.
     */
    double toWeekViewPeriodIndex(Calendar instance);

    /**
     * The events of one period, as returned by toWeekViewPeriodIndex.
     */
    List<? extends WeekViewEvent> onLoad(int periodIndex);
}
