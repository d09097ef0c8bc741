/*
 * Keeps rows in one SQLite table through SQLiteOpenHelper; each row has an auto-increment _id and
 * three text columns. The helper creates the table the first time the database is opened. select,
 * insert, update and delete each open the database themselves, so callers need no setup call.
 * update and delete find the row by its _id, and deleteDatabase removes the whole database file by
 * name.
 */
package com.valnorix.flydoudata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ToDoDB extends SQLiteOpenHelper
{
    /**
     * These column names are public so callers can look up columns in the cursor from select.
     * "_id" is the name Android cursor adapters require for the row id.
     */
    public static final String TANGSHI_id="_id";//主键
    public static final String TANGSHI_title = "tangshi_title";		//索引 诗人名字
    public static final String TANGSHI_shi = "tangshi_shi";		//唐诗名字
    public static final String TANGSHI_content = "tangshi_content";		//唐诗内容

    /**
     * Raising this number makes onUpgrade run on the next open, and onUpgrade drops every stored
     * row.
     */
    private static final int DATABASE_VERSION = 1;		//数据库版本
    private static final String DATABASE_NAME = "tangshi_db";		//数据库名称
    private static final String TABLE_NAME = "tab_my_tangshi";		//数据库表名

    public ToDoDB(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        String sql = "create table " + TABLE_NAME +
                "(" + TANGSHI_id + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                TANGSHI_title + " TEXT," +
                TANGSHI_shi + " TEXT," +
                TANGSHI_content + " TEXT" + ");";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // No migration is done: the table is dropped and rebuilt empty by onCreate, so all data is
        // lost on a version change.
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }

    public Cursor select()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // All-null arguments mean every column, every row, no filter and no sort order. The caller
        // owns the returned cursor and must close it.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        return cursor;
    }

    public long insert(String tangshi_title,String tangshi_shi, String tangshi_content)
    {
        // Open the database for writing
        SQLiteDatabase db = this.getWritableDatabase();

        // Create the data row
        ContentValues cv = new ContentValues();
        cv.put(TANGSHI_title, tangshi_title);
        cv.put(TANGSHI_shi, tangshi_shi);
        cv.put(TANGSHI_content, tangshi_content);

        // Insert the row into the database
        long row = db.insert(TABLE_NAME, null, cv);
        return row;
    }

    public void delete(int id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = TANGSHI_id + " = ?";
        // The id is bound as a "?" argument, not pasted into the SQL. An id that matches no row
        // deletes nothing and raises no error.
        String[] whereValue ={ Integer.toString(id) };
        db.delete(TABLE_NAME, where , whereValue);
    }

    public boolean deleteDatabase(Context context) {
        // Deletes the database file by its fixed name using the context passed in here; returns
        // false if no such file existed.
        return context.deleteDatabase(DATABASE_NAME);
    }

    public void update(int id, String tangshi_title, String tangshi_shi, String tangshi_content)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = TANGSHI_id + " = ?";
        String[] whereValue ={ Integer.toString(id) };
        ContentValues cv = new ContentValues();
        cv.put(TANGSHI_title, tangshi_title);
        cv.put(TANGSHI_shi, tangshi_shi);
        cv.put(TANGSHI_content, tangshi_content);
        // All three text columns are overwritten, so a null argument clears that column. The count
        // of updated rows is discarded.
        db.update(TABLE_NAME, cv, where, whereValue );
    }
}
