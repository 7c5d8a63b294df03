/*
 * Handles startVpn in two phases. The call's Result and config are stored, then the activity asks
 * for consent and later calls onVpnPermissionGranted or onVpnPermissionDenied, which answers the
 * stored Result once and clears it. getStatus, getHwidInfo and stopVpn answer immediately.
 * Starting and stopping both send intents to SingBoxVpnService, which tells them apart by action
 * string.
 */
package com.meldanix.startvpn.vpn;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.meldanix.startvpn.MainActivity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.UUID;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Answers calls on "com.meldanix/vpn". It also routes the status and traffic event channels to
 * SingBoxVpnService's static sinks.
 */
public final class VpnBridge implements MethodChannel.MethodCallHandler {

    private final MainActivity activity;
    private final MethodChannel methodChannel;

    /**
     * Result of the latest startVpn call still waiting for the consent outcome. Only one is held,
     * so a newer startVpn call replaces it.
     */
    private MethodChannel.Result pendingResult;
    private final EventChannel statusChannel;
    private final EventChannel trafficChannel;

    /**
     * All three channels share the given messenger, and handlers are registered as soon as the
     * bridge is constructed.
     */
    public VpnBridge(MainActivity mainActivity, BinaryMessenger binaryMessenger) {
        Intrinsics.checkNotNullParameter(mainActivity, "activity");
        Intrinsics.checkNotNullParameter(binaryMessenger, "messenger");
        this.activity = mainActivity;
        this.methodChannel = new MethodChannel(binaryMessenger, "com.meldanix/vpn");
        this.statusChannel = new EventChannel(binaryMessenger, "com.meldanix/vpn_status");
        this.trafficChannel = new EventChannel(binaryMessenger, "com.meldanix/vpn_traffic");
        this.methodChannel.setMethodCallHandler(this);
        this.statusChannel.setStreamHandler(new StatusStreamHandler());
        this.trafficChannel.setStreamHandler(new TrafficStreamHandler());
    }

    /**
     * Falls back to "1.0.0" when the package lookup throws or reports a null versionName.
     */
    private final String getAppVersion() {
        String versionName;
        try {
            versionName = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionName;
        } catch (Exception unused) {
            versionName = null;
        }
        return versionName == null ? "1.0.0" : versionName;
    }

    private final Map<String, String> getHwidInfo() {
        String androidId = Settings.Secure.getString(this.activity.getContentResolver(), "android_id");
        // A null or blank id is replaced by a new random UUID on every call. The hwid stays
        // the same across calls only when android_id is usable.
        if (androidId == null || StringsKt.isBlank(androidId)) {
            androidId = UUID.randomUUID().toString();
        }
        Intrinsics.checkNotNull(androidId);
        // Five entries. osVersion and deviceModel come straight from Build, and appVersion uses
        // the fallback described above.
        return MapsKt.mapOf(new Pair<>("hwid", androidId), new Pair<>("deviceOs", "android"), new Pair<>("osVersion", Build.VERSION.RELEASE), new Pair<>("deviceModel", Build.MODEL), new Pair<>("appVersion", getAppVersion()));
    }

    /**
     * The START_VPN action tells the service to start. The config it needs was stored earlier
     * through setPendingConfig.
     */
    private final void startVpnService() {
        Intent intent = new Intent(this.activity, SingBoxVpnService.class);
        intent.setAction("com.meldanix.START_VPN");
        // API 26 and later go through ContextCompat.startForegroundService; older versions call
        // startService directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(this.activity, intent);
        } else {
            this.activity.startService(intent);
        }
    }

    /**
     * Stopping also goes through startService, with the STOP_VPN action, so the service receives
     * the request as an intent.
     */
    private final void stopVpnService() {
        Intent intent = new Intent(this.activity, SingBoxVpnService.class);
        intent.setAction("com.meldanix.STOP_VPN");
        this.activity.startService(intent);
    }

    @Override // io.flutter.plugin.common.MethodChannel.MethodCallHandler
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        // A null method name, or any name not listed below, falls through to notImplemented.
        String method = call.method;
        if (method != null) {
            switch (method) {
                case "getStatus":
                    result.success(SingBoxVpnService.Companion.getCurrentStatus());
                    return;
                case "startVpn":
                    String config = call.argument("config");
                    // A missing config is answered with INVALID_CONFIG at once, and no consent
                    // request or service start happens.
                    if (config == null) {
                        result.error("INVALID_CONFIG", "Config is required", null);
                        return;
                    } else {
                        // The Result and config must be stored before requestVpnPermission. When
                        // consent is already held, that call reaches onVpnPermissionGranted
                        // synchronously, and without this order the service would start without
                        // its config and the reply would be lost.
                        this.pendingResult = result;
                        SingBoxVpnService.Companion.setPendingConfig(config);
                        this.activity.requestVpnPermission();
                        return;
                    }
                case "getHwidInfo":
                    result.success(getHwidInfo());
                    return;
                case "stopVpn":
                    stopVpnService();
                    // Replies true as soon as the stop intent is sent, without waiting for the
                    // service to stop.
                    result.success(Boolean.TRUE);
                    return;
            }
        }
        result.notImplemented();
    }

    /**
     * Sends VPN_PERMISSION_DENIED to the waiting caller, if any, then clears it so a later
     * callback cannot answer it again.
     */
    public final void onVpnPermissionDenied() {
        MethodChannel.Result result = this.pendingResult;
        if (result != null) {
            result.error("VPN_PERMISSION_DENIED", "VPN permission was denied by user", null);
        }
        this.pendingResult = null;
    }

    /**
     * The service is started before true is sent back, so true means the start intent was sent,
     * not that the tunnel is up. Clearing afterwards stops a repeated grant from replying twice.
     */
    public final void onVpnPermissionGranted() {
        startVpnService();
        MethodChannel.Result result = this.pendingResult;
        if (result != null) {
            result.success(Boolean.TRUE);
        }
        this.pendingResult = null;
    }
}
