/*
 * Edits an existing payment template or adds a new one for a service, depending on openedFor (1
 * edits, 2 adds). onCreate reads the intent extras, loads field definitions through UtilDb and
 * draws them through Util, then fills in amount, name and notification settings. The checkbox
 * listeners and picker results keep the string fields notify, notifyPeriod, nextNotifyDate,
 * notifyEmail and notifyPhone current. Pressing next checks the fields and the name, then starts
 * DownloadService with an edit or add event. The overridden onEditeTemplate and onAddTemplate show
 * a toast and close the screen.
 */
package ua.bridera.clientandroie.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.multyfields.FieldValues;
import ua.bridera.clientandroie.multyfields.Fields;
import ua.bridera.clientandroie.services.DownloadService;
import ua.bridera.clientandroie.utils.Util;
import ua.bridera.clientandroie.utils.UtilDb;

public class ActTemplateEdit extends BasicActivity implements View.OnClickListener {

	private Util util;
	private FieldValues fieldValues = new FieldValues();
	/**
	 * Field names from fieldValues.fieldsNotUnique with duplicates removed, in first-seen order.
	 */
	private ArrayList<Object> fieldsUnique = new ArrayList<Object>();
	private Map<String, Fields> fields = new HashMap<String, Fields>();

	private EditText editAmmount;
	private EditText editTemplateName;
	private CheckBox chkNotify;
	/**
	 * 1 sends an edit event with TEMPLATE_ID; 2 sends an add event with SHORT_NAME.
	 */
	private int openedFor;
	private String shortName;
	/**
	 * Held as the text "true" or "false" and put into the service intent as-is.
	 */
	private String notify;
	private String notifyPeriod;
	private String nextNotifyDate;
	private String notifyEmail;
	private String notifyPhone;
	private CheckBox chkNotifyEmail;
	private CheckBox chkNotifyPhone;
	private LinearLayout llNotifyContent;

	private LinearLayout globalView;
	private ScrollView scroll;
	private LinearLayout llFirstNotify; 

	/**
	 * Stops the scroll on the first programmatic check in onCreate when an existing template
	 * already has notifications on. That check sets it back to true, so later user checks do
	 * scroll.
	 */
	private boolean needScroll;
	private Button btnDate;
	private Button btnPeriod;
	/**
	 * month is 1-based (January is 1); it becomes 0-based only when passed to the date picker.
	 */
	private int day;
	private int month;
	private int year;
	private String templateId;
	private String serviceTemplate;

	@Override
	protected String getScreenName() {
		return "Редактирование шаблона";
	}

	@Override
	protected void menuInflate(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.m_sup_ex, menu);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_template_edit);

		util = new Util(this);
		UtilDb utilDb = new UtilDb(this);

		// Looks up the framework's holo-light check drawable by name so all three checkboxes share
		// it.
		int id = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");

		ActionBar bar = getSupportActionBar();
		bar.setTitle("Редактирование шаблона");
		bar.setDisplayHomeAsUpEnabled(true);

		globalView = (LinearLayout) findViewById(R.id.global);
		llFirstNotify = (LinearLayout) findViewById(R.id.ll_first_notify);
		scroll = (ScrollView) findViewById(R.id.scroll);

		TextView txtDescribtion = (TextView) findViewById(R.id.describtion);
		TextView txtAmmountDescribtion = (TextView) findViewById(R.id.ammount_min_max);
		ImageView imgLogo = (ImageView) findViewById(R.id.img_logo);
		editAmmount = (EditText) findViewById(R.id.amount);
		editTemplateName = (EditText) findViewById(R.id.template_name);
		chkNotify = (CheckBox) findViewById(R.id.chk_notify);
		chkNotify.setButtonDrawable(id);
		// Checking shows the notify panel and fills it through showNotify. Unchecking only hides
		// it and leaves the other notify fields alone; onClick drops them when notify is not
		// "true".
		chkNotify.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					notify = "true";
					llNotifyContent.setVisibility(View.VISIBLE);
					if (needScroll)
						focusOnView();
					else
						needScroll = true;
					showNotify();
				} else {
					notify = "false";
					llNotifyContent.setVisibility(View.GONE);
				}
			}
		});
		chkNotifyEmail = (CheckBox) findViewById(R.id.chk_notify_email);
		chkNotifyEmail.setButtonDrawable(id);
		chkNotifyEmail.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					notifyEmail = "true";
				else
					notifyEmail = "false";
			}
		});

		chkNotifyPhone = (CheckBox) findViewById(R.id.chk_notify_sms);
		chkNotifyPhone.setButtonDrawable(id);
		chkNotifyPhone.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					notifyPhone = "true";
				else
					notifyPhone = "false";
			}
		});

		llNotifyContent = (LinearLayout) findViewById(R.id.notify_content);
		Button btnNext = (Button) findViewById(R.id.next);
		btnNext.setOnClickListener(this);
		btnDate = (Button) findViewById(R.id.sel_date);
		btnDate.setOnClickListener(this);

		btnPeriod = (Button) findViewById(R.id.sel_period);
		btnPeriod.setOnClickListener(this);

		// intent data
		String menuId = getIntent().getExtras().getString("menuId");
		String parentId = getIntent().getExtras().getString("parentId");
		String accountXml = getIntent().getExtras().getString("accountXml");
		String ammount = getIntent().getExtras().getString("ammount");
		templateId = getIntent().getExtras().getString("templateId");
		String templateName = getIntent().getExtras().getString("templateName");
		// getInt gives 0 when the extra is absent, which matches neither mode.
		openedFor = getIntent().getExtras().getInt("openedFor");
		shortName = getIntent().getExtras().getString("shortName");
		notify = getIntent().getExtras().getString("notify");
		notifyPeriod = getIntent().getExtras().getString("notifyPeriod");
		nextNotifyDate = getIntent().getExtras().getString("nextNotifyDate");
		notifyEmail = getIntent().getExtras().getString("notifyEmail");
		notifyPhone = getIntent().getExtras().getString("notifyPhone");

		fieldValues = utilDb.getFieldValues(menuId, parentId);

		serviceTemplate = fieldValues.serviceTemplate;
		// The LinkedHashSet removes repeats while keeping order, e.g. [a, b, a] becomes [a, b].
		ArrayList<Object> tempList = new ArrayList<Object>(new LinkedHashSet<Object>(fieldValues.fieldsNotUnique));

		for (Object fieldName : tempList) {
			fieldsUnique.add(fieldName);
		}

		fields = utilDb.getFields(fieldsUnique, menuId, parentId, shortName);
		utilDb.deleteAutocomplete();
		// Passes edit mode and "accountXml is null or empty" as flags.
		util.drawFieldsInActivity(this, fields, false, openedFor == 1, fieldValues.imgName, accountXml == null || accountXml.equals(""));

		if (fieldValues.describtion != null)
			txtDescribtion.setText(fieldValues.describtion);
		// The range hint appears only when both bounds are positive and the amount is not hidden.
		// Locale.US gives a dot decimal separator, e.g. 10 becomes "10.00".
		if (fieldValues.amountMin > 0 && fieldValues.amountMax > 0)
			if (shortName == null || (shortName != null && !hideAmount()))
				txtAmmountDescribtion.setText("Введите сумму от " + String.format(Locale.US, "%.2f", fieldValues.amountMin) + " до " + String.format(Locale.US, "%.2f", fieldValues.amountMax) + " грн.");

		if (fieldValues.imgName != null) {
			// Reads <imgName>.png from the app's images directory and shows the placeholder when
			// the file is missing. When imgName is null, the layout's own image stays.
			File imgFile = new File("/data/data/ua.bridera.clientandroie/images/" + fieldValues.imgName + ".png");
			if (imgFile.exists()) {
				Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				imgLogo.setImageBitmap(myBitmap);
			} else {
				imgLogo.setImageResource(R.drawable.ic_logo_empty);
			}
		}

		// Prefills the drawn fields from the account data; this runs for any non-null value,
		// including an empty one.
		if (accountXml != null)
			util.completeFields(fields, accountXml, this);

		// A hidden amount takes precedence over a passed-in amount.
		if (shortName != null && hideAmount()) {
			editAmmount.setVisibility(View.GONE);
			txtAmmountDescribtion.setVisibility(View.GONE);
		} else if (ammount != null) {
			editAmmount.setText(ammount);
			editAmmount.setSelection(editAmmount.getText().length());
		}

		if (templateName != null) {
			editTemplateName.setText(templateName);
			editTemplateName.setSelection(editTemplateName.getText().length());
		}

		// Only an existing template with notify "true" keeps its notification settings. Otherwise
		// they are reset, so a later check defaults to tomorrow, one-time, with email and SMS off.
		if (openedFor == 1 && notify != null && notify.equals("true")) {
			needScroll = false;
			chkNotify.setChecked(true);
		} else {
			needScroll = true;
			chkNotify.setChecked(false);
			llNotifyContent.setVisibility(View.GONE);
			nextNotifyDate = "";
			notifyPeriod = "";
			notifyEmail = "false";
			notifyPhone = "false";
		}
	}

	/**
	 * True for the OblEnergo and GenericCommunal service templates, or when the database marks
	 * shortName as having no amount. serviceTemplate must be non-null.
	 */
	private boolean hideAmount() {
		UtilDb utilDb = new UtilDb(this);
		return serviceTemplate.equals("OblEnergo") || serviceTemplate.equals("GenericCommunal") || utilDb.isWithoutAmount(shortName);
	}

	/**
	 * Posted so it runs later on the UI thread, after the visibility change. topOffset is the
	 * space above the root layout, and y is the notify block's screen top minus it. For example, a
	 * 1920 px screen with a 1700 px root gives an offset of 220, so a block at 1500 scrolls to
	 * 1280.
	 */
	private final void focusOnView() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);

				int topOffset = dm.heightPixels - globalView.getMeasuredHeight();
				int y = 0;

				int[] pos = new int[2];
				llFirstNotify.getLocationOnScreen(pos);
				y = pos[1] - topOffset;

				scroll.smoothScrollTo(0, y);
			}
		});
	}

	/**
	 * Syncs the sub-checkboxes from their strings. A missing date, the text "null" or an empty
	 * date means tomorrow; otherwise the stored date is parsed.
	 */
	private void showNotify() {
		chkNotifyEmail.setChecked(notifyEmail != null && notifyEmail.equals("true"));
		chkNotifyPhone.setChecked(notifyPhone != null && notifyPhone.equals("true"));

		if (nextNotifyDate == null || (nextNotifyDate != null && (nextNotifyDate.equals("null") || nextNotifyDate.equals(""))))
			setTomorrowDMY();
		else
			setDMY(nextNotifyDate);
		setDateOnBtn();
		setPeriodOnBtn();
	}

	/**
	 * Maps period codes to labels. A missing value is written back as "singly", so onClick sends
	 * it too. "everyDay" followed by a number, e.g. "everyDay10", shows "Каждые 10 дн.". An
	 * unrecognised code leaves the label blank.
	 */
	private void setPeriodOnBtn() {
		String notifyPeriodReadable = "";
		if (notifyPeriod == null || (notifyPeriod != null && (notifyPeriod.equals("null") || notifyPeriod.equals("")))) {
			notifyPeriod = "singly";
			notifyPeriodReadable = "Однократно";
		} else if (notifyPeriod.equals("monthly"))
			notifyPeriodReadable = "Ежемесячно";
		else if (notifyPeriod.equals("weekly"))
			notifyPeriodReadable = "Еженедельно";
		else if (notifyPeriod.equals("daily"))
			notifyPeriodReadable = "Ежедневно";
		else if (notifyPeriod.equals("singly"))
			notifyPeriodReadable = "Однократно";
		else if (notifyPeriod.length() > 8 && notifyPeriod.substring(0, 8).equals("everyDay")) {
			String numberOfDays = notifyPeriod.substring(8, notifyPeriod.length());
			notifyPeriodReadable = "Каждые " + numberOfDays + " дн.";
		}
		btnPeriod.setText(" " + notifyPeriodReadable + " ");
	}

	private void setDateOnBtn() {
		// Zero-pads day and month, e.g. day 5 and month 3 give "05.03." plus the year. It
		// overwrites nextNotifyDate, so the button and the submitted value always match.
		nextNotifyDate = (String.valueOf(day).length() == 1 ? "0" + day : day) + "." + (String.valueOf(month).length() == 1 ? "0" + month : month) + "." + year;
		btnDate.setText(" " + nextNotifyDate + " ");
	}

	/**
	 * Uses the device clock and time zone; Calendar.MONTH is 0-based, hence the +1.
	 */
	private void setTomorrowDMY() {
		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		cal.add(Calendar.DAY_OF_YEAR, 1);

		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Expects dd.MM.yyyy. On a parse failure it falls back to tomorrow and logs the error.
	 */
	private void setDMY(String nextNotifyDate) {
		try {
			SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
			Date d = df.parse(nextNotifyDate);
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH) + 1;
			day = c.get(Calendar.DAY_OF_MONTH);
		} catch (ParseException e) {
			setTomorrowDMY();
			utilLog.myLogFlurry("CATCHED ", "не распарсилась дата", e);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.next:
				// Fields and amount are checked first, then the template name; either failure
				// stops the action without starting the service.
				if (util.isFieldsRightlyFilling(fields, this, editAmmount, fieldValues.amountMin, fieldValues.amountMax, shortName, serviceTemplate)) {
					if (isTemplateNameFilling()) {
						String xmlFieldValues = util.getXMLValuesLight(fields, this);

						Intent intentEditTemplate = new Intent(this, DownloadService.class);
						if (openedFor == 1) {
							intentEditTemplate.putExtra("EVENT", ConstIntents.BC_EVENT_EDITE_TEMPLATE);
							intentEditTemplate.putExtra("TEMPLATE_ID", templateId);
						} else if (openedFor == 2) {
							utilLog.myLogFlurry("QUERY " + "Добавление шаблона", "СЕРВИС: " + shortName, null);
							intentEditTemplate.putExtra("EVENT", ConstIntents.BC_EVENT_ADD_TEMPLATE);
							intentEditTemplate.putExtra("SHORT_NAME", shortName);
						}
						intentEditTemplate.putExtra("EDIT_TEMPLATE_NAME", editTemplateName.getText().toString());
						intentEditTemplate.putExtra("XML_FIELD_VALUES", xmlFieldValues);
						intentEditTemplate.putExtra("EDIT_AMMOUNT", editAmmount.getText().toString());
						// When notify is not "true", the four notify extras go as empty strings.
						// Email and SMS come from the checkbox states.
						intentEditTemplate.putExtra("notify", notify);
						if (notify != null && notify.equals("true")) {
							intentEditTemplate.putExtra("notifyPeriod", notifyPeriod);
							intentEditTemplate.putExtra("nextNotifyDate", nextNotifyDate);
							intentEditTemplate.putExtra("notifyEmail", chkNotifyEmail.isChecked() + "");
							intentEditTemplate.putExtra("notifyPhone", chkNotifyPhone.isChecked() + "");
						} else {
							intentEditTemplate.putExtra("notifyPeriod", "");
							intentEditTemplate.putExtra("nextNotifyDate", "");
							intentEditTemplate.putExtra("notifyEmail", "");
							intentEditTemplate.putExtra("notifyPhone", "");
						}
						// The outcome arrives later through onEditeTemplate or onAddTemplate; the
						// screen stays open until then.
						startService(intentEditTemplate);

					}
				}
				break;
			case R.id.sel_date:
				Bundle bundleDatePicker = new Bundle();
				bundleDatePicker.putInt("day", day);
				// The picker takes a 0-based month; the values it returns are read as 1-based.
				bundleDatePicker.putInt("month", month - 1);
				bundleDatePicker.putInt("year", year);
				Intent intentDatePicker = new Intent(ConstIntents.IN_DialogDatePicker);
				intentDatePicker.putExtras(bundleDatePicker);
				// Both pickers use request code 0, so onActivityResult tells them apart by result
				// code.
				startActivityForResult(intentDatePicker, 0);
				break;
			case R.id.sel_period:
				Bundle bundlePeriodChooser = new Bundle();
				bundlePeriodChooser.putString("notifyPeriod", notifyPeriod);
				Intent intentPeriodChooser = new Intent(ConstIntents.IN_DialogPeriodChooser);
				intentPeriodChooser.putExtras(bundlePeriodChooser);
				startActivityForResult(intentPeriodChooser, 0);
				break;
		}
	}

	private boolean isTemplateNameFilling() {
		boolean result = true;
		if (editTemplateName.getText().length() < 1) {
			Toast.makeText(this, "Длина названия шаблона минимум 1 символ", Toast.LENGTH_SHORT).show();
			result = false;
		}
		return result;
	}

	@Override
	protected void onEditeTemplate() {
		Toast.makeText(this, "Изменения сохранены", Toast.LENGTH_SHORT).show();
		// Only edit mode reports RC_TEMPLATE_EDITED to the caller.
		if (openedFor == 1) {
			Intent intent = new Intent();
			setResult(ConstIntents.RC_TEMPLATE_EDITED, intent);
		}
		finish();
	}

	@Override
	protected void onAddTemplate() {
		Toast.makeText(this, "Шаблон добавлен", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Dispatches on resultCode, not requestCode. Missing date extras default to tomorrow.
		switch (resultCode) {
			case ConstIntents.RC_DATE_PICKER:
				final Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DAY_OF_YEAR, 1);
				day = intent.getIntExtra("day", cal.get(Calendar.DAY_OF_MONTH));
				month = intent.getIntExtra("month", cal.get(Calendar.MONTH) + 1);
				year = intent.getIntExtra("year", cal.get(Calendar.YEAR));
				setDateOnBtn();
				break;
			case ConstIntents.RC_PERIOD:
				notifyPeriod = intent.getStringExtra("notifyPeriod");
				setPeriodOnBtn();
				break;
			case ConstIntents.RC_INSERT_DATA_FROM_AUTOCOMPLETE:
				// The id of a drawn field's EditText; 0 means no target, so nothing is filled.
				int id = intent.getIntExtra("id", 0);
				if (id != 0) {
					EditText editText = (EditText) findViewById(id);
					editText.setText(intent.getStringExtra("value"));
				}
				break;
			case ConstIntents.RC_INSERT_PHONE:
				int idd = intent.getIntExtra("id", 0);
				if (idd != 0) {
					EditText editText = (EditText) findViewById(idd);
					editText.setText(intent.getStringExtra("phone"));
				}
				break;
			default:
				break;
		}
	}

}
