package g0;

/** Stand-in for Tink's output prefix types under a minifier's name. */
public enum r0_2 {
    TINK,
    LEGACY,
    RAW
}
