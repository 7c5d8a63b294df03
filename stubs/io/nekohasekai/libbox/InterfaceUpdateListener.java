package io.nekohasekai.libbox;

/** Stand-in for the sing-box core's default-interface listener (not served); ("", -1) means none. */
public interface InterfaceUpdateListener {
    void updateDefaultInterface(String interfaceName, int interfaceIndex);
}
