/*
 * Shows one notification's HTML body and lets the user delete it. onCreate reads "id" and "body"
 * from the intent extras and renders the body in a WebView. The delete menu item sends a delete
 * event with the kept id to DownloadService. The two callback overrides each show a short toast
 * and close the screen, one for a completed delete and one for a notification that was already
 * gone.
 */
package ua.bridera.clientandroie.activities;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.services.DownloadService;

public class ActNotificationContent extends BasicActivity {
	/**
	 * Kept from onCreate so the delete request can name this notification.
	 */
	private String id;

	@Override
	protected String getScreenName() {
		return "Просмотр уведомления";
	}

	@Override
	protected void menuInflate(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.m_notification_check_del, menu);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_notification_content);
		ActionBar ab = getSupportActionBar();
		ab.setTitle("Уведомление");
		ab.setDisplayHomeAsUpEnabled(true);

		// Both extras are required: the screen reads them from getExtras() with no check for a
		// missing bundle.
		id = getIntent().getExtras().getString("id");
		String body = getIntent().getExtras().getString("body");

		WebView wv = (WebView) findViewById(R.id.webview);
		wv.getSettings().setDefaultTextEncodingName("utf-8");
		// The body is treated as UTF-8 HTML with a null base URL, so relative links inside it have
		// no base to resolve against.
		wv.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);
	}

	@Override
	public void onNotificationDelete() {
		Toast.makeText(this, "Удалено", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onNotificationInvalid() {
		Toast.makeText(this, "Уведомление уже было удалено ранее",
				Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * This only sends the request. The screen stays open until one of the two callbacks above
	 * calls finish().
	 */
	@Override
	protected void menuNotificationDelete() {
		// отправить на сервер информацию об удалении этого уведомления
		Intent intentNotificationDelete = new Intent(this, DownloadService.class);
		intentNotificationDelete.putExtra("EVENT", ConstIntents.BC_EVENT_NOTIFICATION_DELETE);
		// The concatenation sends a String even when id is null, in which case the text "null"
		// goes out as the ID.
		intentNotificationDelete.putExtra("ID", "" + id);
		startService(intentNotificationDelete);
	}

}
