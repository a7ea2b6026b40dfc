// Stand-in for the Cocos2d-x engine's local storage (the engine is not in this repository): the
// SQLite key/value table behind the game's localStorage.
package org.cocos2dx.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Cocos2dxLocalStorage {
    private static final String DATABASE_NAME = "jsb.sqlite";
    private static final String TABLE_NAME = "data";
    private static SQLiteDatabase database;

    public static boolean init(Context context) {
        database = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(key TEXT PRIMARY KEY, value TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return database.isOpen();
    }
}
