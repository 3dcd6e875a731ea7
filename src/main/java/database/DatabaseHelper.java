/*
 * Runs only for a new database file: SQLiteOpenHelper calls onCreate, which reads the matching
 * asset script in one piece and executes it statement by statement. Later opens with the same
 * version skip it.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Creates a crossword database the first time it is opened, from the SQL script in assets named
 * after it: enkros.sql for enkros.sqlite. Statements in the script end with a semicolon.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private final Context context;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only the extension changes, so "eskros.sqlite" looks for "eskros.sql".
        String script = getDatabaseName().replace(".sqlite", ".sql");
        try (InputStream in = context.getAssets().open(script)) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // script as one token.
            String sql = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            for (String statement : sql.split(";")) {
                // Skips pieces that hold only whitespace, such as the newline after the last
                // semicolon.
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
        } catch (IOException e) {
            // Turns a missing or unreadable script into an unchecked failure, since onCreate
            // cannot throw IOException.
            throw new IllegalStateException("Cannot read " + script, e);
        }
    }

    /**
     * Only one version of the databases exists, so there is nothing to upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
