package c0;

import b0.j_2;

/** Stand-in for Tink's AES-CMAC serializations under a minifier's name. */
public final class e_2 {
    public static final j_2 a = new j_2("AES-CMAC parameters serializer");
    public static final j_2 b = new j_2("AES-CMAC parameters parser");
    public static final j_2 c = new j_2("AES-CMAC key serializer");
    public static final j_2 d = new j_2("AES-CMAC key parser");

    private e_2() {}
}
