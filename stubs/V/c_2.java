package V;

/** Stand-in for Tink's key parameters under a minifier's name: what they print is what a refusal names. */
public class c_2 {
    private final String description;

    public c_2(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
