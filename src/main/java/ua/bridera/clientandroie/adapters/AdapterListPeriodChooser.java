/*
 * Binds the fixed period rows and marks the one decoded from the template's period string in the
 * constructor. Only row 4 shows the day-count field, and it is prefilled from that string once.
 * Touch handling switches the field's focusability, so typing goes to the field while a tap
 * elsewhere selects the row. The dialog reads the field back through its tag.
 */
package ua.bridera.clientandroie.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import ua.bridera.clientandroie.R;

/**
 * Cursor adapter for the reminder periods (DialogPeriodChooser). Rows 0 to 4 of period_chooser are
 * singly, daily, weekly, monthly and every N days; the row of the template's current period is
 * marked. Row 4 holds the day count, an EditText found by the dialog through its tag, the Integer
 * R.id.idEdtNumber, and prefilled with N from "everyDayN".
 */
public class AdapterListPeriodChooser extends CursorAdapter implements
		View.OnTouchListener {

	/**
	 * The row index (0 to 4) that bindView marks as checked.
	 */
	private int currentPosition;
	/**
	 * The N text for row 4; it stays empty unless the period is "everyDay" followed by characters.
	 */
	private String numberOfDays = "";

	public AdapterListPeriodChooser(Context context, String notifyPeriod) {
		super(context, null, true);
		// Positions follow the dialog's switch. A missing or unknown period counts as singly, as
		// ActTemplateEdit stores it.
		if (notifyPeriod == null) {
			currentPosition = 0;
		} else if (notifyPeriod.equals("daily")) {
			currentPosition = 1;
		} else if (notifyPeriod.equals("weekly")) {
			currentPosition = 2;
		} else if (notifyPeriod.equals("monthly")) {
			currentPosition = 3;
		} else if (notifyPeriod.length() > 8 && notifyPeriod.substring(0, 8).equals("everyDay")) {
			currentPosition = 4;
			numberOfDays = notifyPeriod.substring(8, notifyPeriod.length());
		} else {
			currentPosition = 0;
		}
	}

	// As in AdapterListCards: a touch on the EditText makes it focusable for typing, a touch on
	// the rest of the row makes it unfocusable again, so the row click reaches the list.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v instanceof EditText) {
			EditText editText = (EditText) v;
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
		} else {
			// For a row, the listener is on the row view, whose tag is the holder set in newView.
			ViewHolder holder = (ViewHolder) v.getTag();
			holder.edtNumber.setFocusable(false);
			holder.edtNumber.setFocusableInTouchMode(false);
		}
		// Returning false lets the touch continue to the normal focus and click handling.
		return false;
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.list_item_period_chooser, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.txtName = (TextView) v.findViewById(R.id.txt_name);
		holder.rbSelected = (RadioButton) v.findViewById(R.id.rb_selected);
		holder.llNumber = (LinearLayout) v.findViewById(R.id.ll_number);
		holder.edtNumber = (EditText) v.findViewById(R.id.edt_number);
		// The tag value (not a key) is what DialogPeriodChooser looks up with findViewWithTag.
		holder.edtNumber.setTag(R.id.idEdtNumber);
		holder.edtNumber.setOnTouchListener(this);
		// The listener is also on the row, so a tap outside the field takes the field's
		// focusability away again.
		v.setOnTouchListener(this);
		v.setTag(holder);
		return v;
	}

	public void bindView(View v, Context context, Cursor cur) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if (cur != null) {
			int pos = cur.getPosition();
			holder.txtName.setText(cur.getString(cur.getColumnIndex("name")));
			holder.rbSelected.setChecked(pos == currentPosition);
			// Only position 4 shows the field; other rows hide it, because a recycled row view may
			// have shown it before.
			if (pos == 4) {
				holder.llNumber.setVisibility(View.VISIBLE);
				// Prefilled once, so a rebind keeps what the user typed.
				if (holder.edtNumber.getText().toString().equals("")) {
					holder.edtNumber.setText(numberOfDays);
				}
			} else {
				holder.llNumber.setVisibility(View.GONE);
			}
			// Even positions use selector_list1 and odd positions selector_list2.
			v.setBackgroundResource((pos % 2 == 0) ? R.drawable.selector_list1
					: R.drawable.selector_list2);
		}
	}

	private class ViewHolder {
		TextView txtName;
		RadioButton rbSelected;
		LinearLayout llNumber;
		EditText edtNumber;
	}

}
