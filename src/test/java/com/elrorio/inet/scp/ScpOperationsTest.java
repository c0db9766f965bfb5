/*
 * Runs ReadFileOperation and ReadDirectoryOperation against MemoryConnection. That connection
 * hands out scripted messages, serves file contents and status bytes from one byte stream, and
 * records every byte the operation writes. The tests check contents, acknowledgement bytes,
 * listener callbacks, and failure on truncated data, unexpected or fatal messages, and names
 * leaving the target. A last test covers the end-directory codec.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.protocol.OperationListener;
import com.elrorio.inet.scp.protocol.ReadDirectoryOperation;
import com.elrorio.inet.scp.protocol.ReadFileOperation;
import com.elrorio.inet.scp.protocol.ScpConnection;
import com.elrorio.inet.scp.protocol.marshaling.EndDirectoryMessageCodec;
import com.elrorio.inet.scp.protocol.messages.DirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.EndDirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.FatalErrorMessage;
import com.elrorio.inet.scp.protocol.messages.FileMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ScpOperationsTest {

    @TempDir
    File dir;

    /** The source side in memory: messages come from a queue, file data and status bytes from a stream. */
    static class MemoryConnection implements ScpConnection {
        /**
         * Messages are taken in the order given to the constructor; once the queue is empty, read
         * throws EOFException as a closed stream would.
         */
        final Queue<Message> messages;
        final InputStream in;
        /**
         * Collects everything the operation writes back, such as the zero acknowledgement bytes.
         */
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean closed;

        MemoryConnection(byte[] data, Message... messages) {
            this.messages = new ArrayDeque<>(Arrays.asList(messages));
            this.in = new ByteArrayInputStream(data);
        }

        public Message read() throws IOException {
            if (messages.isEmpty()) {
                throw new EOFException();
            }
            return messages.remove();
        }

        public InputStream getInputStream() {
            return in;
        }

        public OutputStream getOutputStream() {
            return out;
        }

        public void close() {
            closed = true;
        }

        public boolean isClosed() {
            return closed;
        }
    }

    /**
     * Only directory creations and completed lengths are kept; start and progress callbacks are
     * ignored.
     */
    static class RecordingListener implements OperationListener {
        final List<File> directories = new ArrayList<>();
        final List<Long> completed = new ArrayList<>();

        public void onTransferStarted(File file) {
        }

        public void onTransferProgress(File file, long transferredBytes, long totalBytes) {
        }

        public void onTransferCompleted(File file, long length) {
            completed.add(length);
        }

        public void onDirectoryCreated(File directory) {
            directories.add(directory);
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    void readFileWritesContentsAndAcknowledgesEachStep() throws IOException {
        // time line, file data, then the source's OK status after the data
        MemoryConnection connection = new MemoryConnection(bytes("T1700000000 0 1700000001 0\nhello scp\0"),
                new FileMessage("a.txt", 9));
        ByteArrayOutputStream destination = new ByteArrayOutputStream();
        RecordingListener listener = new RecordingListener();
        ReadFileOperation operation = new ReadFileOperation("a.txt", destination, true, listener, 1000);

        operation.execute(connection);

        // The stream holds 9 data bytes after the time line, matching the message's length of 9,
        // followed by the one status byte.
        assertEquals("hello scp", destination.toString("ISO-8859-1"));
        // The time line's first number, 1700000000 seconds, comes back as 1700000000000
        // milliseconds.
        assertEquals(Long.valueOf(1700000000000L), operation.getSourceModificationDate());
        // start, time line, file message, after the data
        assertArrayEquals(new byte[4], connection.out.toByteArray());
        // The listener gets the file message's length once the data and status have been read.
        assertEquals(List.of(9L), listener.completed);
    }

    @Test
    void readFileFailsOnShortDataOrAnotherMessage() {
        // The message promises 10 bytes but only 3 are available, so reading the data hits the end
        // of the stream.
        MemoryConnection truncated = new MemoryConnection(bytes("abc"), new FileMessage("a", 10));
        assertThrows(EOFException.class, () ->
                new ReadFileOperation("a", new ByteArrayOutputStream(), false, new RecordingListener(), 0).execute(truncated));

        // A directory message where a file was expected is rejected with an IOException.
        MemoryConnection directory = new MemoryConnection(new byte[0], new DirectoryMessage("d", "0755"));
        assertThrows(IOException.class, () ->
                new ReadFileOperation("d", new ByteArrayOutputStream(), false, new RecordingListener(), 0).execute(directory));
    }

    @Test
    void readDirectoryCreatesTheTree() throws IOException {
        // Each file's data is followed by its zero status byte: "one" for f1 (3 bytes) and "two!"
        // for f2 (4 bytes). The two end-directory messages close sub and then top.
        MemoryConnection connection = new MemoryConnection(bytes("one\0two!\0"),
                new DirectoryMessage("top", "0755"),
                new FileMessage("f1", 3),
                new DirectoryMessage("sub", "0700"),
                new FileMessage("f2", 4),
                new EndDirectoryMessage(),
                new EndDirectoryMessage());
        RecordingListener listener = new RecordingListener();

        new ReadDirectoryOperation("top", dir, false, listener, 0).execute(connection);

        File top = new File(dir, "top");
        assertEquals("one", new String(Files.readAllBytes(new File(top, "f1").toPath()), StandardCharsets.ISO_8859_1));
        assertEquals("two!", new String(Files.readAllBytes(new File(top, "sub/f2").toPath()), StandardCharsets.ISO_8859_1));
        // Directories are reported in creation order, outer first, each resolved under the
        // destination.
        assertEquals(List.of(top, new File(top, "sub")), listener.directories);
        // An empty queue and no bytes left show that the operation consumed exactly the messages
        // and bytes supplied.
        assertEquals(0, connection.messages.size());
        assertEquals(0, connection.in.available());
    }

    @Test
    void readDirectoryStopsOnFatalErrorAndOnEscapingNames() {
        MemoryConnection failing = new MemoryConnection(new byte[0],
                new DirectoryMessage("top", "0755"), new FatalErrorMessage("no such file"));
        assertThrows(IOException.class, () ->
                new ReadDirectoryOperation("top", dir, false, new RecordingListener(), 0).execute(failing));
        // The top directory is created before the fatal error arrives and is left empty; list()
        // returning an array also shows it exists.
        assertEquals(0, new File(dir, "top").list().length);

        MemoryConnection escaping = new MemoryConnection(bytes("x\0"), new FileMessage("../outside", 1));
        File target = new File(dir, "target");
        target.mkdir();
        // The name "../outside" would resolve outside target, so the operation must fail without
        // creating that file.
        assertThrows(IOException.class, () ->
                new ReadDirectoryOperation("x", target, false, new RecordingListener(), 0).execute(escaping));
        assertFalse(new File(dir, "outside").exists());
    }

    @Test
    void endDirectoryCodecReadsAndWritesTheLineEnd() throws IOException {
        EndDirectoryMessageCodec codec = new EndDirectoryMessageCodec();
        // The codec reads just the line end: a newline yields an EndDirectoryMessage, any other
        // byte an IOException, and an empty stream an EOFException.
        assertInstanceOf(EndDirectoryMessage.class, codec.read(new ByteArrayInputStream(bytes("\n"))));
        assertThrows(IOException.class, () -> codec.read(new ByteArrayInputStream(bytes("x"))));
        assertThrows(EOFException.class, () -> codec.read(new ByteArrayInputStream(new byte[0])));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        codec.write(new EndDirectoryMessage(), out);
        // Writing emits the single newline the reader expects.
        assertArrayEquals(bytes("\n"), out.toByteArray());
    }
}
