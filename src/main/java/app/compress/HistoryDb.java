/*
 * Records compression history in a local SQLite database, pairing an original file's path, size
 * and dimensions with those of the produced file under a shared file_id. DbHelper creates the
 * single table on first open. insertRecord and deleteByFileId each open a writable connection, run
 * one statement and close it again.
 */
package app.compress;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDb {
    public DbHelper dbHelper;

    public HistoryDb(Context context) {
        dbHelper = new DbHelper(context);
    }

    public class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context) {
            // Database "mydb" at version 1; onCreate runs only when the database does not exist
            // yet.
            super(context, "mydb", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // file_id carries no unique or key constraint, so repeated inserts with one id add
            // separate rows; sizes are stored as text, not numbers.
            String createTableStatement = "create table if not exists " +
                    "data_table" +
                    "(" +
                    "file_id text" +
                    ", original_path text" +
                    ", original_size text" +
                    ", original_width int" +
                    ", original_height int" +
                    ", new_path text" +
                    ", new_size text" +
                    ", new_width int" +
                    ", new_height int" +
                    ");";

            db.execSQL(createTableStatement);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Exceptions are printed and otherwise ignored, and the row id or -1 returned by insert is
     * discarded.
     */
    private void insertValues(ContentValues cv, String table) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.insert(table, null, cv);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteByFileId(String fileId) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Removes every row whose file_id matches, duplicates included; the bound argument
            // keeps the id out of the SQL text.
            db.delete("data_table", "file_id = ?", new String[]{fileId});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertRecord(String fileId, String originalPath, String originalSize, int originalWidth, int originalHeight, String newPath, String newSize, int newWidth, int newHeight) {
        ContentValues cv = new ContentValues();
        cv.put("file_id", fileId);
        cv.put("original_path", originalPath);
        cv.put("original_size", originalSize);
        cv.put("original_width", originalWidth);
        cv.put("original_height", originalHeight);
        cv.put("new_path", newPath);
        cv.put("new_size", newSize);
        cv.put("new_width", newWidth);
        cv.put("new_height", newHeight);

        insertValues(cv, "data_table");
    }


}
