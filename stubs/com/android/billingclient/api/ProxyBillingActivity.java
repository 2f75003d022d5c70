// Stand-in for the billing client library: answers unpaid, no purchase is ever owned.
package com.android.billingclient.api;

import android.app.Activity;

public class ProxyBillingActivity extends Activity {
}
