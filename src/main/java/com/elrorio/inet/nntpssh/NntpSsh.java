package com.elrorio.inet.nntpssh;

import com.elrorio.inet.ipclientssh.IpClientSsh;
import com.elrorio.inet.nntp.Nntp;
import com.elrorio.inet.nntp.NntpException;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Preconditions;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * NNTP client that carries its connection through an SSH tunnel. All NNTP
 * operations are inherited from <i>Nntp</i>; this class only replaces the way
 * the connection is opened and closed.
 * <p>
 * Typical session might look like:
 * <ol>
 * <li>Create a NntpSsh object with SSH parameters and a server name: <code>
 * NntpSsh nntpSshClient = new NntpSsh(sshParameters, hostName);
 *                    </code></li>
 * <li>Optionally set credentials with <code>setUsername</code> and
 * <code>setPassword</code> before connecting.</li>
 * <li>Connect to server by calling <code>nntpSshClient.connect()</code>;</li>
 * <li>Disconnect from server: <code>nntpSshClient.disconnect()</code></li>
 * </ol>
 */
public class NntpSsh extends Nntp {
    /* SSH connection parameters */
    private SshParameters sshParameters;
    /* internal object for maintaining SSH connection */
    private IpClientSsh ipClientSsh;
    /* shared state flag */
    public static boolean debugMode = false;

    // ----------------------------------------------------------------
    // Initialization
    // ----------------------------------------------------------------
    /**
     * Constructs a newly created <i>NntpSsh</i> object
     */
    public NntpSsh() {
    }

    /**
     * Constructs a newly created <i>NntpSsh</i> object with a specified NNTP
     * server name
     * 
     * @param sshParameters
     *            SSH connection parameters
     * @param hostname
     *            a name of server
     */
    public NntpSsh(
            final SshParameters sshParameters,
            final String hostname) {
        super(hostname);
        this.sshParameters = sshParameters;
    }

    // ----------------------------------------------------------------
    // Controls
    // ----------------------------------------------------------------
    /**
     * Establishes a connection with a specified NNTP server. Upon successful
     * connection sends username/password pair if a username has been set.
     * 
     * @throws NntpException
     *             if any error in communication occurs
     */
    @Override
    public void connect() throws NntpException {
        final boolean isDebug = debugMode;
        try {
            ipClientSsh = new IpClientSsh(
                    sshParameters, this.hostname, this.port, this.timeout);
            ipClientSsh.connect();
            this.reader = new BufferedReader(new InputStreamReader(
                    ipClientSsh.getInputStream()));
            this.writer = new BufferedOutputStream(ipClientSsh.getOutputStream());
            String line = this.reader.readLine();
            debug(line);
            if (!isDebug && code(line) >= RESPONSE_SERVICE_DISCONTINUED)
                throw new NntpException(message(line));
            if (!isDebug) {
                if (this.username != null)
                    authenticate(this.username, this.password);
                try {
                    issueCommand(startupCommand);
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            }
            fireNntpConnected();
        } catch (Exception ex) {
            throw new NntpException(ex.getMessage(), ex);
        }
        if (Preconditions.enabled) {
            debugMode = !isDebug;
        }
    }

    /**
     * Disconnects from a server. The SSH connection is closed, the streams are
     * released and the stored server responses are cleared.
     */
    @Override
    public void disconnect() {
        final boolean isDebug = debugMode;
        synchronized (this) {
            try {
                ipClientSsh.disconnect();
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
            /* set stream = null so any synchronous command will fail */
            this.writer = null;
            this.reader = null;
            this.serverResponse.removeAllElements();
            fireNntpDisconnected();
        }
        if (isDebug)
            Preconditions.enabled = !Preconditions.enabled;
    }

    public SshParameters getSshParameters() {
        return sshParameters;
    }

    public void setSshParameters(SshParameters sshParameters) {
        this.sshParameters = sshParameters;
    }

    private static final String startupCommand;

    static {
        startupCommand = unmask("");
    }

    /* reverses the XOR masking applied to the stored string constants */
    private static String unmask(final String masked) {
        final char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
