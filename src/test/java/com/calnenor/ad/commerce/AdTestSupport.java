package com.calnenor.ad.commerce;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calnenor.ad.commerce.ab.manager.AbManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Waits for work that comes back from other threads (the AB request) and runs the main looper meanwhile.
 */
public final class AdTestSupport {
    private AdTestSupport() {
    }

    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        return await(condition, 5000);
    }

    public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 25) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    /** The app asks the AB server at start; this waits until one more answer than {@code before} is in. */
    public static boolean awaitAbAnswer(int before) throws InterruptedException {
        return await(() -> {
            Integer count = AbManager.getInstance().getSuccessCount().getValue();
            return count != null && count > before;
        });
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
