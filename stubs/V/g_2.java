package V;

/** Stand-in for Tink's primitive factory under a minifier's name: a is the primitive class it makes. */
public final class g_2 {
    public final Class a;
    public final int b;

    public g_2(Class primitiveClass, int b) {
        this.a = primitiveClass;
        this.b = b;
    }
}
