/*
 * Converts between byte arrays and a text form, in both directions.
 */
package com.elrorio.util;

public interface ByteStringCodec {
	String format(final byte[] data);
	byte[] parse(final String text);
}
