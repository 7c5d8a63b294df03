package g0;

/** Stand-in for Tink's AES-CMAC key class under a minifier's name: only its class is registered. */
public final class b_2 {
    private b_2() {}
}
