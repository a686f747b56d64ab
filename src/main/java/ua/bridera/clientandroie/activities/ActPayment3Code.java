/*
 * Final payment-confirmation step: onCreate reads the payment details passed in the starting
 * intent, keeps them in fields, and shows the amount, the commission, their total, the provider
 * logo and the instrument icon. The pay button acts only while isPayButtonActive is true. On a
 * tap, onClick disables the button, records history and sends an order-pay request to
 * DownloadService. Outcomes arrive in onOrderPay, either directly or through onActivityResult
 * after the confirm-code dialog. Depending on the status, it goes back to payment entry, opens
 * ActPayment4Result with the same details plus a status code, or opens that dialog.
 */
package ua.bridera.clientandroie.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;

import java.io.File;
import java.util.Locale;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.services.DownloadService;

public class ActPayment3Code extends BasicActivity implements View.OnClickListener{

	@Override
	protected String getScreenName() {
		return "Код безопасности";
	}
	
	@Override
	protected void menuInflate(Menu menu) {
		this.getSupportMenuInflater().inflate(R.menu.m_sup_ex, menu);
	}
	
	private Button btnNext;
	private EditText edtPass;
	
	/**
	 * The amount and commission as read from the extras, formatted with two decimals both for
	 * display and for the AMOUNT extras.
	 */
	private float commission = 0;
	private float ammount = 0;
	private String shortName;
	private String accountXml;
	private String instrumentId;
	private String instrumentType;
	/**
	 * Built in onClick from shortName, a space and accountReadable, so it stays null until the
	 * first pay tap; it is reused when the confirm-code dialog is opened.
	 */
	private String orderDescribtion;
	private String describtion;
	private String imgName;
	private String ammountFull;
	private String accountReadable;
	private String accountInfoPrint;
	
	/**
	 * onClick checks this gate. Only onMakePayButtonActive sets it true and only
	 * makePayButtonDisabled sets it false, and each also restyles btnNext to match.
	 */
	private boolean isPayButtonActive;
	private String menuId;
	private String parentId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_payment_code);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Подтверждение платежа");
		actionBar.setSubtitle("шаг 3/3");
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		TextView txtDescribtion = (TextView) findViewById(R.id.describtion);
		TextView txtAccount = (TextView) findViewById(R.id.txt_account);
		TextView txtAccountInfo = (TextView) findViewById(R.id.txt_account_info);
		TextView txtAmmount = (TextView) findViewById(R.id.txt_ammount);
		TextView txtCommission = (TextView) findViewById(R.id.txt_comission);
		ImageView imgLogo = (ImageView) findViewById(R.id.img_logo);
		ImageView imgType = (ImageView) findViewById(R.id.img_type);
		TextView txtName = (TextView) findViewById(R.id.txt_name);
		TextView txtComment = (TextView) findViewById(R.id.txt_comment);
		TextView txtContract = (TextView) findViewById(R.id.txt_contract);

		TextView txtSumm = (TextView) findViewById(R.id.txt_summ);
		TextView txtPenny = (TextView) findViewById(R.id.txt_penny);
		edtPass = (EditText) findViewById(R.id.pass);
		
		btnNext = (Button) findViewById(R.id.next);
		btnNext.setOnClickListener(this);
		
        // A current pay id of zero starts the screen with the button disabled, so taps do nothing
        // until onMakePayButtonActive runs.
        if (app.getCurrentPayId() == 0){
        	makePayButtonDisabled();
        }else{
        	onMakePayButtonActive();
        }
		
		shortName = getIntent().getExtras().getString("shortName");
		describtion = getIntent().getExtras().getString("describtion");
		accountReadable = getIntent().getExtras().getString("accountReadable");
		accountInfoPrint = getIntent().getExtras().getString("accountInfoPrint");
		
		ammount = getIntent().getExtras().getFloat("ammount");
		commission = getIntent().getExtras().getFloat("commission");
		
		imgName = getIntent().getExtras().getString("imgName");
		
		instrumentType = getIntent().getExtras().getString("type");
		String name = getIntent().getExtras().getString("name");
		String comment = getIntent().getExtras().getString("comment");
		instrumentId = getIntent().getExtras().getString("instrumentId");
		menuId = getIntent().getExtras().getString("menuId");
		parentId = getIntent().getExtras().getString("parentId");
		accountXml = getIntent().getExtras().getString("accountXml");
		
		// The anchor uses a custom scheme, and LinkMovementMethod is what makes it clickable
		// inside the TextView.
		txtContract.setText(Html.fromHtml("Услуги предоставляются согласно <a href=\"easypay://registration_contract\">Публичного договора</a> о предоставлении услуг"), BufferType.NORMAL);
		txtContract.setMovementMethod(LinkMovementMethod.getInstance());
		
		txtDescribtion.setText(describtion);
		txtAccount.setText(accountReadable);
		// A null or empty extra hides the row; otherwise the text is rendered as HTML.
		if (accountInfoPrint == null || accountInfoPrint.equals("")){
			txtAccountInfo.setVisibility(View.GONE);
		}else{
			txtAccountInfo.setText(Html.fromHtml(accountInfoPrint), BufferType.NORMAL);
		}
		
		// Locale.US keeps a dot as the decimal separator whatever the device locale, and the split
		// of ammountFull below relies on that dot.
		txtAmmount.setText(String.format(Locale.US, "%.2f", ammount));
		txtCommission.setText(String.format(Locale.US, "%.2f", commission));
		
		// set image!
		File imgFile = new  File("/data/data/ua.bridera.clientandroie/images/"+imgName+".png");
        // The logo is looked up by imgName as a PNG in the app's images folder, and a placeholder
        // drawable is shown when the file is absent.
        if(imgFile.exists()){
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            imgLogo.setImageBitmap(myBitmap);
        }else{
        	imgLogo.setImageResource(R.drawable.ic_logo_empty);
        }
        
        // Wallet payments hide the CVV field, and onClick checks its length only for "card", so a
        // wallet sends an empty CODE. Any type other than "wallet" gets the card icon.
        if (instrumentType.equals("wallet")){
        	imgType.setImageResource(R.drawable.ic_instrument_wallet);
        	edtPass.setVisibility(View.GONE);
        }else{
        	imgType.setImageResource(R.drawable.ic_instrument_card_visa);
        }
        
        txtName.setText(name);
        txtComment.setText(comment);

        
        // For ammount 100.5 and commission 2.01 this gives "102.51", shown as "102" in txtSumm and
        // ".51" in txtPenny; the same string is passed to the result screen.
        ammountFull = String.format(Locale.US, "%.2f", ammount + commission);
		txtSumm.setText(ammountFull.substring(0, ammountFull.indexOf(".")));
		txtPenny.setText(ammountFull.substring(ammountFull.indexOf("."), ammountFull.length()));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.next:
			// A card needs at least three CVV characters. With a shorter entry, an active button
			// shows a toast and stops, while an inactive one falls through to the check below and
			// does nothing.
			if (instrumentType.equals("card") && edtPass.getText().length() < 3){
				if (isPayButtonActive){
					Toast.makeText(this, "Введите CVV-код карточки", Toast.LENGTH_LONG).show();
					break;
				}
			}
			if (isPayButtonActive){
				// Disabling comes first so that repeat taps are ignored while the request is
				// pending.
				makePayButtonDisabled();
				// add to history
				utilPref.setHistory(shortName);

				String code = edtPass.getText().toString();
				
				// make orderdescription
				orderDescribtion = shortName + " " + accountReadable;
				
				// AMOUNT excludes the commission and SHORT_NAME is lowercased, matching what the
				// confirm-code dialog receives.
				Intent intentOrderPay = new Intent(this, DownloadService.class);
				// order pay event
				intentOrderPay.putExtra("EVENT", ConstIntents.BC_EVENT_ORDER_PAY);
				intentOrderPay.putExtra("INSTRUMENT_TYPE", instrumentType);
				intentOrderPay.putExtra("INSTRUMENT_ID", instrumentId);
				intentOrderPay.putExtra("CODE", code);
				intentOrderPay.putExtra("ORDER_DESCRIBTION", orderDescribtion);
				intentOrderPay.putExtra("SHORT_NAME", shortName.toLowerCase());
				intentOrderPay.putExtra("AMOUNT", String.format(Locale.US, "%.2f", ammount));
				intentOrderPay.putExtra("DESCRIBTION", describtion);
				intentOrderPay.putExtra("CURRENT_PAY_ID", app.getCurrentPayId());

				startService(intentOrderPay);
			}
			break;
		}
	}
	
	@Override
	protected void onMakePayButtonActive() {
		isPayButtonActive = true;
		
		btnNext.setBackgroundResource(R.drawable.selector_button_m);
		btnNext.setTextAppearance(this, R.style.ButtonTextWhiteBold);
	}

	private void makePayButtonDisabled() {
		isPayButtonActive = false;
		
		btnNext.setBackgroundResource(R.drawable.selector_button_m_disabled);
		btnNext.setTextAppearance(this, R.style.ButtonTextWhiteBoldDisabled);
	}

	/**
	 * Dispatches a payment status with its text. For the four result statuses, that text becomes
	 * the transactionId on the result screen.
	 */
	@Override
	protected void onOrderPay(String status, String text) {
		// These statuses map to 2, 3, 5 and 6, which ActPayment4Result shows as accepted, rejected,
		// in process and hold. Any other status is ignored, and the pay button stays disabled.
		if (status.equals("STATUS_GOTO_PAYMENT_INSERT")){
			util.goBackToPaymentInsert(); 
			
		}else if (status.equals("ACCEPTED")){
			openResultScreen(2, text);
			
		}else if (status.equals("DECLINED")){
			openResultScreen(3, text);
			
		}else if (status.equals("INPROCESS")){
			openResultScreen(5, text);
			
		}else if (status.equals("HOLD")){
			openResultScreen(6, text);
			
		}else if (status.equals("CONFIRM_CODE_IS_EMPTY")){
			// open dialopg for confirmCode
			Intent intent = new Intent(ConstIntents.IN_DialogConfirmCode);
			// The dialog gets the same request details minus CODE and CURRENT_PAY_ID and is
			// started for a result, which onActivityResult feeds back into this method.
			intent.putExtra("INSTRUMENT_TYPE", instrumentType);
			intent.putExtra("INSTRUMENT_ID", instrumentId);
			intent.putExtra("SHORT_NAME", shortName.toLowerCase());
			intent.putExtra("AMOUNT", String.format(Locale.US, "%.2f", ammount));
			intent.putExtra("ORDER_DESCRIBTION", orderDescribtion);
			intent.putExtra("DESCRIBTION", describtion);
			startActivityForResult(intent, 0);
		}
	}
	
	/**
	 * The switch is on resultCode, not reqCode. Only RC_ORDER_PAY_CODE re-enters onOrderPay with
	 * the STATUS and TEXT extras, so a dialog that returns any other code leaves the screen as it
	 * is.
	 */
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
	    switch (resultCode) {
	    case ConstIntents.RC_ORDER_PAY_CODE:
	    	// call onOrderPay() method
	    	onOrderPay(data.getStringExtra("STATUS"), data.getStringExtra("TEXT"));
	    	break;
	    }
	}

	/**
	 * Hands every displayed value to ActPayment4Result, including ammountFull so the total need
	 * not be recomputed there. status is the code chosen in onOrderPay.
	 */
	private void openResultScreen(int status, String transactionId) {
		Bundle bundle = new Bundle();
		bundle.putString("describtion", describtion);
		bundle.putString("transactionId", transactionId);
		bundle.putString("accountReadable", accountReadable);
		bundle.putString("accountInfoPrint", accountInfoPrint);
		bundle.putFloat("ammount", ammount);
		bundle.putString("shortName", shortName);
		bundle.putFloat("commission", commission);
		bundle.putString("ammountFull", ammountFull);
		bundle.putString("imgName", imgName);
		bundle.putInt("status", status);
		bundle.putString("menuId", menuId);
		bundle.putString("parentId", parentId);
		bundle.putString("accountXml", accountXml);
		bundle.putString("instrumentType", instrumentType);
		
		Intent intent = new Intent(ConstIntents.IN_ActPayment4Result);
		intent.putExtras(bundle);
		startActivity(intent);
	}	
}
