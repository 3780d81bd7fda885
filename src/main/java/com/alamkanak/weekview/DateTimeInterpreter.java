package com.alamkanak.weekview;

import java.util.Calendar;

/**
 * Turns the days of the header and the hours of the hour column into text.
 */
public interface DateTimeInterpreter {

    String interpretDate(Calendar date);

    String interpretTime(int hour);
}
