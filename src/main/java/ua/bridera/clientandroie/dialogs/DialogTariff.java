/*
 * Lets the user type a payment amount and ask for the commission of paying it by wallet or by
 * card. The result is shown split into whole and fractional parts. Intent extras supply the limit
 * text, the maximum amount and the service id. A wallet or card button records the chosen
 * instrument, clears the shown tariff, checks the amount and, if it passes, starts DownloadService
 * with a commission request. The answer arrives through onCommissionGetById, which reads
 * app.walletComm or app.cardComm depending on selectedInstrument. Any edit of the amount clears
 * the shown tariff.
 */
package ua.bridera.clientandroie.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;

import java.util.Locale;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.BasicActivity;
import ua.bridera.clientandroie.services.DownloadService;

public class DialogTariff extends BasicActivity implements View.OnClickListener, TextWatcher {
	private EditText editAmmount;
	private ImageView imgType;
	private TextView txtAmmountMinMax; //лиміти
	private TextView txtSumm, txtPenny; //сумма коммиссии
	private String serviceId;
	/**
	 * Becomes 0 when the extra is absent, which checkAmountRight treats as having no upper limit.
	 */
	private float amountMax;
	private final int WALLET = 1, CARD = 2;
	/**
	 * Set before the request is sent so onCommissionGetById knows which commission field to show;
	 * while it is still 0, neither branch of that callback shows anything.
	 */
	private int selectedInstrument;
	
	@Override
	protected String getScreenName() {
		return "Узнать тариф";
	}

	@Override
	public void menuInflate(Menu menu) { }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.di_tariff);
		((TextView) findViewById(R.id.dialog_title)).setText("Узнать тариф");
		
		findViewById(R.id.next).setOnClickListener(this);
		findViewById(R.id.get_commission_wallet).setOnClickListener(this);
		findViewById(R.id.get_commission_card).setOnClickListener(this);
		imgType = (ImageView) findViewById(R.id.img_type);
		txtSumm = (TextView) findViewById(R.id.txt_summ);
		txtPenny = (TextView) findViewById(R.id.txt_penny);
		
		editAmmount = (EditText) findViewById(R.id.amount);
		editAmmount.addTextChangedListener(this);
		txtAmmountMinMax = (TextView) findViewById(R.id.ammount_min_max);
		
		//получить текст лимита
		String textLimits = getIntent().getStringExtra("TEXT_LIMITS");
		// The layout's own limit text is replaced only when a non-empty text was passed.
		if (textLimits != null && !textLimits.equals("")) txtAmmountMinMax.setText(textLimits);
		amountMax = getIntent().getFloatExtra("AMOUNT_MAX", 0);
		serviceId = getIntent().getStringExtra("SERVICE_ID");
		
		util.getKeyboard(editAmmount);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			finish();
			break;
		case R.id.get_commission_wallet:
			getCommission(WALLET);
			break;
		case R.id.get_commission_card:
			getCommission(CARD);
			break;	
		}
	}
	/**получить коммисию с "downloadService"
	 * @param instrument */
	private void getCommission(int instrument) {
		selectedInstrument = instrument;
		clearTariff();
		String amount = editAmmount.getText().toString();
		// A request is sent only for a non-empty, numeric amount within amountMax; otherwise a
		// toast explains the problem and the tariff stays cleared.
		if (checkAmountRight(amount)) {
			Intent intent = new Intent(this, DownloadService.class);
			intent.putExtra("EVENT", ConstIntents.BC_EVENT_COMMISSION_BY_ID);
			intent.putExtra("SERVICE_ID", serviceId);
			intent.putExtra("EDIT_AMMOUNT", amount);
			startService(intent);
		}
	}
	/**Проверка суммы перед запросом коммисии
	 * @return true - все ОК, можно запрашивать коммансию */
	private boolean checkAmountRight(String amount) {
		boolean status = false;
		if (amount == null || amount.equals("")) {
			Toast.makeText(this, "Введите сумму платежа", Toast.LENGTH_SHORT).show();
			return status;
		}
		//проверка веденной суммы
		if (amount.length()>0 && !util.isFloat(amount)){
			Toast.makeText(this, "Неверно введена сумма платежа!",	Toast.LENGTH_SHORT).show();
			return status;
		}
		
		//проверка на максимально допутимую сумму
		float amountFloat = Float.parseFloat(amount.trim());
		// Example: with amountMax 500, "600" is rejected and "500" passes; with amountMax 0, every
		// parsed amount passes.
		if (amountMax > 0 && amountFloat > amountMax){
			Toast.makeText(this, "Неверно введена сумма платежа!", Toast.LENGTH_SHORT).show();
			return status;
		}

		status = true;
		return status;
	}
	@Override
	protected void onCommissionGetById(String status) {
		// A null commission for the selected instrument means that instrument cannot pay: the
		// tariff is cleared and a toast says so.
		if (selectedInstrument == WALLET) {
			if (app.walletComm == null){
				clearTariff();
				Toast.makeText(this, "Оплата кошельком невозможна", Toast.LENGTH_SHORT).show();
			}else {
				imgType.setVisibility(View.VISIBLE);
				imgType.setImageResource(R.drawable.ic_instrument_wallet);
				setTariff(app.walletComm);
			}
		} else if (selectedInstrument == CARD){
			if(app.cardComm == null){
				clearTariff();
				Toast.makeText(this, "Оплата картой невозможна", Toast.LENGTH_SHORT).show();
			}else {
				imgType.setVisibility(View.VISIBLE);
				imgType.setImageResource(R.drawable.ic_instrument_card);
				setTariff(app.cardComm);
			}
		}
	}
	
	private void setTariff(String commission) {
		// Example: " 12.5" is trimmed and formatted as "12.50", so txtSumm shows "12" and txtPenny
		// ".50"; Locale.US keeps the separator a dot for indexOf.
		float tariffFloat = Float.parseFloat(commission.trim());
		String tariffString = String.format(Locale.US, "%.2f", tariffFloat);
		
		txtSumm.setText(tariffString.substring(0, tariffString.indexOf(".")));
		txtPenny.setText(tariffString.substring(tariffString.indexOf("."), tariffString.length()));
		
	}
	
	
	private void clearTariff(){
		// Hides the instrument icon and puts placeholder dashes in both number fields.
		imgType.setVisibility(View.GONE);
		txtSumm.setText("-");
		txtPenny.setText("--");	
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) { }
	@Override
	public void afterTextChanged(Editable s) {
		// Any edit clears the result, so a commission never stays next to an amount it was not
		// computed for.
		clearTariff();
	}

}
