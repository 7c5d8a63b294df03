/*
 * Turns a primitive set into a PrimitiveMacWrapper. Before building it, the code checks every MAC
 * key entry and throws GeneralSecurityException if the entry's prefix bytes differ from the output
 * prefix its parameters declare. Both a() and c() return U.j_2.class.
 */
package crypto.mac;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

public final class MacKeyManager implements U.n_2 {
    /**
     * A single zero byte, which PrimitiveMacWrapper passes to R0.a_2.d for entries in LEGACY
     * format when computing and when verifying.
     */
    public static final byte[] defaultPrefix = {0};
    public static final MacKeyManager instance = new MacKeyManager();
    /**
     * Shared logger; PrimitiveMacWrapper uses it to record entries whose prefix matched but whose
     * tag did not verify.
     */
    public static final Logger logger = Logger.getLogger(MacKeyManager.class.getName());

    @Override
    public final Class a() {
        return U.j_2.class;
    }

    @Override
    public final Object b(Q.j_2 primitiveSet) throws GeneralSecurityException {
        // Each MAC key's stored prefix must match its declared output prefix.
        for (List<U.l_2> list : primitiveSet.b.values()) {
            for (U.l_2 entry : list) {
                U.b_2 key = entry.h;
                // Entries whose key is not a MacKeyParameters are not checked.
                if (key instanceof MacKeyParameters) {
                    MacKeyParameters macKeyParameters = (MacKeyParameters) key;
                    byte[] prefixBytes = entry.c;
                    // Compares against a copy of the entry's prefix bytes; when the entry has no
                    // prefix, null is passed to i0.a_2.a.
                    i0.a_2 outputPrefix = i0.a_2.a(prefixBytes == null ? null : Arrays.copyOf(prefixBytes, prefixBytes.length));
                    if (!outputPrefix.equals(macKeyParameters.getOutputPrefix())) {
                        throw new GeneralSecurityException("Mac Key with parameters " + macKeyParameters.getKeyParameters() + " has wrong output prefix (" + macKeyParameters.getOutputPrefix() + ") instead of (" + outputPrefix + ")");
                    }
                }
            }
        }
        return new PrimitiveMacWrapper(primitiveSet);
    }

    @Override
    public final Class c() {
        return U.j_2.class;
    }
}
