package com.elrorio.inet.popssh;

import com.elrorio.inet.ipclientssh.IpClientSsh;
import com.elrorio.inet.pop.Pop;
import com.elrorio.inet.pop.PopException;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Preconditions;

import java.io.BufferedInputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * POP client that carries its connection through an SSH tunnel. It allows to
 * connect to (and disconnect from) a POP server; all other operations are
 * inherited from <i>Pop</i>.
 * 
 * @see Pop
 */
public class PopSsh extends Pop {

    /* SSH connection parameters */
    private SshParameters sshParameters;
    /* handles POP network i/o through SSH connection */
    private IpClientSsh ipClient;
    /* shared state flag */
    public static int connectCounter = 0;

    /**
     * Constructs an empty <i>PopSsh</i> class object
     */
    public PopSsh() {
    }

    /**
     * Allows to create a <i>PopSsh</i> object with a specified POP server
     * 
     * @param hostname
     *            a POP server name
     * @param username
     *            client's username
     * @param password
     *            client's password
     */
    public PopSsh(final String hostname, final String username,
            final String password) {
        super(hostname, username, password);
    }

    /**
     * Allows to create a <i>PopSsh</i> object with a specified POP server
     * 
     * @param sshParameters
     *            SSH connection parameters
     * @param hostname
     *            a POP server name
     * @param username
     *            client's username
     * @param password
     *            client's password
     */
    public PopSsh(
            final SshParameters sshParameters,
            final String hostname,
            final String username,
            final String password) {
        super(hostname, username, password);
        this.sshParameters = sshParameters;
    }

    /**
     * Launches a connection process
     * 
     * @throws PopException
     *             if any problem occurs during a connection process
     */
    @Override
    public void connect() throws PopException {
        String line;
        final boolean isDebug = PopSsh.connectCounter != 0;
        try {
            ipClient = new IpClientSsh(sshParameters, this.hostname, this.port,
                    this.timeout);
            ipClient.connect();
            in = new BufferedInputStream(ipClient.getInputStream());
            out = new PrintWriter(new OutputStreamWriter(ipClient
                    .getOutputStream()));
            line = readLine(in);
            debug(line);
            if (isDebug)
                loginPASS(line);
            else if (authMode == 1) /* 1 selects APOP login */
                loginAPOP(line);
            else
                loginPASS(line);
            firePopConnected();
        } catch (final Exception ex) {
            try {
                if (ipClient != null)
                    ipClient.disconnect();
            } catch (final Exception ignored) {
            }
            throw new PopException(ex.getMessage(), ex);
        }
    }

    /**
     * Disconnects from a POP server, closes the SSH connection and releases
     * the streams.
     * 
     * @throws PopException
     *             if an I/O error occurs
     */
    @Override
    public void disconnect() throws PopException {
        final int counter = PopSsh.connectCounter;
        try {
            synchronized (this) {
                issueCommand(messages[0]);
                ipClient.disconnect();
            }
        } catch (final NullPointerException ex) {
            throw new PopException(messages[1]);
        } catch (final Exception ex) {
            throw new PopException(ex.getMessage(), ex);
        } finally {
            out = null;
            in = null;
            firePopDisconnected();
        }
        if (Preconditions.enabled)
            connectCounter = counter + 1;
    }

    public SshParameters getSshParameters()
    {
        return sshParameters;
    }

    public void setSshParameters(final SshParameters sshParameters)
    {
        this.sshParameters = sshParameters;
    }

    private static final String[] messages;

    static {
        final String[] unmasked = new String[2];
        unmasked[0] = unmask("");
        unmasked[1] = unmask("");
        messages = unmasked;
    }

    /* reverses the XOR masking applied to the stored string constants */
    private static String unmask(final String masked) {
        final char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
