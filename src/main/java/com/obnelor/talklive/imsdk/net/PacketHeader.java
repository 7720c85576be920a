/*
 * Encodes and decodes a fixed 32-byte header of eight ints: version, flags, length, sequence,
 * type, user id, user type and host id, at offsets 0, 4, 8 and so on up to 28, each converted by
 * ByteConverter. The raw array holds the header bytes. The getters decode from raw, so they work
 * whichever constructor built the object.
 */
package com.obnelor.talklive.imsdk.net;

public class PacketHeader
{
    public static final int HEADER_SIZE = 32;
    public int flags = 0;
    public int hostId = 0;
    public int length = 0;
    public byte[] raw = new byte[HEADER_SIZE];
    public int sequence = 0;
    public int type = 0;
    public int userId = 0;
    public int userType = 0;
    public int version = 0;

    /**
     * Fills raw only; the public int fields keep their initial 0, so read the values through the
     * getters or the byte array.
     */
    public PacketHeader(int version, int flags, int length, int sequence, int type, int userId, int userType, int hostId)
    {
        System.arraycopy(ByteConverter.intToBytes(version), 0, this.raw, 0, 4);
        System.arraycopy(ByteConverter.intToBytes(flags), 0, this.raw, 4, 4);
        System.arraycopy(ByteConverter.intToBytes(length), 0, this.raw, 8, 4);
        System.arraycopy(ByteConverter.intToBytes(sequence), 0, this.raw, 12, 4);
        System.arraycopy(ByteConverter.intToBytes(type), 0, this.raw, 16, 4);
        System.arraycopy(ByteConverter.intToBytes(userId), 0, this.raw, 20, 4);
        System.arraycopy(ByteConverter.intToBytes(userType), 0, this.raw, 24, 4);
        System.arraycopy(ByteConverter.intToBytes(hostId), 0, this.raw, 28, 4);
    }

    /**
     * Takes the first 32 bytes of a received buffer and also decodes every field into the int
     * members.
     */
    public PacketHeader(byte[] data)
    {
        // A buffer shorter than 32 bytes is ignored: raw stays all zero and every field stays 0,
        // with no error raised.
        if (HEADER_SIZE <= data.length)
        {
            System.arraycopy(data, 0, this.raw, 0, HEADER_SIZE);
            byte[] bytes = new byte[4];
            System.arraycopy(data, 0, bytes, 0, 4);
            this.version = ByteConverter.bytesToInt(bytes);
            System.arraycopy(data, 4, bytes, 0, 4);
            this.flags = ByteConverter.bytesToInt(bytes);
            System.arraycopy(data, 8, bytes, 0, 4);
            this.length = ByteConverter.bytesToInt(bytes);
            System.arraycopy(data, 12, bytes, 0, 4);
            this.sequence = ByteConverter.bytesToInt(bytes);
            System.arraycopy(data, 16, bytes, 0, 4);
            this.type = ByteConverter.bytesToInt(bytes);
            System.arraycopy(data, 20, bytes, 0, 4);
            this.userId = ByteConverter.bytesToInt(bytes);
            System.arraycopy(data, 24, bytes, 0, 4);
            this.userType = ByteConverter.bytesToInt(bytes);
            System.arraycopy(data, 28, bytes, 0, 4);
            this.hostId = ByteConverter.bytesToInt(bytes);
        }
    }

    /**
     * Produces the same 32-byte layout as the first constructor without building an object, and
     * returns a new array on each call.
     */
    public static byte[] encode(int version, int flags, int length, int sequence, int type, int userId, int userType, int hostId)
    {
        byte[] bytes = new byte[HEADER_SIZE];
        System.arraycopy(ByteConverter.intToBytes(version), 0, bytes, 0, 4);
        System.arraycopy(ByteConverter.intToBytes(flags), 0, bytes, 4, 4);
        System.arraycopy(ByteConverter.intToBytes(length), 0, bytes, 8, 4);
        System.arraycopy(ByteConverter.intToBytes(sequence), 0, bytes, 12, 4);
        System.arraycopy(ByteConverter.intToBytes(type), 0, bytes, 16, 4);
        System.arraycopy(ByteConverter.intToBytes(userId), 0, bytes, 20, 4);
        System.arraycopy(ByteConverter.intToBytes(userType), 0, bytes, 24, 4);
        System.arraycopy(ByteConverter.intToBytes(hostId), 0, bytes, 28, 4);
        return bytes;
    }

    /**
     * Each getter decodes one field from raw on every call and boxes it; host id sits at offset
     * 28, user id at 20 and user type at 24.
     */
    public Integer getHostId()
    {
        byte[] bytes = new byte[4];
        System.arraycopy(this.raw, 28, bytes, 0, 4);
        return Integer.valueOf(ByteConverter.bytesToInt(bytes));
    }

    public Integer getUserId()
    {
        byte[] bytes = new byte[4];
        System.arraycopy(this.raw, 20, bytes, 0, 4);
        return Integer.valueOf(ByteConverter.bytesToInt(bytes));
    }

    public Integer getUserType()
    {
        byte[] bytes = new byte[4];
        System.arraycopy(this.raw, 24, bytes, 0, 4);
        return Integer.valueOf(ByteConverter.bytesToInt(bytes));
    }
}
