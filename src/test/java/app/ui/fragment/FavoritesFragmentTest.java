/*
 * Robolectric tests of MainActivity's favorites tab on a 360 by 640 dp screen. Each test starts
 * from four skins with 1, 3 and 4 marked favorite, switches to the favorites tab and waits for the
 * fragment's list to load. It then drives the tab through the options menu, row clicks, activity
 * results and back presses. The checks cover the fragment's skins list, the recycler rows and the
 * stored favorite flags read by Screens.favorite, and the static subscription flag is reset
 * afterwards.
 */
package app.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.billing.BillingManager;
import app.model.skin.Skin;
import app.ui.adapter.holder.SkinViewHolder;
import com.capes.skins.horror.anime.girl.R;
import com.quasaza.gokuno.majuos.activity.BillingActivity;
import com.quasaza.gokuno.majuos.activity.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import support.Screens;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FavoritesFragmentTest {

    private MainActivity main;
    private FavoritesFragment fragment;

    @Before
    public void start() {
        Wait.fresh();
        // The skins point at a local address that the last test's download fails to reach; the
        // trailing numbers are the favorites, as the starting titles show.
        Screens.fill(4, "http://127.0.0.1:1/s.png", 1, 3, 4);
        main = Screens.main(4);
        main.navView.setSelectedItemId(R.id.navigation_favorites);
        // Nothing signals that the tab switch is done, so a fixed settle lets the fragment be
        // added before it is looked up by tag.
        Wait.settle(300);
        fragment = (FavoritesFragment) main.getSupportFragmentManager().findFragmentByTag("FavoriteFragment");
        // The favorites load asynchronously, and the rows are not bound until the list is filled.
        Wait.until(() -> !fragment.skins.isEmpty());
    }

    @After
    public void reset() {
        BillingManager.subscribed = false;
    }

    private SkinViewHolder row(int position) {
        return (SkinViewHolder) Screens.holder(main.findViewById(R.id.recycler_view_favorites), position);
    }

    /**
     * Each title is followed by a semicolon, e.g. Skin 1;Skin 3;Skin 4; for the starting list.
     */
    private String titles() {
        StringBuilder titles = new StringBuilder();
        for (Object skin : fragment.skins) titles.append(((Skin) skin).title).append(';');
        return titles.toString();
    }

    @Test
    public void unfavouritesTheSelectedSkins() {
        assertEquals("Skin 1;Skin 3;Skin 4;", titles());
        assertEquals("Skin 3", row(1).titleText.getText().toString());
        assertEquals(View.GONE, row(1).checkBox.getVisibility());

        // Selection mode shows the checkboxes and the delete item; deleting with nothing checked
        // only shows the no-selections message.
        shadowOf(main).clickMenuItem(R.id.item_check);
        assertEquals(View.VISIBLE, row(1).checkBox.getVisibility());
        assertTrue(fragment.menu.findItem(R.id.item_delete).isVisible());
        shadowOf(main).clickMenuItem(R.id.item_delete);
        assertTrue(Screens.shows(main, main.getString(R.string.no_selections)));

        // Checking row 1 (Skin 3) and deleting removes only that skin and clears its stored flag.
        // Skins 1 and 4 remain, and selection mode ends.
        row(1).checkBox.performClick();
        shadowOf(main).clickMenuItem(R.id.item_delete);
        Wait.until(() -> fragment.skins.size() == 2);
        assertEquals("Skin 1;Skin 4;", titles());
        assertFalse(Screens.favorite(3));
        assertTrue(Screens.favorite(1) && Screens.favorite(4));
        assertTrue(Screens.shows(main, main.getString(R.string.removed_from_favorites)));
        assertEquals(View.GONE, row(1).checkBox.getVisibility());
        assertFalse(fragment.menu.findItem(R.id.item_delete).isVisible());

        // Select all checks every row, so deleting empties the list; entering selection mode on an
        // empty list then shows the no-favorites message.
        shadowOf(main).clickMenuItem(R.id.item_check);
        shadowOf(main).clickMenuItem(R.id.item_select_all);
        assertTrue(row(0).checkBox.isChecked());
        shadowOf(main).clickMenuItem(R.id.item_delete);
        Wait.until(() -> fragment.skins.isEmpty());
        assertFalse(Screens.favorite(1) || Screens.favorite(4));
        shadowOf(main).clickMenuItem(R.id.item_check);
        assertTrue(Screens.shows(main, "There are no favorites in the list"));
    }

    @Test
    public void skinUnfavouritedInItsScreenLeavesOnlyItsRow() {
        // The last row's holder is kept to show it is moved and reused, not rebound, after the
        // removal.
        SkinViewHolder last = row(2);
        row(1).itemView.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // A result whose favorite extra is false means the skin was unfavorited in its own screen.
        Intent result = new Intent(opened.intent).putExtra("com.jworld.ib.skinsbi.utils.favorite.fragment", false);
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, result);
        assertEquals("Skin 1;Skin 4;", titles());
        // only Skin 3's row is removed: Skin 4's row moves up instead of being dropped and rebuilt
        assertSame(last, row(1));
        assertEquals("Skin 4", row(1).titleText.getText().toString());
    }

    @Test
    public void longPressSelectsAllAndBackLeavesSelectionThenTheTab() {
        // A long press enters selection mode with every row showing its checkbox.
        row(0).itemView.performLongClick();
        assertEquals(View.VISIBLE, row(0).checkBox.getVisibility());
        assertEquals(View.VISIBLE, row(2).checkBox.getVisibility());
        assertTrue(fragment.menu.findItem(R.id.item_delete).isVisible());

        // The first back press only leaves selection mode and keeps the favorites tab on top of
        // fragmentStack. The second returns to the skins tab without finishing the activity.
        main.onBackPressed();
        assertEquals(View.GONE, row(2).checkBox.getVisibility());
        assertFalse(fragment.menu.findItem(R.id.item_delete).isVisible());
        assertEquals("FavoriteFragment", main.fragmentStack.get(main.fragmentStack.size() - 1));

        main.onBackPressed();
        Wait.settle(200);
        assertEquals("[SkinFragment]", main.fragmentStack.toString());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("SkinFragment").isVisible());
        assertEquals(R.id.navigation_skins, main.navView.getSelectedItemId());
        assertFalse(main.isFinishing());
    }

    @Test
    public void actionChecksConnectionThenSubscriptionThenPermissionsAndReportsAFailedDownload() {
        // The checks run in order: offline shows a message and starts nothing, online but
        // unsubscribed opens BillingActivity, and subscribed requests the storage permissions.
        row(0).downloadButton.performClick();
        assertTrue(Screens.shows(main, main.getString(R.string.not_internet_connection)));
        assertNull(shadowOf(main).getNextStartedActivity());
        Screens.online(true);
        row(0).downloadButton.performClick();
        assertEquals(BillingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        BillingManager.subscribed = true;
        row(0).downloadButton.performClick();
        assertArrayEquals(Screens.STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Granting both permissions under request code 230 starts the download, which fails
        // against the unreachable address and shows the failure message.
        fragment.onRequestPermissionsResult(230, Screens.STORAGE, new int[] {0, 0});
        assertTrue(Screens.shows(main, main.getString(R.string.skin_save_failed)));
    }
}
