package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the sing-box core's TUN options (not served), read from a tun inbound: address,
 * route_address, mtu, auto_route, include_package, exclude_package and platform.http_proxy.
 */
public final class TunOptions {
    private final List<RoutePrefix> inet4Address = new ArrayList<>();
    private final List<RoutePrefix> inet6Address = new ArrayList<>();
    private final List<RoutePrefix> inet4RouteAddress = new ArrayList<>();
    private final List<RoutePrefix> inet6RouteAddress = new ArrayList<>();
    private final List<String> includePackage;
    private final List<String> excludePackage;
    private final int mtu;
    private final boolean autoRoute;
    private final JSONObject httpProxy;

    TunOptions(JSONObject tun) {
        byFamily(strings(tun, "address"), inet4Address, inet6Address);
        byFamily(strings(tun, "route_address"), inet4RouteAddress, inet6RouteAddress);
        includePackage = strings(tun, "include_package");
        excludePackage = strings(tun, "exclude_package");
        mtu = tun.optInt("mtu", 9000);
        autoRoute = tun.optBoolean("auto_route");
        JSONObject platform = tun.optJSONObject("platform");
        httpProxy = platform == null ? null : platform.optJSONObject("http_proxy");
    }

    /** Parses each prefix into the IPv4 or the IPv6 list. */
    private static void byFamily(List<String> texts, List<RoutePrefix> inet4, List<RoutePrefix> inet6) {
        for (String text : texts) {
            RoutePrefix prefix = new RoutePrefix(text);
            (prefix.address().contains(":") ? inet6 : inet4).add(prefix);
        }
    }

    /** A field that sing-box lets be one value or a list. */
    private static List<String> strings(JSONObject object, String key) {
        List<String> values = new ArrayList<>();
        Object value = object.opt(key);
        if (value instanceof JSONArray) {
            for (int index = 0; index < ((JSONArray) value).length(); index++) {
                values.add(((JSONArray) value).optString(index));
            }
        } else if (value != null) {
            values.add(value.toString());
        }
        return values;
    }

    private static StringIterator iterate(List<String> values) {
        Iterator<String> iterator = values.iterator();
        return new StringIterator() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public int len() {
                return values.size();
            }

            @Override
            public String next() {
                return iterator.next();
            }
        };
    }

    public int getMTU() {
        return mtu;
    }

    public boolean getAutoRoute() {
        return autoRoute;
    }

    public RoutePrefixIterator getInet4Address() {
        return new RoutePrefixIterator(inet4Address);
    }

    public RoutePrefixIterator getInet6Address() {
        return new RoutePrefixIterator(inet6Address);
    }

    public RoutePrefixIterator getInet4RouteAddress() {
        return new RoutePrefixIterator(inet4RouteAddress);
    }

    public RoutePrefixIterator getInet6RouteAddress() {
        return new RoutePrefixIterator(inet6RouteAddress);
    }

    public StringIterator getIncludePackage() {
        return iterate(includePackage);
    }

    public StringIterator getExcludePackage() {
        return iterate(excludePackage);
    }

    public boolean isHTTPProxyEnabled() {
        return httpProxy != null && httpProxy.optBoolean("enabled");
    }

    public String getHTTPProxyServer() {
        return httpProxy.optString("server");
    }

    public int getHTTPProxyServerPort() {
        return httpProxy.optInt("server_port");
    }
}
