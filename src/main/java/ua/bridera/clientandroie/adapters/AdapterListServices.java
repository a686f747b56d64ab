/*
 * Renders each service row and handles the favourite star. bindView fills the views and copies
 * short_name and favor into the holder, and hides the star for rows without a short name. A star
 * click flips favor in the preferences and in the database. It then updates the row at once and
 * asks both services loaders, if present, to reload, so the list follows the database. The row's
 * image comes from the images directory, with a placeholder when the file is missing.
 */
package ua.bridera.clientandroie.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.utils.UtilDb;
import ua.bridera.clientandroie.utils.UtilPref;

/**
 * Cursor adapter for the services list (FrServices, ActServicesSub). Each row shows the provider
 * logo, caption and parent caption, a zero-commission mark and a favourite star that toggles the
 * service in and out of the favourites.
 */
public class AdapterListServices extends CursorAdapter {

	// Loader ids of the screens that show this list: 13 FrServices, 14 ActServicesSub. Both live
	// on the activity's LoaderManager.
	private static final int[] SERVICES_LOADERS = { 13, 14 };

	/**
	 * reloadList does anything only when this context is a FragmentActivity; UtilPref and UtilDb
	 * are also built from it.
	 */
	private Context context;

	public AdapterListServices(Context context) {
		super(context, null, true);
		this.context = context;
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.list_item_services, parent, false);
		final ViewHolder holder = new ViewHolder();
		holder.txtName = (TextView) v.findViewById(R.id.txt_name);
		holder.txtComment = (TextView) v.findViewById(R.id.txt_comment);
		holder.imgLogo = (ImageView) v.findViewById(R.id.img_logo);
		holder.imgCommission = (ImageView) v.findViewById(R.id.img_commission);
		holder.btnFavor = (ImageButton) v.findViewById(R.id.btn_favor);
		// Without this the button would take the focus and the list would get no row clicks.
		holder.btnFavor.setFocusable(false);
		holder.btnFavor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The holder carries the service bound last, so a reused row toggles its own one.
				int favor = (holder.favor > 0) ? 0 : 1;
				// The preference survives menu reloads (UtilDb.loadFavorFromPref replays it), the
				// database row is what the list and the favourites category read.
				new UtilPref(AdapterListServices.this.context).setServiceFavorOrNot(holder.shortName, favor);
				// The database is keyed by the lower-cased short name, while the preference gets
				// it as bound. shortName is non-null here, because bindView hides the button
				// otherwise.
				new UtilDb(AdapterListServices.this.context).updateServicesFavor(holder.shortName.toLowerCase(), favor);
				// The holder and the star change at once, before the reloaded cursor rebinds the
				// row.
				holder.favor = favor;
				setFavor(holder);
				reloadList();
			}
		});
		v.setTag(holder);
		return v;
	}

	public void bindView(View v, Context context, Cursor cur) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if (cur != null) {
			holder.txtName.setText(cur.getString(cur.getColumnIndex("caption")));
			String parentCaption = cur.getString(cur.getColumnIndex("parent_caption"));
			if (parentCaption != null && !parentCaption.equals("")) {
				holder.txtComment.setVisibility(View.VISIBLE);
				holder.txtComment.setText(parentCaption);
			} else {
				holder.txtComment.setVisibility(View.GONE);
			}

			File imgFile = new File("/data/data/ua.bridera.clientandroie/images/"
					+ cur.getString(cur.getColumnIndex("icon")) + ".png");
			// As in the payment history, the icon column names a PNG in the images directory, and
			// the placeholder covers a missing file on a recycled row.
			if (imgFile.exists()) {
				holder.imgLogo.setImageBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
			} else {
				holder.imgLogo.setImageResource(R.drawable.ic_logo_empty);
			}

			// commission_null=1 is a service paid without commission (the filter of category -2).
			if (cur.getInt(cur.getColumnIndex("commission_null")) == 1) {
				holder.imgCommission.setVisibility(View.VISIBLE);
				holder.imgCommission.setImageResource(R.drawable.ic_commission);
			} else {
				holder.imgCommission.setVisibility(View.GONE);
			}

			// A row without a short name (a submenu, for instance) can't be stored as a favourite.
			holder.shortName = cur.getString(cur.getColumnIndex("short_name"));
			// favor is kept in the holder so the next click can flip it without querying.
			holder.favor = cur.getInt(cur.getColumnIndex("favor"));
			holder.btnFavor.setVisibility(holder.shortName != null && !holder.shortName.equals("")
					? View.VISIBLE : View.GONE);
			setFavor(holder);

			v.setBackgroundResource((cur.getPosition() % 2 == 0) ? R.drawable.selector_list1
					: R.drawable.selector_list2);
		}
	}

	/**
	 * A favourite shows the bright star, any other service a faint one.
	 */
	private void setFavor(ViewHolder holder) {
		// Both states use the same drawable; only the alpha differs: 255 is opaque and 60 is
		// faint.
		holder.btnFavor.setImageResource(R.drawable.ic_bookmark_bright);
		holder.btnFavor.setImageAlpha(holder.favor > 0 ? 255 : 60);
	}

	/**
	 * Asks the screen's loader to query again, so the list (and, in the favourites category, the
	 * set of rows and the count) follows the database. The new cursor arrives in the screen's own
	 * onLoadFinished.
	 */
	private void reloadList() {
		if (context instanceof FragmentActivity) {
			LoaderManager loaderManager = ((FragmentActivity) context).getSupportLoaderManager();
			for (int id : SERVICES_LOADERS) {
				// getLoader gives null for an id not started on this activity, so only the screens
				// actually shown reload.
				Loader<Cursor> loader = loaderManager.getLoader(id);
				if (loader != null) {
					// A started loader reloads at once; a stopped one is marked as changed and
					// reloads when it starts again.
					loader.onContentChanged();
				}
			}
		}
	}

	private class ViewHolder {
		TextView txtName;
		TextView txtComment;
		ImageView imgLogo;
		ImageView imgCommission;
		ImageButton btnFavor;
		String shortName;
		int favor;
	}

}
