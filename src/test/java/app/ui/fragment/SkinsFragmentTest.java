/*
 * Robolectric tests of the skins tab that MainActivity shows first, on a 360 by 640 dp screen.
 * Each test starts from 25 skins, with skin 2 marked favorite as the first test's icons show. The
 * tests check paging as the list scrolls, opening a skin and applying its result, the premium menu
 * item, and the order of checks before a share. The static subscribed flag is reset after each
 * test.
 */
package app.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.billing.BillingManager;
import app.model.skin.Skin;
import app.ui.adapter.holder.ProgressViewHolder;
import app.ui.adapter.holder.SkinViewHolder;
import com.capes.skins.horror.anime.girl.R;
import com.quasaza.gokuno.majuos.activity.BillingActivity;
import com.quasaza.gokuno.majuos.activity.MainActivity;
import com.quasaza.gokuno.majuos.activity.SkinActivity;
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
public class SkinsFragmentTest {

    private MainActivity main;
    private SkinsFragment fragment;
    private RecyclerView list;

    @Before
    public void start() {
        Wait.fresh();
        // Twenty-five skins make one full page of 20 and a partial second page of 5.
        Screens.fill(25, "http://x/s.png", 2);
        main = Screens.main(25);
        fragment = (SkinsFragment) main.getSupportFragmentManager().findFragmentByTag("SkinFragment");
        list = main.findViewById(R.id.recycler_view_skin);
    }

    @After
    public void reset() {
        BillingManager.subscribed = false;
    }

    private RecyclerView.ViewHolder holder(int position) {
        return Screens.holder(list, position);
    }

    private SkinViewHolder row(int position) {
        return (SkinViewHolder) holder(position);
    }

    @Test
    public void pagesSkinsAndOpensOneWhoseResultUpdatesTheMark() {
        SkinViewHolder first = row(1);
        assertEquals("Skin 2", first.titleText.getText().toString());
        assertEquals("Text 2", first.descriptionText.getText().toString());
        assertEquals(View.VISIBLE, first.favoriteImage.getVisibility());
        assertEquals(View.GONE, row(0).favoriteImage.getVisibility());
        Wait.settle(300);
        // Before any scroll the adapter holds only the first page, followed by the progress row at
        // position 20.
        assertEquals(20, fragment.adapter.getSkins().size()); // one page until scrolled
        assertEquals(View.VISIBLE, ((ProgressViewHolder) holder(20)).progressBar.getVisibility());

        // Scrolling far past the end loads the next page. A second scroll finds no more, so the
        // count stays 25 and the progress row at 25 is hidden.
        list.scrollBy(0, 100000);
        Wait.until(() -> fragment.adapter.getSkins().size() == 25);
        list.scrollBy(0, 100000);
        Wait.settle(300);
        assertEquals(25, fragment.adapter.getSkins().size());
        assertEquals(View.GONE, ((ProgressViewHolder) holder(25)).progressBar.getVisibility());
        assertEquals("Skin 25", row(24).titleText.getText().toString());

        // Clicking a row starts SkinActivity for a result.
        row(0).itemView.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SkinActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The skin travels to SkinActivity as a Parcelable extra.
        Parcel parcel = Parcel.obtain();
        // The round trip through a Parcel runs Skin's writeToParcel and Parcel constructor, so the
        // fields are checked after real serialization. The class loader lets the extra be read
        // back as a Skin.
        opened.intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent travelled = Intent.CREATOR.createFromParcel(parcel);
        travelled.setExtrasClassLoader(Skin.class.getClassLoader());
        Skin skin = travelled.getParcelableExtra("activity.model.skin");
        assertEquals("Skin 1", skin.title);
        assertEquals("Text 1", skin.text);
        assertEquals(1, skin.id);
        // A result whose favorite extra is true shows the first row's favorite icon, which was
        // hidden at the start.
        Intent result = new Intent(opened.intent).putExtra("com.jworld.ib.skinsbi.utils.favorite.fragment", true);
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, result);
        Wait.settle(100);
        assertEquals(View.VISIBLE, row(0).favoriteImage.getVisibility());
    }

    @Test
    public void premiumMenuOpensBillingOnlyWhileUnpaid() {
        // While unsubscribed the premium item opens BillingActivity; once subscribed it starts
        // nothing.
        shadowOf(main).clickMenuItem(R.id.item_menu_premium);
        assertEquals(BillingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        BillingManager.subscribed = true;
        shadowOf(main).clickMenuItem(R.id.item_menu_premium);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void actionChecksConnectionThenSubscriptionThenBothPermissions() {
        String offline = main.getString(R.string.not_internet_connection);
        // Waits for any earlier offline message to disappear, so the next check sees a new one.
        Wait.until(() -> !Screens.shows(main, offline));
        row(0).shareButton.performClick();
        assertTrue(Screens.shows(main, offline));

        Screens.online(true);
        row(0).shareButton.performClick();
        assertEquals(BillingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        BillingManager.subscribed = true;
        row(0).shareButton.performClick();
        String[] storage = Screens.STORAGE;
        assertArrayEquals(storage, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // The permission request is also recorded as a started activity. It is drained here so
        // later checks see only what the result starts.
        shadowOf(main).getNextStartedActivity(); // the permission request
        // A denied second permission starts nothing. Granting both shares Skin 1 through a chooser
        // that wraps an ACTION_SEND intent.
        fragment.onRequestPermissionsResult(230, storage, new int[] {0, -1});
        assertNull(shadowOf(main).getNextStartedActivity());
        fragment.onRequestPermissionsResult(230, storage, new int[] {0, 0});
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Skin 1", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
