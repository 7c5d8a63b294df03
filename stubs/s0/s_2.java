package s0;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import r0.c_2;

/** Stand-in for the Kotlin runtime's map builder under a minifier's name: hands on to kotlin-stdlib. */
public final class s_2 {
    private s_2() {}

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Map L(c_2... pairs) {
        Pair[] kotlinPairs = new Pair[pairs.length];
        for (int index = 0; index < pairs.length; index++) {
            kotlinPairs[index] = pairs[index].pair;
        }
        return MapsKt.mapOf(kotlinPairs);
    }
}
