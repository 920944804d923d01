package com.calnenor.ad.commerce;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calnenor.ad.commerce.ab.manager.AbManager;
import com.cs.statistic.StatisticsManager;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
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

    /**
     * Runs the main looper until the condition holds, its clock moving 20 ms a round and never ahead of real time, so
     * the app's timeouts do not fire before the background work they guard has had its time.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The app asks the AB server at start; this waits until one more answer than {@code before} is in. */
    public static boolean awaitAbAnswer(int before) throws InterruptedException {
        return await(() -> {
            Integer count = AbManager.getInstance().getSuccessCount().getValue();
            return count != null && count > before;
        });
    }

    /** The AB server answers with this one cfgs entry from now on; this waits until the app has it. */
    public static boolean serveAbConfig(String cfg) throws Exception {
        Path dir = Files.createTempDirectory("ab");
        Files.write(dir.resolve("901.json"),
                ("{\"abtest_id\":2,\"filter_id\":1,\"cfgs\":[" + cfg + "]}").getBytes());
        System.setProperty("standin.ab.data", dir.toString());
        return reloadAb();
    }

    /** The AB server answers from its own data again; this waits until the app has it. */
    public static boolean restoreAbConfig() throws InterruptedException {
        System.clearProperty("standin.ab.data");
        return reloadAb();
    }

    private static boolean reloadAb() throws InterruptedException {
        int count = AbManager.getInstance().getSuccessCount().getValue();
        AbManager.getInstance().load();
        return awaitAbAnswer(count);
    }

    /** How many times the event has reached the statistics stand-in. */
    public static int uploaded(String event) {
        int n = 0;
        for (String line : StatisticsManager.getInstance(RuntimeEnvironment.getApplication()).getUploadedData()) {
            if (line.contains("||" + event + "||")) {
                n++;
            }
        }
        return n;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
