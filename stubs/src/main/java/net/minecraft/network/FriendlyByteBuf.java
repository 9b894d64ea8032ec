// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.network;

import java.nio.ByteBuffer;

/** A growable big-endian byte buffer: writes append, reads consume from the front. */
public class FriendlyByteBuf {
    private ByteBuffer bytes = ByteBuffer.allocate(64);
    private int readerIndex;

    private ByteBuffer room(int size) {
        if (bytes.remaining() < size) {
            ByteBuffer grown = ByteBuffer.allocate(Math.max(bytes.capacity() * 2, bytes.position() + size));
            grown.put(bytes.flip());
            bytes = grown;
        }
        return bytes;
    }

    private int take(int size) {
        if (readerIndex + size > bytes.position())
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + size + ") exceeds writerIndex(" + bytes.position() + ")");
        int at = readerIndex;
        readerIndex += size;
        return at;
    }

    public FriendlyByteBuf writeBoolean(boolean value) { room(1).put((byte) (value ? 1 : 0)); return this; }
    public FriendlyByteBuf writeInt(int value) { room(4).putInt(value); return this; }
    public FriendlyByteBuf writeLong(long value) { room(8).putLong(value); return this; }
    public FriendlyByteBuf writeFloat(float value) { room(4).putFloat(value); return this; }
    public FriendlyByteBuf writeDouble(double value) { room(8).putDouble(value); return this; }

    public boolean readBoolean() { return bytes.get(take(1)) != 0; }
    public int readInt() { return bytes.getInt(take(4)); }
    public long readLong() { return bytes.getLong(take(8)); }
    public float readFloat() { return bytes.getFloat(take(4)); }
    public double readDouble() { return bytes.getDouble(take(8)); }
}
