/*
 * Routes diagnostic messages to logcat, Flurry analytics and ACRA crash reports. myLog prints only
 * when Const.TEST_VER is set, in pieces of up to 3300 characters. myLogFlurry logs locally, then
 * sends a Flurry event with the installation id, date, message and the stored UtilPref history,
 * which it then clears. For the "INSTALL" and "CATCHED " events it also files a silent ACRA report
 * on a background thread. That report sets custom data keys, sends, then removes them.
 */
package ua.bridera.clientandroie.utils;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;

import ua.bridera.clientandroie.App;
import ua.bridera.clientandroie.Const;

public class UtilLog {
    private Context context;
    public UtilLog(Context context) {
        this.context = context;
    }
    /**
     * Leaves context null: myLog and myLogExeption never read it, while the Flurry and ACRA paths
     * pass it on.
     */
    public UtilLog(){}

    /**
     * Dead simple logging tool.
     *
     * @param msg message to be logged
     */
    public void myLog(final String msg) {
        if (Const.TEST_VER) {
            // Prints the first 3300 characters and recurses on the rest, so a 7000-character
            // message becomes entries of 3300, 3300 and 400.
            if (msg != null && msg.length() > 3300) {
                Log.v("EP_LOG", msg.substring(0, 3300));
                myLog(msg.substring(3300));
            } else Log.v("EP_LOG", "" + msg);
        }
    }

    /**
     * Логируем все исключения
     * @param e исключение
     */

    public void myLogExeption(Exception e) {
        myLog((e == null) ? "" : Log.getStackTraceString(e));
    }

    /**
     * Логируем ошибки в Flurry, а события INSTALL и CATCHED ещё и в Acra
     * @param msg сообщение, которое хотим отправить
     * @param e может быть null
     */

    public void myLogFlurry(final String eventName, final String msg, final Exception e) {
        final Util util = new Util(context);
        myLog(eventName + "\n" + msg + ((e == null) ?
                "" :
                ("\n" + Log.getStackTraceString(e))
        ));
        FlurryAgent.setUserId(Util.id(context));
        final Map<String, String> paramsSend = new HashMap<>();
        paramsSend.put("INSTALATION_ID", Util.id(context));
        paramsSend.put("DATE", Const.simpleDateFormat.format(System.currentTimeMillis()));
        paramsSend.put("MSG", msg);
        // History is read before clearHistory, so the entries being cleared are exactly the ones
        // sent.
        final String history = getHistory();
        final UtilPref utilPref = new UtilPref(context);
        utilPref.clearHistory();
        paramsSend.put("HISTORY", history);
        FlurryAgent.logEvent(eventName, paramsSend);
        final String location = util.getLocation();
        // The match is exact and includes the trailing space, the same tag UtilFileManager passes.
        if (eventName.equals("INSTALL") || eventName.equals("CATCHED ")) {
            // The ACRA report runs on a new thread. Location and history are captured beforehand,
            // while the App fields are read on that thread; this requires the application context
            // to be an App.
            new Thread (new Runnable() {@Override public void run() {
                App app = (App) context.getApplicationContext();
                try {
                    myLogAcra(eventName, msg, e, location, history, app.lastNetwork, app.lastShortName, app.lastInstrumentType);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }}).start();
        }
    }
    private void myLogAcra(String eventName, String msg, Exception e, String location, String history, String lastNetworkType, String lastShortName, String lastInstrumentType){
        ACRA.getErrorReporter().putCustomData("EVENT", eventName);
        ACRA.getErrorReporter().putCustomData("MSG", msg);
        // METHOD is blank for INSTALL, and LOCALE is filled only for INSTALL.
        ACRA.getErrorReporter().putCustomData("METHOD", (eventName.equals("INSTALL"))? "" : location);
        ACRA.getErrorReporter().putCustomData("HISTORY", history);
        ACRA.getErrorReporter().putCustomData("INET", lastNetworkType);
        ACRA.getErrorReporter().putCustomData("SHORTNAME", lastShortName);
        ACRA.getErrorReporter().putCustomData("INSTRUMENT", lastInstrumentType);
        ACRA.getErrorReporter().putCustomData("LOCALE", (eventName.equals("INSTALL") && context != null) ?
                context.getResources().getConfiguration().locale.toString() : "");

        // Sends a report without ending the app; e may be null.
        ACRA.getErrorReporter().handleSilentException(e);

        // Custom data stays on the reporter until removed, so each key is cleared to keep it out
        // of later reports.
        ACRA.getErrorReporter().removeCustomData("EVENT");
        ACRA.getErrorReporter().removeCustomData("MSG");
        ACRA.getErrorReporter().removeCustomData("METHOD");
        ACRA.getErrorReporter().removeCustomData("HISTORY");
        ACRA.getErrorReporter().removeCustomData("INET");
        ACRA.getErrorReporter().removeCustomData("SHORTNAME");
        ACRA.getErrorReporter().removeCustomData("INSTRUMENT");
        ACRA.getErrorReporter().removeCustomData("LOCALE");
    }
    private String getHistory() {
        String history;
        UtilPref utilPref = new UtilPref(context);
        StringBuilder str = new StringBuilder();
        try {
            List<HashMap<String, String>> err;
            err = utilPref.getArrayFromPref(2);
            for (HashMap<String, String> map : err) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    // Flattens each stored map into "key: value" lines.
                    str.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
                }
            }
            // A history of 9500 characters or more is replaced by a marker message rather than cut
            // down.
            if (str.length() < 9500) {
                history = str.toString();
            } else {
                history = "длина больше 9500";
            }
        } catch (Exception e) {
            try {
                // Reports through myLogAcra instead of myLogFlurry, because myLogFlurry calls
                // getHistory again.
                myLogAcra("CATCHED ", "", e, "getHistory()", "", "", "", "");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            history= "";
        }
        return history;
    }
}
