// Stand-in for the billing client library: answers unpaid, no purchase is ever owned.
package c.a.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class c_2 {
    public final Context a;
    public final b_2 b = new b_2();
    final v c;

    public c_2(Context a, v c) {
        this.a = a;
        this.c = c;
    }

    public v b() {
        return c;
    }

    public static BroadcastReceiver a(c_2 m) {
        return m.b;
    }

    public class b_2 extends BroadcastReceiver {
        public boolean b;

        @Override
        public void onReceive(Context x, Intent i) {
            c.b(t.j, null);
        }
    }
}
