/*
 * Shows a list of Man entries, one new row per position, with the entry's name and phone number.
 * Rows alternate between two background selectors by position parity. getView reads the same
 * ArrayList that was handed to the superclass.
 */
package ua.bridera.clientandroie.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.multyfields.Man;

public class AdapterListMans extends ArrayAdapter<Man> {

	private Context context;
	private ArrayList<Man> arrayList;

	public AdapterListMans(Context context, ArrayList<Man> arrayList) {
		// The 1 reaches the superclass as a layout resource id, but getView inflates list_item_man
		// instead.
		super(context, 1, arrayList);
		this.context = context;
		this.arrayList = arrayList;
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		View row = LayoutInflater.from(context).inflate(R.layout.list_item_man, parent, false);
		TextView txtName = (TextView) row.findViewById(R.id.txt_name);
		TextView txtAccounts = (TextView) row.findViewById(R.id.txt_accounts);
		txtName.setText(arrayList.get(pos).name);
		// The second text view shows the phone field.
		txtAccounts.setText(arrayList.get(pos).phone);
		row.setBackgroundResource((pos % 2 == 0) ? R.drawable.selector_list1 : R.drawable.selector_list2);
		return row;
	}
}
