/*
 * Drives TelnetScript against a local TelnetPeer and records listener events in order. The tests
 * check that queued tasks run one after another, and that each task keeps the text that arrived
 * for it. A task whose start prompt is a regex waits for that prompt before sending, and a task
 * whose end prompt never comes reports a timeout. The last test checks that a serialized, empty
 * script still accepts listeners after it is read back.
 */
package com.elrorio.inet.telnet;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TelnetScriptTest {

    /**
     * Counts down its latch once per event of any kind, so a test sizes the latch to the total
     * number of start, end, timeout and failed events it expects.
     */
    static class Log implements TelnetScriptListener {
        /**
         * Events come from the script's thread while the test thread reads them, hence the
         * synchronized list.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch done;

        Log(int expected) {
            done = new CountDownLatch(expected);
        }

        private void add(String what, TelnetTask task) {
            events.add(what + " " + task.getName());
            done.countDown();
        }

        public void taskStart(TelnetTaskStartEvent e) {
            add("start", e.getTask());
        }

        public void taskTimeout(TelnetTaskTimeoutEvent e) {
            add("timeout", e.getTask());
        }

        public void taskEnd(TelnetTaskEndEvent e) {
            add("end", e.getTask());
        }

        public void taskFailed(TelnetTaskFailedEvent e) {
            add("failed", e.getTask());
        }
    }

    @Test
    void tasksRunInOrderAndEachGetsItsResponse() throws Exception {
        // The peer answers each command line with its reply and a "> " prompt, which is the end
        // prompt both tasks wait for.
        try (TelnetPeer peer = new TelnetPeer(p -> {
            assertEquals("first", p.readLine());
            p.send("one\r\n> ");
            assertEquals("second", p.readLine());
            p.send("two\r\n> ");
        })) {
            Telnet telnet = new Telnet("127.0.0.1", peer.port());
            telnet.connect();
            // "\r\n" is passed as the line ending to append to each command; the peer reads the
            // commands back as whole lines.
            TelnetScript script = new TelnetScript(telnet, "\r\n");
            // Each task yields a start and an end event, so two tasks give 4.
            Log log = new Log(4);
            script.addTelnetScriptListener(log);
            TelnetTask first = new TelnetTask("t1", "first", "> ");
            TelnetTask second = new TelnetTask("t2", "second", "> ");
            // Tasks may be added after connect; the second must not be sent until the first has
            // seen its end prompt, or the peer's readLine order would fail.
            script.addTask(first);
            script.addTask(second);

            assertTrue(log.done.await(5, TimeUnit.SECONDS));
            assertEquals(List.of("start t1", "end t1", "start t2", "end t2"), log.events);
            // A response includes the end prompt that closed it.
            assertEquals("one\r\n> ", first.getResponse());
            assertEquals("two\r\n> ", second.getResponse());
            assertTrue(script.isComplete());
            assertSame(second, script.getTask("t2"));
            telnet.disconnect();
        }
    }

    @Test
    void startPromptWaitsAndMissingEndPromptTimesOut() throws Exception {
        // After "go" the peer sends text with no end prompt, so the task can only finish by timing
        // out.
        try (TelnetPeer peer = new TelnetPeer(p -> {
            p.send("ready? ");
            assertEquals("go", p.readLine());
            p.send("no prompt follows");
        })) {
            Telnet telnet = new Telnet("127.0.0.1", peer.port());
            TelnetScript script = new TelnetScript(telnet);
            Log log = new Log(2);
            script.addTelnetScriptListener(log);
            // With setStartPromptRegex the second argument is matched as a regular expression, so
            // "ready\\? $" matches the peer's "ready? " at the end of the received text.
            TelnetTask task = new TelnetTask("wait", "ready\\? $", "go", "never");
            task.setStartPromptRegex(true);
            // The end prompt "never" is never sent; the 1000 ms timeout ends the task well inside
            // the 5 second wait below.
            task.setEndPromptTimeout(1000);
            // The task is queued before connect, so it has to wait for the start prompt rather
            // than sending at once.
            script.addTask(task);
            telnet.connect();

            assertTrue(log.done.await(5, TimeUnit.SECONDS));
            // A timed-out task gets a timeout event and no end event, so only two events arrive.
            assertEquals(List.of("start wait", "timeout wait"), log.events);
            assertTrue(task.isTimedOut());
            assertTrue(task.isComplete());
            // The text received before the timeout is kept as the response, and the task counts as
            // both timed out and complete.
            assertEquals("no prompt follows", task.getResponse());
            telnet.disconnect();
        }
    }

    @Test
    void aDeserializedScriptTakesListeners() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // A script built with a null Telnet can still be serialized.
            out.writeObject(new TelnetScript(null, "\r\n"));
        }
        TelnetScript script = (TelnetScript) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // Adding a listener must not fail once the script has been read back from serialized form.
        script.addTelnetScriptListener(new Log(0));
    }
}
