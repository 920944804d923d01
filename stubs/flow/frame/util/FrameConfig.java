// Stand-in for the closed flow.frame ad framework: its global switch.
package flow.frame.util;

public final class FrameConfig {
    private static boolean enabled = true;

    private FrameConfig() {
    }

    public static void setEnabled(boolean enabled) {
        FrameConfig.enabled = enabled;
    }
}
