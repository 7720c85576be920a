/*
 * Reads fields in order from a private copy of a received payload. The cursor position starts at
 * 0, and each readShort, readInt or readString moves it forward, so calls must follow the order
 * the sender wrote the fields. readRawString ignores the cursor.
 */
package com.obnelor.talklive.imsdk.net;

public class InPacket
{
    public static final String TAG = "InPacket";
    public byte[] buffer = null;
    public int length;
    public int position;

    /**
     * Copies only the first dataLength bytes, so later changes to data do not reach this packet;
     * data must hold at least that many.
     */
    public InPacket(byte[] data, int dataLength)
    {
        this.length = dataLength;
        this.buffer = new byte[this.length];
        System.arraycopy(data, 0, this.buffer, 0, this.length);
    }

    public int readInt()
    {
        return readInt(0);
    }

    // Returns defaultValue when fewer than 4 bytes remain
    public int readInt(int defaultValue)
    {
        if (4 <= -this.position + this.length)
        {
            byte[] bytes = new byte[4];
            System.arraycopy(this.buffer, this.position, bytes, 0, 4);
            this.position = (4 + this.position);
            defaultValue = ByteConverter.bytesToInt(bytes);
        }
        return defaultValue;
    }

    public short readShort()
    {
        return readShort((short) 0);
    }

    // Returns defaultValue when fewer than 2 bytes remain
    public short readShort(short defaultValue)
    {
        if (2 <= -this.position + this.length)
        {
            byte[] bytes = new byte[2];
            System.arraycopy(this.buffer, this.position, bytes, 0, 2);
            this.position = (2 + this.position);
            defaultValue = ByteConverter.bytesToShort(bytes);
        }
        return defaultValue;
    }

    public String readRawString() {
        // Takes every byte but the last, from offset 0, decoded with the platform default charset;
        // position is neither read nor moved.
        byte[] buf = new byte[this.length-1];
        System.arraycopy(this.buffer, 0, buf, 0, this.length-1);

        String ret = new String(buf);
        return ret == null ? "" : ret;
    }

    // Length-prefixed string; the prefix counts a trailing terminator byte
    public String readString()
    {
        String str = "";
        short s = readShort();
        // Example: a prefix of 6 reads the next 5 bytes as text and moves position 6, past the
        // terminator; a prefix of 0 or less returns an empty string with only the 2 prefix bytes
        // consumed.
        if (s > 0 && s - 1 <= this.length - this.position)
        {
            byte[] bytes = new byte[s - 1];
            System.arraycopy(this.buffer, this.position, bytes, 0, s - 1);
            this.position = (s + this.position);
            str = new String(bytes);
        }
        return str;
    }
}
