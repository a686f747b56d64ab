/*
 * Fills a main-menu list with one row per string in the array. It inflates a new row from its own
 * layout on each call and sets only the label, with no icons, buttons or counts.
 */
package ua.bridera.clientandroie.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ua.bridera.clientandroie.R;

// адаптер для главного Меню
public class AdapterArrayListMenuFirstFragment extends ArrayAdapter<String> {

	private Context context;
	private String[] objects;
	

	public AdapterArrayListMenuFirstFragment(Context context, int resource, String[] objects) {
		super(context, resource, objects);
		this.context = context;
		this.objects = objects;
	}


	/**
	 * The row comes only from objects[pos]; convertView is not reused.
	 */
	public View getView(final int pos, View convertView, ViewGroup parent) {
		View row = LayoutInflater.from(context).inflate(
				R.layout.list_item_menu_first_fragment, parent, false);

		TextView txtName = (TextView) row.findViewById(R.id.txt_name);
		txtName.setText(objects[pos]);
		
		return row;
	}
}
