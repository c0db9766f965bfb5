package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.util.SshParameters;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Wrapper for Ssh object. Allows for behavior that is easier to use,
 * (e.g. wait for shell prompts to return on send method, etc.)
 */
public class SshSession
{
    private String shellPrompt = "";
    private boolean shellPromptRegex = false;
    private String commandTerminator = "\n";
    private int pollingInterval = 100;
    private int regexMatchLength = 20;
    private String characterSet = null;

    private boolean interrupted = false;

    private Ssh ssh;
    private SshScript script;
    private SshParameters parameters;
    
    private static String[] strings;
    
    static {
        String[] strings = new String[2];
        String tmp0 = "".intern();

        char c[] = tmp0.toCharArray();
        for(int i = 0, length=c.length; i<length; i++)
            c[i]=(char)(c[i]^"D`s5[".charAt(i%5));

        strings[0] = new String(c).intern();
        
        String tmp1 = "".
                       intern();
        
        char c1[] = tmp1.toCharArray();
        for(int i = 0, length=c1.length; i<length; i++)
            c1[i]=(char)(c1[i]^"D`s5[".charAt(i%5));
        
        strings[1] = new String(c1).intern();    
        SshSession.strings = strings;
    }  
        
    /**
     * Builds a SshSession with the specified parameters and the specified SSH 
     * object. 
     * @param parameters the parameters specifying the connection. 
     * @param ssh the Ssh object to use. 
     * @throws SshException if an error occurred while creating SshSession. 
     */
    public SshSession(SshParameters parameters, Ssh ssh) throws SshException
    {
        this.parameters = new SshParameters(parameters);
        this.ssh = ssh;
        this.script = new SshScript(ssh);   
    }
    
    /**
     * Builds a SshSession with the specified parameters. 
     * @param parameters the parameters specifying the connection. 
     * @throws SshException if an error occurred while creating SshSession.
     */
    public SshSession(SshParameters parameters) throws SshException
    {
        this(parameters, new Ssh(parameters));
    }
    
    /**
     * Builds a SshSession to the specified host on the specified port with the specified login parameters. 
     * @param host the address of the server to connect to. 
     * @param port the port on the server to connect to. 
     * @param username the username used for authentication. 
     * @param password the password used for authentication.
     * @throws SshException if an error occurred while creating SshSession.
     */
    public SshSession(String host, int port, String username, String password) throws SshException
    { 
        this(new SshParameters(host, port, username, password));              
    }
    
    /**
     * Builds a SshSession to the specified host with the specified login parameters. Connects on port 22 by default. 
     * @param host the address of the server to connect to. 
     * @param username the username used for authentication. 
     * @param password the password used for authentication.
     * @throws SshException if an error occurred while creating SshSession.
     */
    public SshSession(String host, String username, String password) throws SshException
    { 
        this(host, 22, username, password);              
    }
    
    public synchronized void connect(int timeout) throws SshException
    {
        SshTask task = new SshTask(SshSession.strings[0], shellPrompt, null, shellPrompt);
        task.setTerminator(commandTerminator);
        task.setStartPromptRegex(shellPromptRegex);
        task.setEndPromptRegex(shellPromptRegex);
        task.setRegexMatchLength(regexMatchLength);
        task.setCharacterSet(characterSet);

        if(timeout > 0)
        {
            task.setStartPromptTimeout(timeout);
            task.setEndPromptTimeout(timeout);
        }

        task.setDebug(ssh.getDebug());
        task.setDebugStream(ssh.getDebugStream());
        script.addTask(task);
        task.setStatus(SshTask.RUNNING);
               
        if(timeout > 0)
            ssh.setTimeout(timeout);
        
        ssh.connect();  
        
        SshTask currentTask = script.lastTask;
        if(currentTask != null)
        {
            while(currentTask.isComplete() == false && interrupted == false)
            {
                try { Thread.sleep(500); }
                catch(Exception e) { }    
            }
                
            if(interrupted) { currentTask.cancel(); interrupted = false; }
                
            if(currentTask.isTimedOut()) 
                throw new SshTaskTimeoutException(currentTask);
        }                
        script.clear();
    }

    public synchronized Ssh getSsh()
    {
        return ssh;
    }
    
    public synchronized void setSsh(Ssh ssh)
    {
        this.ssh = ssh;
        this.script = new SshScript(ssh);
    }
    
    /**
     * Attempts to connect to the server. If connection is successful, this method
     * will continue to block until it finds the shell prompt.
     * @throws SshException if an error occurs. Possible errors are timeouts and 
     * invalid login information.
     */
    public synchronized void connect() throws SshException
    {        
        connect(-1);
    }
    
    /**
     * Returns true if this SSH object will echo back the input on the OutputStream.
     * @return true if this SSH object will echo back the input on the OutputStream. 
     */
    public synchronized boolean getEcho()
    {
        return ssh.getEcho();
    }
    
    /**
     * Sets whether the Ssh object will echo back the input on the OutputStream.
     * @param echo <code>true</code> if this SSH object will echo back the input on the OutputStream. 
     */
    public synchronized void setEcho(boolean echo)
    {
        ssh.setEcho(echo);
    }    
       
    /** 
     * Blocks until the shellPrompt defined by the SSH object is reached.
     * @param cmd the command to be executed on the SSH connection. 
     * @param timeout the amount of time in milliseconds to wait for a shellPrompt. 
     * @throws SshException if an error occurs. Possible errors are timeouts. 
     * @return the re-sized response string.
     */
    public synchronized String send(String cmd, long timeout) throws SshException
    {        
        SshTask task = new SshTask(null, cmd, shellPrompt);
        task.setTerminator(commandTerminator);
        task.setEndPromptRegex(shellPromptRegex);
        task.setRegexMatchLength(regexMatchLength);
        task.setCharacterSet(characterSet);
        if(timeout > 0)
            task.setEndPromptTimeout(timeout);
        task.setDebug(ssh.getDebug());
        task.setDebugStream(ssh.getDebugStream());
        script.addTask(task);
        
        while(task.isComplete() == false && interrupted == false)
        {
            try { Thread.sleep(pollingInterval); }
            catch(InterruptedException e) { }    
        }

        if(interrupted) { task.cancel(); interrupted = false; }
            
        if(task.isTimedOut()) 
            throw new SshTaskTimeoutException(task);
        
        String tmp = task.getResponse();
        script.clear();
        return tmp;
    }
    
    /** 
     * Attempts to execute the specified String cmd, terminates the command with the 
     * String commandTerminator. This method blocks until the shellPrompt defined in the 
     * Ssh object is reached. 
     * @param cmd the command to be executed on the SSH connection. 
     * @throws SshException if an error occurs. Possible errors are timeouts. 
     * @return the re-sized response string.
     */
    public synchronized String send(String cmd) throws SshException
    {
        return send(cmd, -1);
    } 
        
    /** 
     * Attempts to execute the specified String cmd, terminates the command with the 
     * String commandTerminator. This method blocks until the specified prompt is reached. 
     * @param cmd the command to be executed on the SSH connection. 
     * @param prompt the string to wait for. 
     * @throws SshException if an error occurs. Possible errors are timeouts. 
     * @return the resized response String.
     */
    public synchronized String send(String cmd, String prompt) throws SshException
    {
        return sendWait(cmd, prompt);
    }
    
    /** 
     * Attempts to execute the specified String cmd, terminates the command with the 
     * String commandTerminator. This method does not block.
     * @param str the command to be executed on the SSH connection. 
     * @throws IOException if an error occurs. 
     */
    public synchronized void sendNoWait(String str)
        throws IOException
    {
        OutputStream os = ssh.getOutputStream();
        os.write((str + commandTerminator).getBytes());
        os.flush();
    }
    
    /**
     * Attempts to execute the specified String cmd, terminates the command with the 
     * String commandTerminator. The method blocks until the specified prompt is reached.
     * @param cmd the command to be executed on the SSH connection. 
     * @param prompt the string to expect before the method returns. 
     * @param timeout the amount of time in milliseconds to wait for the prompt to be returned. 
     * @throws SshException if an error occurs. Possible errors are timeouts. 
     * @return the resized response String.
     */
    public synchronized String sendWait(String cmd, String prompt, long timeout) throws SshException
    {
        return sendWait(cmd, prompt, false, timeout);
    }

    /**
     * Attempts to execute the specified String cmd, terminates the command with the 
     * String commandTerminator. The method blocks until the specified prompt is reached.
     * @param cmd the command to be executed on the SSH connection. 
     * @param prompt the string to expect before the method returns. 
     * @param timeout the amount of time in milliseconds to wait for the prompt to be returned. 
     * @return the resized response String.
     */
    public synchronized String sendWait(String cmd, String prompt, boolean regex, long timeout) throws SshException
    {        
        SshTask task = new SshTask(null, cmd, prompt);
        task.setTerminator(commandTerminator);
        task.setEndPromptRegex(regex);
        task.setRegexMatchLength(regexMatchLength);
        task.setCharacterSet(characterSet);
        if(timeout > 0)
            task.setEndPromptTimeout(timeout);
        script.addTask(task);                
        
        while(task.isComplete() == false && interrupted == false)
        {
            try { Thread.sleep(pollingInterval); }
            catch(InterruptedException e) { }    
        }
        
        if(interrupted) { task.cancel(); interrupted = false; }
            
        if(task.isTimedOut()) 
            throw new SshTaskTimeoutException(task);
        
        String tmp = task.getResponse();
        script.clear();
        return tmp;
    }

    /**
     * Method called at user discretion. Does not need to be used. Used to interrupt actionless task.
     * If used, it will cause Non-waiting tasks to be incomplete.
     */
    public void interrupt() { interrupted = true; debug(SshSession.strings[1]); }

    /**
     * Attempts to execute the specified String cmd, terminates the command with the 
     * String commandTerminator. The method blocks until the specified prompt is reached.
     * @param cmd the command to be executed on the SSH connection. 
     * @param prompt the string to expect before the method returns. 
     */
    public synchronized String sendWait(String cmd, String prompt) throws SshException
    {
        return sendWait(cmd, prompt, false, -1);
    }

    /**
     * Attempts to execute the specified String cmd, terminates the command with the 
     * String commandTerminator. The method blocks until the specified prompt is reached.
     * @param cmd the command to be executed on the SSH connection. 
     * @param prompt the string to expect before the method returns. 
     */
    public synchronized String sendWait(String cmd, String prompt, boolean regex) throws SshException
    {
        return sendWait(cmd, prompt, regex, -1);
    }

    /**
     * Attempts to execute the specified String cmd on the SSH connection. The method 
     * does not block or wait for anything, and only sends the specified string with 
     * no termination character.
     * @param str the command to be executed on the SSH connection. 
     */
    public synchronized void sendRaw(String str) throws IOException
    {
        OutputStream os = ssh.getOutputStream();
        os.write(str.getBytes());
        os.flush();
    }
    
    /**
     * Disconnects the client from the server.
     */
    public synchronized void disconnect()
    {
        ssh.disconnect();
    }
    
    /**
     * Returns the String that is defined as the shell prompt for the Ssh object.
     * @return the String that is defined as the shell prompt for the Ssh object.
     */
    public synchronized String getShellPrompt() { return shellPrompt; }
    
    /**
     * Defines the String that is used as the shell prompt for the Ssh object.
     * @param prompt the String to use as the shel prompt.
     */
    public synchronized void setShellPrompt(String prompt)
    {
        setShellPrompt(prompt, false);
    }

    public synchronized void setShellPrompt(String prompt, boolean regex)
    {
        shellPrompt = prompt;
        shellPromptRegex = regex;
    }
    
    /**
     * Return true if debugging has been enabled. 
     * @return <code>true</code> if debugging mode has been set. 
     */
    public synchronized boolean getDebug() { return ssh.getDebug(); }
    
    /**
     * Enables/disables debugging mode. When debugging mode is enabled, messages are sent to DebugStream. 
     * @param b <code>true</code> if debugging mode should be set, <code>false</code> if debugging mode should be disabled. 
     * @see #setDebugStream(PrintStream p) 
     */
    public synchronized void setDebug(boolean b) { ssh.setDebug(b); }
    
    /**
     * Defines the PrintStream to send debugging messages to when debugging is enabled.
     * @param p <code>PrintStream</code> to send debugging messages to. 
     * @see #setDebug(boolean b) 
     */
    public synchronized void setDebugStream(PrintStream p) { ssh.setDebugStream(p); }

    /** 
     * Retrieves the PrintStream set to receive debugging messages. 
     * @return the <code>PrintStream</code> set to receive debugging messages.
     */
    public synchronized PrintStream getDebugStream() { return ssh.getDebugStream(); }
        
    /**
     * Gets the string that is used to terminate commands.
     * @return the string that is used to terminate commands.
     */
    public synchronized String getCommandTerminator() { return commandTerminator; }
        
    /**
     * Sets the string used to terminate commands.
     * @param t the terminator.
     */
    public synchronized void setCommandTerminator(String t) { commandTerminator = t; }
    
    /**
     * Sends the String to the debugging <code>PrintStream</code>.
     * @param s the debugging information to display.
     */
    public synchronized void debug(String s) { ssh.debug(s); }

    /**
     * Forces the current thread to sleep for the specified amount of time.
     * @param ms the amount of time to sleep.
     */
    public synchronized void pause(long ms) 
    {       
        try { Thread.sleep(ms); }
        catch(Exception e) { }
    }
    
    /**
     * Attach a SshListener to the Ssh object.
     * @param l<code>SshListener</code> to attach.
     */
    public void addSshListener(SshListener l) 
    {
        synchronized(ssh) { ssh.addSshListener(l); }
    }

    /**
     * Remove a SshListener from the Ssh object.
     * @param l<code>SshListener</code> to remove. 
     */
    public void removeSshListener(SshListener l)
    { 
        synchronized(ssh) { ssh.removeSshListener(l); }
    }
    
    /**
     * Sets the polling interval used to check for input. A high number can result in
     * a slight delay, whereas performance may degrade if the number is too low.
     * @param i the interval, in milliseconds, to check for input. 
     */
    public synchronized void setPollingInterval(int i)
    {
        pollingInterval = i;
    }
    
    /**
     * Returns the current polling interval. The default is 100ms.
     * @return the current polling interval used to check for input. 
     */
    public synchronized int getPollingInterval()
    {
        return pollingInterval;
    }
    
    /**
     * Defines the maximum number of characters to be processed when evaluating a match for
     * a regular expression for the shellPrompt.
     * @param length the number of characters to limit. 
     */
    public synchronized void setRegexMatchLength(int length)
    {
        regexMatchLength = length;
    }

    /**
     * Retrieves the current setting for the maximum number of characters to be processed when 
     * evaluating a match for a regular expression for the shellPrompt.
     * @return the current setting for the maximum number of characters to be processed when 
     * evaluating a match for a regular expression for the shellPrompt.
     */
    public synchronized int getRegexMatchLength()
    {
        return regexMatchLength;
    }    
    
    /**
     * Defines the character set to be used when encoding the OutputStream.
     * @param characterSet the character set to be used when encoding the OutputStream.
     */
    public synchronized void setCharacterSet(String characterSet)
    {
        this.characterSet = characterSet;
    }
    
    /**
     * Retrieves the character set to be used when encoding the OutputStream.
     * @return character set to be used when encoding the OutputStream.
     */
    public synchronized String getCharacterSet()
    {
        return characterSet;
    }
    
    
}
