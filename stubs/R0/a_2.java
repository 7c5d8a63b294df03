package R0;

/** Stand-in for Tink's byte helpers under a minifier's name: d joins arrays, a null one adding nothing. */
public final class a_2 {
    private a_2() {}

    public static byte[] d(byte[]... arrays) {
        int length = 0;
        for (byte[] array : arrays) {
            length += array == null ? 0 : array.length;
        }
        byte[] joined = new byte[length];
        int offset = 0;
        for (byte[] array : arrays) {
            if (array != null) {
                System.arraycopy(array, 0, joined, offset, array.length);
                offset += array.length;
            }
        }
        return joined;
    }
}
