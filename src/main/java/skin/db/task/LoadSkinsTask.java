/*
 * Reads every row of the skins table on a background thread and passes the full list, favorite or
 * not, to the listener on the main thread. FavoritesFragment filters that list for favorites
 * itself.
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

public class LoadSkinsTask extends AsyncTask<Void, Void, ArrayList<Skin>> {

    public interface OnSkinsLoadedListener {

        void onSkinsLoaded(ArrayList<Skin> skins);
    }

    @SuppressLint("StaticFieldLeak")
    public Context context;
    public OnSkinsLoadedListener listener;

    public LoadSkinsTask(Context context, OnSkinsLoadedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ArrayList<Skin> doInBackground(Void... params) {
        SkinDatabaseHelper skinDatabaseHelper = new SkinDatabaseHelper(context);
        SQLiteDatabase db = skinDatabaseHelper.getReadableDatabase();
 
        ArrayList<Skin> list = new ArrayList<>();
        // No WHERE or ORDER BY: every row comes back in the order SQLite returns it.
        String query = "SELECT * FROM " + SkinDatabaseHelper.SKINTABLE;
        Cursor cursor = db.rawQuery(query, null);

        // An empty table gives an empty list, not null.
        if (cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(0);
                String title = cursor.getString(1);
                String text = cursor.getString(2);
                String image = cursor.getString(3);
                String resource = cursor.getString(4);
                // The favorite column is passed to Skin as its raw int, 1 or 0.
                int favorite = cursor.getInt(5);
                Skin skin = new Skin(id, title, text, image, resource, favorite);
                list.add(skin);
            } while (cursor.moveToNext());
        }

        // The cursor is closed before the helper and database it reads from.
        cursor.close();
        skinDatabaseHelper.close();
        db.close();
        return list;
    }

    @Override
    public void onPostExecute(ArrayList<Skin> skins) {
        super.onPostExecute(skins);
        // Called without a null check, so a listener must be supplied.
        listener.onSkinsLoaded(skins);
    }
}
