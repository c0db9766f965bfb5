/*
 * Declares reading and writing of each Java primitive type at a given position in a byte array:
 * every read takes a source array and offset, every write takes a value, a destination array and
 * an offset.
 */
package com.elrorio.util;

public interface ByteCodec {

    boolean readBoolean(byte[] src, int pos);

    char readChar(byte[] src, int pos);

    short readShort(byte[] src, int pos);

    int readInt(byte[] src, int pos);

    long readLong(byte[] src, int pos);

    float readFloat(byte[] src, int pos);

    double readDouble(byte[] src, int pos);

    byte[] writeBoolean(boolean v, byte[] dest, int pos);

    byte[] writeChar(char v, byte[] dest, int pos);

    byte[] writeShort(short v, byte[] dest, int pos);

    byte[] writeInt(int v, byte[] dest, int pos);

    byte[] writeLong(long v, byte[] dest, int pos);

    byte[] writeFloat(float v, byte[] dest, int pos);

    byte[] writeDouble(double v, byte[] dest, int pos);
}
