package ua.bridera.clientandroie.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ua.bridera.clientandroie.R;

/**
 * The "every N days" row holds the day count that DialogPeriodChooser finds by the tag value
 * R.id.idEdtNumber, prefilled from "everyDayN"; the current period is marked.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterListPeriodChooserTest {

	private final ContextThemeWrapper context = new ContextThemeWrapper(
			RuntimeEnvironment.getApplication(), android.R.style.Theme_Holo_Light);

	private MatrixCursor periods() {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "name", "selected" });
		cursor.addRow(new Object[] { 1, "Однократно", 0 });
		cursor.addRow(new Object[] { 2, "Ежедневно", 0 });
		cursor.addRow(new Object[] { 3, "Еженедельно", 0 });
		cursor.addRow(new Object[] { 4, "Ежемесячно", 0 });
		cursor.addRow(new Object[] { 5, "Каждые", 0 });
		return cursor;
	}

	@Test
	public void everyDayRowHoldsTaggedDayCountPrefilledFromPeriod() {
		AdapterListPeriodChooser adapter = new AdapterListPeriodChooser(context, "everyDay5");
		MatrixCursor cursor = periods();
		adapter.swapCursor(cursor);
		ListView parent = new ListView(context);

		View row4 = adapter.getView(4, null, parent);
		// As DialogPeriodChooser looks it up in the clicked row.
		EditText edt = (EditText) row4.findViewWithTag(R.id.idEdtNumber);
		assertEquals("5", edt.getText().toString());
		assertEquals(View.VISIBLE, row4.findViewById(R.id.ll_number).getVisibility());
		assertTrue(((RadioButton) row4.findViewById(R.id.rb_selected)).isChecked());
		// Nothing in the row may take the focus, or the list would not get the row click.
		assertFalse(row4.hasFocusable());

		View row1 = adapter.getView(1, null, parent);
		assertFalse(((RadioButton) row1.findViewById(R.id.rb_selected)).isChecked());
		assertEquals(View.GONE, row1.findViewById(R.id.ll_number).getVisibility());
		cursor.close();
	}

	@Test
	public void otherPeriodIsMarkedAndDayCountStartsEmpty() {
		AdapterListPeriodChooser adapter = new AdapterListPeriodChooser(context, "weekly");
		MatrixCursor cursor = periods();
		adapter.swapCursor(cursor);
		ListView parent = new ListView(context);

		assertTrue(((RadioButton) adapter.getView(2, null, parent).findViewById(R.id.rb_selected)).isChecked());
		View row4 = adapter.getView(4, null, parent);
		assertFalse(((RadioButton) row4.findViewById(R.id.rb_selected)).isChecked());
		assertEquals("", ((EditText) row4.findViewWithTag(R.id.idEdtNumber)).getText().toString());
		cursor.close();
	}
}
