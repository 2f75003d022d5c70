// Stand-in for the billing client library: answers unpaid, no purchase is ever owned.
package c.a.a.a;

public class k implements Runnable {
    final b_2 y;

    public k(l c, b_2 y) {
        this.y = y;
    }

    @Override
    public void run() {
        y.a(t.o);
    }
}
