// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview is not served by the registry), written
// from the app's calls.
package com.bigkoo.pickerview.view;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Picks a date and time on up to six wheels (year, month, day, hour, minute, second; PickerOptions.type says
 * which are shown) within the range of PickerOptions.startDate..endDate. Each wheel offers only the values
 * that stay in the range given the wheels before it, and the day wheel only the days of the chosen month.
 * Submit passes the chosen date to the OnTimeSelectListener.
 */
public class TimePickerView extends BasePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    /**
     * Always these labels; the library takes them from the builder's setLabel.
     */
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};
    private static final String[] ID_NAMES = {"year", "month", "day", "hour", "min", "second"};

    private final WheelView[] wheels = new WheelView[FIELDS.length];
    /** The value of each wheel's first item. */
    private final int[] firstValues = new int[FIELDS.length];
    private final Calendar startDate;
    private final Calendar endDate;

    public TimePickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
        startDate = pickerOptions.startDate != null ? pickerOptions.startDate : dateOf(1900, 0, 1, 0, 0, 0);
        endDate = pickerOptions.endDate != null ? pickerOptions.endDate : dateOf(2100, 11, 31, 23, 59, 59);
        for (int i = 0; i < FIELDS.length; i++) {
            final int level = i;
            wheels[i] = addWheel();
            wheels[i].setLabel(LABELS[i]);
            // Never cyclic here; the library follows the builder's isCyclic.
            wheels[i].setCyclic(false);
            setIdByName(wheels[i], ID_NAMES[i]);
            wheels[i].setVisibility(pickerOptions.type[i] ? WheelView.VISIBLE : WheelView.GONE);
            wheels[i].setOnItemSelectedListener(index -> updateWheels(level + 1, getCalendar()));
        }
        Calendar date = (Calendar) (pickerOptions.date != null ? pickerOptions.date : Calendar.getInstance()).clone();
        updateWheels(0, date);
    }

    /**
     * Refills the wheels from the given level on so that they offer what the range allows, and selects the
     * values of date there (or the nearest allowed ones).
     */
    private void updateWheels(int fromLevel, Calendar date) {
        if (date.before(startDate)) {
            date = (Calendar) startDate.clone();
        } else if (date.after(endDate)) {
            date = (Calendar) endDate.clone();
        }
        int[] wanted = new int[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            wanted[i] = date.get(FIELDS[i]);
        }
        // filled in field by field, so that its day is still the 1st while the month's length is asked
        Calendar chosen = Calendar.getInstance();
        chosen.clear();
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            int min = atStart ? startDate.get(field) : chosen.getActualMinimum(field);
            int max = atEnd ? endDate.get(field) : chosen.getActualMaximum(field);
            int value = Math.max(min, Math.min(max, wanted[i]));
            chosen.set(field, value);
            if (i >= fromLevel) {
                List<Integer> values = new ArrayList<>();
                for (int v = min; v <= max; v++) {
                    values.add(field == Calendar.MONTH ? v + 1 : v);
                }
                firstValues[i] = min;
                wheels[i].setAdapter(new ArrayWheelAdapter<>(values));
                wheels[i].setCurrentItem(value - min);
            }
            atStart = atStart && value == startDate.get(field);
            atEnd = atEnd && value == endDate.get(field);
        }
    }

    /** The date the wheels show. */
    private Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        for (int i = 0; i < FIELDS.length; i++) {
            if (FIELDS[i] == Calendar.DAY_OF_MONTH) {
                calendar.set(FIELDS[i], 1);
                // the day may not exist in the month now chosen: take the month's last then
                int day = firstValues[i] + wheels[i].getCurrentItem();
                calendar.set(FIELDS[i], Math.min(day, calendar.getActualMaximum(FIELDS[i])));
            } else {
                calendar.set(FIELDS[i], firstValues[i] + wheels[i].getCurrentItem());
            }
        }
        return calendar;
    }

    @Override
    public void returnData() {
        if (mPickerOptions.timeSelectListener != null) {
            Date date = getCalendar().getTime();
            // The view passed on is always null here; the library passes the view given to
            // show(View).
            mPickerOptions.timeSelectListener.onTimeSelect(date, null);
        }
    }

    private static Calendar dateOf(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return calendar;
    }
}
