package io.nekohasekai.libbox;

/** Stand-in for the sing-box core's string iterator (not served). */
public interface StringIterator {
    boolean hasNext();

    int len();

    String next();
}
