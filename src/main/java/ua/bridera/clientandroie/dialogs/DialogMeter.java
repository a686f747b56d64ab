/*
 * Edits one meter reading. The old reading, the current reading, the consumption and the amount
 * come in the launching Intent, are kept consistent as the user types, and are written back
 * through UtilDb. Each of the four TextWatchers acts only while its own field has focus, so the
 * setText calls in the fill methods do not set off further recalculation. The amount is either
 * consumption times a flat tariff, or, when app.needTariffChart is set, the sum of three bands
 * from a tariff loaded per type. Saving returns the chosen tariff type with result code 15.
 */
package ua.bridera.clientandroie.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import java.math.BigDecimal;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.BasicActivity;
import ua.bridera.clientandroie.multyfields.TariffItem;
import ua.bridera.clientandroie.utils.UtilDb;

public class DialogMeter extends BasicActivity implements View.OnClickListener {

	private EditText edtOld      , edtCurrent     , edtDiff     , edtAmount;
	private TextView limitOne    , limitTwo       , limitThree,
					 counterOne  , counterTwo     , counterThree,
					 tariffOne   , tariffTwo      , tariffThree,
					 amountOne   , amountTwo      , amountThree;    
	private Button btnTariffType;

	/**
	 * Working values shared by the watchers; difference is the consumption, and amount1..amount3
	 * are the per-band amounts, set only in chart mode.
	 */
	private BigDecimal old_value, current_value, difference, amount, tariffBD,
	                   amount1, amount2, amount3;
	/**
	 * One-based tariff type, used as index typeId-1 into the tariff_types array.
	 */
	private int typeId;
	private TariffItem tariff;
	private String id, productId;

	@Override
	protected String getScreenName() {
		return "Редактирование счётчика";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.di_meter);
		TextView DialogTitle = (TextView) findViewById(R.id.dialog_title);
		DialogTitle.setText("Оплата по счётчику");

		id = getIntent().getStringExtra("id");
		String name = getIntent().getStringExtra("name");
		String unit = getIntent().getStringExtra("unit");
		String tariff = getIntent().getStringExtra("tariff");
		productId = getIntent().getStringExtra("productId");
		
		// Missing extras become zero, because getBigDecimalFromString maps null to zero.
		old_value = getBigDecimalFromString(getIntent().getStringExtra("old_value"));
		current_value = getBigDecimalFromString(getIntent().getStringExtra("current_value"));
		difference = getBigDecimalFromString(getIntent().getStringExtra("difference"));;
		amount = getBigDecimalFromString(getIntent().getStringExtra("amount"));;
		
		TextView txtName = (TextView) findViewById(R.id.name);
		TextView txtTariff = (TextView) findViewById(R.id.tariff);
		
		edtOld = (EditText) findViewById(R.id.old);
		TextWatcherOld textWatcherOld = new TextWatcherOld();
		edtOld.addTextChangedListener(textWatcherOld);
		
		edtCurrent = (EditText) findViewById(R.id.current);
		TextWatcherCurrent textWatcherCurrent = new TextWatcherCurrent();
		edtCurrent.addTextChangedListener(textWatcherCurrent);
		
		edtDiff = (EditText) findViewById(R.id.diff);
		TextWatcherDiff textWatcherDiff = new TextWatcherDiff();
		edtDiff.addTextChangedListener(textWatcherDiff);
		
		edtAmount = (EditText) findViewById(R.id.amount);
		TextWatcherAmount textWatcherAmount = new TextWatcherAmount();
		edtAmount.addTextChangedListener(textWatcherAmount);
		
		Button btnNext = (Button) findViewById(R.id.next);
		btnNext.setOnClickListener(this);
		
		btnTariffType = (Button) findViewById(R.id.types);
		btnTariffType.setOnClickListener(this);
		
		txtName.setText(name);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tariff_table);
		// The band table is hidden unless chart mode turns it on below.
		linearLayout.setVisibility(View.GONE);
		if(app.needTariffChart){
			txtName.setVisibility(View.GONE);
			linearLayout.setVisibility(View.VISIBLE);
			txtTariff.setVisibility(View.GONE);
			
			// Defaults to 1, which selects the first entry of tariff_types.
			typeId = getIntent().getIntExtra("tariff_type", 1);
			btnTariffType.setText(getResources().getStringArray(R.array.tariff_types)[typeId-1]);
			
			limitOne = (TextView)findViewById(R.id.limit_one);
			limitTwo = (TextView)findViewById(R.id.limit_two);
			limitThree = (TextView)findViewById(R.id.limit_three);
			
			counterOne = (TextView)findViewById(R.id.counter_one);
			counterTwo = (TextView)findViewById(R.id.counter_two);
			counterThree = (TextView)findViewById(R.id.counter_three);
			
			tariffOne = (TextView)findViewById(R.id.tariff_one);
			tariffTwo = (TextView)findViewById(R.id.tariff_two);
			tariffThree = (TextView)findViewById(R.id.tariff_three);
			
			amountOne = (TextView)findViewById(R.id.amount_one);
			amountTwo = (TextView)findViewById(R.id.amount_two);
			amountThree = (TextView)findViewById(R.id.amount_three);
			
			// Uses this.tariff because the local String tariff hides the field here.
			this.tariff = new UtilDb(this).getTarifsFor(typeId);
			setLimAndTar();
			// Fills the band rows from the Intent's difference; the total still shows the Intent
			// amount until recalcAmount runs.
			setDifAndAmount();
		}else{
			// A null, empty or "0" tariff gives tariffBD zero, so a later recalcAmount yields 0.00
			// in flat mode.
			if(tariff == null || tariff.equals("") || tariff.equals("0")){
				tariffBD = BigDecimal.ZERO;
				txtTariff.setVisibility(View.GONE);
			}
			else{
				txtTariff.setVisibility(View.VISIBLE);
				txtTariff.setText("Тариф: "+ tariff + (unit!=null?" "+unit:""));
				tariffBD = getBigDecimalFromString(tariff);
			}
			
		}
		fillOld();
		fillCurrent();
		fillDiff();
		fillAmount();
	}

	private void setLimAndTar() {
		limitOne.setText("до " + tariff.lim1);
		limitTwo.setText(tariff.lim1 +" - "+ tariff.lim2);
		limitThree.setText("от " + tariff.lim2);
		tariffOne.setText(tariff.tar1+"");
		tariffTwo.setText(tariff.tar2+"");
		tariffThree.setText(tariff.tar3+"");
	}

	/**
	 * Splits consumption into three bands by strict comparisons with lim1 and lim2. With lim1=100,
	 * lim2=200 and difference=250: dif3=50, dif1=100, dif2=250-50-100=100. With difference=80:
	 * dif1=80 and dif2=dif3=0. When difference equals lim1 exactly, all of it stays in band one.
	 */
	private void setDifAndAmount() {
		BigDecimal dif1, dif2, dif3;
		
		if(difference.compareTo(tariff.lim2) == 1)
			dif3 = difference.subtract(tariff.lim2);
		else 
			dif3 = new BigDecimal("0");
		
		if(difference.compareTo(tariff.lim1) == 1)
			dif1 = tariff.lim1;
		else 
			dif1 = difference;
		
		if(difference.compareTo(tariff.lim1) == 1)
			dif2 = difference.subtract(dif3).subtract(tariff.lim1); 
		else
			dif2 = new BigDecimal("0");
		
		counterOne.setText(dif1+"");
		counterTwo.setText(dif2+"");
		counterThree.setText(dif3+"");
		
		// Each band amount is rounded to two places, half up, before it is summed in recalcAmount.
		amount1 = dif1.multiply(tariff.tar1).setScale(2, BigDecimal.ROUND_HALF_UP);
		amount2 = dif2.multiply(tariff.tar2).setScale(2, BigDecimal.ROUND_HALF_UP);
		amount3 = dif3.multiply(tariff.tar3).setScale(2, BigDecimal.ROUND_HALF_UP);
		
		amountOne.setText(amount1 + "");
		amountTwo.setText(amount2 + "");
		amountThree.setText(amount3 + "");
	}

	/**
	 * Whole values drop their decimals, so "5.00" shows as "5"; other values keep their scale.
	 */
	private void fillOld(){
		if(isWhole(old_value))
			edtOld.setText(old_value.setScale(0, BigDecimal.ROUND_HALF_DOWN) + "");
		else
			edtOld.setText(old_value + "");
		// Moves the cursor to the end, because setText would otherwise place it at the start.
		edtOld.setSelection(edtOld.getText().length());
	}
	
	private class TextWatcherOld implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			if(getCurrentFocus() != null && getCurrentFocus().getId() == R.id.old){
				BigDecimal current = getBigDecimalFromString(edtCurrent.getText().toString());
				BigDecimal  old = getBigDecimalFromString(s.toString());
				// Consumption is current minus old, clamped at zero; old=120 and current=100 give
				// 0.
				difference = current.subtract(old);
				if (isNegative(difference))
					difference = BigDecimal.ZERO;
				fillDiff();
				recalcAmount();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}
	}

	private void fillCurrent() {
		if(isWhole(current_value))
			edtCurrent.setText(current_value.setScale(0, BigDecimal.ROUND_HALF_DOWN) + "");
		else
			edtCurrent.setText(current_value + "");
		edtCurrent.setSelection(edtCurrent.getText().length());
	}
	
	private class TextWatcherCurrent implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			if(getCurrentFocus() != null && getCurrentFocus().getId() == R.id.current){
				BigDecimal current = getBigDecimalFromString(s.toString());
				BigDecimal old = getBigDecimalFromString(edtOld.getText().toString());
				difference = current.subtract(old);
				if (isNegative(difference))
					difference = BigDecimal.ZERO;
				fillDiff();
				recalcAmount();
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}
	}

	private void fillDiff() {
		if(isWhole(difference))
			edtDiff.setText(difference.setScale(0, BigDecimal.ROUND_HALF_DOWN) + "");
		else
			edtDiff.setText(difference + "");
		edtDiff.setSelection(edtDiff.getText().length());
	}
	
	private class TextWatcherDiff implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			if(getCurrentFocus() != null && getCurrentFocus().getId() == R.id.diff){
				BigDecimal old = getBigDecimalFromString(edtOld.getText().toString());
				difference = getBigDecimalFromString(s.toString());
				// Editing consumption moves the current reading instead. fillCurrent's setText
				// does not re-enter TextWatcherCurrent, because the diff field holds focus.
				current_value = old.add(difference);
				fillCurrent();
				recalcAmount();
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}
	}

	private void fillAmount() {
		amount = amount.setScale(2, BigDecimal.ROUND_HALF_UP);
		edtAmount.setText(amount + "");
		edtAmount.setSelection(edtAmount.getText().length());
	}
	
	private class TextWatcherAmount implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			if(getCurrentFocus() != null && getCurrentFocus().getId() == R.id.amount){
				BigDecimal diff = getBigDecimalFromString(edtDiff.getText().toString());
				// A typed amount is kept as entered; only when consumption is zero are both
				// readings reset to zero.
				if(diff.compareTo(BigDecimal.ZERO) == 0 ){
					old_value = BigDecimal.ZERO;
					fillOld();
					current_value = BigDecimal.ZERO;
					fillCurrent();
				}
			}
		}
			
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
	
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}
	}

	private boolean isWhole(BigDecimal bigDecimal){
		// Accepts an optional minus sign, digits and an optional point followed only by zeros:
		// "12" and "12.00" match, "12.50" does not. toPlainString keeps exponent forms such as
		// 1E+2 out of the test.
		return bigDecimal.toPlainString().matches("-?+\\d+(\\.0*)?");
	}
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.next:
			// обновление базы
			UtilDb db = new UtilDb(this);
			// Saves the displayed text of the four fields, not the BigDecimal fields.
			db.updateMeter(id, edtOld.getText().toString(), edtCurrent.getText().toString(),
					 edtDiff.getText().toString(), edtAmount.getText().toString(),
					 productId);
			
			Bundle bundle = new Bundle();
			bundle.putInt("tariff_type", typeId);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			// The caller receives the possibly changed tariff type along with result code 15.
			setResult(15, intent);
			finish();
			break;
			
		case R.id.types:
			// Opens the tariff type picker; its reply is handled in onActivityResult.
			Intent intentTariffTypes = new Intent(ConstIntents.IN_DialogTariffTypes);
			startActivityForResult(intentTariffTypes, 0);
			break;
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RC_TARIFF_TYPES is handled; it reloads the band tariff and recomputes the amount.
		switch (resultCode) {
		case ConstIntents.RC_TARIFF_TYPES:
			typeId = intent.getIntExtra("tariff_type", 1);
			btnTariffType.setText(getResources().getStringArray(R.array.tariff_types)[typeId-1]);
			tariff = new UtilDb(this).getTarifsFor(typeId);
			setLimAndTar();
			recalcAmount();
			break;
		}		
	}
	
	private boolean isNegative(BigDecimal bd){
		return bd.signum() == -1;
	}
	
	/**
	 * Null, empty and a lone "." give zero, so a half-typed number does not reach the parser;
	 * other text goes to BigDecimal's constructor.
	 */
	private BigDecimal getBigDecimalFromString(String s){
		BigDecimal bd = new BigDecimal("0");
		if (s != null && !s.equals("") && !s.equals("."))
				bd = bd.add(new BigDecimal(s));
		return bd;
	}

	@Override
	public void menuInflate(Menu menu) {}

	/**
	 * In chart mode the total is the sum of the rounded bands; otherwise it is consumption times
	 * the flat tariff, rounded in fillAmount. For example, 12.5 × 1.68 = 21.000 shows as 21.00.
	 */
	private void recalcAmount() {
		if(app.needTariffChart  ){
			setDifAndAmount();
			amount = amount1.add(amount2).add(amount3);
		}
		else 
			amount = difference.multiply(tariffBD);
		fillAmount();
	}
}
