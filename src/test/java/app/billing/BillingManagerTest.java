/*
 * Robolectric tests of BillingManager. They check which purchase lists count as bought for a sku,
 * how a new manager connects and refuses a purchase, and how purchase updates are reported through
 * callback and the static subscribed flag. Purchases are built from JSON strings and results from
 * a single code, so most checks call the manager directly.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import c.a.a.a.s;
import c.a.a.a.u;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    private static final String SKU = "com.pokucapessub";
    private BillingManager manager;

    @Before
    public void setUp() {
        manager = new BillingManager(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        // subscribed is static and outlives each test's manager, so it is reset to keep the tests
        // independent.
        BillingManager.subscribed = false;
    }

    /**
     * Only productId and purchaseState vary between the built purchases; the other JSON keys are
     * fixed.
     */
    private static u purchase(String sku, int state) throws Exception {
        return new u("{\"productId\":\"" + sku + "\",\"purchaseState\":" + state
                + ",\"acknowledged\":true,\"purchaseToken\":\"t\"}");
    }

    private static s result(int code) {
        s.b_2 b = s.a();
        b.a = code;
        return b.a();
    }

    @Test
    public void onlyACompletedPurchaseOfTheSkuCounts() throws Exception {
        // A state-0 purchase of the sku counts, while a state-4 one or one of another sku does
        // not; a single match among several purchases is enough.
        assertTrue(manager.hasPurchased(Arrays.asList(purchase(SKU, 0)), SKU));
        assertFalse(manager.hasPurchased(Arrays.asList(purchase(SKU, 4)), SKU));
        assertFalse(manager.hasPurchased(Arrays.asList(purchase("other.sku", 0)), SKU));
        assertTrue(manager.hasPurchased(Arrays.asList(purchase("other.sku", 0), purchase(SKU, 0)), SKU));
    }

    @Test
    public void newManagerConnectsIsUnpaidAndAPurchaseIsRefusedUntilItEndsTheConnection() {
        // A state left over from before; the owned subscriptions query through the store resets it.
        BillingManager.subscribed = true;
        // The manager connects on its own after construction. One bound service connection
        // afterwards means it bound exactly once.
        Wait.until(() -> manager.connected);
        assertFalse(manager.isSubscribed());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        List<Boolean> reports = new ArrayList<>();
        manager.callback = reports::add;
        // Here the purchase attempt is reported as exactly one false.
        manager.launchPurchaseFlow(SKU);
        Wait.until(() -> !reports.isEmpty());
        assertEquals(Arrays.asList(false), reports);
        assertFalse(manager.isSubscribed());

        // Ending the connection unbinds the service and leaves no registered receivers.
        manager.endConnection();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void purchaseUpdatesReportWhetherTheSkuIsBought() throws Exception {
        List<Boolean> reports = new ArrayList<>();
        manager.callback = reports::add;
        manager.sku = SKU;
        // Code 6 reports false even with a state-0 purchase, and code 0 with state 4 is also
        // false. Only code 0 with state 0 reports true and sets the subscription.
        manager.b(result(6), Arrays.asList(purchase(SKU, 0)));
        manager.b(result(0), Arrays.asList(purchase(SKU, 4)));
        assertFalse(manager.isSubscribed());
        manager.b(result(0), Arrays.asList(purchase(SKU, 0)));
        assertEquals(Arrays.asList(false, false, true), reports);
        assertTrue(manager.isSubscribed());
    }
}
