package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The client side of a session channel (RFC 4254, section 6): a pseudo-terminal, a shell or a subsystem.
 */
public class SessionClient extends Channel {

    /**
     * Opens a session channel.
     *
     * @param windowSize initial window size.
     * @param packetSize maximum packet size.
     * @param client     ConnectionClient
     * @return SessionClient value.
     * @throws IOException if the server refuses the channel.
     */
    public static SessionClient create(long windowSize, int packetSize, ConnectionClient client) throws IOException {
        // The constructor registers the channel; open() waits for the server and on refusal
        // unregisters it and throws.
        SessionClient session = new SessionClient(windowSize, packetSize, client);
        // A session channel carries no type-specific data.
        session.open("session", new byte[0]);
        return session;
    }

    protected SessionClient(long windowSize, int packetSize, ConnectionClient client) {
        super(windowSize, packetSize, client);
    }

    /**
     * Requests a pseudo-terminal.
     *
     * @param terminalType  the terminal type (TERM).
     * @param columns       width in characters.
     * @param rows          height in rows.
     * @param width         width in pixels.
     * @param height        height in pixels.
     * @param terminalModes the encoded terminal modes, ending with 0.
     * @param wantReply     whether the server must reply.
     * @throws IOException if the server refuses.
     */
    public void requestPty(String terminalType, int columns, int rows, int width, int height,
                           byte[] terminalModes, boolean wantReply) throws IOException {
        // The pty-req layout: TERM string, columns, rows, pixel width, pixel height, then the
        // modes as a string.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Characters outside US-ASCII become '?', as String.getBytes replaces unmappable ones.
        SshString.writeValue(terminalType.getBytes(StandardCharsets.US_ASCII), data);
        SshUint32.writeIntTo(columns, data);
        SshUint32.writeIntTo(rows, data);
        SshUint32.writeIntTo(width, data);
        SshUint32.writeIntTo(height, data);
        // Passed as given, so the caller supplies the terminating 0.
        SshString.writeValue(terminalModes, data);
        sendRequest("pty-req", wantReply, data.toByteArray());
    }

    /**
     * Starts the user's default shell.
     *
     * @param wantReply whether the server must reply.
     * @throws IOException if the server refuses.
     */
    public void startShell(boolean wantReply) throws IOException {
        sendRequest("shell", wantReply, new byte[0]);
    }

    /**
     * Starts a subsystem.
     *
     * @param subsystem subsystem name.
     * @param wantReply whether the server must reply.
     * @throws IOException if the server refuses.
     */
    public void startSubsystem(String subsystem, boolean wantReply) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        SshString.writeValue(subsystem.getBytes(StandardCharsets.UTF_8), data);
        sendRequest("subsystem", wantReply, data.toByteArray());
    }
}
