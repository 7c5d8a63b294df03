package b0;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for Tink's serialization registry under a minifier's name: it keeps what is registered, by kind. */
public final class h_2 {
    public static final h_2 b = new h_2();
    public final Set<j_2> parametersSerializers = ConcurrentHashMap.newKeySet();
    public final Set<j_2> parametersParsers = ConcurrentHashMap.newKeySet();
    public final Set<j_2> keySerializers = ConcurrentHashMap.newKeySet();
    public final Set<j_2> keyParsers = ConcurrentHashMap.newKeySet();

    public void e(j_2 serializer) {
        parametersSerializers.add(serializer);
    }

    public void d(j_2 parser) {
        parametersParsers.add(parser);
    }

    public void c(j_2 serializer) {
        keySerializers.add(serializer);
    }

    public void b(j_2 parser) {
        keyParsers.add(parser);
    }
}
