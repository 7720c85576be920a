/*
 * Joins a 32-byte header and a payload into one contiguous data array, for either a received
 * payload or one being sent.
 */
package com.obnelor.talklive.imsdk.net;

public class Packet
{
    public static int packetCount;
    public byte[] data;
    public PacketHeader header = null;
    public InPacket inPacket = null;
    public int length;
    public OutPacket outPacket = null;

    static
    {
        packetCount = 0;
    }

    public Packet(PacketHeader header, InPacket inPacket)
    {
        this.data = null;
        this.length = 0;
        this.header = header;
        this.inPacket = inPacket;
        // The whole InPacket buffer is copied, whatever its read position.
        this.length = (PacketHeader.HEADER_SIZE + inPacket.length);
        this.data = new byte[this.length];
        System.arraycopy(header.raw, 0, this.data, 0, PacketHeader.HEADER_SIZE);
        System.arraycopy(inPacket.buffer, 0, this.data, PacketHeader.HEADER_SIZE, inPacket.length);
    }

    public Packet(PacketHeader header, OutPacket outPacket)
    {
        this.data = null;
        this.length = 0;
        this.header = header;
        this.outPacket = outPacket;
        // Only the bytes written so far count: a payload with offset 6 gives a 38-byte packet. The
        // header's own length field is copied as encoded and not updated here.
        this.length = (PacketHeader.HEADER_SIZE + outPacket.offset);
        this.data = new byte[this.length];
        System.arraycopy(header.raw, 0, this.data, 0, PacketHeader.HEADER_SIZE);
        System.arraycopy(outPacket.buffer, 0, this.data, PacketHeader.HEADER_SIZE, outPacket.offset);
    }
}
