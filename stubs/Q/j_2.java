package Q;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Tink's primitive set under a minifier's name: b holds the entries under their prefix,
 * c is the primary, d the annotations.
 */
public final class j_2 {
    public final ConcurrentMap<i0.a_2, List<U.l_2>> b = new ConcurrentHashMap<>();
    public U.l_2 c;
    public final e0.a_2 d;

    public j_2(e0.a_2 annotations) {
        this.d = annotations;
    }

    public void a(U.l_2 entry, boolean primary) {
        b.computeIfAbsent(i0.a_2.a(entry.c), prefix -> new CopyOnWriteArrayList<>()).add(entry);
        if (primary) {
            c = entry;
        }
    }

    public List<U.l_2> q(byte[] prefix) {
        List<U.l_2> entries = b.get(i0.a_2.a(prefix));
        return entries == null ? Collections.emptyList() : entries;
    }
}
