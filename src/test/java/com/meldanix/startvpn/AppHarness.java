/*
 * Drives the app from a test the way its Dart side and Android would, by taking the binary
 * messenger of the activity's Flutter engine, looking up the handler registered under a channel
 * name and invoking it directly, with the reply kept in an Answer. Intents the app hands to
 * Android are taken from the Robolectric application shadow and fed to a SingBoxVpnService
 * controller. Network callbacks registered with ConnectivityManager are fired by hand. Both
 * deliver and network drain the main looper before returning, so posted work has already run when
 * the caller checks its effects.
 */
package com.meldanix.startvpn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;

import com.meldanix.startvpn.vpn.SingBoxVpnService;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetwork;

/** Plays the Dart side of the app's channels, and Android's part for the service, for AppRun and the tests. */
final class AppHarness {
    /**
     * Channel names the app registers its handlers under. For a name it did not register,
     * getMessageHandler returns null, so stream returns null and call fails.
     */
    static final String VPN = "com.meldanix/vpn";
    static final String STATUS = "com.meldanix/vpn_status";
    static final String TRAFFIC = "com.meldanix/vpn_traffic";

    final BinaryMessenger messenger;

    AppHarness(MainActivity activity) {
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /**
     * The handler runs synchronously, but its reply may come later: startVpn answers only after
     * the permission result arrives. So the Answer is returned and read once the caller has played
     * its part.
     */
    Answer call(String channel, String method, Object arguments) {
        Answer answer = new Answer();
        ((MethodChannel.MethodCallHandler) messenger.getMessageHandler(channel)).onMethodCall(new MethodCall(method, arguments), answer);
        return answer;
    }

    EventChannel.StreamHandler stream(String channel) {
        return (EventChannel.StreamHandler) messenger.getMessageHandler(channel);
    }

    /** Delivers the next intent that the app handed to Android to the service, creating it when none runs. */
    static ServiceController<SingBoxVpnService> deliver(ServiceController<SingBoxVpnService> running) {
        // getNextStartedService takes the intent off the queue, so each intent is delivered once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // A running controller gets the new intent rather than a second instance, so a stop
        // reaches the same service that was started.
        ServiceController<SingBoxVpnService> service = running == null
                ? Robolectric.buildService(SingBoxVpnService.class, intent).create()
                : running.withIntent(intent);
        service.startCommand(0, 1);
        // A service that called stopSelf is destroyed here as Android would do, so its onDestroy
        // cleanup runs before the caller looks.
        if (shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
        }
        idle();
        return service;
    }

    /** Tells every registered network callback that the underlying network is lost, or available. */
    static void network(boolean available) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = ShadowNetwork.newInstance(100);
        // The callbacks are copied first, so that a callback unregistering while it is called does
        // not change the set being iterated.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            if (available) {
                callback.onAvailable(network);
            } else {
                callback.onLost(network);
            }
        }
        idle();
    }

    /**
     * Runs every task already due on the main looper without moving the clock, so delayed work
     * such as the one-second traffic tick stays pending.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A method's answer as the Dart side gets it. */
    static final class Answer implements MethodChannel.Result {
        Object value;
        String error;
        boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            error = errorCode + ": " + errorMessage;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }

        @Override
        public String toString() {
            return error != null ? "error " + error : notImplemented ? "not implemented" : String.valueOf(value);
        }
    }
}
