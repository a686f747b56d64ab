/*
 * Step 1 of 3 of a payment: data entry. onCreate loads the provider's field definitions for
 * menuId/parentId from the local database, drops repeated field names, draws the fields, and fills
 * them from accountXml when the screen is opened with a template. It also shows the amount limits
 * and the logo. Next validates the fields and sends an order check to DownloadService. It also
 * stores accountReadable and accountXmlForTemplate, which onOrderCheck later reads to choose and
 * fill the next screen. The template actions open the template editor, and onActivityResult
 * reloads the template or puts a returned value into a field by view id.
 */
package ua.bridera.clientandroie.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.multyfields.FieldValues;
import ua.bridera.clientandroie.multyfields.Fields;
import ua.bridera.clientandroie.multyfields.Template;
import ua.bridera.clientandroie.services.DownloadService;
import ua.bridera.clientandroie.utils.Util;
import ua.bridera.clientandroie.utils.UtilDb;

public class ActPayment1Insert extends BasicActivity implements View.OnClickListener, TextWatcher {
	/**
	 * Passed to util.setShortCut when a home-screen shortcut is made.
	 */
	private RelativeLayout relativeLayout;
	private LinearLayout llTemplateName;
	private TextView tvTemplateName;
	private EditText editAmmount;
	private ImageButton btnClearField;
	private Util util;

	/**
	 * The value 2, together with a non-empty templateId, hides the template button. addTemplate
	 * forwards it unchanged.
	 */
	private int openedFor;
	/**
	 * After onCreate templateId is never null: an empty string means the screen was not opened
	 * with a template.
	 */
	private String templateId, templateName, shortName, menuId, parentId, accountXml, amount;
	/**
	 * The template's notification settings. They are forwarded to the editor and replaced after an
	 * edit.
	 */
	private String notify, notifyPeriod, nextNotifyDate, notifyEmail, notifyPhone;

	private FieldValues fieldValues = new FieldValues();
	/**
	 * Field names in first-seen order without repeats, used as the query list for
	 * utilDb.getFields.
	 */
	private ArrayList<Object> fieldsUnique = new ArrayList<Object>();
	/**
	 * Shared by every validation, serialisation and fill call on this screen.
	 */
	private Map<String, Fields> fields = new HashMap<String, Fields>();

	/**
	 * Set by Next and by the template actions. onOrderCheck passes it on as "accountXml".
	 */
	private String accountXmlForTemplate;
	/**
	 * Set only by Next, so onOrderCheck sees it filled only after a Next press has passed
	 * validation.
	 */
	private String accountReadable;
	private boolean needOnlyCards;
	/**
	 * Stays empty unless both limits are positive and the amount is shown. It is sent as-is to the
	 * tariff dialog.
	 */
	private String textLimits = "";
	/**
	 * Compared with "OblEnergo" and "GenericCommunal" to decide whether the amount is hidden and
	 * whether products are counted.
	 */
	private String serviceTemplate;

	@Override
	protected String getScreenName() {
		return "Данные для платежа";
	}

	@Override
	protected void menuInflate(Menu menu) {
		// The edit menu appears only when the screen has both template data and a template id.
		// Otherwise the tariff menu is used.
		if ((accountXml != null && !accountXml.equals("")) && !templateId.equals("")) {
			getSupportMenuInflater().inflate(R.menu.m_sup_ex_edite, menu);
		} else {
			getSupportMenuInflater().inflate(R.menu.m_sup_ex_tariff, menu);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_payment_insert);
		util = new Util(ActPayment1Insert.this);
		UtilDb utilDb = new UtilDb(this);

		ActionBar ab = getSupportActionBar();
		ab.setTitle("Ввод данных");
		ab.setSubtitle("шаг 1/3");
		ab.setDisplayHomeAsUpEnabled(true);

		TextView txtDescribtion = (TextView) findViewById(R.id.describtion);
		TextView txtAmmountMinMax = (TextView) findViewById(R.id.ammount_min_max);
		tvTemplateName = (TextView) findViewById(R.id.txt_template);
		ImageView imgLogo = (ImageView) findViewById(R.id.img_logo);
		ImageView imgLogoShortCut = (ImageView) findViewById(R.id.img_logo_shortcut);
		relativeLayout = (RelativeLayout) findViewById(R.id.view_for_shortcut);

		llTemplateName = (LinearLayout) findViewById(R.id.ll_template_name);
		editAmmount = (EditText) findViewById(R.id.amount);
		editAmmount.addTextChangedListener(this);
		btnClearField = (ImageButton) findViewById(R.id.clear_field);
		btnClearField.setOnClickListener(this);
		btnClearField.setVisibility(View.GONE);

		Button btnAddEditTemplate = (Button) findViewById(R.id.add_template);
		btnAddEditTemplate.setOnClickListener(this);

		Button btnNext = (Button) findViewById(R.id.next);
		btnNext.setOnClickListener(this);

		// All values come from the extras, so the caller must supply a bundle. Missing string keys
		// give null, except templateId.
		needOnlyCards = getIntent().getExtras().getBoolean("needOnlyCards");
		openedFor = getIntent().getExtras().getInt("openedFor");
		templateId = getIntent().getExtras().getString("templateId") == null ? ""
				: getIntent().getExtras().getString("templateId");
		shortName = getIntent().getExtras().getString("shortName");
		menuId = getIntent().getExtras().getString("menuId");
		parentId = getIntent().getExtras().getString("parentId");
		accountXml = getIntent().getExtras().getString("accountXml");

		// The extra key is spelled "ammount", the same as in the bundles this screen builds.
		amount = getIntent().getExtras().getString("ammount");
		templateName = getIntent().getExtras().getString("templateName");
		notify = getIntent().getExtras().getString("notify");
		notifyPeriod = getIntent().getExtras().getString("notifyPeriod");
		nextNotifyDate = getIntent().getExtras().getString("nextNotifyDate");
		notifyEmail = getIntent().getExtras().getString("notifyEmail");
		notifyPhone = getIntent().getExtras().getString("notifyPhone");

		// спрятать кнопку шаблона, если открыта из шаблона
		if (openedFor == 2 && !templateId.equals("")) {
			btnAddEditTemplate.setVisibility(View.GONE);
		} else {
			btnAddEditTemplate.setVisibility(View.VISIBLE);
			btnAddEditTemplate.setText("ШАБЛОН");
		}

		// Shows the template name row only when a name came in.
		setTemplateName();

		// values и fields
		fieldValues = utilDb.getFieldValues(menuId, parentId);
		// fieldValues must be loaded before this point, because hideAmount below reads
		// serviceTemplate.
		serviceTemplate = fieldValues.serviceTemplate;
		// убираем повторы полей, сохраняя порядок
		for (Object fieldName : new ArrayList<Object>(new LinkedHashSet<Object>(fieldValues.fieldsNotUnique))) {
			fieldsUnique.add(fieldName);
		}
		fields = utilDb.getFields(fieldsUnique, menuId, parentId, shortName);

		// прочистить поля autocomplete
		utilDb.deleteAutocomplete();

		// рисуем поля на экране
		util.drawFieldsInActivity(this, fields, !templateId.equals(""), false, fieldValues.imgName,
				accountXml == null || accountXml.equals(""));

		// описание поставщика
		if (fieldValues.describtion != null)
			txtDescribtion.setText(fieldValues.describtion);

		// ограничение по сумме
		if (fieldValues.amountMin > 0 && fieldValues.amountMax > 0) {
			// When the amount is hidden, no limit text is shown and textLimits stays "".
			if (shortName != null && hideAmount(shortName)) {
			} else {
				textLimits = "Введите сумму от " + String.format(Locale.US, "%.2f", (fieldValues.amountMin))
						+ " до " + String.format(Locale.US, "%.2f", (fieldValues.amountMax)) + " грн.";
				txtAmmountMinMax.setText(textLimits);
			}
		}

		// рисуем логотип
		if (fieldValues.imgName != null) {
			// Logos are looked up as <imgName>.png in a fixed app-data folder. If imgName is null,
			// both image views are left as the layout defines them.
			File imgFile = new File("/data/data/ua.bridera.clientandroie/images/"
					+ fieldValues.imgName + ".png");
			if (imgFile.exists()) {
				Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				imgLogo.setImageBitmap(myBitmap);
				imgLogoShortCut.setImageBitmap(myBitmap);
			} else {
				imgLogo.setImageResource(R.drawable.ic_logo_empty);
				imgLogoShortCut.setImageResource(R.drawable.ic_logo_empty);
			}
		}

		// если ввод данных открыт из шаблона
		if (accountXml != null && !accountXml.equals("")) {
			// Runs after drawFieldsInActivity and fills the same fields map from the template
			// data.
			util.completeFields(fields, accountXml, ActPayment1Insert.this);

		}

		// Hide amount field not need in communal or oblenego
		if (shortName != null && hideAmount(shortName)) {
			editAmmount.setVisibility(View.GONE);
		} else if (amount != null) {
			editAmmount.setText(amount);
			editAmmount.setSelection(editAmmount.getText().length());
		}
		// The caller receives this result code when the screen closes, unless a later setResult
		// replaces it.
		setResult(ConstIntents.RC_EXITE_FROM_EASYPAYSTART);
	}

	/**
	 * True for the two communal-type service templates, or when the database marks this shortName
	 * as having no amount. It relies on serviceTemplate, so it is valid only after onCreate has
	 * loaded fieldValues.
	 */
	private boolean hideAmount(String shortName){
		UtilDb utilDb = new UtilDb(this);
		return serviceTemplate.equals("OblEnergo") || serviceTemplate.equals("GenericCommunal") || utilDb.isWithoutAmount(shortName);
	}

	/**
	 * Called from onCreate and again after a template edit, so the name row follows the current
	 * templateName.
	 */
	private void setTemplateName() {
		// если вводилось или редактировалось из шаблона, то имя шаблона заполнено
		if (templateName != null && templateName.length() > 0) {
			llTemplateName.setVisibility(View.VISIBLE);
			tvTemplateName.setText(templateName);
		} else {
			llTemplateName.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The clear button is visible only while the amount field holds text.
		if (s.toString().length() > 0) {
			btnClearField.setVisibility(View.VISIBLE);
		} else {
			btnClearField.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.next:
				// The same check runs before every action that leaves this screen with field data:
				// Next, add template and edit template.
				if (util.isFieldsRightlyFilling(fields, this, editAmmount,
						fieldValues.amountMin, fieldValues.amountMax, shortName, serviceTemplate)) {
					// Three forms of the same input are built here: one for the server request,
					// one readable text for the next screen, and one XML form kept for templates.
					String accountLightOrXml = util.getAccountLightOrXML(fields, ActPayment1Insert.this,
							shortName);
					accountReadable = util.getAccountReadable(fields,
							ActPayment1Insert.this);
					accountXmlForTemplate = util.getXMLValuesForFilling(fields, ActPayment1Insert.this);
					Intent intentOrderCheck = new Intent(this, DownloadService.class);
					intentOrderCheck.putExtra("EVENT", ConstIntents.BC_EVENT_ORDER_CHECK);
					intentOrderCheck.putExtra("SERVICE_ID", fieldValues.serviceId);
					intentOrderCheck.putExtra("SHORT_NAME", fieldValues.shortName);
					intentOrderCheck.putExtra("ACCOUNT_LIGHT_OR_XML", accountLightOrXml);
					intentOrderCheck.putExtra("EDIT_AMMOUNT", editAmmount.getText().toString());
					intentOrderCheck.putExtra("TEMPLATE_ID", templateId);
					// Nothing moves on from here. onOrderCheck, with the amount it receives,
					// chooses the next screen.
					startService(intentOrderCheck);
				}
				break;
			case R.id.clear_field:
				// Hides the button and hands the amount field to util.getKeyboard.
				btnClearField.setVisibility(View.GONE);
				util.getKeyboard(editAmmount);
				break;
			case R.id.add_template:
				// открываем экран для добавления шаблона
				// если есть ошибки - не переходим на следующий экран
				addTemplate();
				break;
		}
	}

	/**
	 * Validates the fields, then opens the template editor with the current values and the
	 * original openedFor. It is used by the template button and by the duplicate menu item. It
	 * starts the editor without a result, so this screen is not refreshed afterwards.
	 */
	private void addTemplate() {
		if (util.isFieldsRightlyFilling(fields, this, editAmmount,
				fieldValues.amountMin, fieldValues.amountMax, shortName, serviceTemplate)) {
			accountXmlForTemplate = util.getXMLValuesForFilling(fields, ActPayment1Insert.this);
			Intent intent = new Intent(ConstIntents.IN_ActTemplateEdit);
			Bundle bundle = new Bundle();
			bundle.putString("accountXml", accountXmlForTemplate);
			bundle.putString("menuId", menuId);
			bundle.putString("parentId", parentId);
			bundle.putString("ammount", editAmmount.getText().toString());
			bundle.putString("shortName", shortName);
			bundle.putInt("openedFor", openedFor);
			bundle.putString("templateId", templateId);
			bundle.putString("templateName", templateName);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void menuTemplateEdite() {
		// Unlike addTemplate, this forces openedFor to 1, also forwards the notification settings,
		// and waits for a result, so RC_TEMPLATE_EDITED reaches onActivityResult.
		if (util.isFieldsRightlyFilling(fields, this, editAmmount,
				fieldValues.amountMin, fieldValues.amountMax, shortName, serviceTemplate)) {
			accountXmlForTemplate = util.getXMLValuesForFilling(fields, ActPayment1Insert.this);
			Intent intent = new Intent(
					ConstIntents.IN_ActTemplateEdit);
			Bundle bundle = new Bundle();
			bundle.putString("accountXml", accountXmlForTemplate);
			bundle.putString("ammount", editAmmount.getText().toString());
			bundle.putString("menuId", menuId);
			bundle.putString("parentId", parentId);
			bundle.putString("templateId", templateId);
			bundle.putString("templateName", templateName);
			bundle.putString("shortName", shortName);
			bundle.putInt("openedFor", 1);
			// поля уведомлений шаблона
			bundle.putString("notify", notify);
			bundle.putString("notifyPeriod", notifyPeriod);
			bundle.putString("nextNotifyDate", nextNotifyDate);
			bundle.putString("notifyEmail", notifyEmail);
			bundle.putString("notifyPhone", notifyPhone);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onOrderCheck(String amount) {
		Intent intent;
		// For services other than the two communal types, these defaults stay: a count of 0 sends
		// control past both product branches.
		int productCounter = 0;
		String productId = "0";
		UtilDb utilDb = new UtilDb(this);
		if (serviceTemplate.equals("OblEnergo") || serviceTemplate.equals("GenericCommunal")) {
			productCounter = utilDb.getProductCount();
			productId = utilDb.getProductId();
		}

		Bundle bundle = new Bundle();
		bundle.putString("describtion", fieldValues.describtion);
		bundle.putString("accountReadable", accountReadable);
		// A missing commission is sent as -1. The wallet commission is also -1 when only cards are
		// allowed. A value " 1.5 " becomes 1.5f after trim.
		bundle.putFloat("cardComm", app.cardComm == null ? -1 : Float.parseFloat(app.cardComm.trim()));
		bundle.putFloat("walletComm", app.walletComm == null || needOnlyCards ? -1 : Float.parseFloat(app.walletComm.trim()));
		bundle.putString("accountInfo", app.accountInfo);
		bundle.putString("accountInfoDb", fieldValues.accountInfoDb);
		bundle.putString("imgName", fieldValues.imgName);

		bundle.putString("shortName", fieldValues.shortName);
		bundle.putString("menuId", menuId);
		bundle.putString("parentId", parentId);

		bundle.putString("accountXml", accountXmlForTemplate);
		bundle.putString("templateId", templateId);

		// если bank-transfer
		if ("bank-transfer".equals(shortName)) {
			String dataToShow = util.getBankingDetailsDataForPrint(fields, ActPayment1Insert.this);
			// This replaces the accountInfoDb put above with the printable banking details.
			bundle.putString("accountInfoDb", dataToShow);
			// The amount string must parse as a float here and in the other branches that forward
			// it.
			bundle.putFloat("ammount", Float.parseFloat(amount));
			intent = new Intent(ConstIntents.IN_ActPayment2Choose);
		} else if (shortName != null && productCounter > 1) {
			// если больше 1 продукта - передаем на экран выбора продуктов
			bundle.putFloat("menuAmountMin", fieldValues.amountMin);
			bundle.putFloat("menuAmountMax", fieldValues.amountMax);
			intent = new Intent(
					ConstIntents.IN_ActPayment1InsertCommunalProducts);
		} else if (shortName != null && productCounter == 1) {
			// один продукт - передаем на экран ввода суммы
			bundle.putString("productId", productId);
			bundle.putFloat("menuAmountMin", fieldValues.amountMin);
			bundle.putFloat("menuAmountMax", fieldValues.amountMax);
			intent = new Intent(ConstIntents.IN_ActPayment1InsertCommunal);
		} else if (shortName != null && utilDb.isWithoutAmount(shortName)) {
			// если в настройках без суммы, то передаем на следующий экран
			bundle.putFloat("ammount", Float.parseFloat(amount));
			intent = new Intent(ConstIntents.IN_ActPayment2Choose);
		} else {// если обычный платеж
			bundle.putFloat("ammount", Float.parseFloat(amount));
			intent = new Intent(ConstIntents.IN_ActPayment2Choose);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		int editTextId;
		// The switch is on resultCode, so any launched activity returning these codes is handled,
		// whatever the request code.
		switch (resultCode) {
			case ConstIntents.RC_TEMPLATE_EDITED://редактирование шаблона
				UtilDb utilDb = new UtilDb(this);
				// The edited template is reloaded from the database by templateId. The fields are
				// filled again, and the amount only when its field is visible.
				Template template = utilDb.getAccountXml(templateId);
				accountXml = template.accountXml;
				amount = template.amount;
				templateName = template.templateName;
				notify = template.notify;
				notifyPeriod = template.notifyPeriod;
				nextNotifyDate = template.nextNotifyDate;
				notifyEmail = template.notifyEmail;
				notifyPhone = template.notifyPhone;

				setTemplateName();
				if ((accountXml != null && !accountXml.equals(""))) {
					util.completeFields(fields, accountXml, ActPayment1Insert.this);
				}

				if (editAmmount.getVisibility() == View.VISIBLE && amount != null) {
					editAmmount.setText(amount);
				}
				break;
			case ConstIntents.RC_INSERT_PHONE:
				// An id of 0 means no target view was returned, so nothing is filled.
				editTextId = intent.getIntExtra("id", 0);// вытаскиваем идентификатор
				if (editTextId != 0) {
					EditText nextView = (EditText) findViewById(editTextId);
					nextView.setText(intent.getStringExtra("phone"));
				}
				break;
			case ConstIntents.RC_INSERT_DATA_FROM_AUTOCOMPLETE:
				editTextId = intent.getIntExtra("id", 0);// вытаскиваем идентификатор
				if (editTextId != 0) {
					EditText nextView = (EditText) findViewById(editTextId);
					nextView.setText(intent.getStringExtra("value"));
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void menuCreateShortcut() {
		// Uses the current templateName, which is refreshed after each template edit.
		util.setShortCut(templateId, templateName, relativeLayout);
		Toast.makeText(this, "Ярлык для шаблона добавлен на рабочий стол", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void menuDublicateTemplate() {
		addTemplate();
	}

	@Override
	protected void menuGetTariff() {
		// Sends the service id, the limit text built in onCreate and the maximum amount to the
		// tariff dialog.
		Bundle bundle = new Bundle();
		bundle.putString("SERVICE_ID", fieldValues.serviceId);
		bundle.putString("TEXT_LIMITS", textLimits);
		bundle.putFloat("AMOUNT_MAX", fieldValues.amountMax);
		Intent intentDialogTariff = new Intent(ConstIntents.IN_DialogTariff);
		intentDialogTariff.putExtras(bundle);
		startActivity(intentDialogTariff);
	}
}
