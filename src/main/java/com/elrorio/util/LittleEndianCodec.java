/*
 * Encodes Java primitives into byte arrays and decodes them back, least significant byte first, at
 * an offset the caller gives. It mirrors the big-endian codec: reads mask with 0xFF and OR in
 * shifted bytes, and writes store successive right shifts and return the same array. Float and
 * double travel as their raw IEEE 754 bits. Nothing checks bounds, so a short array throws
 * ArrayIndexOutOfBoundsException.
 */
package com.elrorio.util;

public class LittleEndianCodec implements ByteCodec {
	public static final ByteCodec INSTANCE = new LittleEndianCodec();

	public boolean readBoolean(byte[] src, int offset) {
		return src[offset] != 0; 
	}

	public char readChar(byte[] src, int offset) {
		// The shift binds tighter than |, so only the second byte moves up: bytes 0x34 then 0x12
		// give 0x1234.
		return (char)((src[offset] & 0xFF)
					| (src[offset + 1] & 0xFF) << 8);
	}

	public short readShort(byte[] src, int offset) {
		// The short cast restores the sign: bytes 0xFE, 0xFF give 0xFFFE, which is -2.
		return (short)((src[offset] & 0xFF)
					| (src[offset+1] & 0xFF) << 8);
	}

	public int readInt(byte[] src, int offset) {
		return (src[offset] & 0xFF)
					| (src[offset+1] & 0xFF) << 8
					| (src[offset+2] & 0xFF) << 16
					| (src[offset+3] & 0xFF) << 24;
	}

	public long readLong(byte[] src, int offset) {
		// The long mask 0xFFL keeps shifts of 32 to 56 from being reduced modulo 32, as they would
		// be on an int.
		return (src[offset] & 0xFFL)
					| (src[offset+1] & 0xFFL) << 8
					| (src[offset+2] & 0xFFL) << 16
					| (src[offset+3] & 0xFFL) << 24
					| (src[offset+4] & 0xFFL) << 32
					| (src[offset+5] & 0xFFL) << 40
					| (src[offset+6] & 0xFFL) << 48
					| (src[offset+7] & 0xFFL) << 56;
	}

	public float readFloat(byte[] src, int offset) {
		return Float.intBitsToFloat(readInt(src,offset));
	}

	public double readDouble(byte[] src, int offset) {
		return Double.longBitsToDouble(readLong(src,offset));
	}

	public byte[] writeBoolean(boolean value, byte[] dest, int offset) {
		dest[offset] = (byte)(value? 1: 0);
		return dest;
	}

	public byte[] writeChar(char value, byte[] dest, int offset) {
		// The low byte goes first, so 0x1234 stores 0x34 and then 0x12.
		dest[offset] = (byte)value;
		dest[offset + 1] = (byte) (value >>> 8);
		return dest;
	}

	public byte[] writeShort(short value, byte[] dest, int offset) {
		dest[offset] = (byte)value;
		dest[offset + 1] = (byte) (value >>> 8);
		return dest;
	}

	public byte[] writeInt(int value, byte[] dest, int offset) {
		dest[offset] = (byte)value;
		dest[offset + 1] = (byte) (value >>> 8);
		dest[offset + 2] = (byte) (value >>> 16);
		dest[offset + 3] = (byte) (value >>> 24);
		return dest;
	}

	public byte[] writeLong(long value, byte[] dest, int offset) {
		dest[offset] = (byte)value;
		dest[offset+1] = (byte) (value >>> 8);
		dest[offset+2] = (byte) (value >>> 16);
		dest[offset+3] = (byte) (value >>> 24);
		dest[offset+4] = (byte) (value >>> 32);
		dest[offset+5] = (byte) (value >>> 40);
		dest[offset+6] = (byte) (value >>> 48);
		dest[offset+7] = (byte) (value >>> 56);
		return dest;
	}

	public byte[] writeFloat(float value, byte[] dest, int offset) {
		// Float.floatToIntBits maps every NaN to one canonical pattern.
		return writeInt(Float.floatToIntBits(value), dest, offset);
	}

	public byte[] writeDouble(double value, byte[] dest, int offset) {
		return writeLong(Double.doubleToLongBits(value), dest, offset);
	}
}
