/*
 * Keeps a local SQLite database, version 1, whose one table unsent_chats holds messages as cid,
 * text, photo, sender id and recipient id; addChat appends one row per call.
 */
package com.veltavex.messanger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    public DBHelper(Context context) {
        super(context, "messanger.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE unsent_chats (cid, text, photo, userid, to_userid)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addChat(String cid, String text, String photo, String userid, String toUserid) {
        // Bound arguments keep quotes in the text out of the SQL; the table has no key, so a
        // repeated message adds another row.
        getWritableDatabase().execSQL("INSERT INTO unsent_chats VALUES (?, ?, ?, ?, ?)",
                new Object[]{cid, text, photo, userid, toUserid});
    }
}
