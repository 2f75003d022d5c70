/*
 * Starts from SplashScreenActivity and ends its video at once by calling the completion listener
 * directly. It then follows the chain of started activities, building each next screen from the
 * intent the current one started. The loop stops when a screen starts nothing. Screens are
 * numbered from 1, and each gets a fixed settle before it is captured.
 */
package com.quasaza.gokuno.majuos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.capes.skins.horror.anime.girl.R;
import com.quasaza.gokuno.majuos.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import support.Wait;

/**
 * The app's start, as the launcher does it: the splash screen plays its video to the end, then each
 * screen that a screen starts is opened in turn; for each one its name and visible texts are
 * printed and a PNG of it is saved under target/. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Wait.fresh();
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        show(activity, 1);
        VideoView video = activity.findViewById(R.id.video_view_splash_screen);
        // Calling the completion listener directly ends the video at once; the null argument
        // relies on the listener not reading it.
        shadowOf(video).getOnCompletionListener().onCompletion(null);

        Intent next;
        // Only the first intent each screen started is followed, and the next screen is built with
        // that intent so it receives the same extras.
        for (int screen = 2; (next = shadowOf(activity).getNextStartedActivity()) != null; screen++) {
            Class<? extends Activity> type =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            show(activity, screen);
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        // A fixed wait lets delayed work finish before the view tree is read and drawn.
        Wait.settle(3000);
        View root = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        System.out.println("== screen " + screen + ": " + name);
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, e.g. 720 by 1280 pixels for 360 by 640
        // dp at xhdpi.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or the FileOutputStream throws.
        String file = "target/start-" + screen + "-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped along with all its children, so hidden texts are
        // not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
