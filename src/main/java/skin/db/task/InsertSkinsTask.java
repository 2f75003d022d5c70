/*
 * Writes each given skin as a new row on a background thread and reports success to the listener
 * on the main thread. The id is never written, so the database assigns a new one, and inserting
 * the same list twice creates duplicate rows.
 */
package skin.db.task;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;

import skin.db.SkinDatabaseHelper;
import app.model.skin.Skin;

public class InsertSkinsTask extends AsyncTask<Void, Void, Boolean> {

    public interface OnSkinsInsertedListener {

        void onSkinsInserted(boolean isInserted);
    }

    @SuppressLint("StaticFieldLeak")
    public Context context;
    public ArrayList<Skin> skins;
    public OnSkinsInsertedListener listener;

    public InsertSkinsTask(
            Context context, ArrayList<Skin> skins, OnSkinsInsertedListener listener) {
        this.context = context;
        this.skins = skins;
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        boolean isInserted;
        SkinDatabaseHelper skinDatabaseHelper = new SkinDatabaseHelper(context);
        try {
            // No transaction wraps the loop: if an exception stops it, the rows already inserted
            // stay and the result is false. SQLiteDatabase.insert returns -1 instead of throwing
            // when a row fails, so such a row does not change the result.
            SQLiteDatabase db = skinDatabaseHelper.getWritableDatabase();

            // inserting data
            for (Skin skin : skins) {
                ContentValues values = new ContentValues();
                values.put(SkinDatabaseHelper.TITLE, skin.getTitle());
                values.put(SkinDatabaseHelper.TEXT, skin.getText());
                values.put(SkinDatabaseHelper.IMAGE, skin.getImage());
                values.put(SkinDatabaseHelper.RESOURCE, skin.getResource());
                // A boolean value, stored in the INTEGER favorite column.
                values.put(SkinDatabaseHelper.FAVORITE, skin.isFavorite());
                db.insert(SkinDatabaseHelper.SKINTABLE, null, values);
            }

            skinDatabaseHelper.close();
            db.close();
            isInserted = true;
        } catch (Exception e) {
            isInserted = false;
            e.printStackTrace();
            // a failed write still releases the database
            skinDatabaseHelper.close();
        }
        return isInserted;
    }

    @Override
    public void onPostExecute(Boolean inserted) {
        super.onPostExecute(inserted);
        // Called without a null check, so a listener must be supplied.
        listener.onSkinsInserted(inserted);
    }
}
