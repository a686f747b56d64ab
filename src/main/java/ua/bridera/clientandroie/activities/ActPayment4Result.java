/*
 * Shows the outcome of a payment from the extras bundle that ActPayment3Code builds: amounts,
 * account, logo, transaction id and a numeric status. The status sets the status text, its colour
 * and whether the ll_payed block is visible, and an accepted payment also updates the rating
 * counter. The next button returns home, and the template button opens template editing with the
 * account, menu ids, amount and short name. transactionId is kept in a field for building the
 * shareable ticket PDF.
 */
package ua.bridera.clientandroie.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;

public class ActPayment4Result extends BasicActivity implements View.OnClickListener{
	
	@Override
	protected String getScreenName() {
		return "Результат платежа";
	}

	@Override
	protected void menuInflate(Menu menu) {
		this.getSupportMenuInflater().inflate(R.menu.m_sup_ex_payment_result, menu);
	}
	private float ammount;
	private String shortName;
	private String accountXml;
	private String menuId;
	private String parentId;
	private String transactionId;
	
	/**
	 * Supplies shortName to the base class; the field is filled in onCreate, so it is null before
	 * that runs.
	 */
	@Override
	protected String getMSG() {
		return shortName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_payment_result);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Результат платежа");
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		TextView txtDescribtion = (TextView) findViewById(R.id.describtion);
		TextView txtTransactionId = (TextView) findViewById(R.id.txt_id);
		TextView txtAccount = (TextView) findViewById(R.id.txt_account);
		TextView txtAccountInfo = (TextView) findViewById(R.id.txt_account_info);
		TextView txtAmmount = (TextView) findViewById(R.id.txt_ammount);
		TextView txtCommission = (TextView) findViewById(R.id.txt_comission);
		TextView txtSumm = (TextView) findViewById(R.id.txt_summ);
		TextView txtPenny = (TextView) findViewById(R.id.txt_penny);
		TextView txtStatus = (TextView) findViewById(R.id.txt_result);
		
		ImageView imgLogo = (ImageView) findViewById(R.id.img_logo);

		LinearLayout llPayed = (LinearLayout) findViewById(R.id.ll_payed);
		
		Button btnAddTemplate = (Button) findViewById(R.id.add_template);
		btnAddTemplate.setOnClickListener(this);
		Button btnNext = (Button) findViewById(R.id.next);
		btnNext.setOnClickListener(this);

		ammount = getIntent().getExtras().getFloat("ammount");
		float commission = getIntent().getExtras().getFloat("commission");
		String imgName = getIntent().getExtras().getString("imgName");
		shortName = getIntent().getExtras().getString("shortName");
		int status = getIntent().getExtras().getInt("status");
		String describtion = getIntent().getExtras().getString("describtion");
		transactionId = getIntent().getExtras().getString("transactionId");
		String accountReadable = getIntent().getExtras().getString("accountReadable");
		String accountInfoPrint = getIntent().getExtras().getString("accountInfoPrint");
		String ammountFull = getIntent().getExtras().getString("ammountFull");
		menuId = getIntent().getExtras().getString("menuId");
		parentId = getIntent().getExtras().getString("parentId");
		accountXml = getIntent().getExtras().getString("accountXml");
		
		txtDescribtion.setText(describtion);
		txtTransactionId.setText(transactionId);
		txtAccount.setText(accountReadable);
		if (accountInfoPrint == null || accountInfoPrint.equals("")){
			txtAccountInfo.setVisibility(View.GONE);
		}else{
			txtAccountInfo.setVisibility(View.VISIBLE);
			txtAccountInfo.setText(Html.fromHtml(accountInfoPrint), BufferType.NORMAL);
		}
		// ammountFull arrives formatted with two decimals, so the dot plus the next two characters
		// is the cents part: "102.51" splits into "102" and ".51".
		txtSumm.setText(ammountFull.substring(0, ammountFull.indexOf(".")));
		txtPenny.setText(ammountFull.substring(ammountFull.indexOf("."), ammountFull.indexOf(".") + 3));
		// The amount and commission are reformatted from the floats, while the total shown above
		// uses the string passed in.
		txtAmmount.setText(String.format(Locale.US, "%.2f", ammount));
		txtCommission.setText(String.format(Locale.US, "%.2f", commission));
		
		// ActPayment3Code only sends 2, 3, 5 and 6. Unlisted codes such as 4 leave the status text as
		// the layout defines it and do not change the visibility of llPayed.
		switch (status) {
		case 1: // waiting
			txtStatus.setText("в ожидании");
			txtStatus.setTextColor(getResources().getColor(R.color.gray));
			llPayed.setVisibility(View.GONE);
			break;
		case 2: // accepted
			txtStatus.setText("принят");
			txtStatus.setTextColor(getResources().getColor(R.color.green));
			llPayed.setVisibility(View.VISIBLE);
			
			// Only the accepted case calls setRatingNeedCounter.
			utilPref.setRatingNeedCounter();
			break;
		case 3: // rejected
			txtStatus.setText("отклонён");
			txtStatus.setTextColor(getResources().getColor(R.color.red));
			llPayed.setVisibility(View.GONE);
			break;
		case 5: // in process
			txtStatus.setText("в обработке");
			txtStatus.setTextColor(getResources().getColor(R.color.blue));
			llPayed.setVisibility(View.VISIBLE);
			break;
		case 6: // hold
			txtStatus.setText(getResources().getText(R.string.transaction_hold));
			txtStatus.setTextColor(getResources().getColor(R.color.blue));
			llPayed.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
		// set image!
		File imgFile = new  File("/data/data/ua.bridera.clientandroie/images/"+imgName+".png");
        if(imgFile.exists()){
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            imgLogo.setImageBitmap(myBitmap);
        }else{
        	imgLogo.setImageResource(R.drawable.ic_logo_empty);
        }
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.next:
			menuHome();
			break;
		case R.id.add_template:
			// open template edit screen
			Bundle bundle = new Bundle();
			// The amount goes over as a string from Float.toString, so 100.5 becomes "100.5"
			// rather than a two-decimal form. openedFor is fixed at 2 for this entry point.
			bundle.putString("accountXml", accountXml);
			bundle.putString("menuId", menuId);
			bundle.putString("parentId", parentId);
			bundle.putString("ammount", Float.toString(ammount));
			bundle.putString("shortName", shortName.toLowerCase());
			bundle.putInt("openedFor", 2);
			
			Intent intent = new Intent(ConstIntents.IN_ActTemplateEdit);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}	

	@Override
	protected void menuReportHistoryUpdate() {
		// Delegates the report-history menu action to util.
		util.startReportHistoryAndUpdate();
	}

	@Override
	public void loadAndShareTicketPdf() {
		// The ticket is labelled with the current device time, taken in the default time zone and
		// formatted as day.month.year with 24-hour hours:minutes, together with the transaction id
		// from the extras.
		long millis = System.currentTimeMillis();
		Date date = new Date(millis);

		// with date and time
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		String shortDateTime = sdfDate.format(date);
		
		util.startLoadAndShareTicketPdf(transactionId, shortDateTime);
	}
	
	@Override
	public void onTicketPDFloaded(String saveFileName) {
		util.startDialogTicketPDFSend(saveFileName); 
	}	
}
