// Stand-in for the billing client library: answers unpaid, no purchase is ever owned.
package c.a.a.a;

import java.util.List;

public interface v {
    void b(s r, List<u> p);
}
