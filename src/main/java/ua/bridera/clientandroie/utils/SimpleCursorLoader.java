/*
 * Takes its database from the App at construction, so the application object must be App.
 * deliverResult is the one place where the cached cursor changes. It closes results that arrive
 * after a reset, hands new ones to the client only while started, and closes the replaced cursor
 * afterwards. onStartLoading redelivers the cache, and reloads when content has changed or nothing
 * is cached.
 */
package ua.bridera.clientandroie.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.AsyncTaskLoader;

import ua.bridera.clientandroie.App;

/**
 * A cursor loader over the app database: subclasses query db in loadInBackground. The loader
 * keeps the last delivered cursor and closes it when it is replaced, cancelled or reset.
 */
public abstract class SimpleCursorLoader extends AsyncTaskLoader<Cursor> {

    protected SQLiteDatabase db;
    private Cursor cursor;

    public SimpleCursorLoader(Context context) {
        super(context);
        db = ((App) context.getApplicationContext()).getDb();
    }

    @Override
    public abstract Cursor loadInBackground();

    @Override
    public void deliverResult(Cursor newCursor) {
        if (isReset()) {
            if (newCursor != null) {
                newCursor.close();
            }
            return;
        }
        Cursor oldCursor = cursor;
        cursor = newCursor;
        if (isStarted()) {
            super.deliverResult(newCursor);
        }
        // The old cursor is closed only after the new one has been delivered, so the client has
        // already switched away from it; delivering the same cursor twice never closes it.
        if (oldCursor != null && oldCursor != newCursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor canceledCursor) {
        if (canceledCursor != null && !canceledCursor.isClosed()) {
            canceledCursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
