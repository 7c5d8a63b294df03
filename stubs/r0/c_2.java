package r0;

import kotlin.Pair;

/** Stand-in for the Kotlin runtime's pair under a minifier's name: holds a kotlin-stdlib Pair. */
public final class c_2 {
    public final Pair<Object, Object> pair;

    public c_2(Object first, Object second) {
        this.pair = new Pair<>(first, second);
    }
}
