/*
 * Calls the platform methods that libbox uses directly on a SingBoxVpnService that is created but
 * never started, so each test sees only the call under test. createService gives every test a
 * fresh service. The tests cover the default-interface monitor, which works through a
 * ConnectivityManager network callback, and the interface list checked against
 * java.net.NetworkInterface. They also cover uid and package lookups and the small answers and log
 * output the service gives.
 */
package com.meldanix.startvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.ParcelFileDescriptor;
import android.os.Process;

import com.meldanix.startvpn.vpn.SingBoxVpnService;

import io.nekohasekai.libbox.InterfaceUpdateListener;
import io.nekohasekai.libbox.NetworkInterfaceIterator;
import io.nekohasekai.libbox.StringIterator;

import java.io.File;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;

/** What libbox asks of the platform, called on the service as libbox calls it. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    private SingBoxVpnService service;

    @Before
    public void createService() {
        service = Robolectric.buildService(SingBoxVpnService.class).create().get();
    }

    /**
     * Only the interface name is set, the one field these tests vary.
     */
    private static LinkProperties link(String interfaceName) {
        LinkProperties properties = new LinkProperties();
        properties.setInterfaceName(interfaceName);
        return properties;
    }

    @Test
    public void defaultInterfaceMonitorReportsEachNewInterfaceOnceAndLosses() throws Exception {
        List<String> updates = new ArrayList<>();
        InterfaceUpdateListener listener = (name, index) -> updates.add(name + "#" + index);
        service.startDefaultInterfaceMonitor(listener);
        ConnectivityManager cm = service.getSystemService(ConnectivityManager.class);
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        Network network = ShadowNetwork.newInstance(7);
        // Link properties are registered for the network so that onAvailable can find its
        // interface name.
        shadowOf(cm).setLinkProperties(network, link("lo"));
        // The expected index is read from the host's loopback, so the test does not depend on host
        // numbering.
        int loIndex = NetworkInterface.getByName("lo").getIndex();

        callback.onAvailable(network);
        callback.onLinkPropertiesChanged(network, link("lo"));
        callback.onLinkPropertiesChanged(network, link("nosuch0"));
        callback.onLost(network);
        callback.onLinkPropertiesChanged(network, link("lo"));
        // lo is reported once across onAvailable and the first change, and the unknown nosuch0 not
        // at all. The loss comes as an empty name with index -1, and lo is reported again
        // afterwards because it is new after the loss.
        assertEquals(List.of("lo#" + loIndex, "#-1", "lo#" + loIndex), updates);

        service.closeDefaultInterfaceMonitor(listener);
        // Closing the monitor unregisters its callback.
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void interfacesGiveNameIndexMtuFlagsAndPlainAddresses() throws Exception {
        NetworkInterface lo = NetworkInterface.getByName("lo");
        NetworkInterfaceIterator interfaces = service.getInterfaces();
        boolean sawLo = false;
        while (interfaces.hasNext()) {
            io.nekohasekai.libbox.NetworkInterface item = interfaces.next();
            List<String> addresses = new ArrayList<>();
            for (StringIterator iterator = item.getAddresses(); iterator.hasNext(); ) {
                addresses.add(iterator.next());
            }
            // No address may carry a '%' zone suffix.
            addresses.forEach(address -> assertFalse(address, address.contains("%")));
            if (item.getName().equals("lo")) {
                sawLo = true;
                assertEquals(lo.getIndex(), item.getIndex());
                assertEquals(lo.getMTU(), item.getMTU());
                // Of the three masked bits, 1 and 8 must be set and 0x10 clear for lo.
                assertEquals(1 | 8, item.getFlags() & (1 | 8 | 0x10));
                assertTrue(addresses.toString(), addresses.contains("127.0.0.1/8"));
            }
        }
        assertTrue(sawLo);
    }

    @Test
    public void uidAndPackageLookupsThrowForUnknownOnes() {
        // Known uids and packages map both ways. An unknown uid or package throws
        // UnsupportedOperationException instead of returning a default, and findConnectionOwner
        // throws for this lookup too.
        assertEquals(service.getPackageName(), service.packageNameByUid(Process.myUid()));
        assertEquals(Process.myUid(), service.uidByPackageName(service.getPackageName()));
        assertThrows(UnsupportedOperationException.class, () -> service.packageNameByUid(Process.myUid() + 4242));
        assertThrows(UnsupportedOperationException.class, () -> service.uidByPackageName("com.not.installed"));
        assertThrows(UnsupportedOperationException.class, () -> service.findConnectionOwner(6, null, 0, null, 0));
    }

    @Test
    public void platformAnswersAndLogs() throws Exception {
        // Any valid descriptor will do, since the call must simply not throw; try-with-resources
        // closes it afterwards.
        try (ParcelFileDescriptor socket = ParcelFileDescriptor.open(new File("/dev/null"), ParcelFileDescriptor.MODE_READ_WRITE)) {
            service.autoDetectInterfaceControl(socket.getFd());
        }
        service.writeLog("core started");
        service.sendNotification(new io.nekohasekai.libbox.Notification("Update", "new rules"));
        // writeLog goes verbatim to the sing-box tag. A libbox notification is only logged, under
        // the service's tag, with title and body joined by a dash.
        assertEquals("core started", ShadowLog.getLogsForTag("sing-box").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("SingBoxVpnService").stream().anyMatch(log -> log.msg.equals("libbox notification: Update — new rules")));
        assertFalse(service.useProcFS());
        assertNull(service.readWIFIState());
    }
}
