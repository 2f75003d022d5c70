// Stand-in for the billing client library: answers unpaid, no purchase is ever owned.
package c.a.a.a;

import android.os.Bundle;
import java.util.concurrent.Callable;

public class n implements Callable<Bundle> {
    public n(l c, r params, String sku) {
    }

    @Override
    public Bundle call() {
        return o.a();
    }
}
