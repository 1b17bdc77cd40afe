package ru.normevel.core.utils;

/**
 * Hex text of a byte array, two lower-case digits a byte.
 */
public class HexString
{
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	public static String encodeToString(byte[] bytes)
	{
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++)
		{
			chars[2 * i] = DIGITS[(bytes[i] >> 4) & 0xF];
			chars[2 * i + 1] = DIGITS[bytes[i] & 0xF];
		}
		return new String(chars);
	}

	public static byte[] decode(char[] chars)
	{
		byte[] bytes = new byte[chars.length / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) (Character.digit(chars[2 * i], 16) << 4 | Character.digit(chars[2 * i + 1], 16));
		}
		return bytes;
	}
}
