/*
 * Copies bundled asset files into the app's fixed data directory, appends lines to text files, and
 * writes Base64-encoded PDF content to disk. copyImagesListFromAssets passes each name from the
 * images string array to copyFile. copyFile skips files that already exist and gets the
 * AssetManager on first use. The elapsed copy time goes into UtilPref history. I/O failures are
 * caught and reported through UtilLog.myLogFlurry rather than thrown, so callers get no failure
 * signal.
 */
package ua.bridera.clientandroie.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ua.bridera.clientandroie.R;

public class UtilFileManager {
    private Context context;
    private AssetManager assetManager;
    private UtilLog utilLog;

    public UtilFileManager(Context context) {
        this.context = context;
        utilLog = new UtilLog(this.context);
    }

    // Копировать логотипы из списка R.array.images из assets/images/ в каталог данных приложения

    public void copyImagesListFromAssets() {
        // Start time for the elapsed milliseconds written to history at the end.
        final long startTime = System.currentTimeMillis();
        assetManager = context.getAssets();
        String[] images = context.getResources().getStringArray(R.array.images);
        for (String image : images) {
            // The "images/" prefix is both the asset path and the destination subpath. This method
            // does not create that subdirectory, so if it is absent the output stream throws and
            // the error is logged.
            copyFile("images/"+image);
        }
        new UtilPref(context).setHistory("Скопировались ЛОГОТИПЫ за: " + (System.currentTimeMillis() - startTime));
    }

    // скопировать файл из assets в каталог данных приложения (если он там не лежит)

    public void copyFile(String what) {
        // An existing file at the destination is left untouched, so each path is copied at most
        // once.
        if (new File("/data/data/ua.bridera.clientandroie/" + what).exists())
            return;
        // assetManager is still null when copyFile is called directly rather than through
        // copyImagesListFromAssets.
        if (assetManager == null) {
            assetManager = context.getAssets();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(what);
            File outFile = new File("/data/data/ua.bridera.clientandroie/" + what);
            out = new FileOutputStream(outFile);
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            utilLog.myLogFlurry("CATCHED ", "Не смог скопировать (1): " + what + " AND /data/data/ua.bridera.clientandroie/" + what, e);
        } catch (Exception e) {
            utilLog.myLogFlurry("CATCHED ", "Не смог скопировать (2): " + what + " AND /data/data/ua.bridera.clientandroie/" + what, e);
        } finally {
            // Closing happens in finally, so streams opened before a failure are still released;
            // close errors are logged with tag (3).
            try {
                if (out != null) {
                    out.flush();
                }
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                utilLog.myLogFlurry("CATCHED ", "Не смог скопировать (3): " + what + " AND /data/data/ua.bridera.clientandroie/" + what, e);
            }
        }
    }

    // добавить новую строку к лог файлу
    public void appendLog(String text, String fullName) {
        // Creates the file if it is missing; parent directories are not created.
        File logFile = new File(fullName);
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e1) {
                utilLog.myLogFlurry("CATCHED ", fullName + " 1", e1);
            }
        }

        try {
            // Append mode adds text plus a line separator after any existing content.
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)); // true = append
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            utilLog.myLogFlurry("CATCHED ", fullName + " 2", e);
        }
    }

    // принимает текст файла в формате base64 и полный путь к файлу. Создает PDF.

    public void writePDFtoDevice(String base64String, String fullName) {
        // If decoding throws, this stays an empty array and an empty file is written.
        byte[] decodedString = new byte[0];
        try {
            decodedString = Base64.decode(base64String);
        } catch (IOException e) {
            utilLog.myLogFlurry("CATCHED ", "ошибка при декодировании Base64 pdf", e);
        }

        // When the directory exists, every entry in it is deleted first, so earlier files there do
        // not pile up. mkdir creates only this last directory level.
        File path = new File("/data/data/ua.bridera.clientandroie/content_provider/");
        if (!path.exists()) {
            path.mkdir();
        } else {
            String[] children = path.list();
            for (int i = 0; i < children.length; i++) {
                try {
                    new File(path, children[i]).delete();
                } catch (Exception e) {
                    utilLog.myLogFlurry("CATCHED ", "Не удалось удалить pdf-квитанцию: " + children[i], e);
                }
            }
        }

        // An existing file is deleted and a missing one created, so the write below starts from an
        // empty file even though append mode is set.
        File logFile = new File(fullName);
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e1) {
                utilLog.myLogFlurry("CATCHED ", fullName + " 1", e1);
            }
        } else {
            logFile.delete();
        }
        try {
            FileOutputStream os = new FileOutputStream(logFile, true);
            os.write(decodedString);
            os.close();
        } catch (IOException e) {
            utilLog.myLogFlurry("CATCHED ", fullName + " 2", e);
        }
    }
}
