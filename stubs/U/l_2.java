package U;

/** Stand-in for an entry of Tink's primitive set under a minifier's name. */
public final class l_2 {
    public final Object b;
    public final byte[] c;
    public final g0.r0_2 e;
    public final int f;
    public final b_2 h;

    public l_2(Object primitive, byte[] prefix, g0.r0_2 outputPrefixType, int keyId, b_2 key) {
        this.b = primitive;
        this.c = prefix;
        this.e = outputPrefixType;
        this.f = keyId;
        this.h = key;
    }
}
