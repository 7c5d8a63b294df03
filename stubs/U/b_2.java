package U;

/** Stand-in for Tink's key under a minifier's name; a is the empty prefix that raw entries stand under. */
public abstract class b_2 {
    public static final byte[] a = new byte[0];
}
