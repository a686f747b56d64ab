/*
 * Asks the user to rate the app. OK opens the store page, Cancel just closes, and Later sets a
 * preference flag through utilPref before closing. Every button ends by closing the activity.
 */
package ua.bridera.clientandroie.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;

import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.BasicActivity;

public class DialogRating extends BasicActivity implements View.OnClickListener {

	@Override
	protected String getScreenName() {
		return "Оценить приложение";
	}

	@Override
	public void menuInflate(Menu menu) {}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.di_rating);
		
		TextView DialogTitle = (TextView) findViewById(R.id.dialog_title);
		DialogTitle.setText("Оценить приложение");
		
		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(DialogRating.this);
		
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(DialogRating.this);
		
		Button btnLater = (Button) findViewById(R.id.btnLater);
		btnLater.setOnClickListener(DialogRating.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			// If no app can open the store link, ActivityNotFoundException is caught and a toast
			// is shown; the dialog still closes.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=ua.bridera.clientandroie")));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "Не найдено приложение магазина", Toast.LENGTH_LONG).show();
			}
			finish();
			break;
		case R.id.btnCancel:
			finish();
			break;
		case R.id.btnLater:
			// Records that the rating prompt is still wanted.
			utilPref.setRatingNeed(true);
			finish();
			break;

		}
	}
}
