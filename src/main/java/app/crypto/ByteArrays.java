package app.crypto;

/**
 * UTILITY class to check for certain utility methods regarding bytes
 */
public abstract class ByteArrays {

    /***
     * Checks if two byte arrays are equals in a constant way,
     * that way, we avoid timing attacks
     * @param a a byte array
     * @param b another byte array
     * @return they are equals or differents
     */
    public static boolean equalsConstantTime(byte[] a, byte[] b) {
        // Differing lengths return at once, so only the length, not the content, affects timing
        // here.
        if (a.length != b.length) {
            return false;
        }
        int comparison = 0;
        for (int index = 0; index < a.length; index++) {
            // OR-accumulating XORs keeps reading every byte even after a mismatch; any difference
            // leaves a nonzero bit.
            comparison |= a[index] ^ b[index];
        }
        return comparison == 0;
    }
}
