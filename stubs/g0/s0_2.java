package g0;

/** Stand-in for the field numbers of Tink's key type entry under a minifier's name. */
public final class s0_2 {
    public static final int CONFIG_NAME_FIELD_NUMBER = 5;

    private s0_2() {}
}
