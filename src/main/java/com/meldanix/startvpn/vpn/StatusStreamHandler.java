/*
 * Keeps SingBoxVpnService's status sink tied to the Dart subscription. It stores the sink on
 * listen and clears it to null on cancel, so senders check for null before emitting.
 */
package com.meldanix.startvpn.vpn;

import io.flutter.plugin.common.EventChannel;

public final class StatusStreamHandler implements EventChannel.StreamHandler {
    @Override // io.flutter.plugin.common.EventChannel.StreamHandler
    public void onCancel(Object arguments) {
        SingBoxVpnService.Companion.setStatusSink(null);
    }

    @Override // io.flutter.plugin.common.EventChannel.StreamHandler
    public void onListen(Object arguments, EventChannel.EventSink events) {
        SingBoxVpnService.Companion.setStatusSink(events);
    }
}
