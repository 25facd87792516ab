// Stand-in for the camera SDK's com.tutk.IOTC.Packet (the vendor SDK is not available): the
// little-endian helpers the app uses to build and read device payloads.
package com.tutk.IOTC;

/**
 * Little-endian conversions between ints/shorts and bytes.
 */
public class Packet {

	public static byte[] intToByteArray_Little(int value) {
		return new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24) };
	}

	public static byte[] shortToByteArray_Little(short value) {
		return new byte[] { (byte) value, (byte) (value >>> 8) };
	}

	public static int byteArrayToInt_Little(byte[] data, int offset) {
		return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16
				| (data[offset + 3] & 0xFF) << 24;
	}
}
