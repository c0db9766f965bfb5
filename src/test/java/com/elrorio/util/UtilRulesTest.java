/*
 * Pins down edge cases of the util classes: which Preconditions bounds are inclusive, Monitor
 * waits, ByteBuffer tokenizing, searching and equality, IoUtils.readUntil with partial and
 * overlapping terminators, Endpoint default ports, ByteFormatter round trips, BoundedSequence
 * wrapping, ByteBuilder insert and search, and FileSearchEnumerator patterns and recursion. Each
 * test builds its input inline and checks exact results.
 */
package com.elrorio.util;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.jupiter.api.Assertions.*;

class UtilRulesTest {

    @Test
    void preconditionBoundsAreInclusiveWhereCallersNeedThem() {
        // The minimum is allowed: 0 passes checkAtLeast(0).
        Preconditions.checkAtLeast(0, 0, "m");
        assertThrows(IllegalArgumentException.class, () -> Preconditions.checkAtLeast(-1, 0, "m"));
        // Both ends are inclusive, so 1 passes for 0 to 1 and 2 fails.
        Preconditions.checkRange(1, 0, 1, "m");
        Preconditions.checkInRange(0, 0, 1, "m");
        assertThrows(IllegalArgumentException.class, () -> Preconditions.checkRange(2, 0, 1, "m"));
        // checkGreaterThan is strict, so 0 is not greater than 0.
        assertThrows(IllegalArgumentException.class, () -> Preconditions.checkGreaterThan(0, 0, "m"));
        // An offset of 1 with length 3 ends at 4, the array length, which fits; offset 2 with
        // length 3 ends at 5 and fails.
        Preconditions.checkBounds(new byte[4], 1, 3);
        assertThrows(IndexOutOfBoundsException.class, () -> Preconditions.checkBounds(new byte[4], 2, 3));
        assertThrows(IndexOutOfBoundsException.class, () -> Preconditions.checkRange(new byte[4], -1, 1));
        assertThrows(NullPointerException.class, () -> Preconditions.checkNotNull(null));
        assertThrows(IllegalArgumentException.class, () -> Preconditions.checkNotEmpty(""));
        assertThrows(IllegalArgumentException.class, () -> Preconditions.checkType(Object.class, String.class, "m"));
        assertThrows(IllegalStateException.class, () -> Preconditions.checkState(false, "m"));
    }

    @Test
    void monitorWaitForWakesOnSetAndWaitUntilOnStop() throws Exception {
        Monitor monitor = new Monitor(false);
        // The state is false, so waitFor returns false after its 20 ms.
        assertFalse(monitor.waitFor(20));
        AtomicBoolean woke = new AtomicBoolean();
        Thread waiter = new Thread(() -> woke.set(monitor.waitFor(5000)));
        waiter.start();
        // Gives the waiter time to block before set(true) wakes it.
        Thread.sleep(50);
        monitor.set(true);
        waiter.join(5000);
        assertTrue(woke.get());
        // Setting the state true does not stop the monitor.
        assertFalse(monitor.isStopped());
        monitor.set(false);
        // With the state false, waitUntil returns true within its 10 ms.
        assertTrue(monitor.waitUntil(10));
        monitor.set(true);
        assertFalse(monitor.isStopped());
    }

    @Test
    void byteBufferTokenizerSplitsAtSequenceOrAnyByte() {
        ByteBuffer text = new ByteBuffer("a;b\r\nc;\r\n\r\nd".getBytes());
        // With the flag true the two bytes form one delimiter sequence and an empty token between
        // two CRLFs is kept.
        ByteBufferTokenizer lines = new ByteBufferTokenizer(text, new byte[]{'\r', '\n'}, true);
        StringBuilder seen = new StringBuilder();
        while (lines.hasMoreElements()) {
            seen.append('[').append(lines.nextBuffer()).append(']');
        }
        // The input splits into "a;b", "c;", the empty token between the two CRLFs, and "d".
        assertEquals("[a;b][c;][][d]", seen.toString());
        // Without the flag each byte in the array is its own delimiter, so ";" and "," both split.
        ByteBufferTokenizer parts = new ByteBufferTokenizer(new ByteBuffer("x;y,z".getBytes()), new byte[]{';', ','});
        assertEquals("x", parts.nextToken().toString());
        assertEquals("y", parts.nextToken().toString());
        assertEquals("z", parts.nextToken().toString());
        assertFalse(parts.hasMoreElements());
        // A match tried at 0 fails at index 2, so the search must restart at 1 rather than jump
        // past the failed bytes.
        assertEquals(1, new ByteBuffer("aaab".getBytes()).indexOf("aab".getBytes()));
    }

    @Test
    void readUntilKeepsWhatWasReadWhenTheStreamEndsInsideTheTerminator() throws Exception {
        // The stream ends after a lone "\r", and the bytes read so far, including that "\r", are
        // returned.
        assertArrayEquals("ab\r".getBytes(), IoUtils.readUntil(new ByteArrayInputStream("ab\r".getBytes()), "\r\n".getBytes(), true));
        StringBuffer chars = new StringBuffer();
        // The reader variant returns the character count, 3 here.
        assertEquals(3, IoUtils.readUntil(new StringReader("ab\r"), chars, "\r\n", true));
        assertEquals("ab\r", chars.toString());
    }

    @Test
    void readUntilFindsATerminatorThatStartsInsideAFailedMatch() throws Exception {
        // The first "\r" is followed by another "\r", which starts the real terminator at index 2;
        // with false the terminator is left out, giving "a\r".
        assertArrayEquals("a\r".getBytes(), IoUtils.readUntil(new ByteArrayInputStream("a\r\r\nb".getBytes()), "\r\n".getBytes(), false));
        StringBuffer chars = new StringBuffer();
        // "aab" first fails at index 1 and is found at 2, so "xa" and a count of 2 remain.
        assertEquals(2, IoUtils.readUntil(new StringReader("xaaabc"), chars, "aab", false));
        assertEquals("xa", chars.toString());
    }

    @Test
    void endpointFromAUrlWithoutAPortTakesTheSchemesPort() throws Exception {
        // With no port in the URL, the http default port 80 is used.
        assertEquals(80, com.elrorio.util.net.Endpoint.fromUrl(new URL("http://127.0.0.1/")).toSocketAddress().getPort());
    }

    @Test
    void byteFormatterParsesWhatItFormats() {
        // 0, 15, -1 and 16 format as 00, 0f, ff and 10.
        byte[] bytes = {0, 15, -1, 16};
        ByteFormatter formatter = new ByteFormatter("::");
        assertArrayEquals(bytes, formatter.parse(ByteFormatter.toHexString(bytes, "::")));
        // A leading separator before the first byte is accepted too.
        assertArrayEquals(bytes, formatter.parse("::00::0f::ff::10"));
    }

    @Test
    void boundedSequenceWrapsAtItsBounds() {
        // Bounds are inclusive: next gives 1 then 2 and wraps to 1, and previous walks back from 1
        // to 2 and then to 1.
        BoundedSequence sequence = new BoundedSequence(1, 2);
        assertEquals(1, sequence.next());
        assertEquals(2, sequence.next());
        assertEquals(1, sequence.next());
        assertEquals(2, sequence.previous());
        assertEquals(1, sequence.previous());
    }

    @Test
    void byteBuilderInsertKeepsTheBytesAfterTheOffset() {
        // Capacity 4 with 5 bytes after the insert forces growth, and "bc" must move up past the
        // inserted "XY".
        ByteBuilder builder = new ByteBuilder(4);
        builder.append("abc".getBytes());
        builder.insert(1, "XY".getBytes(), 0, 2);
        assertArrayEquals("aXYbc".getBytes(), builder.toArray());
    }

    @Test
    void byteBuilderSearchesOnlyTheBytesItHolds() {
        ByteBuilder builder = new ByteBuilder(8);
        builder.append("ab".getBytes());
        // The spare capacity holds zero bytes that must not be found; only the 2 appended bytes
        // are searched.
        assertEquals(-1, builder.lastIndexOf((byte) 0));
        builder.clear();
        // After clear nothing is held, so the "a" still in the array is not found.
        assertEquals(-1, builder.indexOf((byte) 'a'));
    }

    @Test
    void fileSearchOfAMissingRootFindsNothing() {
        // A root that does not exist yields no elements rather than an error.
        assertFalse(new FileSearchEnumerator("missing-" + System.nanoTime(), "", false, true, false).hasMoreElements());
    }

    @Test
    void fileSearchStarAlsoMatchesTheEmptyEndOfAName(@TempDir File dir) throws Exception {
        // "notes*" matches "notes" with the star taking nothing.
        new File(dir, "notes").createNewFile();
        FileSearchEnumerator search = new FileSearchEnumerator(dir.getPath(), "notes*", false, false, false);
        assertEquals("notes", ((File) search.nextElement()).getName());
    }

    @Test
    void fileSearchStarStaysWithinItsAlternative(@TempDir File dir) throws Exception {
        new File(dir, "ab").createNewFile();
        // "|" separates alternatives, and "*" must not reach across it, so "ab" matches neither
        // "a*x" nor "b".
        assertFalse(new FileSearchEnumerator(dir.getPath(), "a*x|b", false, false, false).hasMoreElements());
    }

    @Test
    void recursiveFileSearchComesBackOutOfALinkedDirectory(@TempDir File dir) throws Exception {
        File root = new File(dir, "root"), target = new File(dir, "elsewhere/target");
        target.mkdirs();
        root.mkdir();
        for (String name : new String[]{"a.txt", "m.txt", "z.txt"}) {
            new File(root, name).createNewFile();
        }
        new File(target, "b.txt").createNewFile();
        // b.txt is only reachable through this link, and z.txt sorts after it, so finding both
        // shows the search enters the link and comes back out.
        Files.createSymbolicLink(new File(root, "link").toPath(), target.toPath());
        for (boolean includeDirectories : new boolean[]{false, true}) {
            Set<String> found = new TreeSet<>();
            FileSearchEnumerator search = new FileSearchEnumerator(root.getPath(), "*.txt", true, includeDirectories, false);
            while (search.hasMoreElements()) {
                found.add(((File) search.nextElement()).getName());
            }
            // With includeDirectories true the link itself may be listed, so it is dropped before
            // comparing.
            found.remove("link");
            assertEquals(Set.of("a.txt", "b.txt", "m.txt", "z.txt"), found);
        }
    }

    @Test
    void byteBufferEqualityLooksOnlyAtItsContent() {
        // The appended buffer may have spare capacity, yet equals and hashCode must match a buffer
        // built from exactly "ab".
        ByteBuffer grown = new ByteBuffer();
        grown.append("ab".getBytes());
        ByteBuffer exact = new ByteBuffer("ab".getBytes());
        assertEquals(exact, grown);
        assertEquals(exact.hashCode(), grown.hashCode());
    }
}
