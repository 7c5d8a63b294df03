/*
 * Tests MacKeyManager and PrimitiveRegistrar using sets built by MacExample's helpers: a primary
 * entry with key id 1, a LEGACY entry with id 2 and a RAW entry with id 3.
 * MacKeyManager.instance.b is checked to refuse a set whose stored prefix differs from its key's
 * expected one. The tests then check what the built object's b returns for TINK and LEGACY
 * primaries, and which tags its a accepts or refuses with which messages. The last test checks
 * which static registries registerPrimitives fills, with Y.a_2.b false and true. Those registries
 * are static, so that test restores them at the end.
 */
package crypto.mac;

import static crypto.mac.MacExample.entry;
import static crypto.mac.MacExample.hmac;
import static crypto.mac.MacExample.prefix;
import static crypto.mac.MacExample.set;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import g0.r0_2;

import java.security.GeneralSecurityException;
import java.util.Map;

import org.junit.Test;

public class MacTest {
    private static final byte[] MESSAGE = "pay 10 to bob".getBytes(UTF_8);

    @Test
    public void wrapsOnlyWhenEveryStoredPrefixMatches() throws GeneralSecurityException {
        // A set whose entries all store the prefix their keys expect is built into a
        // PrimitiveMacWrapper.
        assertTrue(MacKeyManager.instance.b(set(r0_2.TINK)) instanceof PrimitiveMacWrapper);

        Q.j_2 mismatched = new Q.j_2(new e0.a_2(Map.of()));
        // The entry stores prefix(1, 9) but its key expects prefix(1, 8), differing only in key
        // id, so building is refused with a message naming the key parameters.
        mismatched.a(entry(hmac("k"), prefix(1, 9), r0_2.TINK, 9, prefix(1, 8)), true);
        GeneralSecurityException refused = assertThrows(GeneralSecurityException.class, () -> MacKeyManager.instance.b(mismatched));
        assertTrue(refused.getMessage(), refused.getMessage().startsWith("Mac Key with parameters HMAC-SHA256 TINK key 9 has wrong output prefix"));
    }

    @Test
    public void computesPrimaryPrefixAndTagLegacyOverDataAndZero() throws GeneralSecurityException {
        U.j_2 tink = (U.j_2) MacKeyManager.instance.b(set(r0_2.TINK));
        // For a TINK primary, the expected value is R0.a_2.d applied to the prefix with type byte
        // 1 and key id 1 and to the HMAC of the message itself.
        assertArrayEquals(R0.a_2.d(prefix(1, 1), hmac("primary key").b(MESSAGE)), tink.b(MESSAGE));

        U.j_2 legacy = (U.j_2) MacKeyManager.instance.b(set(r0_2.LEGACY));
        // For a LEGACY primary, the type byte is 0 and the HMAC is taken over R0.a_2.d of the
        // message and a single zero byte.
        assertArrayEquals(R0.a_2.d(prefix(0, 1), hmac("primary key").b(R0.a_2.d(MESSAGE, new byte[] {0}))), legacy.b(MESSAGE));
    }

    @Test
    public void verifiesByPrefixThenRawAndRefusesTheRest() throws GeneralSecurityException {
        U.j_2 mac = (U.j_2) MacKeyManager.instance.b(set(r0_2.TINK));
        // The primary's own tag, a LEGACY tag under key 2 and a RAW tag with no prefix are all
        // accepted.
        mac.a(mac.b(MESSAGE), MESSAGE);
        mac.a(R0.a_2.d(prefix(0, 2), hmac("legacy key").b(R0.a_2.d(MESSAGE, new byte[] {0}))), MESSAGE);
        mac.a(hmac("raw key").b(MESSAGE), MESSAGE);

        // A 5-byte tag, no longer than a prefix, is refused as too short.
        assertEquals("tag too short", assertThrows(GeneralSecurityException.class, () -> mac.a(new byte[5], MESSAGE)).getMessage());
        byte[] otherMessage = "pay 99 to bob".getBytes(UTF_8);
        assertEquals("invalid MAC", assertThrows(GeneralSecurityException.class, () -> mac.a(mac.b(MESSAGE), otherMessage)).getMessage());
        byte[] legacyWithoutZero = R0.a_2.d(prefix(0, 2), hmac("legacy key").b(MESSAGE));
        // A LEGACY tag computed without the trailing zero byte is refused, like a tag for a
        // different message.
        assertEquals("invalid MAC", assertThrows(GeneralSecurityException.class, () -> mac.a(legacyWithoutZero, MESSAGE)).getMessage());
    }

    @Test
    public void registersMacPartsAndAesCmacOnlyWithoutFips() throws GeneralSecurityException {
        PrimitiveRegistrar.registerPrimitives();
        assertSame(MacKeyManager.instance, U.o_2.a.get(U.j_2.class));
        assertSame(c0.h_2.a, U.o_2.a.get(c0.h_2.a.a()));
        assertTrue(U.o_2.b.containsKey(new c0.b_2().a) && U.o_2.b.containsKey(g0.b_2.class.getName()));
        assertTrue(b0.h_2.b.parametersSerializers.contains(c0.k_2.a) && b0.h_2.b.keyParsers.contains(c0.e_2.d));
        assertTrue(b0.g_2.b.a.contains(c0.b_2.f) && b0.g_2.b.a.contains(c0.b_2.e));

        // The registries are emptied so that what the next call registers with Y.a_2.b true can be
        // seen. The finally block resets the flag even if registration throws.
        U.o_2.b.clear();
        b0.h_2.b.parametersSerializers.clear();
        b0.g_2.b.a.clear();
        Y.a_2.b.set(true);
        try {
            PrimitiveRegistrar.registerPrimitives();
        } finally {
            Y.a_2.b.set(false);
        }
        // With the flag set, the c0 entries are still registered, but g0.b_2 and the other checked
        // entries are not.
        assertTrue(U.o_2.b.containsKey(new c0.b_2().a) && b0.h_2.b.parametersSerializers.contains(c0.k_2.a));
        assertFalse(U.o_2.b.containsKey(g0.b_2.class.getName()));
        assertFalse(b0.h_2.b.parametersSerializers.contains(c0.e_2.a));
        assertFalse(b0.g_2.b.a.contains(c0.b_2.e));
        // Registering again with the flag false restores the static registries for any later test
        // in the same JVM.
        PrimitiveRegistrar.registerPrimitives();
    }
}
