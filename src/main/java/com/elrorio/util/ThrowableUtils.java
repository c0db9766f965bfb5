/*
 * Static helpers that turn a Throwable into a printable stack trace, an IOException, or a message
 * string.
 */
package com.elrorio.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableUtils {

    public static String getStackTraceString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        return writer.toString();
    }

    public static IOException toIOException(Throwable throwable) {
        // An IOException passes through unchanged; any other throwable becomes the cause of a new
        // one.
        return throwable instanceof IOException ? (IOException)throwable : new IOException(throwable);
    }

    public static String getMessageText(Throwable throwable) {
        // Falls back to toString when getMessage is null.
        return throwable.getMessage() != null ? throwable.getMessage() : throwable.toString();
    }

    /**
     * The private constructor blocks instantiation.
     */
    private ThrowableUtils() {}
}
