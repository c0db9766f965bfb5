package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.PrintStream;

/**
 * The TelnetSession allows easy execution of remote commands on hosts running telnet services.
 * In doing so, TelnetSession handles transparently the negotiation with the remote host
 * and provides a command oriented send/receive API.
 * <p>
 * Here is an example of the use of the TelnetSession.
 * <pre>
 *
 * try {
 *   TelnetSession session = new TelnetSession("localhost", 23);
 *
 *   // set debug mode to see the underlying protocol (optional)
 *   session.setDebug(true);
 *
 *   // connect and login - this will look for the default login/password prompts
 *   session.connect("user", "password");
 *
 *   // execute a command and receive the response
 *   String response = session.send("ls -l");
 *
 *   // execute a command waiting for a specific response pattern to signal the end of
 *   // the response
 *   response = session.sendWait("ps -ef", "root ");
 *
 *   session.disconnect();
 *
 * } catch (TelnetException ex) {
 *
 *   // handle exception
 *
 * }
 *
 * </pre>
 */
public class TelnetSession {

    private String loginPrompt = STRINGS[1];
    private String passwordPrompt = STRINGS[0];
    private String shellPrompt = "";
    private String commandTerminator = "\n";

    private Telnet telnet;
    private TelnetScript script;
    private boolean loginPromptRegex = false;
    private boolean passwordPromptRegex = false;
    private boolean shellPromptRegex = false;
    private int pollingInterval = 100;
    private int regexMatchLength = 20;
    private boolean interrupted = false;

    // character set used to encode raw commands, null for the platform default
    private String characterSet = null;

    // encoded texts: task names and debug messages
    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * Decodes a text stored with a repeating five character XOR key.
     *
     * @param encoded the encoded text
     * @return the decoded, interned text
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Creates a new instance of TelnetSession on the given host.
     * The default telnet port is used (port 23)
     *
     * @param host name/IP of the host to telnet into
     */
    public TelnetSession(String host) {

        this(host, 23, null, true);
    }

    /**
     * Creates a new instance of TelnetSession on the given host.
     * The default telnet port is used (port 23)
     *
     * @param host        name/IP of the host to telnet into
     * @param refuseOptions whether all option requests of the remote host are refused
     */
    public TelnetSession(String host, boolean refuseOptions) {

        this(host, 23, null, refuseOptions);
    }

    /**
     * creates a new instance of TelnetSession on the given host using a different character set than the default:
     * The default telnet port is used (port 23)
     *
     * @param host         name/IP of the host to telnet into
     * @param characterSet is the character set used by the connection
     */
    public TelnetSession(String host, String characterSet) {

        this(host, 23, characterSet, true);
    }

    /**
     * Creates a new instance of TelnetSession on the given host.
     * The default telnet port is used (port 23)
     *
     * @param host            host name/IP of the host to telnet into
     * @param characterSet    is the character set used by the connection
     * @param refuseOptions whether all option requests of the remote host are refused
     */
    public TelnetSession(String host, String characterSet, boolean refuseOptions) {

        this(host, 23, characterSet, refuseOptions);
    }

    /**
     * Creates a new instance of TelnetSession on the given host and port.
     *
     * @param host host name/IP of the host to telnet into
     * @param port port number where the telnet service is running
     */
    public TelnetSession(String host, int port) {

        this(host, port, null, true);
    }

    /**
     * Creates a new instance of TelnetSession on the given host and port.
     *
     * @param host          host name/IP of the host to telnet into
     * @param port          port number where the telnet service is running
     * @param refuseOptions whether all option requests of the remote host are refused
     */
    public TelnetSession(String host, int port, boolean refuseOptions) {

        this(host, port, null, refuseOptions);
    }

    /**
     * Creates a new instance of TelnetSession on the given host and port.
     *
     * @param host         name/IP of the host to telnet into
     * @param port         port number where the telnet service is running
     * @param characterSet is the character set used by the connection
     */
    public TelnetSession(String host, int port, String characterSet) {

        this(host, port, characterSet, true);
    }

    /**
     * Creates a new instance of TelnetSession on the given host and port.
     *
     * @param host          host name/IP of the host to telnet into
     * @param port          port number where the telnet service is running
     * @param characterSet  is the character set used by the connection, null for the default one
     * @param refuseOptions whether all option requests of the remote host are refused
     */
    public TelnetSession(String host, int port, String characterSet, boolean refuseOptions) {

        this.telnet = new Telnet(host, port);

        if (characterSet != null) {
            this.characterSet = characterSet;
            this.telnet.setCharacterSet(characterSet);
        }
        if (refuseOptions) {
            this.telnet.addTelnetListener(new TelnetSession$TelnetSessionListener(this, this));
        }
        this.script = new TelnetScript(telnet);
    }

    /**
     * connect.
     *
     * @param username a {@link String} object.
     * @param password a {@link String} object.
     * @param timeout  a int.
     * @throws com.elrorio.inet.telnet.TelnetException if any.
     */
    public synchronized void connect(String username, String password, int timeout) throws TelnetException {

        if (username != null && password != null) {
            // a login task is constructed
            TelnetTask login = new TelnetTask(STRINGS[5], loginPrompt, username, passwordPrompt);
            login.setTerminator(commandTerminator);
            login.setStartPromptRegex(loginPromptRegex);
            login.setEndPromptRegex(passwordPromptRegex);
            login.setRegexMatchLength(regexMatchLength);
            if (timeout > 0) {
                login.setStartPromptTimeout(timeout);
                login.setEndPromptTimeout(timeout);
            }
            TelnetTask password_task = new TelnetTask(STRINGS[4], passwordPrompt, password, shellPrompt);
            password_task.setTerminator(commandTerminator);
            password_task.setStartPromptRegex(passwordPromptRegex);
            password_task.setEndPromptRegex(shellPromptRegex);
            password_task.setRegexMatchLength(regexMatchLength);
            if (timeout > 0) {
                password_task.setEndPromptTimeout(timeout);
            }
            // task debug's are set
            login.setDebug(telnet.getDebug());
            login.setDebugStream(telnet.getDebugStream());
            password_task.setDebug(telnet.getDebug());
            password_task.setDebugStream(telnet.getDebugStream());
            // tasks are added to the script manager in order
            script.addTask(login);
            script.addTask(password_task);
        }

        if (username != null && password == null) {
            // a login task is constructed
            TelnetTask login = new TelnetTask(STRINGS[5], loginPrompt, username, shellPrompt);
            login.setTerminator(commandTerminator);
            login.setStartPromptRegex(loginPromptRegex);
            login.setEndPromptRegex(shellPromptRegex);
            login.setRegexMatchLength(regexMatchLength);

            if (timeout > 0) {
                login.setStartPromptTimeout(timeout);
                login.setEndPromptTimeout(timeout);
            }

            // task debug's are set
            login.setDebug(telnet.getDebug());
            login.setDebugStream(telnet.getDebugStream());
            script.addTask(login);

        }
        if (username == null && password != null) {
            // a password task is constructed
            TelnetTask passwordTask = new TelnetTask(STRINGS[4], passwordPrompt, password, shellPrompt);
            passwordTask.setTerminator(commandTerminator);
            passwordTask.setStartPromptRegex(passwordPromptRegex);
            passwordTask.setEndPromptRegex(shellPromptRegex);
            passwordTask.setRegexMatchLength(regexMatchLength);

            if (timeout > 0) {
                passwordTask.setStartPromptTimeout(timeout);
                passwordTask.setEndPromptTimeout(timeout);
            }

            // task debug's are set
            passwordTask.setDebug(telnet.getDebug());
            passwordTask.setDebugStream(telnet.getDebugStream());
            script.addTask(passwordTask);

        }

        if (timeout > 0) {
            telnet.setTimeout(timeout);
        }

        // script execution is handled here
        TelnetTask currentTask = script.firstTask;

        telnet.connect();

        if (currentTask != null) {
            // every task but the last one is awaited here
            while (true) {
                while (currentTask != null && !currentTask.isComplete() && !interrupted) {
                    // the task has not completed so the current thread sleeps
                    try {

                        Thread.sleep(500);

                    } catch (Exception ex) {// interrupt during sleep suspend
                                            /* do nothing */
                    }
                }

                if (currentTask != null) {
                    // if an error occured then exception is thrown
                    if (currentTask.isTimedOut()) {
                        throw new TelnetTaskTimeoutException(currentTask);
                    }
                    currentTask = currentTask.next;
                }

                if (currentTask == null || currentTask.next == null || interrupted) {
                    break;
                }
            }

            if (interrupted) {
                if (currentTask != null) {
                    debug(STRINGS[7]);
                    currentTask.cancel();
                    debug(STRINGS[2]);
                }
                interrupted = false;
            }
        }

        currentTask = script.lastTask;

        if (currentTask != null) {
            while (currentTask != null && !currentTask.isComplete() && !interrupted) {
                // the task has not completed so the current thread sleeps
                try {

                    Thread.sleep(500);

                } catch (Exception ex) {// interrupt during sleep suspend

                    /* do nothing */
                }
            }

            if (interrupted) {
                if (currentTask != null) {
                    currentTask.cancel();
                }
                interrupted = false;
            }

            if (currentTask != null) {

                // if an error occured then exception is thrown
                if (currentTask.isTimedOut()) {
                    throw new TelnetTaskTimeoutException(currentTask);
                }
            }
        }

        // script cleared after execution only
        debug(STRINGS[3]);
        // reset the script
        script.clear();
        debug(STRINGS[6]);
    }

    /**
     * <p>connect.</p>
     *
     * @param username a {@link String} object.
     * @param password a {@link String} object.
     * @throws TelnetException if any.
     */
    public synchronized void connect(String username, String password) throws TelnetException {

        connect(username, password, -1);
    }

    /**
     * Executes a command on the remote host and returns the result of the command.
     * The last string in the response corresponds to the shell prompt received
     * once the response has been completely transmitted.
     *
     * @param command a {@link String} object.
     * @param timeout a long.
     * @return String a String result of the command
     * @throws TelnetException if any.
     */
    public synchronized String send(String command, long timeout) throws TelnetException {

        // the shellPrompt is the endPrompt
        TelnetTask task = new TelnetTask(null, command, this.shellPrompt);
        task.setTerminator(commandTerminator);
        task.setEndPromptRegex(shellPromptRegex);
        task.setRegexMatchLength(regexMatchLength);
        script.telnet.debug(command);

        if (timeout > 0) {
            task.setEndPromptTimeout(timeout);
        }
        script.addTask(task);

        while (!task.isComplete() && !interrupted) {
            // the task has not completed so the current thread sleeps
            try {

                Thread.sleep(100);

            } catch (InterruptedException ex) {
                // interrupt during sleep suspend

                /* do nothing */
            }
        }

        if (interrupted) {
            task.cancel();
            interrupted = false;
        }

        // if an error occured then exception is thrown
        if (task.isTimedOut()) {
            throw new TelnetTaskTimeoutException(task);
        }

        String resp = task.getResponse();
        // reset the script
        script.clear();
        return resp;

    }

    /**
     * When executing an interruptible function like send, this method will cancel the task.
     * It should always be called in a separate Thread
     */
    public void interrupt() {

        interrupted = true;
        debug(STRINGS[8]);

    }

    /**
     * Executes a command on the remote host and returns the result of the command.
     * The last string in the response corresponds to the shell prompt received
     * once the response has been completely transmitted.
     *
     * @param command a {@link String} object.
     * @return String a String result of the command
     * @throws TelnetException if any.
     */
    public synchronized String send(String command) throws TelnetException {

        return send(command, -1);
    }

    /**
     * Executes a command on the remote host and returns the result of the command.
     * The command waits response received matches the parameter endPrompt
     *
     * @param command a {@link String} object.
     * @param endPrompt a {@link String} object.
     * @param timeout a long.
     * @return String a String result of the command
     * @throws TelnetException if any.
     */
    public synchronized String sendWait(String command, String endPrompt, long timeout) throws TelnetException {

        return sendWait(command, endPrompt, false, timeout);
    }

    /**
     * Executes a command on the remote host and returns the result of the command.
     * The command waits for a response that matches the parameter endPrompt. If regex is true then
     * endPrompt is evaluated a regular expression.
     *
     * @param command a {@link String} object.
     * @param endPrompt a {@link String} object.
     * @param regex a boolean.
     * @param timeout a long.
     * @return String a String result of the command
     * @throws TelnetException if any.
     */
    public synchronized String sendWait(String command, String endPrompt, boolean regex, long timeout)
            throws TelnetException {

        TelnetTask task = new TelnetTask(null, command, endPrompt);
        task.setEndPromptRegex(regex);
        task.setRegexMatchLength(regexMatchLength);
        if (timeout > 0) {
            task.setEndPromptTimeout(timeout);
        }
        task.setTerminator(commandTerminator);
        script.addTask(task);

        while (!task.isComplete() && !interrupted) {
            // the task has not completed so the current thread sleeps
            try {
                Thread.sleep(pollingInterval);

            } catch (InterruptedException ex) {
                // interrupt during sleep suspend
                ex.printStackTrace();
            }
        }

        if (interrupted) {
            task.cancel();
            interrupted = false;
        }

        // if an error occured then exception is thrown
        if (task.isTimedOut()) {
            throw new TelnetTaskTimeoutException(task);
        }
        String resp = task.getResponse();
        script.clear();
        return resp;

    }

    /**
     * Executes a command on the remote host and returns the result of the command.
     * The command waits for a response that matches the parameter endPrompt.
     *
     * @param command a {@link String} object.
     * @param endPrompt a {@link String} object.
     * @return String a String result of the command
     * @throws TelnetException if any.
     */
    public synchronized String sendWait(String command, String endPrompt) throws TelnetException {

        return sendWait(command, endPrompt, false, -1);
    }

    /**
     * Executes a command on the remote host and returns the result of the command.
     * The command waits for a response that matches the parameter endPrompt. If regex is true then
     * endPrompt is evaluated a regular expression.
     *
     * @param command a {@link String} object.
     * @param endPrompt a {@link String} object.
     * @param regex a boolean.
     * @return String a String result of the command
     * @throws TelnetException if any.
     */
    public synchronized String sendWait(String command, String endPrompt, boolean regex) throws TelnetException {

        return sendWait(command, endPrompt, regex, -1);
    }

    /**
     * This method sends the ASCII command to the remote host and does not wait for a result.
     * The command terminator is appended.
     *
     * @param command a {@link String} object.
     * @throws java.io.IOException if any.
     */
    public synchronized void sendNoWait(String command) throws IOException {

        ((TelnetOutputStream) telnet.getOutputStream()).println(command, commandTerminator);
    }

    /**
     * This method sends the command to the remote host, flushes the OutputStream
     * and does not wait for a result.
     * The command is NOT terminated.
     *
     * @param command a {@link String} object.
     * @throws java.io.IOException if any.
     */
    public synchronized void sendRaw(String command) throws IOException {

        TelnetOutputStream os = (TelnetOutputStream) (telnet.getOutputStream());
        // the string is sent to the telnet server
        if (characterSet != null) {
            os.write(command.getBytes(characterSet));
            os.flush();
            return;
        }

        os.write(command.getBytes());

        os.flush();
    }

    /**
     * Disconnects the telnet session
     *
     * @throws com.elrorio.inet.telnet.TelnetException if any.
     */
    public synchronized void disconnect() throws TelnetException {

        telnet.disconnect();
    }

    /**
     * Returns the login prompt the TelnetSession is looking for
     *
     * @return String
     */
    public synchronized String getLoginPrompt() {

        return loginPrompt;
    }

    /**
     * Returns the password prompt the TelnetSession is looking for
     *
     * @return String
     */
    public synchronized String getPasswordPrompt() {

        return passwordPrompt;
    }

    /**
     * Returns the shell prompt (once logged in) the TelnetSession is looking for
     *
     * @return String
     */
    public synchronized String getShellPrompt() {

        return shellPrompt;
    }

    /**
     * Defines the login prompt to look for when 'connect' is called
     *
     * @param prompt a {@link String} object.
     */
    public synchronized void setLoginPrompt(String prompt) {

        setLoginPrompt(prompt, false);
    }

    /**
     * Defines the login prompt to look for when 'connect' is called
     *
     * @param prompt a {@link String} object.
     * @param regex a boolean.
     */
    public synchronized void setLoginPrompt(String prompt, boolean regex) {

        this.loginPrompt = prompt;
        this.loginPromptRegex = regex;
    }

    /**
     * Defines the password prompt to look for when 'connect' is called
     *
     * @param prompt a {@link String} object.
     */
    public synchronized void setPasswordPrompt(String prompt) {

        setPasswordPrompt(prompt, false);
    }

    /**
     * Defines the password prompt to look for when 'connect' is called
     *
     * @param prompt a {@link String} object.
     * @param regex a boolean.
     */
    public synchronized void setPasswordPrompt(String prompt, boolean regex) {

        this.passwordPrompt = prompt;
        this.passwordPromptRegex = regex;
    }

    /**
     * <p>Setter for the field <code>shellPrompt</code>.</p>
     *
     * @param prompt a {@link String} object.
     */
    public synchronized void setShellPrompt(String prompt) {

        setShellPrompt(prompt, false);
    }

    /**
     * <p>Setter for the field <code>shellPrompt</code>.</p>
     *
     * @param prompt a {@link String} object.
     * @param regex a boolean.
     */
    public synchronized void setShellPrompt(String prompt, boolean regex) {

        this.shellPrompt = prompt;
        this.shellPromptRegex = regex;
    }

    /**
     * Set the amount of the response to test when using a regular expression
     * as a start/end response condition - default is 20
     *
     * @param newRegexMatchLength a RegexMatchLength strictly > 0
     */
    public synchronized void setRegexMatchLength(int newRegexMatchLength) {

        this.regexMatchLength = newRegexMatchLength;
    }

    /**
     * Returns a positive integer which corresponds to the regex match length in characters
     * used to test end conditions with regular expression over a variable length response
     * - default is 20.
     *
     * @return a RegexMatchLength strictly > 0
     */
    public synchronized int getRegexMatchLength() {

        return regexMatchLength;
    }

    /**
     * <p>Setter for the field <code>pollingInterval</code>.</p>
     *
     * @param newPollingInterval a int.
     */
    public synchronized void setPollingInterval(int newPollingInterval) {

        this.pollingInterval = newPollingInterval;
    }

    /**
     * <p>Getter for the field <code>pollingInterval</code>.</p>
     *
     * @return a int.
     */
    public synchronized int getPollingInterval() {

        return pollingInterval;
    }

    /**
     * Indicates if debug is active
     *
     * @return boolean
     */
    public synchronized boolean isDebug() {

        return telnet.getDebug();
    }

    /**
     * Sends debugging data to the debug stream declared
     *
     * @param str a {@link String} object.
     */
    public synchronized void debug(String str) {

        telnet.debug(str);
    }

    /**
     * If boolean is set to true, this command handle instantaneously
     * debugging messages sent to the debug stream.
     * If the boolean is set to false the TelnetSession does no debugging
     *
     * @param debug boolean (true to activate, false otherwise)
     */
    public synchronized void setDebug(boolean debug) {

        telnet.setDebug(debug);
    }

    /**
     * Defines which stream the debug is sent to.
     *
     * @param debugStream PrintStream which the debug messages will be sent to
     */
    public synchronized void setDebugStream(PrintStream debugStream) {

        telnet.setDebugStream(debugStream);
    }

    /**
     * Returns the PrintStream used to direct debugging messages to.
     *
     * @return the PrintStream used to send debugging messages to
     */
    public synchronized PrintStream getDebugStream() {

        return telnet.getDebugStream();
    }

    /**
     * Returns the command terminator currently set for both the sendWait and send commands
     * By default, this value is \n
     *
     * @return Current command terminator
     */
    public synchronized String getCommandTerminator() {

        return commandTerminator;
    }

    /**
     * Sets the command terminator for both the sendWait and send commands
     * By default, this value is \n
     *
     * @param commandTerminator custom command terminator for the session
     */
    public synchronized void setCommandTerminator(String commandTerminator) {

        this.commandTerminator = commandTerminator;
    }

    /**
     * Returns the port of the telnet connection
     *
     * @return a int.
     */
    public synchronized int getPort() {

        return telnet.getPort();
    }

    /**
     * Returns the name/IP of the host to telnet into
     *
     * @return a {@link String} object.
     */
    public synchronized String getHostname() {

        return telnet.getHostname();
    }

    /**
     * Sets the name/IP of the host to telnet into
     *
     * @param newHost a {@link String} object.
     */
    public synchronized void setHostname(String newHost) {

        telnet.setHostname(newHost);
    }

    /**
     * Sets the port of the telnet connection
     *
     * @param newPort a int.
     */
    public synchronized void setPort(int newPort) {

        telnet.setPort(newPort);
    }

    /**
     * Adds a connection listener
     *
     * @param listener TelnetListener to add
     */
    public synchronized void addTelnetListener(TelnetListener listener) {

        telnet.addTelnetListener(listener);
    }

    /**
     * Removes a connection listener
     *
     * @param listener TelnetListener to be removed
     */
    public synchronized void removeTelnetListener(TelnetListener listener) {

        telnet.removeTelnetListener(listener);
    }

    /**
     * <p>pause.</p>
     *
     * @param milliseconds a long.
     */
    public synchronized void pause(long milliseconds) {

        try {

            Thread.sleep(milliseconds);

        } catch (Exception ex) {// interrupted while waiting
            /* do nothing */
        }

    }

    /**
     * <p>Getter for the field <code>telnet</code>.</p>
     *
     * @return the underlying Telnet.
     */
    public synchronized Telnet getTelnet() {

        return telnet;
    }

    /**
     * Returns the Telnet of the given session without taking its lock.
     *
     * @param session the session
     * @return the underlying Telnet
     */
    static Telnet telnetOf(TelnetSession session) {

        return session.telnet;
    }
}
