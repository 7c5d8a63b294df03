/*
 * Runs the app once, end to end, on the host. It takes the config path from a system property and
 * listens on both event streams. After calling the info methods and a start with no config, it
 * seeds the traffic counters and starts the VPN with the config. It grants the permission,
 * delivers the start intent to a new service and lets one traffic second pass. Finally it drops
 * and restores the network and stops the session on the same service.
 */
package com.meldanix.startvpn;

import static com.meldanix.startvpn.AppHarness.STATUS;
import static com.meldanix.startvpn.AppHarness.TRAFFIC;
import static com.meldanix.startvpn.AppHarness.VPN;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.meldanix.startvpn.vpn.SingBoxVpnService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app as Android and its Dart side would, with a sing-box config file of the user's:
 * mvn -B test -Dtest=AppRun -Dconfig=FILE. Prints every answer and event, one a line.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() throws Exception {
        // Without -Dconfig the property is null and the run fails here, before any activity is
        // built.
        String config = Files.readString(Path.of(System.getProperty("config")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness dart = new AppHarness(activity);
        dart.stream(STATUS).onListen(null, event -> System.out.println("status event: " + event));
        dart.stream(TRAFFIC).onListen(null, event -> System.out.println("traffic event: " + event));

        System.out.println("getAndroidId: " + dart.call(MainActivity.DEVICE_CHANNEL, "getAndroidId", null));
        System.out.println("getHwidInfo: " + dart.call(VPN, "getHwidInfo", null));
        System.out.println("getStatus: " + dart.call(VPN, "getStatus", null));
        System.out.println("startVpn without config: " + dart.call(VPN, "startVpn", null));

        // The counters are set before the start so that the first tick measures from them. With
        // the increments below, that tick should report 2,500 bytes up and 300,000 down.
        ShadowUidTrafficStats.txBytes = 10_000;
        ShadowUidTrafficStats.rxBytes = 1_000_000;
        AppHarness.Answer started = dart.call(VPN, "startVpn", Map.of("config", config));
        // Plays the user accepting the permission request that startVpn made. The answer stays
        // empty until then, so it is printed only afterwards.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        System.out.println("startVpn: " + started);
        // Passing null makes deliver create the service, since none runs yet.
        ServiceController<SingBoxVpnService> service = AppHarness.deliver(null);

        ShadowUidTrafficStats.txBytes += 2_500;
        ShadowUidTrafficStats.rxBytes += 300_000;
        // Advancing the clock one second lets the service's periodic traffic tick fire once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // A loss followed by a return, which the service reports as network_lost and then
        // network_changed.
        AppHarness.network(false);
        AppHarness.network(true);

        System.out.println("stopVpn: " + dart.call(VPN, "stopVpn", null));
        // The stop intent goes to the running service, so it tears down the session it owns.
        AppHarness.deliver(service);
    }
}
