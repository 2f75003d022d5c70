/*
 * Gathers the static helpers the skin screens use: a connectivity check, a long Snackbar, reading
 * a raw resource as text, and the download, install, share and favorite actions on a Skin.
 * Download and install both run SaveSkinTask, which copies the skin's resource URL into the public
 * Downloads folder on a background thread. Back on the main thread it either shows a Snackbar with
 * the outcome or, for install, opens a chooser for the saved PNG. A favorite change updates the
 * Skin in memory first and then hands it to UpdateFavoriteTask to be stored.
 */
package common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import com.capes.skins.horror.anime.girl.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.model.skin.Skin;
import skin.db.task.UpdateFavoriteTask;

/**
 * Static helpers for network state, snackbars, raw texts and the skin actions.
 */
public final class MessageUtils {

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private MessageUtils() {
    }

    /**
     * Whether a network is connected.
     */
    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that case counts as
        // offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The context is not used; the Snackbar finds its parent from view.
     */
    public static void showSnackbar(Context context, View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }

    /**
     * The whole raw resource as UTF-8 text, or "" if it cannot be read.
     */
    public static String readRawText(Context context, int rawId) {
        // The try-with-resources closes the raw stream even when copying fails, and an IOException
        // yields an empty string instead of propagating.
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Saves the skin file in Downloads and reports the result on the view.
     */
    public static void downloadSkin(Context context, Skin skin, View view) {
        // The task runs asynchronously, so this returns before the file is saved.
        new SaveSkinTask(context, skin, view, false).execute();
    }

    /**
     * Saves the skin file in Downloads, then offers the apps that can open it.
     */
    public static void installSkin(Context context, Skin skin, View view) {
        new SaveSkinTask(context, skin, view, true).execute();
    }

    public static void shareSkin(Context context, Skin skin) {
        // Shares the resource URL as plain text with the title as subject, through a chooser
        // titled from R.string.share_with.
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, skin.getTitle())
                .putExtra(Intent.EXTRA_TEXT, skin.getResource());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_with)));
    }

    /**
     * Sets the flag on the skin (1 is favorite) and writes it to the database.
     */
    public static void updateFavorite(Context context, Skin skin, int favorite) {
        // Any value other than 1 clears the flag, so 0 and 2 both mean not favorite; the in-memory
        // change is immediate while the database write runs in the task.
        skin.setFavorite(favorite == 1);
        new UpdateFavoriteTask(context, null).execute(skin);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1; writing only n bytes keeps a short last
        // read from writing leftover buffer bytes.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Fetches the skin's resource URL into Downloads, named after the last path segment of the
     * URL. install opens the saved file afterwards instead of reporting it.
     */
    private static class SaveSkinTask extends AsyncTask<Void, Void, File> {

        /**
         * The context and view are held until onPostExecute, which needs them for the chooser and
         * the Snackbar.
         */
        @SuppressLint("StaticFieldLeak")
        public Context context;
        public Skin skin;
        public View view;
        public boolean install;

        SaveSkinTask(Context context, Skin skin, View view, boolean install) {
            this.context = context;
            this.skin = skin;
            this.view = view;
            this.install = install;
        }

        @Override
        public File doInBackground(Void... params) {
            try {
                // For a URL ending in /a/b.png the name is b.png; a URL with no path segment falls
                // back to the id, e.g. 7.png. An existing file of that name is overwritten.
                String name = Uri.parse(skin.getResource()).getLastPathSegment();
                if (name == null) {
                    name = skin.getId() + ".png";
                }
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // The result of mkdirs is ignored; if the folder is missing, opening the output
                // stream throws and the task returns null.
                dir.mkdirs();
                File file = new File(dir, name);
                HttpURLConnection connection =
                        (HttpURLConnection) new URL(skin.getResource()).openConnection();
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(file)) {
                    copy(in, out);
                } finally {
                    // Disconnects after both streams are closed, whether or not copying succeeded.
                    connection.disconnect();
                }
                return file;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(File file) {
            super.onPostExecute(file);
            // The message is set from the result here, and only the install branch can change it
            // afterwards.
            int message = file == null ? R.string.skin_save_failed : R.string.skin_saved;
            if (file != null && install) {
                try {
                    // The authority must match the app's declared FileProvider, or getUriForFile
                    // throws and the catch below reports a failed save.
                    Uri uri = FileProvider.getUriForFile(
                            context, "com.capes.skins.horror.anime.girl.fileprovider", file);
                    Intent intent = new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(uri, "image/png")
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(
                            Intent.createChooser(intent, context.getString(R.string.install_with)));
                    // Returning here means a successful install shows no Snackbar.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    message = R.string.skin_save_failed;
                }
            }
            showSnackbar(context, view, context.getString(message));
        }
    }
}
