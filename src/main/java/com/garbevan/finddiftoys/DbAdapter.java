/*
 * Keeps the level table in an SQLite file. The helper creates the table the first time the
 * database is opened, with 30 levels of which only the first is unlocked, and the adapter can
 * unlock them all. open must be called before DislockAllLevels, because the database field stays
 * null until then.
 */
package com.garbevan.finddiftoys;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbAdapter {
    static final String DB_NAME = "levels.db";
    static final String TABLE_LEVELS = "levels";
    static final int LEVELS_COUNT = 30;
    private final DbHelper dbHelper;
    private SQLiteDatabase database;

    public DbAdapter(Context context) {
        dbHelper = new DbHelper(context);
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public void DislockAllLevels() { //открываем все уровни
        ContentValues values = new ContentValues();
        values.put("locked", 0);
        // A null where clause makes the update touch every row, so calling it again changes
        // nothing further.
        database.update(TABLE_LEVELS, values, null, null);
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_LEVELS + " (_id INTEGER PRIMARY KEY, locked INTEGER NOT NULL)");
            // One ContentValues is reused, and each put overwrites the previous row's values
            // before the next insert.
            ContentValues values = new ContentValues();
            for (int i = 1; i <= LEVELS_COUNT; i++) { //открыт только первый уровень
                values.put("_id", i);
                values.put("locked", i == 1 ? 0 : 1);
                db.insert(TABLE_LEVELS, null, values);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
