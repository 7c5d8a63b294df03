package c0;

import b0.j_2;

/** Stand-in for Tink's HMAC serializations under a minifier's name. */
public final class k_2 {
    public static final j_2 a = new j_2("HMAC parameters serializer");
    public static final j_2 b = new j_2("HMAC parameters parser");
    public static final j_2 c = new j_2("HMAC key serializer");
    public static final j_2 d = new j_2("HMAC key parser");

    private k_2() {}
}
