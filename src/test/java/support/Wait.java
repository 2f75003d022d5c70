package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper while background tasks, database tasks and network calls finish. The
 * tests pause Robolectric's frames (ShadowChoreographer.setPaused), since the billing screen
 * animates without end; each step here advances the clock by one frame.
 */
public final class Wait {

    private static final Duration FRAME = Duration.ofMillis(16);

    private Wait() {
    }

    /**
     * Called before each test: pauses Robolectric's frames and drops a Snackbar that an earlier
     * test left current in the static SnackbarManager, where it would hold back the next one.
     */
    public static void fresh() {
        ShadowChoreographer.setPaused(true);
        try {
            Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                    .getDeclaredField("snackbarManager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            sleep();
        }
    }

    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
