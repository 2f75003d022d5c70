// Stand-in for the billing client library: answers unpaid, no purchase is ever owned.
package c.a.a.a;

public class s {
    public int a;
    public String b;

    s(int a, String b) {
        this.a = a;
        this.b = b;
    }

    public static b_2 a() {
        return new b_2();
    }

    public static class b_2 {
        public int a;
        public String b;

        public s a() {
            return new s(a, b);
        }
    }
}
