package io.nekohasekai.libbox;

/** Stand-in for the sing-box core's interface iterator (not served). */
public interface NetworkInterfaceIterator {
    boolean hasNext();

    NetworkInterface next();
}
