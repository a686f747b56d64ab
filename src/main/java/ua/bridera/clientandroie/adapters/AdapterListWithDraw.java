/*
 * Lists withdrawal methods from a cursor. newView inflates a row and caches its views in a
 * ViewHolder tag. bindView shows the describtion and, through setTextOrHide, hides each of
 * details, comm_main and comm_light when it is null or empty. It then loads the logo PNG named by
 * the icon column and falls back to a placeholder.
 */
package ua.bridera.clientandroie.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import ua.bridera.clientandroie.R;

/**
 * Cursor adapter for the ways to withdraw money from a wallet (DialogWithdraw): logo, description,
 * commission details and the commission.
 */
public class AdapterListWithDraw extends CursorAdapter {

	public AdapterListWithDraw(Context context) {
		super(context, null, true);
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.list_item_withdraw, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.txtName = (TextView) v.findViewById(R.id.txt_name);
		holder.txtComment = (TextView) v.findViewById(R.id.txt_comment);
		holder.txtCommMain = (TextView) v.findViewById(R.id.txt_comm_main);
		holder.txtCommLight = (TextView) v.findViewById(R.id.txt_comm_light);
		holder.imgLogo = (ImageView) v.findViewById(R.id.img_logo);
		v.setTag(holder);
		return v;
	}

	public void bindView(View v, Context context, Cursor cur) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if (cur != null) {
			holder.txtName.setText(cur.getString(cur.getColumnIndex("describtion")));
			setTextOrHide(holder.txtComment, cur.getString(cur.getColumnIndex("details")));
			setTextOrHide(holder.txtCommMain, cur.getString(cur.getColumnIndex("comm_main")));
			setTextOrHide(holder.txtCommLight, cur.getString(cur.getColumnIndex("comm_light")));

			// The image is decoded from the app's images folder on each bind; when there is no
			// file for the icon name, the empty logo is shown.
			File imgFile = new File("/data/data/ua.bridera.clientandroie/images/"
					+ cur.getString(cur.getColumnIndex("icon")) + ".png");
			if (imgFile.exists()) {
				holder.imgLogo.setImageBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
			} else {
				holder.imgLogo.setImageResource(R.drawable.ic_logo_empty);
			}

			// Striped by even or odd cursor position.
			v.setBackgroundResource((cur.getPosition() % 2 == 0) ? R.drawable.selector_list1
					: R.drawable.selector_list2);
		}
	}

	/**
	 * Sets the visibility both ways, because recycled rows keep whatever visibility the previous
	 * binding left. Both null and "" count as empty, so a method with no details shows only its
	 * name.
	 */
	private void setTextOrHide(TextView txt, String text) {
		if (text != null && !text.equals("")) {
			txt.setVisibility(View.VISIBLE);
			txt.setText(text);
		} else {
			txt.setVisibility(View.GONE);
		}
	}

	private class ViewHolder {
		TextView txtName;
		TextView txtComment;
		TextView txtCommMain;
		TextView txtCommLight;
		ImageView imgLogo;
	}

}
