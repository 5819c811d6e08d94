// Small replacement of the extendedcalendarview library, written for this app from its callers only.
package com.tyczj.extendedcalendarview;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Month calendar built in code: a header ("<", month and year, ">"), a row of weekday names and a
 * GridView of the month's days. Days covered by a CalendarProvider row are marked.
 */
public class ExtendedCalendarView extends LinearLayout {

    public static final int NO_GESTURE = 0;
    public static final int LEFT_RIGHT_GESTURE = 1;

    public interface OnDayClickListener {
        void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day);
    }

    public interface OnMonthChangedListener {
        void onMonthChanged(Calendar calendar);
    }

    private static final int MARKED_BACKGROUND = Color.rgb(0xBB, 0xDE, 0xFB); // light blue
    private static final int MARKED_TEXT = Color.rgb(0x0D, 0x47, 0xA1);       // dark blue
    private static final int TODAY_BACKGROUND = Color.rgb(0xEE, 0xEE, 0xEE);  // light grey

    private final Calendar month = Calendar.getInstance(); // first day of the shown month
    private final List<Day> cells = new ArrayList<Day>();  // null for the blanks before day 1
    private final DayAdapter adapter = new DayAdapter();
    private TextView title;
    private GridView grid;
    private LinearLayout weekdays;
    private GestureDetector gestureDetector;
    private int gesture = NO_GESTURE;
    private OnDayClickListener dayClickListener;
    private OnMonthChangedListener monthChangedListener;

    public ExtendedCalendarView(Context context) {
        this(context, null);
    }

    public ExtendedCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    public ExtendedCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        build(context);
    }

    /** Shows the month of the given calendar (the current month when null). */
    public void initWithCalendar(Calendar calendar) {
        month.setTimeInMillis(calendar != null ? calendar.getTimeInMillis() : System.currentTimeMillis());
        month.set(Calendar.DAY_OF_MONTH, 1);
        refreshCalendar();
    }

    /** NO_GESTURE, or LEFT_RIGHT_GESTURE to change month with a horizontal fling. */
    public void setGesture(int gesture) {
        this.gesture = gesture;
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        this.dayClickListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        this.monthChangedListener = listener;
    }

    /** Rebuilds the shown month's days, re-reading which of them have rows in CalendarProvider. */
    public void refreshCalendar() {
        title.setText(capitalize(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime())));
        fillWeekdays();
        cells.clear();
        int blanks = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
        for (int i = 0; i < blanks; i++) cells.add(null);
        int firstJulian = julianDay(month);
        int daysInMonth = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        boolean[] marked = readMarkedDays(firstJulian, daysInMonth);
        for (int d = 1; d <= daysInMonth; d++) {
            Day day = new Day(d, month.get(Calendar.MONTH), month.get(Calendar.YEAR), firstJulian + d - 1);
            day.setHasEvents(marked[d - 1]);
            cells.add(day);
        }
        adapter.notifyDataSetChanged();
    }

    private void build(Context context) {
        setOrientation(VERTICAL);
        month.set(Calendar.DAY_OF_MONTH, 1);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(monthButton(context, "<", "Previous month", -1));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(18);
        header.addView(title, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(monthButton(context, ">", "Next month", 1));
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        weekdays = new LinearLayout(context);
        addView(weekdays, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        grid = new GridView(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                // Full height, so the grid also works inside a ScrollView.
                super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        grid.setNumColumns(7);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Day day = adapter.getItem(position);
                if (day != null && dayClickListener != null) {
                    dayClickListener.onDayClicked(parent, view, position, id, day);
                }
            }
        });
        addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (gesture != LEFT_RIGHT_GESTURE || e1 == null || e2 == null) return false;
                float dx = e2.getX() - e1.getX();
                if (Math.abs(dx) < dp(60) || Math.abs(velocityX) < Math.abs(velocityY)) return false;
                changeMonth(dx < 0 ? 1 : -1);
                return true;
            }
        });
        refreshCalendar();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (gesture == LEFT_RIGHT_GESTURE) gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    private Button monthButton(Context context, String text, String description, final int delta) {
        Button button = new Button(context);
        button.setText(text);
        button.setContentDescription(description);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(delta);
            }
        });
        return button;
    }

    private void changeMonth(int delta) {
        month.add(Calendar.MONTH, delta);
        refreshCalendar();
        if (monthChangedListener != null) {
            monthChangedListener.onMonthChanged((Calendar) month.clone());
        }
    }

    private void fillWeekdays() {
        weekdays.removeAllViews();
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays(); // indexes 1..7
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(getContext());
            name.setText(names[(month.getFirstDayOfWeek() - 1 + i) % 7 + 1]);
            name.setGravity(Gravity.CENTER);
            weekdays.addView(name, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /** marked[i] is true when a provider row covers day i + 1 of the month. */
    private boolean[] readMarkedDays(int firstJulian, int daysInMonth) {
        boolean[] marked = new boolean[daysInMonth];
        if (isInEditMode()) return marked;
        int lastJulian = firstJulian + daysInMonth - 1;
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(CalendarProvider.CONTENT_URI,
                    new String[]{CalendarProvider.START_DAY, CalendarProvider.END_DAY},
                    CalendarProvider.START_DAY + " <= ? AND " + CalendarProvider.END_DAY + " >= ?",
                    new String[]{String.valueOf(lastJulian), String.valueOf(firstJulian)}, null);
            while (cursor != null && cursor.moveToNext()) {
                int from = Math.max(cursor.getInt(0), firstJulian);
                int to = Math.min(cursor.getInt(1), lastJulian);
                for (int j = from; j <= to; j++) marked[j - firstJulian] = true;
            }
        } catch (RuntimeException e) {
            // Provider missing or not registered: show the month unmarked.
        } finally {
            if (cursor != null) cursor.close();
        }
        return marked;
    }

    /** Julian day of the calendar's local date, computed as AddEntriesToCalendarProviderAsyncTask does. */
    @SuppressWarnings("deprecation")
    private static int julianDay(Calendar calendar) {
        Calendar noon = (Calendar) calendar.clone();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        long millis = noon.getTimeInMillis();
        return Time.getJulianDay(millis, TimeZone.getDefault().getOffset(millis) / 1000L);
    }

    private static String capitalize(String text) {
        return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private class DayAdapter extends BaseAdapter {
        @Override
        public int getCount() { return cells.size(); }

        @Override
        public Day getItem(int position) { return cells.get(position); }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public boolean areAllItemsEnabled() { return false; }

        @Override
        public boolean isEnabled(int position) { return cells.get(position) != null; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setMinHeight(dp(40));
            Day day = cells.get(position);
            cell.setText(day == null ? "" : String.valueOf(day.getDay()));
            boolean today = day != null && isToday(day);
            if (day != null && day.hasEvents()) {
                cell.setBackgroundColor(MARKED_BACKGROUND);
                cell.setTextColor(MARKED_TEXT);
                cell.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                cell.setBackgroundColor(today ? TODAY_BACKGROUND : Color.TRANSPARENT);
                cell.setTextColor(Color.DKGRAY);
                cell.setTypeface(today ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
            return cell;
        }

        private boolean isToday(Day day) {
            Calendar now = Calendar.getInstance();
            return day.getDay() == now.get(Calendar.DAY_OF_MONTH) && day.getMonth() == now.get(Calendar.MONTH)
                    && day.getYear() == now.get(Calendar.YEAR);
        }
    }
}
