/*
 * Runs app requests on the IntentService worker thread. onHandleIntent reads the integer "EVENT"
 * extra and its arguments, then calls one load* method. Each load* method opens progress state 1,
 * calls a paired worker that builds an XML request string, hands it to UtilWeb, and on a TRUE
 * status replaces the matching UtilDb tables. The worker returns an AnswerText, and the load*
 * method turns it into a result, toast or exit broadcast through Util. Before each call, the load*
 * methods copy their arguments into fields. loadGetSessionIdFromAuthId reads those fields to
 * replay the operation, chosen by a numeric code, after a USER_UNAUTHORIZED answer.
 */
package ua.bridera.clientandroie.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ua.bridera.clientandroie.App;
import ua.bridera.clientandroie.Const;
import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.multyfields.AnswerParse;
import ua.bridera.clientandroie.multyfields.AnswerText;
import ua.bridera.clientandroie.multyfields.ProfileItem;
import ua.bridera.clientandroie.multyfields.TerminalItem;
import ua.bridera.clientandroie.serialized_objects.RespAutocomplite;
import ua.bridera.clientandroie.serialized_objects.RespMain;
import ua.bridera.clientandroie.serialized_objects.RespOCProductMeterItem;
import ua.bridera.clientandroie.serialized_objects.RespOCProducts;
import ua.bridera.clientandroie.serialized_objects.RespUserInfo;
import ua.bridera.clientandroie.utils.Util;
import ua.bridera.clientandroie.utils.UtilDb;
import ua.bridera.clientandroie.utils.UtilFileManager;
import ua.bridera.clientandroie.utils.UtilLog;
import ua.bridera.clientandroie.utils.UtilParse;
import ua.bridera.clientandroie.utils.UtilPref;
import ua.bridera.clientandroie.utils.UtilWeb;

/**
 * IntentService hands intents to one worker thread one at a time, so the load* methods run
 * sequentially. The instance fields below keep their values from one intent to the next for as
 * long as this service instance lives.
 */
public class DownloadService extends IntentService {

    /**
     * The helper objects are rebuilt at the top of every onHandleIntent with this service as their
     * context, so they are set before any load* method runs.
     */
    private UtilWeb utilWeb;
    private UtilPref utilPref;
    private App app;
    private UtilDb utilDb;
    private Util util;
    private UtilLog utilLog;
    /**
     * Lifecycle counters. The three callbacks increment them, and loadOrderPay only reads them,
     * writing them into its log entry when it refuses a payment intent.
     */
    private int intentCounterHandle = 0;
    private int intentCounterCreate = 0;
    private int intentCounterStartCommand = 0;


    /**
     * Arguments of the last call to each retryable load* method. Each load* method stores its
     * parameters here before touching the network, so loadGetSessionIdFromAuthId can replay the
     * call with the same values after it gets a fresh session. Several operations share some
     * fields, such as name, amount and templateId, so a later operation overwrites what an earlier
     * one left.
     */
    private String menuKey, account, serviceKey, dateFrom, notifyPeriod, templateId
            , amount, id_notification, notifyEmail, nextNotifyDate, serviceId,
            notifyPhone, id_transaction, date_transaction, name, xml, notify, nameCard
            , nomberCard, expire, cvv, cardActivationCode;

    /**
     * Set from the "EVENT" extra of the intent being handled, or 0 when the extra is absent. Most
     * result broadcasts send it back, so a call replayed after re-authentication still answers
     * under the event that started it.
     */
    private int event;
    /**
     * Card id kept for replaying card activation, rename or delete (retry codes 14, 11 and 12).
     */
    private int cardId;
    /**
     * Wallet id kept for replaying wallet rename (code 9) and wallet history (code 8).
     */
    private int walletId;

    /**
     * Filled from a string resource on every intent. loadGetSMS sends it as the text of the
     * activation-dialog broadcast.
     */
    private String msg;

    /**
     * The IntentService constructor takes a name, which the framework uses for the worker thread.
     */
    public DownloadService() {
        super("DownloadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Counts onCreate calls on this instance. Only the duplicate-payment log message in
        // loadOrderPay reads it.
        intentCounterCreate = intentCounterCreate + 1;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Counts start requests. The call must go through to super, which queues the intent for
        // onHandleIntent, and super's return value keeps IntentService's restart policy.
        intentCounterStartCommand = intentCounterStartCommand + 1;

        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        // Counts intents that reach the worker thread. Comparing it with the start and create
        // counters in a log shows whether the same payment intent arrived twice.
        intentCounterHandle = intentCounterHandle + 1;

        // The event code picks the switch branch below. It also stays in the field for every
        // broadcast made while this intent is handled.
        event = intent.getIntExtra("EVENT", 0);
        // The cast requires that the application class is App. The shared progress-bar state,
        // login, commissions and pay id all live on that object.
        app = (App) getApplicationContext();

        // Recreated per intent. Every load* method below uses these fields, so they must be
        // assigned before the switch.
        utilPref = new UtilPref(this);

        utilLog = new UtilLog(this);

        utilWeb = new UtilWeb(this);
        utilDb = new UtilDb(this);
        util = new Util(this);



        // Loaded before the switch because loadGetSMS can be reached indirectly through
        // loadGetSessionId and needs this text.
        msg = getString(R.string.msg_activation_di);

        // An event code that matches no case falls through without any request or broadcast.
        switch (event) {

            //активация приложения кодом
            case ConstIntents.BC_EVENT_ACTIVATION: {
                // The activation code typed by the user, sent unchanged inside the Activation2
                // request.
                String code = intent.getStringExtra("CODE");
                loadGetAppId(code);

                break;
            }
            //удаление платёжной карты
            case ConstIntents.BC_EVENT_DELETE_CARD: {
                // With no CARD_ID extra the id is 0, and that value is still sent to the server.
                int idCard = intent.getIntExtra("CARD_ID", 0);
                loadCardDelete(idCard);
                break;
            }
            // переаутентификация(authId)
            case ConstIntents.BC_EVENT_GET_SESSION_ID_FROM_AUTHID: {
                // NEXT picks which operation to replay after re-authentication. With the default 0
                // no branch in loadGetSessionIdFromAuthId matches, so the call only refreshes the
                // session and the user info.
                int nextT = intent.getIntExtra("NEXT", 0);
                loadGetSessionIdFromAuthId(nextT);
                break;
            }
            // аутентификация(salt)
            case ConstIntents.BC_EVENT_GET_SESSION_ID: {
                // The plain password goes to the salted login, which turns it into a client key
                // and does not put it in the request.
                String pass = intent.getStringExtra("PASS");
                loadGetSessionId(pass);
                break;
            }
            // загрузка профиля
            case ConstIntents.BC_EVENT_GET_MENU: {
                // Argument 0 makes loadGetProfile finish with a TRUE result broadcast instead of
                // going on to load user info.
                loadGetProfile(0);

                break;
            }
            // загрузка профиля, затем UI
            case ConstIntents.BC_EVENT_UPDATE_SERVICE: {
                // Argument 15 chains loadGetUI after the profile step, whether the menu was
                // downloaded, skipped as unchanged, or reported OLD.
                loadGetProfile(15);
                break;
            }
            //получить UI
            case ConstIntents.BC_EVENT_UPDATE_LIGHT: {

                // Loads only user info, with no menu check.
                loadGetUI();
                break;
            }
            // загрузка терминалов
            case ConstIntents.BC_EVENT_UPDATE_TERM: {
                // Terminals are loaded without a session-retry branch, so an unauthorized answer
                // is shown as a plain toast.
                loadTerminals();

                break;
            }
            // загрузка истории платежей
            case ConstIntents.BC_EVENT_PAYMENT_HISTORY: {
                String dateF;
                // The DATE extra must hold at least three characters, because getPaymentHistory
                // cuts off its first three to form the local storage key.
                dateF = intent.getStringExtra("DATE");
                loadPaymentHistory(dateF);

                break;
            }
            // загрузка истории кошелька
            case ConstIntents.BC_EVENT_WALLET_HISTORY: {
                String dateF;
                int wallId;
                dateF = intent.getStringExtra("DATE");
                // The date and wallet id are both kept in fields so retry code 8 can replay the
                // same statement.
                wallId = intent.getIntExtra("WALLET_ID", 0);
                loadWalletHistory(dateF, wallId);

                break;
            }
            // проверка заказа
            case ConstIntents.BC_EVENT_ORDER_CHECK: {
                String sId, sKey, name, amount, tId;

                // SHORT_NAME goes out as the ServiceKey, and ACCOUNT_LIGHT_OR_XML goes out as the
                // Account element without encoding.
                sId = intent.getStringExtra("SERVICE_ID");
                sKey = intent.getStringExtra("SHORT_NAME");
                name = intent.getStringExtra("ACCOUNT_LIGHT_OR_XML");
                amount = intent.getStringExtra("EDIT_AMMOUNT");
                tId = intent.getStringExtra("TEMPLATE_ID");

                loadOrderCheck(sId, sKey, name, amount, tId);

                break;
            }
            // выход
            case ConstIntents.BC_EVENT_EXITE_QUERY: {
                // Sign-out runs without progress or result broadcasts, and its answer is ignored.
                sendExit();

                break;
            }
            // изменение шаблона
            case ConstIntents.BC_EVENT_EDITE_TEMPLATE: {
                String tId, templateName, vars, amount, notif, nextD, notifper, notifemail, notifphone;

                // The nine extras map in order onto TemplateEdit elements. Only the template name
                // is HTML-encoded later; the field XML and the notification values are inserted as
                // given.
                tId = intent.getStringExtra("TEMPLATE_ID");
                templateName = intent.getStringExtra("EDIT_TEMPLATE_NAME");
                vars = intent.getStringExtra("XML_FIELD_VALUES");
                amount = intent.getStringExtra("EDIT_AMMOUNT");
                notif = intent.getStringExtra("notify");
                nextD = intent.getStringExtra("nextNotifyDate");
                notifper = intent.getStringExtra("notifyPeriod");
                notifemail = intent.getStringExtra("notifyEmail");
                notifphone = intent.getStringExtra("notifyPhone");

                loadTemplateEdit(tId, templateName, vars, amount, notif, nextD, notifper, notifemail, notifphone);

                break;
            }
            // добавление шаблона
            case ConstIntents.BC_EVENT_ADD_TEMPLATE: {
                String templateName, menuKey, vars, amount, notif, nextD, notifper, notifemail, notifphone;

                // Same extras as the edit case, except that SHORT_NAME supplies the MenuKey in
                // place of a TemplateId.
                templateName = intent.getStringExtra("EDIT_TEMPLATE_NAME");
                menuKey = intent.getStringExtra("SHORT_NAME");
                vars = intent.getStringExtra("XML_FIELD_VALUES");
                amount = intent.getStringExtra("EDIT_AMMOUNT");
                notif = intent.getStringExtra("notify");
                nextD = intent.getStringExtra("nextNotifyDate");
                notifper = intent.getStringExtra("notifyPeriod");
                notifemail = intent.getStringExtra("notifyEmail");
                notifphone = intent.getStringExtra("notifyPhone");

                loadAddTemplate(templateName, menuKey, vars, amount, notif, nextD, notifper, notifemail, notifphone);

                break;
            }
            // удаление шаблона
            case ConstIntents.BC_EVENT_DELETE_TEMPLATE: {
                String tId;

                // The server answers a deletion with the current template list, which replaces the
                // local table.
                tId = intent.getStringExtra("TEMPLATE_ID");
                loadTemplateDelete(tId);
                break;
            }

            // обычный платёж
            case ConstIntents.BC_EVENT_ORDER_PAY: {
                // The ORDER_PAY_CODE case below makes the same call with the same extras.
                String typeI, idI, orderDesc, describtion, amount;
                String code;
                long currentPayId;

                // INSTRUMENT_TYPE equal to "wallet" selects the wallet request; any other value
                // selects the card request, where CODE is sent as the Cvv. CURRENT_PAY_ID defaults
                // to 0, and loadOrderPay refuses 0 outright, so an intent without it sends
                // nothing.
                typeI = intent.getStringExtra("INSTRUMENT_TYPE");
                idI = intent.getStringExtra("INSTRUMENT_ID");
                code = intent.getStringExtra("CODE");
                orderDesc = intent.getStringExtra("ORDER_DESCRIBTION");
                describtion = intent.getStringExtra("DESCRIBTION");
                String shortName = intent.getStringExtra("SHORT_NAME");
                amount = intent.getStringExtra("AMOUNT");
                currentPayId = intent.getLongExtra("CURRENT_PAY_ID", 0);
                loadOrderPay(typeI, idI, code, orderDesc, describtion, shortName, amount, currentPayId);

                break;
            }
            // платёж
            case ConstIntents.BC_EVENT_ORDER_PAY_CODE: {
                String typeI, idI, describtion, orderDesc, amount;
                String code;
                long currentPayId;
                // The extras and the call match the ORDER_PAY case, so both events go through the
                // same duplicate guard in loadOrderPay.
                typeI = intent.getStringExtra("INSTRUMENT_TYPE");
                idI = intent.getStringExtra("INSTRUMENT_ID");
                code = intent.getStringExtra("CODE");
                orderDesc = intent.getStringExtra("ORDER_DESCRIBTION");
                describtion = intent.getStringExtra("DESCRIBTION");
                String shortName = intent.getStringExtra("SHORT_NAME");
                amount = intent.getStringExtra("AMOUNT");
                currentPayId = intent.getLongExtra("CURRENT_PAY_ID", 0);
                loadOrderPay(typeI, idI, code, orderDesc, describtion, shortName, amount, currentPayId);

                break;
            }
            //добавление платежной карты
            case ConstIntents.BC_EVENT_ADD_CARD: {
                String nameCard, nomber, expire, cvv;
                // NOMBER becomes the Pan element and DATE the Expire element. Only the card name
                // is HTML-encoded.
                nameCard = intent.getStringExtra("CARDNAME");
                nomber = intent.getStringExtra("NOMBER");
                expire = intent.getStringExtra("DATE");
                cvv = intent.getStringExtra("CVV");

                loadAddCard(nameCard, nomber, expire, cvv);
                break;
            }
            //Проверка кода активации карты
            case ConstIntents.BC_EVENT_CARD_ACTIVATION: {
                // The card id and the code are both kept so retry code 14 can replay the check.
                int idCard = intent.getIntExtra("CARD_ID", 0);
                String code = intent.getStringExtra("ACTIVATION_CODE");

                loadCheckCardActivationCode(idCard, code);
                break;
            }
            //перименование карты
            case ConstIntents.BC_EVENT_RENAME_CARD: {
                // The new alias is HTML-encoded by cardRename, and the reply's card list replaces
                // the local cards table.
                int idCard = intent.getIntExtra("CARD_ID", 0);
                String name = intent.getStringExtra("CARD_NEW_NAME");

                loadCardEdit(idCard, name);
                break;
            }
            //перименование кошелька
            case ConstIntents.BC_EVENT_RENAME_WALLET: {
                // loadWalletEdit takes the id first and the name second, and walletRename takes
                // them in the opposite order.
                int idWallet = intent.getIntExtra("WALLET_ID", 0);
                String name = intent.getStringExtra("WALLET_NEW_NAME");

                loadWalletEdit(idWallet, name);
                break;
            }
            //вывод средств с кошелька
            case ConstIntents.BC_EVENT_GET_WITHDRAW: {

                // Takes no arguments, so retry code 1 can replay it with no stored fields.
                loadWalletWithdraw();
                break;
            }

            //получить комиссию
            case ConstIntents.BC_EVENT_COMMISSION: {
                // The amount is echoed back in the success broadcast, and the commissions go into
                // App fields.
                String amount = intent.getStringExtra("EDIT_AMMOUNT");
                loadCommission(amount);
                break;
            }

            //получить содержимое уведомления
            case ConstIntents.BC_EVENT_NOTIFICATION: {

                // The id stays in id_notification, which retry code 16 and the invalid-id handling
                // both use.
                String id = intent.getStringExtra("ID");
                loadNotification(id);
                break;
            }

            //обновить список уведомлений
            case ConstIntents.BC_EVENT_UPDATE_NOTIFICATIONS: {

                // Replaces the whole local notifications table with the server's list.
                loadNotifications();
                break;
            }
            //удалить уведомление
            case ConstIntents.BC_EVENT_NOTIFICATION_DELETE: {

                // A successful server delete also removes the local row.
                String id = intent.getStringExtra("ID");
                notificationDelete(id);
                break;
            }

            //загрузить чек pdf
            case ConstIntents.BC_EVENT_GET_TICKET: {

                // The fields are assigned here and again inside loadGetTicketPDF. Retry code 20
                // reads them.
                id_transaction = intent.getStringExtra("ID");
                date_transaction = intent.getStringExtra("DATE");
                loadGetTicketPDF(id_transaction, date_transaction);
                break;
            }
            //расчёт комиссии по услуге
            case ConstIntents.BC_EVENT_COMMISSION_BY_ID: {

                // Retry code 21 replays this call with the stored serviceId and amount.
                String serviceId = intent.getStringExtra("SERVICE_ID");
                String amount = intent.getStringExtra("EDIT_AMMOUNT");
                loadCommissionByService(serviceId, amount);
                break;
            }
            //загрузить результат автокомплита
            case ConstIntents.BC_EVENT_GET_AUTOCOMPLETE: {

                // The URL is passed whole to getParsedGet, so no XML request body is built for
                // this event.
                String url = intent.getStringExtra("URL");
                loadGetAutocomplete(url);
                break;
            }

            //регистрация первый шаг
            case ConstIntents.BC_EVENT_REGISTRATE: {

                String phone, email, password, capcha;
                // The password alone is HTML-encoded in the SignUp request; phone, email and
                // captcha go in unchanged.
                phone = intent.getStringExtra("PHONE");
                email = intent.getStringExtra("EMAIL");
                password = intent.getStringExtra("PASSWORD");
                capcha = intent.getStringExtra("CAPTCHA");

                loadGetRegistration(phone, email, password, capcha);
                break;
            }
            //регистрация второй шаг
            case ConstIntents.BC_EVENT_REGISTRATION_CODE: {

                String code;
                // The confirmation code from the second registration step. Success stores a new
                // AppId.
                code = intent.getStringExtra("CODE");

                loadGetRegistrated(code);
                break;
            }
            //регистрация получение капчи
            case ConstIntents.BC_EVENT_GET_CAPTCHA: {

                // The captcha payload comes back in the result text.
                loadGetCaptcha();
                break;
            }




            //начальная подготовка базы и изображений
            case ConstIntents.BC_EVENT_GET_STARTED: {

                // Rebuilds the local database file and images from assets. No network request is
                // involved.
                loadGetStarter();
                break;
            }

        }
    }

    /**
     * Turns a failed AnswerText into a toast. Known status constants map to string resources, and
     * SERVERERROR and FALSE share one message. Any other status shows answerText.text, which holds
     * the server's message when a worker copied a server error code into status. For example,
     * status "X" with text "Bad account" shows "Bad account". answerText.status must be non-null.
     */
    private void standartBehavior(AnswerText answerText) {
        if (answerText.status.equals("STATUS_CONNECTION_ABSENT")) {
            util.sendMyBroadcastToast(getString(R.string.STATUS_CONNECTION_ABSENT_MSG), 1);
        } else if (answerText.status.equals("STATUS_MAKE_LATER")) {
            util.sendMyBroadcastToast(getString(R.string.STATUS_MAKE_LATER_MSG), 1);
        } else if (answerText.status.equals("STATUS_CONNECTION_ABSENT_PAY_CONFIRM")) {
            util.sendMyBroadcastToast(getString(R.string.STATUS_CONNECTION_ABSENT_PAY_CONFIRM_MSG), 1);
        } else if (answerText.status.equals("STATUS_NOINTERNET")) {
            util.sendMyBroadcastToast(getString(R.string.STATUS_INTERNET_ABSENT_MSG), 1);
        } else if (answerText.status.equals("SERVERERROR")) {
            util.sendMyBroadcastToast(getString(R.string.STATUS_ERROR_DATA), 1);
        } else if (answerText.status.equals("FALSE")) {
            util.sendMyBroadcastToast(getString(R.string.STATUS_ERROR_DATA), 1);
        } else {
            // ESC comes from getProfileInTempTable when the progress bar is no longer active. The
            // user has already left, so no toast is shown.
            if (answerText.status.equals("ESC")) {
                // для ESC сообщение не показываем
            } else {
                util.sendMyBroadcastToast(answerText.text, 1);
            }
        }

    }

    /**
     * Signs the AppId out. The answer from getParsed is dropped, so failures are not reported.
     */
    private void sendExit() {
        String fileName = "exit.xml";
        String req = "<Request><SignOut><AppId>" + utilPref.getAppId() + "</AppId></SignOut></Request>";

        utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_OPERATION);

    }

    /**
     * Re-authenticates with the stored authId, then replays the operation picked by whoTheNext
     * from the fields its load* method saved. For example, loadCardDelete(42) stores cardId=42; on
     * USER_UNAUTHORIZED it calls this with 12, and after TRUE, loadCardDelete(42) runs again.
     * Codes 1–5, 7–18, 20 and 21 replay operations. Code 6 broadcasts STATUS_GOTO_PAYMENT_INSERT
     * instead of repeating a payment, commission or confirmation. If the replayed call again gets
     * USER_UNAUTHORIZED and an authId is still saved, control comes back here.
     */
    private void loadGetSessionIdFromAuthId(int whoTheNext) {
        util.sendMyBroadcastProgress(1, "Авторизация");
        AnswerText answerText = getSessionIdFromAuthId();
        // When the progress bar is no longer active, the outcome is dropped: no replay, result or
        // toast.
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            // A newer server app version closes the database and opens the store listing.
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
            if (answerText.status.equals("OLD_APP")) {
                app.dbClose();
                Intent intent = new Intent(
                        Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri
                        .parse("market://details?id=ua.bridera.clientandroie"));
                startActivity(intent);
            } else if (answerText.status.equals("TRUE")) {
                // Each code matches the number its load* method passes on USER_UNAUTHORIZED. A new
                // retryable operation needs both a fresh code here and stored fields for its
                // arguments.
                if (whoTheNext == 1) {
                    loadWalletWithdraw();
                }
                else if (whoTheNext == 2) {
                    loadTemplateDelete(templateId);
                }
                else if (whoTheNext == 3) {
                    loadTemplateEdit(templateId, name, xml, amount, notify, nextNotifyDate, notifyPeriod, notifyEmail, notifyPhone);
                }
                else if (whoTheNext == 4) {
                    loadAddTemplate(name, menuKey, xml, amount, notify, nextNotifyDate, notifyPeriod, notifyEmail, notifyPhone);
                }
                else if (whoTheNext == 13) {
                    loadAddCard(nameCard, nomberCard, expire, cvv);
                }
                else if (whoTheNext == 9) {
                    loadWalletEdit(walletId, name);
                }
                else if (whoTheNext == 11) {
                    loadCardEdit(cardId, name);
                }
                else if (whoTheNext == 14) {
                     loadCheckCardActivationCode(cardId, cardActivationCode);
                }
                else if (whoTheNext == 12) {
                    loadCardDelete(cardId);
                }
                else if (whoTheNext == 5) {
                    loadOrderCheck(serviceId, serviceKey, account, amount, templateId);
                }
                else if (whoTheNext == 7) {
                    loadPaymentHistory(dateFrom);
                }
                else if (whoTheNext == 8) {
                    loadWalletHistory(dateFrom, walletId);
                }
                else if (whoTheNext == 6) {
                    // Code 6 comes from loadCommission, loadOrderPay and loadOrderConfirm. Instead
                    // of replaying a payment, the caller is told to return to payment input.
                    util.sendMyBroadcastResult(event, "STATUS_GOTO_PAYMENT_INSERT", "", "");
                }
                else if (whoTheNext == 15) {
                    loadGetUI();
                }
                else if (whoTheNext == 10) {
                    loadGetProfile(0);
                }
                else if (whoTheNext == 16) {
                    loadNotification(id_notification);
                }
                else if (whoTheNext == 17) {
                    loadNotifications();
                }
                else if (whoTheNext == 18) {
                    notificationDelete(id_notification);
                }
                else if (whoTheNext == 20) {
                    loadGetTicketPDF(id_transaction, date_transaction);
                }
                else if (whoTheNext == 21) {
                    loadCommissionByService(serviceId, amount);
                }
            } else if (answerText.status.equals("USER_UNAUTHORIZED")) {
                util.sendMyBroadcastExite(ConstIntents.BC_EVENT_EXITE_START);
                if (whoTheNext == 10) {
                    util.sendMyBroadcastResult(
                            event,
                            "USER_UNAUTHORIZED", "", "");
                }

            } else {
                standartBehavior(answerText);
            }
        }
    }
    /**
     * Sends the stored authId to the login URL. A non-TRUE transport status is passed through with
     * its log. A server error code becomes the status, with the server message as text. On success
     * the versions are compared, the login and a new authId are saved, and user info is written to
     * the database. The result is TRUE, a database status, OLD_APP, or FALSE when the reply has no
     * ReAuthentication part.
     */
    private AnswerText getSessionIdFromAuthId() {

        AnswerText answerText;

        int verServer;
        int verLocal;

        String fileName = "sessionIdFromAuthId.xml";
        String req = "<Request><ReAuthentication>"

                + "<AuthId>" + utilPref.getAuthId() + "</AuthId>"

                + "</ReAuthentication></Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_LOGIN);

        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);

        } else if (answerResponce.serializableObject.error != null){
            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");
        }

        else {
            if (answerResponce.serializableObject.respReAuthentication != null) {

                // Any parse failure is only logged and login continues. For example, local 40 and
                // server 41 gives OLD_APP; an unparsable server value skips the comparison.
                try {
                    verLocal = util.getVersion();
                    utilPref.setHistory("verLocal:" + verLocal);

                    // Only element 0 of respReAuthentication is read, so the list must hold at
                    // least one entry whenever it is non-null.
                    verServer = Integer.parseInt(answerResponce.serializableObject.respReAuthentication.get(0).appVersion);
                    utilPref.setHistory("verServer:" + verServer);
                    if (verServer > verLocal) {
                        answerText = new AnswerText("OLD_APP", "", "Есть новая версия приложения");
                        return answerText;
                    }
                } catch (Exception e) {
                    utilLog.myLogFlurry("CATCHED ", "ошибка в чтении версий", e);
                }

                // The login typed earlier and held on App becomes the stored phone number.
                utilPref.setTelNumber(app.login);
                // A missing authId is stored as "". The load* methods check for "" and send the
                // user to exit instead of retrying.
                if (answerResponce.serializableObject.respReAuthentication.get(0).authId != null) {
                    utilPref.setAuthId(answerResponce.serializableObject.respReAuthentication.get(0).authId);
                }
                else {
                    utilPref.setAuthId("");
                }

                // The nested user info is wrapped in an AnswerParse so it can go through the same
                // writeUIFromArray path as a plain UserInfo reply.
                AnswerParse<RespUserInfo> answerRespUserInfo = new AnswerParse<RespUserInfo>(answerResponce.status, answerResponce.serializableObject.respReAuthentication.get(0).respUserInfo, answerResponce.log);

                AnswerText answerTextDbWrite = utilDb.writeUIFromArray(answerRespUserInfo);

                if (!answerTextDbWrite.status.equals("TRUE")) {
                    answerText = new AnswerText(answerTextDbWrite.status, "", answerTextDbWrite.log);
                    return answerText;
                } else if (answerTextDbWrite.status.equals("TRUE")) {
                    answerText = new AnswerText("TRUE", "", "");
                    return answerText;
                }
            }
            // Reached when the reply has no ReAuthentication part, which the caller's
            // standartBehavior shows as a data error.
            answerText = new AnswerText("FALSE", "", "");
        }

        return answerText;
    }


    /**
     * Password login. getSessionIdFromSaltSk reports success and non-activation as lowercase
     * "true" and "false". These differ from the uppercase statuses used elsewhere: uppercase
     * "FALSE" reaches standartBehavior, while lowercase "false" asks for an activation SMS.
     */
    private void loadGetSessionId(String pass) {
        util.sendMyBroadcastProgress(1, "Авторизация");
        AnswerText answerText = getSessionIdFromSaltSk(pass);
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            if (answerText.status.equals("OLD_APP")) {
                app.dbClose();
                Intent intent = new Intent(
                        Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri
                        .parse("market://details?id=ua.bridera.clientandroie"));
                startActivity(intent);
            } else if (answerText.status.equals("true")) {

                // After a successful login the profile step runs with code 0, which ends in a TRUE
                // result broadcast.
                loadGetProfile(0);
            } else if (answerText.status.equals("false")) {

                // Once loadGetSMS has set the code-needed flag, later non-activated logins do not
                // request another SMS.
                if (!utilPref.getCodeAppIdNeed()) {

                    loadGetSMS();
                }

            } else {

                standartBehavior(answerText);
            }
        }
    }
    /**
     * Two-step salted login. The first request sends the login and gets back salt, serverKey and
     * appVersion. The second sends AppId, a client key computed by util.getClientKey from the
     * password, salt and serverKey, and the save-password flag. The reply's isActivated value
     * picks lowercase "true" or "false". Transport and server errors return as in the other
     * workers. Anything else gives "FALSE".
     */
    private AnswerText getSessionIdFromSaltSk(String pass) {

        AnswerText answerText;
        int verServer;
        int verLocal;

        //первый запрос
        String fileName = "sessionIdFromSaltSk.xml";
        String req = "<Request><Authentication><Login>"
                + app.login + "</Login>"
                + "</Authentication></Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_LOGIN);

        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);

        } else if (answerResponce.serializableObject.error != null){
            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");
        }

        else {
            // The version check runs only when the first reply carries respLoginAuth. A parse
            // failure is logged and login continues.
            if (answerResponce.serializableObject.respLoginAuth != null) {

                try {
                    verLocal = util.getVersion();

                    utilPref.setHistory("verLocal:" + verLocal);

                    verServer = Integer.parseInt(answerResponce.serializableObject.respLoginAuth.get(0).appVersion);

                    utilPref.setHistory("verServer:" + verServer);
                    if (verServer > verLocal) {
                        answerText = new AnswerText("OLD_APP", "", "Есть новая версия приложения");
                        return answerText;
                    }
                } catch (Exception e) {
                    utilLog.myLogFlurry("CATCHED ", "ошибка в чтении версий", e);
                }
            }

            //второй запрос
            String clientKey = "";

            // Without respLoginAuth the client key stays "", and the second request is still sent.
            if (answerResponce.serializableObject.respLoginAuth != null) {
                clientKey = util.getClientKey(pass, answerResponce.serializableObject.respLoginAuth.get(0).salt,
                        answerResponce.serializableObject.respLoginAuth.get(0).serverKey);
            }

            String fileNameSI = "sessionId.xml";
            String reqSI = "<Request><Authentication2>"
                    + "<AppId>" + utilPref.getAppId() + "</AppId>"
                    + "<ClientKey>" + clientKey + "</ClientKey>"
                    + "<StaySigned>" + utilPref.getMustSavePass() + "</StaySigned>"
                    + "</Authentication2></Request>";

            AnswerParse<RespMain> answerResponce_SI = utilWeb.getParsed(RespMain.class, fileNameSI, reqSI, Const.URL_LOGIN);

            if (!answerResponce_SI.status.equals("TRUE")) {
                answerText = new AnswerText(answerResponce_SI.status, "", answerResponce_SI.log);
            } else if (answerResponce_SI.serializableObject.error != null){
                answerText = new AnswerText(answerResponce_SI.serializableObject.error, answerResponce_SI.serializableObject.message, "");
            }

            else {
                // isActivated must be non-null and exactly "false" or "true". Any other value ends
                // at the "FALSE" result below.
                if (answerResponce_SI.serializableObject.respLoginAuth2.get(0).isActivated.equals("false")) {
                    utilPref.setTelNumber(app.login);
                    answerText = new AnswerText("false", "", "");

                    return answerText;
                } else if (answerResponce_SI.serializableObject.respLoginAuth2.get(0).isActivated.equals("true")) {
                    utilPref.setTelNumber(app.login);
                    // The new authId is kept only when the user chose to stay signed in. Otherwise
                    // it is cleared, which turns later USER_UNAUTHORIZED answers into an exit
                    // instead of a retry.
                    if (utilPref.getMustSavePass() && answerResponce_SI.serializableObject.respLoginAuth2.get(0).authId != null) {
                        utilPref.setAuthId(answerResponce_SI.serializableObject.respLoginAuth2.get(0).authId);
                    }
                    else {
                        utilPref.setAuthId("");
                    }

                    AnswerParse<RespUserInfo> answerRespUserInfo = new AnswerParse<RespUserInfo>(answerResponce_SI.status, answerResponce_SI.serializableObject.respLoginAuth2.get(0).respUserInfo, answerResponce_SI.log);

                    // User info is written before "true" is returned, so loadGetProfile sees the
                    // fresh session data.
                    AnswerText answerTextDbWrite = utilDb.writeUIFromArray(answerRespUserInfo);

                    if (!answerTextDbWrite.status.equals("TRUE")) {
                        answerText = new AnswerText(answerTextDbWrite.status, "", answerTextDbWrite.log);
                        return answerText;
                    } else if (answerTextDbWrite.status.equals("TRUE")) {
                        answerText = new AnswerText("true", "", "");

                        return answerText;
                    }
                }
                answerText = new AnswerText("FALSE", "", "");
            }

        }

        return answerText;
    }


    /**
     * Both TRUE and USER_UNAUTHORIZED go back to the caller as a result broadcast. Other statuses
     * become toasts.
     */
    private void loadGetAppId(String code) {
        util.sendMyBroadcastProgress(1, "Активация приложения");
        AnswerText answerText = getAppId(code);
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            if (answerText.status.equals("USER_UNAUTHORIZED") || answerText.status.equals("TRUE")) {
                util.sendMyBroadcastResult(event,   answerText.status, answerText.text, answerText.log);
            }
            else {
                standartBehavior(answerText);
            }
        }
    }
    /**
     * Sends the activation code. On success it stores the new AppId, stores or clears the authId
     * as the salted login does, and writes the included user info. Without respActivation2 the
     * result is FALSE.
     */
    private AnswerText getAppId(String code) {

        AnswerText answerText;

        String fileName = "appId.xml";
        String req = "<Request><Activation2>"
                + "<Code>" + code + "</Code>" + "</Activation2>"
                + "</Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_LOGIN);

        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);

        } else if (answerResponce.serializableObject.error != null){
            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");
        }

        else {
            if (answerResponce.serializableObject.respActivation2 != null) {

                // The AppId saved here is what later Authentication2 and SignOut requests send.
                utilPref.setAppId(answerResponce.serializableObject.respActivation2.get(0).appId);
                if (utilPref.getMustSavePass() && answerResponce.serializableObject.respActivation2.get(0).authId != null) {
                    utilPref.setAuthId(answerResponce.serializableObject.respActivation2.get(0).authId);
                }
                else {
                    utilPref.setAuthId("");
                }

                AnswerParse<RespUserInfo> answerRespUserInfo = new AnswerParse<RespUserInfo>(answerResponce.status, answerResponce.serializableObject.respActivation2.get(0).respUserInfo, answerResponce.log);

                AnswerText answerTextDbWrite = utilDb.writeUIFromArray(answerRespUserInfo);

                if (!answerTextDbWrite.status.equals("TRUE")) {
                    answerText = new AnswerText(answerTextDbWrite.status, "", answerTextDbWrite.log);
                    return answerText;
                } else if (answerTextDbWrite.status.equals("TRUE")) {
                    answerText = new AnswerText("TRUE", "", "");
                    return answerText;
                }
            }
            answerText = new AnswerText("FALSE", "", "");
        }

        return answerText;
    }


    /**
     * Downloads the menu only when it may have changed. If App's menuVerFromUI is non-empty and
     * equal to the stored version, no request is made. For example, stored "7" and UI "7" skips
     * straight to the finish. Otherwise the menu goes into a temporary table, changeMenu and
     * loadFavorFromPref follow, and only then is the new version saved. next=15 chains loadGetUI;
     * any other value broadcasts TRUE.
     */
    private void loadGetProfile(int next) {

            //если версия меню не изменилась
            if (app.menuVerFromUI != null && !app.menuVerFromUI.equals("") && app.menuVerFromUI.equals(utilPref.getMenuVer())) {
                // The skip path opens no progress, since no request is made.
                if (next == 15) {
                    loadGetUI();
                }
                else {
                    util.sendMyBroadcastResult(event,   "TRUE", "", "");

                }

            } else {
                util.sendMyBroadcastProgress(1, "Загрузка списка услуг");
                String menuVer;

                // On success the answer's text carries the new menu version, not a message.
                AnswerText answerTextGetInTempTable = getProfileInTempTable();

                if (!answerTextGetInTempTable.status.equals("TRUE")) {
                    if (app.getMyProgressBar().getStatus()) {
                        util.sendMyBroadcastProgress(2, null);
                    }
                    // OLD means the version found in the downloaded file was empty, so the current
                    // menu stays and the flow finishes as if nothing changed.
                    if (answerTextGetInTempTable.status.equals("OLD")) {
                        if (next == 15) {
                            loadGetUI();
                        }
                        else {
                            util.sendMyBroadcastResult(event,   "TRUE", "", "");

                        }
                    }else {
                        standartBehavior(answerTextGetInTempTable);
                    }
                } else {
                    menuVer = answerTextGetInTempTable.text;

                    // Each database step runs only while the progress bar is still active. After a
                    // cancel the method ends silently and the saved version is left as it was.
                    if (app.getMyProgressBar().getStatus()) {
                        AnswerText answerTextChange = this.utilDb.changeMenu();
                        if (!answerTextChange.status.equals("TRUE")) {
                            if (app.getMyProgressBar().getStatus()) {
                                util.sendMyBroadcastProgress(2, null);
                            }
                            standartBehavior(answerTextChange);
                            return;
                        }

                    }


                    if (app.getMyProgressBar().getStatus()) {
                        // This local UtilDb shadows the field but is built from the same context.
                        UtilDb utilDb = new UtilDb(this);
                        AnswerText answerTextFavor = utilDb.loadFavorFromPref();
                        if (!answerTextFavor.status.equals("TRUE")) {
                            if (app.getMyProgressBar().getStatus()) {
                                util.sendMyBroadcastProgress(2, null);
                            }
                            standartBehavior(answerTextFavor);
                        } else {

                            util.sendMyBroadcastProgress(2, null);

                            //версия меню сохраняется только после удачной загрузки профиля
                            utilPref.setMenuVer(menuVer);

                            if (next == 15) {
                                loadGetUI();
                            }
                            else {
                                // The status is TRUE on this path, so callers get TRUE with the
                                // favourites log.
                                util.sendMyBroadcastResult(event,   answerTextFavor.status, "", answerTextFavor.log);

                            }


                        }
                    }
                }
            }


    }
    /**
     * Saves the profile reply to a file and reads the menu version from it. A null or empty
     * version gives OLD. If progress was cancelled it gives ESC. Otherwise it parses the menu,
     * clears the temporary services table and writes the parsed items. The returned text is the
     * new version. If clearing the table fails, that failure is returned without writing.
     */
    private AnswerText getProfileInTempTable() {

        AnswerText answerText;
        String menuVer = null;

        String fileName = "profile.gzip";
        // The stored version goes in the request, so the server can answer without a new menu.
        String req = "<Request><Profile>"
                + "<Version>" + utilPref.getMenuVer() + "</Version>" + "</Profile>" + "</Request>";

        answerText = utilWeb.getResponseToTheFile(fileName, req, Const.URL_OPERATION);
        if (answerText.status.equals("TRUE")) {
            UtilParse utilParse = new UtilParse(this);
            // The same file name given to getResponseToTheFile is read from the app's data
            // directory path.
            menuVer = utilParse.parseMenuVerSecond("/data/data/ua.bridera.clientandroie/" + fileName);

            if (menuVer == null || menuVer.equals("")) {

                return new AnswerText("OLD", "", "");
            }

            else {

                // Checked after the cheap version read and before the costly menu parse and
                // rewrite.
                if (!app.getMyProgressBar().getStatus()) {

                    return new AnswerText("ESC", "", "ESC");
                }

                long startTime2 = System.currentTimeMillis();
                List<ProfileItem> profileItem = new UtilParse(this).parseMenu("/data/data/ua.bridera.clientandroie/" + fileName);
                // Parse and write times are kept in the history preference for diagnostics.
                utilPref.setHistory("меню спарсилось за: " + (System.currentTimeMillis() - startTime2));

                answerText = utilDb.deleteFromServicesTemp();

                if (answerText.status.equals("TRUE")) {
                    long startTime3 = System.currentTimeMillis();
                    AnswerText answerTextDbWrite = utilDb.writeSevicesFromArray(profileItem);
                    utilPref.setHistory("меню записалось за: " + (System.currentTimeMillis() - startTime3));
                    return new AnswerText(answerTextDbWrite.status, menuVer, answerTextDbWrite.log);
                }
            }
        } else {
            return new AnswerText(answerText.status, "", answerText.log);
        }


        return answerText;
    }


    /**
     * Fetches and stores user info. USER_UNAUTHORIZED retries through code 15 when a saved authId
     * exists; otherwise the app exits.
     */
    private void loadGetUI() {
        util.sendMyBroadcastProgress(1, "Загрузка персональных данных");
        AnswerText answerText = getUserInfo();
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            // Every completed user-info request is logged with App's last network value.
            utilLog.myLogFlurry("QUERY Получение UI", "INET: " + app.lastNetwork, null);
            if (answerText.status.equals("TRUE")) {

                util.sendMyBroadcastResult(event,   answerText.status, answerText.text, answerText.log);
            } else if (answerText.status.equals("USER_UNAUTHORIZED")) {
                if (utilPref.getMustSavePass() && !utilPref.getAuthId().equals("")) {
                    loadGetSessionIdFromAuthId(15);
                }
                else {
                    util.sendMyBroadcastExite(ConstIntents.BC_EVENT_EXITE_START);
                }

            } else {
                standartBehavior(answerText);
            }
        }
    }
    /**
     * Requests UserInfo and writes the reply through writeUIFromArray. Transport and server errors
     * are passed through as in the other workers.
     */
    private AnswerText getUserInfo() {

        AnswerText answerText;

        String fileName = "UserInfo.xml";
        String req = "<Request><UserInfo/></Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_OPERATION);

        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);

        } else if (answerResponce.serializableObject.error != null){

            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");

        }

        else {
            AnswerParse<RespUserInfo> answerRespUserInfo = new AnswerParse<RespUserInfo>(answerResponce.status, answerResponce.serializableObject.respUserInfo, answerResponce.log);

            AnswerText answerTextDbWrite = utilDb.writeUIFromArray(answerRespUserInfo);

            if (!answerTextDbWrite.status.equals("TRUE")) {
                answerText = new AnswerText(answerTextDbWrite.status, "", answerTextDbWrite.log);


            } else {
                if (answerTextDbWrite.status.equals("TRUE")) {

                    answerText = new AnswerText("TRUE", "", "");
                } else answerText = new AnswerText("FALSE", "", "");
            }
        }
        return answerText;
    }

    /**
     * Retry code 1. The withdraw request has no arguments, so no fields need saving.
     */
    private void loadWalletWithdraw() {
        util.sendMyBroadcastProgress(1, "Вывод денег с кошелька");
        AnswerText answerText = getWalletWithdraw();
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            if (answerText.status.equals("USER_UNAUTHORIZED")) {
                if (utilPref.getMustSavePass() && !utilPref.getAuthId().equals("")) {
                    loadGetSessionIdFromAuthId(1);
                }
                else {
                    util.sendMyBroadcastExite(ConstIntents.BC_EVENT_EXITE_START);
                }
            } else if (answerText.status.equals("TRUE")) {

                util.sendMyBroadcastResult(event,   answerText.status, answerText.text, answerText.log);
            } else {
                standartBehavior(answerText);
            }
        }
    }
    /**
     * On success the local withdraw rows are deleted and rewritten from the full reply. If the
     * write fails, the table stays emptied and the write status is returned.
     */
    private AnswerText getWalletWithdraw() {

        AnswerText answerText;

        String fileName = "walletWithDraw.xml";
        String req = "<Request><WalletWithdraw/></Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_OPERATION);

        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);

        } else if (answerResponce.serializableObject.error != null){

            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");

        }

        else {

            AnswerText answerTextDbDel = utilDb.deleteWalletWithdraw();

            if (!answerTextDbDel.status.equals("TRUE")) {
                answerText = new AnswerText(answerTextDbDel.status, "", answerTextDbDel.log);


            } else {

                AnswerText answerTextDbWrite = utilDb.writeWalletWithdrawFromArray(answerResponce);

                if (!answerTextDbWrite.status.equals("TRUE")) {
                    answerText = new AnswerText(answerTextDbWrite.status, "", answerTextDbWrite.log);


                } else {
                    if (answerTextDbWrite.status.equals("TRUE")) {

                        answerText = new AnswerText("TRUE", "", "");
                    } else answerText = new AnswerText("FALSE", "", "");
                }
            }
        }
        return answerText;
    }


    /**
     * Saves dateFrom for retry code 7 before the request, so a replay asks for the same month.
     */
    private void loadPaymentHistory(String dateFrom) {
        this.dateFrom = dateFrom;
        util.sendMyBroadcastProgress(1, "Загрузка истории платежей за месяц");
        AnswerText answerText = getPaymentHistory(dateFrom);
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            if (answerText.status.equals("USER_UNAUTHORIZED")) {
                if (utilPref.getMustSavePass() && !utilPref.getAuthId().equals("")) {
                    loadGetSessionIdFromAuthId(7);
                }
                else {
                    util.sendMyBroadcastExite(ConstIntents.BC_EVENT_EXITE_START);
                }
            } else if (answerText.status.equals("TRUE")) {

                util.sendMyBroadcastResult(event,   answerText.status, answerText.text, answerText.log);
            } else {
                standartBehavior(answerText);
            }
        }
    }
    /**
     * Requests history from dateFrom. On success it clears the stored payments and the meter
     * report rows for that period, then writes the reply under the same key. Each step stops at
     * the first non-TRUE status and returns it.
     */
    private AnswerText getPaymentHistory(String dateFrom) {

        AnswerText answerText;

        String fileName = "paymentHistory.xml";
        String req = "<Request><PaymentHistory>"
                + "<Date>" + dateFrom + "</Date>" + "</PaymentHistory>" + "</Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_OPERATION);

        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);


        } else if (answerResponce.serializableObject.error != null){

            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");

        }

        else {
            // Drops the first three characters to form the period key, so the date needs at least
            // three. A value shaped dd.MM.yyyy becomes MM.yyyy.
            String s = dateFrom.substring(3);

            AnswerText answerTextDbDel = utilDb.deletePaymentHistory(s);


            if (!answerTextDbDel.status.equals("TRUE")) {
                answerText = new AnswerText(answerTextDbDel.status, "", answerTextDbDel.log);


            } else {

                AnswerText answerTextDbDelMeters = utilDb.deleteMetersReport(s);

                if (!answerTextDbDelMeters.status.equals("TRUE")) {
                    answerText = new AnswerText(answerTextDbDelMeters.status, "", answerTextDbDelMeters.log);


                } else {

                    AnswerText answerTextDbWrite = utilDb.writePaymentHistoryFromArray(answerResponce, s);

                    if (!answerTextDbWrite.status.equals("TRUE")) {
                        answerText = new AnswerText(answerTextDbWrite.status, "", answerTextDbWrite.log);


                    } else {
                        if (answerTextDbWrite.status.equals("TRUE")) {

                            answerText = new AnswerText("TRUE", "", "");
                        } else answerText = new AnswerText("FALSE", "", "");
                    }
                }
            }
        }
        return answerText;
    }


    /**
     * Saves both arguments for retry code 8 before the request.
     */
    private void loadWalletHistory(String dateFrom, int walletId) {
        this.dateFrom = dateFrom;
        this.walletId  = walletId;
    util.sendMyBroadcastProgress(1, "Загрузка операций по кошельку за месяц");
    AnswerText answerText = getWalletHistory(dateFrom, walletId);
    if (app.getMyProgressBar().getStatus()) {
        util.sendMyBroadcastProgress(2, null);

        if (answerText.status.equals("USER_UNAUTHORIZED")) {
            if (utilPref.getMustSavePass() && !utilPref.getAuthId().equals("")) {
                loadGetSessionIdFromAuthId(8);
            }
            else {
                util.sendMyBroadcastExite(ConstIntents.BC_EVENT_EXITE_START);
            }
        } else if (answerText.status.equals("TRUE")) {

            util.sendMyBroadcastResult(event,   answerText.status, answerText.text, answerText.log);
        } else {
            standartBehavior(answerText);
        }
    }
}
    /**
     * Like getPaymentHistory but scoped to one wallet. The rows for the period key and walletId
     * are deleted and then rewritten from the WalletStatement reply.
     */
    private AnswerText getWalletHistory(String dateFrom, int walletId) {

        AnswerText answerText;

        String fileName = "walletHistory.xml";
        String req = "<Request><WalletStatement>" + "<WalletId>" + walletId + "</WalletId>"
                + "<Date>" + dateFrom + "</Date>" + "</WalletStatement>" + "</Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_OPERATION);

        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);


        } else if (answerResponce.serializableObject.error != null){

            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");

        }

        else {
            // The same three-character cut as in payment history, so both tables use the same
            // period key.
            String s = dateFrom.substring(3);

            AnswerText answerTextDbDel = utilDb.deleteWalletHistory(s, walletId);

            if (!answerTextDbDel.status.equals("TRUE")) {
                answerText = new AnswerText(answerTextDbDel.status, "", answerTextDbDel.log);


            } else {

                AnswerText answerTextDbWrite = utilDb.writeWalletHistoryFromArray(answerResponce, s, walletId);

                if (!answerTextDbWrite.status.equals("TRUE")) {
                    answerText = new AnswerText(answerTextDbWrite.status, "", answerTextDbWrite.log);


                } else {
                    if (answerTextDbWrite.status.equals("TRUE")) {

                        answerText = new AnswerText("TRUE", "", "");
                    } else answerText = new AnswerText("FALSE", "", "");
                }
            }
        }
        return answerText;
    }



    /**
     * There is no re-authentication branch. Every non-TRUE status, including USER_UNAUTHORIZED,
     * goes to standartBehavior.
     */
    private void loadTerminals() {
        util.sendMyBroadcastProgress(1, "Загрузка Списка терминалов");
        AnswerText answerText = getTerm();
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            if (answerText.status.equals("TRUE")) {

                util.sendMyBroadcastResult(event,   answerText.status, answerText.text, answerText.log);
            } else {
                standartBehavior(answerText);
            }
        }
    }
    /**
     * Saves the terminals reply to a file and parses it before deleting the old terminal rows, so
     * a failed download leaves the stored terminals alone. The parsed list is then written; a
     * failed delete or write is returned as is.
     */
    private AnswerText getTerm() {

        AnswerText answerText;

        String fileName = "terminals.gzip";
        String req = "<Request><TerminalsMap/></Request>";

        answerText = utilWeb.getResponseToTheFile(fileName, req, Const.URL_OPERATION);

        if (!answerText.status.equals("TRUE")) {
            return new AnswerText(answerText.status, "", answerText.log);

        } else {
            long startTime1 = System.currentTimeMillis();
            // The same absolute data-directory path convention as the profile file.
            List<TerminalItem> respTerminals = new UtilParse(this).parseTerminals("/data/data/ua.bridera.clientandroie/" + fileName);
            utilPref.setHistory("терминалы спарсились за: " + (System.currentTimeMillis() - startTime1));

            answerText = utilDb.deleteTerminals();

            if (!answerText.status.equals("TRUE")) {
                return new AnswerText(answerText.status , "", answerText.log);


            }
            else {
                long startTime2 = System.currentTimeMillis();
                AnswerText answerTextDbWrite = utilDb.writeTerminalsFromArray(respTerminals);
                utilPref.setHistory("терминалы записались за: " + (System.currentTimeMillis() - startTime2));

                if (!answerTextDbWrite.status.equals("TRUE")) {
                    answerText = new AnswerText(answerTextDbWrite.status, "", answerTextDbWrite.log);


                } else {
                    if (answerTextDbWrite.status.equals("TRUE")) {

                        answerText = new AnswerText("TRUE", "", "");
                    } else answerText = new AnswerText("FALSE", "", "");
                }
            }
        }
        return answerText;
    }


    /**
     * Saves templateId for retry code 2 before the request.
     */
    private void loadTemplateDelete(String templateId) {
        this.templateId = templateId;
        util.sendMyBroadcastProgress(1, "Удаление шаблона");
    AnswerText answerText = templateDelete(templateId);
    if (app.getMyProgressBar().getStatus()) {
        util.sendMyBroadcastProgress(2, null);
        if (answerText.status.equals("USER_UNAUTHORIZED")) {
            if (utilPref.getMustSavePass() && !utilPref.getAuthId().equals("")) {
                loadGetSessionIdFromAuthId(2);
            }
            else {
                util.sendMyBroadcastExite(ConstIntents.BC_EVENT_EXITE_START);
            }
        } else if (answerText.status.equals("TRUE")) {

            util.sendMyBroadcastResult(event,   answerText.status, answerText.text, answerText.log);
        } else {
            standartBehavior(answerText);
        }
    }
}
    /**
     * After a successful delete, the template list in the reply replaces the whole local templates
     * table.
     */
    private AnswerText templateDelete( String templateId) {

        AnswerText answerText;

        String fileName = "templateDelete.xml";
        String req = "<Request><TemplateDelete>"
                + "<TemplateId>" + templateId + "</TemplateId>"
                + "</TemplateDelete>" + "</Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_OPERATION);

        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);


        } else if (answerResponce.serializableObject.error != null){

            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");

        }

        else {
            AnswerText answerTextDbDel = utilDb.deleteTemplates();

            if (!answerTextDbDel.status.equals("TRUE")) {
                answerText = new AnswerText(answerTextDbDel.status, "", answerTextDbDel.log);


            } else {

                AnswerText answerTextDbWrite = utilDb.writeTemplatesFromArray(answerResponce);

                if (!answerTextDbWrite.status.equals("TRUE")) {
                    answerText = new AnswerText(answerTextDbWrite.status, "", answerTextDbWrite.log);


                } else {
                    if (answerTextDbWrite.status.equals("TRUE")) {

                        answerText = new AnswerText("TRUE", "", "");
                    } else answerText = new AnswerText("FALSE", "", "");
                }
            }
        }
        return answerText;
    }

    /**
     * Retry code 17. The request has no arguments.
     */
    private void loadNotifications() {
        util.sendMyBroadcastProgress(1, "Обновление Уведомлений");
        AnswerText answerText = getNotifications();
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            if (answerText.status.equals("USER_UNAUTHORIZED")) {
                if (utilPref.getMustSavePass() && !utilPref.getAuthId().equals("")) {
                    loadGetSessionIdFromAuthId(17);
                }
                else {
                    util.sendMyBroadcastExite(ConstIntents.BC_EVENT_EXITE_START);
                }
            } else if (answerText.status.equals("TRUE")) {

                util.sendMyBroadcastResult(event,   answerText.status, answerText.text, answerText.log);
            } else {
                standartBehavior(answerText);
            }
        }
    }
    /**
     * On success it clears local notifications and writes the reply's respNotifications list, so
     * the local list mirrors the server's.
     */
    private AnswerText getNotifications() {

        AnswerText answerText;

        String fileName = "notifications.xml";
        String req = "<Request><Notifications/></Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_OPERATION);

        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);


        } else if (answerResponce.serializableObject.error != null){

            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");

        }

        else {
            AnswerText answerTextDbDel = utilDb.deleteNotifications();

            if (!answerTextDbDel.status.equals("TRUE")) {
                answerText = new AnswerText(answerTextDbDel.status, "", answerTextDbDel.log);


            } else {

                AnswerText answerTextDbWrite = utilDb.writeNotifications(answerResponce.serializableObject.respNotifications);

                if (!answerTextDbWrite.status.equals("TRUE")) {
                    answerText = new AnswerText(answerTextDbWrite.status, "", answerTextDbWrite.log);


                } else {
                    if (answerTextDbWrite.status.equals("TRUE")) {

                        answerText = new AnswerText("TRUE", "", "");
                    } else answerText = new AnswerText("FALSE", "", "");
                }
            }
        }
        return answerText;
    }

    /**
     * All nine arguments are stored for retry code 3 before the request is built.
     */
    private void loadTemplateEdit(String templateId, String name, String xml, String ammount, String notify,
                                  String nextNotifyDate, String notifyPeriod, String notifyEmail, String notifyPhone) {

        this.templateId = templateId;
        this.name = name;
        this.xml = xml;
        this.amount = ammount;
        this.notify = notify;
        this.nextNotifyDate = nextNotifyDate;
        this.notifyPeriod = notifyPeriod;
        this.notifyEmail = notifyEmail;
        this.notifyPhone = notifyPhone;

        util.sendMyBroadcastProgress(1, "Сохранение шаблона");
        AnswerText answerText = templateEdit(templateId, name, xml, ammount, notify, nextNotifyDate, notifyPeriod, notifyEmail, notifyPhone);
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            if (answerText.status.equals("USER_UNAUTHORIZED")) {
                if (utilPref.getMustSavePass() && !utilPref.getAuthId().equals("")) {
                    loadGetSessionIdFromAuthId(3);
                }
                else {
                    util.sendMyBroadcastExite(ConstIntents.BC_EVENT_EXITE_START);
                }
            } else if (answerText.status.equals("TRUE")) {

                util.sendMyBroadcastResult(event,   answerText.status, answerText.text, answerText.log);
            } else {
                standartBehavior(answerText);
            }
        }
    }
    /**
     * Only the name goes through encodeHTML. The Fields value is expected to be ready XML and is
     * inserted as given, like the other values. The reply's templates replace the local table.
     */
    private AnswerText templateEdit(String templateId, String name, String xml, String ammount, String notify,
                               String nextNotifyDate, String notifyPeriod, String notifyEmail, String notifyPhone) {

        AnswerText answerText;

        String fileName = "templateEdit.xml";
        String req = "<Request><TemplateEdit>"
                + "<TemplateId>" + templateId + "</TemplateId>"
                + "<Name>" + util.encodeHTML(name) + "</Name>"
                + "<Fields>" + xml + "</Fields>"
                + "<Amount>" + ammount + "</Amount>"
                + "<Notify>" + notify + "</Notify>"
                + "<NextNotifyDate>" + nextNotifyDate + "</NextNotifyDate>"
                + "<NotifyPeriod>" + notifyPeriod + "</NotifyPeriod>"
                + "<NotifyEmail>" + notifyEmail + "</NotifyEmail>"
                + "<NotifyPhone>" + notifyPhone + "</NotifyPhone>"
                + "</TemplateEdit>" + "</Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_OPERATION);



        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);


        } else if (answerResponce.serializableObject.error != null){

            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");

        }

        else {
            AnswerText answerTextDbDel = utilDb.deleteTemplates();

            if (!answerTextDbDel.status.equals("TRUE")) {
                answerText = new AnswerText(answerTextDbDel.status, "", answerTextDbDel.log);


            } else {

                AnswerText answerTextDbWrite = utilDb.writeTemplatesFromArray(answerResponce);

                if (!answerTextDbWrite.status.equals("TRUE")) {
                    answerText = new AnswerText(answerTextDbWrite.status, "", answerTextDbWrite.log);


                } else {
                    if (answerTextDbWrite.status.equals("TRUE")) {

                        answerText = new AnswerText("TRUE", "", "");
                    } else answerText = new AnswerText("FALSE", "", "");
                }
            }
        }
        return answerText;

    }

    /**
     * Stores the arguments for retry code 4. Unlike edit, it sets menuKey and leaves templateId
     * untouched.
     */
    private void loadAddTemplate(String name, String menuKey, String xml, String ammount, String notify,
                                  String nextNotifyDate, String notifyPeriod, String notifyEmail, String notifyPhone) {

        this.name = name;
        this.menuKey = menuKey;
        this.xml = xml;
        this.amount = ammount;
        this.notify = notify;
        this.nextNotifyDate = nextNotifyDate;
        this.notifyPeriod = notifyPeriod;
        this.notifyEmail = notifyEmail;
        this.notifyPhone = notifyPhone;

        util.sendMyBroadcastProgress(1, "Добавление шаблона");
        AnswerText answerText = templateAdd(name, menuKey, xml, ammount, notify, nextNotifyDate, notifyPeriod, notifyEmail, notifyPhone);
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            if (answerText.status.equals("USER_UNAUTHORIZED")) {
                if (utilPref.getMustSavePass() && !utilPref.getAuthId().equals("")) {
                    loadGetSessionIdFromAuthId(4);
                }
                else {
                    util.sendMyBroadcastExite(ConstIntents.BC_EVENT_EXITE_START);
                }
            } else if (answerText.status.equals("TRUE")) {

                util.sendMyBroadcastResult(event,   answerText.status, answerText.text, answerText.log);
            } else {
                standartBehavior(answerText);
            }
        }
    }
    /**
     * Builds the same body as templateEdit, with MenuKey in place of TemplateId. On success the
     * template table is replaced from the reply.
     */
    private AnswerText templateAdd(String name, String menuKey, String xml, String ammount, String notify,
                                        String nextNotifyDate, String notifyPeriod, String notifyEmail, String notifyPhone) {

        AnswerText answerText;

        String fileName = "templateAdd.xml";
        String req = "<Request><TemplateAdd>"
                + "<Name>" + util.encodeHTML(name) + "</Name>"
                + "<MenuKey>" + menuKey + "</MenuKey>"
                + "<Fields>" + xml + "</Fields>"
                + "<Amount>" + ammount + "</Amount>"
                + "<Notify>" + notify + "</Notify>"
                + "<NextNotifyDate>" + nextNotifyDate + "</NextNotifyDate>"
                + "<NotifyPeriod>" + notifyPeriod + "</NotifyPeriod>"
                + "<NotifyEmail>" + notifyEmail + "</NotifyEmail>"
                + "<NotifyPhone>" + notifyPhone + "</NotifyPhone>"
                + "</TemplateAdd>" + "</Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_OPERATION);



        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);


        } else if (answerResponce.serializableObject.error != null){

            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");

        }

        else {
            AnswerText answerTextDbDel = utilDb.deleteTemplates();

            if (!answerTextDbDel.status.equals("TRUE")) {
                answerText = new AnswerText(answerTextDbDel.status, "", answerTextDbDel.log);


            } else {

                AnswerText answerTextDbWrite = utilDb.writeTemplatesFromArray(answerResponce);

                if (!answerTextDbWrite.status.equals("TRUE")) {
                    answerText = new AnswerText(answerTextDbWrite.status, "", answerTextDbWrite.log);


                } else {
                    if (answerTextDbWrite.status.equals("TRUE")) {

                        answerText = new AnswerText("TRUE", "", "");
                    } else answerText = new AnswerText("FALSE", "", "");
                }
            }
        }
        return answerText;

    }


    /**
     * Stores the card fields for retry code 13 before the request.
     */
    private void loadAddCard(String nameCard, String nomber, String expire, String cvv) {
        this.nameCard = nameCard;
        this.nomberCard = nomber;
        this.expire = expire;
        this.cvv = cvv;
        util.sendMyBroadcastProgress(1, "Добавление платёжной карты");
        AnswerText answerText = cardAdd(nameCard, nomber, expire, cvv);
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            if (answerText.status.equals("USER_UNAUTHORIZED")) {
                if (utilPref.getMustSavePass() && !utilPref.getAuthId().equals("")) {
                    loadGetSessionIdFromAuthId(13);
                }
                else {
                    util.sendMyBroadcastExite(ConstIntents.BC_EVENT_EXITE_START);
                }
            } else if (answerText.status.equals("TRUE")) {

                util.sendMyBroadcastResult(event,   answerText.status, answerText.text, answerText.log);
            } else {
                standartBehavior(answerText);
            }
        }
    }
    /**
     * Only the alias is HTML-encoded. On success the reply's cardsAll list replaces the local
     * cards table.
     */
    private AnswerText cardAdd(String name, String nomber, String expire, String cvv) {

        AnswerText answerText;

        String fileName = "cardAdd.xml";
        String req = "<Request><CardAdd>"
                + "<Alias>" + util.encodeHTML(name) + "</Alias>"
                + "<Pan>" + nomber + "</Pan>" + "<Expire>" + expire + "</Expire>"
                + "<Cvv>" + cvv + "</Cvv>"
                + "</CardAdd>" + "</Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_OPERATION);



        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);


        } else if (answerResponce.serializableObject.error != null){

            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");

        }

        else {
            AnswerText answerTextDbDel = utilDb.deleteCards();

            if (!answerTextDbDel.status.equals("TRUE")) {
                answerText = new AnswerText(answerTextDbDel.status, "", answerTextDbDel.log);


            } else {

                AnswerText answerTextDbWrite = utilDb.writeCards(answerResponce.serializableObject.cardsAll);

                if (!answerTextDbWrite.status.equals("TRUE")) {
                    answerText = new AnswerText(answerTextDbWrite.status, "", answerTextDbWrite.log);


                } else {
                    if (answerTextDbWrite.status.equals("TRUE")) {

                        answerText = new AnswerText("TRUE", "", "");
                    } else answerText = new AnswerText("FALSE", "", "");
                }
            }
        }
        return answerText;
    }

    /**
     * Stores cardId and the code for retry code 14.
     */
    private void loadCheckCardActivationCode(int cardId, String code) {
        this.cardId = cardId;
        this.cardActivationCode = code;
        util.sendMyBroadcastProgress(1, "Проверка Кода активации карты");
        AnswerText answerText = checkActivationCardCode(cardId, code);
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            if (answerText.status.equals("USER_UNAUTHORIZED")) {
                if (utilPref.getMustSavePass() && !utilPref.getAuthId().equals("")) {
                    loadGetSessionIdFromAuthId(14);
                }
                else {
                    util.sendMyBroadcastExite(ConstIntents.BC_EVENT_EXITE_START);
                }
            } else if (answerText.status.equals("TRUE")) {

                util.sendMyBroadcastResult(event,   answerText.status, answerText.text, answerText.log);
            } else {
                standartBehavior(answerText);
            }
        }
    }
    /**
     * Sends CardId and VCode. On success the cards table is rebuilt from cardsAll, and the text
     * carries the message that the loader forwards in its result broadcast.
     */
    private AnswerText checkActivationCardCode(int cardId, String activationCode) {

        AnswerText answerText;

        String fileName = "checkActivationCardCode.xml";
        String req = "<Request><CardActivate>" + "<CardId>" + cardId + "</CardId>"
                + "<VCode>" + activationCode + "</VCode>" + "</CardActivate>" + "</Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_OPERATION);

        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);


        } else if (answerResponce.serializableObject.error != null){

            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");

        }

        else {
            AnswerText answerTextDbDel = utilDb.deleteCards();

            if (!answerTextDbDel.status.equals("TRUE")) {
                answerText = new AnswerText(answerTextDbDel.status, "", answerTextDbDel.log);


            } else {

                AnswerText answerTextDbWrite = utilDb.writeCards(answerResponce.serializableObject.cardsAll);

                if (!answerTextDbWrite.status.equals("TRUE")) {
                    answerText = new AnswerText(answerTextDbWrite.status, "", answerTextDbWrite.log);


                } else {
                    if (answerTextDbWrite.status.equals("TRUE")) {

                        answerText = new AnswerText("TRUE", "Платёжная карта активирована", "");
                    } else answerText = new AnswerText("FALSE", "", "");
                }
            }
        }
        return answerText;
    }


    /**
     * Stores the id and name for retry code 9.
     */
    private void loadWalletEdit(int walletId, String name) {
        this.walletId = walletId;
        this.name = name;
        util.sendMyBroadcastProgress(1, "Переименование кошелька");
        AnswerText answerText = walletRename(name, walletId);
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            if (answerText.status.equals("USER_UNAUTHORIZED")) {
                if (utilPref.getMustSavePass() && !utilPref.getAuthId().equals("")) {
                    loadGetSessionIdFromAuthId(9);
                }
                else {
                    util.sendMyBroadcastExite(ConstIntents.BC_EVENT_EXITE_START);
                }
            } else if (answerText.status.equals("TRUE")) {

                util.sendMyBroadcastResult(event,   answerText.status, answerText.text, answerText.log);
            } else {
                standartBehavior(answerText);
            }
        }
    }
    /**
     * Note the name-then-id parameter order. On success the reply's walletsAll list replaces the
     * local wallets table.
     */
    private AnswerText walletRename(String name, int walletId) {

        AnswerText answerText;

        String fileName = "walletRename.xml";
        String req = "<Request><WalletUpdate>" + "<WalletId>" + walletId + "</WalletId>"
        + "<Name>" + util.encodeHTML(name) + "</Name>" + "</WalletUpdate>" + "</Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_OPERATION);



        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);


        } else if (answerResponce.serializableObject.error != null){

            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");

        }

        else {
            AnswerText answerTextDbDel = utilDb.deleteWallets();

            if (!answerTextDbDel.status.equals("TRUE")) {
                answerText = new AnswerText(answerTextDbDel.status, "", answerTextDbDel.log);


            } else {

                AnswerText answerTextDbWrite = utilDb.writeWallets(answerResponce.serializableObject.walletsAll);

                if (!answerTextDbWrite.status.equals("TRUE")) {
                    answerText = new AnswerText(answerTextDbWrite.status, "", answerTextDbWrite.log);


                } else {
                    if (answerTextDbWrite.status.equals("TRUE")) {

                        answerText = new AnswerText("TRUE", "", "");
                    } else answerText = new AnswerText("FALSE", "", "");
                }
            }
        }
        return answerText;
    }

    /**
     * Stores the id and name for retry code 11.
     */
    private void loadCardEdit(int cardId, String name) {
        this.cardId = cardId;
        this.name = name;
        util.sendMyBroadcastProgress(1, "Переименование карточки");
        AnswerText answerText = cardRename(name, cardId);
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            if (answerText.status.equals("USER_UNAUTHORIZED")) {
                if (utilPref.getMustSavePass() && !utilPref.getAuthId().equals("")) {
                    loadGetSessionIdFromAuthId(11);
                }
                else {
                    util.sendMyBroadcastExite(ConstIntents.BC_EVENT_EXITE_START);
                }
            } else if (answerText.status.equals("TRUE")) {

                util.sendMyBroadcastResult(event,   answerText.status, answerText.text, answerText.log);
            } else {
                standartBehavior(answerText);
            }
        }
    }
    /**
     * The card alias is HTML-encoded. On success the card table is rebuilt from cardsAll, and a
     * message goes back in the text.
     */
    private AnswerText cardRename(String name, int cardId) {

        AnswerText answerText;

        String fileName = "cardRename.xml";
        String req = "<Request><CardUpdate>" + "<CardId>" + cardId + "</CardId>"
                + "<Alias>" + util.encodeHTML(name) + "</Alias>" + "</CardUpdate>" + "</Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_OPERATION);



        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);


        } else if (answerResponce.serializableObject.error != null){

            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");

        }

        else {
            AnswerText answerTextDbDel = utilDb.deleteCards();

            if (!answerTextDbDel.status.equals("TRUE")) {
                answerText = new AnswerText(answerTextDbDel.status, "", answerTextDbDel.log);


            } else {

                AnswerText answerTextDbWrite = utilDb.writeCards(answerResponce.serializableObject.cardsAll);

                if (!answerTextDbWrite.status.equals("TRUE")) {
                    answerText = new AnswerText(answerTextDbWrite.status, "", answerTextDbWrite.log);


                } else {
                    if (answerTextDbWrite.status.equals("TRUE")) {

                        answerText = new AnswerText("TRUE", "Платёжная карта переименована", "");
                    } else answerText = new AnswerText("FALSE", "", "");
                }
            }
        }
        return answerText;
    }

    /**
     * Stores cardId for retry code 12.
     */
    private void loadCardDelete(int cardId) {
        this.cardId = cardId;
        util.sendMyBroadcastProgress(1, "Удаление платёжной карты");
        AnswerText answerText = cardDelete(cardId);
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            if (answerText.status.equals("USER_UNAUTHORIZED")) {
                if (utilPref.getMustSavePass() && !utilPref.getAuthId().equals("")) {
                    loadGetSessionIdFromAuthId(12);
                }
                else {
                    util.sendMyBroadcastExite(ConstIntents.BC_EVENT_EXITE_START);
                }
            } else if (answerText.status.equals("TRUE")) {

                util.sendMyBroadcastResult(event,   answerText.status, answerText.text, answerText.log);
            } else {
                standartBehavior(answerText);
            }
        }
    }
    /**
     * After the server deletes the card, the local cards table is rebuilt from the reply's
     * cardsAll list.
     */
    private AnswerText cardDelete(int cardId) {

        AnswerText answerText;

        String fileName = "cardDelete.xml";
        String req = "<Request><CardDelete>" + "<CardId>" + cardId + "</CardId>"
                + "</CardDelete>" + "</Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_OPERATION);



        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);


        } else if (answerResponce.serializableObject.error != null){

            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");

        }

        else {
            AnswerText answerTextDbDel = utilDb.deleteCards();

            if (!answerTextDbDel.status.equals("TRUE")) {
                answerText = new AnswerText(answerTextDbDel.status, "", answerTextDbDel.log);


            } else {

                AnswerText answerTextDbWrite = utilDb.writeCards(answerResponce.serializableObject.cardsAll);

                if (!answerTextDbWrite.status.equals("TRUE")) {
                    answerText = new AnswerText(answerTextDbWrite.status, "", answerTextDbWrite.log);


                } else {
                    if (answerTextDbWrite.status.equals("TRUE")) {

                        answerText = new AnswerText("TRUE", "Удалил платёжную карту", "");
                    } else answerText = new AnswerText("FALSE", "", "");
                }
            }
        }
        return answerText;
    }


    /**
     * Stores all five arguments for retry code 5. On TRUE it calls app.setCurrentPayId() before
     * broadcasting. loadOrderPay later accepts a pay intent only when its CURRENT_PAY_ID equals
     * App's current pay id, so pay screens must use the id issued after the latest check.
     */
    private void loadOrderCheck(String serviceId, String serviceKey, String account, String amount, String templateId) {
        this.serviceId = serviceId;
        this.serviceKey = serviceKey;
        this.account = account;
        this.amount = amount;
        this.templateId = templateId;

        util.sendMyBroadcastProgress(1, "Проверка введённых данных");
        AnswerText answerText = getOrderCheck(serviceId, serviceKey, account, amount, templateId);
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            if (answerText.status.equals("USER_UNAUTHORIZED")) {
                if (utilPref.getMustSavePass() && !utilPref.getAuthId().equals("")) {
                    loadGetSessionIdFromAuthId(5);
                }
                else {
                    util.sendMyBroadcastExite(ConstIntents.BC_EVENT_EXITE_START);
                }
            } else if (answerText.status.equals("TRUE")) {
                app.setCurrentPayId();
                 util.sendMyBroadcastResult(event,   answerText.status, answerText.text, answerText.log);
            } else {
                standartBehavior(answerText);
            }
        }
    }
    /**
     * Validates an order and stages its data. App's lastShortName is set and needTariffChart
     * cleared before the request, so a failed check leaves the flag false. On success products and
     * meters are cleared. When respOCItem is present, account info and commissions go to App, then
     * products, per-product meters and tariffs are written. The text returns the amount to pay.
     */
    private AnswerText getOrderCheck(String serviceId, String serviceKey, String account, String amount, String templateId) {

        AnswerText answerText;

        String fileName = "orderCheck.xml";
        String req = "<Request><OrderCheck>"
                + "<ServiceId>" + serviceId + "</ServiceId>"
                + "<ServiceKey>" + serviceKey + "</ServiceKey>"
                + "<Account>" + account + "</Account>"
                + "<Amount>" + amount + "</Amount>"
                + "<TemplateId>" + templateId + "</TemplateId>"
                + "</OrderCheck>" + "</Request>";

        app.lastShortName = serviceKey;
        app.needTariffChart = false;
        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_OPERATION);

        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);
        } else if (answerResponce.serializableObject.error != null){
            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");
        }
        else {
            AnswerText answerTextDbDelProducts = utilDb.deleteProducts();

            if (!answerTextDbDelProducts.status.equals("TRUE")) {
                answerText = new AnswerText(answerTextDbDelProducts.status, "", answerTextDbDelProducts.log);
            }

            else {
                AnswerText answerTextDbDelMeters = utilDb.deleteMeters();

                if (!answerTextDbDelMeters.status.equals("TRUE")) {
                    answerText = new AnswerText(answerTextDbDelMeters.status, "", answerTextDbDelMeters.log);
                }

                else {

                    if (answerResponce.serializableObject.respOCItem != null) {

                        // commissions must be non-null whenever respOCItem is present, since both
                        // of its fields are read without a check.
                        app.accountInfo = answerResponce.serializableObject.respOCItem.accountInfo;

                        app.walletComm = answerResponce.serializableObject.respOCItem.commissions.wallet;
                        app.cardComm = answerResponce.serializableObject.respOCItem.commissions.card;

                        //если продукты есть
                        if (answerResponce.serializableObject.respOCItem.products != null && answerResponce.serializableObject.respOCItem.products.ocProductItems.size() > 0) {

                            // Products are written only when the list is non-empty. Otherwise the
                            // product table stays empty after the delete above, and getOrderPay
                            // sends no ProductId.
                            RespOCProducts respOCProducts = answerResponce.serializableObject.respOCItem.products;

                            //запись продуктов
                            AnswerText answerTextDbWriteProducts = utilDb.writeProducts(respOCProducts);

                            if (!answerTextDbWriteProducts.status.equals("TRUE")) {
                                return new AnswerText(answerTextDbWriteProducts.status, "", answerTextDbWriteProducts.log);
                            }

                            //цикл для записи счётчиков продуктов
                            for (int i = 0; i < respOCProducts.ocProductItems.size(); i++) {

                                // Meters are keyed by the product id. Each product's
                                // respOCProductMeters object must be non-null, though its item
                                // list may be null or empty.
                                String orderlistId = respOCProducts.ocProductItems.get(i).productId;

                                List<RespOCProductMeterItem> ocProductMeterItem = respOCProducts.ocProductItems.get(i).respOCProductMeters.ocProductMeterItem;

                                if (ocProductMeterItem != null && ocProductMeterItem.size() > 0) {
                                    AnswerText answerTextDbWrite = utilDb.writeMeters(respOCProducts.ocProductItems.get(i).respOCProductMeters, orderlistId);
                                    if (!answerTextDbWrite.status.equals("TRUE")) {
                                        return new AnswerText(answerTextDbWrite.status, "", answerTextDbWrite.log);
                                    }
                                }
                            }
                        }
                        // Tariffs are cleared on every successful check, so stale tariffs from an
                        // earlier service are not shown.
                        AnswerText answerTextDbDelTariffs = utilDb.deleteTariffs();

                        if (!answerTextDbDelTariffs.status.equals("TRUE")) {
                            answerText = new AnswerText(answerTextDbDelTariffs.status, "", answerTextDbDelTariffs.log);
                        }
                        else {

                            if (answerResponce.serializableObject.respOCItem.respOblenergoTariffs != null) {

                                AnswerText answerTextDbWriteTariffs = utilDb
                                        .writeTariffs(answerResponce.serializableObject.respOCItem.respOblenergoTariffs);
                                if (!answerTextDbWriteTariffs.status.equals("TRUE")) {
                                    return new AnswerText(answerTextDbWriteTariffs.status, "",
                                            answerTextDbWriteTariffs.log);
                                }
                                // Set only after the tariffs were written, telling later screens
                                // that tariff data exists for this order.
                                app.needTariffChart = true;
                            }


                            //расчёт суммы
                            String s = null;
                            // A fixed amount wins only when both bounds are present and equal. For
                            // example, min "100" and max "100" returns "100" whatever the user
                            // typed; min "1" and max "500" returns the typed amount.
                            if (answerResponce.serializableObject.respOCItem.amountMin == null || answerResponce.serializableObject.respOCItem.amountMax == null || !answerResponce.serializableObject.respOCItem.amountMin.equals(answerResponce.serializableObject.respOCItem.amountMax)) {
                                s = amount;
                            } else {
                                s = answerResponce.serializableObject.respOCItem.amountMin;
                            }

                            answerText = new AnswerText("TRUE", s, "");
                        }
                    } else {
                        // A TRUE reply without respOCItem is FALSE, although products and meters
                        // have already been cleared.
                        answerText = new AnswerText("FALSE", "", "");
                    }
                }
            }
        }

        return answerText;
    }

    /**
     * Retry code 16. For an INVALID_NOTIFICATION_ID answer, the local row is removed and a
     * broadcast goes out under BC_EVENT_INVALID_NOTIFICATION_ID instead of the current event. Both
     * result broadcasts carry the notification id in the log slot.
     */
    private void loadNotification(String id_notification) {
        this.id_notification = id_notification;
        util.sendMyBroadcastProgress(1, "Получение Уведомления");
        AnswerText answerText = getNotification(id_notification);
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            if (answerText.status.equals("USER_UNAUTHORIZED")) {
                if (utilPref.getMustSavePass() && !utilPref.getAuthId().equals("")) {
                    loadGetSessionIdFromAuthId(16);
                }
                else {
                    util.sendMyBroadcastExite(ConstIntents.BC_EVENT_EXITE_START);
                }
            }
            else if (answerText.status.equals("INVALID_NOTIFICATION_ID")) {
                utilDb.deleteNotification(id_notification);

                util.sendMyBroadcastResult(ConstIntents.BC_EVENT_INVALID_NOTIFICATION_ID,   answerText.status, answerText.text, id_notification);
            }
            else if (answerText.status.equals("TRUE")) {

                util.sendMyBroadcastResult(event,   answerText.status, answerText.text, id_notification);
            } else {
                standartBehavior( answerText);
            }
        }
    }
    /**
     * Stores the fetched body locally through updateNotificationBody, whose status is not checked,
     * and returns the body as text. A reply without notificationContent gives FALSE.
     */
    private AnswerText getNotification(String id_notification) {

        AnswerText answerText;

        String fileName = "notification.xml";
        String req = "<Request><NotificationContent>"
                + "<Id>" + id_notification + "</Id>"
                + "</NotificationContent>" + "</Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_OPERATION);

        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);


        } else if (answerResponce.serializableObject.error != null){

            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");

        }

        else {

            if (answerResponce.serializableObject.notificationContent != null) {

                String body = answerResponce.serializableObject.notificationContent.body;

                utilDb.updateNotificationBody(id_notification, body);

                answerText = new AnswerText("TRUE", body, "");

            }
         else answerText = new AnswerText("FALSE", "", "");
        }
        return answerText;
    }

    /**
     * Retry code 18, with the same invalid-id handling as loadNotification.
     */
    private void notificationDelete(String id_notification) {
        this.id_notification = id_notification;
        util.sendMyBroadcastProgress(1, "Удаление Уведомления");
        AnswerText answerText = getNotificationDelete(id_notification);
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            if (answerText.status.equals("USER_UNAUTHORIZED")) {
                if (utilPref.getMustSavePass() && !utilPref.getAuthId().equals("")) {
                    loadGetSessionIdFromAuthId(18);
                }
                else {
                    util.sendMyBroadcastExite(ConstIntents.BC_EVENT_EXITE_START);
                }
            }
            else if (answerText.status.equals("INVALID_NOTIFICATION_ID")) {

                utilDb.deleteNotification(id_notification);

                util.sendMyBroadcastResult(ConstIntents.BC_EVENT_INVALID_NOTIFICATION_ID,   answerText.status, answerText.text, id_notification);
            }
            else if (answerText.status.equals("TRUE")) {
                util.sendMyBroadcastResult(event,   answerText.status, answerText.text, id_notification);
            } else {
                standartBehavior(answerText);
            }
        }
    }
    /**
     * The local row is deleted only after the server accepts the deletion, and that local delete's
     * status is not checked.
     */
    private AnswerText getNotificationDelete(String id_notification) {

        AnswerText answerText;

        String fileName = "notificationDelete.xml";
        String req = "<Request><NotificationDelete>"
                + "<Id>" + id_notification + "</Id>"
                + "</NotificationDelete>" + "</Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_OPERATION);

        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);


        } else if (answerResponce.serializableObject.error != null){

            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");

        }

        else {

            if (answerResponce.serializableObject != null) {

                utilDb.deleteNotification(id_notification);

                answerText = new AnswerText("TRUE", "", "");

            }
            else answerText = new AnswerText("FALSE", "", "");
        }
        return answerText;
    }


    /**
     * Retry code 6, so after re-authentication the caller gets STATUS_GOTO_PAYMENT_INSERT instead
     * of a repeated request. On success the amount passed in is echoed as text, and the
     * commissions live in App's walletComm and cardComm.
     */
    private void loadCommission(String amount) {
        this.amount  = amount;
        util.sendMyBroadcastProgress(1, "Получение комиссии");
        AnswerText answerText = getCommission(amount);
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            if (answerText.status.equals("USER_UNAUTHORIZED")) {
                if (utilPref.getMustSavePass() && !utilPref.getAuthId().equals("")) {
                    loadGetSessionIdFromAuthId(6);
                }
                else {
                    util.sendMyBroadcastExite(ConstIntents.BC_EVENT_EXITE_START);
                }
            } else if (answerText.status.equals("TRUE")) {
                util.sendMyBroadcastResult(event,   answerText.status, amount, answerText.log);
            } else {
                standartBehavior(answerText);
            }
        }

    }
    /**
     * Copies the wallet and card commissions from respCommission into App. A reply without
     * respCommission gives FALSE and leaves the previous values.
     */
    private AnswerText getCommission(String amount) {

        AnswerText answerText;

        String fileName = "commission.xml";
        String req = "<Request><CommissionGet>"
                + "<Amount>" + amount + "</Amount>"
                + "</CommissionGet>" + "</Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_OPERATION);

        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);


        } else if (answerResponce.serializableObject.error != null){

            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");

        }

        else {

            if (answerResponce.serializableObject.respCommission != null) {

	            app.walletComm = answerResponce.serializableObject.respCommission.commissions.wallet;
	            app.cardComm = answerResponce.serializableObject.respCommission.commissions.card;
                answerText = new AnswerText("TRUE", "", "");

            }
            else answerText = new AnswerText("FALSE", "", "");
        }
        return answerText;
    }


    /**
     * Retry code 21. Like loadCommission, it echoes the amount and leaves the commission values on
     * App.
     */
    private void loadCommissionByService(String serviceId, String amount) {
        this.serviceId = serviceId;
        this.amount = amount;
        util.sendMyBroadcastProgress(1, "Расчёт комиссии");
        AnswerText answerText = getCommissionByService(serviceId, amount);
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            if (answerText.status.equals("USER_UNAUTHORIZED")) {
                if (utilPref.getMustSavePass() && !utilPref.getAuthId().equals("")) {
                    loadGetSessionIdFromAuthId(21);
                }
                else {
                    util.sendMyBroadcastExite(ConstIntents.BC_EVENT_EXITE_START);
                }
            }
            else if (answerText.status.equals("TRUE")) {

                util.sendMyBroadcastResult(event,   answerText.status, amount, answerText.log);
            } else {
                standartBehavior( answerText);
            }
        }
    }
    /**
     * Copies the two commission fields from the reply into App as they are, so they can become
     * null when the reply lacks them.
     */
    private AnswerText getCommissionByService(String serviceId, String amount) {

        AnswerText answerText;

        String fileName = "commissionByService.xml";
        String req = "<Request><CommissionGetByServiceId>"
                + "<Amount>" + amount + "</Amount>"
                + "<ServiceId>" + serviceId + "</ServiceId>"
                + "</CommissionGetByServiceId>" + "</Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_OPERATION);

        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);

        } else if (answerResponce.serializableObject.error != null){

            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");

        }

        else {

                app.walletComm = answerResponce.serializableObject.commissionByServiceIdWallet;
                app.cardComm = answerResponce.serializableObject.commissionByServiceIdCard;
                answerText = new AnswerText("TRUE", "", "");


        }
        return answerText;
    }



    /**
     * Runs only from loadOrderPay, when the pay request succeeded but the progress bar had been
     * dismissed. DECLINED means the cancel took effect and the pay button is re-enabled. ACCEPTED
     * and USER_UNAUTHORIZED both show a message that the payment will be cancelled soon and write
     * it to history; no re-authentication is tried. HOLD is sent to the caller with the
     * transaction id.
     */
    private void loadOrderCancel(String transactionId) {

        util.sendMyBroadcastProgress(1, "Отмена платежа");
        AnswerText answerText = getOrderCancel(transactionId);
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
          if (answerText.status.equals("USER_UNAUTHORIZED")) {

                util.sendMyBroadcastToast("Платёж будет отменён в ближайшее время", 1);
                utilPref.setHistory("Платёж будет отменён в ближайшее время");
            }
            else if (answerText.status.equals("DECLINED")) {

                util.sendMyBroadcastToast("Платёж отменён", 1);
                utilPref.setHistory("Платёж отменён");

                util.sendMyBroadcastMakePayButtonActive();
            }
            else if (answerText.status.equals("ACCEPTED")) {

                util.sendMyBroadcastToast("Платёж будет отменён в ближайшее время", 1);
                utilPref.setHistory("Платёж будет отменён в ближайшее время");
            }
            else if (answerText.status.equals("HOLD")) {

                util.sendMyBroadcastResult(event,   "HOLD", transactionId, "");
            }
          else {
                standartBehavior(answerText);
                util.sendMyBroadcastMakePayButtonActive();
            }
        }
    }
    /**
     * Maps the cancel reply's status code: "3" to DECLINED, "2" to ACCEPTED, "6" to HOLD, anything
     * else to FALSE. respOCancelItem must be present in a TRUE reply without a server error.
     */
    private AnswerText getOrderCancel(String transactionId) {

        String fileName = "orderCancel.xml";
        String req = "<Request><OrderCancel>" + "<TransactionId>"
                + transactionId + "</TransactionId>"
                + "</OrderCancel>" + "</Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_OPERATION);

        if (!answerResponce.status.equals("TRUE")) {
            return new AnswerText(answerResponce.status, "", answerResponce.log);

        } else if (answerResponce.serializableObject.error != null){

            return new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");
        }

        else {

            if (answerResponce.serializableObject.respOCancelItem.status.equals("3")) {
                return new AnswerText("DECLINED", "", "");
            }
            if (answerResponce.serializableObject.respOCancelItem.status.equals("2")) {
                return new AnswerText("ACCEPTED", "", "");
            }
            if (answerResponce.serializableObject.respOCancelItem.status.equals("6")) {
                return new AnswerText("HOLD", "", "");
            }
            else return new AnswerText("FALSE", "", "");
        }

    }




    /**
     * Guards against sending one order twice. The request goes out only when App's current pay id
     * is non-zero and equals the intent's CURRENT_PAY_ID; otherwise the three lifecycle counters
     * are logged and nothing is broadcast. On TRUE, setCurrentPayIdzero() runs before
     * confirmation, so a later intent carrying the same id is refused if that call leaves the pay
     * id at zero or changes it.
     */
    private void loadOrderPay(String instrumentType, String instrumentId, String code, String orderDescribtion,
                              String describtion, String shortName, String amount, long currentPayId) {

        if (app.getCurrentPayId() == 0 || currentPayId != app.getCurrentPayId()) {
            utilLog.myLogFlurry("CATCHED ", "ПОПЫТКА ЗАДВОЕНИЯ. HANDLE=" + intentCounterHandle + "; CREATE=" + intentCounterCreate + "; START_COMMAND=" + intentCounterStartCommand, null);
        }
        else {
            util.sendMyBroadcastProgress(1, "Запрос на оплату");

            AnswerText answerText = getOrderPay(instrumentType, instrumentId, code, orderDescribtion, describtion, amount);

            // When the user dismissed progress while a payment was being created, a created
            // transaction is cancelled with the returned id instead of confirmed.
            if (!app.getMyProgressBar().getStatus() && answerText.status.equals("TRUE")) {
                util.sendMyBroadcastProgress(2, null);
                loadOrderCancel(answerText.text);
            } else {
                util.sendMyBroadcastProgress(2, null);
                if (answerText.status.equals("USER_UNAUTHORIZED")) {
                    if (utilPref.getMustSavePass() && !utilPref.getAuthId().equals("")) {
                        // Code 6 makes re-authentication return the user to payment input rather
                        // than repeat the payment.
                        loadGetSessionIdFromAuthId(6);
                    } else {
                        util.sendMyBroadcastExite(ConstIntents.BC_EVENT_EXITE_START);
                    }
                } else if (answerText.status.equals("TRUE")) {

                    app.setCurrentPayIdzero();

                    loadOrderConfirm(answerText.text);

                } else if (answerText.status.equals("STATUS_CANCELED_LIGHT")) {

                    util.sendMyBroadcastToast("Платёж отменён", 1);
                    util.sendMyBroadcastMakePayButtonActive();
                } else if (answerText.status.equals("CONFIRM_CODE_IS_EMPTY") || answerText.status.equals("INVALID_CONFIRM_CODE")) {

                    // Confirmation-code problems go back to the caller as results, with no toast
                    // and no re-enabled pay button.
                    util.sendMyBroadcastResult(event, answerText.status, answerText.text, answerText.log);
                } else {
                    standartBehavior(answerText);
                    util.sendMyBroadcastMakePayButtonActive();
                }
            }
        }
    }
    /**
     * Builds the OrderPay body from the products staged by getOrderCheck. With one product, or
     * several with exactly one checked, it sends Amount, that ProductId and its payment info. With
     * more than one checked it sends Amount and the orders XML. With no products, or none checked,
     * no amount is sent. For example, 3 products with 2 checked gives Amount plus orders and no
     * ProductId. A successful reply's transactionId comes back as text.
     */
    private AnswerText getOrderPay(String instrumentType, String instrumentId, String code, String orderDescription, String describtion, String amount) {

        AnswerText answerText;

        String fileName = "orderPay.xml";
        // These parts default to "" so unused parts add nothing to the request.
        String productId = "";
        String amountForXml = "";
        String productIdOne = "";
        String paymentInfoForXml = "";
        String orders = "";

        //если товар(в списке услуг у услуги) один на услугу
        if (utilDb.getProductCount() == 1) {

            productId = utilDb.getProductId();

            amountForXml = "<Amount>" + amount + "</Amount>";

            productIdOne = "<ProductId>" + productId + "</ProductId>";

            paymentInfoForXml = utilDb.getPaymentInfoForXml(productId);
        }
        //если товаров(в списке услуг у услуги) много, учитываются только чекнутые
        else if (utilDb.getProductCount() > 1) {

            // The checked count matters only when the service has more than one product.
            int productCounterCheked = utilDb.getProductCountChecked();

            //если чекнутый 1
            if (productCounterCheked == 1) {

                productId = utilDb.getProductIdChecked();

                amountForXml = "<Amount>" + amount + "</Amount>";

                productIdOne = "<ProductId>" + productId + "</ProductId>";

                paymentInfoForXml = utilDb.getPaymentInfoForXml(productId);

            //если чекнутый больше одного
            } else if (productCounterCheked > 1) {



                amountForXml = "<Amount>" + amount + "</Amount>";

                orders = utilDb.getOrdersInXml();


            }
        }

        // Only the free-text description is HTML-encoded. orderDescription is inserted as given.
        describtion = util.encodeHTML(describtion);

        // The wallet form omits ConfirmCode when code is empty. code must be non-null here because
        // length() is called on it.
        String req = "<Request><OrderPay>" + "<Wallet>"
                + "<WalletId>" + instrumentId + "</WalletId>"
                + (code.length() < 1 ? "" : ("<ConfirmCode>" + code + "</ConfirmCode>"))
                + "</Wallet>" + "<OrderDescription>" + orderDescription + "</OrderDescription>"
                + "<Description>" + describtion + "</Description>"
                + amountForXml + productIdOne + paymentInfoForXml + orders + "</OrderPay>" + "</Request>";
        // The card form sends code as the Cvv. Both bodies are built, and instrumentType picks one
        // at the send.
        String reqCard = "<Request><OrderPay>"
                + "<RCard>"
                + "<CardId>" + instrumentId + "</CardId>"
                + "<Cvv>" + code + "</Cvv>"
                + "</RCard>"
                + "<OrderDescription>" + orderDescription + "</OrderDescription>"
                + "<Description>" + describtion + "</Description>"
                + amountForXml + productIdOne + paymentInfoForXml + orders + "</OrderPay>" + "</Request>";

        // The instrument type is kept on App before the request, even if the request fails.
        app.lastInstrumentType = instrumentType;

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, instrumentType.equals("wallet") ? req : reqCard, Const.URL_OPERATION);

        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);

        } else if (answerResponce.serializableObject.error != null){

            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");

        }
        else {

            if (answerResponce.serializableObject.respOPItem != null) {

                answerText = new AnswerText("TRUE", answerResponce.serializableObject.respOPItem.transactionId, "");
            } else answerText = new AnswerText("FALSE", "", "");
        }
        return answerText;
    }


    /**
     * Requests an activation SMS. On success it sets the code-needed flag, which stops
     * loadGetSessionId from asking again, and broadcasts BC_EVENT_OPEN_ACTIVATION_DIALOG with msg
     * as text.
     */
    private void loadGetSMS() {
        util.sendMyBroadcastProgress(1, "Запрос на получение кода Активации");
        AnswerText answerText = getSMS();
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            if (answerText.status.equals("TRUE")) {
                utilPref.setCodeAppIdNeed(true);
                util.sendMyBroadcastResult(ConstIntents.BC_EVENT_OPEN_ACTIVATION_DIALOG,   answerText.status, msg, "");

            } else {
                standartBehavior(answerText);
            }
        }

    }
    /**
     * Sends an Activation request to the login URL. Any TRUE reply without a server error counts
     * as success, since the reply has no fields to read.
     */
    private AnswerText getSMS() {

        AnswerText answerText;

        String fileName = "sms.xml";
        String req = "<Request><Activation/></Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_LOGIN);

        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);

        } else if (answerResponce.serializableObject.error != null){

            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");

        }

        else {
            if (answerResponce.serializableObject != null) {

                answerText = new AnswerText("TRUE", "", "");

                }
            else answerText = new AnswerText("FALSE", "", "");
        }
        return answerText;
    }

    /**
     * Confirms a created transaction. If progress was dismissed during the request, the caller
     * gets INPROCESS with a toast, whatever the server answered. Otherwise ACCEPTED, HOLD,
     * INPROCESS and DECLINED are forwarded with the transaction id. Any other status also reports
     * INPROCESS and then shows standartBehavior's toast. USER_UNAUTHORIZED uses code 6.
     */
    private void loadOrderConfirm(String transactionId) {

        util.sendMyBroadcastProgress(1, "Подтверждение платежа");
        AnswerText answerText = getOrderConfirm(transactionId);

        if (!app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            util.sendMyBroadcastToast("Платёж отправлен на обработку", 1);
            utilPref.setHistory("Платёж отправлен на обработку");
            util.sendMyBroadcastResult(event,   "INPROCESS", transactionId, "");
        }

        else {
            util.sendMyBroadcastProgress(2, null);


            if (answerText.status.equals("USER_UNAUTHORIZED")) {
                if (utilPref.getMustSavePass() && !utilPref.getAuthId().equals("")) {
                    loadGetSessionIdFromAuthId(6);
                }
                else {
                    util.sendMyBroadcastExite(ConstIntents.BC_EVENT_EXITE_START);
                }
            } else if (answerText.status.equals("ACCEPTED")) {

                util.sendMyBroadcastResult(event,   "ACCEPTED", transactionId, "");
            }
            else if (answerText.status.equals("HOLD")) {

                    util.sendMyBroadcastResult(event,   "HOLD", transactionId, "");
                }
            else if (answerText.status.equals("INPROCESS")) {

                util.sendMyBroadcastResult(event,   "INPROCESS", transactionId, "");
            }
            else if (answerText.status.equals("DECLINED")) {

                util.sendMyBroadcastResult(event,   "DECLINED", transactionId, "");
            }
            else {
                util.sendMyBroadcastResult(event,   "INPROCESS", transactionId, "");
                standartBehavior( answerText);

            }
        }
    }
    /**
     * Refreshes the local wallets from respOConfItem.walletsAll before reading the payment status,
     * so balances update with the confirmation. A failed wallet delete or write is returned in
     * place of the payment status. Status "3" maps to DECLINED, "2" to ACCEPTED, "5" to INPROCESS,
     * "6" to HOLD, and anything else to FALSE.
     */
    private AnswerText getOrderConfirm(String transactionId) {

        AnswerText answerText;

        String fileName = "orderConfirm.xml";
        String req = "<Request><OrderConfirm>" + "<TransactionId>"
                + transactionId + "</TransactionId>"
                + "</OrderConfirm>" + "</Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_OPERATION);

        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);

        } else if (answerResponce.serializableObject.error != null){

            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");

        }
        else {

            AnswerText answerTextDbDelWall = utilDb.deleteWallets();

            if (!answerTextDbDelWall.status.equals("TRUE")) {
                answerText = new AnswerText(answerTextDbDelWall.status, "", answerTextDbDelWall.log);
                return answerText;
            } else {
                AnswerText answerTextDbWrite = utilDb.writeWallets(answerResponce.serializableObject.respOConfItem.walletsAll);

                if (!answerTextDbWrite.status.equals("TRUE")) {

                    answerText = new AnswerText(answerTextDbWrite.status, "", answerTextDbWrite.log);
                }
                else {
                    if (answerResponce.serializableObject.respOConfItem.status.equals("3")) {
                        return new AnswerText("DECLINED", "", "");
                    }
                    else if (answerResponce.serializableObject.respOConfItem.status.equals("2")) {
                        return new AnswerText("ACCEPTED", "", "");
                    }
                    else if (answerResponce.serializableObject.respOConfItem.status.equals("5")) {
                        return new AnswerText("INPROCESS", "", "");
                    }
                    else if (answerResponce.serializableObject.respOConfItem.status.equals("6")) {
                        return new AnswerText("HOLD", "", "");
                    }
                    else return new AnswerText("FALSE", "", "");
                }
            }
        }
        return answerText;
    }


    /**
     * Rebuilds local assets at startup. The open database is closed before its file is deleted, so
     * no handle keeps the old file. A fresh EP.sqlite is then copied, the images folder created if
     * missing, images copied from assets, and the package versionCode stored. The TRUE result does
     * not depend on the copy steps, since their outcomes are not checked.
     */
    private void loadGetStarter() {

        util.sendMyBroadcastProgress(1, getString(R.string.app_loading));

        UtilFileManager utilFileManager = new UtilFileManager(this);
        File file = new File("/data/data/ua.bridera.clientandroie/EP.sqlite");
        if (file.exists()) {
            app.dbClose();
            file.delete();
        }
        utilFileManager.copyFile("EP.sqlite");

        file = new File("/data/data/ua.bridera.clientandroie/images/");
        if (!file.exists()) {

            // mkdir creates only the last path element, so the parent data directory must already
            // exist.
            file.mkdir();
        }


            utilFileManager.copyImagesListFromAssets();


        try {
            // A missing package only logs and leaves the stored code version as it was.
            utilPref.setAppCodeVersion(this.getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_META_DATA).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            utilLog.myLogFlurry("CATCHED ", "", e);
        }



        util.sendMyBroadcastProgress(2, null);
        util.sendMyBroadcastResult(event,   "TRUE", "", "");
    }



    /**
     * Fetches a registration captcha. On TRUE the captcha payload goes to the caller as text.
     */
    private void loadGetCaptcha() {
        util.sendMyBroadcastProgress(1, "Запрос для регистрации");
        AnswerText answerText = getCaptcha();
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            if (answerText.status.equals("TRUE")) {

				util.sendMyBroadcastResult(event,   "TRUE", answerText.text, "");
            }
            else {
                standartBehavior(answerText);
            }
        }
    }
    /**
     * Unlike the other sign-up calls this goes to URL_OPERATION. respCaptcha must be present in a
     * successful reply, because its captcha field is read directly.
     */
    private AnswerText getCaptcha() {

        AnswerText answerText;

        String fileName = "captcha.xml";
        String req = "<Request><SignUp.Captcha/></Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_OPERATION);

        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);


        } else if (answerResponce.serializableObject.error != null){

            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");

        }
        else {

                if (answerResponce.serializableObject != null) {

                    answerText = new AnswerText("TRUE", answerResponce.serializableObject.respCaptcha.captcha, "");
                } else answerText = new AnswerText("FALSE", "", "");


        }
        return answerText;
    }

    /**
     * Loads autocomplete values from a caller-supplied URL. The values go to the database, and
     * only TRUE is broadcast, with empty text.
     */
    private void loadGetAutocomplete(String url) {
        util.sendMyBroadcastProgress(1, "Загрузка значений");
        AnswerText answerText = getAutocomplete(url);
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            if (answerText.status.equals("TRUE")) {

                util.sendMyBroadcastResult(event,   "TRUE", answerText.text, "");
            }
            else {
                standartBehavior(answerText);
            }
        }
    }
    /**
     * Uses GET with the whole URL instead of an XML body. The parsed object is written to the
     * database before the null check, so writeAutocomplete receives it even when it is null.
     */
    private AnswerText getAutocomplete(String url) {

        AnswerText answerText;

        String fileName = "autocomplete.xml";
        AnswerParse<RespAutocomplite> answerResponce = utilWeb.getParsedGet(RespAutocomplite.class, fileName, url);

        if (!answerResponce.status.equals("TRUE")) {
            return new AnswerText(answerResponce.status, "", answerResponce.log);


        } else {

                AnswerText answerTextDbWrite = utilDb.writeAutocomplete(answerResponce.serializableObject);

                if (!answerTextDbWrite.status.equals("TRUE")) {
                    answerText = new AnswerText(answerTextDbWrite.status, "", answerTextDbWrite.log);


                } else {
                    if (answerResponce.serializableObject != null) {

                        answerText = new AnswerText("TRUE", "", "");
                    } else answerText = new AnswerText("FALSE", "", "");
                }
        }
        return answerText;
    }

    /**
     * First sign-up step. Success carries no data; the caller moves on to asking for the
     * confirmation code.
     */
    private void loadGetRegistration(String phone, String email, String password, String captcha) {
        util.sendMyBroadcastProgress(1, "Регистрация");
        AnswerText answerText = getRegistration(phone, email, password, captcha);
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            if (answerText.status.equals("TRUE")) {

                util.sendMyBroadcastResult(event,   "TRUE", "", "");
            }
            else {
                standartBehavior(answerText);
            }
        }
    }
    /**
     * Sends phone, email, HTML-encoded password and captcha. Any TRUE reply without a server error
     * counts as success.
     */
    private AnswerText getRegistration(String phone, String email, String pass, String captcha) {

        AnswerText answerText;

        String fileName = "registration.xml";
        String req = "<Request><SignUp.InputData>"
                + "<Phone>" + phone + "</Phone>" + "<Email>" + email + "</Email>"
                + "<Password>" + util.encodeHTML(pass) + "</Password>" + "<Captcha>" + captcha + "</Captcha>"
                + "</SignUp.InputData>" + "</Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_OPERATION);

        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);


        } else if (answerResponce.serializableObject.error != null){

            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");

        }

        else {
            if (answerResponce.serializableObject != null) {

                answerText = new AnswerText("TRUE", "", "");
            } else answerText = new AnswerText("FALSE", "", "");
        }
        return answerText;
    }
    /**
     * Second sign-up step. On TRUE the new AppId and user info are already stored.
     */
    private void loadGetRegistrated(String code) {
        util.sendMyBroadcastProgress(1, "Подтверждение");
        AnswerText answerText = getRegistrated(code);
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            if (answerText.status.equals("TRUE")) {

                util.sendMyBroadcastResult(event,   "TRUE", "", "");
            }
            else {
                standartBehavior(answerText);
            }
        }
    }
    /**
     * Stores the AppId from respRegistrated and writes the included user info. No authId is saved
     * here, unlike activation. A reply without respRegistrated gives FALSE.
     */
    private AnswerText getRegistrated(String code) {

        AnswerText answerText;

        String fileName = "registrated.xml";
        String req = "<Request><SignUp.ConfirmCode>"
                + "<ConfirmCode>" + code + "</ConfirmCode>" + "</SignUp.ConfirmCode>"
                + "</Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_OPERATION);

        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);


        } else if (answerResponce.serializableObject.error != null){

            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");

        }

        else {
            if (answerResponce.serializableObject.respRegistrated != null) {

                utilPref.setAppId(answerResponce.serializableObject.respRegistrated.appId);

                AnswerParse<RespUserInfo> answerRespUserInfo = new AnswerParse<RespUserInfo>(answerResponce.status, answerResponce.serializableObject.respRegistrated.respUserInfo, answerResponce.log);

                AnswerText answerTextDbWrite = utilDb.writeUIFromArray(answerRespUserInfo);

                if (!answerTextDbWrite.status.equals("TRUE")) {
                    answerText = new AnswerText(answerTextDbWrite.status, "", answerTextDbWrite.log);
                    return answerText;
                } else if (answerTextDbWrite.status.equals("TRUE")) {
                    answerText = new AnswerText("TRUE", "", "");
                    return answerText;
                }
            }
            answerText = new AnswerText("FALSE", "", "");
        }
        return answerText;
    }




    /**
     * Retry code 20, using id_transaction and date_transaction. On success the text is the saved
     * PDF's file name, not its full path.
     */
    private void loadGetTicketPDF(String id_transaction, String date) {
        this.id_transaction = id_transaction;
        this. date_transaction = date;
        util.sendMyBroadcastProgress(1, "Загрузка квитанции в pdf (приблизительно 170kB)");
        AnswerText answerText = getTicketPDF(id_transaction, date);
        if (app.getMyProgressBar().getStatus()) {
            util.sendMyBroadcastProgress(2, null);
            if (answerText.status.equals("USER_UNAUTHORIZED")) {
                if (utilPref.getMustSavePass() && !utilPref.getAuthId().equals("")) {
                    loadGetSessionIdFromAuthId(20);
                }
                else {
                    util.sendMyBroadcastExite(ConstIntents.BC_EVENT_EXITE_START);
                }
            } else if (answerText.status.equals("TRUE")) {

                util.sendMyBroadcastResult(event,   answerText.status, answerText.text, "");
            }
            else {
                standartBehavior(answerText);
            }
        }

    }
    /**
     * Fetches a receipt and writes its ticketPDF content into the content_provider folder under
     * the app data path. The file name joins the fixed prefix, the date reformatted from
     * "dd.MM.yyyy HH:mm" to "yyyy-MM-dd_HH:mm", "_id", the transaction id and ".pdf". If the date
     * does not parse, the raw string is used as given.
     */
    private AnswerText getTicketPDF(String id_transaction, String date) {

        AnswerText answerText;

        String fileName = "ticketPDF.pdf";
        String req = "<Request><PdfReceipt>"
                + "<TransactionId>" + id_transaction + "</TransactionId>"
                + "</PdfReceipt>" + "</Request>";

        AnswerParse<RespMain> answerResponce = utilWeb.getParsed(RespMain.class, fileName, req, Const.URL_OPERATION);

        if (!answerResponce.status.equals("TRUE")) {
            answerText = new AnswerText(answerResponce.status, "", answerResponce.log);


        } else if (answerResponce.serializableObject.error != null){

            answerText = new AnswerText(answerResponce.serializableObject.error, answerResponce.serializableObject.message, "");

        }

        else {

            if (answerResponce.serializableObject != null) {

                UtilFileManager utilFileManager = new UtilFileManager(this);
                String dateFormated = date;
                Date dateFormate;
                try {
                    // SimpleDateFormat here uses the default locale, which does not change
                    // all-digit patterns like these.
                    dateFormate = new SimpleDateFormat("dd.MM.yyyy HH:mm").parse(date);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm");
                    dateFormated = sdf.format(dateFormate);
                } catch (ParseException e) {
                    utilLog.myLogFlurry("CATCHED ", "ошибка парсинга даты: " + date, e);
                }



                String saveFileName = "EasyPay_" + dateFormated + "_id" + id_transaction + ".pdf";

                // The write's outcome is not checked, so TRUE is returned once the name is built.
                utilFileManager.writePDFtoDevice(answerResponce.serializableObject.ticketPDF
                        , "/data/data/ua.bridera.clientandroie/content_provider/" + saveFileName);
                answerText = new AnswerText("TRUE", saveFileName, "");

            } else answerText = new AnswerText("FALSE", "", "");

        }
        return answerText;
    }
}
