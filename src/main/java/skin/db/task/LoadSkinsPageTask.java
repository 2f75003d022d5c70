/*
 * Reads a window of rows from the skins table on a background thread and hands the list to the
 * listener on the main thread. The caller must pass two Integers to execute: the row limit first,
 * then the number of rows to skip.
 */
package skin.db.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;

import skin.db.SkinDatabaseHelper;
import app.model.skin.Skin;

public class LoadSkinsPageTask extends AsyncTask<Integer, Void, ArrayList<Skin>> {

    public interface OnSkinsPageLoadedListener {

        void onSkinsPageLoaded(ArrayList<Skin> skins);
    }

    @SuppressLint("StaticFieldLeak")
    public Context context;
    public OnSkinsPageLoadedListener listener;

    public LoadSkinsPageTask(Context context, OnSkinsPageLoadedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ArrayList<Skin> doInBackground(Integer... params) {
        SkinDatabaseHelper skinDatabaseHelper = new SkinDatabaseHelper(context);
        SQLiteDatabase db = skinDatabaseHelper.getReadableDatabase();

        // Example: execute(20, 40) yields LIMIT 20 OFFSET 40, which returns at most the 41st to
        // 60th rows.
        int limit = params[0];
        int skip = params[1];

        ArrayList<Skin> skins = new ArrayList<>();
        // There is no ORDER BY, so pages follow whatever row order SQLite returns.
        String query = "SELECT * FROM " + SkinDatabaseHelper.SKINTABLE + " LIMIT " + limit + " OFFSET " + skip +" ";
        Cursor cursor = db.rawQuery(query, null);

        // An empty result gives an empty list, not null.
        if (cursor.moveToFirst()) {
            do {
                // Columns are read by position, matching the CREATE order: id, title, text, image,
                // resource, favorite.
                Skin skin = new Skin(
                        cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getInt(5));
                skins.add(skin);
            } while (cursor.moveToNext());
        }

        cursor.close();
        skinDatabaseHelper.close();
        db.close();
        return skins;
    }

    @Override
    public void onPostExecute(ArrayList<Skin> skins) {
        super.onPostExecute(skins);
        // Called without a null check, so a listener must be supplied.
        listener.onSkinsPageLoaded(skins);
    }
}
