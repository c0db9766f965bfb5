/*
 * Drives SshScript by feeding shell text through Ssh.fireDataReceived, without connecting, and
 * records the start, timeout, end and failed events of each task as strings in order. Tasks run in
 * the order they were added, and each one waits for its start prompt before it runs. The first
 * test covers plain and regex end prompts and a command task that cannot send. The second shows
 * that an end-prompt timeout completes a task and that later matching text does not end it.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.util.SshParameters;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The tasks of a script follow the text the shell sends, which Ssh hands to its listeners.
 */
class SshScriptTest {

    /**
     * A copy-on-write list, because the timeout event is added by another thread while the test
     * thread polls its size.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Each event is recorded as its kind followed by the task name, so the order of all events can
     * be compared with one list.
     */
    private SshScript script(Ssh ssh) {
        SshScript script = new SshScript(ssh);
        script.addSshScriptListener(new SshScriptListener() {
            public void taskStart(SshTaskStartEvent e) {
                events.add("start " + e.getTask().getName());
            }

            public void taskTimeout(SshTaskTimeoutEvent e) {
                events.add("timeout " + e.getTask().getName());
            }

            public void taskEnd(SshTaskEndEvent e) {
                events.add("end " + e.getTask().getName());
            }

            public void taskFailed(SshTaskFailedEvent e) {
                events.add("failed " + e.getTask().getName());
            }
        });
        return script;
    }

    @Test
    void tasksWaitForTheirPromptsAndRunInTurn() {
        Ssh ssh = new Ssh(new SshParameters("127.0.0.1", 22, "user", "secret"));
        SshScript script = script(ssh);

        // The response is the text between the start prompt and the end prompt. For example, "Last
        // login: today\r\nmotd\r\n$ " yields ": today\r\nmotd\r\n".
        SshTask login = new SshTask("login", "Last login", null, "$ ");
        SshTask regex = new SshTask("regex", "ready> ", null, "[#$] $");
        // With a regex end prompt, "[#$] $" matches the "# " after "root", so the response stops
        // at "root".
        regex.setEndPromptRegex(true);
        script.addTask(login);
        script.addTask(regex);

        // "Welcome" does not contain "Last login", so the first task is not started yet.
        ssh.fireDataReceived("Welcome\r\n");
        assertFalse(login.isRunning());
        ssh.fireDataReceived("Last login: today\r\nmotd\r\n$ ");
        assertTrue(login.isComplete());
        assertEquals(": today\r\nmotd\r\n", login.getResponse());
        assertFalse(regex.isComplete());

        // Text before "ready> " is dropped, which is why "noise" is not part of the regex task's
        // response.
        ssh.fireDataReceived("noise ready> ");
        assertTrue(regex.isRunning());
        ssh.fireDataReceived("out\r\nroot# ");
        assertTrue(regex.isComplete());
        assertEquals("out\r\nroot", regex.getResponse());
        assertTrue(script.isComplete());

        // a command needs the shell's output stream, which is not connected here
        SshTask command = new SshTask("ls", "ls", "$ ");
        // The task ends at once, without any shell data, and the order of its start and failed
        // events is checked below.
        script.addTask(command);
        assertTrue(command.isComplete());
        assertEquals(List.of("start login", "end login", "start regex", "end regex", "start ls", "failed ls"), events);
    }

    @Test
    void endPromptTimeoutCancelsTheTask() throws InterruptedException {
        Ssh ssh = new Ssh(new SshParameters("127.0.0.1", 22, "user", "secret"));
        SshScript script = script(ssh);
        SshTask slow = new SshTask("slow", "go", null, "done");
        // The loop below waits up to 50 × 100 ms for both events, which is well past this timeout.
        slow.setEndPromptTimeout(1000);
        script.addTask(slow);

        ssh.fireDataReceived("go");
        assertTrue(slow.isRunning());
        for (int i = 0; i < 50 && events.size() < 2; i++) {
            Thread.sleep(100);
        }
        assertTrue(slow.isComplete());
        assertTrue(slow.isTimedOut());
        // Data that arrives after the timeout must not add an end event.
        ssh.fireDataReceived("done");
        assertEquals(List.of("start slow", "timeout slow"), events);
    }
}
