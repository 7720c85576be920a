/*
 * Converts ints and shorts to and from big-endian byte arrays, most significant byte first; the
 * readers need at least four or two bytes.
 */
package com.obnelor.talklive.imsdk.net;

/**
 * Ints and shorts of the IM frames, in network (big-endian) byte order.
 */
public class ByteConverter {

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static int bytesToInt(byte[] bytes) {
        // Masking with 0xff stops a negative byte from sign-extending: {0x00,0x00,0x01,0x2C} gives
        // 300.
        return (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | (bytes[3] & 0xff);
    }

    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) (value >>> 8), (byte) value};
    }

    public static short bytesToShort(byte[] bytes) {
        return (short) ((bytes[0] & 0xff) << 8 | (bytes[1] & 0xff));
    }
}
