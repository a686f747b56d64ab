/*
 * Shows stored notifications from a cursor loader and opens one when it is tapped. The load runs
 * under ID 20 on the activity's loader manager, so that ID is shared with every other loader of
 * the activity. It is restarted on view creation and by resumeFr, updatedNotifications and
 * onNotificationInvalid. Each finished load swaps the adapter's cursor and asks ActPrivateOffice
 * to refill its sliding menu. A tap opens the body already stored through UtilDb or, when none is
 * stored, asks DownloadService to fetch it; onNotificationContentGet updates the stored status
 * before opening a body.
 */
package ua.bridera.clientandroie.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.ActPrivateOffice;
import ua.bridera.clientandroie.adapters.AdapterListNotifications;
import ua.bridera.clientandroie.cursor_loaders.CursorLoaderNotifications;
import ua.bridera.clientandroie.services.DownloadService;
import ua.bridera.clientandroie.utils.UtilDb;

public class FrNotifications extends FrBasic implements AdapterView.OnItemClickListener,  LoaderManager.LoaderCallbacks<Cursor> {
	
	private AdapterListNotifications adapterListNotifications;
	
	@Override
	protected String getScreenName() {
		return "\u041f\u0435\u0440\u0435\u0447\u0435\u043d\u044c \u0443\u0432\u0435\u0434\u043e\u043c\u043b\u0435\u043d\u0438\u0439";
	}
	
	@Override
	protected String getTitleName() {
		return "\u0423\u0432\u0435\u0434\u043e\u043c\u043b\u0435\u043d\u0438\u044f";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.setCurrentScreenAndTitleName();
		
		View v = inflater.inflate(R.layout.fr_notifications, container, false);
		
		LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.ll_empty);
		ListView lvNotifications = (ListView) v.findViewById(R.id.list_notifications);
		lvNotifications.setOnItemClickListener(this);
		
		adapterListNotifications = new AdapterListNotifications(getActivity());
		lvNotifications.setAdapter(adapterListNotifications);
		// The empty layout replaces the list whenever the cursor has no rows, including before the
		// first load finishes.
		lvNotifications.setEmptyView(linearLayout);
		
		// restartLoader, unlike initLoader, discards any earlier load, so each new view runs a
		// fresh query.
		getActivity().getSupportLoaderManager().restartLoader(20, null, this);
		
		return v;
	}
	
	public void updatedNotifications() {
		getActivity().getSupportLoaderManager().restartLoader(20, null, this);
		// The toast appears at once, before the restarted load has delivered its cursor.
		Toast.makeText(getActivity(), "\u041f\u0435\u0440\u0435\u0447\u0435\u043d\u044c \u0443\u0432\u0435\u0434\u043e\u043c\u043b\u0435\u043d\u0438\u0439 \u043e\u0431\u043d\u043e\u0432\u043b\u0451\u043d", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		
		// Any ID other than 20 returns null.
		Loader<Cursor> loader = null;
		
		switch (id) {
			case 20:
				loader = new CursorLoaderNotifications(getActivity());
				break;
		}
		
		return loader;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		
		switch (cursorLoader.getId()) {
			case 20:
				// Swapping leaves the old cursor unclosed; the loader owns it and closes it.
				adapterListNotifications.swapCursor(cursor);
				if (getActivity() != null) {
					if (getActivity() instanceof ActPrivateOffice) {
						ActPrivateOffice actPrivateOffice = (ActPrivateOffice) getActivity();
						// Runs after every load, so the host's sliding menu is rebuilt each time
						// the notification cursor changes.
						actPrivateOffice.fillSlidingMenuAdapter();
					}					
				}
				break;
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		
		switch (cursorLoader.getId()) {
			case 20:
				// Drops the adapter's reference before the loader closes the old cursor.
				adapterListNotifications.swapCursor(null);
				break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long l) {
		Cursor curNotifications = adapterListNotifications.getCursor();
		// Moves the shared adapter cursor to the tapped row before reading its id column.
		curNotifications.moveToPosition(pos);
		String id = curNotifications.getString(curNotifications.getColumnIndex("id"));
		
		UtilDb utilDb = new UtilDb(getActivity());
		String body = utilDb.getNotificationBody(id);
		
		// A null or empty body counts as not yet downloaded; the service gets the notification
		// event code and the id as a string.
		if (body == null || body.equals("")) {
			
			Intent intentNotification = new Intent(getActivity(), DownloadService.class);
			intentNotification.putExtra("EVENT", ConstIntents.BC_EVENT_NOTIFICATION);
			intentNotification.putExtra("ID", "" + id);
			getActivity().startService(intentNotification);
			
		} else {
			openNotification(id, body);
		}
	}
	
	public void resumeFr() {
		getActivity().getSupportLoaderManager().restartLoader(20, null, this);
	}
	
	private void openNotification(String id, String body) {
		// The id and body travel as extras to the content screen.
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("body", body);
		
		Intent intent = new Intent(ConstIntents.IN_ActNotificationContent);
		intent.putExtras(bundle);
		startActivity(intent);		
	}
	
	public void onNotificationContentGet(String id, String body) {
		UtilDb utilDb = new UtilDb(getActivity());
		// Updates the row's status through UtilDb, then opens the same screen a stored body would
		// open.
		utilDb.updateNotificationStatus(id);
		
		openNotification(id, body);
	}
	
	public void onNotificationInvalid() {
		// Reloads the list first, then shows the toast.
		resumeFr();
		Toast.makeText(getActivity(), "\u0423\u0432\u0435\u0434\u043e\u043c\u043b\u0435\u043d\u0438\u0435 \u0443\u0436\u0435 \u0431\u044b\u043b\u043e \u0443\u0434\u0430\u043b\u0435\u043d\u043e \u0440\u0430\u043d\u0435\u0435", Toast.LENGTH_SHORT).show();		
	}	
}
