/*
 * Registers the MAC key managers and their related registry entries when the class loads. The
 * static block first builds a map of factories keyed by primitive class, rejecting duplicates. It
 * then calls registerPrimitives and turns any GeneralSecurityException into
 * ExceptionInInitializerError, so class loading fails. registerPrimitives adds one group of
 * registrations every time and a second group only when Y.a_2.a() is false.
 */
package crypto.mac;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;

public abstract class PrimitiveRegistrar {
    static {
        V.g_2[] factories = {new V.g_2(U.j_2.class, 11)};
        HashMap hashMap = new HashMap();
        V.g_2 factory = factories[0];
        Class cls = factory.a;
        if (hashMap.containsKey(cls)) {
            throw new IllegalArgumentException("KeyTypeManager constructed with duplicate factories for primitive " + cls.getCanonicalName());
        }
        hashMap.put(cls, factory);
        Collections.unmodifiableMap(hashMap);
        try {
            registerPrimitives();
        } catch (GeneralSecurityException e) {
            // Static initializers cannot throw checked exceptions, so the failure is wrapped, and
            // using the class afterwards fails.
            throw new ExceptionInInitializerError(e);
        }
    }

    public static void registerPrimitives() throws GeneralSecurityException {
        U.o_2.h(MacKeyManager.instance);
        U.o_2.h(c0.h_2.a);
        // Registered with the flag set to true, the same way as the second-group registration
        // below.
        U.o_2.f(new c0.b_2(), true);
        // Four registrations go to the shared b0.h_2.b registry through methods e, d, c and b,
        // each with the matching c0.k_2 field.
        b0.h_2 registry = b0.h_2.b;
        registry.e(c0.k_2.a);
        registry.d(c0.k_2.b);
        registry.c(c0.k_2.c);
        registry.b(c0.k_2.d);
        b0.g_2 factoryRegistry = b0.g_2.b;
        factoryRegistry.b(c0.b_2.f);
        // The remaining registrations are skipped when Y.a_2.a() holds.
        if (Y.a_2.a()) {
            return;
        }
        // The second group follows the first: a c0.b_2 built from g0.b_2.class and its factory
        // list, four registry calls with c0.e_2 fields, and c0.b_2.e added to the factory
        // registry.
        V.g_2[] factories = {new V.g_2(U.j_2.class, 10)};
        U.o_2.f(new c0.b_2(g0.b_2.class, factories), true);
        registry.e(c0.e_2.a);
        registry.d(c0.e_2.b);
        registry.c(c0.e_2.c);
        registry.b(c0.e_2.d);
        factoryRegistry.b(c0.b_2.e);
    }
}
