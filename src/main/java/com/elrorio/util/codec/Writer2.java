/*
 * Encodes a single value of type T onto a given output stream, and may fail with IOException.
 */
package com.elrorio.util.codec;

import java.io.IOException;
import java.io.OutputStream;

public interface Writer2<T> {

    void write(T value, OutputStream outputStream) throws IOException;
}
