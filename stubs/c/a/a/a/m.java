// Stand-in for the billing client library: answers unpaid, no purchase is ever owned.
package c.a.a.a;

import android.os.Bundle;
import java.util.concurrent.Callable;

public class m implements Callable<Bundle> {
    public m(l c, int apiVersion, String sku, String type, Bundle extras) {
    }

    @Override
    public Bundle call() {
        return o.a();
    }
}
