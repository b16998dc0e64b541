/*
 * Converts between ints and 4-byte big-endian arrays, and between strings and UTF-8 bytes; tFloor
 * uses these to read map buffers.
 */
package com.wellevex.bokexia.search;

import java.io.UnsupportedEncodingException;

public class StaticClass {
	/**
	 * For a non-negative value, writes the high byte first; 258 gives {0, 0, 1, 2}.
	 */
	public static byte[] GetBuffer(int value) {
		byte[] retBuffer = new byte[4];
		retBuffer[0] = (byte) (value / (256 * 256 * 256));
		retBuffer[1] = (byte) ((value % (256 * 256 * 256)) / (256 * 256));
		retBuffer[2] = (byte) (((value % (256 * 256 * 256)) % (256 * 256)) / 256);
		retBuffer[3] = (byte) (((value % (256 * 256 * 256)) % (256 * 256)) % 256);
		return retBuffer;
	}

	public static int GetInt(byte[] value) {
		// Each negative byte is lifted into 0..255 by adding 256, then the bytes are weighted high
		// first; {0, 0, 1, 2} gives 258.
		return (value[0] >= 0 ? value[0] : 256 + value[0]) * (256 * 256 * 256) + (value[1] >= 0 ? value[1] : 256 + value[1]) * (256 * 256) + (value[2] >= 0 ? value[2] : 256 + value[2]) * 256 + (value[3] >= 0 ? value[3] : 256 + value[3]);
	}

	/**
	 * Decodes the same way starting at index, so index + 3 must lie within the array.
	 */
	public static int GetInt(byte[] value, int index) {
		return (value[index] >= 0 ? value[index] : 256 + value[index]) * (256 * 256 * 256) + (value[index + 1] >= 0 ? value[index + 1] : 256 + value[index + 1]) * (256 * 256) + (value[index + 2] >= 0 ? value[index + 2] : 256 + value[index + 2]) * 256 + (value[index + 3] >= 0 ? value[index + 3] : 256 + value[index + 3]);
	}

	/**
	 * Returns null if the "UTF8" charset name is rejected.
	 */
	public static byte[] GetStringBuffer(String str) {
		byte[] bt = null;
		try {
			bt = str.getBytes("UTF8");
		} catch (UnsupportedEncodingException exp) {
			exp.printStackTrace();
		}
		return bt;
	}

	/**
	 * Returns an empty string if decoding throws.
	 */
	public static String GetString(byte[] str) {
		String value = "";
		try {
			value = new String(str, "UTF-8");
		} catch (UnsupportedEncodingException exp) {
			exp.printStackTrace();
		}
		return value;
	}

	public static String GetString(byte[] str, int offset, int count) {
		String value = "";
		try {
			value = new String(str, offset, count, "UTF-8");
		} catch (UnsupportedEncodingException exp) {
			exp.printStackTrace();
		}
		return value;
	}
}
