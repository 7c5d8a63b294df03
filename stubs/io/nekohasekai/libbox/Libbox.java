package io.nekohasekai.libbox;

import org.json.JSONObject;

/**
 * Stand-in for the sing-box core's entry points (libbox is not served by any registry). It keeps the
 * setup it is given and makes services from a JSON config; it proxies no traffic.
 */
public final class Libbox {
    private static SetupOptions setupOptions;
    private static boolean memoryLimit;

    private Libbox() {}

    public static void setup(SetupOptions options) {
        setupOptions = options;
    }

    public static void setMemoryLimit(boolean enabled) {
        memoryLimit = enabled;
    }

    /** Parses the config at once: text that is not a JSON object throws. */
    public static BoxService newService(String configContent, PlatformInterface platform) throws Exception {
        return new BoxService(new JSONObject(configContent), platform);
    }
}
