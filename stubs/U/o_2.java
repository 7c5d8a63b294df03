package U;

import java.security.GeneralSecurityException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Stand-in for Tink's registry under a minifier's name: wrappers by the class they give, key managers
 * by their key type. Registering again is allowed; a different kind under the same name is refused.
 */
public final class o_2 {
    public static final ConcurrentMap<Class, n_2> a = new ConcurrentHashMap<>();
    public static final ConcurrentMap<String, c0.b_2> b = new ConcurrentHashMap<>();
    public static final ConcurrentMap<String, Boolean> c = new ConcurrentHashMap<>();

    private o_2() {}

    public static void h(n_2 wrapper) throws GeneralSecurityException {
        n_2 existing = a.putIfAbsent(wrapper.a(), wrapper);
        if (existing != null && existing.getClass() != wrapper.getClass()) {
            throw new GeneralSecurityException("a different wrapper is already registered for " + wrapper.a().getName());
        }
    }

    public static void f(c0.b_2 keyManager, boolean newKeyAllowed) throws GeneralSecurityException {
        c0.b_2 existing = b.putIfAbsent(keyManager.a, keyManager);
        if (existing != null && existing.getClass() != keyManager.getClass()) {
            throw new GeneralSecurityException("a different key manager is already registered for " + keyManager.a);
        }
        c.put(keyManager.a, newKeyAllowed);
    }
}
