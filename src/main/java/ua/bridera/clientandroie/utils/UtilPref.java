/*
 * Keeps the app's settings in four SharedPreferences files, all opened in the constructor.
 * "MyPrefsPrivate" holds the app id, auth id and phone number. "MyPrefs" holds the menu and code
 * versions, flags and counters. "MyPrefsFavor" holds favorite services keyed by short name.
 * "MyPrefsHistory" holds operation records keyed by a formatted timestamp. Each setter writes at
 * once through commit(), and each getter returns a fixed default while its key has never been
 * written. getArrayFromPref reads either the favorites or the history file back as a list of
 * single-entry maps.
 */
package ua.bridera.clientandroie.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ua.bridera.clientandroie.Const;

/**
 * Класс для работы с Preferences.
 *
 */
public class UtilPref {
    private static final String PREF_APPID = "APP_ID";// идентификатор приложения
    private static final String PREF_TEL_NOMBER = "TEL_NOMBER";// телефон пользователя
    private static final String PREF_AUTH_ID = "AUTH_ID";// идентификатор авторизации
    private static final String PREF_MENU_VER = "MENU_VER";// сохраненная версия menu.xml
    private static final String PREF_APP_CODE_VERSION = "APP_CODE_VERSION";// сохраненная версия кода приложения
    private static final String PREF_MUST_SAVE_PASS = "MUST_SAVE_PASS";// сохранять ли пароль
    private static final String PREF_CODE_APP_ID_NEED = "PREF_CODE_APP_ID_NEED";// нужна ли отправка app id
	private static final String PREF_FIRST_FRAGMENT = "PREF_FIRST_FRAGMENT";// фрагмент, показываемый первым
    private static final String PREF_WATCHE_UPDATES = "WATCHE_UPDATES";// следить ли за обновлениями
    private static final String PREF_REG_APP_ID_NEED = "PREF_REG_APP_ID_NEED";// нужна ли отправка reg id
    private static final String PREF_ORDER_TYPE = "PREF_ORDER_TYPE";// указывает текущий тип показа услуг.
    private static final String PREF_RATING_NEED = "RATING_NEED";// показывать ли сообщение о рейтинге приложения.
    private static final String PREF_RATING_NEED_COUNTER = "RATING_NEED_COUNTER";// счетчик для показа сообщения о рейтинге
	private Context context;
	private SharedPreferences settingsCustom;// для работы с основной информацией
	private SharedPreferences settingsPrivate;// для работы с информацией в принадлежащей приложению
    private SharedPreferences settingsFav;// для работы с информацией избранных услуг
    private SharedPreferences settingsHistory;// для работы с информацией об операциях произведенных пользователем

	public UtilPref(Context context) {
		this.context = context;
		// Each key is read and written in one file only, so moving a key to another file would
		// make its getter return the default instead of the stored value.
		settingsCustom = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		settingsPrivate = context.getSharedPreferences("MyPrefsPrivate", Context.MODE_PRIVATE);
        settingsFav = context.getSharedPreferences("MyPrefsFavor", Context.MODE_PRIVATE);
        settingsHistory = context.getSharedPreferences("MyPrefsHistory", Context.MODE_PRIVATE);
	}

	public String getAppId() {
		return settingsPrivate.getString(PREF_APPID, "");
	}

	public void setAppId(String strAppId) {
		// commit() writes synchronously, so a getter called right after the setter returns the new
		// value.
		settingsPrivate.edit().putString(PREF_APPID, strAppId).commit();
	}

	public String getAuthId() {
		return settingsPrivate.getString(PREF_AUTH_ID, "");
	}

	public void setAuthId(String strAuthId) {
		settingsPrivate.edit().putString(PREF_AUTH_ID, strAuthId).commit();
	}

	public void setTelNumber(String strTel) {
		settingsPrivate.edit().putString(PREF_TEL_NOMBER, strTel).commit();
	}

	public String getTelNomber() {
		return settingsPrivate.getString(PREF_TEL_NOMBER, "");
	}

	public long getAppCodeVersion() {
		// Returns 0 until setAppCodeVersion has stored a version.
		return settingsCustom.getLong(PREF_APP_CODE_VERSION, 0);
	}

	public void setAppCodeVersion(long verCode) {
		settingsCustom.edit().putLong(PREF_APP_CODE_VERSION, verCode).commit();
	}

	public String getMenuVer() {
		// An empty string means no menu version has been saved yet.
		return settingsCustom.getString(PREF_MENU_VER, "");
	}

	public void setMenuVer(String str) {
		settingsCustom.edit().putString(PREF_MENU_VER, str).commit();
	}

	public boolean getMustSavePass() {
		return settingsCustom.getBoolean(PREF_MUST_SAVE_PASS, false);
	}

	public void setMustSavePass(boolean savePass) {
		settingsCustom.edit().putBoolean(PREF_MUST_SAVE_PASS, savePass).commit();
	}

    public void setCodeAppIdNeed(boolean value) {
        settingsCustom.edit().putBoolean(PREF_CODE_APP_ID_NEED, value).commit();
    }

    public boolean getCodeAppIdNeed() {
        return settingsCustom.getBoolean(PREF_CODE_APP_ID_NEED, false);
    }

	public void setFirstFragment(int value) {
		settingsCustom.edit().putInt(PREF_FIRST_FRAGMENT, value).commit();
	}

    public int getFirstFragment() {
        return settingsCustom.getInt(PREF_FIRST_FRAGMENT, 1);//по умолчанию будет показан 1 я фрагмент.
    }

    public void setNeedWatchUpdates(boolean value) {
        settingsCustom.edit().putBoolean(PREF_WATCHE_UPDATES, value).commit();
    }

    public boolean getNeedWatchUpdates() {
        // Defaults to true, so update watching stays on until setNeedWatchUpdates(false) is
        // called.
        return settingsCustom.getBoolean(PREF_WATCHE_UPDATES, true);
    }

    public void setCodeRegIdNeed(boolean value) {
        settingsCustom.edit().putBoolean(PREF_REG_APP_ID_NEED, value).commit();
    }

    public boolean getCodeRegIdNeed() {
        return settingsCustom.getBoolean(PREF_REG_APP_ID_NEED, false);
    }

    public void setOrderType(int value) {
        settingsCustom.edit().putInt(PREF_ORDER_TYPE, value).commit();
    }

    public int getOrderType() {
        return settingsCustom.getInt(PREF_ORDER_TYPE, 1);//по умолчанию будет показан 1 тип упорядочивания.
    }

    public void setRatingNeed(boolean value) {
        settingsCustom.edit().putBoolean(PREF_RATING_NEED, value).commit();
    }

    public boolean getRatingNeed() {
        // Defaults to true, so the rating message stays enabled until setRatingNeed(false) is
        // called.
        return settingsCustom.getBoolean(PREF_RATING_NEED, true);
    }

    public void setRatingNeedCounter() {
        // The counter is read, incremented and written back. Starting from the default 0, the
        // first call stores 1 and the second stores 2.
        int counter = getRatingNeedCounter();
        counter = counter + 1;
        settingsCustom.edit().putInt(PREF_RATING_NEED_COUNTER, counter).commit();
    }

    public int getRatingNeedCounter() {
        return settingsCustom.getInt(PREF_RATING_NEED_COUNTER, 0);
    }

    public void setHistory(String value) {// заполняет SharedPreferences Личный кабинет - операции
        // The key is the current time formatted by Const.simpleDateFormat. Keys in a preference
        // file are unique, so two records whose times format to the same string keep only the
        // later value.
        settingsHistory.edit().putString(Const.simpleDateFormat.format(System.currentTimeMillis()), value).commit();
        UtilLog utilLog = new UtilLog(context);
        // The same value is also passed to the log, in addition to being stored.
        utilLog.myLog(value);
    }

    public void clearHistory() { // очистка SharedPreferences Личный кабинет - операции
        settingsHistory.edit().clear().commit();
    }

    /**
     * whom_to_convert must be 1 for favorites or 2 for history, because only those values choose a
     * preference file.
     */
    public ArrayList<HashMap<String, String>> getArrayFromPref(int whom_to_convert) {// преобразует избранное (1) или историю (2) в список
        SharedPreferences settings = null;

        if (whom_to_convert == 1) {
            settings = settingsFav;
        } else if (whom_to_convert == 2) {
            settings = settingsHistory;
        }
        ArrayList<HashMap<String, String>> listFromPref = new ArrayList<HashMap<String, String>>();//создаем лист
        // The list follows the key set of the map returned by getAll(), which is not sorted, so
        // history entries do not come back in time order.
        Map<String, ?> items = settings.getAll();
        Set<String> set = items.keySet();
        for (String currentKey : set) {
            HashMap<String, String> temp = new HashMap<String, String>();
            // toString() turns each stored value into text. A favorite stored as the int 1 under
            // "abc" becomes the map {"abc"="1"}, while history strings pass through unchanged.
            temp.put(currentKey, items.get(currentKey).toString());
            listFromPref.add(temp);
        }
        return listFromPref;
    }

    /**
     * addOrRemove == 0 removes the service from favorites and addOrRemove == 1 stores it; any
     * other value changes nothing.
     */
    public void setServiceFavorOrNot(String shortName, int addOrRemove) {// заполняется SharedPreference Услуга избранная или нет.
        if (addOrRemove == 0) {
            settingsFav.edit().remove(shortName).commit();
        } else if (addOrRemove == 1) {
            // The stored int is always 1. The presence of the short-name key is what marks a
            // service as a favorite, and removing the key clears it.
            settingsFav.edit().putInt(shortName, addOrRemove).commit();
        }
    }
}
