package io.nekohasekai.libbox;

/** Stand-in for the sing-box core's address prefix (not served): "address/prefix", a host alone being /32 or /128. */
public final class RoutePrefix {
    private final String address;
    private final int prefix;

    RoutePrefix(String text) {
        int slash = text.indexOf('/');
        address = slash < 0 ? text : text.substring(0, slash);
        prefix = slash < 0 ? (address.contains(":") ? 128 : 32) : Integer.parseInt(text.substring(slash + 1));
    }

    public String address() {
        return address;
    }

    public int prefix() {
        return prefix;
    }
}
