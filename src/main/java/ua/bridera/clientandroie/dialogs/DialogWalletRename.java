/*
 * Lets the user rename a wallet: it shows the wallet number, pre-fills the current name and, on
 * OK, asks DownloadService to rename the wallet by its id. The screen stays open until
 * onWalletRename receives "TRUE". It then returns RC_RENAMED_WALLET to the caller and closes.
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

public class DialogWalletRename extends BasicActivity {

	@Override
	protected String getScreenName() {
		return "Переименование кошелька";
	}

	@Override
	public void menuInflate(Menu menu) {}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.di_rename_wallet);
		((TextView) findViewById(R.id.dialog_title)).setText("Переименование кошелька");
		
		String nomber = getIntent().getStringExtra("NOMBER");
		String oldName = getIntent().getStringExtra("NAME");
		// Becomes 0 when the extra is missing and is sent to the service unchanged.
		final int walletId = getIntent().getIntExtra("WALLET_ID", 0);
		
		TextView txtNomber = (TextView) findViewById(R.id.number);
		edtWalletName = (EditText) findViewById(R.id.name);
		Button btnOk = (Button) findViewById(R.id.btnOk);
		
		txtNomber.setText("Номер кошелька: "+nomber);
		edtWalletName.setText(oldName);
		// Puts the cursor after the old name so editing starts at its end.
		edtWalletName.setSelection(edtWalletName.getText().length());
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DialogWalletRename.this, DownloadService.class);
				intent.putExtra("EVENT", ConstIntents.BC_EVENT_RENAME_WALLET);
				intent.putExtra("WALLET_ID", walletId);
				// The text is read at tap time, so the latest edit is what gets sent.
				intent.putExtra("WALLET_NEW_NAME", edtWalletName.getText().toString());
				startService(intent);
				
			}
		});
		
	}
	
	@Override
	protected void onWalletRename(String status) {
		// Any other status leaves the dialog open, so the user can press OK again.
		if (status.equals("TRUE")){
			Intent intent = new Intent();
			setResult(ConstIntents.RC_RENAMED_WALLET, intent);
			finish();
		}
	}
	private EditText edtWalletName;

}
