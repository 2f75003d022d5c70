/*
 * For each skin in the given list that is selected, sets its favorite flag to states[0] both on
 * the object and in its row, and returns those skins to the listener on the main thread.
 * FavoritesFragment passes false and then removes the returned skins from its list.
 */
package skin.db.task;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import skin.db.SkinDatabaseHelper;
import app.model.skin.Skin;

public class UpdateFavoritesTask extends AsyncTask<Boolean, Void, ArrayList<Skin>> {

    public interface OnFavoritesUpdatedListener {

        void onFavoritesUpdated(ArrayList<Skin> updatedSkins);
    }

    @SuppressLint("StaticFieldLeak")
    public Context context;
    public OnFavoritesUpdatedListener listener;
    public List<Skin> favorites;

    public UpdateFavoritesTask(
            Context context,
            List<Skin> favorites,
            OnFavoritesUpdatedListener listener) {

        this.context = context;
        this.listener = listener;
        this.favorites = favorites;
    }

    @Override
    public ArrayList<Skin> doInBackground(Boolean... states) {
        SkinDatabaseHelper skinDatabaseHelper = new SkinDatabaseHelper(context);
        SQLiteDatabase db = skinDatabaseHelper.getWritableDatabase();

        ArrayList<Skin> skins = new ArrayList<>();
        for (Skin skin : favorites) {
            // Unselected skins are skipped and left untouched in both memory and the database.
            if (skin.isSelected()) {

                // The in-memory Skin changes as well as the row, so the caller's objects show the
                // new flag.
                skin.setFavorite(states[0]);
                int isFavorite = skin.isFavorite() ? 1 : 0;

                ContentValues values = new ContentValues();
                values.put(SkinDatabaseHelper.FAVORITE, isFavorite);

                // Rows are matched by id, bound as an argument.
                String whereClause = SkinDatabaseHelper.ID + " =?";
                String[] whereArgs = {
                        String.valueOf(skin.getId())};
                db.update(SkinDatabaseHelper.SKINTABLE, values, whereClause, whereArgs);

                // The returned list holds the same objects that were passed in, which lets the
                // caller match them with removeAll.
                skins.add(skin);
            }
        }

        skinDatabaseHelper.close();
        db.close();

        return skins;
    }

    @Override
    public void onPostExecute(ArrayList<Skin> updatedSkins) {
        super.onPostExecute(updatedSkins);
        // Called without a null check, so a listener must be supplied.
        listener.onFavoritesUpdated(updatedSkins);
    }
}
