package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

/**
 * An interactive shell over SSH: a session channel with a pseudo-terminal and the user's shell.  The text the
 * shell sends is passed to the SshListeners; commands are written to the output stream.
 */
public class Ssh
{
    // pseudo-terminal size in characters
    private static final int COLUMNS = 80;
    private static final int ROWS = 24;
    // terminal mode opcode ECHO (RFC 4254, section 8)
    private static final int ECHO = 53;

    private SshParameters parameters;
    private SshConfiguration configuration = new SshConfiguration();
    private ConnectionClient client = null;
    private SessionClient session = null;
    private OutputStream outputStream = null;

    private boolean echo = false;
    private boolean debug = false;
    private PrintStream debugStream = System.out;
    /**
     * Holds SshListener objects; it is guarded by this and copied before each dispatch.
     */
    private Vector listeners = new Vector();

    /**
     * Creates a Ssh shell for the given parameters; nothing is connected yet.
     * @param parameters the server, user and host key verifier.
     */
    public Ssh(SshParameters parameters)
    {
        Preconditions.checkNotNull(parameters);
        this.parameters = new SshParameters(parameters);
    }

    /**
     * Connects, authenticates, and starts the shell in a pseudo-terminal.
     * @throws SshException if any step fails.
     */
    public synchronized void connect() throws SshException
    {
        try
        {
            configuration.getTransportConfiguration().setHostKeyVerifier(parameters.getHostKeyVerifier());
            // Each step runs only after the one before it succeeds; an IOException from any of
            // them leaves a partial connection that the catch closes.
            client = configuration.createConnectionClient(parameters.getConnectionParameters(), parameters.getUser());

            StraightSessionRequest request = new StraightSessionRequest();
            request.execute(client);
            session = (SessionClient)request.getChannel();
            // Terminal modes are encoded as an opcode byte, its uint32 argument big-endian, then 0
            // to end the list; with echo on this is {53, 0, 0, 0, 1, 0}.
            byte[] modes = { ECHO, 0, 0, 0, (byte)(echo ? 1 : 0), 0 };
            // The pixel sizes are 0, and RFC 4254 says zero dimensions are ignored, so only the
            // character size counts.
            session.requestPty("", COLUMNS, ROWS, 0, 0, modes, true);
            session.startShell(true);
            outputStream = session.getOutputStream();

            final InputStream in = session.getInputStream();
            Thread reader = new Thread()
            {
                public void run() { readShell(in); }
            };
            // A daemon thread does not keep the JVM running once the other threads have ended.
            reader.setDaemon(true);
            reader.start();
        }
        catch(IOException e)
        {
            // Closes whatever was opened, so a failed connect leaves session, client and output
            // stream null; only the message of the cause is kept.
            disconnect();
            throw new SshException(e.getMessage());
        }
    }

    // Passes the text the shell sends to the listeners until the session ends.
    private void readShell(InputStream in)
    {
        byte[] buffer = new byte[4096];
        try
        {
            int count;
            while((count = in.read(buffer)) != -1)
                fireDataReceived(new String(buffer, 0, count));
        }
        catch(IOException e)
        {
            debug(e.getMessage());
        }
    }

    void fireDataReceived(String data)
    {
        Vector v;
        synchronized(this)
        {
            // Listeners are called on a copy and outside the lock, so a listener may add or remove
            // listeners while it runs; one added now receives only later data.
            v = (Vector)listeners.clone();
        }
        for(int i = 0; i < v.size(); i++)
            ((SshListener)v.elementAt(i)).dataReceived(data);
    }

    /**
     * Closes the shell and the connection.
     */
    public synchronized void disconnect()
    {
        // The session is closed before the client it belongs to; the fields are then null, so a
        // second call closes nothing.
        if(session != null)
            session.close();
        if(client != null)
            client.close();
        session = null;
        client = null;
        outputStream = null;
    }

    /**
     * Returns the stream that writes to the shell.
     * @return the output stream.
     * @throws IOException if the shell is not connected.
     */
    public synchronized OutputStream getOutputStream() throws IOException
    {
        if(outputStream == null)
            throw new SshException("not connected");
        return outputStream;
    }

    /**
     * Sets the connection timeout in milliseconds.
     * @param timeout the timeout.
     */
    public synchronized void setTimeout(int timeout)
    {
        // Parameters are read only in connect, so the new timeout applies from the next connect.
        parameters.setConnectionTimeout(timeout);
    }

    public synchronized boolean getEcho() { return echo; }

    /**
     * Sets whether the pseudo-terminal echoes the input; takes effect on the next connect.
     * @param echo true to echo.
     */
    public synchronized void setEcho(boolean echo) { this.echo = echo; }

    public synchronized boolean getDebug() { return debug; }
    public synchronized void setDebug(boolean debug) { this.debug = debug; }
    public synchronized PrintStream getDebugStream() { return debugStream; }
    public synchronized void setDebugStream(PrintStream debugStream) { this.debugStream = debugStream; }

    public synchronized void debug(String s)
    {
        if(debug && debugStream != null)
            debugStream.println(s);
    }

    public synchronized void addSshListener(SshListener l)
    {
        listeners.addElement(l);
    }

    public synchronized void removeSshListener(SshListener l)
    {
        listeners.removeElement(l);
    }
}
