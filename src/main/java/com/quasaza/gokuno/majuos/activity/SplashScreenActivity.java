/*
 * Plays one of three bundled splash videos at random, then sends subscribers to MainActivity and
 * everyone else to BillingActivity, and finishes. It moves on when the video completes, when
 * playback fails, when the video view is absent, or when the screen resumes after a pause. The
 * BillingManager created in onCreate decides the route and is closed in onDestroy.
 */
package com.quasaza.gokuno.majuos.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.billing.BillingManager;

import com.capes.skins.horror.anime.girl.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SplashScreenActivity extends AppCompatActivity {

    public BillingManager billing;

    /**
     * Stays false through the first onResume, so only a return after being paused skips the video.
     */
    public boolean wasPaused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        billing = new BillingManager(this);

        VideoView videoView = findViewById(R.id.video_view_splash_screen);

        final List<String> videoURLlist = new ArrayList<>();

        final String videoPath = "android.resource://" + getPackageName() + "/";

        videoURLlist.add(videoPath + R.raw.color_splash_screen);
        videoURLlist.add(videoPath + R.raw.red_carpet_splash_screen);
        videoURLlist.add(videoPath + R.raw.v_lighting_splash_screen);

        final Random rand = new Random();

        // nextInt(3) gives 0, 1 or 2, one valid index into the three-entry list.
        final Uri uri = Uri.parse
                (videoURLlist.get(rand.nextInt(videoURLlist.size())));

        if(videoView !=null) {
            videoView.setVideoURI(uri);
            videoView.setOnCompletionListener(mediaPlayer -> openNextScreen());
            // A playback error also moves on to the next screen, so a broken video does not leave
            // the user stuck here. It is reported as handled, so the completion listener does not
            // open the next screen a second time.
            videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
                openNextScreen();
                return true;
            });
            videoView.start();
        } else {

            openNextScreen();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(billing != null) {

            billing.endConnection();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        wasPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(wasPaused) {

            openNextScreen();
        }

    }

    /**
     * The true passed to BillingActivity here differs from the false passed by SkinActivity.
     * finish() removes the splash from the back stack in both branches.
     */
    public final void openNextScreen() {

        if(billing.isSubscribed()) {

            MainActivity.launch(this);

        } else {

            BillingActivity.launch(this, true);
        }

        finish();
    }
}
