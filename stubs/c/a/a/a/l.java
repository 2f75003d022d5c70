// Stand-in for the billing client library: answers unpaid, no purchase is ever owned.
package c.a.a.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class l extends c.a.a.a.d_2 {
    static final ExecutorService z = Executors.newCachedThreadPool(y -> {
        Thread th = new Thread(y);
        th.setDaemon(true);
        return th;
    });

    public int a;
    public String b = "stand-in";
    public final c_2 d;
    public final Context e;
    public int f;
    public int g;
    public d_2 i;
    public boolean j, k, l, n, p;
    public ResultReceiver r;

    public l(Context e, int f, int g, boolean y, v listener) {
        this.e = e;
        this.f = f;
        this.g = g;
        d = new c_2(e, listener);
    }

    static void h(Runnable y) {
        new Handler(Looper.getMainLooper()).post(y);
    }

    @Override
    public boolean b() {
        return a == 2 && i != null;
    }

    @Override
    public void a() {
        try {
            if (d.b.b) {
                d.a.unregisterReceiver(d.b);
                d.b.b = false;
            }
            if (i != null) {
                e.unbindService(i);
            }
        } catch (RuntimeException ignored) {
        }
        i = null;
        a = 3;
    }

    /**
     * The timeout and onTimeout are ignored, so no timeout ever fires; the library runs onTimeout
     * when a call outlasts it.
     */
    public <T> Future<T> a(Callable<T> y, long timeoutMs, Runnable onTimeout) {
        return z.submit(y);
    }

    public void a(s y) {
        h(() -> d.b().b(y, null));
    }

    public s d() {
        return a == 0 || a == 3 ? t.n : t.j;
    }

    public class d_2 implements ServiceConnection {
        final q y;

        public d_2(q y, Object o) {
            this.y = y;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            a = 2;
            // The store here supports subscriptions and acknowledging purchases.
            j = true;
            n = true;
            y.a(t.m);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
