// Stand-in for the billing client library: answers unpaid, no purchase is ever owned.
package c.a.a.a;

import java.util.List;
import java.util.concurrent.Callable;

public class f_2 implements Callable<Object> {
    final x y;

    public f_2(l c, String type, List<String> skus, x y) {
        this.y = y;
    }

    @Override
    public Object call() {
        l.h(() -> y.a(t.c_4, null));
        return null;
    }
}
