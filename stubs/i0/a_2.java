package i0;

import java.util.Arrays;
import java.util.HexFormat;

/** Stand-in for Tink's immutable bytes under a minifier's name: a copy, equal by content; null is no bytes. */
public final class a_2 {
    private final byte[] data;

    private a_2(byte[] data) {
        this.data = data;
    }

    public static a_2 a(byte[] data) {
        return new a_2(data == null ? new byte[0] : data.clone());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof a_2 && Arrays.equals(data, ((a_2) other).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return "Bytes(" + HexFormat.of().formatHex(data) + ")";
    }
}
