/*
 * Builds and reads the SQLite dictionary. On first open it creates two tables with the same
 * columns and loads dict from the bundled text asset; later calls run raw SELECTs into word rows,
 * update fields, read the highest id and draw a fresh random set into wod. Because both tables
 * share one column layout, rows copy between them with SELECT *.
 */
package com.dalravik.japanesedictionary.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The dictionary database. Table dict is filled on first start from the asset dictionary.txt
 * (word, meaning, romanisation_eng and synonyms_meaning, tab separated, one word a line, ids
 * following the line order); table wod holds the words of the day.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Shared by dict and wod. fav starts as '0' for every loaded word, and the integer primary key
     * gives ids 1, 2, 3 in insert order on the empty table.
     */
    private static final String COLUMNS = "(id INTEGER PRIMARY KEY, word TEXT, meaning TEXT, fav TEXT DEFAULT '0', romanisation_eng TEXT, synonyms_meaning TEXT)";
    private final Context context;

    public DBHelper(Context context) {
        super(context, "dictionary.db", null, 1);
        // Keeps the application context, so a helper made from an activity does not hold on to
        // that activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE dict " + COLUMNS);
        db.execSQL("CREATE TABLE wod " + COLUMNS);
        // One compiled insert is reused for every line; the tab-split fields bind in order to
        // word, meaning, romanisation_eng and synonyms_meaning.
        SQLiteStatement insert = db.compileStatement("INSERT INTO dict (word, meaning, romanisation_eng, synonyms_meaning) VALUES (?, ?, ?, ?)");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("dictionary.txt"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                insert.bindAllArgsAsStrings(line.split("\t"));
                insert.executeInsert();
            }
        } catch (IOException e) {
            // SQLiteOpenHelper runs onCreate inside a transaction, so throwing here rolls back the
            // rows already inserted and opening fails instead of keeping an empty dictionary.
            throw new IllegalStateException("dictionary.txt could not be read", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The query must return all six columns, as SELECT * does, or getColumnIndexOrThrow throws. No
     * match gives an empty list, and the cursor is closed even on failure.
     */
    public ArrayList<DBTableWord> selectActivity(String sql) {
        ArrayList<DBTableWord> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                DBTableWord w = new DBTableWord();
                w.id = c.getInt(c.getColumnIndexOrThrow("id"));
                w.word = c.getString(c.getColumnIndexOrThrow("word"));
                w.meaning = c.getString(c.getColumnIndexOrThrow("meaning"));
                w.fav = c.getString(c.getColumnIndexOrThrow("fav"));
                w.romanisation_eng = c.getString(c.getColumnIndexOrThrow("romanisation_eng"));
                w.synonyms_meaning = c.getString(c.getColumnIndexOrThrow("synonyms_meaning"));
                list.add(w);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public int update(String table, ContentValues values, String where) {
        return getWritableDatabase().update(table, values, where, null);
    }

    /**
     * max(id) always yields one row; on an empty dict its NULL reads as 0, so 0 means no words.
     */
    public int getMaxId() {
        Cursor c = getReadableDatabase().rawQuery("SELECT max(id) FROM dict", null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Replaces table wod with count random words of dict and returns them.
     */
    public ArrayList<DBTableWord> createWOD(int count) {
        SQLiteDatabase db = getWritableDatabase();
        // Delete and insert share one transaction, so a failed insert keeps the previous words
        // instead of leaving wod empty. A count above the number of words copies all of them, and
        // 0 copies none.
        db.beginTransaction();
        try {
            db.delete("wod", null, null);
            db.execSQL("INSERT INTO wod SELECT * FROM dict ORDER BY random() LIMIT ?", new Object[]{count});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return selectActivity("SELECT * FROM wod");
    }
}
