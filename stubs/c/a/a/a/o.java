// Stand-in for the billing client library: answers unpaid, no purchase is ever owned.
package c.a.a.a;

import android.os.Bundle;
import java.util.concurrent.Callable;

public class o implements Callable<Bundle> {
    public o(l c, String sku, String type) {
    }

    static Bundle a() {
        Bundle y = new Bundle();
        y.putInt("RESPONSE_CODE", 3);
        y.putString("DEBUG_MESSAGE", "Billing unavailable");
        return y;
    }

    @Override
    public Bundle call() {
        return a();
    }
}
