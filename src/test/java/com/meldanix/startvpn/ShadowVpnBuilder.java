package com.meldanix.startvpn;

import android.content.pm.PackageManager;
import android.net.ProxyInfo;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The device's TUN, which the host lacks: a Robolectric shadow of VpnService.Builder. It keeps what
 * it is given, refuses a package that is not installed and a mix of allowed and disallowed apps as
 * Android does, and establishes a real fd (/dev/null).
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /** The builder that was given an MTU last, as openTun does first. */
    public static ShadowVpnBuilder last;

    @RealObject
    private VpnService.Builder builder;

    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> allowed = new ArrayList<>();
    public final List<String> disallowed = new ArrayList<>();
    public int mtu;
    public ProxyInfo httpProxy;
    public ParcelFileDescriptor tun;

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        last = this;
        this.mtu = mtu;
        return builder;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        addresses.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        return addApplication(packageName, allowed, disallowed, "addDisallowedApplication");
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        return addApplication(packageName, disallowed, allowed, "addAllowedApplication");
    }

    /** As Android: refuses a package once the other list has one, and a package that is not installed. */
    private VpnService.Builder addApplication(String packageName, List<String> list, List<String> otherList, String otherCall)
            throws PackageManager.NameNotFoundException {
        if (!otherList.isEmpty()) {
            throw new UnsupportedOperationException(otherCall + " already called");
        }
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        list.add(packageName);
        return builder;
    }

    @Implementation
    protected VpnService.Builder setHttpProxy(ProxyInfo proxyInfo) {
        httpProxy = proxyInfo;
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        tun = ParcelFileDescriptor.open(new File("/dev/null"), ParcelFileDescriptor.MODE_READ_WRITE);
        return tun;
    }
}
