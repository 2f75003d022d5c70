/*
 * Starts MainActivity either offline or against a local server that serve builds per test, and
 * checks what lands in the skin table, the stored version, the SIZE extra and which tagged
 * fragment is visible. serve answers config.json with a version and every other path with a skin
 * list. Rows are inserted and read by calling the database tasks' doInBackground directly on the
 * test thread. A served version equal to the stored one fetches no list; a higher one refills the
 * table and keeps favourite flags by id. The last tests walk the tab history with back and restore
 * the active tab after recreation.
 */
package com.quasaza.gokuno.majuos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.capes.skins.horror.anime.girl.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.SkinList;
import app.model.skin.Skin;
import app.ui.fragment.FavoritesFragment;
import app.ui.fragment.SkinsFragment;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import skin.db.task.InsertSkinsTask;
import skin.db.task.LoadSkinsTask;
import support.Screens;
import support.Wait;

/** Skin download and store, and the tabs and back, in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Preference key under which the applied skin version is kept.
     */
    private static final String VERSION = "skinsbi.shared.preference.version.update.skins";
    /**
     * Intent extra in which the activity records how many skins it holds.
     */
    private static final String SIZE = "skinsbi.intent.key.size.db";

    private Application app;
    /**
     * Only serve creates this, so it stays null in offline tests, and tearDown checks for that
     * before shutdown.
     */
    private MockWebServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Wait.fresh();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("skins.url");
        if (server != null) server.shutdown();
    }

    @Test
    public void firstStartDownloadsInsertsOnceCountsAndStoresVersion() {
        serve("1.0", "A", "B");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = controller.get();
        // The first download's list and the one that the version answer downloads again are handed
        // on together, so that each finds the table empty before either is inserted.
        List<SkinList> lists = new ArrayList<>();
        // Set before setup so that neither list is applied as it arrives; when the second arrives,
        // both are applied in arrival order.
        activity.skinListener = list -> {
            lists.add(list);
            if (lists.size() == 2) lists.forEach(activity::onSkinListLoaded);
        };
        controller.setup();
        Wait.until(() -> lists.size() == 2 && shown(activity, "SkinFragment"));
        // Lets the inserts finish; the table must then hold A and B once each, the count extra
        // must be 2 and version 1.0 must be stored.
        Wait.settle(300);

        assertEquals(Arrays.asList("A", "B"), titles(rows()));
        assertEquals(2, activity.getIntent().getIntExtra(SIZE, 0));
        assertEquals("1.0", prefs().getString(VERSION, null));
    }

    @Test
    public void higherVersionAboveOneRefillsAndKeepsFavouritesById() {
        prefs().edit().putString(VERSION, "1.1").commit();
        // Stored 1.1 against served 1.2: the three new titles replace the rows, id 2 stays a
        // favourite, and the new id 3 is not one.
        insert(skin(1, "A", false), skin(2, "B", true));
        serve("1.2", "A2", "B2", "C2");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.until(() -> shown(activity, "SkinFragment"));
        Wait.settle(300);

        List<Skin> rows = rows();
        assertEquals(Arrays.asList("A2", "B2", "C2"), titles(rows));
        assertEquals(Arrays.asList(false, true, false), Screens.favourites(rows));
        assertEquals(3, activity.getIntent().getIntExtra(SIZE, 0));
        assertEquals("1.2", prefs().getString(VERSION, null));
    }

    @Test
    public void notHigherVersionShowsStoredSkinsWithoutDownload() throws Exception {
        // Equal versions: only config.json is fetched, and the stored rows and the count of 2
        // remain even though X is served.
        prefs().edit().putString(VERSION, "1.0").commit();
        insert(skin(1, "A", false), skin(2, "B", true));
        serve("1.0", "X");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.until(() -> shown(activity, "SkinFragment"));
        Wait.settle(300);

        assertEquals(1, server.getRequestCount());
        assertEquals("/config.json", server.takeRequest().getPath());
        assertEquals(Arrays.asList("A", "B"), titles(rows()));
        assertEquals(2, activity.getIntent().getIntExtra(SIZE, 0));
    }

    @Test
    public void offlineShowsMessageAndStoredSkins() {
        insert(skin(1, "A", false), skin(2, "B", false));
        MainActivity activity = offlineStart().get();
        SkinsFragment tab = (SkinsFragment) activity.fragmentManager.findFragmentByTag("SkinFragment");
        // Offline, the skins tab still loads the two stored rows and the no-connection message
        // shows.
        Wait.until(() -> tab.skinList.size() == 2);

        assertTrue(shown(activity, "SkinFragment"));
        assertTrue(Screens.shows(activity, activity.getString(R.string.not_internet_connection)));
    }

    @Test
    public void tabsSwitchAndBackWalksHistoryThenFinishes() {
        MainActivity activity = offlineStart().get();
        // A settle follows each selection so the fragment transaction runs before visibility is
        // checked.
        activity.navView.setSelectedItemId(R.id.navigation_settings);
        Wait.settle(100);
        assertTrue(shown(activity, "SettingsFragment"));
        activity.navView.setSelectedItemId(R.id.navigation_favorites);
        Wait.settle(100);
        assertTrue(shown(activity, "FavoriteFragment"));
        activity.navView.setSelectedItemId(R.id.navigation_settings);
        Wait.settle(100);

        // The revisited settings tab moved to the end: back goes to favourites, then skins.
        activity.onBackPressed();
        Wait.settle(100);
        assertTrue(shown(activity, "FavoriteFragment"));
        assertEquals(R.id.navigation_favorites, activity.navView.getSelectedItemId());

        activity.onBackPressed();
        Wait.settle(100);
        assertTrue(shown(activity, "SkinFragment"));
        assertEquals(R.id.navigation_skins, activity.navView.getSelectedItemId());
        assertFalse(activity.isFinishing());

        // Skins is the first tab, so one more back finishes the activity instead of switching
        // tabs.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationRestoresActiveTabItsSelectionArrowAndItsBack() {
        // Robolectric's recreate() finds no view root when frames were paused during setup.
        ShadowChoreographer.setPaused(false);
        insert(skin(1, "A", true));
        ActivityController<MainActivity> controller = offlineStart();
        controller.get().navView.setSelectedItemId(R.id.navigation_favorites);
        Wait.settle(100);

        // The restored screen must show favourites as both the visible fragment and the selected
        // item.
        MainActivity activity = controller.recreate().get();
        Wait.settle(300);
        assertTrue(shown(activity, "FavoriteFragment"));
        assertEquals(R.id.navigation_favorites, activity.navView.getSelectedItemId());

        FavoritesFragment favorites = (FavoritesFragment) activity.fragmentManager.findFragmentByTag("FavoriteFragment");
        Wait.until(() -> !favorites.skins.isEmpty());
        // Selection mode shows select-all; clicking the toolbar's ImageButton children, the arrow
        // among them, must hide it again.
        shadowOf(activity).clickMenuItem(R.id.item_check);
        assertTrue(favorites.menu.findItem(R.id.item_select_all).isVisible());
        for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
            if (activity.toolbar.getChildAt(i) instanceof ImageButton) activity.toolbar.getChildAt(i).performClick();
        }
        assertFalse(favorites.menu.findItem(R.id.item_select_all).isVisible());

        // After recreation back finishes at once instead of returning to skins, so only the active
        // tab comes back in the history.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationBeforeAnyTabWasShownShowsTheSkinsTab() {
        // The first download has not answered, so no tab was pushed and the saved state has no tag.
        System.setProperty("skins.url", "http://127.0.0.1:1/");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        Wait.settle(200);
        Bundle state = new Bundle();
        // The same saved state is restored twice, offline and then online against a fresh server,
        // and the skins tab must appear both times.
        first.saveInstanceState(state);

        Screens.online(false);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        Wait.settle(200);
        assertTrue(shown(offline, "SkinFragment"));

        Screens.online(true);
        serve("1.0", "A");
        MainActivity online = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        Wait.until(() -> shown(online, "SkinFragment"));
    }

    /**
     * The 200 ms settle lets the first tab commit before the caller goes on.
     */
    private ActivityController<MainActivity> offlineStart() {
        Screens.online(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Wait.settle(200);
        return controller;
    }

    /**
     * Each title gets id i + 1, so serve("1.2", "A2", "B2", "C2") gives ids 1, 2 and 3 in that
     * order. The server goes into the field so tearDown shuts it down.
     */
    private void serve(String version, String... titles) {
        StringBuilder skins = new StringBuilder("{\"skin\":[");
        for (int i = 0; i < titles.length; i++) {
            skins.append(i > 0 ? "," : "").append("{\"id\":").append(i + 1)
                    .append(",\"title\":\"").append(titles[i])
                    .append("\",\"text\":\"t\",\"image\":\"i\",\"resource\":\"r\"}");
        }
        String config = "{\"gif\":\"g\",\"version\":\"" + version + "\"}";
        String list = skins.append("]}").toString();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every path other than config.json gets the list, so the list's own path is not
                // checked here.
                return new MockResponse().setBody(request.getPath().endsWith("config.json") ? config : list);
            }
        });
        System.setProperty("skins.url", server.url("/").toString());
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("skinsbi.shared.preference.value", Context.MODE_PRIVATE);
    }

    private static Skin skin(long id, String title, boolean favourite) {
        // The favourite flag is stored as 1 or 0 in the last argument.
        return new Skin(id, title, "t", "i", "r", favourite ? 1 : 0);
    }

    private void insert(Skin... skins) {
        // Runs the insert on the test thread, so the rows exist before the activity starts.
        new InsertSkinsTask(app, new ArrayList<>(Arrays.asList(skins)), null).doInBackground();
    }

    private List<Skin> rows() {
        return new LoadSkinsTask(app, null).doInBackground();
    }

    private static List<String> titles(List<Skin> skins) {
        List<String> out = new ArrayList<>();
        for (Skin skin : skins) out.add(skin.title);
        return out;
    }

    /**
     * A tag that was never added gives false rather than an exception.
     */
    private static boolean shown(MainActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

}
