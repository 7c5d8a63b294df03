package c0;

import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Stand-in for Tink's MAC key managers under a minifier's name: HMAC when made with no arguments,
 * else the key class it serves with its primitive factories. e and f create AES-CMAC and HMAC keys.
 */
public final class b_2 {
    public static final Callable<SecretKey> e = () -> KeyGenerator.getInstance("AES").generateKey();
    public static final Callable<SecretKey> f = () -> KeyGenerator.getInstance("HmacSHA256").generateKey();
    public final String a;
    public final List<V.g_2> factories;

    public b_2() {
        this.a = "HmacKey";
        this.factories = List.of(new V.g_2(U.j_2.class, 11));
    }

    public b_2(Class keyClass, V.g_2[] factories) {
        this.a = keyClass.getName();
        this.factories = List.of(factories);
    }
}
