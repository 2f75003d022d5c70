// Stand-in for the billing client library: answers unpaid, no purchase is ever owned.
package c.a.a.a;

public class a_2 {
    public String a;
    public String b;

    public a_2(Object o) {
    }
}
