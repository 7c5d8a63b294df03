package C0;

/** Stand-in for the Kotlin runtime's default-constructor marker under a minifier's name: a type that is only ever passed as null. */
public final class f_2 {
    private f_2() {}
}
