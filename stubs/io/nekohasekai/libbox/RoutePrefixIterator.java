package io.nekohasekai.libbox;

import java.util.Iterator;
import java.util.List;

/** Stand-in for the sing-box core's prefix iterator (not served). */
public final class RoutePrefixIterator {
    private final Iterator<RoutePrefix> iterator;

    RoutePrefixIterator(List<RoutePrefix> prefixes) {
        this.iterator = prefixes.iterator();
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public RoutePrefix next() {
        return iterator.next();
    }
}
