/*
 * Shows the registration form: phone, e-mail, password and captcha fields, a captcha image decoded
 * from the Base64 extra "IMG_BASE64", and a consent checkbox whose text links to the contract.
 * onCreate fills the views and pre-fills the phone from Util. The lock button toggles password
 * masking through setLocked. Pressing next runs checkFields and, if consent is given, normalises
 * the phone and hands all fields to DownloadService as a registration event. When the onRegistrate
 * hook fires, a preference flag is set and the activity finishes with a result code for its
 * caller.
 */
package ua.bridera.clientandroie.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;

import java.io.IOException;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.services.DownloadService;
import ua.bridera.clientandroie.utils.Base64;
import ua.bridera.clientandroie.utils.Util;

public class ActRegistration extends BasicActivity implements View.OnClickListener {

	private EditText edtNomber;
	private EditText edtMail;
	private EditText edtPass;
	private EditText edtCaptcha;
	private ImageButton btnLockField;
	private CheckBox checkBox;

	/**
	 * True while the password field masks its text; setLocked keeps it in step with the lock icon
	 * and the input type.
	 */
	private boolean isLocked;

	@Override
	protected String getScreenName() {
		return "\u0420\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u044f";
	}

	@Override
	protected void menuInflate(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.m_about_sup, menu);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_registration);
		// Assigned before util.getTelNomber is called further down, which reads through it.
		util = new Util(this);

		getSupportActionBar().setTitle(
				"\u0420\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u044f");

		String imgBase64 = getIntent().getExtras().getString("IMG_BASE64");

		Button btnNext = (Button) findViewById(R.id.next);
		btnNext.setOnClickListener(this);

		TextView txtContract = (TextView) findViewById(R.id.txt_contract);
		ImageView imgCaptcha = (ImageView) findViewById(R.id.img_captha);
		checkBox = (CheckBox) findViewById(R.id.chk_agree);

		// Looks up a platform drawable by name at run time; the resulting id is passed straight to
		// setButtonDrawable.
		int id = Resources.getSystem().getIdentifier("btn_check_holo_light",
				"drawable", "android");
		checkBox.setButtonDrawable(id);

		edtNomber = (EditText) findViewById(R.id.edt_nomber);
		edtMail = (EditText) findViewById(R.id.edt_email);
		edtPass = (EditText) findViewById(R.id.edt_pass);
		edtCaptcha = (EditText) findViewById(R.id.edt_captcha);

		btnLockField = (ImageButton) findViewById(R.id.lock_field);
		btnLockField.setOnClickListener(this);

		txtContract.setText(Html
				.fromHtml("С условиями <a href=\"easypay://registration_contract\">Публичного договора</a> о предоставлении услуг согласен"),
				TextView.BufferType.NORMAL);
		txtContract.setMovementMethod(LinkMovementMethod.getInstance());

        // Starts as an empty array, so a decode failure leaves zero bytes; BitmapFactory then
        // returns null and the captcha image stays blank.
        byte[] decodedString = {};
        try {
            decodedString = Base64.decode(imgBase64);
        } catch (IOException e) {
            utilLog.myLogFlurry("CATCHED ", "ошибка при декодировании Base64", e);
        }
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        imgCaptcha.setImageBitmap(decodedByte);

		String tel = util.getTelNomber();
		// Only a value longer than one character is taken as a stored number, and the cursor is
		// then moved to its end.
		if (tel.length() > 1) {
			edtNomber.setText(tel);
			edtNomber.setSelection(edtNomber.getText().length());

		}

		// Starts unmasked, so the password stays visible until the lock button is pressed.
		setLocked(false);

	}

	@Override
	public void menuSupport(String maxId) {
		// The argument is ignored; the support menu is always opened with "4".
		super.menuSupport("4");
	}

	private void setLocked(boolean needLocked) {
		if (needLocked) {
			isLocked = true;
			btnLockField.setImageResource(R.drawable.selector_lock);
			edtPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);

		} else {
			isLocked = false;
			btnLockField.setImageResource(R.drawable.selector_unlock);
			edtPass.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		// Puts the cursor back at the end of the text after the input type has changed.
		edtPass.setSelection(edtPass.getText().length());
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.lock_field:
			setLocked(!isLocked);
			break;

		case R.id.next:
			if (checkFields()) {

				String telNomber = "";

				// Normalises the phone to twelve characters starting with "38". A ten-character
				// entry starting with "0" gets "38" prepended, so "0" plus nine digits becomes
				// "380" plus nine digits. A twelve-character entry that already starts with "38"
				// is sent as is. Any other entry leaves PHONE empty.
				if (edtNomber.getText().length() == 10
						&& edtNomber.getText().toString().subSequence(0, 1)
								.equals("0")) {
					telNomber = "38" + edtNomber.getText().toString();
				} else if (edtNomber.getText().length() == 12
						&& edtNomber.getText().toString().subSequence(0, 2)
								.equals("38")) {
					telNomber = edtNomber.getText().toString();
				}

				Intent intentRegistration = new Intent(
						ActRegistration.this,
						DownloadService.class);
				intentRegistration.putExtra("EVENT", ConstIntents.BC_EVENT_REGISTRATE);
				intentRegistration.putExtra("PHONE", telNomber);
				intentRegistration.putExtra("EMAIL", edtMail.getText()
						.toString());
				intentRegistration.putExtra("PASSWORD", edtPass.getText()
						.toString());
				intentRegistration.putExtra("CAPTCHA", edtCaptcha.getText()
						.toString());

				// The request is handled by DownloadService; this method returns without waiting
				// for it.
				startService(intentRegistration);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Only the consent checkbox is checked here; the text fields are not validated before sending.
	 * An unchecked box shows a long toast and returns false.
	 */
	private boolean checkFields() {
		boolean res = true;

		if (!checkBox.isChecked()) {
			Toast.makeText(
					ActRegistration.this,
					"Для регистрации необходимо принять условия "
							+ "Публичного договора поставив галочку",
					Toast.LENGTH_LONG).show();
			res = false;
		}
		return res;
	}

	@Override
	protected void onRegistrate() {
		// Sets a preference flag to true, returns RC_CHECK_REGISTRATION_CODE with an empty intent,
		// then closes the screen. setResult must come before finish for the caller to receive it.
		utilPref.setCodeRegIdNeed(true);

		Intent intent = new Intent();
		setResult(ConstIntents.RC_CHECK_REGISTRATION_CODE, intent);
		finish();
	}
}
