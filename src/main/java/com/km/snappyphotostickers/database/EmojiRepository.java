/*
 * Builds an SQLite table of emojis from the three static emoji arrays and reads it back as Emoji
 * objects. Creation runs once per new database, but the table is built and filled only when
 * databaseExists finds no file at dbPath. insertEmojis stores each emoji as hex code points plus a
 * lowercase character name. getAllEmojis opens the database, which lets the helper run onCreate on
 * first use, then maps each row to an Emoji.
 */
package com.km.snappyphotostickers.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.km.snappyphotostickers.emoji.data.Emoji;
import com.km.snappyphotostickers.emoji.data.ObjectEmojis;
import com.km.snappyphotostickers.emoji.data.SmileyEmojis;
import com.km.snappyphotostickers.emoji.data.SportEmojis;

import java.util.ArrayList;
import java.util.List;

public class EmojiRepository extends SQLiteOpenHelper {
    private static String dbPath= "/data/data/com.km.emojisticker/databases/";

    public EmojiRepository(Context context) {
        super(context,"EmojiDatabase.sqlite", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The helper calls onCreate when it opens a database with no schema; the databaseExists
        // check is a second gate on top of that.
        boolean dbExist = databaseExists();
        Log.e("DatabaseHandler", "onCreate: dbExist "+dbExist);
        if(!dbExist) {
            String query = "CREATE TABLE emojidata(id INTEGER PRIMARY KEY," +
                    "emojiunicode TEXT,emojiname TEXT,emojikeyword TEXT)";
            db.execSQL(query);
            insertEmojis(db, SmileyEmojis.smileys, "smiley");
            insertEmojis(db, SportEmojis.sports, "sport");
            insertEmojis(db, ObjectEmojis.objects, "object");
        }
    }

    /**
     * Stores each emoji as its code points in hex ("26bd fe0f"), named after its first code point
     * ("soccer ball"), with the table's word as keyword.
     */
    private void insertEmojis(SQLiteDatabase db, Emoji[] emojis, String keyword) {
        for (Emoji emoji : emojis) {
            String text = emoji.getUnicode();
            StringBuilder code = new StringBuilder();
            // Steps by Character.charCount so a surrogate pair counts as one code point: U+1F600
            // spans two chars and yields the single entry 1f600.
            for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
                code.append(code.length() > 0 ? " " : "").append(Integer.toHexString(text.codePointAt(i)));
            }
            // Each emoji's text must be non-empty, since its first code point is read here;
            // getName returns null for unassigned code points, and then the keyword is used as the
            // name.
            String name = Character.getName(text.codePointAt(0));
            db.execSQL("INSERT INTO emojidata(emojiunicode, emojiname, emojikeyword) VALUES (?, ?, ?)",
                    new Object[]{code.toString(), name == null ? keyword : name.toLowerCase(), keyword});
        }
    }

    private boolean databaseExists() {
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(dbPath + "EmojiDatabase.sqlite", null,
                    SQLiteDatabase.OPEN_READONLY);

        } catch(SQLiteException e) {
            //database does't exist yet.
            Log.e("DatabaseHandler", "checkDataBase: database does't exist yet.");
        }
        if(checkDB != null) {
            checkDB.close();
        }
        // True only when the open at dbPath succeeded; a missing or unopenable file throws
        // SQLiteException and leaves checkDB null.
        return checkDB != null ? true : false;

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The rebuild in onCreate is still gated by databaseExists.
        db.execSQL("DROP TABLE IF EXISTS emojidata");
        onCreate(db);
    }

    public List<Emoji> getAllEmojis() {
        List<Emoji> emojiList = new ArrayList<Emoji>();
        String selectQuery = "SELECT  * FROM emojidata";
        // Opening the database creates it on the first call, which runs onCreate before the query.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Emoji emoji = new Emoji();
                // Columns are read by index in CREATE TABLE order, skipping id at 0, so unicode
                // gets the stored hex string. An empty table gives an empty list.
                emoji.setUnicode(cursor.getString(1));
                emoji.setName(cursor.getString(2));
                emoji.setKeyword(cursor.getString(3));
                emojiList.add(emoji);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return emojiList;
    }
}
