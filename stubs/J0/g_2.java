package J0;

import kotlin.text.StringsKt;

/** Stand-in for the Kotlin runtime's string checks under a minifier's name: hands on to kotlin-stdlib. */
public final class g_2 {
    private g_2() {}

    public static boolean M(String text) {
        return StringsKt.isBlank(text);
    }
}
