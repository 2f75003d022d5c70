// Stand-in for the billing client library: answers unpaid, no purchase is ever owned.
package c.a.a.a;

public class g_2 implements Runnable {
    final x y;

    public g_2(l c, x y) {
        this.y = y;
    }

    @Override
    public void run() {
        y.a(t.o, null);
    }
}
