/*
 * Builds the rows of a six-item main menu from a string array. getView inflates a new row for each
 * position, sets the label and picks an icon by position alone, so the order of the labels must
 * match the switch. Positions 0, 3 and 4 also show an extra button whose click goes to the
 * InterfaceExtra callback given to the constructor. Position 5 reads the unread notification count
 * from UtilDb each time the row is drawn.
 */
package ua.bridera.clientandroie.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.utils.InterfaceExtra;
import ua.bridera.clientandroie.utils.UtilDb;

// адаптер для главного Меню
public class AdapterArrayListMenu extends ArrayAdapter<String> {

	private Context context;
	private String[] objects;
	/**
	 * Receives clicks on the extra buttons, which only rows 0, 3 and 4 wire up.
	 */
	private InterfaceExtra interfaceExtra;
	

	public AdapterArrayListMenu(Context context, int resource, String[] objects, InterfaceExtra interfaceExtra) {
		super(context, resource, objects);
		this.context = context;
		this.objects = objects;
		this.interfaceExtra = interfaceExtra;
	}


	/**
	 * Ignores convertView and inflates a new row on every call, so each row starts from the
	 * layout's own visibility for the button, divider and count. Each case then sets the ones it
	 * needs.
	 */
	public View getView(final int pos, View convertView, ViewGroup parent) {
		View row = LayoutInflater.from(context).inflate(
				R.layout.list_item_menu, parent, false);

		TextView txtName = (TextView) row.findViewById(R.id.txt_name);
		txtName.setText(objects[pos]);
		TextView txtCount = (TextView) row.findViewById(R.id.txt_count);

		ImageView imgType = (ImageView) row.findViewById(R.id.img_type);
		ImageButton imgBtnExtra = (ImageButton) row.findViewById(R.id.btn_extra);
		// Keeps the image button from taking focus, so a tap elsewhere on the row still reaches
		// the list as an item click.
		imgBtnExtra.setFocusable(false);
		LinearLayout llExtraDivider = (LinearLayout) row.findViewById(R.id.extra_divider);
		
		switch (pos) {
		case 0:
			imgType.setImageResource(R.drawable.ic_action_service_list);
			imgBtnExtra.setVisibility(View.VISIBLE);
			llExtraDivider.setVisibility(View.VISIBLE);
			
			imgBtnExtra.setImageResource(R.drawable.ic_action_qr);
			imgBtnExtra.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					interfaceExtra.makeExtraQR();
				}
			});
			txtCount.setVisibility(View.GONE);
			break;
		case 1:
			imgType.setImageResource(R.drawable.ic_action_template);
			imgBtnExtra.setVisibility(View.GONE);
			llExtraDivider.setVisibility(View.GONE);
			txtCount.setVisibility(View.GONE);
			break;
		case 2:
			imgType.setImageResource(R.drawable.ic_action_uah);
			imgBtnExtra.setVisibility(View.GONE);
			llExtraDivider.setVisibility(View.GONE);
			txtCount.setVisibility(View.GONE);
			break;
		case 3:
			imgType.setImageResource(R.drawable.ic_action_reports);
			imgBtnExtra.setVisibility(View.VISIBLE);
			llExtraDivider.setVisibility(View.VISIBLE);
			imgBtnExtra.setImageResource(R.drawable.ic_action_extra_last_operation);
			imgBtnExtra.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					interfaceExtra.makeExtraLastOperation();
				}
			});
			txtCount.setVisibility(View.GONE);
			break;
		case 4:
			imgType.setImageResource(R.drawable.ic_action_terminal);
			imgBtnExtra.setVisibility(View.VISIBLE);
			llExtraDivider.setVisibility(View.VISIBLE);
			
			imgBtnExtra.setImageResource(R.drawable.ic_action_extra_my_location);
			imgBtnExtra.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					interfaceExtra.makeExtraMyLocation();
				}
			});
			txtCount.setVisibility(View.GONE);
			break;
		case 5:
			imgType.setImageResource(R.drawable.ic_action_notifications);
			imgBtnExtra.setVisibility(View.GONE);
			llExtraDivider.setVisibility(View.GONE);
			// The count is queried again each time this row is bound, so it is refreshed whenever
			// the list redraws. For example, 3 unread shows "3" in the badge, and 0 hides the
			// badge.
			UtilDb utilDb = new UtilDb(context);
			int countNotifications = utilDb.getNotificationUnreadCount();

			if (countNotifications != 0) {
				txtCount.setVisibility(View.VISIBLE);
				txtCount.setText(""+countNotifications);
			} else {
				txtCount.setVisibility(View.GONE);
			}
			
			break;
		// Positions past 5 get only their label and keep the layout's default icon, button and
		// count.
		default:
			break;
		}
		return row;
	}
}
