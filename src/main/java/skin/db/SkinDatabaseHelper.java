/*
 * Defines the one skins table and its column names for the task classes. The load tasks read
 * cursor columns by index 0 to 5, which relies on the column order in the CREATE statement. On any
 * version change, up or down, the table is dropped and recreated empty, so stored skins and
 * favorite flags are lost.
 */
package skin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SkinDatabaseHelper extends SQLiteOpenHelper {

    public static final String DBNAME = "skinsbidata.db";
    /**
     * Raising this value makes onUpgrade run on existing installs, which empties the table.
     */
    public static final int DBVERSION = 1;

    public static final String SKINTABLE = "skinstable";

    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String TEXT = "text";
    public static final String IMAGE = "image";
    public static final String RESOURCE = "resource";
    /**
     * Stored as an INTEGER column; the tasks write 1 or 0 (or a boolean that SQLite keeps as 1 or
     * 0).
     */
    public static final String FAVORITE = "favorite";

    /**
     * Same order as the CREATE statement, which matches the cursor indexes used by the load tasks.
     */
    public static final String[] TABLECOLUMNS = {ID, TITLE, TEXT, IMAGE, RESOURCE, FAVORITE};

    public SkinDatabaseHelper(Context context) {
        super(context, DBNAME, null, DBVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // AUTOINCREMENT ids are never reused after a delete; the update tasks find rows by this
        // id.
        String createTableQuery = "CREATE TABLE " + SKINTABLE + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TITLE + " TEXT NOT NULL, "
                + TEXT + " TEXT NOT NULL, "
                + IMAGE + " TEXT NOT NULL, "
                + RESOURCE +" TEXT NOT NULL, "
                + FAVORITE + " INTEGER NOT NULL"
                + ");";

        db.execSQL(createTableQuery);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Overridden because SQLiteOpenHelper throws on a downgrade by default; here the table is
        // dropped and rebuilt instead.
        String dropTableQuery = "DROP TABLE IF EXISTS " + SKINTABLE;
        db.execSQL(dropTableQuery);

        String createTableQuery = "CREATE TABLE " + SKINTABLE + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TITLE + " TEXT NOT NULL, "
                + TEXT + " TEXT NOT NULL, "
                + IMAGE + " TEXT NOT NULL, "
                + RESOURCE +" TEXT NOT NULL, "
                + FAVORITE + " INTEGER NOT NULL"
                + ");";

        db.execSQL(createTableQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Any upgrade discards all rows rather than migrating them.
        String dropTableQuery = "DROP TABLE IF EXISTS " + SKINTABLE;
        db.execSQL(dropTableQuery);

        String createTableQuery = "CREATE TABLE " + SKINTABLE + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TITLE + " TEXT NOT NULL, "
                + TEXT + " TEXT NOT NULL, "
                + IMAGE + " TEXT NOT NULL, "
                + RESOURCE +" TEXT NOT NULL, "
                + FAVORITE + " INTEGER NOT NULL"
                + ");";

        db.execSQL(createTableQuery);
    }
}
