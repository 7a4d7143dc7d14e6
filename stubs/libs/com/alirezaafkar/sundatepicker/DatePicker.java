// Stand-in for the SunDatePicker library (not served by Maven Central): a small working replacement with only the members this app calls.
// A dialog with three NumberPickers (year, month, day) in the Persian (Solar Hijri) calendar, bounded by the
// min and max dates; OK gives the listener the Persian day, month and year and the matching Gregorian Calendar.
package com.alirezaafkar.sundatepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePicker extends DialogFragment {

    /** Called on OK with the dialog id (always 0 here), the Gregorian date and the Persian day, month, year. */
    public interface DateSetListener {
        void onDateSet(int id, @Nullable Calendar calendar, int day, int month, int year);
    }

    public static class Builder {
        private Calendar minDate;
        private Calendar maxDate;
        private boolean retainInstance;

        public Builder minDate(Calendar minDate) {
            this.minDate = minDate;
            return this;
        }

        public Builder maxDate(Calendar maxDate) {
            this.maxDate = maxDate;
            return this;
        }

        public Builder setRetainInstance(boolean retainInstance) {
            this.retainInstance = retainInstance;
            return this;
        }

        public DatePicker build(DateSetListener listener) {
            DatePicker picker = new DatePicker();
            picker.listener = listener;
            picker.min = minDate == null ? new int[]{1300, 1, 1} : toJalali(minDate);
            picker.max = maxDate == null ? new int[]{1499, 12, 29} : toJalali(maxDate);
            picker.setRetainInstance(retainInstance);
            return picker;
        }
    }

    private DateSetListener listener;
    private int[] min = {1300, 1, 1};
    private int[] max = {1499, 12, 29};
    private NumberPicker yearPicker, monthPicker, dayPicker;

    public DatePicker() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        yearPicker = new NumberPicker(requireContext());
        monthPicker = new NumberPicker(requireContext());
        dayPicker = new NumberPicker(requireContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        row.addView(yearPicker, lp);
        row.addView(monthPicker, new LinearLayout.LayoutParams(lp));
        row.addView(dayPicker, new LinearLayout.LayoutParams(lp));

        // Start on today, kept inside the bounds.
        int[] start = clamp(toJalali(Calendar.getInstance()));
        yearPicker.setMinValue(min[0]);
        yearPicker.setMaxValue(max[0]);
        yearPicker.setValue(start[0]);
        updateRanges(start[1], start[2]);
        yearPicker.setOnValueChangedListener((p, o, n) -> updateRanges(monthPicker.getValue(), dayPicker.getValue()));
        monthPicker.setOnValueChangedListener((p, o, n) -> updateRanges(n, dayPicker.getValue()));

        return new AlertDialog.Builder(requireContext())
                .setView(row)
                .setPositiveButton("تأیید", (d, w) -> onOk())
                .setNegativeButton("انصراف", null)
                .create();
    }

    /** Sets the month and day ranges for the chosen year (and month), keeping the wanted values where allowed. */
    private void updateRanges(int wantedMonth, int wantedDay) {
        int y = yearPicker.getValue();
        int monthMin = y == min[0] ? min[1] : 1;
        int monthMax = y == max[0] ? max[1] : 12;
        setRange(monthPicker, monthMin, monthMax, wantedMonth);
        int m = monthPicker.getValue();
        int dayMin = (y == min[0] && m == min[1]) ? min[2] : 1;
        int dayMax = (y == max[0] && m == max[1]) ? max[2] : monthLength(y, m);
        setRange(dayPicker, dayMin, dayMax, wantedDay);
    }

    private static void setRange(NumberPicker picker, int from, int to, int wanted) {
        picker.setMinValue(Math.min(from, picker.getMaxValue()));
        picker.setMaxValue(to);
        picker.setMinValue(from);
        picker.setValue(Math.max(from, Math.min(to, wanted)));
    }

    private void onOk() {
        int year = yearPicker.getValue();
        int month = monthPicker.getValue();
        int day = dayPicker.getValue();
        if (listener != null) {
            listener.onDateSet(0, toGregorian(year, month, day), day, month, year);
        }
    }

    private int[] clamp(int[] date) {
        if (compare(date, min) < 0) return min.clone();
        if (compare(date, max) > 0) return max.clone();
        return date;
    }

    private static int compare(int[] a, int[] b) {
        for (int i = 0; i < 3; i++) {
            if (a[i] != b[i]) return Integer.compare(a[i], b[i]);
        }
        return 0;
    }

    // ---- Gregorian <-> Persian (Solar Hijri) conversion through day numbers ----
    // Leap years follow the 33-year rule (year y is leap when (25y + 11) mod 33 < 8), which matches the
    // official calendar for the years this app meets. Day numbers are Julian day numbers; Persian
    // day numbers are anchored on 1 Farvardin 1403 = 20 March 2024.

    private static final int[] LEAP_RESIDUES = {1, 5, 9, 13, 17, 22, 26, 30};
    private static final long PERSIAN_EPOCH = gregorianToJdn(2024, 3, 20) - daysBeforePersianYear(1403);

    static boolean isPersianLeap(int year) {
        return Math.floorMod(25L * year + 11, 33) < 8;
    }

    static int monthLength(int year, int month) {
        if (month <= 6) return 31;
        if (month <= 11) return 30;
        return isPersianLeap(year) ? 30 : 29;
    }

    private static long daysBeforePersianYear(int year) {
        long past = year - 1L;
        long cycles = Math.floorDiv(past, 33);
        long rest = Math.floorMod(past, 33);
        long leaps = cycles * 8;
        for (int r : LEAP_RESIDUES) {
            if (r <= rest) leaps++;
        }
        return past * 365 + leaps;
    }

    private static long persianToJdn(int year, int month, int day) {
        int dayOfYear = (month <= 7 ? (month - 1) * 31 : 186 + (month - 7) * 30) + day - 1;
        return PERSIAN_EPOCH + daysBeforePersianYear(year) + dayOfYear;
    }

    private static long gregorianToJdn(int year, int month, int day) {
        long a = (14 - month) / 12;
        long y = year + 4800 - a;
        long m = month + 12 * a - 3;
        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }

    /** Gregorian Calendar -> {year, month, day} in the Persian calendar. */
    static int[] toJalali(Calendar calendar) {
        long jdn = gregorianToJdn(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        int year = (int) ((jdn - PERSIAN_EPOCH) / 365.2422) + 1;
        while (persianToJdn(year + 1, 1, 1) <= jdn) year++;
        while (persianToJdn(year, 1, 1) > jdn) year--;
        int dayOfYear = (int) (jdn - persianToJdn(year, 1, 1));
        if (dayOfYear < 186) {
            return new int[]{year, dayOfYear / 31 + 1, dayOfYear % 31 + 1};
        }
        dayOfYear -= 186;
        return new int[]{year, dayOfYear / 30 + 7, dayOfYear % 30 + 1};
    }

    /** Persian year, month, day -> a Gregorian Calendar at the current time of day. */
    static Calendar toGregorian(int year, int month, int day) {
        long a = persianToJdn(year, month, day) + 32044;
        long b = (4 * a + 3) / 146097;
        long c = a - 146097 * b / 4;
        long d = (4 * c + 3) / 1461;
        long e = c - 1461 * d / 4;
        long m = (5 * e + 2) / 153;
        int gDay = (int) (e - (153 * m + 2) / 5 + 1);
        int gMonth = (int) (m + 3 - 12 * (m / 10));
        int gYear = (int) (100 * b + d - 4800 + m / 10);
        Calendar calendar = Calendar.getInstance();
        calendar.set(gYear, gMonth - 1, gDay);
        return calendar;
    }
}
