/*
 * Pushes one network status string to SingBoxVpnService's shared status sink. The mode given at
 * construction picks which string is sent.
 */
package com.meldanix.startvpn.vpn;

import io.flutter.plugin.common.EventChannel;

public final class NetworkCallbackRunner implements Runnable {
    public final int mode;

    public NetworkCallbackRunner(int mode) {
        this.mode = mode;
    }

    // Mode 0 runs the lost-network action, any other mode the available-network action.
    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                sendStatus("network_lost");
                return;
            default:
                sendStatus("network_changed");
                return;
        }
    }

    /**
     * When no Dart listener has attached, the sink is null and the status is dropped without
     * error.
     */
    private static void sendStatus(String status) {
        EventChannel.EventSink sink = SingBoxVpnService.Companion.getStatusSink();
        if (sink != null) {
            sink.success(status);
        }
    }
}
