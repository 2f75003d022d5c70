// Stand-in for the billing client library: answers unpaid, no purchase is ever owned.
package c.a.a.a;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class p implements Callable<u.a_2> {
    public p(l c, String type) {
    }

    @Override
    public u.a_2 call() {
        return new u.a_2(t.m, new ArrayList<>());
    }
}
