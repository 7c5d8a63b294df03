/*
 * Keeps SingBoxVpnService's traffic sink tied to the Dart subscription. It stores the sink on
 * listen and clears it to null on cancel, so senders must handle a null sink.
 */
package com.meldanix.startvpn.vpn;

import io.flutter.plugin.common.EventChannel;

public final class TrafficStreamHandler implements EventChannel.StreamHandler {
    @Override // io.flutter.plugin.common.EventChannel.StreamHandler
    public void onCancel(Object arguments) {
        SingBoxVpnService.Companion.setTrafficSink(null);
    }

    @Override // io.flutter.plugin.common.EventChannel.StreamHandler
    public void onListen(Object arguments, EventChannel.EventSink events) {
        SingBoxVpnService.Companion.setTrafficSink(events);
    }
}
