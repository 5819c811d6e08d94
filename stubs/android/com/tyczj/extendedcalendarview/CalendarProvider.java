// Small replacement of the extendedcalendarview library, written for this app from its callers only.
package com.tyczj.extendedcalendarview;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Keeps the calendar's event rows in a SQLite database held in memory (rows live as long as the
 * app process). Days are Julian days (start_day/end_day); start/end are epoch millis.
 * Register in the manifest as authority {@link #AUTHORITY}.
 */
public class CalendarProvider extends ContentProvider {

    public static final String AUTHORITY = "com.tyczj.extendedcalendarview.calendarprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/events");

    public static final String ID = "_id";
    public static final String COLOR = "color";
    public static final String DESCRIPTION = "description";
    public static final String LOCATION = "location";
    public static final String EVENT = "event";
    public static final String START = "start";
    public static final String START_DAY = "start_day";
    public static final String END = "end";
    public static final String END_DAY = "end_day";

    private static final String TABLE = "events";
    private static final int EVENTS = 1;
    private static final int EVENT_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(AUTHORITY, "events", EVENTS);
        MATCHER.addURI(AUTHORITY, "events/#", EVENT_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) { // null name: in-memory database
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLOR + " INTEGER, " + DESCRIPTION + " TEXT, " + LOCATION + " TEXT, "
                        + EVENT + " TEXT, " + START + " INTEGER, " + START_DAY + " INTEGER, "
                        + END + " INTEGER, " + END_DAY + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE);
        if (match(uri) == EVENT_ID) {
            builder.appendWhere(ID + "=" + ContentUris.parseId(uri));
        }
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (match(uri) != EVENTS) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = helper.getWritableDatabase().insertOrThrow(TABLE, null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(TABLE, where(uri, selection), selectionArgs);
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(TABLE, values, where(uri, selection), selectionArgs);
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return match(uri) == EVENTS ? "vnd.android.cursor.dir/vnd." + AUTHORITY + ".event"
                : "vnd.android.cursor.item/vnd." + AUTHORITY + ".event";
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return code;
    }

    private static String where(Uri uri, String selection) {
        if (match(uri) != EVENT_ID) return selection;
        String byId = ID + "=" + ContentUris.parseId(uri);
        return selection == null || selection.isEmpty() ? byId : byId + " AND (" + selection + ")";
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        if (context != null) context.getContentResolver().notifyChange(uri, null);
    }
}
