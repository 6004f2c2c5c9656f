/*
 * Builds three WheelViews in the host layout and keeps selectedDate in step with them. Each
 * wheel's changing listener calls updateSelectedDate. That method rebuilds the date from the year
 * and month wheels, resizes the day wheel to that month, and only then sets the day. Only the
 * wheels are added to the host; this View itself draws nothing.
 */
package com.pribenor.changoapp.ui;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Date picker made of day, month and year wheels, which replace whatever the given host layout holds
 * (the profile makes a new picker for each reply in the same host).
 * Years run from 100 years ago to this year. getSelectedDate follows the wheels.
 */
public class DatePickerDailog extends View {
    private static final int YEARS = 100;
    private final Calendar selectedDate;
    private final int firstYear;
    private final WheelView dayWheel;
    private final WheelView monthWheel;
    private final WheelView yearWheel;
    private final ItemsAdapter dayAdapter;

    public DatePickerDailog(Context context, Calendar calendar, LinearLayout host) {
        super(context);
        // Cloned so the wheels change a private copy and not the caller's calendar.
        // getSelectedDate returns this copy itself, and later wheel moves keep changing it.
        selectedDate = (Calendar) calendar.clone();
        // If the current year is Y, the year wheel runs from Y - 100 to Y, which is YEARS + 1
        // items.
        firstYear = Calendar.getInstance().get(Calendar.YEAR) - YEARS;
        host.removeAllViews();
        // The day wheel starts with the number of days in the given month; index i shows day i +
        // 1.
        dayAdapter = new ItemsAdapter(context, null, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayWheel = addWheel(host, dayAdapter, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        monthWheel = addWheel(host, new ItemsAdapter(context, new DateFormatSymbols().getShortMonths(), 0, 12),
                calendar.get(Calendar.MONTH));
        // A calendar year before firstYear gives a negative index, which setCurrentItem clamps to
        // 0.
        yearWheel = addWheel(host, new ItemsAdapter(context, null, firstYear, YEARS + 1), calendar.get(Calendar.YEAR) - firstYear);
        updateSelectedDate();
    }

    private WheelView addWheel(LinearLayout host, ItemsAdapter adapter, int current) {
        WheelView wheel = new WheelView(getContext());
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(current);
        wheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheelView, int oldValue, int newValue) {
                updateSelectedDate();
            }
        });
        // Set on every call, so the host always lays the wheels out side by side. Width 0 with
        // weight 1 gives the three wheels equal widths.
        host.setOrientation(LinearLayout.HORIZONTAL);
        host.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    // The day wheel gets as many days as the chosen month has.
    private void updateSelectedDate() {
        // The day is set to 1 first, so changing the month cannot roll over. Day 31 left in place
        // with February chosen would be resolved as a day in March.
        selectedDate.set(Calendar.DAY_OF_MONTH, 1);
        selectedDate.set(Calendar.YEAR, firstYear + yearWheel.getCurrentItem());
        selectedDate.set(Calendar.MONTH, monthWheel.getCurrentItem());
        // setCount notifies the day wheel, and its observer clamps the current index. Day 31
        // (index 30) followed by picking a 28-day February becomes index 27, which is day 28.
        dayAdapter.setCount(selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Read after setCount, so the day index already fits the month's length.
        selectedDate.set(Calendar.DAY_OF_MONTH, dayWheel.getCurrentItem() + 1);
    }

    public Calendar getSelectedDate() {
        return selectedDate;
    }

    /** Shows labels when given, otherwise the numbers first, first + 1, ... */
    private static class ItemsAdapter extends AbstractWheelTextAdapter {
        private final String[] labels;
        private final int first;
        private int count;

        ItemsAdapter(Context context, String[] labels, int first, int count) {
            super(context);
            this.labels = labels;
            this.first = first;
            this.count = count;
        }

        void setCount(int count) {
            this.count = count;
            notifyDataChangedEvent();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Labels are indexed directly, so index 0 on the month wheel is the first short month
            // name, which matches Calendar.MONTH numbering.
            return labels != null ? labels[index] : Integer.toString(first + index);
        }

        public int getItemsCount() {
            return count;
        }
    }
}
