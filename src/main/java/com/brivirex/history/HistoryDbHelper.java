/*
 * Opens the request-history database "select_music.db", schema version 1, in a "Select" folder on
 * external storage. openIfExists never creates anything. It returns null when the folder is
 * missing, when opening fails (a missing file included), or when the file's version is below 1.
 * open creates the folder if needed and lets SQLiteOpenHelper create or open the file, which runs
 * onCreate on a new database.
 */
package com.brivirex.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public final class HistoryDbHelper extends SQLiteOpenHelper {

    private HistoryDbHelper(Context context, File databaseDir) {
        // An absolute path is passed as the name, so the file lives in the external folder.
        super(context, new File(databaseDir, "select_music.db").getAbsolutePath(), null, 1);
    }

    public static SQLiteDatabase openIfExists() {
        SQLiteDatabase db = null;
        File databaseDir = new File(Environment.getExternalStorageDirectory(), "Select");
        if (databaseDir.exists()) {
            String dbPath = new File(databaseDir, "select_music.db").getAbsolutePath();
            try {
                db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (SQLiteException e) {
                return null;
            }
            // needUpgrade(1) is true when the stored version is below 1; such a file is closed and
            // treated as absent.
            if (db.needUpgrade(1)) {
                db.close();
                return null;
            }
        }
        return db;
    }

    public static SQLiteDatabase open(Context context) {
        File databaseDir = new File(Environment.getExternalStorageDirectory(), "Select");
        databaseDir.mkdir();
        return new HistoryDbHelper(context, databaseDir).getWritableDatabase();
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // date_time holds Unix seconds and duration an int, both as written by
        // RequestHistory.insertRequest.
        db.execSQL("create table user_requests (id INTEGER PRIMARY KEY, track_id int, date_time int, duration int);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        RequestHistory.clear();
    }
}
