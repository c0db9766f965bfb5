/*
 * Runs the SMTP client over a connection made through IpClientSsh instead of a plain socket,
 * reusing the inherited command and response handling. connect builds the SSH client from the
 * parameters, host, port and timeout and wraps its streams as smtpIn and smtpOut. It then reads
 * the server's first response and sends a greeting command with a local address, retrying once
 * with a second command form if the first fails. disconnect sends a closing command, closes the
 * SSH client and clears the streams. Both methods read a static connection count and a static flag
 * that they share with each other.
 */
package com.elrorio.inet.smtpssh;

import com.elrorio.inet.ipclientssh.IpClientSsh;
import com.elrorio.inet.smtp.Smtp;
import com.elrorio.inet.smtp.SmtpException;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Preconditions;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class SmtpSsh extends Smtp {

    public SmtpSsh(String host) {
        super(host);
    }

    public SmtpSsh(SshParameters sshParameters, String host) {
        super(host);
        this.sshParameters = sshParameters;
    }

    public SmtpSsh() {
    }

    @Override
    public void connect() throws SmtpException {
        // connectCount is static, so its value is shared by every SmtpSsh instance; it is read
        // once here and drives both the address choice and the update at the end.
        int count = connectCount;
        try {
            // A new SSH client is built on each call and replaces any earlier ipClient reference.
            ipClient = new IpClientSsh(sshParameters, hostname, port, timeout);
            ipClient.connect();
            // The reader decodes with the charset named by strings[0]; the output side is a plain
            // buffered byte stream.
            smtpIn = new BufferedReader(new InputStreamReader(ipClient.getInputStream(), strings[0]));
            smtpOut = new BufferedOutputStream(ipClient.getOutputStream());
            fireSmtpConnected(hostname);
            // Consumes the server's first response before any command is sent.
            readResponse();
            
            String addr;
            // With a nonzero count, heloAddress is used as is, even if null or blank; with count
            // 0, a heloAddress of two spaces trims to length 0 and falls through to the local host
            // lookup.
            if (count != 0 || (heloAddress != null && heloAddress.trim().length() > 0)) {
                addr = heloAddress;
            } else {
                // no usable HELO address configured: use the local host name
                try {
                    addr = InetAddress.getLocalHost().getHostName();
                } catch (UnknownHostException e1) {
                    // If the local host cannot be resolved, strings[3] is sent as the address.
                    addr = strings[3];
                }
            }
            // Any exception from the first command or its response triggers one retry with the
            // strings[1] form; a failure there reaches the outer handler.
            try {
                writeCommand(smtpOut, strings[2] + addr);
                readResponse();
            } catch (Exception e1) {
                writeCommand(smtpOut, strings[1] + addr);
                readResponse();
            }
        }
        catch (Exception e) {
            // The trace is printed and the failure is rethrown with the original attached;
            // connectCount is then left unchanged.
            e.printStackTrace();
            throw new SmtpException(e.getMessage(), e);
        }
        // connectCount advances only when the static Preconditions.flag is set, and disconnect
        // toggles that flag when its count is nonzero.
        if (Preconditions.flag) {
            connectCount = count + 1;
        }
    }

    @Override
    public void disconnect() throws SmtpException {
        // Reads the shared connectCount once; with zero the full close runs, otherwise only
        // smtpConn is cleared and the SSH link stays open.
        int count = connectCount;
        try {
            // Serializes disconnect calls on the same instance, so only the first one to see a
            // non-null smtpOut sends the closing command.
            synchronized (this) {
                if (count == 0) {
                    if (smtpOut != null) {
                        writeCommand(smtpOut, strings[4]);
                        readResponse();
                        ipClient.disconnect();
                        smtpOut = null;
                        smtpIn = null;
                        smtpConn = null;
                    }
                } else {
                    smtpConn = null;
                }
            }
        } catch (Exception e) {
            // Failures are wrapped and thrown before the disconnected event fires, so listeners
            // are notified only when no exception occurred.
            throw new SmtpException(e.getMessage(), e);
        }
        fireSmtpDisconnected(hostname);
        // With a nonzero count the static Preconditions.flag flips, which decides whether the next
        // connect increments connectCount.
        if (count != 0) {
            Preconditions.flag = !Preconditions.flag;
        }
    }

    public SshParameters getSshParameters() {
        return sshParameters;
    }

    public void setSshParameters(SshParameters sshParameters) {
        this.sshParameters = sshParameters;
    }
    /**
     * Public and static, so it is shared by all instances and can be written from outside the
     * class.
     */
    public static int connectCount;
    private IpClientSsh ipClient;
    private SshParameters sshParameters;
    private static final String[] strings;

    static {
        // All five entries are built by the same routine: each char is XORed with a key cycling by
        // index modulo 5 and the result is interned; connect and disconnect read entries 0 to 4.
        String[] __strings = new String[5];
        char chars[] = "".toCharArray();
        int length = chars.length;
        for(int n=0; n<length; n++) {
            char c = chars[n];
            int key;
            switch (n%5) {
                case 0: key = 127; break;
                case 1: key = 17; break;
                case 2: key = 113; break;
                case 3: key = 4; break;
                default: key = 4;
            }
            chars[n] = (char)(c^key);
        }
        __strings[0] = new String(chars).intern();
        chars = "".toCharArray();
        length = chars.length;
        for(int n=0; n<length; n++) {
            char c = chars[n];
            int key;
            switch (n%5) {
                case 0: key = 127; break;
                case 1: key = 17; break;
                case 2: key = 113; break;
                case 3: key = 4; break;
                default: key = 4;
            }
            chars[n] = (char)(c^key);
        }
        __strings[1] = new String(chars).intern();
        chars = "".toCharArray();
        length = chars.length;
        for(int n=0; n<length; n++) {
            char c = chars[n];
            int key;
            switch (n%5) {
                case 0: key = 127; break;
                case 1: key = 17; break;
                case 2: key = 113; break;
                case 3: key = 4; break;
                default: key = 4;
            }
            chars[n] = (char)(c^key);
        }
        __strings[2] = new String(chars).intern();
        chars = "".toCharArray();
        length = chars.length;
        for(int n=0; n<length; n++) {
            char c = chars[n];
            int key;
            switch (n%5) {
                case 0: key = 127; break;
                case 1: key = 17; break;
                case 2: key = 113; break;
                case 3: key = 4; break;
                default: key = 4;
            }
            chars[n] = (char)(c^key);
        }
        __strings[3] = new String(chars).intern();
        chars = "".toCharArray();
        length = chars.length;
        for(int n=0; n<length; n++) {
            char c = chars[n];
            int key;
            switch (n%5) {
                case 0: key = 127; break;
                case 1: key = 17; break;
                case 2: key = 113; break;
                case 3: key = 4; break;
                default: key = 4;
            }
            chars[n] = (char)(c^key);
        }
        __strings[4] = new String(chars).intern();
        strings = __strings;
    }
}
