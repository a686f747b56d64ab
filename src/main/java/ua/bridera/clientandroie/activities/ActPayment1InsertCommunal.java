/*
 * Step one of a utility payment screen. It reads the payment context from intent extras and the
 * product row from the local database, then shows the account, debt, amount limits and logo, and
 * lists the product's meters through a cursor loader with id 17. The total is the meters' amount
 * from the database plus the typed amount. It is recomputed on every text change and every loader
 * result, and stored in fields that onClick and onCommission read later. The next button checks
 * the total, then either saves the typed amount and closes (edit mode) or asks DownloadService for
 * a commission, whose reply in onCommission opens step two.
 */
package ua.bridera.clientandroie.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;

import java.io.File;
import java.util.Locale;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.adapters.AdapterListMeters;
import ua.bridera.clientandroie.cursor_loaders.CursorLoaderMeters;
import ua.bridera.clientandroie.multyfields.Product;
import ua.bridera.clientandroie.services.DownloadService;
import ua.bridera.clientandroie.utils.Util;
import ua.bridera.clientandroie.utils.UtilDb;

public class ActPayment1InsertCommunal extends BasicActivity implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, TextWatcher {

	private ListView lvMeters;
	private AdapterListMeters adapterListMeters;
	private View line;
	private TextView txtAmountMin, txtAmountMinB, txtSumm, txtPenny, txt_meters_comment;
	private EditText edtAmount;
	/**
	 * amountMinFloat is the larger of the product's and the menu's minimum. For both fields, 0
	 * means no limit.
	 */
	private float amountMinFloat, menuAmountMax;
	private String imgName, describtion, shortName, accountReadable, accountInfo, accountInfoDb, productId, menuId, parentId, accountXml, templateId, amountFormated,
			amountFromEdittextString;
	/**
	 * needToGoBack marks edit mode: the button reads "apply", and a valid amount is saved to the
	 * product before the screen closes. isMetersOnly hides the amount block, so the total comes
	 * from meters alone.
	 */
	private boolean needToGoBack, isMetersOnly;
	/**
	 * Last value computed by refreshTotallAmount, together with amountFormated and
	 * amountFromEdittextString. onClick and onCommission rely on these being current.
	 */
	private float amountTotall;
	private UtilDb dbUtil;

	@Override
	protected String getScreenName() {
		return "Экран коммуналки";
	}

	@Override
	protected void menuInflate(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.m_sup_ex, menu);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_payment_communal);

		Util util = new Util(this);
		dbUtil = new UtilDb(this);

		ActionBar ab = getSupportActionBar();
		ab.setTitle("Ввод данных");
		ab.setSubtitle("шаг 1/3");
		ab.setDisplayHomeAsUpEnabled(true);

		TextView txt_describtion = (TextView) findViewById(R.id.describtion);
		TextView txt_account = (TextView) findViewById(R.id.txt_account);
		TextView txtAccountInfo = (TextView) findViewById(R.id.txt_account_info);
		LinearLayout llAmountBlock = (LinearLayout) findViewById(R.id.ll_amount_block);
		TextView txt_date = (TextView) findViewById(R.id.txt_date);
		TextView txt_debt = (TextView) findViewById(R.id.txt_debt);
		TextView txt_amount = (TextView) findViewById(R.id.txt_amount);
		txtAmountMin = (TextView) findViewById(R.id.ammount_min_max);
		txtAmountMinB = (TextView) findViewById(R.id.ammount_min_max_bottom);
		TextView txt_debt_type = (TextView) findViewById(R.id.txt_debt_type);
		txt_meters_comment = (TextView) findViewById(R.id.txt_meters_comment);
		txtSumm = (TextView) findViewById(R.id.txt_summ);
		txtPenny = (TextView) findViewById(R.id.txt_penny);
		line = (View) findViewById(R.id.line3);
		edtAmount = (EditText) findViewById(R.id.edt_amount);
		edtAmount.addTextChangedListener(this);
		ImageView imgLogo = (ImageView) findViewById(R.id.img_logo);
		Button btnNext = (Button) findViewById(R.id.next);
		btnNext.setOnClickListener(this);

		String date, ammountMin, ammount, debt, payedAmount;

		// The launching intent must carry extras; every read in this method goes through
		// getExtras().
		needToGoBack = getIntent().getExtras().getBoolean("needToGoBack", false);
		if (needToGoBack) {
			btnNext.setText("ПРИМЕНИТЬ");
		}

		// прием данных
		imgName = getIntent().getExtras().getString("imgName");
		describtion = getIntent().getExtras().getString("describtion");
		shortName = getIntent().getExtras().getString("shortName");
		accountReadable = getIntent().getExtras().getString("accountReadable");
		accountInfo = getIntent().getExtras().getString("accountInfo");
		accountInfoDb = getIntent().getExtras().getString("accountInfoDb");
		menuId = getIntent().getExtras().getString("menuId");
		parentId = getIntent().getExtras().getString("parentId");
		accountXml = getIntent().getExtras().getString("accountXml");
		templateId = getIntent().getExtras().getString("templateId");
		productId = getIntent().getExtras().getString("productId");

		// from DB
		Product product = dbUtil.getProduct(productId);
		date = product.date;
		ammountMin = product.amountMin;
		ammount = product.amount;
		debt = product.debt;
		// Comparison ignores case, and a null flag counts as false.
		isMetersOnly = (product.metersOnly != null && product.metersOnly.toLowerCase().equals("true"));
		payedAmount = product.payedAmount;

		// In edit mode the name comes from the product row; otherwise the caller's description is
		// shown.
		if (needToGoBack) {
			txt_describtion.setText(product.nameRu);
		} else {
			txt_describtion.setText(describtion);
		}

		// getFloat yields 0 when the key is absent, which the checks below treat as no limit.
		float menuAmountMin = getIntent().getExtras().getFloat("menuAmountMin");
		menuAmountMax = getIntent().getExtras().getFloat("menuAmountMax");

		if (date == null) {
			date = "";
		}
		txt_date.setText(date);

		if (ammount == null) {
			ammount = "";
		}
		txt_amount.setText(ammount);

		llAmountBlock.setVisibility(isMetersOnly ? View.GONE : View.VISIBLE);

		// Example: product minimum "50" and menu minimum 20 give 50. A product minimum of "0" or
		// empty text falls back to the menu minimum, here 20. Text that is not a number makes
		// parseFloat throw.
		if (ammountMin != null && !ammountMin.equals("0") && !ammountMin.equals("")) {
			float ammountMinTemp = Float.parseFloat(ammountMin.trim());
			amountMinFloat = (ammountMinTemp > menuAmountMin) ? ammountMinTemp : menuAmountMin;
		} else {
			if (menuAmountMin > 0) {
				amountMinFloat = menuAmountMin;
			} else {
				amountMinFloat = 0;
			}
		}

		// Example: minimum 50 and no maximum give "Сумма платежа от 50.00грн. ". With neither
		// limit set, both labels are hidden.
		if (amountMinFloat > 0 || menuAmountMax > 0) {
			String sMin = (amountMinFloat > 0) ? "от " + String.format(Locale.US, "%.2f", amountMinFloat) + "грн. " : "";
			String sMax = (menuAmountMax > 0) ? "до " + String.format(Locale.US, "%.2f", menuAmountMax) + "грн." : "";
			setTxtAmountMinMax("Сумма платежа " + sMin + sMax);
		} else {
			setTxtAmountMinMax("");
		}

		// A negative debt is shown as prepayment without its sign, so "-12.5" shows 12.5. "0" or
		// empty text leaves both fields as laid out, but "0.00" passes the check and shows a debt
		// of 0.0.
		if (debt != null && !debt.equals("0") && !debt.equals("")) {
			float debtTemp = Float.parseFloat(debt.trim());
			if (debtTemp < 0) {
				txt_debt_type.setText("Предоплата");
				txt_debt.setText((-1 * debtTemp) + "");
			} else {
				txt_debt_type.setText("Долг");
				txt_debt.setText(debtTemp + "");
			}
		}

		// The text watcher was attached earlier, so this setText already triggers
		// refreshTotallAmount. The cursor is then placed after the prefilled amount.
		if (payedAmount != null && !isMetersOnly) {
			edtAmount.setText(payedAmount);
			edtAmount.setSelection(edtAmount.getText().length());
		}

		// The logo is looked up by imgName in the app's private images folder. A missing file
		// shows the empty-logo drawable.
		File imgFile = new File("/data/data/ua.bridera.clientandroie/images/" + imgName + ".png");
		if (imgFile.exists()) {
			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			imgLogo.setImageBitmap(myBitmap);
		} else {
			imgLogo.setImageResource(R.drawable.ic_logo_empty);
		}

		txt_account.setText(accountReadable);
		// Both strings are needed to render the account details. In edit mode without them, a
		// template and an AccountInfo XML are built from the product's user name and address. If
		// either of those is null, the view keeps its layout text.
		if (accountInfo != null && accountInfoDb != null && !accountInfo.equals("") && !accountInfoDb.equals("")) {
			txtAccountInfo.setText(Html.fromHtml(util.getAccountInfoPrint(accountInfoDb, accountInfo)), TextView.BufferType.NORMAL);
		} else {
			if (needToGoBack) {
				Product prod = dbUtil.getProduct(productId);
				if (prod.address != null && prod.userName != null) {
					String accountInfoTemp = "<AccountInfo><UserName>" + prod.userName + "</UserName><Address>" + prod.address + "</Address></AccountInfo>";
					String accountInfoDbTemp = "ФИО: {UserName}|Адрес: {Address}";
					txtAccountInfo.setText(Html.fromHtml(util.getAccountInfoPrint(accountInfoDbTemp, accountInfoTemp)), TextView.BufferType.NORMAL);
				}
			} else {
				txtAccountInfo.setVisibility(View.GONE);
			}
		}

		lvMeters = (ListView) findViewById(R.id.list_meters);
		lvMeters.setOnItemClickListener(this);
		adapterListMeters = new AdapterListMeters(this);
		lvMeters.setAdapter(adapterListMeters);

		// The same loader id 17 is matched in every loader callback below.
		getSupportLoaderManager().restartLoader(17, null, this);

	}

	@SuppressWarnings("deprecation")
	private void setTxtAmountMinMax(String txt) {
		if (txt != null && !txt.equals("")) {
			if (isMetersOnly) {
				txtAmountMinB.setVisibility(View.VISIBLE);
				txtAmountMinB.setText(txt);
			} else {
				if (!isMetersOnly) {
					txtAmountMin.setVisibility(View.VISIBLE);
					txtAmountMin.setText(txt);
				}
			}
		} else {
			txtAmountMin.setVisibility(View.GONE);
			txtAmountMinB.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("deprecation")
	private String getTxtAmountMinMax() {
		return (isMetersOnly) ? txtAmountMinB.getText().toString() : txtAmountMin.getText().toString();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarting here reloads readings changed in the meter dialog opened by onItemClick, and
		// onLoadFinished then recomputes the total.
		getSupportLoaderManager().restartLoader(17, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoaderMeters cl = null;
		switch (id) {
		case 17:
			cl = new CursorLoaderMeters(this, productId);
			break;
		default:
			break;
		}
		return cl;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		switch (loader.getId()) {
		case 17:
			adapterListMeters.swapCursor(c);
			// Posting defers the height adjustment until after the adapter change is handled, so
			// the list can be sized to fit its rows.
			lvMeters.postDelayed(new Runnable() {
				@Override
				public void run() {
					util.setListViewHeightBasedOnChildren(lvMeters);
				}
			}, 0);
			// With no meters, the separator and heading are hidden. With rows, the heading is
			// shown only for meters-only products, singular for one row and plural for more.
			// Otherwise its visibility stays as laid out.
			if (c.getCount() < 1) {
				line.setVisibility(View.GONE);
				txt_meters_comment.setVisibility(View.GONE);
			} else {
				if (isMetersOnly) {
					txt_meters_comment.setVisibility(View.VISIBLE);
					if (c.getCount() == 1) {
						txt_meters_comment.setText("Показания счётчика");
					} else {
						txt_meters_comment.setText("Показания счётчиков");
					}
				}
			}
			// Meter amounts may have changed, so the total is rebuilt from the database.
			refreshTotallAmount();
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
		case 17:
			// Drops the adapter's reference to the cursor the loader is releasing.
			adapterListMeters.swapCursor(null);
			break;
		default:
			break;
		}
	}

	/**
	 * Empty input or a lone "." counts as 0. Other unparsable text shows a toast and also counts
	 * as 0.
	 */
	private void refreshTotallAmount() {

		float amoutnFromEdittext = 0;
		amountFromEdittextString = "0";
		amountFromEdittextString = edtAmount.getText().toString();
		if (!amountFromEdittextString.equals("") && !amountFromEdittextString.equals(".")) {
			try {
				amoutnFromEdittext = Float.parseFloat(amountFromEdittextString);
			} catch (Exception e) {
				amoutnFromEdittext = 0;
				Toast.makeText(this, "Неверно введена сумма платежа!", Toast.LENGTH_SHORT).show();
			}
		}

		// Example: meters 12.5 and typed 100 give "112.50". Locale.US guarantees the dot, so the
		// text splits into "112" and ".50".
		amountTotall = dbUtil.getAmountFromMeters(productId) + amoutnFromEdittext;
		amountFormated = String.format(Locale.US, "%.2f", amountTotall);
		txtSumm.setText(amountFormated.substring(0, amountFormated.indexOf(".")));
		txtPenny.setText(amountFormated.substring(amountFormated.indexOf("."), amountFormated.length()));
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
		// Moves the adapter's cursor to the tapped row and copies that meter's columns into extras
		// for the meter dialog.
		Cursor c = adapterListMeters.getCursor();
		c.moveToPosition(pos);

		Bundle b = new Bundle();
		b.putString("id", c.getString(c.getColumnIndex("id")));
		b.putString("name", c.getString(c.getColumnIndex("name")));
		b.putString("tariff", c.getString(c.getColumnIndex("tariff")));
		b.putString("unit", c.getString(c.getColumnIndex("unit")));
		b.putString("productId", c.getString(c.getColumnIndex("product_id")));
		b.putString("old_value", c.getString(c.getColumnIndex("old_value")));
		b.putString("current_value", c.getString(c.getColumnIndex("current_value")));
		b.putString("difference", c.getString(c.getColumnIndex("difference")));
		b.putString("amount", c.getString(c.getColumnIndex("amount")));

		Intent intent = new Intent(ConstIntents.IN_DialogMeter);
		intent.putExtras(b);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.next:

			// Example: minimum 50 with a total of 40, or maximum 1000 with 1200, shows the limits
			// label and stops.
			if ((amountMinFloat > 0 && amountTotall < amountMinFloat) || (menuAmountMax > 0 && amountTotall > menuAmountMax)) {
				Toast.makeText(this, getTxtAmountMinMax(), Toast.LENGTH_SHORT).show();
				return;
			}
			// A total out of range, or of zero or less, blocks both saving and continuing.
			if (amountTotall <= 0) {
				Toast.makeText(this, "Сумма платежа должна быть больше 0.00 грн.", Toast.LENGTH_SHORT).show();
				return;
			}

			// Edit mode saves the typed text, not the total including meters, then closes this
			// screen.
			if (needToGoBack) {
				dbUtil.updateProductPayedAmount(productId, amountFromEdittextString);
				this.finish();
				return;
			}

			// запрос комиссии платежа
			Intent intentCommission = new Intent(this, DownloadService.class);
			intentCommission.putExtra("EVENT", ConstIntents.BC_EVENT_COMMISSION);
			intentCommission.putExtra("EDIT_AMMOUNT", amountFormated);
			startService(intentCommission);

		default:
			break;
		}
	}

	@Override
	protected void onCommission(String value) {
		// The status value "STATUS_GOTO_PAYMENT_INSERT" returns to payment insertion. Any other
		// value continues to step two with the total parsed back from amountFormated, and -1 for
		// each missing commission.
		if (value.equals("STATUS_GOTO_PAYMENT_INSERT")) {
			util.goBackToPaymentInsert();
		} else {

			Bundle b = new Bundle();
			b.putString("describtion", describtion);
			b.putString("accountReadable", accountReadable);
			b.putFloat("ammount", Float.parseFloat(amountFormated));
			b.putFloat("cardComm", (app.cardComm == null) ? -1 : Float.parseFloat(app.cardComm.trim()));
			b.putFloat("walletComm", (app.walletComm == null) ? -1 : Float.parseFloat(app.walletComm.trim()));
			b.putString("accountInfo", accountInfo);
			b.putString("accountInfoDb", accountInfoDb);
			b.putString("imgName", imgName);
			b.putString("shortName", shortName);
			b.putString("menuId", menuId);
			b.putString("parentId", parentId);
			b.putString("accountXml", accountXml);
			b.putString("templateId", templateId);
			Intent intentPayment2Choose = new Intent(ConstIntents.IN_ActPayment2Choose);
			intentPayment2Choose.putExtras(b);
			startActivity(intentPayment2Choose);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each edit recomputes the total, so the shown sum and the validated fields follow the
		// input.
		refreshTotallAmount();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
