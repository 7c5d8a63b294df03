package io.nekohasekai.libbox;

/** Stand-in for the sing-box core's Wi-Fi state (not served); the app never has one to give. */
public final class WIFIState {
    private WIFIState() {}
}
