package com.obnelor.talklive.imsdk.net;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Encapsulate a queue of incoming data (byte arrays).
 */
public class ChunkQueue {

    /**
     * A copied chunk of incoming data.
     */
    class Chunk {

        /**
         * The length.
         */
        private int length;

        /**
         * The data.
         */
        private byte[] data;

        /**
         * Instantiates a new chunk.
         *
         * @param data   the data
         * @param length the length
         */
        public Chunk(byte[] data, int length) {
            this.length = length;
            this.data = new byte[this.length];
            System.arraycopy(data, 0, this.data, 0, length);
        }

        /**
         * Gets the data.
         *
         * @return the data
         */
        public byte[] getData() {
            return data;
        }

        /**
         * Gets the length of a chunk.
         *
         * @return the length
         */
        public int getLength() {
            return length;
        }
    }

    /**
     * The chunks.
     */
    private Queue<Chunk> chunks = new LinkedList<Chunk>();

    /**
     * Retrieves a chunk of data from the queue, returns null if no chunks exist.
     *
     * @return the chunk
     */
    public Chunk poll() {
        synchronized (chunks) {
            return !chunks.isEmpty() ? chunks.remove() : null;
        }
    }

    /**
     * Push.
     *
     * @param data   the data
     * @param length the length
     */
    public void push(byte[] data, int length) {
        synchronized (chunks) {
            Chunk chunk = new Chunk(data, length);
            chunks.add(chunk);
        }
    }
}
