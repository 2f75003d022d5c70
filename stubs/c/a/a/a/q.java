// Stand-in for the billing client library: answers unpaid, no purchase is ever owned.
package c.a.a.a;

public interface q {
    void a(s r);
}
