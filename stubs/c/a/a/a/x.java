// Stand-in for the billing client library: answers unpaid, no purchase is ever owned.
package c.a.a.a;

import java.util.List;

public interface x {
    void a(s r, List<w> d);
}
