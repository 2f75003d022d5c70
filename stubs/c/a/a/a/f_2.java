// Stand-in for the billing client library: answers unpaid, no purchase is ever owned.
package c.a.a.a;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.json.JSONObject;

public class f_2 implements Callable<Object> {
    final String type;
    final List<String> skus;
    final x y;

    public f_2(l c, String type, List<String> skus, x y) {
        this.type = type;
        this.skus = skus;
        this.y = y;
    }

    @Override
    public Object call() throws Exception {
        List<w> details = new ArrayList<>();
        for (String sku : skus) {
            // Always answers OK with details built from the ids alone; the library asks the store.
            details.add(new w(new JSONObject().put("productId", sku).put("type", type).toString()));
        }
        l.h(() -> y.a(t.m, details));
        return null;
    }
}
