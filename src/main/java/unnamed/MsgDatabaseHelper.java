/*
 * SQLite helper for a version-1 database file with one table, msg, keyed by a text workId and
 * holding an integer expireTime.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MsgDatabaseHelper extends SQLiteOpenHelper {

	public MsgDatabaseHelper(Context context) {
		super(context, "elp_msg.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL("CREATE TABLE msg (workId TEXT PRIMARY KEY,expireTime INTEGER )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

	}

	/**
	 * The empty override replaces the default downgrade behaviour, which throws, so a newer
	 * on-disk version opens unchanged.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
