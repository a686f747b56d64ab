/*
 * Collects the confirmation code for a pending payment and sends it to DownloadService with the
 * payment details. The payment fields arrive as intent extras and are forwarded unchanged, except
 * SHORT_NAME, which is lowercased; the current pay id from app is added as well. The reply comes
 * back through onOrderPay. An empty or invalid code shows the server text and keeps the dialog
 * open for another try, and any other status is returned to the caller under RC_ORDER_PAY_CODE.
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

public class DialogConfirmCode extends BasicActivity {

	private EditText edtCode;

	@Override
	protected String getScreenName() {
		return "Код подтверждения";
	}

	@Override
	public void menuInflate(Menu menu) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.di_confirm_code);

		TextView txtTitle = (TextView) findViewById(R.id.dialog_title);
		txtTitle.setText("Код подтверждения");

		final String instrumentType = getIntent().getStringExtra(
				"INSTRUMENT_TYPE");
		final String instrumentId = getIntent().getStringExtra("INSTRUMENT_ID");
		final String orderDescribtion = getIntent().getStringExtra(
				"ORDER_DESCRIBTION");
		final String describtion = getIntent().getStringExtra("DESCRIBTION");
		final String shortName = getIntent().getStringExtra("SHORT_NAME");
		final String amount = getIntent().getStringExtra("AMOUNT");

		edtCode = (EditText) findViewById(R.id.code);

		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only a lower bound is checked, so codes longer than six characters are accepted.
				if (edtCode.getText().length() < 6) {
					Toast.makeText(
							DialogConfirmCode.this,
							"Длина Кода подтверждения должна быть 6 символов",
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(DialogConfirmCode.this,
							DownloadService.class);
					intent.putExtra("EVENT", ConstIntents.BC_EVENT_ORDER_PAY_CODE);
					intent.putExtra("INSTRUMENT_TYPE", instrumentType);
					intent.putExtra("INSTRUMENT_ID", instrumentId);
					// The caller must pass SHORT_NAME, because calling toLowerCase on a null extra
					// throws.
					intent.putExtra("SHORT_NAME", shortName.toLowerCase());
					intent.putExtra("AMOUNT", amount);
					intent.putExtra("CODE", edtCode.getText().toString());
					intent.putExtra("ORDER_DESCRIBTION", orderDescribtion);
					intent.putExtra("DESCRIBTION", describtion);
					// The pay id is read when OK is pressed, not when the dialog opens.
					intent.putExtra("CURRENT_PAY_ID", app.getCurrentPayId());
					startService(intent);
				}
			}
		});
	}

	@Override
	protected void onOrderPay(String status, String text) {
		// These two statuses keep the dialog open, so the user can correct the code and press OK
		// again.
		if (status.equals("CONFIRM_CODE_IS_EMPTY")
				|| status.equals("INVALID_CONFIRM_CODE")) {
			Toast.makeText(DialogConfirmCode.this, text, Toast.LENGTH_LONG)
					.show();
		} else {
			// Every other status, success or failure, ends the dialog, and the caller reads STATUS
			// and TEXT from the result.
			Intent intent = new Intent();
			intent.putExtra("STATUS", status);
			intent.putExtra("TEXT", text);
			setResult(ConstIntents.RC_ORDER_PAY_CODE, intent);
			finish();
		}
	}
}
