package b0;

/** Stand-in for one of Tink's serializations under a minifier's name: it names what it turns into what. */
public final class j_2 {
    public final String a;

    public j_2(String description) {
        this.a = description;
    }

    @Override
    public String toString() {
        return a;
    }
}
