/*
 * Writes the favorite flag of one skin, passed as params[0], into the row with that skin's id, on
 * a background thread. Other columns are left unchanged. The listener, if set, receives true when
 * no exception occurred.
 */
package skin.db.task;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import skin.db.SkinDatabaseHelper;
import app.model.skin.Skin;

public class UpdateFavoriteTask extends AsyncTask<Skin, Void, Boolean> {

    public interface OnFavoriteUpdatedListener {

        void onFavoriteUpdated(Boolean updated);
    }

    @SuppressLint("StaticFieldLeak")
    public Context context;
    public OnFavoriteUpdatedListener listener;

    public UpdateFavoriteTask(Context context, OnFavoriteUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(Skin... params) {
        boolean isUpdated;
        SkinDatabaseHelper skinDatabaseHelper = new SkinDatabaseHelper(context);
        try {
            SQLiteDatabase db = skinDatabaseHelper.getWritableDatabase();

            Skin skin = params[0];
            // The boolean is turned into the 1 or 0 the INTEGER column stores.
            int isFavorite = skin.isFavorite() ? 1 : 0;

            ContentValues values = new ContentValues();
            values.put(SkinDatabaseHelper.FAVORITE, isFavorite);

            // The id is bound as an argument rather than written into the SQL text.
            String whereClause = SkinDatabaseHelper.ID + " =?";
            String[] whereArgs = {
                    String.valueOf(skin.getId())};
            // The count of changed rows is not read, so an id with no matching row still returns
            // true.
            db.update(SkinDatabaseHelper.SKINTABLE, values, whereClause, whereArgs);

            skinDatabaseHelper.close();
            db.close();
            isUpdated = true;
        } catch (Exception e) {
            isUpdated = false;
            e.printStackTrace();
            // a failed write still releases the database
            skinDatabaseHelper.close();
        }
        return isUpdated;
    }

    @Override
    public void onPostExecute(Boolean updated) {
        super.onPostExecute(updated);
        // With a null listener the result is discarded.
        if (listener != null)
            listener.onFavoriteUpdated(updated);
    }
}
