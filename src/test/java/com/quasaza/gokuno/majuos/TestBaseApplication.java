package com.quasaza.gokuno.majuos;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

/**
 * The application that Robolectric starts in place of BaseApplication (found by its "Test" name)
 * for the tests and the start: the device has the store's billing service, so a BillingManager
 * binds to the billing stand-in and connects.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        ResolveInfo billing = new ResolveInfo();
        billing.serviceInfo = new ServiceInfo();
        billing.serviceInfo.packageName = "com.android.vending";
        billing.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(getPackageManager()).addResolveInfoForIntent(bind, billing);
    }
}
