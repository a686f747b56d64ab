/*
 * Wraps the app's network traffic. Each public request method first checks connectivity through
 * checkInternetConnection, then opens an HttpURLConnection via getResponsePost or a GET helper,
 * and then either parses the body with simple-xml's Persister or streams it into a file. Results
 * pass between layers as AnswerConnection, AnswerReader, AnswerParse and AnswerText objects whose
 * status string is "TRUE" on success; any other status is copied upward unchanged, so callers
 * branch on strings such as STATUS_NOINTERNET, STATUS_MAKE_LATER or SERVERERROR. The App object
 * holds shared state: a session cookie, sent with every POST and replaced by any Set-Cookie header
 * in the reply, and a label for the last network seen. A connection returned with status TRUE is
 * still open with its body unread, and the next layer reads it.
 */
package ua.bridera.clientandroie.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.core.Persister;

import ua.bridera.clientandroie.App;
import ua.bridera.clientandroie.Const;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.multyfields.AnswerConnection;
import ua.bridera.clientandroie.multyfields.AnswerParse;
import ua.bridera.clientandroie.multyfields.AnswerReader;
import ua.bridera.clientandroie.multyfields.AnswerText;

/**
 * Класс работы с сетью: проверка наличия интернета, отправка запроса и
 * получение данных, получение геоданных по адресу
 */
public class UtilWeb {

    /**
     * Application object holding state shared across instances: the cookie read and written by
     * getResponsePost and the lastNetwork label set by checkInternetConnection.
     */
    private final App app;
    private Context context;
    private UtilFileManager utilFileManager;
    private UtilLog utilLog;

    /**
     * The context's application context must be an App, because the cast below throws
     * ClassCastException otherwise.
     */
    public UtilWeb(Context context) {
        this.context = context;
        this.app = (App) this.context.getApplicationContext();
        this.utilFileManager = new UtilFileManager(this.context);
        this.utilLog = new UtilLog(this.context);
    }

    /**
     * Проверяет, есть ли активное интернет-соединение.
     */
    public boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        // A null NetworkInfo means there is no default network, and a network that exists but
        // isn't available or connected also counts as offline. Each failed check writes both a log
        // entry and a history entry; because every request helper calls this first, each offline
        // request leaves one such pair.
        if (ni == null || !ni.isAvailable() || !ni.isConnected()) {
            utilLog.myLog(context.getString(R.string.STATUS_INTERNET_ABSENT_MSG));
            new UtilPref(context).setHistory(context.getString(R.string.STATUS_INTERNET_ABSENT_MSG));
            return false;
        } else {
            // Only a successful check refreshes app.lastNetwork, so after a failed check it keeps
            // the label from the last connected check.
            app.lastNetwork = getNetworkType(ni.getType(), ni.getSubtype());
            return true;
        }
    }

    /**
     * Maps a ConnectivityManager type and a TelephonyManager subtype to a text label. Wi-Fi gives
     * WIFI whatever the subtype. A listed mobile subtype gives its name followed by a fixed range
     * text, for example NETWORK_TYPE_LTE yields "LTE: 10". An unlisted mobile subtype gives
     * UNKNOWN2 and any non-Wi-Fi, non-mobile type gives UNKNOWN3, so the three unknown labels tell
     * the cases apart.
     */
    private String getNetworkType(int NetType, int NetSubType) {

        String connectionClass = "UNKNOWN";

        if (NetType == ConnectivityManager.TYPE_WIFI) {
            connectionClass = "WIFI";
        } else if (NetType == ConnectivityManager.TYPE_MOBILE) {
            switch (NetSubType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                connectionClass = "1xRTT: 0,05-0,1";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                connectionClass = "CDMA: 0,014-0,064";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                connectionClass = "EDGE: 0,05-0,1";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                connectionClass = "EVDO_0: 0,4-1";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                connectionClass = "EVDO_A: 0,6-1,4";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                connectionClass = "GPRS: 0,1";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                connectionClass = "HSDPA: 2-14";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                connectionClass = "HSPA: 0,7-1,7";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                connectionClass = "HSUPA: 1-23";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                connectionClass = "UMTS: 0,4-7";
                break;

            case TelephonyManager.NETWORK_TYPE_EHRPD:
                connectionClass = "EHRPD: 1-2";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                connectionClass = "EVDO_B: 5";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                connectionClass = "HSPAP: 10-20";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                connectionClass = "IDEN: 0,025";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                connectionClass = "LTE: 10";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                connectionClass = "UNKNOWN";
                break;
            default:
                connectionClass = "UNKNOWN2";
            }
        } else {
            connectionClass = "UNKNOWN3";
        }
        return connectionClass;
    }

    /**
     * Builds an ACTION_SEND_MULTIPLE intent carrying one file Uri per path, in list order.
     * FLAG_ACTIVITY_NEW_TASK is set because the context passed in need not be an Activity, and
     * starting an activity from a non-Activity context requires a new task.
     */
    private void sendEmailWithMultipleAttachments(Context context, String emailTo, String emailCC,
            List<String> filePaths) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailTo });
        emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[] { emailCC });

        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String file : filePaths) {
            File fileIn = new File(file);
            Uri u = Uri.fromFile(fileIn);
            uris.add(u);
        }
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        Intent chooser = Intent.createChooser(emailIntent, "Send mail...");
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Opens a chooser for one message to emailTo with an empty subject and a body ending in the
     * application ID from Util.id. If no installed app can send it, the ActivityNotFoundException
     * is logged rather than propagated.
     */
    public void sendEmail(Context context, String emailTo) {

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailTo });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n-----------------------\n" + "ID приложения:\n"
                + Util.id(context));

        try {
            context.startActivity(Intent.createChooser(emailIntent, "Написать письмо:"));
        } catch (ActivityNotFoundException ex) {
            utilLog.myLogFlurry("CATCHED ", "Программ для отправки Email-сообщений не найдено.", ex);
        }
    }

    /**
     * nameFile is used only in the returned and logged messages.
     */
    private AnswerConnection getResponseGetImg(String urlString, String nameFile) {
        // Issues a GET with 5-second connect and read timeouts. No network gives
        // STATUS_NOINTERNET, and a malformed URL or I/O failure gives STATUS_CONNECTION_ABSENT.
        // HTTP 404 gives ERROR plus a history entry, and any other non-200 code gives
        // STATUS_MAKE_LATER. HTTP 200 gives TRUE with the connection left open for the caller to
        // read and disconnect.
        HttpURLConnection connection = null;

        AnswerConnection answerConnection;

        if (!checkInternetConnection()) {
            answerConnection = new AnswerConnection("STATUS_NOINTERNET", null, "нет интернета");
        } else {
            disableConnectionReuseIfNecessary();

            int statusCode;

            try {

                URL url = new URL(urlString);

                // HttpsURLConnection extends HttpURLConnection, so both branches fill the same
                // variable; the protocol check only selects the cast.
                if (url.getProtocol().toLowerCase().equals("https")) {
                    connection = (HttpsURLConnection) url.openConnection();
                } else {
                    connection = (HttpURLConnection) url.openConnection();
                }

                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestMethod("GET");
                connection.setUseCaches(false);
                connection.setAllowUserInteraction(false);
                connection.setRequestProperty("Connection", "keep-alive");
                // getResponseCode sends the request and blocks until the status line arrives or a
                // timeout fires; a timeout surfaces as an IOException and is handled below.
                statusCode = connection.getResponseCode();

            } catch (ProtocolException e) {
                // ProtocolException extends IOException, so it has to be caught first to get its
                // own message; in both handlers any half-opened connection is released.
                utilLog.myLogExeption(e);
                disconnectConnection(connection);
                return new AnswerConnection("STATUS_CONNECTION_ABSENT", null, "ошибка с протоколом соединения - "
                        + nameFile);
            } catch (IOException e) {
                utilLog.myLogExeption(e);
                disconnectConnection(connection);
                return new AnswerConnection("STATUS_CONNECTION_ABSENT", null, "Страница недоступна - " + nameFile);
            }

            // 404 is tested before the generic non-200 check so that a missing file gets status
            // ERROR, which getResponseToTheFileImg treats as success.
            if (statusCode == HttpStatus.SC_NOT_FOUND) {
                disconnectConnection(connection);
                new UtilPref(context).setHistory("Нет логотипа на сервере: " + nameFile);
                answerConnection = new AnswerConnection("ERROR", null, "Просто нет логотипа на сервере: " + nameFile);
                return answerConnection;
            }

            if (statusCode != HttpStatus.SC_OK) {
                disconnectConnection(connection);
                answerConnection = new AnswerConnection("STATUS_MAKE_LATER", null, "STATUS_MAKE_LATER");
            } else {
                answerConnection = new AnswerConnection("TRUE", connection, nameFile + " Status: "
                        + Integer.toString(statusCode));
            }
        }
        return answerConnection;
    }

    /**
     * nameFile is used only in the returned and logged messages.
     */
    private AnswerConnection getResponseGet(String urlString, String nameFile) {
        // Same request settings and outcome mapping as getResponseGetImg; getParsedGet is its
        // caller and hands an open TRUE connection on to getReader.
        HttpURLConnection connection = null;

        AnswerConnection answerConnection;

        if (!checkInternetConnection()) {
            answerConnection = new AnswerConnection("STATUS_NOINTERNET", null, "нет интернета");
        } else {
            disableConnectionReuseIfNecessary();

            int statusCode;

            try {

                URL url = new URL(urlString);

                if (url.getProtocol().toLowerCase().equals("https")) {
                    connection = (HttpsURLConnection) url.openConnection();
                } else {
                    connection = (HttpURLConnection) url.openConnection();
                }

                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestMethod("GET");
                connection.setUseCaches(false);
                connection.setAllowUserInteraction(false);
                connection.setRequestProperty("Connection", "keep-alive");
                statusCode = connection.getResponseCode();

            } catch (ProtocolException e) {
                utilLog.myLogExeption(e);
                disconnectConnection(connection);
                return new AnswerConnection("STATUS_CONNECTION_ABSENT", null, "ошибка с протоколом соединения - "
                        + nameFile);
            } catch (IOException e) {
                utilLog.myLogExeption(e);
                disconnectConnection(connection);
                return new AnswerConnection("STATUS_CONNECTION_ABSENT", null, "Страница недоступна - " + nameFile);
            }

            if (statusCode == HttpStatus.SC_NOT_FOUND) {
                disconnectConnection(connection);
                new UtilPref(context).setHistory("Нет логотипа на сервере: " + nameFile);
                answerConnection = new AnswerConnection("ERROR", null, "Просто нет логотипа на сервере: " + nameFile);
                return answerConnection;
            }

            if (statusCode != HttpStatus.SC_OK) {
                disconnectConnection(connection);
                answerConnection = new AnswerConnection("STATUS_MAKE_LATER", null, "STATUS_MAKE_LATER");
            } else {
                answerConnection = new AnswerConnection("TRUE", connection, nameFile + " Status: "
                        + Integer.toString(statusCode));
            }
        }
        return answerConnection;
    }

    private AnswerConnection getResponsePost(String urlString, String xml, String nameFile) {
        // Sends xml as the POST body and returns the open connection on HTTP 200. The request text
        // is logged before the connectivity check, so it is logged even when nothing is sent.
        HttpURLConnection connection = null;

        AnswerConnection answerConnection;

        utilLog.myLog("Запрос:\n" + xml);

        if (!checkInternetConnection()) {
            answerConnection = new AnswerConnection("STATUS_NOINTERNET", null, "нет интернета");
        } else {
            disableConnectionReuseIfNecessary();

            int statusCode;
            // Start time for the duration that the finally block writes to history on every exit
            // from the try, including the early returns in the catch blocks.
            long ms = System.currentTimeMillis();

            try {

                URL url = new URL(urlString);

                if (url.getProtocol().toLowerCase().equals("https")) {
                    connection = (HttpsURLConnection) url.openConnection();
                } else {
                    connection = (HttpURLConnection) url.openConnection();
                }
                connection.setConnectTimeout(15000);

                // The match is on the exact file name. Order check, payment and confirmation
                // requests get a 55-second read timeout and all other requests get 25 seconds; the
                // connect timeout is 15 seconds in both cases.
                if (nameFile.equals("orderCheck.xml") || nameFile.equals("orderPay.xml")
                        || nameFile.equals("orderConfirm.xml")) {
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(55000);
                } else {
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(25000);
                }

                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setAllowUserInteraction(false);
                connection.setRequestProperty("Content-Type", "application/soap+xml; charset=UTF-8");
                connection.setRequestProperty("Accept-Encoding", "gzip");
                connection.setRequestProperty("Lang", "ru");
                connection.setRequestProperty("AppVersion", "14");

                // Sends the cookie stored from the previous reply, so successive requests share
                // server session state.
                connection.setRequestProperty("Cookie", app.cookie);

                // All setRequestProperty calls must come before this line, because getOutputStream
                // connects and later header changes throw IllegalStateException.
                DataOutputStream dataout = new DataOutputStream(connection.getOutputStream());
                dataout.write(xml.getBytes("UTF-8"));

                statusCode = connection.getResponseCode();

                // Header fields are walked from index 1 until getHeaderFieldKey returns null,
                // since index 0 is the status line and has no key. When several Set-Cookie headers
                // arrive, each one overwrites app.cookie, so only the last is sent with the next
                // request.
                for (int i = 1;; i++) {
                    String name = connection.getHeaderFieldKey(i);
                    if (name == null)
                        break;
                    if (name.toLowerCase().equals("set-cookie")) {
                        String cookie = connection.getHeaderField(i);
                        app.cookie = cookie;
                    }
                }

            } catch (ProtocolException e) {
                utilLog.myLogFlurry("CATCHED ", "ошибка в протоколе запроса", e);
                disconnectConnection(connection);
                return new AnswerConnection("FALSE", null, "ошибка в протоколе запроса");
            } catch (SocketTimeoutException e) {
                // SocketTimeoutException extends IOException, so this handler has to precede the
                // IOException one. A timeout gives status FALSE rather than a connection-absent
                // status.
                utilLog.myLogFlurry("CATCHED ", "ошибка в SocketTimeout", e);
                disconnectConnection(connection);
                return new AnswerConnection("FALSE", null, "ошибка в SocketTimeout");
            } catch (IOException e) {
                utilLog.myLogFlurry("CATCHED ", "Страница недоступна - " + nameFile, e);

                // Confirmation and payment requests get their own failure status,
                // STATUS_CONNECTION_ABSENT_PAY_CONFIRM, so callers can tell an interrupted payment
                // apart; orderCheck.xml falls into the general case.
                if (nameFile.equals("orderConfirm.xml") || nameFile.equals("orderPay.xml")) {
                    disconnectConnection(connection);
                    return new AnswerConnection("STATUS_CONNECTION_ABSENT_PAY_CONFIRM", null,
                            "Страница недоступна - " + nameFile);
                } else {
                    disconnectConnection(connection);
                    return new AnswerConnection("STATUS_CONNECTION_ABSENT", null, "Страница недоступна - " + nameFile);

                }
            } finally {
                new UtilPref(context).setHistory("выполнился за: " + (System.currentTimeMillis() - ms));
            }

            // 403 is checked ahead of the generic branch, so it yields STATUS_MAKE_LATER even for
            // payment and confirmation requests.
            if (statusCode == HttpStatus.SC_FORBIDDEN) {// Доступ запрещен
                utilLog.myLogFlurry("CATCHED ", "Status: " + Integer.toString(statusCode), null);
                disconnectConnection(connection);
                return new AnswerConnection("STATUS_MAKE_LATER", null, "STATUS_MAKE_LATER");
            }

            // Example: a 500 reply to orderPay.xml returns STATUS_CONNECTION_ABSENT_PAY_CONFIRM,
            // while the same reply for any other file returns STATUS_MAKE_LATER.
            if (statusCode != HttpStatus.SC_OK) {
                utilLog.myLogFlurry("CATCHED ", "Status: " + Integer.toString(statusCode), null);
                if (nameFile.equals("orderConfirm.xml") || nameFile.equals("orderPay.xml")) {
                    disconnectConnection(connection);
                    return new AnswerConnection("STATUS_CONNECTION_ABSENT_PAY_CONFIRM", null,
                            "Страница недоступна - " + nameFile);
                } else {
                    disconnectConnection(connection);
                    return new AnswerConnection("STATUS_MAKE_LATER", null, "STATUS_MAKE_LATER");
                }
            } else {
                // The log text of a successful answer carries the full request XML followed by the
                // status code.
                answerConnection = new AnswerConnection("TRUE", connection, xml + " Status: "
                        + Integer.toString(statusCode));
            }
        }
        return answerConnection;
    }

    private static void installDefaultSslSocketFactory() {
        // Install the platform's default trust managers
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every check is delegated to the default hostname verifier.
     */
    static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Before Android 2.2, keep-alive is switched off for the whole process through a system
     * property; on later versions this does nothing.
     */
    private static void disableConnectionReuseIfNecessary() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Accepts null because the catch blocks can run before openConnection has assigned a
     * connection.
     */
    private void disconnectConnection(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Sends the address, URL-encoded as UTF-8, to the Google geocoding endpoint and returns the
     * reply as JSON. Being static, it skips the connectivity check and the cookie. Every exception
     * is only printed, and the method then parses whatever text was read; if that text is not
     * valid JSON it returns a new empty JSONObject, so callers never receive null.
     */
    public static JSONObject getResponseGeoJSON(String locationAddress) {
        StringBuilder stringBuilder = new StringBuilder();

        try {
            locationAddress = URLEncoder.encode(locationAddress, "UTF-8");
            HttpPost httppost = new HttpPost("http://maps.google.com/maps/api/geocode/json?address=" + locationAddress
                    + "&sensor=false");

            HttpClient client = new DefaultHttpClient();
            stringBuilder = new StringBuilder();

            HttpResponse response = client.execute(httppost);
            HttpEntity entity = response.getEntity();
            InputStream stream = entity.getContent();
            int b;

            while ((b = stream.read()) != -1) {
                stringBuilder.append((char) b);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(stringBuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Drains the reader line by line into one string, ending each line with a newline. It then
     * returns a StringReader over that string, because the original reader has been consumed.
     * isLogon sends the text to UtilLog; isLogoffLog appends it to a file named log_ plus nameFile
     * and opens a mail chooser with that file attached.
     */
    private Reader getResponseInLog(Reader reader, boolean isLogon, boolean isLogoffLog, String nameFile) {

        try {
            BufferedReader br = new BufferedReader(reader);

            String line;
            StringBuilder b = new StringBuilder();
            while ((line = br.readLine()) != null) {
                b.append(line).append("\n");
            }
            String txtResponse = b.toString();

            if (isLogon) {
                utilLog.myLog("Ответ:\n" + txtResponse);
            }

            if (isLogoffLog) {
                utilFileManager.appendLog(txtResponse, "sdcard/log_" + nameFile);
                sendEmailWithMultipleAttachments(context, "applogs@mailbox.example", "",
                        Arrays.asList("sdcard/log_" + nameFile));
            }
            reader = new StringReader(txtResponse);
            return reader;
        } catch (IOException e) {
            utilLog.myLogFlurry("CATCHED ", "получение Reader'a 3", e);
        }
        return reader;
    }

    /**
     * POSTs requestString to xmlUrl and parses the reply into an instance of xmlHomeClass. The
     * steps run in order and stop at the first status other than TRUE, whose status and log are
     * copied into the result: connection from getResponsePost, then reader from getReader, then
     * getParsedData. Const.TEST_VER decides whether the reply text is logged.
     */
    public <T> AnswerParse<T> getParsed(Class<T> xmlHomeClass, String xmlFileName, String requestString, String xmlUrl) {
        new UtilPref(context).setHistory(xmlFileName);

        AnswerParse<T> answerParse;

        // ---получаем response
        AnswerConnection answerConnection = getResponsePost(xmlUrl, requestString, xmlFileName);

        if (!answerConnection.status.equals("TRUE")) {
            answerParse = new AnswerParse<T>(answerConnection.status, null, answerConnection.log);
        } else {
            // ---получаем reader из response
            AnswerReader answerReader = getReader(answerConnection.connection, Const.TEST_VER, false, xmlFileName);

            if (!answerReader.status.equals("TRUE")) {
                answerParse = new AnswerParse<T>(answerReader.status, null, answerReader.log);
            } else {
                // ---парсим xml
                answerParse = getParsedData(xmlHomeClass, answerReader.reader);
            }
        }
        return answerParse;
    }

    /**
     * GET counterpart of getParsed: the same chain built on getResponseGet, so no cookie is sent
     * or stored and both timeouts are 5 seconds.
     */
    public <T> AnswerParse<T> getParsedGet(Class<T> xmlHomeClass, String xmlFileName, String getUrl) {
        new UtilPref(context).setHistory(xmlFileName);

        AnswerParse<T> answerParse;

        // ---получаем response
        AnswerConnection answerConnection = getResponseGet(getUrl, xmlFileName);

        if (!answerConnection.status.equals("TRUE")) {
            answerParse = new AnswerParse<T>(answerConnection.status, null, answerConnection.log);
        } else {
            // ---получаем reader из response
            AnswerReader answerReader = getReader(answerConnection.connection, Const.TEST_VER, false, xmlFileName);

            if (!answerReader.status.equals("TRUE")) {
                answerParse = new AnswerParse<T>(answerReader.status, null, answerReader.log);
            } else {
                // ---парсим xml
                answerParse = getParsedData(xmlHomeClass, answerReader.reader);
            }
        }
        return answerParse;
    }

    /**
     * Deserialises with simple-xml's Persister in non-strict mode, so elements and attributes
     * without a matching field in xmlHomeClass are ignored instead of failing. Any exception,
     * whether from malformed XML or a missing required element, closes the reader and yields
     * SERVERERROR with a null value.
     */
    private <T> AnswerParse<T> getParsedData(Class<T> xmlHomeClass, Reader reader) {
        T respWCT;
        try {
            Persister persister = new Persister();
            respWCT = persister.read(xmlHomeClass, reader, false);
        } catch (Exception ex) {
            utilLog.myLogFlurry("CATCHED ", "", ex);
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException ex2) {
                utilLog.myLogFlurry("CATCHED ", "", ex2);
            }
            return new AnswerParse<T>("SERVERERROR", null, "");
        }
        return new AnswerParse<T>("TRUE", respWCT, "");
    }

    /**
     * POSTs req and stores the reply body in the app's data directory under nameFile; connection
     * failures keep the status given by getResponsePost.
     */
    public AnswerText getResponseToTheFile(String nameFile, String req, String xmlUrl) {
        new UtilPref(context).setHistory(nameFile);

        AnswerText answerText;

        // ---получаем response
        AnswerConnection answerConnection = getResponsePost(xmlUrl, req, nameFile);

        if (!answerConnection.status.equals("TRUE")) {
            answerText = new AnswerText(answerConnection.status, null, answerConnection.log);
        } else {
            // ---запись response'a в файл
            answerText = responseToTheFileInMainFolder(answerConnection.connection, nameFile);
        }
        return answerText;
    }

    public AnswerText getResponseToTheFileImg(String nameFile, String imgUrl) {

        AnswerText answerText;

        // ---получаем response
        AnswerConnection answerConnection = getResponseGetImg(imgUrl, nameFile);

        // A 404, reported as ERROR, is turned into TRUE with no file written, so an image missing
        // on the server counts as done; every other failure keeps its status.
        if (!answerConnection.status.equals("TRUE")) {
            if (answerConnection.status.equals("ERROR")) {
                answerText = new AnswerText("TRUE", null, answerConnection.log);
            } else {
                answerText = new AnswerText(answerConnection.status, null, answerConnection.log);
            }
        } else {
            // ---запись response'a в файл
            answerText = responseToTheFileForImgNew(answerConnection.connection, nameFile);
        }
        return answerText;
    }

    /**
     * Wraps the response stream in a UTF-8 reader over GZIPInputStream when Content-Encoding is
     * gzip, and otherwise in an InputStreamReader with the platform default charset. The text is
     * buffered and logged only when isLogoffLog is set, or when isLogon is set and nameFile is not
     * profile.gzip. For example, isLogon true with menu.xml is logged, while profile.gzip with
     * isLogoffLog false gets the stream reader unbuffered.
     */
    private AnswerReader getReader(HttpURLConnection connection, boolean isLogon, boolean isLogoffLog, String nameFile) {

        Reader reader = null;
        try {
            InputStream in = connection.getInputStream();
            String encoding = connection.getHeaderField("Content-Encoding");

            if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                reader = new InputStreamReader(new GZIPInputStream(in), "UTF-8");
            } else {
                reader = new InputStreamReader(in);
            }
        } catch (Exception ex) {
            // Any failure here gives FALSE, including a body labelled gzip whose header is not
            // valid gzip, since the GZIPInputStream constructor reads and checks that header.
            utilLog.myLogFlurry("CATCHED ", "получение Reader'a 1", ex);
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException ex2) {
                utilLog.myLogFlurry("CATCHED ", "получение Reader'a 2", ex2);
            }
            return new AnswerReader("FALSE", null, "Ошибка при получении readder'a из respons'a");
        }

        // ---Если включено логирование, пишем ответ в лог
        if (!(isLogon && !nameFile.equals("profile.gzip") || isLogoffLog)) {
            // ---Если логи выключены - возвращаем полученный reader
            return new AnswerReader("TRUE", reader, "response переведён в reader");
        }

        // ---перекодировка response'a из gzip, запись данных в лог, создание
        // нового ридера
        reader = getResponseInLog(reader, isLogon, isLogoffLog, nameFile);
        return new AnswerReader("TRUE", reader, "response переведён в reader");
    }

    /**
     * Saves an image into the images folder under the app's data directory. When a file with that
     * name already exists, the download is skipped and TRUE is returned with empty texts, so each
     * image name is fetched only while no file for it exists. If createNewFile fails, for instance
     * because the images directory is missing, the result is SERVERERROR.
     */
    private AnswerText responseToTheFileForImgNew(HttpURLConnection connection, String nameFile) {
        InputStream in = null;
        OutputStream out = null;
        File fileImg = new File("/data/data/ua.bridera.clientandroie/images/" + nameFile);

        if (!fileImg.exists()) {
            try {
                fileImg.createNewFile();
            } catch (IOException e) {
                utilLog.myLogFlurry("CATCHED ", "при создании файла:" + nameFile, e);
                disconnectConnection(connection);
                return new AnswerText("SERVERERROR", "", "");
            }

            // ошибка при закрытии потоков тоже считается ошибкой сохранения
            try {
                try {
                    in = connection.getInputStream();
                    out = new FileOutputStream(fileImg);
                    // Copies in 1024-byte chunks; read returns -1 at end of stream, and only the
                    // len bytes actually read are written.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    // The connection is released here on both the success and the failure path.
                    in.close();
                    out.flush();
                    out.close();
                    disconnectConnection(connection);
                }
                return new AnswerText("TRUE", null, "картинка сохранена");
            } catch (Exception ex) {
                utilLog.myLogFlurry("CATCHED ", "считывание картинки в файл - " + nameFile, ex);
                // A partly written file is removed, so the next call downloads the image again.
                fileImg.delete();
                return new AnswerText("FALSE", null, "Ошибка при считывании картинки в файл");
            }
        } else {
            disconnectConnection(connection);
            return new AnswerText("TRUE", "", "");
        }
    }

    /**
     * Stores a POST reply under nameFile in the app's data directory. An existing file is deleted
     * first and FileOutputStream then creates it again, so each call replaces the previous
     * content. The bytes are written as received, without decompression, so a gzip-encoded reply
     * stays compressed in the file.
     */
    private AnswerText responseToTheFileInMainFolder(HttpURLConnection connection, String nameFile) {
        InputStream in = null;
        OutputStream out = null;
        File fileImg = new File("/data/data/ua.bridera.clientandroie/" + nameFile);

        if (!fileImg.exists()) {
            try {
                fileImg.createNewFile();
            } catch (IOException e) {
                // Failing to create the file, for example because the parent directory is missing,
                // gives SERVERERROR without reading the response.
                utilLog.myLogFlurry("CATCHED ", "", e);
                return new AnswerText("SERVERERROR", "", "");
            }
        } else {
            fileImg.delete();
        }

        // ошибка при закрытии потоков тоже считается ошибкой сохранения
        try {
            try {
                in = connection.getInputStream();
                String encoding = connection.getHeaderField("Content-Encoding");

                if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                    out = new FileOutputStream(fileImg);
                    int len;
                    byte[] bb = new byte[1024];
                    while ((len = in.read(bb)) != -1) {
                        out.write(bb, 0, len);
                    }
                }
            } finally {
                in.close();
                out.flush();
                out.close();
            }
            return new AnswerText("TRUE", null, "response сохранён в файл");
        } catch (Exception ex) {
            utilLog.myLogFlurry("CATCHED ", "считывание ответа в файл", ex);
            return new AnswerText("FALSE", null, "Ошибка при считывании ответа в файл");
        }
    }

}
