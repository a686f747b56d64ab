/*
 * Hands off to an external scanner and returns its text as this screen's result, then closes. The
 * intent is sent only on first creation. The answer arrives in onActivityResult, which forwards
 * only a non-null text and finishes in every case.
 */
package ua.bridera.clientandroie.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;

import ua.bridera.clientandroie.ConstIntents;

/**
 * Scans a QR-coded bill. The camera work is handed to a barcode scanner app (action
 * com.google.zxing.client.android.SCAN in QR mode); its text comes back to the caller (FrMenu,
 * FrServices) with result code ConstIntents.RC_SCANED_QR in the extra "SCAN_RESULT", which
 * Util.startPaymentInsertAfterQR reads. A cancelled scan, or no scanner app, returns no result.
 */
public class ActScanQR extends BasicActivity {

	@Override
	protected String getScreenName() {
		return "Сканирование QR-кода";
	}

	/**
	 * The screen shows no menu items.
	 */
	@Override
	protected void menuInflate(Menu menu) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Started once: a screen re-created while the scanner is open waits for its answer.
		if (savedInstanceState == null) {
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			try {
				// The request code is 0, and onActivityResult accepts the answer without checking
				// it.
				startActivityForResult(intent, 0);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "Не найдено приложение для сканирования QR-кода. Установите сканер штрих-кодов",
						Toast.LENGTH_LONG).show();
				// Finishing without setResult leaves the caller with a cancelled result.
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan, or one with no text, skips setResult.
		if (resultCode == RESULT_OK && data != null && data.getStringExtra("SCAN_RESULT") != null) {
			setResult(ConstIntents.RC_SCANED_QR,
					new Intent().putExtra("SCAN_RESULT", data.getStringExtra("SCAN_RESULT")));
		}
		// Runs on every outcome, so this screen never stays visible behind the scanner.
		finish();
	}
}
