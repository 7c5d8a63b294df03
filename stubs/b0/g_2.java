package b0;

import java.security.Key;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for Tink's key-creation registry under a minifier's name: it keeps each creator it is given. */
public final class g_2 {
    public static final g_2 b = new g_2();
    public final Set<Callable<? extends Key>> a = ConcurrentHashMap.newKeySet();

    public void b(Callable<? extends Key> creator) {
        a.add(creator);
    }
}
