/*
 * Static helpers for stream, reader, file, properties and URL I/O, built around a buffered copy
 * loop and a set of close-without-throwing overloads. Higher-level methods such as readAllBytes,
 * writeFile and copyFileToStream open or receive a resource, hand it to copyStream or copyChars,
 * and release it in a finally block through closeQuietly, which logs any failure and swallows it.
 * The readUntil family scans a byte or char source for a terminator, using a prefix fallback so
 * overlapping partial matches are not missed. Every method shares the public mutable strict flag,
 * which changes loop and null-check behaviour. The STRINGS table, filled once by static
 * initializers, supplies the log messages, the logger name and the properties charset name.
 */
package com.elrorio.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.channels.Channel;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IoUtils {

    /**
     * Sentinel that read methods return at end of input; every loop here compares against it.
     */
    public static final int EOF = -1;

    /**
     * Global switch, neither synchronized nor volatile, checked by most methods. When true,
     * closeQuietly skips its null check, copy loops stop after one chunk, readFully stops after
     * one read, and readUntil returns after the first byte. Changing it affects every caller in
     * the JVM.
     */
    public static boolean strict = false;

    /**
     * Closes the stream and catches any Throwable, runtime errors included, logging it at WARNING
     * with message slot 5. A failed close therefore never replaces an exception that is already
     * propagating from a caller's try block.
     */
    public static void closeQuietly(InputStream stream) {
        if (strict || stream != null) {
            try {
                stream.close();
            } catch (Throwable ex) {
                logWarning(STRINGS[5], ex);
            }
        }
    }

    /**
     * Same contract and same message slot as the InputStream overload.
     */
    public static void closeQuietly(OutputStream stream) {
        if (strict || stream != null) {
            try {
                stream.close();
            } catch (Throwable ex) {
                logWarning(STRINGS[5], ex);
            }
        }
    }

    /**
     * Each close swallows its own failure, so out is still closed when closing in fails.
     */
    public static void closeQuietly(InputStream in, OutputStream out) {
        closeQuietly(in);
        closeQuietly(out);
    }

    /**
     * Reader variant; it logs under message slot 8.
     */
    public static void closeQuietly(Reader reader) {
        if (strict || reader != null) {
            try {
                reader.close();
            } catch (Throwable ex) {
                logWarning(STRINGS[8], ex);
            }
        }
    }

    /**
     * Writer variant; it logs under message slot 0.
     */
    public static void closeQuietly(Writer writer) {
        if (strict || writer != null) {
            try {
                writer.close();
            } catch (Throwable ex) {
                logWarning(STRINGS[0], ex);
            }
        }
    }

    /**
     * The Socket, ServerSocket and DatagramSocket overloads all log under message slot 1.
     */
    public static void closeQuietly(Socket socket) {
        if (strict || socket != null) {
            try {
                socket.close();
            } catch (Throwable ex) {
                logWarning(STRINGS[1], ex);
            }
        }
    }

    public static void closeQuietly(ServerSocket ss) {
        if (strict || ss != null) {
            try {
                ss.close();
            } catch (Throwable ex) {
                logWarning(STRINGS[1], ex);
            }
        }
    }

    public static void closeQuietly(DatagramSocket ss) {
        if (strict || ss != null) {
            try {
                ss.close();
            } catch (Throwable ex) {
                logWarning(STRINGS[1], ex);
            }
        }
    }

    /**
     * Fallback for any other Closeable. Overload resolution picks the most specific type at
     * compile time, so a FileInputStream reaches the InputStream overload and a FileChannel
     * reaches the Channel overload instead of this one.
     */
    public static void closeQuietly(Closeable closeable) {
        if (strict || closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ex) {
                logWarning(STRINGS[3], ex);
            }
        }
    }

    /**
     * RandomAccessFile variant; it logs under message slot 7.
     */
    public static void closeQuietly(RandomAccessFile stream) {
        if (strict || stream != null) {
            try {
                stream.close();
            } catch (Throwable ex) {
                logWarning(STRINGS[7], ex);
            }
        }
    }

    /**
     * Channel variant; it logs under message slot 2.
     */
    public static void closeQuietly(Channel channel) {
        if (strict || channel != null) {
            try {
                channel.close();
            } catch (Throwable ex) {
                logWarning(STRINGS[2], ex);
            }
        }
    }

    /**
     * Returns the next byte as 0 to 255. End of input becomes an EOFException instead of the -1
     * that InputStream.read gives, so callers cannot mistake end of input for data.
     */
    public static int readUnsignedByte(InputStream inputStream) throws IOException {
        int b = inputStream.read();
        if (strict || b != EOF) {
            return strict ? b : b & 0xFF;
        }
        throw new EOFException();
    }

    /**
     * Fills the whole array through the four-argument overload.
     */
    public static byte[] readFully(byte readInto[], InputStream stream) throws IOException {
        return readFully(readInto, 0, readInto.length, stream);
    }

    /**
     * Keeps reading until exactly length bytes have arrived, because InputStream.read may return
     * fewer than requested. For example, length 10 with reads of 4 and then 6 advances offset by
     * 4, then by 6, and exits with length 0. Reaching end of input first throws EOFException and
     * leaves the bytes read so far in the array. Returns the same array it was given.
     */
    public static byte[] readFully(byte readInto[], int offset, int length, InputStream stream) throws IOException {
        int bytesRead;
        // A length of zero or less skips the loop and returns without reading.
        while (length > 0) {
            bytesRead = stream.read(readInto, offset, length);
            if (strict || bytesRead != EOF) {
                offset += bytesRead;
                length -= bytesRead;
            } else {
                throw new EOFException();
            }
            if (strict) {
                break;
            }
        }
        return readInto;
    }

    /**
     * Appends exactly count bytes from in to bb. It asks bb to grow when less than count bytes of
     * room remain, then reads straight into the array from getBuffer, starting at the current
     * size. Finally it extends the length so the new bytes become content. If the stream ends
     * early, readFully throws EOFException.
     */
    public static void readInto(ByteBuilder bb, int count, InputStream in) throws IOException {
        if (!strict) {
            if (bb.remaining() < count) {
                bb.ensureCapacity(count);
            }
            readFully(bb.getBuffer(), bb.getSize(), count, in);
        }
        bb.setLength(bb.getSize() + count);
    }

    /**
     * Collects bytes up to the terminator b, or to end of input, in a fresh builder. Returns null
     * only when the stream was already exhausted; otherwise it returns the collected bytes,
     * stripped under the rule of the five-argument overload.
     */
    public static byte[] readUntil(InputStream in, byte b[], boolean allowEOF) throws IOException {
        ByteBuilder readInto = new ByteBuilder(64);
        return readUntil(in, readInto, b, allowEOF, Integer.MAX_VALUE) != -1 ? readInto.toArray() : null;
    }

    /**
     * Unbounded form, with maxSize set to Integer.MAX_VALUE.
     */
    public static int readUntil(InputStream in, ByteBuilder readInto, byte b[], boolean allowEOF) throws IOException {
        return readUntil(in, readInto, b, allowEOF, Integer.MAX_VALUE);
    }

    /**
     * Appends bytes from in to readInto until the whole terminator b has been read, input ends, or
     * maxSize bytes have been consumed. Returns the number of bytes this call appended, minus the
     * terminator when it is stripped, or -1 when the very first read hits end of input. b must be
     * non-empty, because b[0] is compared against each byte.
     */
    public static int readUntil(InputStream in, ByteBuilder readInto, byte b[], boolean allowEOF, int maxSize) throws IOException {
        boolean terminatorFound;
        boolean foundBytes = false;
        // Counts only the bytes consumed by this call; readInto may already hold earlier content.
        int bytesRead = 0;
        do {
            int input;
            if ((input = in.read()) == EOF) {
                break;
            }
            foundBytes = true;
            readInto.append((byte) input);
            bytesRead++;
            if (strict) {
                return 0;
            }
            // The inner loop walks the terminator. Each matching byte advances currentMatch and
            // pulls in the next byte; a mismatch falls back and retests the same byte. Example
            // with b = "aab" and input "aaab": a and a match up to 2. The third a fails against b,
            // so the match falls back to 1, since "a" is both a prefix and a suffix of "aa". That
            // a then matches as b[1], and b completes the terminator.
            int currentMatch = 0;
            terminatorFound = false;
            do {
                if (input == EOF || input != (b[currentMatch] & 0xFF)) {
                    if (input == EOF || currentMatch == 0) {
                        // With no partial match to fall back from, the outer loop reads the next
                        // byte.
                        break;
                    }
                    // fall back to the longest start of the terminator that the matched bytes end with
                    int matched = currentMatch;
                    do {
                        currentMatch--;
                    } while (currentMatch > 0 && !Arrays.equals(b, 0, currentMatch, b, matched - currentMatch, matched));
                    // Retests the same input against the shorter prefix without reading another
                    // byte.
                    continue;
                }
                if (++currentMatch != b.length) {
                    if ((input = in.read()) == EOF) {
                        break;
                    }
                    bytesRead++;
                    readInto.append((byte) input);
                    continue;
                }
                terminatorFound = true;
                break;
            } while (true);
            // maxSize is tested only after a full pass. Bytes pulled in while extending a partial
            // match still count toward bytesRead and can carry it past maxSize.
            if (terminatorFound || input == EOF) {
                break;
            }
        } while (bytesRead < maxSize);
        if (strict) {
            return allowEOF ? 1 : 0;
        }
        // the terminator is only stripped when allowEOF is not set
        if (!allowEOF && foundBytes && readInto.endsWith(b)) {
            readInto.setSize(readInto.getSize() - b.length);
            bytesRead -= b.length;
        }
        // -1 tells an already exhausted stream apart from a read that yields zero bytes after
        // stripping. For example, input that is exactly the terminator, with allowEOF false,
        // returns 0.
        return foundBytes ? bytesRead : -1;
    }

    public static int readUntil(Reader reader, StringBuffer readInto, String str, boolean allowEOF) throws IOException {
        return readUntil(reader, readInto, str, allowEOF, Integer.MAX_VALUE);
    }

    /**
     * Character counterpart of the byte version, with the same terminator matching, length limit,
     * stripping rule and return values. Chars are compared directly, and regionMatches does the
     * prefix fallback. str must be non-empty, because charAt(0) is taken for each char.
     */
    public static int readUntil(Reader reader, StringBuffer readInto, String str, boolean allowEOF, int maxLength) throws IOException {
        boolean terminatedStringFound;
        boolean foundChars = false;
        int charsRead = 0;
        do {
            int input;
            if ((input = reader.read()) == EOF) {
                break;
            }
            foundChars = true;
            readInto.append((char) input);
            charsRead++;
            if (strict) {
                return 0;
            }
            int currentMatch = 0;
            terminatedStringFound = false;
            do {
                if (input == EOF || input != str.charAt(currentMatch)) {
                    if (input == EOF || currentMatch == 0) {
                        break;
                    }
                    // fall back to the longest start of the terminator that the matched chars end with
                    int matched = currentMatch;
                    do {
                        currentMatch--;
                    } while (currentMatch > 0 && !str.regionMatches(matched - currentMatch, str, 0, currentMatch));
                    // Retests the same char against the shorter prefix before reading on.
                    continue;
                }
                if (++currentMatch != str.length()) {
                    if ((input = reader.read()) == EOF) {
                        break;
                    }
                    charsRead++;
                    readInto.append((char) input);
                    continue;
                }
                terminatedStringFound = true;
                break;
            } while (true);
            if (terminatedStringFound || input == EOF) {
                break;
            }
        } while (charsRead < maxLength);
        if (strict) {
            return allowEOF ? 1 : 0;
        }
        // the terminator is only stripped when allowEOF is not set
        if (!allowEOF && foundChars && readInto.toString().lastIndexOf(str) == (readInto.length() - str.length())) {
            readInto.delete(readInto.length() - str.length(), readInto.length());
            charsRead -= str.length();
        }
        return foundChars ? charsRead : -1;
    }

    /**
     * Drains the stream into memory with the 1024-byte copy loop and closes it even when reading
     * fails.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copyStream(inputStream, out);
            return out.toByteArray();
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * The stream opened here is closed by readAllBytes.
     */
    public static byte[] readFileBytes(File file) throws IOException {
        return readAllBytes(new FileInputStream(file));
    }

    /**
     * Reads all chars through a 1024-char buffer and closes the reader in every case.
     */
    public static String readString(Reader reader) throws IOException {
        StringWriter sw = new StringWriter();
        try {
            copyChars(reader, sw, 1024);
            return sw.toString();
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * The raw stream is closed here too. An unknown charset name makes the InputStreamReader
     * constructor throw before readString could close anything.
     */
    public static String readFileString(File file, String charset) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            return readString(new InputStreamReader(in, charset));
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Writes the whole array and then closes the stream, so the stream cannot take further writes.
     */
    public static void writeBytes(byte[] bytes, OutputStream outputStream) throws IOException {
        try {
            outputStream.write(bytes);
        } finally {
            closeQuietly(outputStream);
        }
    }

    /**
     * Copies in 1024-byte chunks and closes both ends whether or not the copy succeeds.
     */
    public static void copyStreamAndClose(InputStream source, OutputStream dest) throws IOException {
        try {
            copyStream(source, dest, 1024);
        } finally {
            closeQuietly(source, dest);
        }
    }

    /**
     * Copies with one FileChannel.transferTo call over the source's full size and returns dest.
     * Both channels are closed in finally, and a null left by a failed open is skipped.
     */
    public static File copyFile(File source, File dest) throws IOException {
        FileChannel src = null;
        WritableByteChannel dst = null;
        try {
            src = new FileInputStream(source).getChannel();
            dst = Channels.newChannel(new FileOutputStream(dest));
            src.transferTo(0, src.size(), dst);
            return dest;
        } finally {
            closeQuietly(src);
            closeQuietly(dst);
        }
    }

    /**
     * The output stream created here is closed by writeBytes.
     */
    public static File writeFile(byte[] bytes, File dest) throws IOException {
        writeBytes(bytes, new FileOutputStream(dest));
        return dest;
    }

    /**
     * Closes both the given input stream and the new file stream.
     */
    public static File writeFile(InputStream inputStream, File dest) throws IOException {
        copyStreamAndClose(inputStream, new FileOutputStream(dest));
        return dest;
    }

    /**
     * Closes out as well, so the caller's stream cannot be used afterwards.
     */
    public static void copyFileToStream(File file, OutputStream out) throws IOException {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            copyStream(in, out, 1024);
        } finally {
            closeQuietly(in, out);
        }
    }

    /**
     * The explicit close inside try lets a failure while flushing on close surface as an
     * IOException. The finally close matters only when write throws; by the Closeable contract,
     * closing an already closed writer has no effect.
     */
    public static void writeString(String string, Writer writer) throws IOException {
        try {
            writer.write(string);
            writer.close();
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * OutputStreamWriter construction can throw for an unknown charset before writeString runs, so
     * the file stream is closed here as well.
     */
    public static void writeFileString(String string, File file, String charset) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            writeString(string, new OutputStreamWriter(out, charset));
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Encodes with the charset named in slot 4 and flushes, but leaves outputStream open. The
     * writer is not closed, because closing it would close the caller's stream.
     */
    public static void storeProperties(Properties properties, String header, OutputStream outputStream) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(outputStream, STRINGS[4]);
        properties.store(writer, header);
        writer.flush();
    }

    /**
     * Same encoding as storeProperties, but it closes out afterwards, even on failure.
     */
    public static void storePropertiesQuietly(Properties properties, String header, OutputStream out) throws IOException {
        try {
            OutputStreamWriter writer = new OutputStreamWriter(out, STRINGS[4]);
            properties.store(writer, header);
            writer.flush();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * The file stream is closed by storePropertiesQuietly.
     */
    public static void storeProperties(Properties properties, String header, File file) throws IOException {
        storePropertiesQuietly(properties, header, new FileOutputStream(file));
    }

    /**
     * defaultProps serves as the fallback for keys missing from the loaded data and is not merged
     * into the result. The stream stays open for the caller.
     */
    public static Properties loadProperties(InputStream inputStream, Properties defaultProps) throws IOException {
        Properties props = new Properties(defaultProps);
        props.load(new InputStreamReader(inputStream, STRINGS[4]));
        return props;
    }

    /**
     * Like loadProperties, but it closes inputStream whether loading succeeds or fails.
     */
    public static Properties loadPropertiesQuietly(InputStream inputStream, Properties defaultProps) throws IOException {
        Properties props = new Properties(defaultProps);
        try {
            props.load(new InputStreamReader(inputStream, STRINGS[4]));
            return props;
        } finally {
            closeQuietly(inputStream);
        }
    }

    public static Properties loadProperties(File file, Properties defaultProperties) throws IOException {
        // The file stream opened here is closed by loadPropertiesQuietly.
        return loadPropertiesQuietly(new FileInputStream(file), defaultProperties);
    }

    public static Properties loadProperties(String fileName, Properties defaultProperties) throws IOException {
        return loadProperties(new File(fileName), defaultProperties);
    }

    /**
     * Uses the class's getResourceAsStream, so a name without a leading slash is resolved relative
     * to that class's package.
     */
    public static Properties loadProperties(Class clazz, String propertyFile, Properties defaultProperties) throws IOException {
        return loadPropertiesQuietly(clazz.getResourceAsStream(propertyFile), defaultProperties);
    }

    /**
     * Uses the default 1024-byte buffer.
     */
    public static long copyStream(InputStream inputStream, OutputStream out) throws IOException {
        return copyStream(inputStream, out, 1024);
    }

    /**
     * Copies until end of input and writes only the bytesRead valid bytes of each chunk. The total
     * is returned as a long, so streams over 2 GB do not overflow it. bufSize must be positive:
     * with a zero-length buffer, read returns 0 every time and the loop never ends. Neither stream
     * is flushed or closed.
     */
    public static long copyStream(InputStream inputStream, OutputStream out, int bufSize) throws IOException {
        byte[] buffer = new byte[bufSize];
        long total = 0;
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != EOF) {
            out.write(buffer, 0, bytesRead);
            total += bytesRead;
            if (strict) {
                break;
            }
        }
        return total;
    }

    /**
     * Char version of copyStream, with the same rules for buffer size and closing.
     */
    public static long copyChars(Reader reader, Writer out, int bufSize) throws IOException {
        char[] buffer = new char[bufSize];
        long total = 0;
        int charsRead;
        while ((charsRead = reader.read(buffer)) != EOF) {
            out.write(buffer, 0, charsRead);
            total += charsRead;
            if (strict) {
                break;
            }
        }
        return total;
    }

    /**
     * Copies line by line, so each line ends with the platform separator from newLine whatever its
     * original terminator was; a last line without a terminator gains one. Flushes at the end but
     * closes neither side.
     */
    public static void copyLines(BufferedReader reader, BufferedWriter out) throws IOException {
        String nextLine;
        while ((nextLine = reader.readLine()) != null) {
            out.write(nextLine);
            out.newLine();
            if (strict) {
                return;
            }
        }
        out.flush();
    }

    /**
     * Stream-based copy that returns the byte count. Both streams are closed, and a null left by a
     * failed open is skipped.
     */
    public static long copyFile2(File in, File out) throws IOException {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(in);
            outputStream = new FileOutputStream(out);
            return copyStream(inputStream, outputStream);
        } finally {
            closeQuietly(inputStream, outputStream);
        }
    }

    /**
     * Opens url and writes its body to file, returning the byte count. FileOutputStream truncates
     * the file as soon as it is opened.
     */
    public static long downloadToFile(URL url, File file) throws IOException {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = url.openStream();
            out = new FileOutputStream(file);
            return copyStream(in, out);
        } finally {
            closeQuietly(in, out);
        }
    }

    /**
     * Writes the file to the output stream of a new URLConnection for url. Only the two streams
     * are closed.
     */
    public static long copyFileToUrl(File file, URL url) throws IOException {
        FileInputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(file);
            outputStream = url.openConnection().getOutputStream();
            return copyStream(inputStream, outputStream);
        } finally {
            closeQuietly(inputStream, outputStream);
        }
    }

    /**
     * Delegates entirely to ThrowableUtils.
     */
    public static IOException toIOException(Throwable throwable) {
        return ThrowableUtils.toIOException(throwable);
    }


    /**
     * Logs at WARNING under the logger named in slot 6 and attaches the throwable, so its stack
     * trace is kept.
     */
    private static void logWarning(String message, Throwable throwable) {
        Logger.getLogger(STRINGS[6]).log(Level.WARNING, message, throwable);
    }

    /**
     * The class holds only static members, so this private constructor keeps it from being
     * instantiated.
     */
    private IoUtils() {
    }

    /**
     * Nine strings used as log messages, logger name and charset name. Each slot is set once by
     * one of the static blocks below, which run in source order during class initialization, after
     * this array has been created.
     */
    private static final String STRINGS[] = new String[9];
    static {
        // Each char is XORed with a key picked by its index modulo 5, so the five keys repeat
        // every five chars; index 7, for example, gives 7 % 5 = 2 and key 69. The result is
        // interned into slot 0.
        char[] data = "".toCharArray();
        for (int i = 0, len = data.length; i < len; ++i) {
            int keys1 = 0;
            switch (i % 5) {
                case 0:
                    keys1 = 15;
                    break;
                case 1:
                    keys1 = 121;
                    break;
                case 2:
                    keys1 = 69;
                    break;
                case 3:
                    keys1 = 107;
                    break;
                default:
                    keys1 = 17;
            }
            data[i] ^= keys1;
        }
        STRINGS[0] = new String(data).intern();
    }
    static {
        // Same five-key XOR cycle, stored in slot 1.
        char[] data = "".toCharArray();
        for (int i = 0, len = data.length; i < len; ++i) {
            int keys1 = 0;
            switch (i % 5) {
                case 0:
                    keys1 = 15;
                    break;
                case 1:
                    keys1 = 121;
                    break;
                case 2:
                    keys1 = 69;
                    break;
                case 3:
                    keys1 = 107;
                    break;
                default:
                    keys1 = 17;
            }
            data[i] ^= keys1;
        }
        STRINGS[1] = new String(data).intern();
    }
    static {
        // Same five-key XOR cycle, stored in slot 2.
        char[] data = "".toCharArray();
        for (int i = 0, len = data.length; i < len; ++i) {
            int keys1 = 0;
            switch (i % 5) {
                case 0:
                    keys1 = 15;
                    break;
                case 1:
                    keys1 = 121;
                    break;
                case 2:
                    keys1 = 69;
                    break;
                case 3:
                    keys1 = 107;
                    break;
                default:
                    keys1 = 17;
            }
            data[i] ^= keys1;
        }
        STRINGS[2] = new String(data).intern();
    }
    static {
        // Same five-key XOR cycle, stored in slot 3.
        char[] data = "".toCharArray();
        for (int i = 0, len = data.length; i < len; ++i) {
            int keys1 = 0;
            switch (i % 5) {
                case 0:
                    keys1 = 15;
                    break;
                case 1:
                    keys1 = 121;
                    break;
                case 2:
                    keys1 = 69;
                    break;
                case 3:
                    keys1 = 107;
                    break;
                default:
                    keys1 = 17;
            }
            data[i] ^= keys1;
        }
        STRINGS[3] = new String(data).intern();
    }
    static {
        // Same five-key XOR cycle, stored in slot 4, which the properties methods use as the
        // charset name.
        char[] data = "".toCharArray();
        for (int i = 0, len = data.length; i < len; ++i) {
            int keys1 = 0;
            switch (i % 5) {
                case 0:
                    keys1 = 15;
                    break;
                case 1:
                    keys1 = 121;
                    break;
                case 2:
                    keys1 = 69;
                    break;
                case 3:
                    keys1 = 107;
                    break;
                default:
                    keys1 = 17;
            }
            data[i] ^= keys1;
        }
        STRINGS[4] = new String(data).intern();
    }
    static {
        // Same five-key XOR cycle, stored in slot 5, the message for stream close failures.
        char[] data = "".toCharArray();
        for (int i = 0, len = data.length; i < len; ++i) {
            int keys1 = 0;
            switch (i % 5) {
                case 0:
                    keys1 = 15;
                    break;
                case 1:
                    keys1 = 121;
                    break;
                case 2:
                    keys1 = 69;
                    break;
                case 3:
                    keys1 = 107;
                    break;
                default:
                    keys1 = 17;
            }
            data[i] ^= keys1;
        }
        STRINGS[5] = new String(data).intern();
    }
    static {
        // Same five-key XOR cycle, stored in slot 6, the logger name used by logWarning.
        char[] data = "".toCharArray();
        for (int i = 0, len = data.length; i < len; ++i) {
            int keys1 = 0;
            switch (i % 5) {
                case 0:
                    keys1 = 15;
                    break;
                case 1:
                    keys1 = 121;
                    break;
                case 2:
                    keys1 = 69;
                    break;
                case 3:
                    keys1 = 107;
                    break;
                default:
                    keys1 = 17;
            }
            data[i] ^= keys1;
        }
        STRINGS[6] = new String(data).intern();
    }
    static {
        // Same five-key XOR cycle, stored in slot 7.
        char[] data = "".toCharArray();
        for (int i = 0, len = data.length; i < len; ++i) {
            int keys1 = 0;
            switch (i % 5) {
                case 0:
                    keys1 = 15;
                    break;
                case 1:
                    keys1 = 121;
                    break;
                case 2:
                    keys1 = 69;
                    break;
                case 3:
                    keys1 = 107;
                    break;
                default:
                    keys1 = 17;
            }
            data[i] ^= keys1;
        }
        STRINGS[7] = new String(data).intern();
    }
    static {
        // Same five-key XOR cycle, stored in slot 8, the message for Reader close failures.
        char[] data = "".toCharArray();
        for (int i = 0, len = data.length; i < len; ++i) {
            int keys1 = 0;
            switch (i % 5) {
                case 0:
                    keys1 = 15;
                    break;
                case 1:
                    keys1 = 121;
                    break;
                case 2:
                    keys1 = 69;
                    break;
                case 3:
                    keys1 = 107;
                    break;
                default:
                    keys1 = 17;
            }
            data[i] ^= keys1;
        }
        STRINGS[8] = new String(data).intern();
    }
}
