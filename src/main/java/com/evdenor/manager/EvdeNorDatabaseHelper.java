/*
 * Manages one SQLite database file with four tables (events, batches, inbox messages, form links)
 * and offers synchronized insert, delete, query and count helpers on it. Each write runs in its
 * own transaction that is marked successful only after the statement returns; the finally block
 * then ends it through endTransactionSafely, so a failure rolls back and is logged instead of
 * thrown. The two record queries close their cursor in the same way. Results come back as booleans
 * or lists, where false or an empty list means either that nothing matched or that an error
 * occurred. getInstance lazily creates the single shared helper.
 */
package com.evdenor.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

class EvdeNorDatabaseHelper extends SQLiteOpenHelper {
    /**
     * The table DDL is held in fields so that onCreate and onUpgrade run identical statements; IF
     * NOT EXISTS makes running them again harmless.
     */
    private final String eventsTableSql;

    private final String batchesTableSql;

    private final String inboxMessageTableSql;

    private final String formLinkTableSql;

    /**
     * Created on the first getInstance call and kept afterwards, so only the first context passed
     * in is used.
     */
    private static EvdeNorDatabaseHelper instance;

    static EvdeNorDatabaseHelper getInstance(final Context context) {
        if (instance == null) {
            instance = new EvdeNorDatabaseHelper(context);
        }
        return instance;
    }

    private EvdeNorDatabaseHelper(final Context context) {
        // Schema version 2; opening a database that has a lower stored version triggers onUpgrade
        // with that old version.
        super(context, "EvdeNorManager.db", null, 2);
        // timestamp falls back to CURRENT_TIMESTAMP when an insert leaves it out.
        eventsTableSql = "CREATE TABLE IF NOT EXISTS 'events' (eventID TEXT PRIMARY KEY, eventName TEXT, extra BLOB, sessionID TEXT, timestamp INTEGER DEFAULT CURRENT_TIMESTAMP)";
        batchesTableSql = "CREATE TABLE  IF NOT EXISTS 'batches' (batchID INTEGER PRIMARY KEY , retryCount INTEGER, sendTimestamp INTEGER DEFAULT CURRENT_TIMESTAMP, startEventID TEXT, endEventID TEXT)";
        inboxMessageTableSql = "CREATE TABLE IF NOT EXISTS InboxMessage (id TEXT PRIMARY KEY NOT NULL, subject TEXT, message " +
                "TEXT, icon_url TEXT, message_center_name TEXT, deeplink_url TEXT, richmessage_html TEXT, richmessage_url " +
                "TEXT, sent_ts TEXT, expiry_ts TEXT, user_id TEXT, device_id TEXT, expiry_datetime TEXT, fetch_datetime TEXT)";
        // messageID is both the primary key and a reference to InboxMessage.id, so each message
        // has at most one form link.
        formLinkTableSql = "CREATE TABLE IF NOT EXISTS FormLink (messageID TEXT PRIMARY KEY REFERENCES InboxMessage (id), " +
                "form_link TEXT, expiry_datetime TEXT)";

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(eventsTableSql);
        db.execSQL(batchesTableSql);
        db.execSQL(inboxMessageTableSql);
        db.execSQL(formLinkTableSql);
    }

    synchronized boolean insertValues(String table, ContentValues values) {
        boolean didAddRecord = false;
        SQLiteDatabase db = null;
        long didInsert = -1L;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            // With CONFLICT_REPLACE, a row whose primary key already exists replaces the old row
            // instead of failing. The call returns the new row id, or -1 on error, so any value
            // above -1 means the row was stored.
            didInsert = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.verbose("Unable to insert data in " + table + ", error:  " + e.getMessage());
        } finally {
            // Ending a transaction that was never marked successful rolls it back, so an exception
            // thrown after beginTransaction leaves no partial change.
            endTransactionSafely(db, table);
        }
        if (didInsert > -1L) {
            didAddRecord = true;
        }
        return didAddRecord;
    }

    synchronized boolean deleteById(String table, String columnName, int id) {
        boolean isSuccessful = false;
        SQLiteDatabase db = null;
        int result = -1;
        try {
            db = getWritableDatabase();
            Logger2.verbose("PIODBS del1 id: " + String.valueOf(id));
            db.beginTransaction();
            // The id is appended unquoted, for example column batchID and id 7 give the clause
            // batchID=7.
            result = db.delete(table, columnName + "=" + id, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.verbose("Unable to delete data from " + table + ", error:  " + e.getMessage());
        } finally {
            endTransactionSafely(db, table);
        }
        Logger2.verbose("PIODBS del1 result: " + String.valueOf(result));
        // delete returns the number of rows removed; result stays -1 after an exception and is 0
        // when nothing matched, and both cases return false.
        if (result > 0) {
            isSuccessful = true;
        }
        return isSuccessful;
    }

    synchronized boolean deleteByIds(String table, String columnName, String[] ids) {
        boolean isSuccessful = false;
        int result = -1;
        // A null or empty array returns false without opening the database.
        if (ids != null && ids.length > 0) {
            StringBuilder oldestEventIDs = new StringBuilder();
            for (int i = 0; i < ids.length; i++) {
                // Each id is single-quoted and joined with commas, for example {"a","b"} becomes
                // 'a','b', which gives the clause column IN ('a','b').
                oldestEventIDs.append("'" + ids[i] + "'");
                if (i < ids.length - 1) {
                    oldestEventIDs.append(",");
                }
            }
            Logger2.verbose("PIODBS del2 ids: " + String.valueOf(oldestEventIDs));
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                db.beginTransaction();
                result = db.delete(table, columnName + " IN (" + oldestEventIDs.toString() + ")", null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger2.verbose("Unable to delete data from " + table + ", error:  " + e.getMessage());
            } finally {
                endTransactionSafely(db, table);
            }
            Logger2.verbose("PIODBS del2 result: " + String.valueOf(result));
            if (result > 0) {
                isSuccessful = true;
            }
        }
        return isSuccessful;
    }

    synchronized boolean deleteWithStatement(@NonNull String table, @NonNull String query) {
        boolean isSuccessful = false;
        SQLiteDatabase db = null;
        int result = -1;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            // The query must be a complete SQL statement; executeUpdateDelete returns the number
            // of rows it changed. The table argument is used only in log messages.
            SQLiteStatement eventsCountStatement = db.compileStatement(query);
            result = eventsCountStatement.executeUpdateDelete();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.verbose("PIODBS del4 error: " + e.getMessage());
        } finally {
            endTransactionSafely(db, table);
        }
        Logger2.verbose("PIODBS del4 result: " + String.valueOf(result));
        if (result > 0) {
            isSuccessful = true;
        }
        return isSuccessful;
    }

    synchronized List<ContentValues> queryRecords(String table, int limit) {
        Cursor queryResults = null;
        List<ContentValues> values = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            // No filter or ordering is applied, so up to limit rows come back in SQLite's default
            // order; the limit is passed as a string.
            queryResults = db.query(table, null, null, null, null, null, null, String.valueOf(limit));
            // An empty or closed cursor leaves the list empty rather than null.
            if (queryResults != null && !queryResults.isClosed() && queryResults.getCount() > 0) {
                while (queryResults.moveToNext()) {
                    ContentValues contentValues = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(queryResults, contentValues);
                    values.add(contentValues);
                }
            }
        } catch (Exception e) {
            Logger2.verbose("Error reading values from db table " + table + ":" + e.getMessage());
        } finally {
            closeCursorSafely(queryResults);
        }
        return values;
    }

    synchronized List<ContentValues> queryRecordsInRange(String table, String whereCondition, String[] range) {
        List<ContentValues> values = new ArrayList<>();
        Cursor queryResults = null;
        ContentValues contentValues;
        SQLiteDatabase db = null;
        // At least two non-null bounds are required; otherwise an empty list is returned without
        // touching the database, and elements beyond index 1 are ignored.
        if (range != null && range.length > 1 && range[0] != null && range[1] != null) {
            Logger2.verbose("PIODB get range[0]: " + range[0] + ", range[1]: " + range[1]);
            try {
                db = getReadableDatabase();
                // The bounds are inclusive and inserted unquoted, for example column batchID with
                // range {"3","5"} gives batchID >= 3 AND batchID <= 5.
                queryResults = db.query(table, null, whereCondition + " >= " + range[0] + " AND " + whereCondition + " <= " + range[1], null, null, null, null);
                if (queryResults != null && !queryResults.isClosed() && queryResults.getCount() > 0) {
                    while (queryResults.moveToNext()) {
                        contentValues = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(queryResults, contentValues);
                        values.add(contentValues);
                    }
                }
            } catch (Exception e) {
                Logger2.verbose("Error reading values from db table " + table + ":" + e.getMessage());
            } finally {
                closeCursorSafely(queryResults);
            }
        }
        return values;
    }

    synchronized boolean hasRecords(String table) {
        boolean hasRecords = false;
        long count = -1L;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // count stays -1 if the count query throws, so an unreadable table reports no records.
            count = DatabaseUtils.queryNumEntries(db, table);
        } catch (Exception e) {
            Logger2.verbose("Error reading records from table " + table + ": " + e.getMessage());
        }
        if (count > 0L) {
            hasRecords = true;
        }
        return hasRecords;
    }

    /**
     * db is null when getWritableDatabase threw before the transaction began, so there is nothing
     * to end. Any Throwable is caught here so cleanup cannot replace the caller's result.
     */
    private void endTransactionSafely(SQLiteDatabase db, String tableName) {
        try {
            if (db != null) {
                db.endTransaction();
            }
        } catch (Throwable e) {
            Logger2.verbose("Error closing transaction for " + tableName + ": " + e.getMessage());
        }
    }

    private void closeCursorSafely(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable e) {
            Logger2.verbose("Error closing cursor: " + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // for any upgrades to newer versions
        Logger2.verbose("PIODBS oU Upgrading db from " + String.valueOf(oldVersion) + " to " + String.valueOf(newVersion));
        // Upgrading from version 1 creates the inbox and form-link tables and leaves events and
        // batches as they are; any other old version changes nothing.
        switch (oldVersion) {
            case 1:
                db.execSQL(inboxMessageTableSql);
                db.execSQL(formLinkTableSql);
            default:
        }

    }
}
