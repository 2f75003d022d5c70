/*
 * Robolectric tests of SettingsFragment hosted in a plain AppCompatActivity. Each settings row is
 * clicked and the intent it starts is checked. The premium row's visibility is checked against the
 * static subscribed flag, which tearDown resets.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.billing.BillingManager;

import com.capes.skins.horror.anime.girl.R;
import com.quasaza.gokuno.majuos.activity.BillingActivity;
import com.quasaza.gokuno.majuos.activity.InfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private AppCompatActivity activity;

    @After
    public void tearDown() {
        BillingManager.subscribed = false;
    }

    /**
     * Builds a new activity on each call and adds the fragment with commitNow, so its view exists
     * when it is returned.
     */
    private View open() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SettingsFragment fragment = new SettingsFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return fragment.requireView();
    }

    private Intent click(View root, int id) {
        root.findViewById(id).performClick();
        // Returns the intent the click started, or null if it started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsOpenInfoPagesAndBilling() {
        View root = open();
        // Each pair is a row id and the page number that row passes to InfoActivity, e.g. help
        // opens page 1.
        int[][] pages = {{R.id.btn_privacy_policy, 2}, {R.id.btn_terms_of_use, 3}, {R.id.btn_help, 1}};
        for (int[] page : pages) {
            Intent intent = click(root, page[0]);
            assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(page[1], intent.getIntExtra("skinsbi.intent.key.model.activity", -1));
        }
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_premium).getVisibility());
        Intent billing = click(root, R.id.btn_premium);
        assertEquals(BillingActivity.class.getName(), billing.getComponent().getClassName());
        // The default of true fails the check if the extra is missing, so the intent must carry an
        // explicit false.
        assertFalse(billing.getBooleanExtra("skinsbi.intent.key.splash.start", true));
    }

    @Test
    public void premiumRowHiddenForSubscriber() {
        // The flag is set before open so the fragment reads it while building its view.
        BillingManager.subscribed = true;
        View premium = open().findViewById(R.id.btn_premium);
        assertNotEquals(View.VISIBLE, premium.getVisibility());
    }
}
