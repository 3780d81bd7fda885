package com.pelderio.fcalendar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelderio.fcalendar.R;
import com.pelderio.fcalendar.data.CalendarAdapter;
import com.pelderio.fcalendar.data.Day;
import com.pelderio.fcalendar.data.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Calendar that shows a whole month (expanded state) or one week of it (collapsed state),
 * with buttons to go to the previous or next month or week, the selected day, today,
 * the training days and the event tags of each day.
 * A horizontal swipe is left to the OnTouchListener of the view; a tap on a day selects it.
 */
public class FlexibleCalendar extends LinearLayout {

    private static final int STATE_EXPANDED = 0;
    private static final int STATE_COLLAPSED = 1;

    private static final int STYLE_LIGHT = 0;
    /** Background colours of the styles light, blue, green, orange and pink */
    private static final int[] STYLE_COLORS = {Color.WHITE, 0xFF1976D2, 0xFF2E7D32, 0xFFE65100, 0xFFC2185B};

    private static final int[] DAY_NAMES = {R.string.sunday, R.string.monday, R.string.tuesday,
            R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday};

    /**
     * While false, reloadEvents does nothing. It turns false when another month is shown,
     * and whoever loads the events of that month sets it true before calling reloadEvents.
     */
    public boolean canChangeCalendar = true;

    private CalendarAdapter mAdapter;
    private CalendarListener mListener;
    private ArrayList<Calendar> mTrainningDays = new ArrayList<>();
    private Day mSelectedDay;
    private int mCurrentWeek;
    private int mState;

    private int mFirstDayOfWeek;
    private int mTextColor;
    private int mTodayItemTextColor, mTodayItemBackground;
    private int mSelectedItemTextColor, mSelectedItemBackground;

    private TextView mTxtTitle;
    private TableLayout mTableBody;
    private View mScrollViewBody, mLayoutBtnGroupMonth, mLayoutBtnGroupWeek;

    private float mDownX, mDownY;
    private int mTouchSlop;

    public FlexibleCalendar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.widget_flexible_calendar, this, true);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mTxtTitle = (TextView) findViewById(R.id.txt_title);
        mTableBody = (TableLayout) findViewById(R.id.table_body);
        mScrollViewBody = findViewById(R.id.scroll_view_body);
        mLayoutBtnGroupMonth = findViewById(R.id.layout_btn_group_month);
        mLayoutBtnGroupWeek = findViewById(R.id.layout_btn_group_week);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UICalendar, 0, 0);
        int style = a.getInt(R.styleable.UICalendar_style, STYLE_LIGHT);
        boolean light = style == STYLE_LIGHT;
        boolean showWeek = a.getBoolean(R.styleable.UICalendar_showWeek, true);
        mFirstDayOfWeek = a.getInt(R.styleable.UICalendar_firstDayOfWeek, Calendar.MONDAY);
        mState = a.getInt(R.styleable.UICalendar_state, STATE_EXPANDED);
        int primaryColor = a.getColor(R.styleable.UICalendar_primaryColor, STYLE_COLORS[style]);
        mTextColor = a.getColor(R.styleable.UICalendar_textColor, light ? 0xFF212121 : Color.WHITE);
        mTodayItemTextColor = a.getColor(R.styleable.UICalendar_todayItem_textColor, mTextColor);
        mTodayItemBackground = a.getResourceId(R.styleable.UICalendar_todayItem_background,
                light ? R.drawable.circle_black_stroke_background : R.drawable.circle_white_stroke_background);
        mSelectedItemTextColor = a.getColor(R.styleable.UICalendar_selectedItem_textColor,
                light ? getResources().getColor(R.color.select_day) : primaryColor);
        mSelectedItemBackground = a.getResourceId(R.styleable.UICalendar_selectedItem_background,
                light ? R.drawable.selected_day_background : R.drawable.circle_white_solid_background);
        int buttonLeft = a.getResourceId(R.styleable.UICalendar_buttonLeft_drawable, R.drawable.ic_navigate_before_black);
        int buttonRight = a.getResourceId(R.styleable.UICalendar_buttonRight_drawable, R.drawable.ic_navigate_next_black);
        if (a.getBoolean(R.styleable.UICalendar_defaultSelectedItem, true)) {
            Calendar today = Calendar.getInstance();
            mSelectedDay = new Day(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        }
        a.recycle();

        setBackgroundColor(primaryColor);
        mTxtTitle.setTextColor(mTextColor);

        int collapse = light ? R.drawable.collapse_calendar : R.drawable.collapse_calendar_white;
        setButton(R.id.btn_prev_month, buttonLeft, new OnClickListener() {
            @Override
            public void onClick(View v) {
                prevMonth();
            }
        });
        setButton(R.id.btn_next_month, buttonRight, new OnClickListener() {
            @Override
            public void onClick(View v) {
                nextMonth();
            }
        });
        setButton(R.id.btn_prev_week, buttonLeft, new OnClickListener() {
            @Override
            public void onClick(View v) {
                prevWeek();
            }
        });
        setButton(R.id.btn_next_week, buttonRight, new OnClickListener() {
            @Override
            public void onClick(View v) {
                nextWeek();
            }
        });
        setButton(R.id.btn_collapse, collapse, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // collapses to the week of the selected day, if it is in the month shown
                int position = getPosition(mSelectedDay);
                if (position != -1) {
                    mCurrentWeek = position / 7;
                }
                mState = STATE_COLLAPSED;
                redraw();
            }
        });
        setButton(R.id.btn_collapseWeek, collapse, new OnClickListener() {
            @Override
            public void onClick(View v) {
                mState = STATE_EXPANDED;
                redraw();
            }
        });

        if (showWeek) {
            TableLayout tableHead = (TableLayout) findViewById(R.id.table_head);
            TableRow row = new TableRow(context);
            for (int i = 0; i < 7; i++) {
                View view = inflater.inflate(R.layout.layout_day_of_week, row, false);
                TextView txtDayOfWeek = (TextView) view.findViewById(R.id.txt_day_of_week);
                txtDayOfWeek.setText(DAY_NAMES[(mFirstDayOfWeek - 1 + i) % 7]);
                txtDayOfWeek.setTextColor(mTextColor);
                row.addView(view, new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            tableHead.addView(row);
        }

        setAdapter(new CalendarAdapter(context, Calendar.getInstance()));
    }

    private void setButton(int id, int drawable, OnClickListener listener)
    {
        ImageButton button = (ImageButton) findViewById(id);
        button.setImageResource(drawable);
        button.setOnClickListener(listener);
    }

    public void setAdapter(CalendarAdapter adapter)
    {
        mAdapter = adapter;
        adapter.setFirstDayOfWeek(mFirstDayOfWeek);
        reload();
        int position = getPosition(mSelectedDay);
        mCurrentWeek = position == -1 ? 0 : position / 7;
        redraw();
    }

    public void setCalendarListener(CalendarListener listener)
    {
        mListener = listener;
    }

    /**
     * @return 0 expanded (month), 1 collapsed (week)
     */
    public int getState()
    {
        return mState;
    }

    public int getYear()
    {
        return mAdapter.getCalendar().get(Calendar.YEAR);
    }

    public int getMonth()
    {
        return mAdapter.getCalendar().get(Calendar.MONTH);
    }

    /**
     * @return row of the month that the collapsed calendar shows
     */
    public int getCurrentWeek()
    {
        return mCurrentWeek;
    }

    public void setYear(int year)
    {
        showMonth(year, getMonth(), mCurrentWeek);
    }

    public void setMonth(int month)
    {
        showMonth(getYear(), month, mCurrentWeek);
    }

    public void setWeek(int week)
    {
        mCurrentWeek = Math.min(week, getWeekCount() - 1);
        redraw();
    }

    public Day getSelectedDay()
    {
        return mSelectedDay;
    }

    /**
     * Selects a day, showing its month and week.
     */
    public void select(Day day)
    {
        mSelectedDay = day;
        if (day.getYear() != getYear() || day.getMonth() != getMonth()) {
            showMonth(day.getYear(), day.getMonth(), 0);
        }
        mCurrentWeek = getPosition(day) / 7;
        redraw();
        if (mListener != null) {
            mListener.onDaySelect();
        }
    }

    public void prevMonth()
    {
        showMonth(getYear(), getMonth() - 1, 0);
    }

    public void nextMonth()
    {
        showMonth(getYear(), getMonth() + 1, 0);
    }

    /**
     * Shows the previous week; from the first week of the month it goes to the previous month,
     * to the week before the one shared by both months, if any.
     */
    public void prevWeek()
    {
        if (mCurrentWeek > 0) {
            mCurrentWeek--;
            redraw();
        } else {
            boolean shared = mAdapter.getItem(0).getMonth() != getMonth();
            showMonth(getYear(), getMonth() - 1, Integer.MAX_VALUE);
            if (shared) {
                mCurrentWeek--;
                redraw();
            }
        }
        if (mListener != null) {
            mListener.onWeekChange(mCurrentWeek);
        }
    }

    /**
     * Shows the next week; from the last week of the month it goes to the next month,
     * to the week after the one shared by both months, if any.
     */
    public void nextWeek()
    {
        if (mCurrentWeek < getWeekCount() - 1) {
            mCurrentWeek++;
            redraw();
        } else {
            boolean shared = mAdapter.getItem(mAdapter.getCount() - 1).getMonth() != getMonth();
            showMonth(getYear(), getMonth() + 1, shared ? 1 : 0);
        }
        if (mListener != null) {
            mListener.onWeekChange(mCurrentWeek);
        }
    }

    public void addTrainningDays(ArrayList<Calendar> days)
    {
        mTrainningDays.addAll(days);
        redraw();
    }

    public ArrayList<Calendar> getTrainningDays()
    {
        return mTrainningDays;
    }

    public void clearTrainningDays()
    {
        mTrainningDays = new ArrayList<>();
        redraw();
    }

    /**
     * Tags a day with the status of its events (0 past, 1 confirmed, 2 cancelled, 3 waiting);
     * the tags show at the next reloadEvents.
     *
     * @param month 0 to 11
     */
    public void addEventTagNoReload(int year, int month, int day, ArrayList<Integer> status)
    {
        mAdapter.addEvent(new Event(year, month, day, status));
    }

    /**
     * Draws the days again with their event tags, unless canChangeCalendar is false.
     */
    public void reloadEvents()
    {
        if (!canChangeCalendar) {
            return;
        }
        reload();
        redraw();
        if (mListener != null) {
            mListener.onDataUpdate();
        }
    }

    /**
     * Shows a month (month may be out of 0..11, it rolls the year) at a week, at most its last.
     */
    private void showMonth(int year, int month, int week)
    {
        Calendar cal = mAdapter.getCalendar();
        int before = cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH);
        cal.set(year, month, 1);
        reload();
        mCurrentWeek = Math.min(week, getWeekCount() - 1);
        redraw();
        if (cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH) != before) {
            canChangeCalendar = false;
            if (mListener != null) {
                mListener.onMonthChange();
            }
        }
    }

    private int getWeekCount()
    {
        return mAdapter.getCount() / 7;
    }

    /**
     * @return position of the day in the month shown, or -1
     */
    private int getPosition(Day day)
    {
        if (day != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                Day item = mAdapter.getItem(i);
                if (item.getYear() == day.getYear() && item.getMonth() == day.getMonth() && item.getDay() == day.getDay()) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static boolean isSameDay(Calendar cal, Day day)
    {
        return cal.get(Calendar.YEAR) == day.getYear() && cal.get(Calendar.MONTH) == day.getMonth()
                && cal.get(Calendar.DAY_OF_MONTH) == day.getDay();
    }

    private boolean isTrainningDay(Day day)
    {
        for (Calendar cal : mTrainningDays) {
            if (isSameDay(cal, day)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the day views of the month again and puts them in rows of weeks.
     */
    private void reload()
    {
        mAdapter.refresh();
        mTableBody.removeAllViews();
        TableRow row = null;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (i % 7 == 0) {
                row = new TableRow(getContext());
                mTableBody.addView(row);
            }
            final Day day = mAdapter.getItem(i);
            View view = mAdapter.getView(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(day);
                    if (mListener != null) {
                        mListener.onItemClick(v);
                    }
                }
            });
            row.addView(view, new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /**
     * Marks the selected day, today and the training days, dims the days of the adjacent
     * months, and shows the month or only the current week.
     */
    private void redraw()
    {
        Calendar cal = mAdapter.getCalendar();
        mTxtTitle.setText(new SimpleDateFormat(getContext().getString(R.string.date_format), Locale.getDefault())
                .format(cal.getTime()));

        Calendar today = Calendar.getInstance();
        int selected = getPosition(mSelectedDay);
        for (int i = 0; i < mAdapter.getCount(); i++) {
            Day day = mAdapter.getItem(i);
            TextView txtDay = (TextView) mAdapter.getView(i).findViewById(R.id.txt_day);
            if (i == selected) {
                txtDay.setBackgroundResource(mSelectedItemBackground);
                txtDay.setTextColor(mSelectedItemTextColor);
            } else if (isSameDay(today, day)) {
                txtDay.setBackgroundResource(mTodayItemBackground);
                txtDay.setTextColor(mTodayItemTextColor);
            } else if (isTrainningDay(day)) {
                txtDay.setBackgroundResource(R.drawable.trainning_day_background);
                txtDay.setTextColor(getResources().getColor(R.color.training_day));
            } else {
                txtDay.setBackgroundResource(0);
                txtDay.setTextColor(day.getMonth() == getMonth() ? mTextColor : (mTextColor & 0x00FFFFFF) | 0x66000000);
            }
        }

        boolean collapsed = mState == STATE_COLLAPSED;
        for (int i = 0; i < mTableBody.getChildCount(); i++) {
            mTableBody.getChildAt(i).setVisibility(!collapsed || i == mCurrentWeek ? VISIBLE : GONE);
        }
        mLayoutBtnGroupMonth.setVisibility(collapsed ? GONE : VISIBLE);
        mLayoutBtnGroupWeek.setVisibility(collapsed ? VISIBLE : GONE);
    }

    /**
     * Takes the touches that begin on the days, so that the OnTouchListener of the calendar
     * sees the swipes there; a tap is passed on in onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        }
        Rect body = new Rect();
        mScrollViewBody.getDrawingRect(body);
        offsetDescendantRectToMyCoords(mScrollViewBody, body);
        return body.contains((int) mDownX, (int) mDownY);
    }

    /**
     * A tap clicks the day under it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
            Rect rect = new Rect();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View view = mAdapter.getView(i);
                if (((View) view.getParent()).getVisibility() != VISIBLE) {
                    continue;
                }
                view.getDrawingRect(rect);
                offsetDescendantRectToMyCoords(view, rect);
                if (rect.contains((int) mDownX, (int) mDownY)) {
                    view.performClick();
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Callbacks of the calendar.
     */
    public interface CalendarListener {
        /** A day was selected. */
        void onDaySelect();

        /** A day was tapped; it is already selected. */
        void onItemClick(View v);

        /** The event tags were drawn again. */
        void onDataUpdate();

        /** Another month is shown. */
        void onMonthChange();

        /** Another week is shown; position is its row in the month. */
        void onWeekChange(int position);
    }
}
