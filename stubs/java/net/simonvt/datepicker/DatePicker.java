/*
 * Stand-in for the back-ported DatePicker (net.simonvt.datepicker) because no package registry
 * serves that library. It is a FrameLayout that you can inflate from XML (di_date_picker). It
 * holds a platform android.widget.DatePicker and passes the calls DialogDatePicker makes on to it.
 */
package net.simonvt.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

public class DatePicker extends FrameLayout {

    private final android.widget.DatePicker picker;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new android.widget.DatePicker(context);
        addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @SuppressWarnings("deprecation")
    public void setCalendarViewShown(boolean shown) {
        // On Android 5.0 and later the platform picker's default calendar mode ignores this call,
        // while the back-ported picker shows or hides its calendar.
        picker.setCalendarViewShown(shown);
    }

    /** month is 0-based, as in java.util.Calendar. */
    public void updateDate(int year, int month, int dayOfMonth) {
        picker.updateDate(year, month, dayOfMonth);
    }

    public int getYear() {
        return picker.getYear();
    }

    /** 0-based, as in java.util.Calendar. */
    public int getMonth() {
        return picker.getMonth();
    }

    public int getDayOfMonth() {
        return picker.getDayOfMonth();
    }
}
