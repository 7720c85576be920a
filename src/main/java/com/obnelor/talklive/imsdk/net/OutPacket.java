/*
 * Builds an outgoing payload in a fixed 5120-byte buffer, where offset is both the next free byte
 * and the used length. Writes must stay within that capacity, since System.arraycopy throws when
 * they run past it.
 */
package com.obnelor.talklive.imsdk.net;

public class OutPacket
{
    public byte[] buffer = null;
    public int offset = 0;

    public OutPacket()
    {
        this.buffer = new byte[5120];
    }

    public void writeInt(int value)
    {
        System.arraycopy(ByteConverter.intToBytes(value), 0, this.buffer, this.offset, 4);
        this.offset = (4 + this.offset);
    }

    // Writes the bytes without a length prefix and skips one terminator byte
    public void writeRawString(String value)
    {
        byte[] bytes = value.getBytes();
        int i = bytes.length;
        System.arraycopy(bytes, 0, this.buffer, this.offset, i);
        this.offset = (1 + (i + this.offset));
    }

    public void writeShort(short value)
    {
        System.arraycopy(ByteConverter.shortToBytes(value), 0, this.buffer, this.offset, 2);
        this.offset = (2 + this.offset);
    }

    // Writes a length prefix that counts a trailing terminator byte
    public void writeString(String value)
    {
        byte[] bytes = value.getBytes();
        int i = bytes.length;
        writeShort((short)(i + 1));
        System.arraycopy(bytes, 0, this.buffer, this.offset, i);
        // Example: "abc" writes prefix 4 and three bytes, then leaves one byte at 0 from array
        // creation, so offset grows by 6.
        this.offset = (1 + (i + this.offset));
    }
}
