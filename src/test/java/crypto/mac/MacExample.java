package crypto.mac;

import static java.nio.charset.StandardCharsets.UTF_8;

import g0.r0_2;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * An example of crypto/mac with HMAC-SHA256 entries from the JDK, as a caller hands them in:
 * mvn -B test -Dtest=MacExample. Prints each result, one a line.
 */
public class MacExample {
    /** HMAC-SHA256 from the JDK as a MAC primitive. */
    static U.j_2 hmac(String keyText) {
        SecretKeySpec key = new SecretKeySpec(keyText.getBytes(UTF_8), "HmacSHA256");
        return new U.j_2() {
            @Override
            public byte[] b(byte[] data) throws GeneralSecurityException {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(key);
                return mac.doFinal(data);
            }

            @Override
            public void a(byte[] tag, byte[] data) throws GeneralSecurityException {
                if (!MessageDigest.isEqual(tag, b(data))) {
                    throw new GeneralSecurityException("HMAC does not match");
                }
            }
        };
    }

    /** A 5-byte output prefix: a type byte and the key id. */
    static byte[] prefix(int type, int keyId) {
        return ByteBuffer.allocate(5).put((byte) type).putInt(keyId).array();
    }

    /** An entry whose key expects the output prefix given last. */
    static U.l_2 entry(U.j_2 mac, byte[] prefix, r0_2 type, int keyId, byte[] expectedPrefix) {
        MacKeyParameters key = new MacKeyParameters() {
            @Override
            public i0.a_2 getOutputPrefix() {
                return i0.a_2.a(expectedPrefix);
            }

            @Override
            public V.c_2 getKeyParameters() {
                return new V.c_2("HMAC-SHA256 " + type + " key " + keyId);
            }
        };
        return new U.l_2(mac, prefix, type, keyId, key);
    }

    /** A set of a TINK primary (key 1), a LEGACY entry (key 2) and a RAW entry (key 3). */
    static Q.j_2 set(r0_2 primaryType) {
        Q.j_2 set = new Q.j_2(new e0.a_2(Map.of("purpose", "example")));
        byte[] primaryPrefix = prefix(primaryType == r0_2.LEGACY ? 0 : 1, 1);
        set.a(entry(hmac("primary key"), primaryPrefix, primaryType, 1, primaryPrefix), true);
        set.a(entry(hmac("legacy key"), prefix(0, 2), r0_2.LEGACY, 2, prefix(0, 2)), false);
        set.a(entry(hmac("raw key"), U.b_2.a, r0_2.RAW, 3, U.b_2.a), false);
        return set;
    }

    @Test
    public void run() throws GeneralSecurityException {
        PrimitiveRegistrar.registerPrimitives();
        U.j_2 mac = (U.j_2) MacKeyManager.instance.b(set(r0_2.TINK));
        byte[] message = "hello, mac".getBytes(UTF_8);
        byte[] tag = mac.b(message);
        System.out.println("tag: " + HexFormat.of().formatHex(tag));
        mac.a(tag, message);
        System.out.println("tag verifies: passed");

        byte[] withZero = R0.a_2.d(message, new byte[] {0});
        mac.a(R0.a_2.d(prefix(0, 2), hmac("legacy key").b(withZero)), message);
        System.out.println("legacy entry's tag verifies: passed");
        mac.a(hmac("raw key").b(message), message);
        System.out.println("raw entry's tag verifies: passed");

        try {
            mac.a(tag, "hello, MAC".getBytes(UTF_8));
        } catch (GeneralSecurityException e) {
            System.out.println("changed message refused: " + e.getMessage());
        }
        try {
            mac.a(new byte[5], message);
        } catch (GeneralSecurityException e) {
            System.out.println("short tag refused: " + e.getMessage());
        }
    }
}
