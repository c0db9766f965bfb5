/*
 * Decodes one value of type T from an input stream, and may fail with IOException.
 */
package com.elrorio.util.codec;

import java.io.IOException;
import java.io.InputStream;

public interface Reader2<T> {

    T read(InputStream inputStream) throws IOException;
}
