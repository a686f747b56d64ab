package ua.bridera.clientandroie.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the receipts saved in the app's content_provider folder, read-only, to the app a receipt
 * is sent with (Util.startDialogTicketPDFSend grants it read access to the one uri).
 * content://ua.bridera.clientandroie.provider/&lt;file name&gt;
 */
public class PdfContentProvider extends ContentProvider {
    public static final String AUTHORITY = "ua.bridera.clientandroie.provider";
    private static final String DIR = "/data/data/ua.bridera.clientandroie/content_provider/";

    public static Uri getUri(String fileName) {
        // appendPath encodes the name and getLastPathSegment in getFile decodes it, so a name
        // containing spaces round-trips unchanged.
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(fileName).build();
    }

    private File getFile(Uri uri) {
        // Only the last segment is used, so any further path in the uri is ignored and the file
        // always comes from DIR.
        return new File(DIR, uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is never looked at; ParcelFileDescriptor.open throws
        // FileNotFoundException when the file does not exist.
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Name and size, which mail apps ask for before attaching.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = getFile(uri);
        // Requested columns other than name and size are left null in the row. A missing file
        // still gives one row, with size 0 from File.length.
        String[] columns = projection != null ? projection
                : new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(columns[i]))
                row[i] = file.getName();
            else if (OpenableColumns.SIZE.equals(columns[i]))
                row[i] = file.length();
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "application/pdf";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
