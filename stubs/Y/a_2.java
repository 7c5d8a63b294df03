package Y;

import java.util.concurrent.atomic.AtomicBoolean;

/** Stand-in for Tink's FIPS switch under a minifier's name: a() is true when only FIPS-approved primitives may be used. */
public final class a_2 {
    public static final AtomicBoolean b = new AtomicBoolean(false);

    private a_2() {}

    public static boolean a() {
        return b.get();
    }
}
