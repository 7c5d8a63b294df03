/*
 * Abstract key type that exposes the output prefix and parameters MacKeyManager checks.
 */
package crypto.mac;

public abstract class MacKeyParameters extends U.b_2 {
    public abstract i0.a_2 getOutputPrefix();

    public abstract V.c_2 getKeyParameters();
}
