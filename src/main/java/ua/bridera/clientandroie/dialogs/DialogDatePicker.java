/*
 * Shows a date picker with its calendar view hidden, preset from the day, month and year extras of
 * the launching intent, or from the matching part of tomorrow's date for any that are missing.
 * Pressing OK packs the picked date into a result intent under the same three keys, sets it under
 * the RC_DATE_PICKER result code and closes the screen.
 */
package ua.bridera.clientandroie.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import java.util.Calendar;

import net.simonvt.datepicker.DatePicker;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.BasicActivity;

public class DialogDatePicker extends BasicActivity {
    private DatePicker datePicker;

    @Override
    protected String getScreenName() {
        return "Выбор даты оповещения";
    }

    @Override
    public void menuInflate(Menu menu) {/** don`t need menu */}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.di_date_picker);
        ((TextView) findViewById(R.id.dialog_title)).setText("Выбор даты");
        datePicker = (DatePicker)findViewById(R.id.datePicker);
        datePicker.setCalendarViewShown(false);
        Calendar cal = Calendar.getInstance();
        // Each default is taken from this shifted calendar, so on 31 December the defaults roll
        // over to 1 January of the next year.
        cal.add(Calendar.DAY_OF_YEAR, 1); //start from next day
        int day = getIntent().getIntExtra("day", cal.get(Calendar.DAY_OF_MONTH));
        // The incoming month goes to updateDate unchanged, so it is read in the zero-based form
        // that Calendar uses.
        int month = getIntent().getIntExtra("month", cal.get(Calendar.MONTH));
        int year = getIntent().getIntExtra("year", cal.get(Calendar.YEAR));
        datePicker.updateDate(year, month, day);

        Button btnOk = (Button)findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	Bundle bundle = new Bundle();
                bundle.putInt("year", datePicker.getYear());
                // The month sent back is one-based: a date in March, which the picker reports as
                // month 2, is returned as 3.
                bundle.putInt("month", datePicker.getMonth()+1);
                bundle.putInt("day", datePicker.getDayOfMonth());
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(ConstIntents.RC_DATE_PICKER, intent);
                finish();
            }
        });
    }
}
