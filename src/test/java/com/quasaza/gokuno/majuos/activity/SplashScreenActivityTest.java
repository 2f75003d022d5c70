/*
 * Checks where SplashScreenActivity goes once its video ends, fails, or the screen resumes after a
 * pause: to BillingActivity with the splash-start extra without a subscription, to MainActivity
 * when the static subscribed flag is set. setUp keeps the video view's shadow so tests can fire
 * its listeners directly, and tearDown resets the flag.
 */
package com.quasaza.gokuno.majuos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import app.billing.BillingManager;

import com.capes.skins.horror.anime.girl.R;

import support.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private ActivityController<SplashScreenActivity> controller;
    private SplashScreenActivity activity;
    private ShadowVideoView video;

    @Before
    public void setUp() {
        Wait.fresh();
        controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        activity = controller.get();
        video = shadowOf((VideoView) activity.findViewById(R.id.video_view_splash_screen));
    }

    @After
    public void tearDown() {
        BillingManager.subscribed = false;
    }

    /**
     * Returns the started intent so a test can check its extras too.
     */
    private Intent assertLeftTo(Class<?> next) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return intent;
    }

    @Test
    public void videoCompletionOpensBillingFromSplashForUnpaidUser() {
        // Nothing starts before the video reports completion.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        video.getOnCompletionListener().onCompletion(null);
        Intent intent = assertLeftTo(BillingActivity.class);
        assertTrue(intent.getBooleanExtra("skinsbi.intent.key.splash.start", false));
    }

    @Test
    public void playbackErrorMovesOn() {
        video.getOnErrorListener().onError(null, 1, 0);
        assertLeftTo(BillingActivity.class);
    }

    @Test
    public void resumeAfterPauseMovesOn() {
        // A pause followed by a resume is enough to leave, without any video event.
        controller.pause().resume();
        assertLeftTo(BillingActivity.class);
    }

    @Test
    public void subscriberGoesToMain() {
        BillingManager.subscribed = true;
        video.getOnCompletionListener().onCompletion(null);
        assertLeftTo(MainActivity.class);
    }
}
