/*
 * Drives BillingActivity under Robolectric against a local HTTP server that answers the
 * config.json path with a gif URL on the same server and three texts, and every other path with
 * 404. Each test opens the screen with the splash flag set or not, then checks the remote or
 * bundled texts, the gif kept in shared preferences, the tabs, the purchase reports, the repeated
 * glare post and the close popup. setUp starts the server before it reads the server's URL and
 * publishes it as the skins.url property. tearDown clears that property and the static subscribed
 * flag so no test changes the next one.
 */
package com.quasaza.gokuno.majuos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.billing.BillingManager;

import c.a.a.a.s;
import c.a.a.a.u;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.capes.skins.horror.anime.girl.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import support.Screens;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server, started once in
     * setUp and shut down once in tearDown.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        Wait.fresh();
        server.start();
        // Read once here: server.url() waits on the lock that shutdown() holds while it waits for
        // the answers in flight.
        String gif = server.url("/p.gif").toString();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Each socket closes after its answer, so that shutdown need not wait for Glide.
                MockResponse response = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_END);
                // Any path not ending in config.json gets 404, including the gif itself, so a gif
                // load ends with a failure and leaves nothing open.
                if (!request.getPath().endsWith("config.json")) {
                    return response.setResponseCode(404);
                }
                // The gif field points back at this server, so the online test can compare the
                // stored value with server.url("/p.gif").
                return response.setBody("{\"gif\":\"" + gif + "\",\"version\":\"1.0\","
                        + "\"text_premium\":\"Remote title\",\"text_sub_premium\":\"Remote sub\","
                        + "\"text_sub_button_premium\":\"Remote button\"}");
            }
        });
        // The screen finds the server through this property, and tearDown removes it again.
        System.setProperty("skins.url", server.url("/").toString());
        // Offline unless a test needs the server's answers, so that no request is open at shutdown.
        Screens.online(false);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("skins.url");
        // Resets the static flag, since a test that set it would otherwise change the next test's
        // flow.
        BillingManager.subscribed = false;
        server.shutdown();
    }

    /**
     * Opens a fully set-up screen; fromSplash goes into the splash-start extra, which decides
     * whether closing leaves to MainActivity (true) or only finishes (false), as popupCloseLeaves
     * checks.
     */
    private static BillingActivity open(boolean fromSplash) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BillingActivity.class).putExtra("skinsbi.intent.key.splash.start", fromSplash);
        return Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
    }

    /**
     * If nothing was started, next is null and this throws NullPointerException instead of failing
     * the assertion.
     */
    private static void assertLeftToMain(BillingActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }


    @Test
    public void onlineAppliesRemoteTextsAndKeepsGif() {
        // Online, the screen fetches config.json; once the remote title shows, the other two texts
        // and the stored gif URL are checked, since all three come from the same answer.
        Screens.online(true);
        BillingActivity activity = open(true);
        Wait.until(() -> "Remote title".contentEquals(activity.premiumText.getText()));
        assertEquals("Remote sub", activity.subPremiumText.getText().toString());
        assertEquals("Remote button", activity.premiumButtonText.getText().toString());
        assertEquals(server.url("/p.gif").toString(), activity.getSharedPreferences("skinsbi.shared.preference.value",
                Context.MODE_PRIVATE).getString("skinsbi.shared.preference.key.gif.skin", null));
    }

    @Test
    public void offlineShowsNoConnectionWithTheKeptOrBundledGif() throws Exception {
        // Offline and with no gif stored yet, the screen shows the no-connection message, sends no
        // request and draws the bundled raw giphy resource.
        BillingActivity activity = open(true);
        assertTrue(Screens.shows(activity, "No internet connection"));
        assertEquals(0, server.getRequestCount());
        assertEquals(R.raw.giphy, shadowOf(activity.gifImage.getDrawable()).getCreatedFromResId());

        // commit writes at once, so the second screen opened next reads the kept URL.
        activity.preferences.edit().putString("skinsbi.shared.preference.key.gif.skin",
                server.url("/kept.gif").toString()).commit();
        // Glide starts once the view has a size; frames are paused, so it is laid out here.
        BillingActivity kept = open(true);
        View root = kept.getWindow().getDecorView();
        // Sizes the decor view at exactly 360 by 640 so the image view gets a nonzero size, then
        // fires pre-draw so Glide's size callback runs.
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
        root.getViewTreeObserver().dispatchOnPreDraw();
        // Glide's load of the kept gif ends (the server has none), so no request is left open.
        Request load = new DrawableImageViewTarget(kept.gifImage).getRequest();
        Wait.until(() -> !load.isRunning());
        // The only request the server saw is for the kept gif, so the stored URL was used even
        // offline.
        assertEquals("/kept.gif", server.takeRequest().getPath());
    }

    @Test
    public void tabsShowBundledTexts() {
        // Each click must replace the info text with a bundled text starting as listed; tabs and
        // starts pair up by index, so both arrays keep the same order and length.
        BillingActivity activity = open(false);
        int[] tabs = {R.id.billing_text_privacy_polity, R.id.billing_text_terms_of_use,
                R.id.billing_text_subscription_info};
        String[] starts = {"We respect your privacy.", "By using this app", "Premium is an auto-renewing"};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            assertTrue(activity.infoText.getText().toString().startsWith(starts[i]));
        }
    }

    /** Records what the purchase flow that a click started reports to the screen's own callback. */
    private static void record(BillingActivity activity, List<Boolean> reports) {
        // Must run after the click, because it wraps whichever callback is in place at that moment
        // and passes each report on unchanged so the screen still reacts.
        BillingManager.SubscriptionCallback screen = activity.billingClient.callback;
        activity.billingClient.callback = bought -> {
            reports.add(bought);
            screen.onSubscriptionChecked(bought);
        };
    }

    @Test
    public void startTrialAndPopupStartAreRefusedAndStayOpenUntilAPurchaseArrives() throws Exception {
        BillingActivity activity = open(true);
        List<Boolean> reports = new ArrayList<>();
        // Both the trial button and the popup's start button report false, and after both reports
        // the screen is still open with nothing started.
        activity.startTrialButton.performClick();
        record(activity, reports);
        // Waits for the first report before pressing close, so the reports arrive in order.
        Wait.until(() -> reports.size() == 1);
        activity.closeButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.billing_popup_text_btn_start).performClick();
        record(activity, reports);
        Wait.until(() -> reports.size() == 2);
        assertEquals(Arrays.asList(false, false), reports);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Only a purchase of the subscription product with purchaseState 0, handed straight to the
        // billing client, lets the screen leave to MainActivity.
        s.b_2 ok = s.a();
        ok.a = 0;
        activity.billingClient.b(ok.a(), Collections.singletonList(
                new u("{\"productId\":\"com.pokucapessub\",\"purchaseState\":0}")));
        assertLeftToMain(activity);
    }

    @Test
    public void glareRunIsPostedAgainEverySevenSeconds() {
        BillingActivity activity = open(false);
        // Each round checks that the glare runnable is queued, then advances the main looper 7000
        // ms so it runs; the next round passes only if it posted itself again.
        for (int run = 0; run < 3; run++) {
            assertTrue(activity.handler.hasCallbacks(activity.glareRunnable));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
        }
    }

    @Test
    public void popupCloseLeaves() {
        // From the splash, closing the popup dismisses it and leaves to MainActivity; opened
        // otherwise, the same close only finishes and starts nothing.
        BillingActivity activity = open(true);
        activity.closeButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.billing_popup_btn_close).performClick();
        assertFalse(dialog.isShowing());
        assertLeftToMain(activity);

        BillingActivity notFromSplash = open(false);
        notFromSplash.closeButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.billing_popup_btn_close).performClick();
        assertTrue(notFromSplash.isFinishing());
        assertNull(shadowOf(notFromSplash).getNextStartedActivity());
    }
}
