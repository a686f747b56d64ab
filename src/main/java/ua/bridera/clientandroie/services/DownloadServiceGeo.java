package ua.bridera.clientandroie.services;

import android.app.IntentService;
import android.content.Intent;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.utils.UtilDb;

// Служба для скачки в фоновом режиме - гео данные

public class DownloadServiceGeo extends IntentService {

    public DownloadServiceGeo() {
        super("DownloadServiceGeo");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing EVENT extra reads as 0, which matches no case, so the intent does nothing.
        int event = intent.getIntExtra("EVENT", 0);                                        //получили инфо какой тип данных будем получать
        UtilDb utilDb = new UtilDb(this);

        switch (event) {
            // Only event 35 is handled. IntentService runs it on a worker thread, so the database
            // write stays off the main thread.
            case ConstIntents.BC_EVENT_GET_GEO:
                // запись гео данных в базу
                utilDb.writeGeo(1, false);
                break;
        }
    }
}
