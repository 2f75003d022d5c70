// Stand-in for the billing client library: answers unpaid, no purchase is ever owned.
package c.a.a.a;

public abstract class d_2 {
    public abstract boolean b();

    public abstract void a();
}
