/*
 * Checks that MsgDatabaseHelper creates a msg table whose workId values must be unique and which
 * keeps an expireTime per row, and that reopening a database stamped with version 2 keeps its
 * rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MsgDatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void opensWithTheMsgTableKeyedByWorkId() {
        SQLiteDatabase db = new MsgDatabaseHelper(context).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("workId", "w1");
        row.put("expireTime", 100L);

        // In a new table, the first insert gets row id 1.
        assertEquals(1, db.insert("msg", null, row));
        // A second row with the same work id is refused.
        assertEquals(-1, db.insert("msg", null, row));
        try (Cursor cursor = db.rawQuery("SELECT expireTime FROM msg WHERE workId = ?", new String[]{"w1"})) {
            cursor.moveToFirst();
            assertEquals(100L, cursor.getLong(0));
        }
        db.close();
    }

    @Test
    public void aNewerDatabaseOpensWithoutLosingItsRows() {
        SQLiteDatabase db = new MsgDatabaseHelper(context).getWritableDatabase();
        // The insert gives values by position, so the table has exactly two columns, workId and
        // then expireTime.
        db.execSQL("INSERT INTO msg VALUES ('w2', 5)");
        // Stamping version 2 on the file makes the reopen below go through the helper's
        // version-change path rather than a plain open; the count then shows that the row
        // survived.
        db.setVersion(2);
        db.close();

        db = new MsgDatabaseHelper(context).getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT count(*) FROM msg", null)) {
            cursor.moveToFirst();
            assertEquals(1, cursor.getInt(0));
        }
        db.close();
    }
}
