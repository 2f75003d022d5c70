package com.quasaza.gokuno.majuos.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import app.billing.BillingManager;
import skin.db.task.ClearSkinsTask;
import skin.db.task.InsertSkinsTask;
import skin.db.task.LoadSkinsTask;
import app.ui.fragment.SelectionController;
import app.ui.fragment.FavoritesFragment;
import app.ui.fragment.SettingsFragment;
import app.ui.fragment.SkinsFragment;
import app.model.RemoteConfig;
import app.model.SkinList;
import app.model.skin.Skin;
import app.skins.capes.main.remote.api.RemoteCallback;
import app.skins.capes.main.remote.api.RemoteLoader;
import app.skins.capes.main.remote.api.SkinApi;

import com.capes.skins.horror.anime.girl.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import common.utils.MessageUtils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Represents the main screen of the application, with bottom navigation
 * and a toolbar. In the central part of the fragment displayed as an action
 * or a setting.
 *
 * MainActivity interacts with the FavoritesFragment using the SelectionController interface
 * and ensures that @onBackPressed () is correctly forwarded to the FavoritesFragment.
 */
public class MainActivity extends AppCompatActivity implements SelectionController {

    public Toolbar toolbar;
    public FragmentManager fragmentManager;
    public ProgressBar downloadProgress;
    public BillingManager billingClient;
    public SharedPreferences preferences;
    public BottomNavigationView navView;
    /**
     * Tags of visited fragments in visiting order. Each tag appears at most once, and the last one
     * is the active fragment.
     */
    public ArrayList<String> fragmentStack;
    public Bundle savedState;
    /**
     * Ids of favorite skins read from the database, so re-downloaded skins keep their favorite
     * mark.
     */
    public HashSet<Long> favoriteIds;
    /**
     * Whether an InsertSkinsTask of this activity is queued and not finished. A first start
     * downloads the list twice, and a list that finds the table empty or cleared while the other
     * one is still being inserted is not inserted again.
     */
    public boolean insertPending;

    /**
     * When insertion finishes, shows the saved or default fragment and hides the progress bar,
     * whether or not anything was inserted.
     */
    public InsertSkinsTask.OnSkinsInsertedListener insertListener = new InsertSkinsTask.OnSkinsInsertedListener() {
        @Override
        public void onSkinsInserted(boolean inserted) {
            insertPending = false;
            restoreFragment();
            downloadProgress.setVisibility(View.INVISIBLE);
        }
    };

    public RemoteLoader.SkinListListener skinListener = this::onSkinListLoaded;
    public RemoteLoader.VersionListener versionListener = this::onVersionLoaded;

    /**
     * Launch this Activity
     *
     * @param context context used to start the activity
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    public void onAttachFragment(Fragment fragment) {

        if (fragment instanceof FavoritesFragment) {
            ((FavoritesFragment) fragment).selectionController = this;
            if (toolbar != null)
                toolbar.setNavigationOnClickListener(v -> ((FavoritesFragment) fragment).handleBackPress());
        } else if (toolbar != null) {
            toolbar.setNavigationIcon(null);
        }
    }

    public final void setSkinCount(int size) {
        // The count goes onto this activity's own intent under the size key, not into preferences.
        getIntent().putExtra("skinsbi.intent.key.size.db", size);
    }

    @Override
    public void setSelectionMode(boolean selectionMode) {
        if (selectionMode) {
            toolbar.setNavigationIcon(R.drawable.ic_back_button);
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    @Override
    public void onBackRequested() {
        popFragment();
    }

    @Override
    public void onBackPressed() {
        boolean found = false;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FavoritesFragment) {
                ((FavoritesFragment) fragment).handleBackPress();
                found = true;
            }
        }
        if (!found) {
            popFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.savedState = savedInstanceState;
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        // Fragments restored on recreation were attached in super.onCreate, before the toolbar.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            onAttachFragment(fragment);
        }
        navView = findViewById(R.id.nav_view);

        // The progress bar is displayed during the skins download,
        // so it starts invisible.
        downloadProgress = findViewById(R.id.progress_download_skin);
        downloadProgress.setVisibility(View.INVISIBLE);

        // These values are used in many methods of this class.
        fragmentManager = getSupportFragmentManager();
        preferences = getSharedPreferences("skinsbi.shared.preference.value", MODE_PRIVATE);
        // "0.9" is the default that means no version is stored yet. A non-numeric stored value
        // makes Double.valueOf throw.
        double version = Double.valueOf(preferences.getString("skinsbi.shared.preference.version.update.skins", "0.9"));

        billingClient = new BillingManager(this);
        fragmentStack = new ArrayList<>();
        favoriteIds = new HashSet<>();

        // load skins from database to cache favorite
        new LoadSkinsTask(this, list -> {
            if (list.size() > 0) {
                for (Skin skin : list) {
                    if (skin.isFavorite()) {
                        favoriteIds.add(skin.id);
                    }
                }
            }
        }).execute();

        if (MessageUtils.hasInternetConnection(this)) {
            // The exact comparison holds because both values come from the same "0.9" literal. The
            // version request below runs in both cases.
            if (version == 0.9) {
                // No stored version yet: download the skins
                downloadSkins();
            }
            // Request of the server for remote version
            new RemoteLoader("https://content.example/files/capes/1/ver2noads/", versionListener).load();
        } else {
            MessageUtils.showSnackbar(this, navView, getResources().getString(R.string.not_internet_connection));
            // In restricted network mode, the application data from
            // the last active session is used.
            if (savedInstanceState != null) {
                // No tag is saved while the stack was empty: the skins fragment is shown then.
                String tag = savedInstanceState.getString("skinsbi.instance.state.tag.fragment", "SkinFragment");
                pushFragment(tag);
                showFragment(tag);
            } else {
                String tag = "SkinFragment";
                pushFragment(tag);
                showFragment(tag);
            }
        }

        navView.setItemIconTintList(null);
        // Each tab moves its tag to the end of the stack before showing it; unknown items return
        // false.
        navView.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.navigation_favorites:
                    String tagFavorite = "FavoriteFragment";
                    pushFragment(tagFavorite);
                    showFragment(tagFavorite);
                    return true;
                case R.id.navigation_settings:
                    String tagSettings = "SettingsFragment";
                    pushFragment(tagSettings);
                    showFragment(tagSettings);
                    return true;
                case R.id.navigation_skins:
                    String tagSkins = "SkinFragment";
                    pushFragment(tagSkins);
                    showFragment(tagSkins);
                    return true;
            }
            return false;
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the tag of the active fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (fragmentStack.size() > 0) {
            // Only the top tag is saved, so the rest of the stack is lost on recreation.
            String tag = fragmentStack.get(fragmentStack.size() - 1);
            outState.putString("skinsbi.instance.state.tag.fragment", tag);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Removes the active fragment from the stack and shows the previous one,
     * checking its bottom bar item. Finishes the activity when the stack is empty.
     */
    public void popFragment() {
        toolbar.setNavigationIcon(null);
        // Example: [Skin, Settings] pops to [Skin], shows it and checks item 0. Popping the last
        // tag finishes the activity.
        if (fragmentStack.size() > 0) {
            fragmentStack.remove(fragmentStack.size() - 1);
        }
        if (fragmentStack.size() > 0) {
            int i = fragmentStack.size() - 1;
            showFragment(fragmentStack.get(i));

            Menu menu = navView.getMenu();
            // Menu order is taken as skins, favorites, settings; any other tag checks item 0.
            switch (fragmentStack.get(i)) {
                case "FavoriteFragment":
                    menu.getItem(1).setChecked(true);
                    break;
                case "SettingsFragment":
                    menu.getItem(2).setChecked(true);
                    break;
                default:
                    menu.getItem(0).setChecked(true);
                    break;
            }
        } else {
            finish();
        }
    }

    /**
     * Downloads the skin list from the server;
     * the result is passed to onSkinListLoaded.
     */
    public final void downloadSkins() {
        // Hidden again only by the insert listener or the database load callbacks.
        downloadProgress.setVisibility(View.VISIBLE);
        RemoteLoader remoteLoader = new RemoteLoader("https://content.example/files/capes/1/ver2noads/", skinListener);
        try {
            Retrofit.Builder builder = new Retrofit.Builder();
            // The base URL comes from the loader, and the result goes to a RemoteCallback built on
            // that same loader, which carries skinListener.
            builder.baseUrl(remoteLoader.url);
            builder.addConverterFactory(GsonConverterFactory.create(new Gson()));
            builder.build().create(SkinApi.class).getSkins().enqueue(new RemoteCallback(remoteLoader));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the fragment saved in the instance state,
     * or the skins fragment if there is none.
     */
    public final void restoreFragment() {

        // savedState is the Bundle from onCreate; its saved tag, if any, wins over the skins default.
        if (savedState != null) {
            String tag = savedState.getString("skinsbi.instance.state.tag.fragment", "SkinFragment");
            pushFragment(tag);
            showFragment(tag);
        } else {
            String tag = "SkinFragment";
            pushFragment(tag);
            showFragment(tag);
        }
    }

    /**
     * Fragment switching.
     *
     * @param fragmentTag tag value for selected fragment.
     */
    public final void showFragment(String fragmentTag) {

        // A fragment is looked up by tag and reused when found; only a new one gets the extra
        // addToBackStack(fragmentTag) call. Unknown tags change nothing.
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);

        switch (fragmentTag) {
            case "SkinFragment": {
                if (fragment != null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_container, fragment, fragmentTag);
                    transaction.commit();
                } else {
                    SkinsFragment skinsFragment = new SkinsFragment();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_container, skinsFragment, fragmentTag);
                    transaction.addToBackStack(fragmentTag);
                    transaction.commit();
                }
                break;
            }

            case "FavoriteFragment": {
                if (fragment != null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_container, fragment, fragmentTag);
                    transaction.commit();
                } else {
                    FavoritesFragment favoritesFragment = new FavoritesFragment();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_container, favoritesFragment, fragmentTag);
                    transaction.addToBackStack(fragmentTag);
                    transaction.commit();
                }
                break;
            }

            case "SettingsFragment": {
                if (fragment != null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_container, fragment, fragmentTag);
                    transaction.commit();
                } else {
                    SettingsFragment settingsFragment = new SettingsFragment();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_container, settingsFragment, fragmentTag);
                    transaction.addToBackStack(fragmentTag);
                    transaction.commit();
                }
                break;
            }
        }
    }

    /**
     * When switching a fragment, is added active fragment to the ArrayList,
     * which keeps a sequence of activated fragments.
     * If a fragment has already been added earlier, it is moved
     * to the end of the sequence.
     *
     * @param fragmentTag tag value of active fragment
     */
    public final void pushFragment(String fragmentTag) {
        // Example: [Skin, Favorite, Settings] plus Favorite gives [Skin, Settings, Favorite]. Tags
        // are unique, so the loop removes at most one entry.
        if (fragmentStack.size() > 0) {
            for (int i = 0; i < fragmentStack.size(); i++) {
                if (fragmentStack.get(i).equals(fragmentTag)) {
                    fragmentStack.remove(i);
                }
            }
            fragmentStack.add(fragmentTag);
        } else {
            fragmentStack.add(fragmentTag);
        }
    }

    /**
     * Called when an update is being done.
     * Adds a favorite mark for already added skins to write to the database.
     * @param skinList skins downloaded from the server
     */
    public final void onSkinListLoaded(SkinList skinList) {
        // Above 1.0, the table is cleared and refilled with favorites marked again. At or below
        // 1.0, the list is inserted only into an empty table. For example, "1.2" refills, while
        // "0.9" or "1.0" does not.
        double version = Double.valueOf(preferences.getString("skinsbi.shared.preference.version.update.skins", "0.9"));
        ArrayList<Skin> finalList = new ArrayList<>();

        if (version > 1.0) {
            // A null skins list counts as an empty download.
            if (skinList.skins != null) {
                for (Skin skin : skinList.skins) {
                    if (favoriteIds.contains(skin.id)) {
                        skin.setFavorite(true);
                    }
                    finalList.add(skin);
                }
            }
            // An empty download clears nothing and shows the existing rows.
            if (finalList.size() > 0) {
                // Insertion waits for the clear callback and is skipped when that callback reports
                // false or the other list of a first start is still being inserted.
                new ClearSkinsTask(this, cleared -> {
                    if (cleared && !insertPending) {
                        insertPending = true;
                        new InsertSkinsTask(this, finalList, insertListener).execute();
                    }
                }).execute();
            } else {
                new LoadSkinsTask(this, list -> {
                    setSkinCount(list.size());
                    restoreFragment();
                    downloadProgress.setVisibility(View.INVISIBLE);
                }).execute();
            }
            // The count is the downloaded size, set before the insert finishes.
            setSkinCount(finalList.size());

        } else {
            ArrayList<Skin> skins = skinList.skins;

            // insert new skin after first start
            // or display existing skins from the database.
            new LoadSkinsTask(this, list -> {
                // A null skins list keeps the existing rows and shows them.
                if (list.size() == 0 && skins != null) {
                    if (insertPending) {
                        return;
                    }
                    insertPending = true;
                    new InsertSkinsTask(this, skins, insertListener).execute();
                    setSkinCount(skins.size());
                } else {
                    setSkinCount(list.size());
                    restoreFragment();
                    downloadProgress.setVisibility(View.INVISIBLE);
                }
            }).execute();
        }
    }

    /**
     * Updates the version in the shared preferences.
     * @param remoteConfig remote configuration with the current version
     */
    public final void onVersionLoaded(RemoteConfig remoteConfig) {

        double local = Double.valueOf(preferences.getString("skinsbi.shared.preference.version.update.skins", "0.9"));
        // Both strings go through Double.valueOf, so "1.10" compares as 1.1, below "1.2".
        double remote = Double.valueOf(remoteConfig.version);

        // An equal or lower remote version reuses the database; only a higher one downloads.
        if (local < remote) {
            downloadSkins();
        } else {
            // if there is no update, show the skins from the database
            ArrayList<Skin> skins = null;
            new LoadSkinsTask(this, list -> {
                if (list.size() == 0 && skins != null) {
                    new InsertSkinsTask(this, skins, insertListener).execute();
                    setSkinCount(skins.size());
                } else {
                    setSkinCount(list.size());
                    restoreFragment();
                    downloadProgress.setVisibility(View.INVISIBLE);
                }
            }).execute();
        }

        // update stored version
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("skinsbi.shared.preference.version.update.skins", remoteConfig.version);
        editor.apply();
    }
}
