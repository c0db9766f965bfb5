package com.elrorio.inet.ssh;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A step of a SshScript: waits for an optional start prompt, sends a command followed by the terminator, and
 * collects the response until the end prompt arrives.
 */
public class SshTask implements SshListener, Serializable
{
    /**
     * A task goes INACTIVE, then ACTIVE while it waits for its start prompt, then RUNNING once its
     * command is sent, and COMPLETE at the end, on failure or on cancel.
     */
    static final int INACTIVE = 0;
    static final int ACTIVE = 1;
    static final int RUNNING = 2;
    static final int COMPLETE = 3;

    /**
     * These link the tasks of a script in order; completing a task activates next.
     */
    SshTask previous = null;
    SshTask next = null;
    SshScript script = null;
    volatile boolean timeoutOccurred = false;

    private String name;
    private String startPrompt;
    private String command;
    private String endPrompt;
    private String terminator = "\n";
    private boolean startPromptRegex = false;
    private boolean endPromptRegex = false;
    /**
     * A regex prompt is searched only in the last this many characters; 0 or less searches all of
     * the received text.
     */
    private int regexMatchLength = 20;
    private String characterSet = null;
    private long startPromptTimeout = 0;
    private long endPromptTimeout = 0;
    private boolean debug = false;
    /**
     * Transient, so it is null after deserialization, and debug output stays off until a stream is
     * set again.
     */
    private transient PrintStream debugStream = System.out;

    private volatile int status = INACTIVE;
    /**
     * Text received since the task became active; it is guarded by itself because getResponse may
     * run on other threads.
     */
    private StringBuffer received = new StringBuffer();
    private String response = null;

    /**
     * Creates a task that waits for the start prompt before it sends the command.
     * @param name the name of the task, or null.
     * @param startPrompt the prompt to wait for before sending the command, or null to send it at once.
     * @param command the command to send, or null to send nothing.
     * @param endPrompt the prompt that ends the response, or null to end the task once the command is sent.
     */
    public SshTask(String name, String startPrompt, String command, String endPrompt)
    {
        this.name = name;
        this.startPrompt = startPrompt;
        this.command = command;
        this.endPrompt = endPrompt;
    }

    /**
     * Creates a task that sends the command as soon as it is active.
     * @param name the name of the task, or null.
     * @param command the command to send, or null to send nothing.
     * @param endPrompt the prompt that ends the response, or null.
     */
    public SshTask(String name, String command, String endPrompt)
    {
        this(name, null, command, endPrompt);
    }

    public String getName() { return name; }
    public String getStartPrompt() { return startPrompt; }

    void setScript(SshScript script) { this.script = script; }

    public void setTerminator(String terminator) { this.terminator = terminator; }
    public void setStartPromptRegex(boolean regex) { startPromptRegex = regex; }
    public void setEndPromptRegex(boolean regex) { endPromptRegex = regex; }
    public void setRegexMatchLength(int length) { regexMatchLength = length; }
    public void setCharacterSet(String characterSet) { this.characterSet = characterSet; }
    public void setStartPromptTimeout(long timeout) { startPromptTimeout = timeout; }
    public void setEndPromptTimeout(long timeout) { endPromptTimeout = timeout; }

    /**
     * Returns the time in milliseconds the task waits for its end prompt; 0 or less means no limit.
     * @return the end prompt timeout.
     */
    public long getEndPromptTimeout() { return endPromptTimeout; }

    public void setDebug(boolean debug) { this.debug = debug; }
    public void setDebugStream(PrintStream debugStream) { this.debugStream = debugStream; }

    /**
     * Sets the state of the task. A task that starts running with an end prompt timeout is watched by a monitor
     * that cancels it when the timeout elapses.
     * @param status one of inactive (0), active (1), running (2) and complete (3).
     */
    void setStatus(int status)
    {
        // A new monitor is started each time the status becomes RUNNING with a positive end prompt
        // timeout.
        this.status = status;
        if(status == RUNNING && endPromptTimeout > 0)
            new SshTask$SshTaskMonitor(this, this).start();
    }

    public boolean isRunning() { return status == RUNNING; }
    public boolean isComplete() { return status == COMPLETE; }
    public boolean isTimedOut() { return timeoutOccurred; }

    /**
     * Returns the text received while the task was running, up to the end prompt.
     * @return the response, or the text received so far if the task has not completed.
     */
    public String getResponse()
    {
        synchronized(received)
        {
            return response != null ? response : received.toString();
        }
    }

    /**
     * Sends the command and starts waiting for the end prompt.
     */
    void execute()
    {
        setStatus(RUNNING);
        script.fireTaskStart(this);
        if(command != null)
        {
            try
            {
                // A null terminator sends the command alone; with the default terminator "ls" is
                // sent as "ls\n".
                String text = command + (terminator != null ? terminator : "");
                // Without a character set, the platform default encoding is used.
                byte[] bytes = characterSet != null ? text.getBytes(characterSet) : text.getBytes();
                OutputStream os = script.ssh.getOutputStream();
                os.write(bytes);
                os.flush();
                debug(text);
            }
            catch(IOException e)
            {
                // A failed send ends the task without activating next, so the rest of the script
                // does not run.
                status = COMPLETE;
                script.ssh.removeSshListener(this);
                script.fireTaskFailed(this, e);
                return;
            }
        }
        // A task without an end prompt completes right after its command is sent.
        if(endPrompt == null)
            complete();
    }

    /**
     * Stops the task; the following tasks of the script are not started.
     */
    public void cancel()
    {
        // No task event is fired, and next is never activated.
        status = COMPLETE;
        if(script != null)
            script.ssh.removeSshListener(this);
    }

    public void dataReceived(String data)
    {
        // Uses the same lock as complete, so one chunk is handled fully before the next task takes
        // over.
        synchronized(script)
        {
            int current = status;
            if(current != ACTIVE && current != RUNNING)
                return;
            synchronized(received)
            {
                received.append(data);
            }
            if(current == ACTIVE)
            {
                if(startPrompt != null)
                {
                    int[] match = findPrompt(startPrompt, startPromptRegex);
                    if(match == null)
                        return;
                    // what follows the start prompt is already part of the response
                    synchronized(received)
                    {
                        // For example, "host> ls" with start prompt "> " matches at [4, 6];
                        // deleting up to 6 leaves "ls".
                        received.delete(0, match[1]);
                    }
                }
                execute();
                // A failed send, or a task without an end prompt, is no longer running; otherwise
                // the text already received is checked for the end prompt as well.
                if(status != RUNNING)
                    return;
            }
            if(endPrompt == null)
                return;
            int[] match = findPrompt(endPrompt, endPromptRegex);
            if(match != null)
            {
                synchronized(received)
                {
                    // The response stops before the end prompt: "a\nb\n$ " with end prompt "$ "
                    // gives "a\nb\n".
                    response = received.substring(0, match[0]);
                }
                complete();
            }
        }
    }

    // Returns where the prompt starts and ends in the received text, or null. A regular expression is matched
    // against the last regexMatchLength characters only.
    private int[] findPrompt(String prompt, boolean regex)
    {
        synchronized(received)
        {
            if(!regex)
            {
                // When the prompt occurs several times, the last occurrence counts.
                int index = received.lastIndexOf(prompt);
                return index < 0 ? null : new int[] { index, index + prompt.length() };
            }
            // For example, with 100 characters received and a length of 20, matching starts at 80
            // and the offsets are shifted back by 80.
            int from = regexMatchLength > 0 ? Math.max(0, received.length() - regexMatchLength) : 0;
            Matcher matcher = Pattern.compile(prompt).matcher(received.substring(from));
            return matcher.find() ? new int[] { from + matcher.start(), from + matcher.end() } : null;
        }
    }

    // Ends the task and activates the next one of the script.
    private void complete()
    {
        synchronized(script)
        {
            // The status is set to COMPLETE before next is activated, so this task ignores any
            // further data.
            status = COMPLETE;
            script.ssh.removeSshListener(this);
            debug(getResponse());
            script.fireTaskEnd(this);
            if(next != null)
            {
                // next is added while Ssh is dispatching a copy of its listeners, so next sees
                // only later chunks; without a start prompt it sends its command at once.
                next.setStatus(ACTIVE);
                script.ssh.addSshListener(next);
                if(next.getStartPrompt() == null)
                    next.execute();
            }
        }
    }

    private void debug(String text)
    {
        if(debug && debugStream != null)
            debugStream.println(text);
    }
}
