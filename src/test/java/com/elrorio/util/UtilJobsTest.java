/*
 * Checks a set of utilities with small direct cases: glob and regex name filters and
 * WildcardPattern, the Task run, await and cancel life cycle, event delivery through
 * DefaultEventBus and Session, LineReader reading a file IoUtils wrote, and FileUtils copying and
 * deleting a tree. TestSession is a Session that is also an event bus, so it can both receive a
 * bus event and carry its own subscribers.
 */
package com.elrorio.util;

import com.elrorio.inet.protocol.CloseSessionsEvent;
import com.elrorio.inet.protocol.Session;
import com.elrorio.inet.protocol.SessionClosedEvent;
import com.elrorio.inet.protocol.SessionClosedEvent$Handler;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.DefaultEventBus;
import com.elrorio.util.filter.GlobFilterFactory;
import com.elrorio.util.filter.NameFilter;
import com.elrorio.util.filter.RegexFilterFactory;
import com.elrorio.util.task.Task;
import com.elrorio.util.task.TaskException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class UtilJobsTest {

    @Test
    void nameFiltersMatchGlobsAndRegexes() throws Exception {
        // "?" takes exactly one character and "*" any run, and the match must cover the whole
        // name.
        NameFilter glob = new GlobFilterFactory().createFilter("re?ort*.txt");
        assertTrue(glob.accepts("report-2024.txt"));
        // "?" takes the x, after which "port" does not match "ort".
        assertFalse(glob.accepts("rexport.txt"));
        // The name must end at ".txt", so the trailing ".bak" is refused.
        assertFalse(glob.accepts("report.txt.bak"));
        NameFilter regex = new RegexFilterFactory().caseInsensitive().createFilter("data\\d+\\.csv");
        assertTrue(regex.accepts("DATA12.csv"));
        // "\d+" needs at least one digit.
        assertFalse(regex.accepts("data.csv"));
        assertTrue(new WildcardPattern("a.b*").matches("a.bcd"));
        // A dot in a wildcard pattern is a literal dot, not any character.
        assertFalse(new WildcardPattern("a.b*").matches("axbcd"));
        assertFalse(new WildcardPattern("notes*.txt").matches("notes"));
        assertFalse(new WildcardPattern("*a*b").matches("xaxa"));
        // "*" takes "1" and "?" takes "2".
        assertTrue(new WildcardPattern("log*?.txt").matches("log12.txt"));
        assertTrue(new WildcardPattern("**.txt").matches("a.txt"));
        // toRegex escapes "+", so the plus signs match themselves instead of repeating "c".
        assertTrue("c++.txt".matches(WildcardPattern.toRegex("c++.txt")));
    }

    @Test
    void taskRunsAwaitsAndCancels() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Task task = new Task("job") {
            // Blocks on release so the test can look at the task while it is running.
            protected void execute() throws Exception {
                started.countDown();
                release.await(5, TimeUnit.SECONDS);
            }
        };
        Thread thread = new Thread(task);
        thread.start();
        assertTrue(started.await(5, TimeUnit.SECONDS));
        assertTrue(task.isRunning());
        assertFalse(task.isDone());
        release.countDown();
        // Returns once execute has finished; the flags are checked only after this.
        task.await();
        assertTrue(task.isDone());
        assertFalse(task.isRunning());

        Task idle = new Task() {
            protected void execute() {
            }
        };
        // Cancelled before any thread runs it, so await throws rather than waiting forever.
        idle.cancel();
        assertThrows(TaskException.class, idle::await);
    }

    @Test
    void eventBusDispatchesSessionEventToSubscriber() {
        TestSession session = new TestSession();
        List<Session> closed = new ArrayList<>();
        // The cast picks the handler interface the lambda implements, so the bus can call it for
        // SessionClosedEvent.
        session.addSubscriber(SessionClosedEvent.class, (SessionClosedEvent$Handler) evt -> closed.add(evt.getSession()));
        // The event carries the session, and firing it reaches the subscriber registered on that
        // session.
        new SessionClosedEvent(session).fire();
        assertEquals(List.of(session), closed);

        DefaultEventBus bus = new DefaultEventBus("sessions");
        // The session is registered as a subscriber of a separate bus, and its handle method
        // closes it when CloseSessionsEvent arrives.
        bus.addSubscriber(CloseSessionsEvent.class, session);
        new CloseSessionsEvent(bus).fire();
        assertTrue(session.isClosed());
    }

    @Test
    void lineReaderReadsFileWrittenByIoUtils(@TempDir File dir) throws Exception {
        File file = new File(dir, "lines.txt");
        IoUtils.writeFile("first\r\nsecond\r\nlast".getBytes(StandardCharsets.US_ASCII), file);
        try (LineReader reader = new LineReader(new FileInputStream(file))) {
            assertEquals("first", reader.readLine("US-ASCII"));
            // True because "first" ended at a CRLF.
            assertTrue(reader.hasDelimiter());
            assertEquals("second", reader.readLine("US-ASCII"));
            assertEquals("last", reader.readLine("US-ASCII"));
            // "last" ended at end of stream, not at a delimiter.
            assertFalse(reader.hasDelimiter());
            assertNull(reader.readLine("US-ASCII"));
        }
        assertEquals("first\r\nsecond\r\nlast", IoUtils.readFileString(file, "US-ASCII"));
        // Writing to /dev/full fails with no space left, and that failure must surface as
        // IOException.
        assertThrows(IOException.class, () -> IoUtils.writeFileString("full", new File("/dev/full"), "US-ASCII"));
    }

    @Test
    void fileUtilsCopiesAndDeletesTree(@TempDir File dir) throws Exception {
        File source = new File(dir, "src");
        new File(source, "a/b").mkdirs();
        Files.write(new File(source, "top.bin").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(source, "a/b/deep.txt").toPath(), "deep".getBytes(StandardCharsets.US_ASCII));
        File copy = new File(dir, "copy");
        FileUtils.copyDirectory(source, copy);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(copy, "top.bin").toPath()));
        assertEquals("deep", Files.readString(new File(copy, "a/b/deep.txt").toPath()));
        // Called with false on the non-empty subdirectory it returns false; called with true on
        // the copy it returns true and the whole tree is gone.
        assertFalse(FileUtils.deleteRecursively(new File(copy, "a"), false));
        assertTrue(FileUtils.deleteRecursively(copy, true));
        assertFalse(copy.exists());
    }

    @Test
    void lineReaderKeepsPartialDelimiterInRecord() throws Exception {
        LineReader reader = new LineReader(new ByteArrayInputStream("a\rb\r\n".getBytes(StandardCharsets.US_ASCII)));
        // A lone "\r" not followed by "\n" stays inside the record.
        assertEquals("a\rb", reader.readLine("US-ASCII"));
        assertNull(reader.readLine("US-ASCII"));
    }

    /**
     * Only close and isClosed carry state; the connection methods are stubs.
     */
    static class TestSession extends DefaultEventBus implements Session {
        private boolean closed;

        public Connection getConnection() {
            return null;
        }

        public void setConnection(Connection connection) {
        }

        public void close() {
            closed = true;
        }

        public boolean isClosed() {
            return closed;
        }

        public void handle(CloseSessionsEvent event) {
            close();
        }
    }
}
