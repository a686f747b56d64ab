/*
 * Base class for the app's screens: it builds the shared helpers in onCreate, listens for
 * broadcasts from the download services only while the screen is resumed, and turns each broadcast
 * EVENT code into an overridable hook. It also mirrors a progress dialog that is kept in App, so a
 * spinner that is still running when the screen changes or pauses reappears on resume. Menu items
 * either start DownloadService with an event code or call a hook. Screen views and Flurry sessions
 * are logged across the onStart/onResume/onStop calls.
 */
package ua.bridera.clientandroie.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;

import ua.bridera.clientandroie.App;
import ua.bridera.clientandroie.Const;
import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.services.DownloadService;
import ua.bridera.clientandroie.services.DownloadServiceGeo;
import ua.bridera.clientandroie.utils.Util;
import ua.bridera.clientandroie.utils.UtilLog;
import ua.bridera.clientandroie.utils.UtilPref;
import ua.bridera.clientandroie.utils.UtilWeb;

/**
 * Implements OnCancelListener so that a back-press on the progress dialog can also clear the
 * progress state kept in App.
 */
public abstract class BasicActivity extends SherlockFragmentActivity implements DialogInterface.OnCancelListener {

    /**
     * Cast from getApplication(), so the manifest's application class has to be App or a subclass
     * of it.
     */
    protected App app;
    protected UtilPref utilPref;
    protected Util util;
    protected UtilLog utilLog;
    /**
     * The filter and receiver are built once in onCreate, registered in onResume and unregistered
     * in onPause; these calls must stay paired, because unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private IntentFilter filter;
    private MyReceiver receiver;
    /**
     * Holds at most one dialog. The field is never cleared after a dismiss; isShowing() decides
     * whether a new dialog is needed.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (App) getApplication();
        /*
         * prefs
		 */
        utilPref = new UtilPref(this);
		/*
		 * инициализируем util
		 */
        util = new Util(this);

        utilLog = new UtilLog(this);
		/*
		 * receiver
		 */
        receiver = new MyReceiver();
        // Every service broadcast shares this one action, and the receiver tells events apart only
        // by the EVENT int extra.
        filter = new IntentFilter(ConstIntents.BC_ACTION);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, the screen receives no broadcasts, so no hook runs on a screen that is not
        // visible. The dialog is dismissed to release its window, but the App progress state is
        // left as it is so that onResume can show it again.
        unregisterReceiver(receiver);
        dismissDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED exists only from API 33 (TIRAMISU), so older versions use the
        // two-argument overload. The flag limits delivery to broadcasts from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        //Страница создана.
        sendFlurryEvent();

        // App holds progress state that outlives single activities. If an operation is still
        // flagged as running, for example after a rotation or after coming back from another
        // screen, its dialog is rebuilt with the stored text.
        if (app.getMyProgressBar().getStatus()) {
            showMyProgressDialog(app.getMyProgressBar().getText());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // FLURRY START SESSION
        FlurryAgent.onStartSession(this, Const.FLURRY_KEY);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // FLURRY END SESSION
        FlurryAgent.onEndSession(this);
    }

    // Dispatches events broadcast by the download services to the activity hooks
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing EVENT extra gives 0. With no default branch, 0 and any unknown code are
            // ignored.
            int event = intent.getIntExtra("EVENT", 0);
            switch (event) {
                case ConstIntents.BC_EVENT_PROGRESS:
                    // Here STATUS is read as an int: 1 shows the dialog with TEXT, 2 dismisses it,
                    // and any other value does nothing. In the other cases STATUS is read as a
                    // String.
                    switch (intent.getIntExtra("STATUS", 0)) {
                        case 1:
                            showMyProgressDialog(intent.getStringExtra("TEXT"));
                            break;
                        case 2:
                            dismissDialog();
                            break;
                    }
                    break;
                // Both UPDATE_SERVICE and UPDATE_LIGHT end in the same updated() hook.
                case ConstIntents.BC_EVENT_UPDATE_SERVICE:
                    updated();
                    break;
                case ConstIntents.BC_EVENT_UPDATE_TERM:
                    updatedTerm();
                    break;
                case ConstIntents.BC_EVENT_UPDATE_LIGHT:
                    updated();
                    break;
                case ConstIntents.BC_EVENT_TOAST:
                    // The LONGITUDE extra is used as the toast duration. The default 0 equals
                    // Toast.LENGTH_SHORT, and 1 would be LENGTH_LONG.
                    Toast.makeText(BasicActivity.this, intent.getStringExtra("TEXT"), intent.getIntExtra("LONGITUDE", 0)).show();
                    break;
                case ConstIntents.BC_EVENT_ADD_CARD:
                    addCard();
                    break;
                // AUTHID, GET_SESSION_ID and GET_MENU all call onGetSessionId with the STATUS
                // string, so an override cannot tell the three apart.
                case ConstIntents.BC_EVENT_GET_SESSION_ID_FROM_AUTHID:
                    onGetSessionId(intent.getStringExtra("STATUS"));
                    break;
                case ConstIntents.BC_EVENT_GET_SESSION_ID:
                    onGetSessionId(intent.getStringExtra("STATUS"));
                    break;
                // ORDER_PAY and ORDER_PAY_CODE both call onOrderPay, with STATUS as the error and
                // TEXT as the url.
                case ConstIntents.BC_EVENT_ORDER_PAY:
                    onOrderPay(intent.getStringExtra("STATUS"), intent.getStringExtra("TEXT"));
                    break;
                case ConstIntents.BC_EVENT_ORDER_CHECK:
                    onOrderCheck(intent.getStringExtra("TEXT"));
                    break;
                case ConstIntents.BC_EVENT_PAYMENT_HISTORY:
                    // Always called with true; this path never passes false.
                    onPaymentHistory(true);
                    break;
                case ConstIntents.BC_EVENT_WALLET_HISTORY:
                    onWalletHistory(true);
                    break;
                case ConstIntents.BC_EVENT_EDITE_TEMPLATE:
                    onEditeTemplate();
                    break;
                case ConstIntents.BC_EVENT_ADD_TEMPLATE:
                    onAddTemplate();
                    break;
                case ConstIntents.BC_EVENT_DELETE_TEMPLATE:
                    onDeleteTemplate();
                    break;
                case ConstIntents.BC_EVENT_RENAME_WALLET:
                    onWalletRename(intent.getStringExtra("STATUS"));
                    break;
                case ConstIntents.BC_EVENT_RENAME_CARD:
                    onCardRename(intent.getStringExtra("STATUS"));
                    break;
                case ConstIntents.BC_EVENT_GET_WITHDRAW:
                    onWithdraw(intent.getStringExtra("STATUS"));
                    break;
                case ConstIntents.BC_EVENT_DELETE_CARD:
                    onDeleteCard(intent.getStringExtra("STATUS"));
                    break;
                // Runs the full local logout in exite(), the same one the exit menu item uses.
                case ConstIntents.BC_EVENT_EXITE_START:
                    exite();
                    break;
                case ConstIntents.BC_EVENT_ACTIVATION:
                    onAppGet(intent.getStringExtra("STATUS"));
                    break;
                case ConstIntents.BC_EVENT_GET_MENU:
                    onGetSessionId(intent.getStringExtra("STATUS"));
                    break;
                case ConstIntents.BC_EVENT_OPEN_ACTIVATION_DIALOG:
                    startActivationDialog(intent.getStringExtra("TEXT"));
                    break;
                case ConstIntents.BC_EVENT_ORDER_PAY_CODE:
                    onOrderPay(intent.getStringExtra("STATUS"), intent.getStringExtra("TEXT"));
                    break;
                case ConstIntents.BC_EVENT_CARD_ACTIVATION:
                    onCardActivation(intent.getStringExtra("STATUS"));
                    break;
                case ConstIntents.BC_EVENT_GET_STARTED:
                    onStarted();
                    break;
                case ConstIntents.BC_EVENT_GET_CAPTCHA:
                    onCaptchaGet(intent.getStringExtra("TEXT"));
                    break;
                case ConstIntents.BC_EVENT_REGISTRATE:
                    onRegistrate();
                    break;
                case ConstIntents.BC_EVENT_REGISTRATION_CODE:
                    onRegistrated();
                    break;
                case ConstIntents.BC_EVENT_COMMISSION:
                    onCommission(intent.getStringExtra("STATUS"));
                    break;
                case ConstIntents.BC_EVENT_NOTIFICATION:
                    // The LOG extra is handed to the hook as the notification id, and TEXT as its
                    // body.
                    onNotificationContentGet(intent.getStringExtra("LOG"), intent.getStringExtra("TEXT"));
                    break;
                case ConstIntents.BC_EVENT_UPDATE_NOTIFICATIONS:
                    updatedNotifications();
                    break;
                case ConstIntents.BC_EVENT_NOTIFICATION_DELETE:
                    onNotificationDelete();
                    break;
                case ConstIntents.BC_EVENT_INVALID_NOTIFICATION_ID:
                    onNotificationInvalid();
                    break;
                case ConstIntents.BC_EVENT_MAKE_PAY_BUTTON_ACTIVE:
                    onMakePayButtonActive();
                    break;
                case ConstIntents.BC_EVENT_GET_TICKET:
                    onTicketPDFloaded(intent.getStringExtra("TEXT"));
                    break;
                case ConstIntents.BC_EVENT_COMMISSION_BY_ID:
                    onCommissionGetById(intent.getStringExtra("STATUS"));
                    break;
                case ConstIntents.BC_EVENT_GET_AUTOCOMPLETE:
                    onGetAutocomplete();
                    break;
            }
        }
    }

    /**
     * Extra text sent with the screen-view event in sendFlurryEvent. The base returns an empty
     * string, and subclasses override it to add detail.
     */
    protected String getMSG() {
        return "";
    }

    /**
     * Each subclass gives its screen name. sendFlurryEvent prefixes it with "SCREEN " to build the
     * name it logs and compares.
     */
    protected abstract String getScreenName();

    @Override
    public void onCancel(DialogInterface dialog) {
        // Clearing App's flag here stops onResume from reopening a dialog the user has just
        // cancelled.
        app.setMyProgressBar("", false);
    }

    private void showMyProgressDialog(String msg) {
        // A dialog already on screen is kept as it is. If "A" is showing and a STATUS 1 event
        // arrives with "B", the message stays "A".
        if (progressDialog == null || !progressDialog.isShowing()) {

            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            // The app_loading message cannot be cancelled with back. Any other text can, and
            // cancelling it reaches onCancel.
            progressDialog.setCancelable(!msg.equals(getString(R.string.app_loading)));
            progressDialog.setOnCancelListener(this);
            // Only back can cancel; touches outside the dialog never do.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(msg);
            // show() can throw if the window is no longer valid, for example while the activity is
            // finishing. The App flag is then reset so that later resumes do not keep retrying.
            try {
                progressDialog.show();
            } catch (Exception e) {
                new UtilLog().myLogExeption(e);
                app.setMyProgressBar("", false);
            }
        }
    }

    /**
     * Closes the window only. The App progress flag is not cleared here, which is why onPause can
     * use this and still have the dialog come back on resume.
     */
    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                utilLog.myLogFlurry("CATCHED ", "", e);
            }
        }
    }

    // --------------- OnCreateOptionsMenu & onOptionsItemSelected ---------------

    protected abstract void menuInflate(Menu menu);

    // МЕНЮ
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the menu that the subclass inflated visible.
        menuInflate(menu);
        return true;
    }

    // Обработка нажатий кнопок меню
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The default branch sets this to false so that unhandled ids, including any a subclass
        // adds, are reported as not consumed.
        boolean result = true;
        switch (item.getItemId()) {
            // ============================ UPDATE
            // ====================================
            case R.id.update_term:
                // The three update items only start DownloadService with an event code. These are
                // the same codes the receiver switches on to call updatedTerm or updated.
                Intent intentUpdateTerm = new Intent(this, DownloadService.class);
                intentUpdateTerm.putExtra("EVENT", ConstIntents.BC_EVENT_UPDATE_TERM);
                startService(intentUpdateTerm);
                break;
            case R.id.update:
                Intent intentUpdate = new Intent(this, DownloadService.class);
                intentUpdate.putExtra("EVENT", ConstIntents.BC_EVENT_UPDATE_SERVICE);
                startService(intentUpdate);
                break;
            case R.id.update_lite:
                Intent intentUpdateLight = new Intent(this, DownloadService.class);
                intentUpdateLight.putExtra("EVENT", ConstIntents.BC_EVENT_UPDATE_LIGHT);
                startService(intentUpdateLight);
                break;
            // ============================ TERMINAL_MAP
            // ==================================
            case R.id.my_location:
                // The location screen is always tried. The extra geo request to DownloadServiceGeo
                // is sent only when both Const.TEST_VER and Const.NEED_GEO are true.
                showMyLocation();
                if (Const.TEST_VER && Const.NEED_GEO) {
                    Intent intentGetGeo = new Intent(this, DownloadServiceGeo.class);
                    intentGetGeo.putExtra("EVENT", ConstIntents.BC_EVENT_GET_GEO);
                    startService(intentGetGeo);
                }
                break;
            case R.id.terminals:
                startActivity(new Intent(ConstIntents.IN_ActTerminals));
                break;
            // ============================ ORDER
            // ==================================
            case R.id.order_notify:
                menuOrderNotify();
                break;
            case R.id.order_simple:
                menuOrderSimple();
                break;
            case R.id.order_group:
                menuOrderGroup();
                break;
            // ============================ HOME, EXIT
            // ==================================
            case android.R.id.home:
                menuHome();
                break;
            case R.id.exit:
                exite();
                break;
            case R.id.support:
                // Opens support with the case id "0".
                menuSupport("0");
                break;
            // ============================ REPORTS UPDATE
            // =======================
            case R.id.report_history_update:
                menuReportHistoryUpdate();
                break;
            case R.id.update_notifications:
                Intent intentUpdateNotifications = new Intent(this, DownloadService.class);
                intentUpdateNotifications.putExtra("EVENT", ConstIntents.BC_EVENT_UPDATE_NOTIFICATIONS);
                startService(intentUpdateNotifications);
                break;
            // ============================ TEMPLATES, NOTIFICATIONS
            // ====================================
            case R.id.template_edite:
                menuTemplateEdite();
                break;
            case R.id.dublicate_template:
                menuDublicateTemplate();
                break;
            case R.id.notification_delete:
                menuNotificationDelete();
                break;
            case R.id.create_shortcut:
                menuCreateShortcut();
                break;
            case R.id.scanQR:
                menuScanQR();
                break;
            case R.id.btn_share:
                loadAndShareTicketPdf();
                break;
            case R.id.map_view:
                menuMapViewType();
                break;
            case R.id.get_tariff:
                menuGetTariff();
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * The default result for both full and light updates is a short toast ("Profile updated").
     * Subclasses can override it to reload their data.
     */
    protected void updated() {
        Toast.makeText(this, "Профиль обновлён", Toast.LENGTH_SHORT).show();
    }

    /**
     * The hooks from here on are empty by default. A subclass overrides only those whose
     * broadcasts or menu items it uses, and all of them run on the main thread from onReceive.
     */
    protected void updatedTerm() {
    }

    protected void updatedNotifications() {
    }

    protected void addCard() {
    }

    protected void onGetSessionId(String error) {
    }

    protected void onOrderPay(String error, String url) {
    }

    protected void onMakePayButtonActive() {
    }

    protected void onOrderCheck(String amount) {
    }

    protected void onCommission(String status) {
    }

    protected void onCommissionGetById(String status) {
    }

    protected void onPaymentHistory(boolean status) {
    }

    protected void onWalletHistory(boolean status) {
    }

    protected void onEditeTemplate() {
    }

    protected void onAddTemplate() {
    }

    protected void onDeleteTemplate() {
    }

    protected void onWalletRename(String error) {
    }

    protected void onCardRename(String error) {
    }

    protected void onWithdraw(String error) {
    }

    protected void onDeleteCard(String error) {
    }

    protected void onAppGet(String error) {
    }

    protected void startActivationDialog(String text) {
    }

    protected void onCardActivation(String error) {
    }

    protected void onStarted() {
    }

    protected void onCaptchaGet(String imgBase64) {
    }

    protected void onRegistrate() {
    }

    protected void onGetAutocomplete() {
    }

    protected void onRegistrated() {
    }

    protected void onNotificationContentGet(String id, String body) {
    }

    protected void onNotificationDelete() {
    }

    protected void onNotificationInvalid() {
    }

    protected void onTicketPDFloaded(String fileName) {
    }

    // --------------------- OTHER -------------------------
    protected void menuOrderSimple() {
    }

    protected void menuOrderGroup() {
    }

    protected void menuOrderNotify() {
    }

    protected void menuTemplateEdite() {
    }

    protected void menuNotificationDelete() {
    }

    protected void menuCreateShortcut() {
    }

    protected void menuDublicateTemplate() {
    }

    protected void menuReportHistoryUpdate() {
    }

    protected void loadAndShareTicketPdf() {
    }

    protected void menuMapViewType() {
    }

    protected void menuGetTariff() {
    }

    protected void menuScanQR (){
    }

    // HOME & Exit
    protected void menuHome() {
        // CLEAR_TOP with SINGLE_TOP finishes everything above the existing main activity and gives
        // it the intent through onNewIntent instead of creating a new instance. When main is not
        // known to be in the foreground, the IN_Act entry screen is opened with a flag asking it
        // to start main.
        if (app.isMainActivityInForeGround) {
            Intent backToApp = new Intent(ConstIntents.IN_ActMain);
            backToApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(backToApp);
        } else {
            Intent oneIntent = new Intent(ConstIntents.IN_Act);
            oneIntent.putExtra("EXTRAS_OPENED_FOR_STARTING_MAIN_ACTIVITY",
                    true);
            oneIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(oneIntent);
        }
    }

    /**
     * Logout: the service is asked to run the exit query, then the stored auth id, the
     * save-password flag and the in-memory password are cleared. The entry screen is then brought
     * to the top with CLOSE set, which clears the back stack above it.
     */
    protected void exite() {
        Intent intentExite = new Intent(this, DownloadService.class);
        intentExite.putExtra("EVENT", ConstIntents.BC_EVENT_EXITE_QUERY);
        startService(intentExite);
        utilPref.setAuthId("");
        utilPref.setMustSavePass(false);
        app.tempPass = "";
        Intent oneIntent = new Intent(ConstIntents.IN_Act);
        oneIntent.putExtra("CLOSE", true);
        oneIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(oneIntent);
    }

    // Support
    protected void menuSupport(String caseId) {
        // The case id travels under the MAX_ID key.
        Intent intentSupport = new Intent(ConstIntents.IN_DialogSupport);
        intentSupport.putExtra("MAX_ID", caseId);
        startActivity(intentSupport);
    }

    /**
     * Overridden without calling super, so nothing goes into the bundle. On recreation,
     * savedInstanceState has none of this activity's view or fragment state.
     */
    @Override
    public void onSaveInstanceState(final Bundle b) {
    }

    public void showMyLocation() {
        UtilWeb utilWeb = new UtilWeb(this);
        // The checks run in order: API level 8 or higher, then a network connection, then at least
        // one location provider. Only when all pass does showMyLocationDo run.
        if (Build.VERSION.SDK_INT < 8) {
            Toast.makeText(this, getString(R.string.map_minimum_for_froyo), Toast.LENGTH_LONG).show();
        } else if (!utilWeb.checkInternetConnection()) {
            Toast.makeText(this, R.string.STATUS_INTERNET_ABSENT_MSG, Toast.LENGTH_LONG).show();
        } else {
            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            // When both GPS and network location are off, the user is sent to system location
            // settings and the prompt text is recorded in history. In that case the map is not
            // opened.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                Toast.makeText(BasicActivity.this, getString(R.string.enableLocationSettings), Toast.LENGTH_LONG).show();
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                new UtilPref(BasicActivity.this).setHistory(getString(R.string.enableLocationSettings));
            } else {
                showMyLocationDo();
            }
        }
    }

    protected void showMyLocationDo() {
        Bundle mBundleMap = new Bundle();
        // The map screen is always opened with checkStatus 0 from here. Subclasses can override
        // showMyLocationDo to change this.
        mBundleMap.putInt("checkStatus", 0);
        Intent intentMap = new Intent(ConstIntents.IN_ActTerminalsMap);
        intentMap.putExtras(mBundleMap);
        startActivity(intentMap);
    }

    protected void sendFlurryEvent() {
        // A view is logged only when the screen differs from the last one logged app-wide.
        // Resuming screen A twice logs once, while A, then B, then A logs three times.
        if (!app.lastScreenName.equals("SCREEN " + getScreenName())) {
            app.lastScreenName = "SCREEN " + getScreenName();
            utilLog.myLogFlurry(app.lastScreenName, getMSG(), null);
        }
    }
}
