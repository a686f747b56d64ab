/*
 * Draws the rows of small action menus, each showing a label and an icon. The icon is chosen from
 * two keys: the whoseMenu value passed in and the row position. Menu 1 changes its mapping with
 * the array size, menu 2 covers seven positions and menu 3 covers two. Any other menu value or
 * position keeps the layout's default icon.
 */
package ua.bridera.clientandroie.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ua.bridera.clientandroie.R;

public class AdapterArrayListMenuWallets extends ArrayAdapter<String> {

	private Context context;
	private String[] objects;
	/**
	 * Selects which icon set applies. The same value also reaches the superclass as its layout
	 * resource id, but getView always inflates its own layout.
	 */
	private int whoseMenu;


	public AdapterArrayListMenuWallets(Context context, int whoseMenu, String[] objects) {
		super(context, whoseMenu, objects);
		this.context = context;
		this.whoseMenu = whoseMenu;
		this.objects = objects;
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		View row = LayoutInflater.from(context).inflate(
				R.layout.list_item_menu_wallets_cards_templates, parent, false);
		TextView txtName = (TextView) row.findViewById(R.id.txt_name);
		txtName.setText(objects[pos]);
		ImageView imgType = (ImageView) row.findViewById(R.id.img_type);

		switch (whoseMenu) {
		case 1:
			// With a single label, menu 1 holds only the remove action, so position 0 gets the
			// remove icon instead of the pay icon.
			if (objects.length > 1) {
				switch (pos) {
				case 0:
					imgType.setImageResource(R.drawable.ic_action_pay);
					break;
				case 1:
					imgType.setImageResource(R.drawable.ic_action_rename);
					break;
				case 2:
					imgType.setImageResource(R.drawable.ic_action_remove);
					break;
				default:
					break;
				}
			} else {
				switch (pos) {
				case 0:
					imgType.setImageResource(R.drawable.ic_action_remove);
					break;
				default:
					break;
				}
			}
			break;
		case 2:
			switch (pos) {
			case 0:
				imgType.setImageResource(R.drawable.ic_action_add_card);
				break;
			case 1:
				imgType.setImageResource(R.drawable.ic_action_add_terminal);
				break;
			// Positions 2 and 3 show the same translate icon.
			case 2:
				imgType.setImageResource(R.drawable.ic_action_translate);
				break;
			case 3:
				imgType.setImageResource(R.drawable.ic_action_translate);
				break;
			case 4:
				imgType.setImageResource(R.drawable.ic_action_withdraw);
				break;
			case 5:
				imgType.setImageResource(R.drawable.ic_action_rename);
				break;
			case 6:
				imgType.setImageResource(R.drawable.ic_action_history);
				break;
			default:
				break;
			}
			break;
		case 3:
			switch (pos) {
			case 0:
				imgType.setImageResource(R.drawable.ic_action_rename);
				break;
			case 1:
				imgType.setImageResource(R.drawable.ic_action_remove);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return row;
	}
}
