package io.nekohasekai.libbox;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for a running sing-box core (not served). start opens a TUN through the platform for each
 * tun inbound of the config and starts the platform's default-interface monitor; close closes it.
 */
public final class BoxService {
    private final JSONObject config;
    private final PlatformInterface platform;
    private final InterfaceUpdateListener defaultInterfaceListener;

    BoxService(JSONObject config, PlatformInterface platform) {
        this.config = config;
        this.platform = platform;
        this.defaultInterfaceListener = (interfaceName, interfaceIndex) ->
                platform.writeLog("default interface: " + interfaceName + " (" + interfaceIndex + ")");
    }

    public void start() throws Exception {
        JSONArray inbounds = config.optJSONArray("inbounds");
        for (int index = 0; inbounds != null && index < inbounds.length(); index++) {
            JSONObject inbound = inbounds.getJSONObject(index);
            if ("tun".equals(inbound.optString("type"))) {
                platform.openTun(new TunOptions(inbound));
            }
        }
        if (platform.usePlatformDefaultInterfaceMonitor()) {
            platform.startDefaultInterfaceMonitor(defaultInterfaceListener);
        }
    }

    public void close() throws Exception {
        if (platform.usePlatformDefaultInterfaceMonitor()) {
            platform.closeDefaultInterfaceMonitor(defaultInterfaceListener);
        }
    }
}
