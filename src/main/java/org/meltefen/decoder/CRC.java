package org.meltefen.decoder;

/**
 * Helper class for checking CRC statement of the decoded stream
 *
 */
public class CRC {

    /**
     * Table for CRC calculation.
     */
    public static int[] Table = new int[256];

    /**
     * Current CRC value.
     */
    int _value = -1;

    /**
     * Generates table for CRC calculation.
     */
    static {
        for (int i = 0; i < 256; i++) {
            int r = i;
            for (int j = 0; j < 8; j++) {
                if ((r & 1) != 0) {
                    // Reflected polynomial: shifting right processes each byte least significant
                    // bit first, so the table entry for a byte is its remainder after eight such
                    // steps.
                    r = (r >>> 1) ^ 0xEDB88320;
                } else {
                    r >>>= 1;
                }
            }
            Table[i] = r;
        }
    }

    /**
     * Resets CRC to its initial value.
     */
    public void Init() {
        _value = -1;
    }

    /**
     * Updates CRC on the given data part.
     *
     * @param data   data to count.
     * @param offset array offset.
     * @param size   length of the data.
     */
    public void Update(byte[] data, int offset, int size) {
        for (int i = 0; i < size; i++) {
            // The low 8 bits of the running value mixed with the input byte pick the table entry;
            // the sign-extended byte is harmless because only those 8 bits are kept.
            _value = Table[(_value ^ data[offset + i]) & 0xFF] ^ (_value >>> 8);
        }
    }

    /**
     * Updates CRC on the whole data.
     *
     * @param data to count.
     */
    public void Update(byte[] data) {
        int size = data.length;
        for (int i = 0; i < size; i++) {
            _value = Table[(_value ^ data[i]) & 0xFF] ^ (_value >>> 8);
        }
    }

    /**
     * Updates CRC with the single byte value.
     */
    public void UpdateByte(int b) {
        _value = Table[(_value ^ b) & 0xFF] ^ (_value >>> 8);
    }

    /**
     * Returns current CRC statement.
     *
     * @return the inverted current CRC value.
     */
    public int GetDigest() {
        // The value starts at all ones and is inverted on output, so an empty input gives a digest
        // of 0.
        return (_value ^ (-1));
    }
}
