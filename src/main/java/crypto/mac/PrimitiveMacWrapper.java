/*
 * Computes MAC tags with the set's primary entry and verifies tags against every entry that could
 * have produced them. Computing puts the primary entry's prefix bytes in front of the raw tag.
 * Verifying reads the tag's first five bytes to find matching entries, then tries entries under
 * U.b_2.a with the whole tag. Whether or not the set's d.a map is empty, both monitors end up as
 * the same b0.o_2.a value.
 */
package crypto.mac;

import g0.r0_2;

import java.security.GeneralSecurityException;
import java.util.Arrays;

public final class PrimitiveMacWrapper implements U.j_2 {
    public final B.g_2 computeMonitor;
    public final Q.j_2 primitiveSet;
    public final B.g_2 verifyMonitor;

    public PrimitiveMacWrapper(Q.j_2 primitiveSet) {
        this.primitiveSet = primitiveSet;
        // This branch also calls b0.o_2.a with the set and looks up a client, but it assigns the
        // same monitor as the other branch.
        if (!primitiveSet.d.a.isEmpty()) {
            b0.e_2 client = b0.f_2.b.a.get();
            if (client == null) {
                client = b0.f_2.c;
            }
            b0.o_2.a(primitiveSet);
            client.getClass();
            B.g_2 monitor = b0.o_2.a;
            this.computeMonitor = monitor;
            this.verifyMonitor = monitor;
            return;
        }
        B.g_2 monitor = b0.o_2.a;
        this.computeMonitor = monitor;
        this.verifyMonitor = monitor;
    }

    @Override // U.j_2
    public final void a(byte[] tag, byte[] data) throws GeneralSecurityException {
        int length = tag.length;
        B.g_2 monitor = this.verifyMonitor;
        // A tag of five bytes or fewer is rejected before any key is tried; a tag with only a
        // prefix and no MAC bytes fails here.
        if (length <= 5) {
            monitor.getClass();
            throw new GeneralSecurityException("tag too short");
        }
        // The first 5 bytes of a tag select the key entries to try.
        byte[] prefix = Arrays.copyOf(tag, 5);
        // Only the bytes after the prefix go to matching entries. A 12-byte tag, for example,
        // gives a 5-byte prefix and a 7-byte raw tag.
        byte[] rawTag = Arrays.copyOfRange(tag, 5, tag.length);
        for (U.l_2 entry : primitiveSet.q(prefix)) {
            // LEGACY entries verify against data combined with defaultPrefix, the same input b()
            // uses to compute their tags.
            byte[] entryData = entry.e.equals(r0_2.LEGACY) ? R0.a_2.d(data, MacKeyManager.defaultPrefix) : data;
            try {
                ((U.j_2) entry.b).a(rawTag, entryData);
                monitor.getClass();
                return;
            } catch (GeneralSecurityException e) {
                // A failure on one matching entry is only logged, and the loop moves on to the
                // next candidate.
                MacKeyManager.logger.info("tag prefix matches a key, but cannot verify: " + e);
            }
        }
        // The second pass gives the full tag and unchanged data to the entries under U.b_2.a, and
        // ignores their failures silently.
        for (U.l_2 entry : primitiveSet.q(U.b_2.a)) {
            try {
                ((U.j_2) entry.b).a(tag, data);
                monitor.getClass();
                return;
            } catch (GeneralSecurityException ignored) {
            }
        }
        monitor.getClass();
        // Reached only when no entry in either pass accepted the tag.
        throw new GeneralSecurityException("invalid MAC");
    }

    @Override // U.j_2
    public final byte[] b(byte[] data) throws GeneralSecurityException {
        B.g_2 monitor = this.computeMonitor;
        U.l_2 primary = primitiveSet.c;
        byte[] input = primary.e.equals(r0_2.LEGACY) ? R0.a_2.d(data, MacKeyManager.defaultPrefix) : data;
        try {
            byte[] prefixBytes = primary.c;
            byte[] copyOf = prefixBytes == null ? null : Arrays.copyOf(prefixBytes, prefixBytes.length);
            byte[] result = R0.a_2.d(copyOf, ((U.j_2) primary.b).b(input));
            monitor.getClass();
            return result;
        } catch (GeneralSecurityException e) {
            monitor.getClass();
            throw e;
        }
    }
}
