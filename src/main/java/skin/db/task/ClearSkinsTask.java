/*
 * Deletes every row of the skins table on a background thread and passes true or false to an
 * optional listener on the main thread.
 */
package skin.db.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import skin.db.SkinDatabaseHelper;

public class ClearSkinsTask extends AsyncTask<Void, Void, Boolean> {

    public interface OnSkinsClearedListener {

        void onSkinsCleared(Boolean cleared);
    }

    @SuppressLint("StaticFieldLeak")
    public Context context;
    public OnSkinsClearedListener listener;

    public ClearSkinsTask(Context context, OnSkinsClearedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        boolean isCleared;
        SkinDatabaseHelper skinDatabaseHelper = new SkinDatabaseHelper(context);
        try {
            SQLiteDatabase db  = skinDatabaseHelper.getWritableDatabase();
            // A null where clause deletes all rows.
            db.delete(SkinDatabaseHelper.SKINTABLE, null, null);
            skinDatabaseHelper.close();
            db.close();
            isCleared = true;
        } catch (Exception e) {
            // A failure is reported as false rather than thrown, and the listener still receives
            // it.
            isCleared = false;
            e.printStackTrace();
            // a failed write still releases the database
            skinDatabaseHelper.close();
        }
        return isCleared;
    }

    @Override
    public void onPostExecute(Boolean cleared) {
        super.onPostExecute(cleared);
        // With a null listener the result is discarded.
        if (listener != null)
            listener.onSkinsCleared(cleared);
    }
}
