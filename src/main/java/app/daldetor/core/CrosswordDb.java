/*
 * Wraps one SQLite crossword database behind a shared instance: getInstance builds it on first use
 * and returns it afterwards, and a call with two nulls closes and drops it. Words are read from
 * table tcross, while game state lives in tables param and ij. Methods that return a Cursor leave
 * closing it to the caller.
 */
package app.daldetor.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import database.DatabaseHelper;

public class CrosswordDb extends DatabaseHelper {
    /**
     * Shared between getInstance calls and reset to null only by the two-null call.
     */
    private static CrosswordDb instance = null;

    /**
     * Kept so that deleteDb removes the same file this helper opened.
     */
    private final String databaseName;

    public CrosswordDb(Context context, String dbName) {
        super(context, dbName, null, 109);
        this.databaseName = dbName;
    }

    /**
     * The application context is stored so the shared helper does not keep an activity alive. Once
     * an instance exists, databaseName is ignored and the same instance comes back; with a null
     * context and no instance yet, this returns null.
     */
    public static CrosswordDb getInstance(Context context, String databaseName) {
        if (context == null && databaseName == null) {
            instance.close();
            instance = null;
            return null;
        }
        if (instance == null && context != null) {
            instance = new CrosswordDb(context.getApplicationContext(), databaseName);
        }

        return instance;
    }

    /**
     * A null where clause removes every row of ij.
     */
    public void clearIj() {
        getWritableDatabase().delete("ij", null, null);
    }

    public void deleteDb( Context context) {
        context.deleteDatabase(databaseName);
    }

    /**
     * Reads only the first row of param and closes its own cursor; an empty table yields 0.
     */
    public int getStart(){
        int result = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("param", new String[]{"start"}, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Columns come back in the order slowo, dl, znachenie; the cursor is empty when no row has
     * that _id.
     */
    public Cursor getWord( int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT slowo, dl, znachenie FROM tcross WHERE _id=?";
        String[] args = new String[]{String.valueOf(id)};
        return db.rawQuery(query, args);
    }

    /**
     * The args fill the ? placeholders in order and may be null when the query has none.
     */
    public Cursor runQuery( String query, String[] args){
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery(query, args);
    }

    public Cursor getIjRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Readers take columns by position, 0 for busy_i through 11 for is_j; ij_ky is not
        // selected.
        String query = "select  busy_i, s_begin_i, s_dl_i, s_id_i, wan_stroka_i, busy_j, s_begin_j, s_dl_j, s_id_j, wan_stroka_j, is_i, is_j from ij";
        return db.rawQuery(query, null);
    }

    /**
     * The list must hold at least 13 values, with index 0 going to ij_ky and 1 to 12 following the
     * column order below; a shorter list throws IndexOutOfBoundsException, and extra entries are
     * ignored.
     */
    public void insertIj(ArrayList<String> row) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("ij_ky", row.get(0));
        cv.put("busy_i", row.get(1));
        cv.put("s_begin_i", row.get(2));
        cv.put("s_dl_i", row.get(3));
        cv.put("s_id_i", row.get(4));
        cv.put("wan_stroka_i", row.get(5));
        cv.put("busy_j", row.get(6));
        cv.put("s_begin_j", row.get(7));
        cv.put("s_dl_j", row.get(8));
        cv.put("s_id_j", row.get(9));
        cv.put("wan_stroka_j", row.get(10));
        cv.put("is_i", row.get(11));
        cv.put("is_j", row.get(12));
        db.insert("ij", null, cv);
    }

    public void setFlag( String param){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("flag", param);
        // With no where clause, every row of tcross gets this flag.
        db.update("tcross", cv, null, null);
    }

    public void setFlagWhere( String flag, String where, String param){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("flag", flag);
        // The where text needs exactly one ?, because a single argument is bound; for example
        // "_id=?" with "7" flags only row 7.
        db.update("tcross", cv, where, new String[] { param });
    }

    public void setStart(String param) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("start", param);
        // This only changes existing rows, so if param is empty nothing is stored and getStart
        // keeps returning 0.
        db.update("param", cv, null, null);
    }
}
