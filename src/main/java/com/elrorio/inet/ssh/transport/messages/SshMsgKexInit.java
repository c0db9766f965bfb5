/*
 * Builds, parses and writes SSH_MSG_KEXINIT. readFrom reads a 16-byte cookie, ten name lists, a
 * boolean flag and a uint32 reserved field, in wire order. writeTo writes the same fields in the
 * same order after what Message.writeTo writes. The public constructor is for outgoing messages:
 * it draws a random cookie and sets the flag false and reserved to 0. Both paths go through the
 * private constructor, which rejects null lists. The getters wrap a list by its index, and
 * isGuessWrong compares the first key exchange and host key names of two messages.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

/**
 * SSH_MSG_KEXINIT (RFC 4253, section 7.1): a random cookie and the algorithms a side supports,
 * in order of preference.
 */
public class SshMsgKexInit extends Message {

    public static final int TYPE = 20;

    private static final int COOKIE_LENGTH = 16;
    /**
     * Index order of lists: kex, host key, then encryption, MAC, compression and language, each
     * client-to-server then server-to-client.
     */
    private static final int LISTS = 10;

    private final byte[] cookie;
    private final String[][] lists;
    private final boolean firstKexPacketFollows;
    private final long reserved;

    public static SshMsgKexInit readFrom(InputStream inputStream) throws IOException {
        Preconditions.checkNotNull(inputStream);
        // readNBytes returns fewer bytes only at end of stream, which becomes EOFException.
        byte[] cookie = inputStream.readNBytes(COOKIE_LENGTH);
        if (cookie.length != COOKIE_LENGTH) {
            throw new EOFException();
        }
        String[][] lists = new String[LISTS][];
        for (int i = 0; i < LISTS; i++) {
            lists[i] = SshNameList.readNamesFrom(inputStream);
        }
        boolean firstKexPacketFollows = SshBoolean.readBooleanFrom(inputStream);
        long reserved = SshUint32.readLongFrom(inputStream);
        return new SshMsgKexInit(cookie, lists, firstKexPacketFollows, reserved);
    }

    /**
     * Creates a message with a random cookie. Each argument lists names in order of preference.
     */
    public SshMsgKexInit(String[] kexAlgorithms, String[] serverHostKeyAlgorithms,
                         String[] clientServerEncryption, String[] serverClientEncryption,
                         String[] clientServerMac, String[] serverClientMac,
                         String[] clientServerCompression, String[] serverClientCompression,
                         String[] clientServerLanguages, String[] serverClientLanguages) {
        // Outgoing messages never announce a guessed packet, and reserved is always 0.
        this(randomCookie(), new String[][]{kexAlgorithms, serverHostKeyAlgorithms,
                clientServerEncryption, serverClientEncryption, clientServerMac, serverClientMac,
                clientServerCompression, serverClientCompression, clientServerLanguages,
                serverClientLanguages}, false, 0);
    }

    private SshMsgKexInit(byte[] cookie, String[][] lists, boolean firstKexPacketFollows, long reserved) {
        super(TYPE);
        // Every one of the ten lists must be non-null, though it may be empty.
        for (int i = 0; i < LISTS; i++) {
            Preconditions.checkNotNull(lists[i]);
        }
        this.cookie = cookie;
        this.lists = lists;
        this.firstKexPacketFollows = firstKexPacketFollows;
        this.reserved = reserved;
    }

    public SshNameList getKexAlgorithms() {
        return new SshNameList(lists[0]);
    }

    public SshNameList getServerHostKeyAlgorithms() {
        return new SshNameList(lists[1]);
    }

    public SshNameList getClientServerEncryptionAlgorithms() {
        return new SshNameList(lists[2]);
    }

    public SshNameList getServerClientEncryptionAlgorithms() {
        return new SshNameList(lists[3]);
    }

    public SshNameList getClientServerMacAlgorithms() {
        return new SshNameList(lists[4]);
    }

    public SshNameList getServerClientMacAlgorithms() {
        return new SshNameList(lists[5]);
    }

    public SshNameList getClientServerCompressionAlgorithms() {
        return new SshNameList(lists[6]);
    }

    public SshNameList getServerClientCompressionAlgorithms() {
        return new SshNameList(lists[7]);
    }

    public SshNameList getClientServerLnguages() {
        return new SshNameList(lists[8]);
    }

    public SshNameList getServerClientLanguages() {
        return new SshNameList(lists[9]);
    }

    /**
     * Tells whether a guessed key exchange packet follows this message.
     */
    public boolean isFirstKexPacketFollows() {
        return firstKexPacketFollows;
    }

    /**
     * Tells whether the key exchange or host key algorithm this side prefers differs from the
     * other side's, which makes a guessed key exchange packet wrong (RFC 4253, section 7).
     */
    public boolean isGuessWrong(SshMsgKexInit other) {
        // Example: if both sides list the same kex first but differ in their first host key name,
        // the guess is wrong. Two empty lists compare equal, since both give the empty string.
        return !first(lists[0]).equals(first(other.lists[0])) || !first(lists[1]).equals(first(other.lists[1]));
    }

    private static String first(String[] names) {
        return names.length > 0 ? names[0] : "";
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        outputStream.write(cookie);
        for (int i = 0; i < LISTS; i++) {
            SshNameList.writeNamesTo(lists[i], outputStream);
        }
        SshBoolean.writeBooleanTo(firstKexPacketFollows, outputStream);
        SshUint32.writeLongTo(reserved, outputStream);
    }

    @Override
    public String toString() {
        // The ten lists are joined with semicolons, in the index order of lists.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < LISTS; i++) {
            buffer.append(i == 0 ? "" : ";").append(new SshNameList(lists[i]));
        }
        return buffer.toString();
    }

    private static byte[] randomCookie() {
        byte[] cookie = new byte[COOKIE_LENGTH];
        // A new SecureRandom is made for each cookie.
        new SecureRandom().nextBytes(cookie);
        return cookie;
    }
}
