// Stand-in for the billing client library: answers unpaid, no purchase is ever owned.
package c.a.a.a;

import java.util.concurrent.Callable;

public class j implements Callable<Object> {
    final b_2 y;

    public j(l c, a_2 params, b_2 y) {
        this.y = y;
    }

    @Override
    public Object call() {
        l.h(() -> y.a(t.m));
        return null;
    }
}
