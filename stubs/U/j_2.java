package U;

import java.security.GeneralSecurityException;

/** Stand-in for Tink's MAC primitive under a minifier's name: b computes a tag, a verifies one. */
public interface j_2 {
    void a(byte[] tag, byte[] data) throws GeneralSecurityException;

    byte[] b(byte[] data) throws GeneralSecurityException;
}
