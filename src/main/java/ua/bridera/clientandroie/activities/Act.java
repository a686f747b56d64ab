/*
 * Login screen that shows either a phone and password form or a saved account, and passes all
 * network work to DownloadService by starting it with an "EVENT" extra. onCreate binds the views
 * and fills them from preferences. It then asks for starter data after an install or update, opens
 * the activation or registration code dialog, or signs in automatically when opened from a
 * shortcut, template link or card-add link. enterClick turns the phone into a 12-digit login
 * starting with 38 and requests a session, and onGetSessionId routes the result. The opened-from
 * flags and templateId are shared state, rebuilt from every incoming intent before any routing
 * reads them.
 */
package ua.bridera.clientandroie.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.multyfields.TemplateAndServiceData;
import ua.bridera.clientandroie.services.DownloadService;
import ua.bridera.clientandroie.utils.Util;
import ua.bridera.clientandroie.utils.UtilDb;

//
//***************************************************************************************
// Это главный автивити
//***************************************************************************************
public class Act extends BasicActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    private EditText etLogin;
    private EditText etPass;
    private CheckBox chkMustSave;
    private TextView txtReg;
    private TextView txtExite;
    private LinearLayout linearLayout;
    private TextView txtName;
    private ImageButton btnLockField;
    private Button btnEnter;
    /**
     * True while the password field is masked; setLocked keeps it in step with the field's input
     * type and the lock icon.
     */
    private boolean isLocked;
    /**
     * Set only by getOpenedDataFromIntent; together with templateId it makes onGetSessionId open a
     * payment for that template instead of the main screen.
     */
    private boolean openedFromShortcutTemplate;
    /**
     * Filled from the "templateId" extra by a shortcut or template-link intent and not cleared
     * when the flags reset, so it is meaningful only while one of the template flags is true.
     */
    private String templateId;
    private boolean openedFromLinkTemplate;
    /**
     * Makes onGetSessionId open the card-adding screen after sign-in instead of the main screen.
     */
    private boolean openedFromLinkCardAdd;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act);

        utilLog.myLog("***************************************");

        // Если Activity не является рутом и запущено из лаунчера,
        // то сразу закрываем его вместо повторного запуска
        if (!isTaskRoot()) 
        {
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) 
            {
                // Records the reason in history before finishing; the return below keeps the rest
                // of the setup from running on an activity that is already closing.
                utilPref.setHistory("Main Activity is not the root. Finishing Main Activity instead of launching.");
                finish();
                return;
            }
        }

        // Created after the root check because the steps below (reading the phone number, the
        // version check) use it.
        util = new Util(this);

        app.needImagesLoad = true;  // этим флагом говорим здесь что нужно сделать загрузку картинок в меню

        linearLayout = (LinearLayout)findViewById(R.id.ll_name);
        
        txtName = (TextView)findViewById(R.id.txt_name);
        
        txtExite = (TextView)findViewById(R.id.txt_exite);
        txtExite.setOnClickListener(this);

        txtReg = (TextView)findViewById(R.id.txt_reg);
        txtReg.setOnClickListener(this);
        txtReg.setText(Html.fromHtml("<font color=\"white\"><u>Зарегистрироваться</u></font>"), TextView.BufferType.NORMAL);
        
        etLogin = (EditText)findViewById(R.id.login);
        etPass = (EditText)findViewById(R.id.pass);
        
        btnLockField = (ImageButton)findViewById(R.id.lock_field);
        btnLockField.setOnClickListener(this);
        
        chkMustSave = (CheckBox)findViewById(R.id.chk_must_save);
        chkMustSave.setOnCheckedChangeListener(this);
        
        btnEnter = (Button)findViewById(R.id.enter);
        btnEnter.setOnClickListener(this);

        ImageButton btnTerminals = (ImageButton)findViewById(R.id.terminals);
        btnTerminals.setOnClickListener(this);

        ImageButton btnSupport = (ImageButton)findViewById(R.id.support);
        btnSupport.setOnClickListener(this);
        
        // если включена опция сохранения пароля и аккаунт сохранён, показываем сохранённый аккаунт
        if (utilPref.getMustSavePass() && !utilPref.getAuthId().equals("") && !utilPref.getTelNomber().equals("")) accountDataFilled();
        else
        {
            // Without a saved account, tries to store the device phone number in preferences and
            // prefills the login with it, cursor at the end.
            util.getAndWriteTelNomber();
            etLogin.setText(utilPref.getTelNomber());
            etLogin.setSelection(etLogin.getText().length());
        }
        
        // If this changes the box's state, onCheckedChanged writes the same value back, so the
        // preference is left as it was.
        chkMustSave.setChecked(utilPref.getMustSavePass()); 
        // Restores a password typed earlier in this process; enterClick keeps it in app.tempPass.
        etPass.setText(app.tempPass);
        setLocked(true);
        // Must run before the routing below, which reads the opened-from flags.
        getOpenedDataFromIntent(getIntent());
        
        // A stored version code below the installed one means a fresh install (stored 0, logged as
        // INSTALL) or an update. In that case no code dialog or automatic sign-in happens here.
        if (utilPref.getAppCodeVersion() < util.getVersion()) 
        {
            utilLog.myLogFlurry(utilPref.getAppCodeVersion()==0?"INSTALL":"UPDATE","",null);
            utilPref.setNeedWatchUpdates(true); // ставим запрос на просмотр обновлений
            utilPref.setMenuVer(""); // обнуляем версию меню чтоб обновить
            Intent intentGetStarter = new Intent(this,DownloadService.class);
            intentGetStarter.putExtra("EVENT", ConstIntents.BC_EVENT_GET_STARTED);
            startService(intentGetStarter);
        }
        // если нужен код активации
        else if (utilPref.getCodeAppIdNeed()) {startActivationDialog("Введите Код подтверждения полученный в СМС-сообщении:");}
        
        // если нужен код регистрации
        else if (utilPref.getCodeRegIdNeed()) {Intent intent = new Intent(ConstIntents.IN_DialogRegistrationCode);startActivityForResult(intent, 0);}
        
        // запускает процесс входа, если логин и аутентификатор сохранены и
        // приложение открыто по шорткату, по ссылке на шаблон или по ссылке добавления карты
        else if (utilPref.getMustSavePass() && !utilPref.getAuthId().equals("") && !utilPref.getTelNomber().equals("")) 
            if (openedFromShortcutTemplate || openedFromLinkTemplate || openedFromLinkCardAdd) enterClick();
        
    }
     
    // При повторном открытии считываем данные из интента и при необходимости
    // запускаем главный экран, сбрасываем аккаунт или запускаем процесс входа
    @Override protected void onNewIntent(Intent intent) 
    {
        super.onNewIntent(intent);
        // The flags are refreshed first so the automatic sign-in check below sees this intent, not
        // the previous one.
        getOpenedDataFromIntent(intent);
        // Checked in priority order: an explicit request for the main screen, then CLOSE, which
        // resets the form, then automatic sign-in.
        if (intent.getBooleanExtra("EXTRAS_OPENED_FOR_STARTING_MAIN_ACTIVITY", false)) startMainActivity(0); 
        else if (intent.getBooleanExtra("CLOSE", false)) accountDataEmpty();            
        else if (utilPref.getMustSavePass() && !utilPref.getAuthId().equals("") && !utilPref.getTelNomber().equals("")) 
            if (openedFromShortcutTemplate || openedFromLinkTemplate || openedFromLinkCardAdd) enterClick();
    }
    
    // получаем данны при открытии из Intent
    private void getOpenedDataFromIntent(Intent intent)
    {
        openedFromShortcutTemplate = false; // false нужно, потому что если открываем просто активити то она берется не изновая а с прошлого открытия
        openedFromLinkTemplate = false;
        openedFromLinkCardAdd = false;
        // Only the first matching extra sets a flag, in the order shortcut, card-add link,
        // template link; both template sources read the same "templateId" extra.
        if (intent.getBooleanExtra("openedFromShortcut", false)) 
        {
            openedFromShortcutTemplate = true;
            templateId = intent.getStringExtra("templateId");
        }
        else if (intent.getBooleanExtra("OPENED_FROM_LINK_CARD_ADD", false)) openedFromLinkCardAdd = true;
        else if (intent.getBooleanExtra("OPENED_FROM_LINK_TEMPLATE", false)) 
        {
            openedFromLinkTemplate = true;
            templateId = intent.getStringExtra("templateId");
        }            
    }

    /**
     * Switches the password between masked and plain text, changing the lock icon to match.
     */
    private void setLocked(boolean needLocked)
    {
        if (needLocked)
        {
            isLocked = true;
            btnLockField.setImageResource(R.drawable.selector_lock_gray);
            etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        else
        {
            isLocked = false;
            btnLockField.setImageResource(R.drawable.selector_unlock_gray);
            etPass.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // Keeps the cursor at the end of the password after the input type changes.
        etPass.setSelection(etPass.getText().length());
    }

    /**
     * This screen adds no menu items.
     */
    @Override
    protected void menuInflate(Menu menu)
    {
    }

    @Override
    protected String getScreenName()
    {
        return "Главный экран";
    }

    /**
     * Uses the same order as onCreate: activation code, then registration code, then the
     * what's-new dialog.
     */
    @Override
    protected void onStarted()
    {
        // если нужен код активации
        if (utilPref.getCodeAppIdNeed())
        {
            startActivationDialog("Введите Код подтверждения полученный в СМС-сообщении:");
        }
        // если нужен код регистрации
        else if (utilPref.getCodeRegIdNeed())
        {
            Intent intent = new Intent(ConstIntents.IN_DialogRegistrationCode);
            startActivityForResult(intent, 0);
        }
        // покажем новое в приложении
        else if (utilPref.getNeedWatchUpdates())
        {
            // Cleared before the dialog is shown, so it appears once per install or update.
            utilPref.setNeedWatchUpdates(false);
            startActivity
            (
                new Intent(ConstIntents.IN_DialogNew)
            );                  
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        utilLog.myLogFlurry("DIFF: HISTORY","",null);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b)
    {
        // Saves the checkbox state at once; onCreate and enterClick read this preference to choose
        // saved-account mode.
        utilPref.setMustSavePass(b);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.txt_exite:
                // The base class signs out first, then the form is reset; unchecking the box there
                // writes false to the preference through onCheckedChanged.
                super.exite();
                accountDataEmpty();            
            break;
            
            case R.id.lock_field:
                setLocked(!isLocked);
            break;
            
            case R.id.enter:
                enterClick();
            break;
            
            case R.id.txt_reg:
                // Registration starts by asking the service for a captcha; the image arrives in
                // onCaptchaGet.
                Intent intentGetCaptcha = new Intent(this,DownloadService.class);
                intentGetCaptcha.putExtra("EVENT", ConstIntents.BC_EVENT_GET_CAPTCHA);
                startService(intentGetCaptcha);
            break;

            case R.id.terminals:
                startActivity
                (
                    new Intent(ConstIntents.IN_ActTerminals)
                );  
            break;

            case R.id.support:
                super.menuSupport("4");
            break;

        }
    }
    
    /**
     * Shows a code dialog if one is pending; otherwise it validates the login and asks the service
     * for a session. The reply comes back through onGetSessionId.
     */
    private void enterClick()
    {
        // если нужен код активации
        if (utilPref.getCodeAppIdNeed()) {startActivationDialog("Введите Код подтверждения полученный в СМС-сообщении:");}
        
        // если нужен код регистрации
        else if (utilPref.getCodeRegIdNeed()) {Intent intent = new Intent(ConstIntents.IN_DialogRegistrationCode);startActivityForResult(intent, 0);}
        
        else if (etLogin.getText().length() < 10 || etLogin.getText().length() == 11 || ( etLogin.getText().length() == 10 && !etLogin.getText().toString().subSequence(0, 1).equals("0")) || ( etLogin.getText().length() == 12 && !etLogin.getText().toString().subSequence(0, 2).equals("38")) )
            Toast.makeText(Act.this,"Номер телефона указан не верно", Toast.LENGTH_SHORT).show();
        
        else 
        {
            // Normalizes to the 12-digit form, e.g. "0501234567" becomes "380501234567"; a value
            // that already starts with 38 is used as typed.
            if (etLogin.getText().length() == 10 && etLogin.getText().toString().subSequence(0, 1).equals("0")) app.login = "38" + etLogin.getText().toString();
            else if (etLogin.getText().length() == 12 && etLogin.getText().toString().subSequence(0, 2).equals("38")) app.login = etLogin.getText().toString();

            // With a saved auth id no password is needed; the service exchanges the id for a
            // session, with NEXT 10 passed as is.
            if (utilPref.getMustSavePass() && !utilPref.getAuthId().equals("")) // включена опция сохранения пароля, получаем сессию по сохранённому АвторизационномуИД
            {
                Intent intentGetSessionIdFromAuthId = new Intent(this,DownloadService.class);
                intentGetSessionIdFromAuthId.putExtra("EVENT", ConstIntents.BC_EVENT_GET_SESSION_ID_FROM_AUTHID);
                intentGetSessionIdFromAuthId.putExtra("NEXT", 10);
                startService(intentGetSessionIdFromAuthId);                    
            }
            // вводим логин, пароль и проверяем GetSessionId 
            else
            {
                // At least 6 characters are required; the password is kept in app.tempPass so
                // onCreate can refill it, and is sent in the PASS extra.
                if (etPass.getText().length() < 6) Toast.makeText(Act.this,"Длина пароля минимум 6 символов", Toast.LENGTH_SHORT).show();
                else 
                {
                    String pass = etPass.getText().toString();
                    app.tempPass = pass;

                    Intent intentGetSessionId = new Intent(this,DownloadService.class);
                    intentGetSessionId.putExtra("EVENT", ConstIntents.BC_EVENT_GET_SESSION_ID);
                    intentGetSessionId.putExtra("PASS", pass);
                    startService(intentGetSessionId);                    
                }
            }
        }        
    }

    /**
     * Saved-account mode hides the input fields, lock, checkbox and register link, and shows the
     * name row with the stored number. The hidden login field is still filled, because enterClick
     * reads its text.
     */
    private void accountDataFilled()
    {
        etPass.setVisibility(View.GONE);
        btnLockField.setVisibility(View.GONE);
        etLogin.setVisibility(View.GONE);
        linearLayout.setVisibility(View.VISIBLE);
        etLogin.setText(utilPref.getTelNomber());
        etLogin.setSelection(etLogin.getText().length());
        txtName.setText(utilPref.getTelNomber());
        txtExite.setText(Html.fromHtml("<font color=\"white\"><u>Выйти</u></font>"), TextView.BufferType.NORMAL);
        txtReg.setVisibility(View.GONE);
        chkMustSave.setVisibility(View.GONE);
        btnEnter.setText("ЛИЧНЫЙ КАБИНЕТ");
    }

    /**
     * Returns to the sign-in form and clears the password. Unchecking the box turns off saving
     * through onCheckedChanged; the stored auth id and phone number are not touched here.
     */
    private void accountDataEmpty()
    {
        etPass.setText("");
        etPass.setVisibility(View.VISIBLE);
        btnLockField.setVisibility(View.VISIBLE);
        etLogin.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.GONE);
        chkMustSave.setVisibility(View.VISIBLE);
        chkMustSave.setChecked(false);
        txtReg.setVisibility(View.VISIBLE);
        btnEnter.setText("ВОЙТИ");        
    }

    @Override
    protected void onGetSessionId(String result)
    {
        // An unauthorized reply drops back to the empty sign-in form.
        if (result.equals("USER_UNAUTHORIZED") ) accountDataEmpty();            
        // если открыто не по шорткату и не по ссылке на шаблон, или шаблон не задан
        else if (!openedFromShortcutTemplate && !openedFromLinkTemplate || templateId.equals("")) 
        {
            if (openedFromLinkCardAdd) // если пришли по ссылке добавления карты
            {
                Intent intentAddCard = new Intent(ConstIntents.IN_ActCardAdd);
                startActivityForResult(intentAddCard, 0);                               
            }
            else startMainActivity(0);
            
        }
        // иначе запустим автоматом показ платежки по шаблону
        else 
        {
            // An empty shortName from the lookup is taken to mean the template was deleted, and
            // the main screen is opened with status 1 instead of the payment.
            UtilDb utilDb = new UtilDb(this);
            TemplateAndServiceData t = utilDb.getTemplateWithServiceData(templateId);
            
            // если шаблон не найден, считаем что его удалили
            if (t.shortName.equals("")) 
            {
                startMainActivity(1);
            }
            else
            {
                // Opens the payment form prefilled from the template's stored fields; the final 2
                // is passed as is.
                util.startPaymentInsert(this, t.accountXml, t.amount, t.idTemplateMenuId, t.idTemplateParentId, t.template, templateId, t.templateName, t.shortName, t.notify, t.notifyPeriod, t.nextNotifyDate, t.notifyEmail, t.notifyPhone, t.serviceId, 2);
            }
        }
    }

    private void startMainActivity(int status)
    {
        // Callers pass status 0 for a normal start and 1 when a requested template was not found.
        Intent intent = new Intent(ConstIntents.IN_ActMain);
        intent.putExtra("status", status); 
        startActivityForResult(intent, 0);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // All children are started with request code 0, so the result code alone decides what to
        // do.
        switch (resultCode) 
        {
            case ConstIntents.RC_GET_MENU: // обновить меню
                Intent intentGetMenu = new Intent(this,DownloadService.class);
                intentGetMenu.putExtra("EVENT", ConstIntents.BC_EVENT_GET_MENU);
                startService(intentGetMenu);
            break;            
    
            case ConstIntents.RC_EXITE_FROM_EASYPAYSTART:
                // The card-adding screen sets this result code in its onCreate, so this activity
                // closes after it.
                finish();
            break;
            
            case ConstIntents.RC_CHECK_REGISTRATION_CODE:
                // Reopens the registration code dialog when a child returns this code.
                Intent intentRegister = new Intent(ConstIntents.IN_DialogRegistrationCode);
                startActivityForResult(intentRegister, 0);
            break;
        }        
    }

    @Override
    protected void onCaptchaGet(String result)
    {
        // The captcha reply string goes to the registration screen as IMG_BASE64.
        Bundle bundle = new Bundle();
        bundle.putString("IMG_BASE64", result);

        Intent intent = new Intent(ConstIntents.IN_ActRegistration);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void startActivationDialog(String text)
    {
        // The prompt text goes to the activation dialog in the TEXT extra.
        Intent intentDialogActivation = new Intent(ConstIntents.IN_DialogActivation);
        intentDialogActivation.putExtra("TEXT", text); 
        startActivityForResult(intentDialogActivation, 0);
    }

}
