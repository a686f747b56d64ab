/*
 * Dialog for renaming a card. It shows the card number passed by the caller, pre-fills the current
 * name and, on OK, asks DownloadService to rename the card with the given id. The dialog stays
 * open until onCardRename reports "TRUE", then returns RC_RENAMED_CARD; any other status leaves it
 * open.
 */
package ua.bridera.clientandroie.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.BasicActivity;
import ua.bridera.clientandroie.services.DownloadService;

public class DialogCardRename extends BasicActivity {

	private EditText edtCardName;

	@Override
	protected String getScreenName() {
		return "Переименование карты";
	}

	@Override
	public void menuInflate(Menu menu) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.di_rename_card);

		TextView txtTitle = (TextView) findViewById(R.id.dialog_title);
		txtTitle.setText("Переименование карточки");

		String nomber = getIntent().getStringExtra("NOMBER");
		final String oldName = getIntent().getStringExtra("NAME");
		// Defaults to 0 when the caller passes no CARD_ID, and that value is still sent to the
		// service.
		final int card_Id = getIntent().getIntExtra("CARD_ID", 0);

		TextView txtNomber = (TextView) findViewById(R.id.number);
		edtCardName = (EditText) findViewById(R.id.name);
		Button btnOk = (Button) findViewById(R.id.btnOk);

		txtNomber.setText("Номер карты: " + nomber);
		edtCardName.setText(oldName);
		// Moves the cursor to the end of the pre-filled name, so typing continues after it.
		edtCardName.setSelection(edtCardName.getText().length());

		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The new name is sent without checks, so an empty or unchanged name is passed
				// through too.
				Intent intent = new Intent(DialogCardRename.this,
						DownloadService.class);
				intent.putExtra("EVENT", ConstIntents.BC_EVENT_RENAME_CARD);
				intent.putExtra("CARD_ID", card_Id);
				intent.putExtra("CARD_NEW_NAME", edtCardName.getText()
						.toString());
				startService(intent);
			}
		});
	}

	@Override
	protected void onCardRename(String status) {
		if (status.equals("TRUE")) {
			Intent intent = new Intent();
			setResult(ConstIntents.RC_RENAMED_CARD, intent);
			finish();
		}
	}
}
