/*
 * Lists tariff type names by inflating a new row per position and setting its label. Rows
 * alternate between two background selectors by position parity: even rows (0, 2, …) use the first
 * and odd rows use the second.
 */
package ua.bridera.clientandroie.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ua.bridera.clientandroie.R;

// адаптер для Типов тарифов
public class AdapterArrayListTariffTypes extends ArrayAdapter<String> {

	private Context context;
	private String[] objects;

	public AdapterArrayListTariffTypes(Context context, int resource,
			String[] objects) {
		super(context, resource, objects);
		this.context = context;
		this.objects = objects;
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		View row = LayoutInflater.from(context).inflate(
				R.layout.list_item_tariff_types, parent, false);
		TextView txtName = (TextView) row.findViewById(R.id.txt_name);
		txtName.setText(objects[pos]);
		row.setBackgroundResource((pos % 2 == 0) ? R.drawable.selector_list1
				: R.drawable.selector_list2);
		return row;
	}

}
