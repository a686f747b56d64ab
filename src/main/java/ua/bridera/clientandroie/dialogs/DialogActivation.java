/*
 * Activity shown as a dialog that asks for the app activation code and passes it to
 * DownloadService. The OK handler rejects input shorter than six characters, and otherwise starts
 * the service with the activation event and the typed code. The outcome arrives later through
 * onAppGet: "TRUE" clears the activation-needed flag, returns RC_GET_MENU and closes the dialog,
 * and "USER_UNAUTHORIZED" clears the flag and closes the dialog without a result.
 */
package ua.bridera.clientandroie.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.BasicActivity;
import ua.bridera.clientandroie.services.DownloadService;

public class DialogActivation extends BasicActivity {

	private EditText edtCode;

	@Override
	protected String getScreenName() {
		return "Активация приложения";
	}

	@Override
	public void menuInflate(Menu menu) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.di_activation);

		TextView txtTitle = (TextView) findViewById(R.id.dialog_title);
		txtTitle.setText("Активация приложения");

		String msg = getIntent().getStringExtra("TEXT");
		TextView txtMsg = (TextView) findViewById(R.id.txt);
		txtMsg.setText(msg);

		edtCode = (EditText) findViewById(R.id.code);

		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only a lower bound is checked, so codes longer than six characters still go to
				// the service.
				if (edtCode.getText().length() < 6) {
					Toast.makeText(
							DialogActivation.this,
							"Длина Кода подтверждения должна быть 6 символов",
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(DialogActivation.this,
							DownloadService.class);
					intent.putExtra("EVENT", ConstIntents.BC_EVENT_ACTIVATION);
					intent.putExtra("CODE", edtCode.getText().toString());
					startService(intent);
				}
			}
		});
	}

	@Override
	public void onAppGet(String status) {
		// Any status other than the two handled here leaves the dialog open, so the user can enter
		// the code again.
		if (status.equals("TRUE")) {
			Toast.makeText(DialogActivation.this,
					getString(R.string.STATUS_APP_ACTIVATED_MSG),
					Toast.LENGTH_SHORT).show();
			utilPref.setCodeAppIdNeed(false);

			Intent intent = new Intent();
			setResult(ConstIntents.RC_GET_MENU, intent);
			finish();
		} else if (status.equals("USER_UNAUTHORIZED")) {
			Toast.makeText(DialogActivation.this,
					getString(R.string.STATUS_UNAUTORIZED_MSG),
					Toast.LENGTH_LONG).show();
			// The flag is cleared here as well, but no result is set, so the caller gets the
			// default canceled result.
			utilPref.setCodeAppIdNeed(false);
			finish();
		}
	}
}
