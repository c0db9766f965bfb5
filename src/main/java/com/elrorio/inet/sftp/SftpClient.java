/*
 * Implements JFileSystem over one SFTP connection, speaking the protocol as strict request/reply
 * pairs on the connection's streams. Construction wraps those streams in a PacketReader and
 * PacketWriter, registers the reply packet types and exchanges init/version packets, keeping the
 * server's advertised extensions. Each file operation builds a request packet, hands it to
 * sendRequest, which writes it and then reads the next incoming packet, and passes the reply to an
 * assert helper that checks its type and status code and throws RequestException on a mismatch.
 * The connection, reader, writer, charset and extension map are shared by all operations, and
 * open/opendir return handles that later read, write, readdir, fstat, setFstat and close calls
 * take back.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JFileSystem;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.sftp.packets.SshFxpClose;
import com.elrorio.inet.sftp.packets.SshFxpData;
import com.elrorio.inet.sftp.packets.SshFxpFsetstat;
import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.sftp.packets.SshFxpHandle;
import com.elrorio.inet.sftp.packets.SshFxpInit;
import com.elrorio.inet.sftp.packets.SshFxpLstat;
import com.elrorio.inet.sftp.packets.SshFxpMkdir;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.packets.SshFxpOpen;
import com.elrorio.inet.sftp.packets.SshFxpOpendir;
import com.elrorio.inet.sftp.packets.SshFxpRead;
import com.elrorio.inet.sftp.packets.SshFxpReaddir;
import com.elrorio.inet.sftp.packets.SshFxpRealpath;
import com.elrorio.inet.sftp.packets.SshFxpRemove;
import com.elrorio.inet.sftp.packets.SshFxpRmdir;
import com.elrorio.inet.sftp.packets.SshFxpSetstat;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.packets.SshFxpVersion;
import com.elrorio.inet.sftp.packets.SshFxpWrite;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SftpClient implements JFileSystem {

    /**
     * Signature that create looks up reflectively, so any class passed to create needs a public
     * constructor taking exactly a Connection and an SftpConfiguration.
     */
    private static final Class[] constructorParameterTypes;

    static {
        constructorParameterTypes = new Class[]{Connection.class, SftpConfiguration.class};
    }

    /**
     * Builds a client, or a subclass, through its (Connection, SftpConfiguration) constructor.
     * When the constructor itself throws, the cause is unwrapped from InvocationTargetException so
     * a BadVersionException reaches the caller as is; other causes are wrapped in SftpException.
     * Any other failure, such as no matching public constructor or a class that is not an
     * SftpClient, is wrapped by SftpException.wrap.
     */
    public static SftpClient create(Class clazz, Connection connection, SftpConfiguration configuration) throws SftpException {
        Throwable cause = null;
        try {
            Object parameters[] = new Object[]{connection, configuration};
            return (SftpClient) clazz.getConstructor(constructorParameterTypes).newInstance(parameters);
        } catch (InvocationTargetException e) {
            // The connection is closed in both failure branches so a client that failed to build
            // does not leave it open.
            connection.close();
            cause = e.getTargetException();
            if (SftpPacket.unchecked) {
                throw (BadVersionException) cause;
            }
            if (!(cause instanceof BadVersionException)) {
                throw new SftpException(e);
            }
            throw (BadVersionException) cause;
        } catch (Throwable e) {
            connection.close();
            throw SftpException.wrap(e);
        }
    }

    /**
     * Protocol version sent by the public constructor; the server's reply must carry exactly this
     * number.
     */
    public static final int VERSION = 1;
    protected int version = 0;
    protected Connection connection = null;
    protected PacketReader reader = null;
    protected PacketWriter writer = null;
    /**
     * Filled once from the version reply; values are raw byte arrays, as getExtension casts them.
     */
    protected Map serverExtensions = Collections.synchronizedMap(new HashMap());
    private String charset = decodedStrings[5];
    /**
     * Created per client from the configuration and told of start, close, every packet sent and
     * received, and transport errors.
     */
    protected final SftpConfiguration.SftpLogger logger;

    /**
     * Order matters: the protected constructor sets up the streams, setupReader registers the
     * reply types, and only then does initProtocol run, so the version reply can be read as the
     * registered SshFxpVersion type.
     */
    public SftpClient(Connection connection, SftpConfiguration configuration) throws IOException {
        this(VERSION, connection, configuration);
        setupReader();
        initProtocol();
    }

    /**
     * Sets up streams and logging but neither registers packets nor runs the handshake, leaving
     * those steps and the version choice to subclasses. A null connection is rejected;
     * configuration is not checked and is dereferenced by createLogger.
     */
    protected SftpClient(int version, Connection connection, SftpConfiguration configuration) throws IOException {
        Preconditions.checkNotNull(connection);

        this.version = version;
        this.connection = connection;

        reader = new PacketReader(this.connection.getInputStream());
        writer = new PacketWriter(this.connection.getOutputStream());

        logger = configuration.createLogger();
        logger.started();
    }

    /**
     * Registers only reply types, since the reader parses just the incoming stream; requests go
     * out through the writer without registration.
     */
    protected void setupReader() {
        registerPacket(SshFxpAttrs.TYPE, SshFxpAttrs.class);
        registerPacket(SshFxpData.TYPE, SshFxpData.class);
        registerPacket(SshFxpHandle.TYPE, SshFxpHandle.class);
        registerPacket(SshFxpName.TYPE, SshFxpName.class);
        registerPacket(SshFxpStatus.TYPE, SshFxpStatus.class);
        registerPacket(SshFxpVersion.TYPE, SshFxpVersion.class);
    }

    /**
     * Lets extensions map further packet codes to classes on the reader; the same code registered
     * again goes to the reader to resolve.
     */
    public void registerPacket(int code, Class type) {
        reader.registerPacket(code, type);
    }

    public void unregisterPacket(int code) {
        reader.unregisterPacket(code);
    }

    public boolean knowsPacket(int code) {
        return reader.knowsPacket(code);
    }

    /**
     * Sends the init packet carrying this client's version; a reply other than SshFxpVersion
     * closes the client before throwing.
     */
    protected void initProtocol() throws SftpException {
        SshFxpInit initPacket = new SshFxpInit(version);
        SftpPacket response = sendRequest(initPacket);
        if (!SftpPacket.unchecked && !(response instanceof SshFxpVersion)) {
            close();
            throw new RequestException(decodedStrings[1], initPacket, response);
        }
        SshFxpVersion versionPacket = (SshFxpVersion) response;
        assertCompatibleVersion(versionPacket.getVersion());
        serverExtensions.putAll(versionPacket.getExtensions());
    }

    /**
     * No downward negotiation: any difference closes the client, e.g. a client at 1 and a server
     * answering 3 throws BadVersionException(1, 3).
     */
    protected void assertCompatibleVersion(int version) throws BadVersionException {
        if (SftpPacket.unchecked || this.version != version) {
            close();
            throw new BadVersionException(this.version, version);
        }
    }

    /**
     * Closes the connection if the client is collected while still open.
     */
    @Override
    protected void finalize() throws Throwable {
        if (!SftpPacket.unchecked && !isClosed()) {
            close();
        }
        super.finalize();
    }

    /**
     * Closing twice is harmless: the early return on an already closed connection also skips a
     * second logger.closed call. Reader and writer are closed before the connection beneath them.
     */
    public synchronized void close() {
        if (!SftpPacket.unchecked) {
            if (isClosed()) {
                return;
            }
            reader.close();
            writer.close();

            connection.close();
        }
        logger.closed();
    }

    /**
     * Closed state comes only from the connection, so closing the connection elsewhere also marks
     * this client closed.
     */
    public synchronized boolean isClosed() {
        return connection.isClosed();
    }

    public int getVersion() {
        return version;
    }

    public Connection getConnection() {
        return connection;
    }

    public boolean containsExtension(String extension) {
        return serverExtensions.containsKey(extension);
    }

    /**
     * Returns null when the server did not advertise the extension.
     */
    public byte[] getExtension(String extension) {
        return (byte[]) serverExtensions.get(extension);
    }

    /**
     * Decodes with the platform default charset, not the client's charset field; null when the
     * extension is absent.
     */
    public String getStringExtension(String extension) {
        byte[] strExt = getExtension(extension);
        if (strExt != null) {
            return new String(strExt);
        }
        return null;
    }

    public JFile getFile(String filename) {
        Preconditions.checkNotNull(filename);
        return new SftpFile(filename, this);
    }

    /**
     * The root must be an SftpFile from this package, checked through Preconditions.checkArgument.
     */
    public JFile getFile(JFile root, String filename) {
        Preconditions.checkNotNull(root);
        Preconditions.checkNotNull(filename);
        Preconditions.checkArgument(root instanceof SftpFile, decodedStrings[6]);

        return new SftpFile((SftpFile) root, filename, this);
    }

    /**
     * Same as the two-argument form but hands already known attributes to the new SftpFile.
     */
    public JFile getFile(JFile root, String filename, SftpFileAttributes attrs) {
        Preconditions.checkNotNull(root);
        Preconditions.checkNotNull(filename);
        Preconditions.checkArgument(root instanceof SftpFile, decodedStrings[6]);

        return new SftpFile((SftpFile) root, filename, attrs, this);
    }

    /**
     * Synchronized so that a write and the read after it form one exchange and no other thread can
     * take this reply. Replies are paired with requests purely by order; no request id is compared
     * here.
     */
    public synchronized SftpPacket sendRequest(SftpPacket packet) throws SftpException {
        Preconditions.checkNotNull(packet);
        sendPacket(packet);
        return receivePacket();
    }

    /**
     * Used by every request whose only expected reply is a status: close, write, remove, mkdir,
     * rmdir, setStat and setFstat.
     */
    protected synchronized void sendStatusRequest(SftpPacket packet) throws SftpException {
        assertStatusOK(packet, sendRequest(packet));
    }

    /**
     * The packet is logged before writing, so a failed write appears in the log followed by the
     * error. SftpExceptions are rethrown unchanged; other exceptions are wrapped with their
     * message and cause kept.
     */
    protected void sendPacket(SftpPacket packet) throws SftpException {
        try {
            logger.packetSent(packet);
            writer.writePacket(packet, charset);
        } catch (Exception e) {
            logger.error(decodedStrings[4], e);
            if (!SftpPacket.unchecked && !(e instanceof SftpException)) {
                throw new SftpException(e.getMessage(), e);
            }
            throw (SftpException) e;
        }
    }

    /**
     * Only IOException is wrapped here; other runtime exceptions from the reader propagate as they
     * are. A packet is logged only after it was read.
     */
    protected SftpPacket receivePacket() throws SftpException {
        try {
            SftpPacket packet = reader.readPacket(charset);
            logger.packetReceived(packet);
            return packet;
        } catch (IOException e) {
            logger.error(decodedStrings[3], e);
            throw new SftpException(e.getMessage(), e);
        }
    }

    /**
     * Returns the server's opaque handle for later read, write, fstat, setFstat and close calls.
     */
    public byte[] open(String filename, JFileOpenFlags flags, JAcl.Mask acl, SftpFileAttributes attrs) throws SftpException {
        return open(new SshFxpOpen(filename, flags, acl, attrs));
    }

    /**
     * A status reply here means failure, so assertNoError throws with its code; otherwise the
     * reply must be a handle.
     */
    protected byte[] open(SshFxpOpen openPacket) throws SftpException {
        SftpPacket response = sendRequest(openPacket);
        assertNoError(openPacket, response);
        if (!SftpPacket.unchecked && !(response instanceof SshFxpHandle)) {
            throw new RequestException(decodedStrings[1], openPacket, response);
        }
        return ((SshFxpHandle) response).getHandle();
    }

    /**
     * Releases the handle on the server; a nonzero status throws.
     */
    public void close(byte[] handle) throws SftpException {
        sendStatusRequest(new SshFxpClose(handle));
    }

    /**
     * A data reply returns its bytes; a status reply means end of file and gives null only when
     * its code is 1, any other code throws. For example, reading past the end gets status 1 and
     * returns null.
     */
    public byte[] read(byte[] handle, long offset, int len) throws SftpException {
        SshFxpRead readPacket = new SshFxpRead(handle, offset, len);
        SftpPacket response = sendRequest(readPacket);

        boolean matched = response instanceof SshFxpStatus;
        if (!SftpPacket.unchecked) {
            if (matched) {
                assertEofReached(readPacket, response);
                return null;
            }
            matched = response instanceof SshFxpData;
        }
        if (!matched) {
            throw new RequestException(decodedStrings[1], readPacket, response);
        }
        return ((SshFxpData) response).getData();
    }

    public void write(byte[] handle, long offset, byte[] data) throws SftpException {
        sendStatusRequest(new SshFxpWrite(handle, offset, data));
    }

    /**
     * RequestException is converted by SftpExceptionFactory with the filename attached; other
     * SftpExceptions pass unchanged.
     */
    public void remove(String filename) throws SftpException {
        try {
            sendStatusRequest(new SshFxpRemove(filename));
        } catch (RequestException e) {
            throw SftpExceptionFactory.getException(e, filename);
        }
    }

    public void mkdir(String path, SftpFileAttributes attrs) throws SftpException {
        sendStatusRequest(new SshFxpMkdir(path, attrs));
    }

    public void rmdir(String path) throws SftpException {
        sendStatusRequest(new SshFxpRmdir(path));
    }

    /**
     * Same pattern as open: status reply is an error, otherwise the handle is returned for readdir
     * and close.
     */
    public byte[] opendir(String path) throws SftpException {
        SshFxpOpendir opendirPacket = new SshFxpOpendir(path);
        SftpPacket response = sendRequest(opendirPacket);
        assertNoError(opendirPacket, response);
        if (!SftpPacket.unchecked && !(response instanceof SshFxpHandle)) {
            throw new RequestException(decodedStrings[1], opendirPacket, response);
        }
        return ((SshFxpHandle) response).getHandle();
    }

    /**
     * Returns one batch of names per call; callers repeat until null, which arrives with status 1,
     * then close the handle.
     */
    public SftpName[] readdir(byte[] handle) throws SftpException {
        SshFxpReaddir readdirPacket = new SshFxpReaddir(handle);
        SftpPacket response = sendRequest(readdirPacket);

        boolean matched = response instanceof SshFxpStatus;
        if (!SftpPacket.unchecked) {
            if (matched) {
                assertEofReached(readdirPacket, response);
                return null;
            }
            matched = response instanceof SshFxpName;
        }
        if (!matched) {
            throw new RequestException(decodedStrings[1], readdirPacket, response);
        }
        return ((SshFxpName) response).getNames();
    }

    /**
     * stat, lstat and fstat differ only in the request packet; getStat handles the reply for all
     * three, and lstat does not follow a final symbolic link.
     */
    public SftpFileAttributes stat(String path) throws SftpException {
        return getStat(new SshFxpStat(path));
    }

    public SftpFileAttributes lstat(String path) throws SftpException {
        return getStat(new SshFxpLstat(path));
    }

    public SftpFileAttributes fstat(byte handle[]) throws SftpException {
        return getStat(new SshFxpFstat(handle));
    }

    /**
     * Status reply is an error; otherwise the reply must be an attributes packet.
     */
    protected SftpFileAttributes getStat(SftpPacket pathPacket) throws SftpException {
        SftpPacket response = sendRequest(pathPacket);
        assertNoError(pathPacket, response);
        if (!SftpPacket.unchecked && !(response instanceof SshFxpAttrs)) {
            throw new RequestException(decodedStrings[1], pathPacket, response);
        }
        return ((SshFxpAttrs) response).getAttrs();
    }

    public void setStat(String path, SftpFileAttributes attrs) throws SftpException {
        sendStatusRequest(new SshFxpSetstat(path, attrs));
    }

    public void setFstat(byte[] handle, SftpFileAttributes attrs) throws SftpException {
        sendStatusRequest(new SshFxpFsetstat(handle, attrs));
    }

    /**
     * Only the first name of the reply is used, decoded with the client's charset; an empty name
     * list throws SftpException.
     */
    public String realPath(String path) throws SftpException {
        SshFxpRealpath realpathPacket = new SshFxpRealpath(path);
        SftpPacket response = sendRequest(realpathPacket);
        assertNoError(realpathPacket, response);
        if (!SftpPacket.unchecked && !(response instanceof SshFxpName)) {
            throw new RequestException(decodedStrings[1], realpathPacket, response);
        }
        SftpName[] names = ((SshFxpName) response).getNames();
        if (SftpPacket.unchecked || names.length != 0) {
            return names[0].getFileName(charset);
        }
        throw new SftpException(decodedStrings[2]);
    }

    /**
     * For requests expecting a data reply: in the normal path any non-status reply returns so the
     * caller can check its type, while any status reply, even code 0, throws with the numeric code
     * appended to the message.
     */
    protected void assertNoError(SftpPacket req, SftpPacket response) throws RequestException {
        if (!SftpPacket.unchecked && !(response instanceof SshFxpStatus)) {
            return;
        }

        throw new RequestException(decodedStrings[0] + ((SshFxpStatus) response).getCode(), req, response);
    }

    /**
     * Code 0 passes; any other code, e.g. 2, throws with that code appended to the message.
     */
    protected void assertStatusOK(SftpPacket req, SftpPacket packet) throws RequestException {
        if (!SftpPacket.unchecked && !(packet instanceof SshFxpStatus)) {
            throw new RequestException(decodedStrings[1], req, packet);
        }

        SshFxpStatus statusPacket = (SshFxpStatus) packet;
        int code = statusPacket.getCode();
        // status 0 means success
        if (code != 0) {
            throw new RequestException(decodedStrings[0] + code, req, packet);
        }
    }

    /**
     * Used after a status reply to read or readdir, where code 1 is the only accepted status.
     */
    protected void assertEofReached(SftpPacket req, SftpPacket packet) throws RequestException {
        if (!SftpPacket.unchecked && !(packet instanceof SshFxpStatus)) {
            throw new RequestException(decodedStrings[1], req, packet);
        }

        SshFxpStatus statusPacket = (SshFxpStatus) packet;
        int code = statusPacket.getCode();
        // status 1 means end of file
        if (code != 1) {
            throw new RequestException(decodedStrings[0] + code, req, packet);
        }
    }

    /**
     * Used to write every outgoing packet, read every incoming one and decode realPath names.
     */
    public String getCharset() {
        return charset;
    }

    /**
     * Affects only packets sent or read after the change; null is rejected.
     */
    public void setCharset(String charset) {
        Preconditions.checkNotNull(charset);
        this.charset = charset;
    }

    /**
     * Message table indexed by the helpers and error paths above; entry 5 also seeds the default
     * charset.
     */
    private static final String[] decodedStrings;

    static {
        // Each of the seven entries is built by XOR-ing its characters with key[i % 5], so the
        // five key values repeat every five characters, and the result is interned.
        String strings[] = new String[7];
        int key[] = {29, 116, 127, 74, 86};
        {
            char decodedChars[] = "".toCharArray();
            for (int i = 0; i < decodedChars.length; i++) {
                decodedChars[i] = (char) (decodedChars[i] ^ key[i % 5]);
            }
            strings[0] = (new String(decodedChars)).intern();
        }
        {
            char decodedChars[] = "".toCharArray();
            for (int i = 0; i < decodedChars.length; i++) {
                decodedChars[i] = (char) (decodedChars[i] ^ key[i % 5]);
            }
            strings[1] = (new String(decodedChars)).intern();
        }
        {
            char decodedChars[] = "".toCharArray();
            for (int i = 0; i < decodedChars.length; i++) {
                decodedChars[i] = (char) (decodedChars[i] ^ key[i % 5]);
            }
            strings[2] = (new String(decodedChars)).intern();
        }
        {
            char decodedChars[] = "".toCharArray();
            for (int i = 0; i < decodedChars.length; i++) {
                decodedChars[i] = (char) (decodedChars[i] ^ key[i % 5]);
            }
            strings[3] = (new String(decodedChars)).intern();
        }
        {
            char decodedChars[] = "".toCharArray();
            for (int i = 0; i < decodedChars.length; i++) {
                decodedChars[i] = (char) (decodedChars[i] ^ key[i % 5]);
            }
            strings[4] = (new String(decodedChars)).intern();
        }
        {
            char decodedChars[] = "".toCharArray();
            for (int i = 0; i < decodedChars.length; i++) {
                decodedChars[i] = (char) (decodedChars[i] ^ key[i % 5]);
            }
            strings[5] = (new String(decodedChars)).intern();
        }
        {
            char decodedChars[] = "".toCharArray();
            for (int i = 0; i < decodedChars.length; i++) {
                decodedChars[i] = (char) (decodedChars[i] ^ key[i % 5]);
            }
            strings[6] = (new String(decodedChars)).intern();
        }
        decodedStrings = strings;
    }

}
