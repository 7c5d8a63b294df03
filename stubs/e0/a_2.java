package e0;

import java.util.Map;

/** Stand-in for Tink's monitoring annotations under a minifier's name: a is the map of them. */
public final class a_2 {
    public final Map<String, String> a;

    public a_2(Map<String, String> annotations) {
        this.a = Map.copyOf(annotations);
    }
}
