// Stand-in for the billing client library: answers unpaid, no purchase is ever owned.
package c.a.a.a;

public class t {
    public static final s m = new s(0, "OK");
    public static final s n = new s(-1, "Service disconnected");
    public static final s c_4 = new s(3, "Billing unavailable");
    public static final s d = new s(5, "Client is already connecting");
    public static final s f = new s(5, "Invalid SKU type");
    public static final s g = new s(-2, "Extra params not supported");
    public static final s h = new s(-2, "Subscriptions not supported");
    public static final s i = new s(5, "Invalid purchase token");
    public static final s j = new s(6, "Internal error");
    public static final s k = new s(5, "SKU can't be null");
    public static final s l = new s(5, "SKU type can't be null");
    public static final s o = new s(-3, "Timeout");
    public static final s p = new s(-2, "Subscriptions not supported");
    public static final s q = new s(-2, "Subscriptions update not supported");
    public static final s b = new s(-2, "Acknowledge not supported");
}
