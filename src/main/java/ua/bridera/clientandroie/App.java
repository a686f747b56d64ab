/*
 * Holds the process-wide state that the screens and the download service thread share: a set of
 * public fields, the single SQLite handle and two volatile values. getDb and dbClose are
 * synchronized on the App instance, so opening and closing the handle never interleave, and the
 * next getDb after a close opens a fresh handle. The progress state is an immutable MyProgressBar
 * that is swapped whole. The current payment id is armed with a clock value after an order check
 * and reset to 0 afterwards. onCreate starts ACRA before any screen runs.
 */
package ua.bridera.clientandroie;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

/**
 * The application object: state shared by the screens and the download service thread, the one
 * database handle and the progress state. Crash reports are collected by ACRA and posted nowhere
 * (no form key, form address or mail address is set).
 */
@ReportsCrashes(formKey = "")
public class App extends Application {

    /**
     * The database file in the application's private data directory; getDb opens it and creates it
     * if it does not exist.
     */
    private static final String DB_PATH = "/data/data/ua.bridera.clientandroie/EP.sqlite";

    public String cookie = "";
    public String login;
    public String tempPass = "";
    public String menuVerFromUI;
    public String accountInfo;
    // Commission texts; null means the instrument is not available.
    public String walletComm;
    public String cardComm;
    public boolean needTariffChart;
    public boolean needImagesLoad;
    public boolean isMainActivityInForeGround;
    public int currentFragmentGlobal = 0;
    public String searchText = "";
    public String whereFromCategories = "";
    public String txtCategory = "";
    public String whereFromSearch;
    public String whereServices;
    public String lastNetwork;
    public String lastShortName;
    public String lastInstrumentType;
    public String lastScreenName = "";

    /**
     * Touched only inside the synchronized getDb and dbClose, so every thread shares this one
     * handle.
     */
    private SQLiteDatabase db;
    // Replaced as a whole, so a reader on another thread always sees a matching status and text.
    private volatile MyProgressBar myProgressBar = new MyProgressBar("", false);
    // 0 means no order is checked, so no payment may be sent.
    private volatile long currentPayId = 0;

    /**
     * The progress dialog state: whether a request is running and the text shown for it.
     */
    public static class MyProgressBar {
        /**
         * Both fields are final, so a published instance never changes and a reader can't see a
         * status paired with a different text.
         */
        private final String text;
        private final boolean status;

        /**
         * Package-private, so screens get new instances only through setMyProgressBar.
         */
        MyProgressBar(String text, boolean status) {
            this.text = text;
            this.status = status;
        }

        public boolean getStatus() {
            return status;
        }

        public String getText() {
            return text;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ACRA.init(this);
    }

    /**
     * The shared read-write handle. It is opened again when it was never opened or has been
     * closed by dbClose(), as happens before the file is replaced by the copy from the assets.
     * Before that first copy the file is created empty.
     */
    public synchronized SQLiteDatabase getDb() {
        // The isOpen test also reopens a handle that was closed directly rather than through
        // dbClose.
        if (db == null || !db.isOpen()) {
            db = SQLiteDatabase.openDatabase(DB_PATH, null,
                    SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
            // Keeps views valid across the table rename in UtilDb.changeMenu.
            db.execSQL("PRAGMA legacy_alter_table=ON");
        }
        return db;
    }

    /**
     * After this, the next getDb call opens a new handle, so callers must not keep the old
     * reference.
     */
    public synchronized void dbClose() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * Returns the current snapshot; read the status and the text from the same returned object to
     * get a matching pair.
     */
    public MyProgressBar getMyProgressBar() {
        return myProgressBar;
    }

    /**
     * Builds a new object and publishes it with a single volatile write, so there is no moment
     * when the text is new but the status is old.
     */
    public void setMyProgressBar(String text, boolean status) {
        myProgressBar = new MyProgressBar(text, status);
    }

    /**
     * A value of 0 means no order is checked; any other value is the time at which the check was
     * armed.
     */
    public long getCurrentPayId() {
        return currentPayId;
    }

    /**
     * Arms a new id after a successful order check; the payment must come back with it.
     */
    public void setCurrentPayId() {
        // The millisecond clock is nonzero, so an armed id never reads as "none"; two arms within
        // the same millisecond give the same id.
        currentPayId = System.currentTimeMillis();
    }

    public void setCurrentPayIdzero() {
        currentPayId = 0;
    }
}
