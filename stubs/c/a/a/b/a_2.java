// Stand-in for the billing client library: answers unpaid, no purchase is ever owned.
package c.a.a.b;

import android.os.Bundle;
import android.util.Log;

public class a_2 {
    public static void c(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void b(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static int b(Bundle y, String tag) {
        return y.getInt("RESPONSE_CODE");
    }

    public static String a(Bundle y, String tag) {
        return y.getString("DEBUG_MESSAGE");
    }
}
