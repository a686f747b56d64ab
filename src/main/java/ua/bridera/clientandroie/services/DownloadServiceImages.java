/*
 * Background IntentService that, for the missing-images event, gets logo names from the database
 * and downloads each one as name plus .png from the logo URL, stopping at the first failure. It
 * then writes the count and the elapsed milliseconds to the preference history. Any other event
 * value does nothing.
 */
package ua.bridera.clientandroie.services;

import android.app.IntentService;
import android.content.Intent;

import java.util.ArrayList;

import ua.bridera.clientandroie.Const;
import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.multyfields.AnswerText;
import ua.bridera.clientandroie.utils.UtilDb;
import ua.bridera.clientandroie.utils.UtilLog;
import ua.bridera.clientandroie.utils.UtilPref;
import ua.bridera.clientandroie.utils.UtilWeb;

public class DownloadServiceImages extends IntentService {
    public DownloadServiceImages() {
        super("DownloadServiceImages");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The EVENT extra selects the job; without it the value defaults to 0.
        int event = intent.getIntExtra("EVENT", 0);
        UtilPref utilPref = new UtilPref(this);
        UtilLog utilLog = new UtilLog(this);
        UtilWeb utilWeb = new UtilWeb(this);
        UtilDb utilDb = new UtilDb(this);

        switch (event) {
            case ConstIntents.BC_EVENT_GET_NEED_IMAGES:
                long startTime = System.currentTimeMillis();

                // Проверка наличии логотипов image + .png в кэше и подкачка недостающих
                utilLog.myLog("Проверим недостающие логотипы");
                ArrayList<String> arrayListNeedImagesLoad = utilDb.getImgLinksFromDb();
                // Counts names queued, not files saved: if the second of five downloads fails, the
                // history still reports 5.
                int imagesCounter = 0;

                // A null or empty list skips downloading, and the history line then reports 0.
                if (arrayListNeedImagesLoad != null) {

                    if (arrayListNeedImagesLoad.size() > 0) {
                        imagesCounter = arrayListNeedImagesLoad.size();
                        // Подкачиваем по одному недостающие
                        for (String icon: arrayListNeedImagesLoad) {
                            // The name plus .png is both the local cache file name and the end of
                            // the URL, so a name abc fetches Const.URL_LOGO + abc.png.
                            AnswerText answerText = utilWeb.getResponseToTheFileImg(icon + ".png",Const.URL_LOGO + icon + ".png");
                            // Если скачка логотипа не удалась, то обрываем процедуру
                            if (!answerText.status.equals("TRUE")) {
                                // Leaving the loop skips the remaining names for this run, but the
                                // history entry is still written.
                                break;
                            }
                        }

                    }
                }

                // Время скачки логотипов
                utilPref.setHistory("логотипы (" + imagesCounter + ") закачались за: " + (System.currentTimeMillis() - startTime));

                break;
        }
    }
}
