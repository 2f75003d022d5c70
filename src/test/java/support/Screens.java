package support;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.recyclerview.widget.RecyclerView;

import app.model.skin.Skin;
import com.quasaza.gokuno.majuos.activity.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import skin.db.SkinDatabaseHelper;
import skin.db.task.InsertSkinsTask;

import java.util.ArrayList;
import java.util.List;

/** Shared set-up for the list and skin screen tests: database rows, network state, messages. */
public final class Screens {

    public static final String[] STORAGE =
            {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private Screens() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void online(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Stores count skins "Skin i" (ids 1..count); those whose id is in favorites are marked. */
    public static void fill(int count, String resource, long... favorites) {
        ArrayList<Skin> skins = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            int fav = 0;
            for (long f : favorites) fav |= f == i ? 1 : 0;
            skins.add(new Skin(i, "Skin " + i, "Text " + i, "img" + i, resource, fav));
        }
        boolean[] done = {false};
        new InsertSkinsTask(app(), skins, ok -> done[0] = true).execute();
        Wait.until(() -> done[0]);
    }

    /** MainActivity started offline, as the app does it, with the skin count on its intent. */
    public static MainActivity main(int count) {
        online(false);
        Intent intent = new Intent(app(), MainActivity.class).putExtra("skinsbi.intent.key.size.db", count);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Wait.settle(500);
        return activity;
    }

    /** The list's holder at this position, scrolled into view and laid out. */
    public static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Wait.until(() -> !list.isLayoutRequested() && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    public static boolean favorite(long id) {
        try (Cursor c = new SkinDatabaseHelper(app()).getReadableDatabase()
                .rawQuery("SELECT favorite FROM skinstable WHERE id=?", new String[]{String.valueOf(id)})) {
            return c.moveToFirst() && c.getInt(0) == 1;
        }
    }

    /** Whether a view of the activity shows this text (snackbars included) within a second. */
    public static boolean shows(Activity activity, String text) {
        for (int i = 0; i < 60; i++) {
            Wait.settle(16);
            if (find(activity.getWindow().getDecorView(), text)) return true;
        }
        return false;
    }

    private static boolean find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The favourite flags of the skins, in their order. */
    public static List<Boolean> favourites(List<Skin> skins) {
        List<Boolean> out = new ArrayList<>();
        for (Skin skin : skins) out.add(skin.favorite);
        return out;
    }
}
