package U;

import java.security.GeneralSecurityException;

/** Stand-in for Tink's primitive wrapper under a minifier's name: a the class it gives, b wraps a set, c the class it takes. */
public interface n_2 {
    Class a();

    Object b(Q.j_2 primitiveSet) throws GeneralSecurityException;

    Class c();
}
