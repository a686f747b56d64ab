/*
 * Static help dialog for the card activation code: it sets its layout and title, and closes when
 * OK is tapped.
 */
package ua.bridera.clientandroie.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.BasicActivity;

public class DialogActivationCardHelp extends BasicActivity {

	@Override
	protected String getScreenName() {
		return "Описание Кода активации карты";
	}

	@Override
	public void menuInflate(Menu menu) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.di_activation_card_help);

		TextView txtTitle = (TextView) findViewById(R.id.dialog_title);
		txtTitle.setText("Код активации");

		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closing without setResult leaves the caller with the default canceled result.
				finish();
			}
		});
	}
}
