/*
 * Owns the SQLite database "age" and its single birthday table, which holds an auto-assigned id, a
 * name, the dob as text and an age. Other classes use the column constants to read rows.
 * insertData and deleteData provide the writes.
 */
package com.galvotia.agecalculator;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteAbortException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHandler extends SQLiteOpenHelper {
    private static final String TABLE_BIRTHDAY = "birthday";
    private static final String DATABASE_NAME = "age";
    private static final int DATABASE_VERSION = 1;

    /**
     * Callers pass this as the database name, which the constructor ignores; it is also the name
     * of the age column.
     */
    public static final String age = "age";
    public static final String id = "id";
    public static final String person = "name";
    public static final String dob = "dob";


    /**
     * name and version are ignored, so every instance opens the same database at version 1.
     */
    public DBHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY makes id an alias of the rowid, filled in on insert when it is not
        // given.
        String crt_table = "CREATE TABLE IF NOT EXISTS " + TABLE_BIRTHDAY + "(id INTEGER PRIMARY KEY,name TEXT,dob TEXT,age INTEGER)";

        try {
            db.execSQL(crt_table);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every stored birthday before recreating the table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BIRTHDAY);
        onCreate(db);
        onCreate(db);
    }

    public void insertData(String name, String dob, int age) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("dob", dob);
        contentValues.put("age", age);
        try {
            // SQLiteDatabase.insert reports most failures by returning -1 rather than throwing,
            // and that result is discarded here.
            db.insert(TABLE_BIRTHDAY, null, contentValues);
        } catch (SQLiteAbortException e) {
        }
    }

    public int deleteData(int id) {
        SQLiteDatabase db = getWritableDatabase();
        // Returns 1 whether or not a row with that id existed.
        db.delete(TABLE_BIRTHDAY, "id=" + id, null);
        return (1);

    }
}
