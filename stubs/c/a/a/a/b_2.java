// Stand-in for the billing client library: answers unpaid, no purchase is ever owned.
package c.a.a.a;

public interface b_2 {
    void a(s r);
}
