package com.elrorio.inet.smtp;

import com.elrorio.inet.ipclient.IpClient;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Vector;

/**
  * SMTP client base. Connects through an <i>IpClient</i>, reads the replies of
  * the server and writes its commands; <i>SmtpSsl</i> and <i>SmtpSsh</i> connect
  * over SSL or an SSH tunnel instead.
  *
  */
public class Smtp {

    public static final int DEFAULT_PORT = 25;

    protected String hostname = null;
    protected String heloAddress = null;
    protected int port = DEFAULT_PORT;
    protected int timeout = 30000;
    protected int connectTimeout = 30000;
    protected int readTimeout = 30000;
    protected BufferedReader smtpIn = null;
    protected OutputStream smtpOut = null;
    protected IpClient smtpConn = null;

    private String proxyHost = null;
    private int proxyPort = 1080;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = null;

    /**
     * Guarded by this. The fire methods copy it under the lock and call listeners outside it, so a
     * listener added or removed during an event takes effect from the next event.
     */
    private Vector listeners = new Vector();

    public Smtp() {
    }

    public Smtp(String hostname) {
        this.hostname = hostname;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProxyAuthentication(String user, String password) {
        proxyUser = user;
        proxyPassword = password;
    }

    public void setProxyHost(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    public void setProxyType(String type) {
        proxyType = type;
    }

    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, 1080);
        setProxyType(null);
    }

    public synchronized void addSmtpListener(SmtpListener listener) {
        listeners.addElement(listener);
    }

    public synchronized void removeSmtpListener(SmtpListener listener) {
        listeners.removeElement(listener);
    }

    /**
      * Connects to the server and reads its greeting.
      *
      * @exception SmtpException thrown on any error
      */
    public void connect() throws SmtpException {
        try {
            smtpConn = new IpClient(hostname, port, connectTimeout);
            // User, password and type are applied only together with a proxy host, even when they
            // are null.
            if (proxyHost != null) {
                smtpConn.setProxyHost(proxyHost, proxyPort);
                smtpConn.setProxyAuthentication(proxyUser, proxyPassword);
                smtpConn.setProxyType(proxyType);
            }
            smtpConn.setReadTimeout(readTimeout);
            smtpConn.connect();

            // Both directions use the platform default charset, here and through getBytes in
            // writeCommand.
            smtpIn = new BufferedReader(new InputStreamReader(smtpConn.getInputStream()));
            smtpOut = new BufferedOutputStream(smtpConn.getOutputStream());

            // Listeners hear connected before the greeting is read, so a rejected greeting still
            // follows a connected event.
            fireSmtpConnected(hostname);

            readResponse();
        } catch (Exception ex) {
            // Every failure, including the SmtpException from a 4xx or 5xx greeting, is rewrapped
            // with its message.
            throw new SmtpException(ex.getMessage(), ex);
        }
    }

    /**
      * Closes the connection to the server.
      *
      * @exception SmtpException thrown on any error
      */
    public void disconnect() throws SmtpException {
        synchronized (this) {
            try {
                // If this throws, the fields stay set and no disconnected event fires. Before
                // connect, smtpConn is null, and the resulting exception comes out as an
                // SmtpException.
                smtpConn.disconnect();
                smtpOut = null;
                smtpIn = null;
                smtpConn = null;
            } catch (Exception ex) {
                throw new SmtpException(ex.getMessage(), ex);
            }
        }
        // The event fires outside the lock.
        fireSmtpDisconnected(hostname);
    }

    /**
      * Reads a reply of the server, all its lines.
      *
      * @return the last line of the reply
      * @exception SmtpException if the reply is an error (code 4xx or 5xx) or can't be read
      */
    protected String readResponse() throws SmtpException {
        String line;
        try {
            // A fourth character of '-' marks a continuation line. Example: "250-SIZE" then "250
            // OK" returns "250 OK". A line of three characters or fewer ends the reply. Listeners
            // see every line.
            do {
                line = smtpIn.readLine();
                if (line == null) {
                    // End of stream in the middle of a reply becomes an SmtpException.
                    throw new EOFException();
                }
                fireSmtpResponse(line);
            } while (line.length() > 3 && line.charAt(3) == '-');
        } catch (IOException ex) {
            throw new SmtpException(ex.getMessage(), ex);
        }
        int code;
        try {
            // A line shorter than three characters, or one with a non-numeric code, throws with
            // the line as the message.
            code = Integer.parseInt(line.substring(0, 3));
        } catch (Exception ex) {
            throw new SmtpException(line, ex);
        }
        // Codes below 400 are returned, so 354 after DATA counts as success. 4xx and 5xx throw
        // with the whole line.
        if (code >= 400) {
            throw new SmtpException(line);
        }
        return line;
    }

    /**
      * Writes a command line to the server.
      *
      * @param out     stream to the server
      * @param command the command, without line end
      * @exception IOException if the command can't be written
      */
    protected void writeCommand(OutputStream out, String command) throws IOException {
        // Text and CRLF go out in one write. The flush is needed because smtpOut is buffered.
        // Listeners hear the command only after it is flushed.
        out.write((command + "\r\n").getBytes());
        out.flush();
        fireSmtpCommand(command);
    }

    /**
      * Writes a command and reads the reply of the server.
      *
      * @param command the command, without line end
      * @return the last line of the reply
      * @exception SmtpException if the command fails
      */
    protected String issueCommand(String command) throws SmtpException {
        try {
            writeCommand(smtpOut, command);
        } catch (IOException ex) {
            throw new SmtpException(ex.getMessage(), ex);
        }
        // The reply is read only if the write succeeded.
        return readResponse();
    }

    protected void fireSmtpConnected(String hostname) {
        SmtpConnectedEvent event = new SmtpConnectedEvent(this, hostname);
        Vector targets;
        synchronized (this) {
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            ((SmtpListener) targets.elementAt(i)).connected(event);
        }
    }

    protected void fireSmtpDisconnected(String hostname) {
        SmtpDisconnectedEvent event = new SmtpDisconnectedEvent(this, hostname);
        Vector targets;
        synchronized (this) {
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            ((SmtpListener) targets.elementAt(i)).disconnected(event);
        }
    }

    private void fireSmtpCommand(String command) {
        SmtpCommandEvent event = new SmtpCommandEvent(this, command);
        Vector targets;
        synchronized (this) {
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            ((SmtpListener) targets.elementAt(i)).commandSent(event);
        }
    }

    private void fireSmtpResponse(String response) {
        SmtpResponseEvent event = new SmtpResponseEvent(this, response);
        Vector targets;
        synchronized (this) {
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            ((SmtpListener) targets.elementAt(i)).responseReceived(event);
        }
    }
}
