/*
 * Serves the MESSAGES table of the CareManDBHelper database as a ContentProvider under the
 * "de.fennorel.caremanorder.provider" authority. A UriMatcher turns "messages" into the all-rows
 * code and "messages/<number>" into the single-row code; getTableName maps either code to
 * MESSAGES. query and insert accept only the all-rows URI, while delete and update also take a
 * single row by its trailing number. Every insert, delete and update notifies the content
 * resolver, and query cursors are registered for those notifications, so observers re-query after
 * changes.
 */
package de.fennorel.caremanorder;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class ChatDataProvider extends ContentProvider {


    public static final String TABLE_MESSAGES = "MESSAGES";

    private CareManDBHelper dbHelper;


    public static final String COL_ID = "_id";
    public static final String COL_MSG = "MESSAGE";
    public static final String COL_SENT = "SOURCE";
    public static final String COL_AT = "AT";

    /**
     * Codes returned by uriMatcher.match; the switches and getTableName branch on them.
     */
    private static final int MESSAGES_ALLROWS 	= 0x0001;
    private static final int MESSAGES_SINGLE_ROW 	= 0x0002;
    private static final int PROFILE_ALLROWS	    = 0x0003;
    private static final int PROFILE_SINGLE_ROW     = 0x0004;



    public static final Uri CONTENT_URI_MESSAGES = Uri.parse(
            "content://de.fennorel.caremanorder.provider/messages" );


    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("de.fennorel.caremanorder.provider", "messages", MESSAGES_ALLROWS);
        // "#" matches only a numeric segment, so "messages/42" gives MESSAGES_SINGLE_ROW and
        // "messages/abc" gives NO_MATCH.
        uriMatcher.addURI("de.fennorel.caremanorder.provider", "messages/#", MESSAGES_SINGLE_ROW);
    }


    public ChatDataProvider() {
    }

    @Override
    public boolean onCreate() {
        dbHelper = new CareManDBHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // A single-row or unknown URI makes query throw IllegalArgumentException.
        switch (uriMatcher.match(uri)) {

            case PROFILE_ALLROWS:
            case MESSAGES_ALLROWS:
                qb.setTables(getTableName(uri));

                break;
            default:

                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // run the query
        Cursor cursor = qb.query(db, projection, selection,
                selectionArgs, null, null, sortOrder);

        if (getContext() != null) {
            // The cursor watches the URI and its descendants, so an insert that notifies
            // "messages/<id>" also reaches cursors on "messages".
            cursor.setNotificationUri(getContext().getContentResolver(),
                    uri);
        }

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case MESSAGES_ALLROWS:

                // insertOrThrow throws an SQLException on failure instead of returning -1; a new
                // row id 7 yields "messages/7".
                long id = db.insertOrThrow(TABLE_MESSAGES, null, values);
                Uri insertUri = ContentUris.withAppendedId(uri, id);
                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(insertUri, null);
                }
                return insertUri;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;
        switch (uriMatcher.match(uri)) {
            case MESSAGES_ALLROWS:
            case PROFILE_ALLROWS:
                count = db.delete(getTableName(uri), selection, selectionArgs);

                break;
            case MESSAGES_SINGLE_ROW:
            case PROFILE_SINGLE_ROW:
                // The caller's selection is replaced by a match of column ID against the trailing
                // number.
                selection = "ID = ?";
                selectionArgs = new String[] {uri.getLastPathSegment()};
                count = db.delete(getTableName(uri), selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // Observers of the given URI are told after every delete, even when no row was removed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {


        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;
        switch (uriMatcher.match(uri)) {
            case MESSAGES_ALLROWS:
            case PROFILE_ALLROWS:
                count = db.update(getTableName(uri), values, selection, selectionArgs);
                break;
            case MESSAGES_SINGLE_ROW:
            case PROFILE_SINGLE_ROW:
                // As in delete, the caller's selection is ignored for a single-row URI.
                count = db.update(getTableName(uri),
                        values,
                        "ID = ?",
                        new String[] { uri.getLastPathSegment() });
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Returns MESSAGES for both message codes and null for any other code.
     */
    private String getTableName(Uri uri){
        switch (uriMatcher.match(uri)) {
            case MESSAGES_ALLROWS:
            case MESSAGES_SINGLE_ROW:
                return TABLE_MESSAGES;
        }
        return null;

    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any URI.
        return null;
    }
}
