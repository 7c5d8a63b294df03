/*
 * Tests the app through the same channel calls its Dart side makes, with Robolectric for Android
 * and the ShadowVpnBuilder and ShadowUidTrafficStats shadows for the TUN and the per-uid counters.
 * Each test builds a fresh activity and records every status and traffic event in a list. Many
 * tests reach a session through connect, which pre-grants VPN permission and delivers the start
 * intent. The service keeps its status and pending config in static companion fields, so startApp
 * resets them before each test; without that, one test's state would leak into the next.
 */
package com.meldanix.startvpn;

import static com.meldanix.startvpn.AppHarness.STATUS;
import static com.meldanix.startvpn.AppHarness.TRAFFIC;
import static com.meldanix.startvpn.AppHarness.VPN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.meldanix.startvpn.vpn.SingBoxVpnService;
import com.meldanix.startvpn.vpn.VpnBridge;

import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * A tun inbound with an IPv4 and an IPv6 address, MTU 1400 and auto_route without
     * route_address. Its exclude_package names a package that is not installed, which the shadow
     * builder would refuse, and it carries a platform HTTP proxy.
     */
    private static final String CONFIG = "{\"inbounds\":[{\"type\":\"tun\",\"address\":[\"172.19.0.1/30\",\"fdfe:dcba:9876::1/126\"],"
            + "\"mtu\":1400,\"auto_route\":true,\"exclude_package\":\"com.not.installed\","
            + "\"platform\":{\"http_proxy\":{\"enabled\":true,\"server\":\"localhost\",\"server_port\":8080}}}]}";

    private final List<Object> statuses = new ArrayList<>();
    private final List<Object> traffic = new ArrayList<>();
    private MainActivity activity;
    private AppHarness dart;

    @Before
    public void startApp() {
        // Companion state outlives each test instance, so it is reset here rather than in a field
        // initializer.
        SingBoxVpnService.Companion.setCurrentStatus(SingBoxVpnService.STATUS_DISCONNECTED);
        SingBoxVpnService.Companion.setPendingConfig(null);
        // The counters report UNSUPPORTED unless a test sets them, so no traffic events appear by
        // default.
        ShadowUidTrafficStats.txBytes = TrafficStats.UNSUPPORTED;
        ShadowUidTrafficStats.rxBytes = TrafficStats.UNSUPPORTED;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new AppHarness(activity);
        // The streams are listened to before any call, so no event is missed. Each sink is a
        // single static field, so only the newest listener receives events.
        dart.stream(STATUS).onListen(null, statuses::add);
        dart.stream(TRAFFIC).onListen(null, traffic::add);
    }

    private ServiceController<SingBoxVpnService> connect(String config) {
        // With a null prepare result, permission counts as already granted, so startVpn answers
        // true at once with no activity result to play.
        ShadowVpnService.setPrepareResult(null);
        assertEquals(true, dart.call(VPN, "startVpn", Map.of("config", config)).value);
        return AppHarness.deliver(null);
    }

    private Notification shownNotification() {
        List<Notification> shown = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        // Only the first notification is looked at; null means none is shown.
        return shown.isEmpty() ? null : shown.get(0);
    }

    @Test
    public void createdActivityWiresFourChannels() {
        assertTrue(dart.messenger.getMessageHandler(MainActivity.DEVICE_CHANNEL) instanceof MethodChannel.MethodCallHandler);
        assertTrue(dart.messenger.getMessageHandler(VPN) instanceof VpnBridge);
        assertTrue(dart.stream(STATUS) != null && dart.stream(TRAFFIC) != null);
    }

    @Test
    public void deviceChannelAnswersAndroidIdOnly() {
        // With android_id unset, the device channel answers null.
        assertNull(dart.call(MainActivity.DEVICE_CHANNEL, "getAndroidId", null).value);
        Settings.Secure.putString(activity.getContentResolver(), "android_id", "a1b2c3");
        assertEquals("a1b2c3", dart.call(MainActivity.DEVICE_CHANNEL, "getAndroidId", null).value);
        // Any other method on the device channel is reported as not implemented.
        assertTrue(dart.call(MainActivity.DEVICE_CHANNEL, "getSerial", null).notImplemented);
    }

    @Test
    public void hwidInfoUsesAndroidIdOrAFreshUuid() {
        Settings.Secure.putString(activity.getContentResolver(), "android_id", "a1b2c3");
        assertEquals(Map.of("hwid", "a1b2c3", "deviceOs", "android", "osVersion", Build.VERSION.RELEASE,
                "deviceModel", Build.MODEL, "appVersion", "1.0.0"), dart.call(VPN, "getHwidInfo", null).value);

        // A blank android_id counts as absent. A random UUID is returned instead, and a different
        // one on each call, so it is not kept.
        Settings.Secure.putString(activity.getContentResolver(), "android_id", " ");
        Object first = ((Map<?, ?>) dart.call(VPN, "getHwidInfo", null).value).get("hwid");
        UUID.fromString((String) first);
        assertNotEquals(first, ((Map<?, ?>) dart.call(VPN, "getHwidInfo", null).value).get("hwid"));
    }

    @Test
    public void statusIsDisconnectedAtFirstAndUnknownMethodsAreNotImplemented() {
        assertEquals("disconnected", dart.call(VPN, "getStatus", null).value);
        assertTrue(dart.call(VPN, "reconnect", null).notImplemented);
    }

    @Test
    public void startVpnNeedsAConfigAndThePermission() {
        assertEquals("error INVALID_CONFIG: Config is required", dart.call(VPN, "startVpn", Map.of()).toString());

        // Cancelling the permission request yields a VPN_PERMISSION_DENIED error, and no service
        // is started.
        AppHarness.Answer refused = dart.call(VPN, "startVpn", Map.of("config", CONFIG));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.VPN_PERMISSION_REQUEST, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("error VPN_PERMISSION_DENIED: VPN permission was denied by user", refused.toString());
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        // The config is stored as pending before the permission answer. The reply stays null until
        // RESULT_OK, then turns true, and an ACTION_START intent goes to the service.
        AppHarness.Answer granted = dart.call(VPN, "startVpn", Map.of("config", CONFIG));
        assertEquals(CONFIG, SingBoxVpnService.Companion.getPendingConfig());
        assertNull(granted.value);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(true, granted.value);
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(SingBoxVpnService.ACTION_START, started.getAction());
        assertEquals(SingBoxVpnService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void sessionBuildsTheTunAndConnects() {
        connect(CONFIG);
        // Exactly two events, with nothing before connecting or after connected.
        assertEquals(List.of("connecting", "connected"), statuses);
        ShadowVpnBuilder tun = ShadowVpnBuilder.last;
        assertEquals(List.of("172.19.0.1/30", "fdfe:dcba:9876::1/126"), tun.addresses);
        // auto_route without route_address gives a default route for each address family.
        assertEquals(List.of("0.0.0.0/0", "::/0"), tun.routes);
        // The uninstalled package from exclude_package is not passed on, since the shadow would
        // throw, and the app's own package is disallowed.
        assertEquals(List.of(activity.getPackageName()), tun.disallowed);
        assertEquals(1400, tun.mtu);
        assertEquals("localhost:8080", tun.httpProxy.getHost() + ":" + tun.httpProxy.getPort());
        Notification shown = shownNotification();
        assertEquals("Подключено", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The first notification action fires an intent carrying ACTION_DISCONNECT.
        assertEquals(SingBoxVpnService.ACTION_DISCONNECT, shadowOf(shown.actions[0].actionIntent).getSavedIntent().getAction());
    }

    @Test
    public void tunTakesGivenRoutesAndAnAllowListAlone() {
        // Here address is a single string rather than a list. include_package sets an allow list,
        // so the app's own package must not also go to the disallow list: the shadow refuses
        // mixing the two.
        connect("{\"inbounds\":[{\"type\":\"tun\",\"address\":\"172.19.0.1/30\",\"auto_route\":true,"
                + "\"route_address\":[\"10.0.0.0/8\",\"fd00::/8\"],\"include_package\":[\"" + activity.getPackageName() + "\"]}]}");
        ShadowVpnBuilder tun = ShadowVpnBuilder.last;
        assertEquals(List.of("10.0.0.0/8", "fd00::/8"), tun.routes);
        assertEquals(List.of(activity.getPackageName()), tun.allowed);
        assertTrue(tun.disallowed.isEmpty());
    }

    @Test
    public void blankOrBrokenConfigEndsInError() {
        // A blank config reaches error without any notification; the same holds for unparseable
        // JSON below.
        connect(" ");
        assertEquals(List.of("connecting", "error"), statuses);
        assertNull(shownNotification());

        statuses.clear();
        ServiceController<SingBoxVpnService> broken = connect("{not json");
        assertEquals(List.of("connecting", "error"), statuses);
        assertNull(shownNotification());
        // The failed session also leaves the foreground state.
        assertTrue(shadowOf(broken.get()).isForegroundStopped());
    }

    @Test
    public void statusEventsStopWhenCancelledAndASecondStartIsIgnored() {
        ServiceController<SingBoxVpnService> service = connect(CONFIG);
        // A second ACTION_START, with startId 2, on a connected service adds no status events.
        service.withIntent(new Intent(activity, SingBoxVpnService.class).setAction(SingBoxVpnService.ACTION_START)).startCommand(0, 2);
        AppHarness.idle();
        assertEquals(List.of("connecting", "connected"), statuses);

        // Cancelling clears the status sink. The stop still happens, as getStatus shows, but no
        // event is recorded for it.
        dart.stream(STATUS).onCancel(null);
        dart.call(VPN, "stopVpn", null);
        AppHarness.deliver(service);
        assertEquals(List.of("connecting", "connected"), statuses);
        assertEquals("disconnected", dart.call(VPN, "getStatus", null).value);
    }

    @Test
    public void trafficEventsEverySecondWhileCountersAreSupported() {
        ShadowUidTrafficStats.txBytes = 1_000;
        ShadowUidTrafficStats.rxBytes = 5_000;
        connect(CONFIG);
        ShadowUidTrafficStats.txBytes = 1_500;
        ShadowUidTrafficStats.rxBytes = 9_000;
        // Worked example: upload 1,500 − 1,000 = 500 and download 9,000 − 5,000 = 4,000. After one
        // second from connect, speed and total are equal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(Map.of("uploadSpeed", 500L, "downloadSpeed", 4_000L, "totalUpload", 500L, "totalDownload", 4_000L)), traffic);

        // Once a counter reports UNSUPPORTED, two more seconds pass with no new event.
        ShadowUidTrafficStats.txBytes = TrafficStats.UNSUPPORTED;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, traffic.size());
    }

    @Test
    public void networkChangedOnlyAfterALoss() {
        connect(CONFIG);
        // An available network before any loss reports nothing. The loss gives network_lost, the
        // next available gives network_changed, and a repeated available with no loss between
        // gives nothing.
        AppHarness.network(true);
        AppHarness.network(false);
        AppHarness.network(true);
        AppHarness.network(true);
        assertEquals(List.of("connecting", "connected", "network_lost", "network_changed"), statuses);
    }

    @Test
    public void stopClosesCoreAndTunAndGoesDisconnected() throws Exception {
        ServiceController<SingBoxVpnService> service = connect(CONFIG);
        assertEquals(true, dart.call(VPN, "stopVpn", null).value);
        // peekNextStartedService leaves the stop intent queued, so deliver below still gets it.
        assertEquals(SingBoxVpnService.ACTION_STOP, shadowOf(activity.getApplication()).peekNextStartedService().getAction());
        AppHarness.deliver(service);
        assertEquals("disconnected", statuses.get(statuses.size() - 1));
        // Stopping closes the established TUN descriptor, unregisters the network callbacks and
        // removes the notification.
        assertFalse(ShadowVpnBuilder.last.tun.getFileDescriptor().valid());
        assertTrue(shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).getNetworkCallbacks().isEmpty());
        assertNull(shownNotification());

        // Three further ways to end a session each end in disconnected: the notification's action
        // (way 0), a revoke (way 1) and destroying the service (way 2).
        for (int way = 0; way < 3; way++) {
            statuses.clear();
            service = connect(CONFIG);
            if (way == 0) {
                shownNotification().actions[0].actionIntent.send();
                AppHarness.deliver(service);
            } else if (way == 1) {
                service.get().onRevoke();
            } else {
                service.destroy();
            }
            AppHarness.idle();
            assertEquals(List.of("connecting", "connected", "disconnected"), statuses);
        }
    }
}
