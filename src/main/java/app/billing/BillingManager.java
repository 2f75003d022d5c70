/*
 * Drives the client stored in billingClient: it connects on demand, checks whether a fixed
 * subscription product is owned, starts the buy flow for a product id and acknowledges purchases
 * that hasPurchased walks past. checkSubscriptions and each acknowledgement go through
 * executeWhenReady. That method runs the work at once when connected is true, or parks it in a
 * SetupFinishedListener, which sets connected and runs it only once setup yields a result whose a
 * is 0. launchPurchaseFlow checks the client itself and reports its outcome through the listener
 * it builds. Purchase lists reach hasPurchased from checkSubscriptions or from the b callback, and
 * either can overwrite the static subscribed flag that every instance shares.
 */
package app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;

import c.a.a.a.b_2;
import c.a.a.a.c_2;
import c.a.a.a.j;
import c.a.a.a.k;
import c.a.a.a.l;
import c.a.a.a.m;
import c.a.a.a.n;
import c.a.a.a.o;
import c.a.a.a.p;
import c.a.a.a.r;
import c.a.a.a.s;
import c.a.a.a.t;
import c.a.a.a.u;
import c.a.a.a.v;
import c.a.a.a.w;
import c.a.a.a.x;

import com.android.billingclient.api.ProxyBillingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Implements v; the b(s, List) method below is its override, and the constructor passes this
 * instance into the l client it builds.
 */
public class BillingManager implements v {

    /**
     * Product id looked for when the purchases are updated.
     */
    public String sku;
    /**
     * Kept for the purchase flow, which starts ProxyBillingActivity from it; it is assigned before
     * the null check below.
     */
    public Activity activity;
    /**
     * The client used to talk to the Google Play billing service.
     */
    public c.a.a.a.d_2 billingClient;
    /**
     * Whether the connection to the billing service has been set up.
     */
    public boolean connected;
    /**
     * A listener to the subscription checking result.
     */
    public SubscriptionCallback callback;
    /**
     * Whether the current user is subscribed.
     */
    public static boolean subscribed;

    /**
     * Creates the billing client, with this manager as the purchases update listener, and checks
     * the subscriptions once the client is connected.
     *
     * @param context that owns the {@link BillingManager}
     */
    public BillingManager(Activity context) {
        this.activity = context;
        // A null Activity fails fast with IllegalArgumentException before any client is built.
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        // connected stays false after this; only SetupFinishedListener or setSubscribed set it.
        billingClient = new l(context, 0, 0, true, this);

        // connected is still false here, so checkSubscriptions is parked in a
        // SetupFinishedListener and runs only when that listener receives a result whose a is 0.
        this.executeWhenReady(this::checkSubscriptions);
    }

    /**
     * Called with the new list of purchases whenever the purchases are updated.
     */
    @Override
    public void b(s billingResult, List<u> purchases) {
        // To be safe, you should check for errors.
        if (billingResult.a != 0 || purchases == null) {
            // Handle any error codes.
            if (this.callback != null) {
                // A non-zero result or a null list reports false to the callback but leaves the
                // static subscribed value as it was.
                this.callback.onSubscriptionChecked(false);
            }
            return;
        }
        // Matches against this.sku, not the fixed id used in checkSubscriptions; with sku null
        // nothing matches and subscribed becomes false.
        subscribed = hasPurchased(purchases, this.sku);
        if (this.callback != null) {
            this.callback.onSubscriptionChecked(subscribed);
        }
    }

    /**
     * Queries the owned subscriptions, if supported, and stores whether the subscription product
     * is among them.
     */
    public final void checkSubscriptions() {
        // Two steps: a support check picks an s value, and only when its a is 0 are the owned
        // "subs" purchases queried.
        l impl = (l) billingClient;
        s subscriptionSupportResultCode;
        if (!impl.b()) {
            subscriptionSupportResultCode = t.n;
        } else {
            // support of the "subscriptions" feature
            subscriptionSupportResultCode = impl.j ? t.m : t.h;
        }
        // A non-zero support result returns without touching subscribed, and this method never
        // calls the callback, so its outcome is read through isSubscribed.
        if (subscriptionSupportResultCode.a == 0) {
            l queryClient = (l) billingClient;
            u.a_2 purchasesResult;
            if (!queryClient.b()) {
                purchasesResult = new u.a_2(t.n, null);
            } else if (TextUtils.isEmpty("subs")) {
                c.a.a.b.a_2.c("BillingClient", "Please provide a valid SKU type.");
                purchasesResult = new u.a_2(t.f, null);
            } else {
                // The p task is submitted with a 5000 ms value and the Future is waited on for at
                // most 5000 ms on the calling thread; timeout or cancellation maps to t.o, any
                // other exception to t.j.
                Future future = queryClient.a(new p(queryClient, "subs"), 5000L, null);
                try {
                    purchasesResult = (u.a_2) future.get(5000L, TimeUnit.MILLISECONDS);
                } catch (TimeoutException | CancellationException e) {
                    purchasesResult = new u.a_2(t.o, null);
                } catch (Exception e) {
                    purchasesResult = new u.a_2(t.j, null);
                }
            }

            // purchasesResult.b carries the result and purchasesResult.a the purchase list; only
            // the fixed id com.pokucapessub counts, and a failed query sets subscribed to false
            // instead of leaving it.
            if (purchasesResult.b.a == 0) {
                subscribed = hasPurchased(purchasesResult.a, "com.pokucapessub");
            } else {
                subscribed = false;
            }
        }
    }

    /**
     * Returns if the current user is subscribed.
     *
     * @return the member
     */
    public boolean isSubscribed() {
        // Reads the static field, so it reflects the last check made by any BillingManager and is
        // false until one has stored a value.
        return subscribed;
    }

    /**
     * Assigns the given manager's connected flag, not the static subscribed field, and returns the
     * assigned value; true makes executeWhenReady run actions at once without looking at the
     * client.
     */
    public static boolean setSubscribed(BillingManager billingManager, boolean bool) {
        return billingManager.connected = bool;
    }

    /**
     * Looks up details for the one given product as type "subs" and lets the listener start the
     * buy flow; if the lookup cannot be submitted, the listener is called here with a failure
     * result and a null list.
     */
    public void launchPurchaseFlow(String sku) {
        // Define the item we want to buy
        final List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        final ArrayList<String> skuListCopy = new ArrayList<>(skuList);

        final c.a.a.a.d_2 client = this.billingClient;
        // The listener blocks for up to 5000 ms while waiting for the buy-intent Bundle, and only
        // the first entry of skuDetailsList is used.
        final x listener = (billingResult, skuDetailsList) -> {
            // Process the result: launch the purchase of the first returned product.
            if (billingResult.a == 0 && skuDetailsList.size() > 0) {
                c.a.a.a.d_2 purchaseClient = this.billingClient;
                Activity purchaseActivity = this.activity;
                w skuDetails = skuDetailsList.get(0);
                // Every optional field is fixed to empty here, so replacesSku and hasExtraParams
                // below are always false and only a reward token can require impl.l.
                r flowParams = new r();
                flowParams.a = skuDetails;
                flowParams.b = null;
                flowParams.c = null;
                flowParams.d = false;
                flowParams.e = 0;
                flowParams.f = null;
                l impl = (l) purchaseClient;
                if (!impl.b()) {
                    impl.a(t.n);
                } else {
                    w selectedDetails = flowParams.a;
                    // optString returns an empty string, not null, for a missing key, so the two
                    // null checks below only fire when selectedDetails itself is null.
                    String itemType = selectedDetails == null ? null : selectedDetails.b.optString("type");
                    String skuId = selectedDetails == null ? null : selectedDetails.b.optString("productId");
                    boolean hasRewardToken = selectedDetails != null && selectedDetails.b.has("rewardToken");
                    if (skuId == null) {
                        c.a.a.b.a_2.c("BillingClient", "Please fix the input params. SKU can't be null.");
                        impl.a(t.k);
                    } else if (itemType == null) {
                        c.a.a.b.a_2.c("BillingClient", "Please fix the input params. SkuType can't be null.");
                        impl.a(t.l);
                    } else if (itemType.equals("subs") && !impl.j) {
                        c.a.a.b.a_2.c("BillingClient", "Current client doesn't support subscriptions.");
                        impl.a(t.p);
                    } else {
                        boolean replacesSku = flowParams.b != null;
                        boolean hasExtraParams = flowParams.d || flowParams.c != null || flowParams.f != null
                                || flowParams.e != 0;
                        if (replacesSku && !impl.k) {
                            c.a.a.b.a_2.c("BillingClient", "Current client doesn't support subscriptions update.");
                            impl.a(t.q);
                        } else if (hasExtraParams && !impl.l) {
                            c.a.a.b.a_2.c("BillingClient",
                                    "Current client doesn't support extra params for buy intent.");
                            impl.a(t.g);
                        } else if (hasRewardToken && !impl.l) {
                            c.a.a.b.a_2.c("BillingClient",
                                    "Current client doesn't support extra params for buy intent.");
                            impl.a(t.g);
                        } else {
                            c.a.a.b.a_2.b("BillingClient",
                                    "Constructing buy intent for " + skuId + ", item type: " + itemType);
                            Future future;
                            // With l set, the options travel in a Bundle to the m task; without
                            // it, o is submitted with only the product id and type, because
                            // replacesSku is false here.
                            if (impl.l) {
                                // Pending purchases are flagged only when both n and p are set on
                                // the client.
                                boolean enablePendingPurchases = impl.n && impl.p;
                                Bundle bundle = new Bundle();
                                bundle.putString("playBillingLibraryVersion", impl.b);
                                if (flowParams.c() != 0) {
                                    bundle.putInt("prorationMode", flowParams.c());
                                }
                                if (!TextUtils.isEmpty(flowParams.a())) {
                                    bundle.putString("accountId", flowParams.a());
                                }
                                if (flowParams.d()) {
                                    bundle.putBoolean("vr", true);
                                }
                                if (!TextUtils.isEmpty(flowParams.b)) {
                                    bundle.putStringArrayList("skusToReplace",
                                            new ArrayList<>(Arrays.asList(new String[]{flowParams.b})));
                                }
                                if (!TextUtils.isEmpty(flowParams.b())) {
                                    bundle.putString("developerId", flowParams.b());
                                }
                                if (enablePendingPurchases) {
                                    bundle.putBoolean("enablePendingPurchases", true);
                                }
                                // selectedDetails cannot be null here, since a null one would have
                                // made skuId null above.
                                if (!selectedDetails.a().isEmpty()) {
                                    bundle.putString("skuDetailsToken", selectedDetails.a());
                                }
                                // childDirected and underAgeOfConsent are only sent alongside a
                                // reward token, and only when the client's f and g are non-zero.
                                if (hasRewardToken) {
                                    bundle.putString("rewardToken", selectedDetails.b.optString("rewardToken"));
                                    int childDirected = impl.f;
                                    if (childDirected != 0) {
                                        bundle.putInt("childDirected", childDirected);
                                    }
                                    int underAgeOfConsent = impl.g;
                                    if (underAgeOfConsent != 0) {
                                        bundle.putInt("underAgeOfConsent", underAgeOfConsent);
                                    }
                                }
                                // Example: with impl.n false and flowParams.d() false the version
                                // is 6; with impl.n true it is 9 whatever d() returns.
                                int apiVersion = impl.n ? 9 : flowParams.d() ? 7 : 6;
                                future = impl.a(new m(impl, apiVersion, skuId, itemType, bundle), 5000L, null);
                            } else {
                                future = replacesSku ? impl.a(new n(impl, flowParams, skuId), 5000L, null)
                                        : impl.a(new o(impl, skuId, itemType), 5000L, null);
                            }
                            try {
                                Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                int responseCode = c.a.a.b.a_2.b(buyIntentBundle, "BillingClient");
                                String debugMessage = c.a.a.b.a_2.a(buyIntentBundle, "BillingClient");
                                // A non-zero code is wrapped in a new s and delivered to b() of
                                // the BillingManager returned by impl.d.b(); b() with a null list
                                // reports false to that manager's callback.
                                if (responseCode != 0) {
                                    c.a.a.b.a_2.c("BillingClient",
                                            "Unable to buy item, Error response code: " + responseCode);
                                    s.b_2 resultBuilder = s.a();
                                    resultBuilder.a = responseCode;
                                    resultBuilder.b = debugMessage;
                                    s errorResult = resultBuilder.a();
                                    ((BillingManager) impl.d.b()).b(errorResult, null);
                                    return;
                                }
                                // ProxyBillingActivity gets the pending intent under BUY_INTENT
                                // and impl.r under result_receiver, and is launched from the
                                // Activity given to the constructor.
                                Intent intent = new Intent(purchaseActivity, ProxyBillingActivity.class);
                                intent.putExtra("result_receiver", impl.r);
                                intent.putExtra("BUY_INTENT",
                                        (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                                purchaseActivity.startActivity(intent);
                            } catch (TimeoutException | CancellationException e) {
                                c.a.a.b.a_2.c("BillingClient",
                                        "Time out while launching billing flow: ; for sku: " + skuId
                                        + "; try to reconnect");
                                // Timeout or cancellation reports t.o through impl.a, any other
                                // failure reports t.n, and both end the listener without starting
                                // an activity.
                                impl.a(t.o);
                                return;
                            } catch (Exception e) {
                                c.a.a.b.a_2.c("BillingClient",
                                        "Exception while launching billing flow: ; for sku: " + skuId
                                        + "; try to reconnect");
                                impl.a(t.n);
                                return;
                            }
                            s okResult = t.m;
                        }
                    }
                }
            }
        };
        // The lookup itself: a client whose b() is false or an empty type produces an s result
        // directly.
        final l playStoreBillingClient = (l) client;
        final String skuType = "subs";
        s requestResult;
        if (!playStoreBillingClient.b()) {
            requestResult = t.n;
        } else if (TextUtils.isEmpty(skuType)) {
            c.a.a.b.a_2.c("BillingClient", "Please fix the input params. SKU type can't be empty.");
            requestResult = t.f;
        } else if ((Future) playStoreBillingClient.a(new c.a.a.a.f_2(playStoreBillingClient, skuType, skuListCopy, listener), 30000L, new c.a.a.a.g_2(playStoreBillingClient, listener)) == null) {
            requestResult = playStoreBillingClient.d();
        } else {
            return;
        }
        // Reached only when no task was submitted or submission returned null; otherwise the
        // method returned above without calling the listener.
        listener.a(requestResult, null);
    }

    /**
     * Returns true at the first purchase whose productId equals sku and whose purchaseState is not
     * 4, and false for an empty list or no match. Each purchase visited before that has its
     * acknowledgement queued when needed; purchases after the match are never visited. A missing
     * purchaseState counts as 1 and a missing acknowledged counts as true.
     */
    public final boolean hasPurchased(List<u> purchases, String sku) {
        for (u p : purchases) {
            // The ternary binds looser than &&, so this reads state == 4 ? false : (true &&
            // !acknowledged); for example {"purchaseState":0,"acknowledged":false} queues an
            // acknowledgement while {"purchaseState":4} does not.
            if (p.c_4.optInt("purchaseState", 1) == 4 ? false : true
                    && !p.c_4.optBoolean("acknowledged", true)) { // purchased (not pending) and not acknowledged yet

                // Acknowledge the purchase.
                executeWhenReady(() -> {
                    final JSONObject purchaseJo = p.c_4;

                    // Uses the token key when present and purchaseToken otherwise; with neither
                    // the token is empty and the request stops at the empty-token check below.
                    String purchaseToken = purchaseJo.optString("token", purchaseJo.optString("purchaseToken"));

                    c.a.a.a.a_2 params = new c.a.a.a.a_2(null);
                    params.a = null;
                    params.b = purchaseToken;

                    final c.a.a.a.d_2 client = this.billingClient;
                    // The NO_OP listener ignores every outcome, so acknowledgement failures are
                    // neither reported nor retried here.
                    final b_2 listener = NoOpAcknowledgeListener.NO_OP;
                    s responseCode;
                    l impl = (l) client;
                    if (!impl.b()) {
                        responseCode = t.n;
                    } else if (TextUtils.isEmpty(params.b)) {
                        c.a.a.b.a_2.c("BillingClient", "Please provide a valid purchase token.");
                        responseCode = t.i;
                    } else if (!impl.n) {
                        responseCode = t.b;
                    } else if ((Future) impl.a(new j(impl, params, listener), 30000L, new k(impl, listener)) == null) {
                        responseCode = impl.d();
                    } else {
                        return;
                    }
                    listener.a(responseCode);
                });
            }
            if (p.c_4.optString("productId").equals(sku) && p.c_4.optInt("purchaseState", 1) != 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Execute the specified action when Billing Client is {@link #connected}.
     *
     * @param action the action to be executed.
     */
    public final void executeWhenReady(Runnable action) {
        // With connected true the action runs synchronously on the caller's thread and the client
        // is not checked.
        if (this.connected) {
            action.run();
        } else {
            // Start the connection to the billing service; the action runs once the setup succeeds.
            c.a.a.a.d_2 client = this.billingClient;
            // Any result whose a is not 0 drops the action, because the listener neither runs it
            // nor stores it elsewhere.
            SetupFinishedListener setupListener = new SetupFinishedListener(this, action);
            l impl = (l) client;
            // Three early outcomes hand a result straight to the listener: b() true gives t.m,
            // state 1 gives t.d and state 3 gives t.n; none attempts a connection.
            if (impl.b()) {
                c.a.a.b.a_2.b("BillingClient", "Service connection is valid. No need to re-initialize.");
                setupListener.a(t.m);
            } else {
                int connectionState = impl.a;
                if (connectionState == 1) {
                    c.a.a.b.a_2.c("BillingClient", "Client is already in the process of connecting to billing service.");
                    setupListener.a(t.d);
                } else if (connectionState == 3) {
                    c.a.a.b.a_2.c("BillingClient",
                            "Client was already closed and can't be reused. Please create another instance.");
                    setupListener.a(t.n);
                } else {
                    // State becomes 1 before binding, so a second call during this attempt takes
                    // the state-1 branch; each failure path below falls through to the reset to 0.
                    impl.a = 1;
                    c_2 broadcastManager = impl.d;
                    c_2.b_2 updatesReceiver = broadcastManager.b;
                    Context receiverContext = broadcastManager.a;
                    IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    // The b flag of the c_2.b_2 instance makes the receiver register only once
                    // across repeated connection attempts.
                    if (!updatesReceiver.b) {
                        receiverContext.registerReceiver(c_2.a(broadcastManager), filter);
                        updatesReceiver.b = true;
                    }
                    c.a.a.b.a_2.b("BillingClient", "Starting in-app billing setup.");
                    // impl.i wraps the setup listener and is the connection passed to bindService,
                    // so after a successful bind the listener is held there.
                    impl.i = impl.new d_2(setupListener, null);
                    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                    intent.setPackage("com.android.vending");
                    // Only the first resolved service is tried, and it must belong to
                    // com.android.vending and have a non-null class name.
                    List<ResolveInfo> services = impl.e.getPackageManager().queryIntentServices(intent, 0);
                    if (services != null && !services.isEmpty()) {
                        ResolveInfo info = services.get(0);
                        ServiceInfo serviceInfo = info.serviceInfo;
                        if (serviceInfo != null) {
                            String packageName = serviceInfo.packageName;
                            String className = info.serviceInfo.name;
                            if ("com.android.vending".equals(packageName) && className != null) {
                                ComponentName component = new ComponentName(packageName, className);
                                Intent bindIntent = new Intent(intent);
                                bindIntent.setComponent(component);
                                bindIntent.putExtra("playBillingLibraryVersion", impl.b);
                                // Flag 1 is Context.BIND_AUTO_CREATE; a true return ends the
                                // method with state still 1 and the setup result still pending.
                                if (impl.e.bindService(bindIntent, impl.i, 1)) {
                                    c.a.a.b.a_2.b("BillingClient", "Service was bonded successfully.");
                                    return;
                                }
                                c.a.a.b.a_2.c("BillingClient", "Connection to Billing service is blocked.");
                            } else {
                                c.a.a.b.a_2.c("BillingClient", "The device doesn't have valid Play Store.");
                            }
                        }
                    }
                    // Each failed attempt lands here: state returns to 0 so a later call can try
                    // again, and the listener receives t.c_4.
                    impl.a = 0;
                    c.a.a.b.a_2.b("BillingClient", "Billing service unavailable on device.");
                    setupListener.a(t.c_4);
                }
            }
        }
    }

    /**
     * Call this to terminate the connection with Billing Client.
     */
    public void endConnection() {
        // Only a client whose b() is true is closed; connected is left as it was and billingClient
        // stays null afterwards, so no other method of this manager should be called after it.
        if (this.billingClient != null && this.billingClient.b()) {
            this.billingClient.a();
            this.billingClient = null;
        }
    }

    /**
     * Receives the value b() computes, or false when b() gets a non-zero result or a null list;
     * checkSubscriptions never calls it.
     */
    public interface SubscriptionCallback {

        void onSubscriptionChecked (boolean isSubscribed);
    }

}
