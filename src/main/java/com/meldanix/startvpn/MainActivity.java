/*
 * Hosts the Flutter UI and connects it to native code through two channels: "startvpn/device",
 * which answers only getAndroidId, and the VpnBridge channels. The bridge is created in
 * configureFlutterEngine. VPN consent flows from VpnBridge into requestVpnPermission, through the
 * system consent screen, and back into onActivityResult, which passes the outcome to the bridge.
 * Each path that reaches the bridge needs the engine to have been configured first.
 */
package com.meldanix.startvpn;

import android.content.Intent;
import android.net.VpnService;
import android.provider.Settings;

import com.meldanix.startvpn.vpn.VpnBridge;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MainActivity extends FlutterActivity {

    public static final String DEVICE_CHANNEL = "startvpn/device";

    /**
     * Only "getAndroidId" is served; any other method name gets notImplemented. Any exception
     * while reading the secure setting is swallowed, so Dart gets a null success instead of an
     * error.
     */
    private static final void onDeviceCall(MainActivity mainActivity, MethodCall methodCall, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(methodCall, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        if (!Intrinsics.areEqual(methodCall.method, "getAndroidId")) {
            result.notImplemented();
            return;
        }
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(mainActivity.getApplicationContext().getContentResolver(), "android_id");
        } catch (Throwable unused) {
        }
        // androidId is still null here if the read threw, and that null is what Dart receives.
        result.success(androidId);
    }
    /**
     * Request code for the consent activity. onActivityResult uses it to pick out the consent
     * outcome from any other results.
     */
    public static final int VPN_PERMISSION_REQUEST = 1001;
    public static final Companion Companion = new Companion(null);
    private VpnBridge vpnBridge;

    /**
     * Static entry point used by the device channel's lambda, which passes this activity in
     * explicitly.
     */
    public static void handleDeviceCall(MainActivity mainActivity, MethodCall methodCall, MethodChannel.Result result) {
        onDeviceCall(mainActivity, methodCall, result);
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
        super.configureFlutterEngine(flutterEngine);

        BinaryMessenger binaryMessenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        Intrinsics.checkNotNullExpressionValue(binaryMessenger, "getBinaryMessenger(...)");
        // vpnBridge is set only here. onActivityResult and requestVpnPermission throw
        // UninitializedPropertyAccessException if they run before configureFlutterEngine.
        vpnBridge = new VpnBridge(this, binaryMessenger);

        MethodChannel methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), DEVICE_CHANNEL);
        // The handler captures this activity, so the device channel answers through this
        // instance's application context.
        methodChannel.setMethodCallHandler((call, result) -> handleDeviceCall(this, call, result));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes go only to the superclass.
        if (requestCode == VPN_PERMISSION_REQUEST) {
            // Any result other than RESULT_OK, including the user backing out of the dialog,
            // counts as a denial.
            if (resultCode == RESULT_OK) {
                VpnBridge vpnBridge = this.vpnBridge;
                if (vpnBridge != null) {
                    vpnBridge.onVpnPermissionGranted();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("vpnBridge");
                    throw null;
                }
            } else {
                VpnBridge vpnBridge = this.vpnBridge;
                if (vpnBridge != null) {
                    vpnBridge.onVpnPermissionDenied();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("vpnBridge");
                    throw null;
                }
            }
        }
    }

    /**
     * VpnService.prepare returns null when consent is already held. In that case the bridge is
     * told at once, with no dialog, and this happens synchronously inside the caller. Otherwise
     * the consent screen is launched and the outcome arrives later in onActivityResult with
     * VPN_PERMISSION_REQUEST.
     */
    public final void requestVpnPermission() {
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            startActivityForResult(intent, VPN_PERMISSION_REQUEST);
            return;
        }
        VpnBridge vpnBridge = this.vpnBridge;
        if (vpnBridge != null) {
            vpnBridge.onVpnPermissionGranted();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("vpnBridge");
            throw null;
        }
    }

    /**
     * Holds no members; the extra constructor only delegates to the private one.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}
