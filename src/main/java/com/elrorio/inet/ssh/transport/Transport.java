/*
 * Sends and receives SSH transport messages over a socket and installs the ciphers, MACs and
 * compression that a key exchange negotiates. The constructor wraps the socket's streams in a
 * MessageReader and a MessageWriter and registers decoders for four message types. sendMessage
 * serializes writes under sendLock. receiveMessage decodes each payload by its first byte and runs
 * a key exchange when the peer sends KEXINIT. It lets the dispatcher methods swallow ignore and
 * unknown messages and returns the rest. Subclasses implement keyExchange, which fills
 * currentSuite and sessionId and calls setKeys once per direction; inKeyExchange, shared with
 * receiveMessage, keeps a KEXINIT read during an exchange from starting another.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.NullCompression;
import com.elrorio.inet.ssh.transport.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.transport.messages.SshMsgNewKeys;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnknown;
import com.elrorio.inet.ssh.transport.messages.TransportDispatchable;
import com.elrorio.inet.ssh.transport.messages.TransportMessageDispatcher;
import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.util.Preconditions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SSH transport layer protocol (RFC 4253) over a socket: binary packets, message decoding by
 * registered type, and the keys and algorithms that a key exchange puts in place.
 */
public abstract class Transport implements TransportMessageDispatcher {

    /** Supported ciphers in order of preference: name, JCE transformation, key algorithm, key and IV length. */
    static final String[][] CIPHERS = {
            {"aes128-ctr", "AES/CTR/NoPadding", "AES", "16", "16"},
            {"aes128-cbc", "AES/CBC/NoPadding", "AES", "16", "16"},
            {"3des-cbc", "DESede/CBC/NoPadding", "DESede", "24", "8"},
    };

    /** Supported MACs in order of preference: name, JCE algorithm, key length. */
    static final String[][] MACS = {
            {"hmac-sha2-256", "HmacSHA256", "32"},
            {"hmac-sha1", "HmacSHA1", "20"},
    };

    // SSH_MSG_DEBUG, which every implementation must accept and may ignore
    private static final int DEBUG_TYPE = 4;

    protected final Socket socket;
    protected final InputStream input;
    protected final OutputStream output;
    protected final HostKeyVerifier hostKeyVerifier;
    protected final SshLogger logger;
    protected final MessageReader reader;
    protected final MessageWriter writer;
    protected ProtocolVersion clientVersion;
    protected ProtocolVersion serverVersion;
    /**
     * The negotiated algorithms of the latest key exchange; null until a subclass's keyExchange
     * sets it.
     */
    protected AlgorithmSuite currentSuite;
    /**
     * Passed to every key derivation in setKeys, so it must be set before the first setKeys call.
     */
    protected byte[] sessionId;
    /**
     * While true, receiveMessage returns a KEXINIT to its caller instead of starting a new
     * exchange.
     */
    protected boolean inKeyExchange;
    /**
     * Reentrant, so a thread that holds the lock for a whole key exchange can still call
     * sendMessage.
     */
    protected final ReentrantLock sendLock = new ReentrantLock();
    /**
     * Concurrent map, so types may be registered while another thread receives; types not in it
     * decode to SshMsgUnknown.
     */
    private final Map<Integer, Class> messageClasses = new ConcurrentHashMap<>();

    protected Transport(Socket socket, HostKeyVerifier hostKeyVerifier, SshLogger logger) throws IOException {
        Preconditions.checkNotNull(socket);
        Preconditions.checkNotNull(hostKeyVerifier);
        Preconditions.checkNotNull(logger);
        this.socket = socket;
        this.hostKeyVerifier = hostKeyVerifier;
        this.logger = logger;
        input = new BufferedInputStream(socket.getInputStream());
        output = new BufferedOutputStream(socket.getOutputStream());
        reader = new MessageReader(input);
        // Messages go out uncompressed until a key exchange calls setCompression and setKeys on
        // the writer.
        writer = new MessageWriter(output, new NullCompression(), null, null);
        // Registered here so any subclass can rely on these decoders; a later registerMessage for
        // the same type replaces them.
        registerMessage(SshMsgIgnore.TYPE, SshMsgIgnore.class);
        registerMessage(SshMsgUnimplemented.TYPE, SshMsgUnimplemented.class);
        registerMessage(SshMsgKexInit.TYPE, SshMsgKexInit.class);
        registerMessage(SshMsgNewKeys.TYPE, SshMsgNewKeys.class);
    }

    /**
     * Decodes messages of the given type with the given Message class from now on.
     */
    public void registerMessage(int type, Class messageClass) {
        Preconditions.checkNotNull(messageClass);
        // put replaces any class registered earlier for the same type.
        messageClasses.put(type, messageClass);
    }

    public void sendMessage(Message message) throws IOException {
        Preconditions.checkNotNull(message);
        // Holding the lock across the write keeps packets from concurrent senders from
        // interleaving and makes them wait while a key exchange holds it.
        sendLock.lock();
        try {
            writer.writeMessage(message);
            logger.fine("> " + message.getType() + " " + message);
        } finally {
            sendLock.unlock();
        }
    }

    /**
     * Returns the next message for the layer above. Ignore, debug and unknown messages are
     * handled here, and a key exchange the peer starts is run before reading on.
     */
    public Message receiveMessage() throws IOException {
        while (true) {
            Message message = decode(reader.readMessage());
            logger.fine("< " + message.getType() + " " + message);
            // Outside an exchange, a peer's KEXINIT starts one with that message and is not
            // returned. During an exchange it falls through, so keyExchange can read it here.
            if (message instanceof SshMsgKexInit && !inKeyExchange) {
                keyExchange((SshMsgKexInit) message);
                continue;
            }
            // Consumed messages, ignore and unknown ones for example, are dropped and the loop
            // reads the next packet.
            if (message instanceof TransportDispatchable
                    && ((TransportDispatchable) message).accept(this)) {
                continue;
            }
            return message;
        }
    }

    public boolean onSshMsgIgnore(SshMsgIgnore message) {
        return true;
    }

    public boolean onSshMsgUnknown(SshMsgUnknown message) {
        // SSH_MSG_DEBUG is dropped silently. Any other unknown type is answered with
        // SSH_MSG_UNIMPLEMENTED carrying the packet's sequence number, which decode stored as its
        // id.
        if (message.getType() != DEBUG_TYPE) {
            try {
                sendMessage(new SshMsgUnimplemented(message.getId()));
            } catch (IOException e) {
                // A failed reply is only logged; the unknown message still counts as consumed.
                logger.error(e.getMessage(), e);
            }
        }
        return true;
    }

    public HostKeyVerifier getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    public Socket getSocket() {
        return socket;
    }

    public AlgorithmSuite getCurrentSuite() {
        return currentSuite;
    }

    public ProtocolVersion getClientVersion() {
        return clientVersion;
    }

    public ProtocolVersion getServerVersion() {
        return serverVersion;
    }

    public void close() {
        // The writer is closed before the socket; an IOException from closing the socket is
        // ignored.
        writer.close();
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    /**
     * Runs a key exchange; <code>peerInit</code> is the peer's SSH_MSG_KEXINIT if the peer started it,
     * else null.
     */
    protected abstract void keyExchange(SshMsgKexInit peerInit) throws IOException;

    /**
     * Puts the keys of a finished key exchange in place for one direction.
     *
     * @param encrypt true for the direction this side sends
     * @param letters the key letters of the direction: IV, encryption key, MAC key
     */
    protected void setKeys(MessageStream stream, boolean encrypt, String cipherName, String macName,
                           KeyCreator keyCreator, String letters) throws TransportException {
        // Both lookups throw TransportException with the name if it is not in the table.
        String[] cipherSpec = find(CIPHERS, cipherName);
        String[] macSpec = find(MACS, macName);
        try {
            // Key lengths come from the tables. For aes128-ctr the IV (first letter) and the key
            // (second letter) are both 16 bytes. For 3des-cbc the key is 24 bytes and the IV 8.
            byte[] iv = keyCreator.createKey(letters.charAt(0), sessionId, Integer.parseInt(cipherSpec[4]));
            byte[] key = keyCreator.createKey(letters.charAt(1), sessionId, Integer.parseInt(cipherSpec[3]));
            Cipher cipher = Cipher.getInstance(cipherSpec[1]);
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(key, cipherSpec[2]), new IvParameterSpec(iv));
            // The MAC key length also comes from its table row, e.g. 32 bytes for hmac-sha2-256
            // and 20 for hmac-sha1.
            byte[] macKey = keyCreator.createKey(letters.charAt(2), sessionId, Integer.parseInt(macSpec[2]));
            Mac mac = Mac.getInstance(macSpec[1]);
            mac.init(new SecretKeySpec(macKey, macSpec[1]));
            stream.setCipher(cipher);
            stream.setMac(mac);
        } catch (Exception e) {
            // Any JCE failure, such as a missing transformation, surfaces as a TransportException.
            throw new TransportException(e);
        }
    }

    /**
     * Keeps the table order, so CIPHERS yields aes128-ctr, aes128-cbc, 3des-cbc as the preference
     * list for KEXINIT.
     */
    protected static String[] names(String[][] table) {
        String[] names = new String[table.length];
        for (int i = 0; i < table.length; i++) {
            names[i] = table[i][0];
        }
        return names;
    }

    private static String[] find(String[][] table, String name) throws TransportException {
        for (String[] entry : table) {
            if (entry[0].equals(name)) {
                return entry;
            }
        }
        throw new TransportException(name);
    }

    private Message decode(byte[] payload) throws IOException {
        // The type byte is read unsigned, so values 128 to 255 stay positive map keys.
        int type = payload[0] & 0xff;
        Class messageClass = messageClasses.get(type);
        Message message;
        if (messageClass == null) {
            // An unregistered type keeps its raw body without the type byte.
            message = new SshMsgUnknown(type, Arrays.copyOfRange(payload, 1, payload.length));
        } else {
            message = Message.readFrom(new ByteArrayInputStream(payload, 1, payload.length - 1), messageClass);
        }
        // The id is the reader's sequence number for this packet, which onSshMsgUnknown echoes
        // back.
        message.setId(reader.getLastSequenceNumber());
        return message;
    }
}
