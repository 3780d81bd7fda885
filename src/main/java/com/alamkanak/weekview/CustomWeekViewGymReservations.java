/*
 * Draws a day-by-hour calendar that scrolls sideways between days and up and down between hours,
 * filled with events asked from a WeekViewLoader. Touches go through a GestureDetector and an
 * OverScroller, which change two shared positions: mDays, in days from today's midnight, and
 * mOriginY, in pixels scrolled. Changes of position go through positionChanged, which reloads
 * periods when the first visible day changes and then redraws. Each load merges and sorts the
 * events and places them into side-by-side columns, and both drawing and taps get each block's
 * rectangle from rectOf. A DateTimeInterpreter must be set before the first draw, because the
 * header, the hour column and the day width all ask it for text.
 */
package com.alamkanak.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calendar of the gym reservations: the visible days as columns, the hours as rows, a header of dates
 * and an hour column. The blocks are the events given by the WeekViewLoader for the days shown, in the
 * colour of each event, with its name and, for the gym blocks, their occupancy.
 * Scrolls sideways between days (a fling moves the number of visible days) and up and down between hours.
 */
public class CustomWeekViewGymReservations extends View {

    /**
     * Receives the taps on an event.
     */
    public interface EventClickListener {
        void onEventClick(WeekViewEvent event, RectF eventRect);
    }

    /**
     * 1 shows the occupancy of the blocks as a percentage, otherwise as reservations/total.
     */
    public int percentagem = 0;
    /**
     * 1 hides the occupancy of the grey blocks, those out of the reservation period (state -1).
     */
    public int esconderLotacaoCinza = 0;

    /**
     * Number of hour rows, and also the day's length in hours for an event that ends on a later
     * day (24 * 60 = 1440 minutes).
     */
    private static final int HOURS = 24;
    /**
     * The OverScroller works in ints, so mDays is scaled by this factor: mDays 2.5 is scroller x
     * 2500.
     */
    private static final int SCROLL_UNITS_PER_DAY = 1000;

    private int mNumberOfVisibleDays = 3;
    /**
     * Space left empty in each day column, half on each side of its blocks.
     */
    private int mColumnGap;
    /**
     * Pixel height of one hour, so one minute is mHourHeight / 60 pixels.
     */
    private final int mHourHeight;
    private final int mHeaderPadding;
    /**
     * Inset of the block text from the block's top left, and the space above each hour label.
     */
    private final int mEventPadding;
    private final int mBackgroundColor = Color.WHITE;
    private final int mHeaderColor = Color.rgb(0xEE, 0xEE, 0xEE);
    private final int mLineColor = Color.rgb(0xD6, 0xD6, 0xD6);
    private final int mTextColor = Color.rgb(0x44, 0x44, 0x44);
    private final int mTodayColor = Color.rgb(0x1E, 0x88, 0xE5);
    private final int mDefaultEventColor = Color.rgb(0x9F, 0xC6, 0xE7);

    /**
     * Shared by the lines, blocks, header and hour column; its colour is set again before each
     * use.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Its alignment and colour change while drawing, and its size also sets the header height and
     * the hour column width.
     */
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mEventTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Days are counted from today's midnight.
     */
    private final Calendar mToday;
    /**
     * Horizontal position: the day of the first visible column, with its fraction while dragging.
     */
    private double mDays = 0;
    /**
     * Vertical position: pixels scrolled down, as a negative number.
     */
    private float mOriginY = 0;
    /**
     * Runs flings and the settling on a day: its x is mDays in SCROLL_UNITS_PER_DAY, its y is
     * mOriginY, and computeScroll reads both back.
     */
    private final OverScroller mScroller;
    private final GestureDetector mGestureDetector;
    /**
     * The axis of a drag, chosen by its first scroll and kept until the next touch down.
     */
    private static final int NONE = 0, HORIZONTAL = 1, VERTICAL = 2;
    private int mDirection = NONE;

    private WeekViewLoader mWeekViewLoader;
    private EventClickListener mEventClickListener;
    private DateTimeInterpreter mDateTimeInterpreter;

    /**
     * The events of each loaded period; null when they must be asked again.
     */
    private Map<Integer, List<WeekViewEvent>> mPeriods;
    /**
     * First visible day of the last load; when firstVisibleDay differs from it, the events are
     * loaded again.
     */
    private int mLoadedFirstDay;
    /**
     * Placed events of all loaded periods, in start order, used by both drawing and taps.
     */
    private final List<PlacedEvent> mEvents = new ArrayList<>();

    /**
     * An event with its place: its day, its minutes and its column among the events it overlaps.
     */
    private class PlacedEvent {
        final WeekViewEvent event;
        /**
         * Day index relative to today's midnight, as in mDays.
         */
        final int day;
        /**
         * Minutes since midnight: 9:30 gives 570.
         */
        final float start;
        final float end;
        /**
         * Column inside its overlap group, and the group's column count, set by placeEvents and
         * closeGroup.
         */
        int column;
        int columns;

        PlacedEvent(WeekViewEvent event) {
            this.event = event;
            day = dayIndex(event.getStartTime());
            start = minutes(event.getStartTime());
            // An event ending on a later day is cut at 1440 minutes, so it reaches the bottom of
            // its start day, the only day whose column it is drawn in.
            end = dayIndex(event.getEndTime()) > day ? HOURS * 60 : minutes(event.getEndTime());
        }
    }

    public CustomWeekViewGymReservations(Context context, AttributeSet attrs) {
        super(context, attrs);
        mColumnGap = dp(8);
        mHourHeight = dp(60);
        mHeaderPadding = dp(8);
        mEventPadding = dp(4);
        // The header, hour and block text all start at 12sp.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        mTextPaint.setTextSize(textSize);
        mEventTextPaint.setTextSize(textSize);
        mEventTextPaint.setColor(Color.WHITE);

        // Today's midnight is taken once, so day 0 stays that day for the life of the view.
        mToday = Calendar.getInstance();
        clearTime(mToday);

        mScroller = new OverScroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling or settle so the finger takes over, and clears
                // the axis so this gesture picks its own.
                mScroller.forceFinished(true);
                mDirection = NONE;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The larger axis of the first scroll wins: dx 12, dy 5 makes the whole drag
                // horizontal.
                if (mDirection == NONE)
                    mDirection = Math.abs(distanceX) > Math.abs(distanceY) ? HORIZONTAL : VERTICAL;
                if (mDirection == HORIZONTAL) {
                    // Pixels become days: dragging 150 px left with days 300 px wide adds 0.5 to
                    // mDays.
                    mDays += distanceX / getDayWidth(getHourColumnWidth());
                } else {
                    // Dragging up gives a positive distanceY, so the origin goes more negative and
                    // later hours come into view.
                    mOriginY -= distanceY;
                    clampOriginY();
                }
                positionChanged();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mDirection == HORIZONTAL) {
                    // A sideways fling pages by the number of visible days: with mDays 4.3 and 3
                    // days, a leftward fling goes to day 7, a rightward one to day 2.
                    scrollToDay(velocityX < 0 ? Math.floor(mDays) + mNumberOfVisibleDays : Math.ceil(mDays) - mNumberOfVisibleDays);
                } else if (mDirection == VERTICAL) {
                    // The x range is pinned to the current x so only y moves, between minOriginY
                    // and 0.
                    int x = scrollX();
                    mScroller.fling(x, (int) mOriginY, 0, (int) velocityY, x, x, minOriginY(), 0);
                    postInvalidateOnAnimation();
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Taps on the header or on the hour column are not event taps.
                if (mEventClickListener == null || e.getY() < getHeaderTextHeight())
                    return false;
                float hourColumnWidth = getHourColumnWidth();
                if (e.getX() < hourColumnWidth)
                    return false;
                float dayWidth = getDayWidth(hourColumnWidth);
                // The first placed event whose rectangle holds the tap gets the click.
                for (PlacedEvent p : mEvents) {
                    RectF rect = rectOf(p, hourColumnWidth, dayWidth);
                    if (rect.contains(e.getX(), e.getY())) {
                        mEventClickListener.onEventClick(p.event, rect);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void setWeekViewLoader(WeekViewLoader weekViewLoader) {
        this.mWeekViewLoader = weekViewLoader;
        // Forgetting the periods makes the next draw ask the new loader.
        mPeriods = null;
        invalidate();
    }

    public void setOnEventClickListener(EventClickListener listener) {
        this.mEventClickListener = listener;
    }

    public void setDateTimeInterpreter(DateTimeInterpreter dateTimeInterpreter) {
        this.mDateTimeInterpreter = dateTimeInterpreter;
        invalidate();
    }

    public void setNumberOfVisibleDays(int numberOfVisibleDays) {
        this.mNumberOfVisibleDays = numberOfVisibleDays;
        // The set of visible days changes, so the periods are asked again on the next draw.
        mPeriods = null;
        invalidate();
    }

    public void setColumnGap(int columnGap) {
        this.mColumnGap = columnGap;
        invalidate();
    }

    /**
     * Size of the header and hour column text, in pixels.
     */
    public void setTextSize(int textSize) {
        mTextPaint.setTextSize(textSize);
        // The header height follows the text size, which moves the lowest allowed origin.
        clampOriginY();
        invalidate();
    }

    public void setEventTextSize(int eventTextSize) {
        mEventTextPaint.setTextSize(eventTextSize);
        invalidate();
    }

    /**
     * Shows the given day in the first column and loads its events.
     */
    public void goToDate(Calendar date) {
        mScroller.forceFinished(true);
        // A whole day index, so the given date lands exactly in the first column.
        mDays = dayIndex(date);
        positionChanged();
    }

    /**
     * Scrolls so that the given hour is the first one under the header.
     */
    public void goToHour(double hour) {
        mScroller.forceFinished(true);
        // Hour 8 with 60dp hours gives an origin of -480dp; the clamp pulls it back if it would
        // show past the end of the day.
        mOriginY = (float) (-hour * mHourHeight);
        clampOriginY();
        invalidate();
    }

    public double getFirstVisibleHour() {
        return -mOriginY / mHourHeight;
    }

    /**
     * Height of the header of dates: its text and its margins, in pixels.
     */
    public int getHeaderTextHeight() {
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // One line of text plus padding above and below.
        return (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * mHeaderPadding;
    }

    /**
     * Forgets the loaded events and asks the loader again for the days shown.
     */
    public void notifyDatasetChanged() {
        // With mPeriods null, loadPeriod has nothing to reuse, so each period is asked of the
        // loader again, now rather than at the next draw.
        mPeriods = null;
        loadEventsIfNeeded();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The lowest allowed origin depends on the height.
        clampOriginY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so a fling on ACTION_UP has already started the scroller and
        // the settling below leaves it alone; Math.rint rounds a half to the even day, 2.5 to 2.
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A drag that ends between two days settles on the nearest one
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mScroller.isFinished() && mDays != Math.rint(mDays))
            scrollToDay(Math.rint(mDays));
        return handled;
    }

    @Override
    public void computeScroll() {
        // Each animation frame turns the scroller back into positions (x 2500 gives day 2.5);
        // positionChanged posts the next frame until the scroller finishes.
        if (mScroller.computeScrollOffset()) {
            mDays = mScroller.getCurrX() / (double) SCROLL_UNITS_PER_DAY;
            mOriginY = mScroller.getCurrY();
            positionChanged();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Loading first makes mEvents match the first visible day before anything is drawn.
        loadEventsIfNeeded();
        int width = getWidth();
        int height = getHeight();
        int headerHeight = getHeaderTextHeight();
        float hourColumnWidth = getHourColumnWidth();
        float dayWidth = getDayWidth(hourColumnWidth);
        // Rounds down, so mDays -0.4 gives day -1.
        int firstDay = firstVisibleDay();
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();

        canvas.drawColor(mBackgroundColor);

        // Grid and events, under the header and right of the hour column
        canvas.save();
        // Keeps the grid and blocks off the header and hour column while they scroll under them.
        canvas.clipRect(hourColumnWidth, headerHeight, width, height);
        mPaint.setColor(mLineColor);
        // 25 lines: the top and bottom of each of the 24 hours.
        for (int hour = 0; hour <= HOURS; hour++) {
            float y = headerHeight + mOriginY + hour * mHourHeight;
            canvas.drawLine(hourColumnWidth, y, width, y, mPaint);
        }
        // Goes one day past the visible count to reach the column partly shown on the right while
        // mDays is fractional.
        for (int day = firstDay; day <= firstDay + mNumberOfVisibleDays; day++) {
            float x = dayX(day, hourColumnWidth, dayWidth);
            canvas.drawLine(x, headerHeight, x, height, mPaint);
        }
        for (PlacedEvent p : mEvents) {
            // With firstDay 2 and 3 visible days, blocks of days 2 to 5 are drawn.
            if (p.day < firstDay || p.day > firstDay + mNumberOfVisibleDays)
                continue;
            RectF rect = rectOf(p, hourColumnWidth, dayWidth);
            // A colour of 0 falls back to the default event colour.
            mPaint.setColor(p.event.getColor() != 0 ? p.event.getColor() : mDefaultEventColor);
            canvas.drawRect(rect, mPaint);
            drawEventText(canvas, p.event, rect);
        }
        canvas.restore();

        // Header of dates
        mPaint.setColor(mHeaderColor);
        // The header is drawn after the grid, so it covers it.
        canvas.drawRect(0, 0, width, headerHeight, mPaint);
        canvas.save();
        canvas.clipRect(hourColumnWidth, 0, width, headerHeight);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int day = firstDay; day <= firstDay + mNumberOfVisibleDays; day++) {
            // Day 0, today, is drawn in the today colour; the baseline at padding minus ascent
            // puts the text top at the padding.
            mTextPaint.setColor(day == 0 ? mTodayColor : mTextColor);
            canvas.drawText(mDateTimeInterpreter.interpretDate(dayStart(day)),
                    dayX(day, hourColumnWidth, dayWidth) + dayWidth / 2, mHeaderPadding - metrics.ascent, mTextPaint);
        }
        canvas.restore();

        // Hour column
        canvas.drawRect(0, headerHeight, hourColumnWidth, height, mPaint);
        canvas.save();
        canvas.clipRect(0, headerHeight, hourColumnWidth, height);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        mTextPaint.setColor(mTextColor);
        for (int hour = 0; hour < HOURS; hour++) {
            // Right-aligned labels that scroll with mOriginY, set just below their hour line.
            canvas.drawText(mDateTimeInterpreter.interpretTime(hour), hourColumnWidth - mHeaderPadding,
                    headerHeight + mOriginY + hour * mHourHeight + mEventPadding - metrics.ascent, mTextPaint);
        }
        canvas.restore();
    }

    /**
     * The event's name and, for a gym block, its occupancy, one under the other.
     */
    private void drawEventText(Canvas canvas, WeekViewEvent event, RectF rect) {
        String text = event.getName();
        Reservation r = event.getReservation();
        // Occupancy is added unless there is no reservation, its state is 0, or it is a grey block
        // (state -1) while esconderLotacaoCinza is 1.
        if (r != null && r.state != 0 && !(r.state == -1 && esconderLotacaoCinza == 1)) {
            // With percentagem 1, 7 of 20 reservations shows as 35%; otherwise as 7/20.
            String lotacao = percentagem == 1
                    ? Math.round(100f * r.nReservations / r.maxReservations) + "%"
                    : r.nReservations + "/" + r.maxReservations;
            // An empty name shows only the occupancy, with no blank first line.
            text = text.isEmpty() ? lotacao : text + "\n" + lotacao;
        }
        Paint.FontMetrics metrics = mEventTextPaint.getFontMetrics();
        float y = rect.top + mEventPadding - metrics.ascent;
        canvas.save();
        canvas.clipRect(rect);
        // Each line drawn one line height lower; text past the block's edges is cut by the clip.
        for (String line : text.split("\n")) {
            canvas.drawText(line, rect.left + mEventPadding, y, mEventTextPaint);
            y += metrics.descent - metrics.ascent;
        }
        canvas.restore();
    }

    /**
     * Asks the loader for the periods of the visible days and of the days either side, when the first
     * visible day changed or the events were forgotten. Periods already loaded are kept.
     */
    private void loadEventsIfNeeded() {
        int firstDay = firstVisibleDay();
        // Nothing to do without a loader, or when the periods are held for this first day.
        if (mWeekViewLoader == null || (mPeriods != null && firstDay == mLoadedFirstDay))
            return;
        Map<Integer, List<WeekViewEvent>> periods = new HashMap<>();
        // The first visible day goes last: the loader keeps the last day it is given as the current one
        loadPeriod(periods, firstDay + mNumberOfVisibleDays);
        loadPeriod(periods, firstDay - 1);
        for (int day = firstDay + mNumberOfVisibleDays - 1; day >= firstDay; day--)
            loadPeriod(periods, day);
        mPeriods = periods;
        mLoadedFirstDay = firstDay;
        placeEvents();
    }

    /**
     * Several days often share a period, so each period index is loaded once per pass; a period
     * already held is reused instead of being asked of onLoad again, and periods no longer reached
     * are dropped.
     */
    private void loadPeriod(Map<Integer, List<WeekViewEvent>> periods, int day) {
        int index = (int) mWeekViewLoader.toWeekViewPeriodIndex(dayStart(day));
        if (periods.containsKey(index))
            return;
        List<WeekViewEvent> events = mPeriods != null ? mPeriods.get(index) : null;
        // Copied into a List of WeekViewEvent because onLoad returns a list of a subtype.
        periods.put(index, events != null ? events : new ArrayList<WeekViewEvent>(mWeekViewLoader.onLoad(index)));
    }

    /**
     * Places the loaded events: events that overlap share their day's width, side by side.
     */
    private void placeEvents() {
        // All events of the loaded periods, sorted by start time.
        List<WeekViewEvent> all = new ArrayList<>();
        for (List<WeekViewEvent> events : mPeriods.values())
            all.addAll(events);
        Collections.sort(all, new Comparator<WeekViewEvent>() {
            @Override
            public int compare(WeekViewEvent e1, WeekViewEvent e2) {
                return e1.getStartTime().compareTo(e2.getStartTime());
            }
        });

        mEvents.clear();
        List<PlacedEvent> group = new ArrayList<>();
        List<Float> columnEnds = new ArrayList<>();
        for (WeekViewEvent event : all) {
            PlacedEvent p = new PlacedEvent(event);
            // A new group starts on a new day or when the event starts at or after the end of
            // every column, that is, overlaps nothing in the group.
            if (!group.isEmpty() && (p.day != group.get(0).day || p.start >= Collections.max(columnEnds)))
                closeGroup(group, columnEnds);
            // Reuses the first column whose last event has ended: A 9:00-10:00 takes column 0, B
            // 9:30-11:00 column 1, C 10:00-10:30 column 0 again, and D at 11:00 starts a new
            // group.
            int column = 0;
            while (column < columnEnds.size() && columnEnds.get(column) > p.start)
                column++;
            if (column == columnEnds.size())
                columnEnds.add(p.end);
            else
                columnEnds.set(column, p.end);
            p.column = column;
            group.add(p);
        }
        // Closes the last group; with no events it adds nothing.
        closeGroup(group, columnEnds);
    }

    private void closeGroup(List<PlacedEvent> group, List<Float> columnEnds) {
        for (PlacedEvent p : group) {
            // Each event of a group gets the group's column count, so A, B and C above each take
            // half the width.
            p.columns = columnEnds.size();
            mEvents.add(p);
        }
        group.clear();
        columnEnds.clear();
    }

    private RectF rectOf(PlacedEvent p, float hourColumnWidth, float dayWidth) {
        // With days 300 wide, a gap of 16 and 2 columns, each column is 142 wide; the +1 on the
        // top keeps the hour line above the block visible.
        float left = dayX(p.day, hourColumnWidth, dayWidth) + mColumnGap / 2f;
        float columnWidth = (dayWidth - mColumnGap) / p.columns;
        float top = getHeaderTextHeight() + mOriginY;
        return new RectF(left + p.column * columnWidth, top + p.start * mHourHeight / 60f + 1,
                left + (p.column + 1) * columnWidth, top + p.end * mHourHeight / 60f);
    }

    private float dayX(int day, float hourColumnWidth, float dayWidth) {
        // With mDays 2.5, day 3, days 300 wide and an hour column 60 wide, x is 60 + 150 = 210.
        return hourColumnWidth + (float) ((day - mDays) * dayWidth);
    }

    /**
     * As wide as the widest hour label plus padding on each side, measured again on each call.
     */
    private float getHourColumnWidth() {
        float widest = 0;
        for (int hour = 0; hour < HOURS; hour++)
            widest = Math.max(widest, mTextPaint.measureText(mDateTimeInterpreter.interpretTime(hour)));
        return widest + 2 * mHeaderPadding;
    }

    private float getDayWidth(float hourColumnWidth) {
        return (getWidth() - hourColumnWidth) / mNumberOfVisibleDays;
    }

    private int firstVisibleDay() {
        return (int) Math.floor(mDays);
    }

    private int scrollX() {
        // Rounded to whole scroll units.
        return (int) Math.round(mDays * SCROLL_UNITS_PER_DAY);
    }

    private void scrollToDay(double day) {
        int x = scrollX();
        // Only x moves, from the current day to the target, in the scroller's default time.
        mScroller.startScroll(x, (int) mOriginY, (int) Math.round(day * SCROLL_UNITS_PER_DAY) - x, 0);
        postInvalidateOnAnimation();
    }

    private void positionChanged() {
        loadEventsIfNeeded();
        postInvalidateOnAnimation();
    }

    private int minOriginY() {
        // With height 1000, header 40 and 120 px hours, the lowest origin is 1000 - 40 - 2880 =
        // -1920; a view taller than the day gives 0, so no vertical scroll.
        return Math.min(0, getHeight() - getHeaderTextHeight() - HOURS * mHourHeight);
    }

    private void clampOriginY() {
        // Before layout the height is 0, so only the upper bound applies until onSizeChanged
        // clamps again.
        if (getHeight() > 0)
            mOriginY = Math.max(mOriginY, minOriginY());
        mOriginY = Math.min(mOriginY, 0);
    }

    private Calendar dayStart(int day) {
        // A clone, so mToday is never moved.
        Calendar c = (Calendar) mToday.clone();
        c.add(Calendar.DATE, day);
        return c;
    }

    private int dayIndex(Calendar date) {
        Calendar c = (Calendar) date.clone();
        clearTime(c);
        // Rounded rather than truncated because a day crossing a daylight saving change lasts 23
        // or 25 hours: 23 hours gives 0.958, which rounds to 1.
        return (int) Math.round((c.getTimeInMillis() - mToday.getTimeInMillis()) / 86400000.0);
    }

    private static float minutes(Calendar time) {
        // Seconds are dropped.
        return time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
    }

    private static void clearTime(Calendar c) {
        // HOUR_OF_DAY rather than HOUR, so the result is midnight whether the time was AM or PM.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
