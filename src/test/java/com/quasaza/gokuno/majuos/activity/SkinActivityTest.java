/*
 * Opens SkinActivity as the lists do, for skin 1 whose resource is a PNG path on a local server,
 * and checks the WebView preview, the favourite menu with the result it sets, and the download,
 * install and share buttons. setUp fills one skin through Screens with the same resource URL
 * before the screen opens. Sharing is checked to ask for a connection, then a subscription, then
 * both storage permissions. stop resets the static subscribed flag that some tests set.
 */
package com.quasaza.gokuno.majuos.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import app.billing.BillingManager;
import app.model.skin.Skin;
import app.ui.js.AnimationJsInterface;
import com.capes.skins.horror.anime.girl.R;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import support.Screens;
import support.Wait;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SkinActivityTest {

    private final MockWebServer server = new MockWebServer();
    private SkinActivity activity;

    @Before
    public void start() throws Exception {
        Wait.fresh();
        server.start();
        // Its last segment, skin7.png, is the name the download is saved under and the name the
        // install intent points at.
        String resource = server.url("/files/skin7.png").toString();
        Screens.fill(1, resource);
        Screens.online(true);
        // as the lists open it: the skin, its position and its favourite flag
        Intent intent = new Intent(Screens.app(), SkinActivity.class)
                .putExtra("activity.model.skin", new Skin(1, "Skin 1", "Text 1", "img", resource, 0))
                .putExtra("com.jworld.ib.skinsbi.utils.skin.position", 3)
                .putExtra("com.jworld.ib.skinsbi.utils.favorite.fragment", false);
        activity = Robolectric.buildActivity(SkinActivity.class, intent).setup().get();
        Wait.settle(200);
    }

    @After
    public void stop() throws Exception {
        BillingManager.subscribed = false;
        server.shutdown();
    }

    @Test
    public void previewsTheSkinAndStoresTheFavouriteFlag() {
        WebView web = activity.findViewById(R.id.skin_webView);
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
        // Finishing the page makes the activity pass the resource URL to initSkin through a
        // javascript: load.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/index.html");
        assertEquals("javascript:initSkin('" + server.url("/files/skin7.png") + "')", shadowOf(web).getLastLoadedUrl());
        assertEquals("Skin 1", activity.titleView.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.skin_progress_bar).getVisibility());
        ((AnimationJsInterface) shadowOf(web).getJavascriptInterface("Android")).onSkinReady();
        Wait.settle(50);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.skin_progress_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.skin_img_info).getVisibility());

        assertTrue(activity.menu.findItem(R.id.item_menu_no_favorite).isVisible());
        // Adding a favourite stores the flag for skin 1, swaps the two menu items and sets an OK
        // result carrying the new flag and the position 3 that was passed in.
        shadowOf(activity).clickMenuItem(R.id.item_menu_no_favorite);
        Wait.until(() -> Screens.favorite(1));
        assertTrue(activity.menu.findItem(R.id.item_menu_is_favorite).isVisible());
        assertFalse(activity.menu.findItem(R.id.item_menu_no_favorite).isVisible());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("com.jworld.ib.skinsbi.utils.favorite.fragment", false));
        assertEquals(3, result.getIntExtra("com.jworld.ib.skinsbi.utils.skin.position", -1));
        assertTrue(Screens.shows(activity, activity.getString(R.string.added_to_favorites)));

        // Removing it clears the stored flag, and the result's flag turns false.
        shadowOf(activity).clickMenuItem(R.id.item_menu_is_favorite);
        Wait.until(() -> !Screens.favorite(1));
        assertFalse(shadowOf(activity).getResultIntent()
                .getBooleanExtra("com.jworld.ib.skinsbi.utils.favorite.fragment", true));
    }

    @Test
    public void favouriteMenuWithoutASkinExtraOnlyMarksTheResult() {
        // Without extras the menu still toggles and marks the result, but nothing is stored: skin
        // 1 stays unfavoured after the settle.
        SkinActivity bare = Robolectric.buildActivity(SkinActivity.class).setup().get();
        Wait.settle(200);
        shadowOf(bare).clickMenuItem(R.id.item_menu_no_favorite);
        assertTrue(bare.menu.findItem(R.id.item_menu_is_favorite).isVisible());
        assertTrue(shadowOf(bare).getResultIntent()
                .getBooleanExtra("com.jworld.ib.skinsbi.utils.favorite.fragment", false));
        shadowOf(bare).clickMenuItem(R.id.item_menu_is_favorite);
        assertTrue(bare.menu.findItem(R.id.item_menu_no_favorite).isVisible());
        Wait.settle(100);
        assertFalse(Screens.favorite(1));
    }

    @Test
    public void subscriberDownloadsInstallsAndSharesTheSkin() throws Exception {
        BillingManager.subscribed = true;
        shadowOf(activity.getApplication()).grantPermissions(Screens.STORAGE);
        // one storage root, as on a device (Robolectric keeps the public directories apart)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // Install fetches the file again, so a second response is queued before its click.
        server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
        activity.findViewById(R.id.btn_skin_download).performClick();
        String saved = activity.getString(R.string.skin_saved);
        Wait.until(() -> Screens.shows(activity, saved));
        assertEquals("/files/skin7.png", server.takeRequest().getPath());
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "skin7.png");
        // The saved file must equal the served bytes exactly.
        assertArrayEquals(png, Files.readAllBytes(file.toPath()));

        server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
        activity.findViewById(R.id.btn_skin_install).performClick();
        // Install starts its chooser only after its download, hence the wait; the wrapped intent
        // views skin7.png as image/png.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/png", view.getType());
        assertEquals("skin7.png", view.getData().getLastPathSegment());

        activity.findViewById(R.id.btn_skin_share).performClick();
        // Share starts its chooser at once, wrapping a send intent.
        chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void actionChecksConnectionThenSubscriptionThenBothPermissions() {
        // Offline, share only shows the message; online without a subscription it opens billing;
        // subscribed, it asks for both storage permissions under code 230.
        Screens.online(false);
        activity.findViewById(R.id.btn_skin_share).performClick();
        assertTrue(Screens.shows(activity, activity.getString(R.string.not_internet_connection)));
        Screens.online(true);
        activity.findViewById(R.id.btn_skin_share).performClick();
        assertEquals(BillingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        BillingManager.subscribed = true;
        activity.findViewById(R.id.btn_skin_share).performClick();
        assertArrayEquals(Screens.STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity).getNextStartedActivity(); // the permission request
        // One denied result (-1) starts nothing; only when both are granted (0) does the share
        // chooser start.
        activity.onRequestPermissionsResult(230, Screens.STORAGE, new int[] {-1, 0});
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onRequestPermissionsResult(230, Screens.STORAGE, new int[] {0, 0});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
