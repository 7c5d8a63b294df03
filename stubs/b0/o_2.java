package b0;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Tink's monitoring helpers under a minifier's name: a is the do-nothing logger, a(set) the set's keyset info. */
public final class o_2 {
    public static final B.g_2 a = new B.g_2() {};

    private o_2() {}

    public static String a(Q.j_2 primitiveSet) {
        List<Integer> keyIds = new ArrayList<>();
        for (List<U.l_2> entries : primitiveSet.b.values()) {
            for (U.l_2 entry : entries) {
                keyIds.add(entry.f);
            }
        }
        return "annotations " + primitiveSet.d.a + ", primary " + (primitiveSet.c == null ? null : primitiveSet.c.f) + ", keys " + keyIds;
    }
}
