// Stand-in for the billing client library: answers unpaid, no purchase is ever owned.
package c.a.a.a;

public class r {
    public w a;
    public String b;
    public String c;
    public boolean d;
    public int e;
    public String f;

    public String a() {
        return c;
    }

    public String b() {
        return f;
    }

    public int c() {
        return e;
    }

    public boolean d() {
        return d;
    }
}
