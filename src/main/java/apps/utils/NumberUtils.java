/*
 * Static helpers that turn bytes into readable hex and ints into four bytes.
 */
package apps.utils;

/**
 * Conversions for the frames exchanged with the wristband.
 */
public class NumberUtils {
	/** The bytes as two-digit hex numbers parted by spaces, such as "6E 01 11 01 8F". */
	public static String bytes2HexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// %X prints a negative byte as unsigned, so (byte) 0x8F gives "8F" and not a negative
			// number.
			sb.append(String.format("%02X ", b));
		}
		return sb.toString().trim();
	}

	/** Big-endian: [0] holds the highest byte and [3] the lowest. */
	public static byte[] intToByteArray(int value) {
		// Example: 0x0102 gives {0, 0, 1, 2}; each cast keeps only the low 8 bits of the shift.
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16),
				(byte) (value >>> 8), (byte) value };
	}
}
