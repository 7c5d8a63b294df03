package c0;

import java.security.GeneralSecurityException;

/**
 * Stand-in for Tink's chunked-MAC wrapper under a minifier's name. It is only registered here: no
 * chunked-MAC primitive exists in this project, so wrapping a set is refused.
 */
public final class h_2 implements U.n_2 {
    public static final h_2 a = new h_2();

    /** The primitive this wrapper gives and takes: a MAC fed in chunks. */
    public interface ChunkedMac {}

    @Override
    public Class a() {
        return ChunkedMac.class;
    }

    @Override
    public Object b(Q.j_2 primitiveSet) throws GeneralSecurityException {
        throw new GeneralSecurityException("no chunked-MAC primitive in this project");
    }

    @Override
    public Class c() {
        return ChunkedMac.class;
    }
}
