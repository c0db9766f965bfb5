package com.elrorio.inet.telnet;

import java.io.PrintStream;
import java.util.regex.Pattern;

/**
 * A step of a TelnetScript: waits for an optional start prompt, sends a command
 * and collects the response up to the end prompt. Prompts are plain text or,
 * when set so, regular expressions tested against the last
 * <i>regexMatchLength</i> characters received.
 * <p/>
 * When the end prompt arrives the task stops listening and activates the next
 * task of the script, whose start prompt is looked for in the text received
 * since this task's command. A start or end prompt timeout (in milliseconds,
 * none by default) cancels the task and is reported to the script's listeners.
 */
public class TelnetTask implements TelnetListener {
    /**
     * A task moves INACTIVE, ACTIVE (waiting for the start prompt), RUNNING (command sent, waiting
     * for the end prompt), COMPLETE. Once it is COMPLETE, cancel and complete do nothing.
     */
    private static final int INACTIVE = 0;
    private static final int ACTIVE = 1;
    private static final int RUNNING = 2;
    private static final int COMPLETE = 3;

    /**
     * Linked by the script; complete activates next and registers it as a listener.
     */
    TelnetTask next = null;
    TelnetTask previous = null;

    private final String name;
    private final String startPrompt;
    private final String command;
    private final String endPrompt;
    /**
     * Appended to every command; a bare line feed unless set otherwise.
     */
    private String terminator = "\n";
    private boolean startPromptRegex = false;
    private boolean endPromptRegex = false;
    /**
     * A regex prompt is searched only in this many trailing characters; with 20, a match needing
     * 25 characters is never found.
     */
    private int regexMatchLength = 20;
    /**
     * Milliseconds; 0 or less starts no monitor thread.
     */
    private long startPromptTimeout = 0;
    private long endPromptTimeout = 0;
    private boolean debug = false;
    private PrintStream debugStream = System.out;

    private TelnetScript script = null;
    private int status = INACTIVE;
    private boolean timedOut = false;
    /**
     * Cleared when the command is sent, so the response holds only text received after it.
     */
    private final StringBuffer buffer = new StringBuffer();
    private String response = null;

    /**
     * A null start prompt makes the task run as soon as the previous one completes. A null end
     * prompt completes it right after sending.
     */
    public TelnetTask(String name, String startPrompt, String command, String endPrompt) {
        this.name = name;
        this.startPrompt = startPrompt;
        this.command = command;
        this.endPrompt = endPrompt;
    }

    public TelnetTask(String name, String command, String endPrompt) {
        this(name, null, command, endPrompt);
    }

    /**
     * Sets the state of the task; 1 activates it, so that it waits for its start prompt.
     *
     * @param status the new state
     */
    public void setStatus(int status) {
        synchronized (this) {
            this.status = status;
        }
        // The start monitor runs only with a start prompt and a positive timeout; it is started
        // outside the lock.
        if (status == ACTIVE && startPrompt != null && startPromptTimeout > 0) {
            startMonitor(new TelnetTask$TelnetTaskActiveMonitor(this, this));
        }
    }

    /**
     * Sends the command and starts waiting for the end prompt.
     */
    public void execute() {
        // Status and buffer change under one lock, so received never tests the end prompt against
        // text left from the start prompt.
        synchronized (this) {
            status = RUNNING;
            buffer.setLength(0);
        }
        // Started before sending, so the timeout covers the send as well as the wait.
        if (endPromptTimeout > 0) {
            startMonitor(new TelnetTask$TelnetTaskMonitor(this, this));
        }
        script.fireTaskStart(this);
        // A failed send, or a stream that is not a TelnetOutputStream, lands in the catch below.
        try {
            ((TelnetOutputStream) script.telnet.getOutputStream()).println(command, terminator);
        } catch (Exception e) {
            // Cancelled before the failure is reported, so listeners see a complete task that no
            // longer receives data.
            cancel();
            script.fireTaskFailed(this, e);
            return;
        }
        // Without an end prompt, the response is whatever arrived while sending.
        if (endPrompt == null) {
            complete();
        }
    }

    /**
     * Stops the task; it counts as complete and no longer listens.
     */
    public void cancel() {
        synchronized (this) {
            // Repeated cancels keep the first response.
            if (status == COMPLETE) {
                return;
            }
            status = COMPLETE;
            response = buffer.toString();
        }
        script.telnet.removeTelnetListener(this);
    }

    private void complete() {
        TelnetTask following;
        // Locks the script, then the task; code taking both locks must keep this order.
        synchronized (script) {
            synchronized (this) {
                // Only a RUNNING task completes; after a cancel or an earlier completion this
                // returns.
                if (status != RUNNING) {
                    return;
                }
                status = COMPLETE;
                response = buffer.toString();
            }
            script.telnet.removeTelnetListener(this);
            following = next;
            // The next task is activated and listening before this task's end is fired.
            if (following != null) {
                following.setStatus(ACTIVE);
                script.telnet.addTelnetListener(following);
            }
        }
        if (debug && debugStream != null) {
            debugStream.println(response);
        }
        script.fireTaskEnd(this);
        if (following != null) {
            // A next task with a start prompt first checks this response, since its prompt may
            // already be in it.
            if (following.getStartPrompt() == null) {
                following.execute();
            } else {
                following.received(response);
            }
        }
    }

    public void dataReceived(TelnetDataReceivedEvent event) {
        received(event.getData());
    }

    private void received(String data) {
        // execute and complete run after the lock is released. complete takes the script lock
        // first, and taking it while holding this lock would reverse that order.
        boolean start = false;
        boolean end = false;
        synchronized (this) {
            if (status == ACTIVE) {
                buffer.append(data);
                // The length of the new data lets matches skip text already tested.
                start = matches(startPrompt, startPromptRegex, data.length());
            } else if (status == RUNNING) {
                buffer.append(data);
                end = matches(endPrompt, endPromptRegex, data.length());
            }
        }
        if (start) {
            execute();
        } else if (end) {
            complete();
        }
    }

    // tests the prompt against the text that the new data may have completed
    private boolean matches(String prompt, boolean regex, int added) {
        if (prompt == null) {
            return false;
        }
        if (regex) {
            int from = Math.max(0, buffer.length() - regexMatchLength);
            // find accepts a match anywhere in the window, not only at its end.
            return Pattern.compile(prompt).matcher(buffer.substring(from)).find();
        }
        // The search starts where the new data could complete the prompt; e.g. 100 buffered, 10
        // new, prompt of 5: from index 85.
        return buffer.indexOf(prompt, Math.max(0, buffer.length() - added - prompt.length())) >= 0;
    }

    private void startMonitor(Thread monitor) {
        // Daemon, so a pending timeout does not keep the JVM running.
        monitor.setDaemon(true);
        monitor.start();
    }

    public void connected(TelnetConnectedEvent event) {
    }

    public void disconnected(TelnetDisconnectedEvent event) {
    }

    public void doOption(DoOptionEvent event) {
    }

    public void dontOption(DontOptionEvent event) {
    }

    public void willOption(WillOptionEvent event) {
    }

    public void wontOption(WontOptionEvent event) {
    }

    public void doSubOption(DoSubOptionEvent event) {
    }

    public synchronized boolean isActive() {
        return status == ACTIVE;
    }

    public synchronized boolean isRunning() {
        return status == RUNNING;
    }

    public synchronized boolean isComplete() {
        return status == COMPLETE;
    }

    public synchronized boolean isTimedOut() {
        return timedOut;
    }

    /**
     * @return the text received from the command up to and including the end prompt,
     * null while the task is not complete
     */
    public synchronized String getResponse() {
        return response;
    }

    public String getName() {
        return name;
    }

    public String getStartPrompt() {
        return startPrompt;
    }

    public long getStartPromptTimeout() {
        return startPromptTimeout;
    }

    public long getEndPromptTimeout() {
        return endPromptTimeout;
    }

    public void setStartPromptTimeout(long timeout) {
        this.startPromptTimeout = timeout;
    }

    public void setEndPromptTimeout(long timeout) {
        this.endPromptTimeout = timeout;
    }

    public void setStartPromptRegex(boolean regex) {
        this.startPromptRegex = regex;
    }

    public void setEndPromptRegex(boolean regex) {
        this.endPromptRegex = regex;
    }

    public void setRegexMatchLength(int length) {
        this.regexMatchLength = length;
    }

    public void setTerminator(String terminator) {
        this.terminator = terminator;
    }

    public void setScript(TelnetScript script) {
        this.script = script;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    static void setTimedOut(TelnetTask task, boolean timedOut) {
        // Written under the task lock, which isTimedOut also takes.
        synchronized (task) {
            task.timedOut = timedOut;
        }
    }

    static TelnetScript eventSourceOf(TelnetTask task) {
        return task.script;
    }
}
