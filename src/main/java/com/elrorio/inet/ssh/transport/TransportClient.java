/*
 * Opens the client side of an SSH transport. The constructor sends the client's version line,
 * reads the server's and rejects an incompatible one, then runs the first key exchange before
 * returning. keyExchange holds sendLock for the whole exchange and sends the client's KEXINIT. It
 * takes the server's KEXINIT from its argument or reads it, builds the AlgorithmSuite and runs the
 * Diffie-Hellman exchange. Each direction switches to its new keys at its own NEWKEYS. sessionId
 * is taken from the first exchange's hash only.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.transport.compression.NullCompression;
import com.elrorio.inet.ssh.transport.compression.zlib.ZlibCompression;
import com.elrorio.inet.ssh.transport.kex.DHKeyExchange;
import com.elrorio.inet.ssh.transport.kex.KeyExchange;
import com.elrorio.inet.ssh.transport.keyformat.DSSKeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.transport.messages.SshMsgNewKeys;
import com.elrorio.inet.ssh.util.HostKeyVerifier;

import java.io.IOException;
import java.net.Socket;

/**
 * The client side of the SSH transport layer: exchanges protocol versions (RFC 4253, section 4.2)
 * and runs the key exchange (section 7) when created.
 */
public class TransportClient extends Transport {

    /**
     * Sent as the software version in the client's identification line.
     */
    private static final String softwareVersion = "1.0";

    /**
     * Connects the transport over an open socket; returns when the first key exchange is done.
     */
    public TransportClient(Socket socket, HostKeyVerifier hostKeyVerifier, SshLogger logger) throws IOException {
        super(socket, hostKeyVerifier, logger);
        clientVersion = new ProtocolVersion("", softwareVersion, "");
        clientVersion.writeTo(output);
        serverVersion = ProtocolVersion.readFrom(input);
        if (!clientVersion.isCompatible(serverVersion)) {
            throw new TransportException(serverVersion.toString());
        }
        // Null tells keyExchange that the client starts the exchange and must read the server's
        // KEXINIT itself.
        keyExchange(null);
    }

    @Override
    protected void keyExchange(SshMsgKexInit peerInit) throws IOException {
        // Locked before the flag is set so other threads' messages wait until the new keys are in
        // place.
        sendLock.lock();
        inKeyExchange = true;
        try {
            // Offers the same cipher and MAC lists in both directions, none or zlib compression,
            // and no languages.
            SshMsgKexInit clientInit = new SshMsgKexInit(
                    new String[]{DHKeyExchange.ALGORITHM}, new String[]{DSSKeyFormat.ALGORITHM},
                    names(CIPHERS), names(CIPHERS), names(MACS), names(MACS),
                    new String[]{NullCompression.ALGORITHM, ZlibCompression.ALGORITHM},
                    new String[]{NullCompression.ALGORITHM, ZlibCompression.ALGORITHM},
                    new String[0], new String[0]);
            sendMessage(clientInit);

            SshMsgKexInit serverInit = peerInit;
            // When the client started, the next message must be the server's KEXINIT; anything
            // else fails with its type number.
            if (serverInit == null) {
                Message message = receiveMessage();
                if (!(message instanceof SshMsgKexInit)) {
                    throw new TransportException(String.valueOf(message.getType()));
                }
                serverInit = (SshMsgKexInit) message;
            }
            currentSuite = new AlgorithmSuite(clientInit, serverInit);
            // A guessed packet from the server that does not match the negotiated algorithms is
            // read and discarded.
            if (serverInit.isFirstKexPacketFollows() && serverInit.isGuessWrong(clientInit)) {
                receiveMessage();
            }

            KeyFormat keyFormat = createKeyFormat(currentSuite.getServerHostKeyFormat());
            KeyExchange keyExchange = createKeyExchange(currentSuite.getKeyExchange());
            KeyCreator keyCreator = keyExchange.runClient(true, keyFormat);
            // Set only on the first exchange, so later rekeys keep the original session id.
            if (sessionId == null) {
                sessionId = keyCreator.getExchangeHash();
            }

            // NEWKEYS is written before setKeys, so it still goes out under the old keys; the
            // switch follows it.
            sendMessage(new SshMsgNewKeys());
            // client to server: IV 'A', key 'C', MAC key 'E'
            setKeys(writer, true, currentSuite.getClientServerCipher(), currentSuite.getClientServerMac(),
                    keyCreator, "ACE");
            writer.setCompression(createCompression(currentSuite.getClientServerCompr(), 1));

            // The reader keeps the old keys until the server's NEWKEYS has been read.
            Message reply = receiveMessage();
            if (!(reply instanceof SshMsgNewKeys)) {
                throw new TransportException(String.valueOf(reply.getType()));
            }
            // server to client: IV 'B', key 'D', MAC key 'F'
            setKeys(reader, false, currentSuite.getServerClientCipher(), currentSuite.getServerClientMac(),
                    keyCreator, "BDF");
            reader.setCompression(createCompression(currentSuite.getServerClientCompr(), 0));
        } finally {
            // Reset even when the exchange fails, so the lock is released and receiveMessage
            // handles KEXINIT normally again.
            inKeyExchange = false;
            sendLock.unlock();
        }
    }

    private KeyFormat createKeyFormat(String name) throws TransportException {
        if (name.equals(DSSKeyFormat.ALGORITHM)) {
            return new DSSKeyFormat();
        }
        throw new TransportException(name);
    }

    private KeyExchange createKeyExchange(String name) throws TransportException {
        if (name.equals(DHKeyExchange.ALGORITHM)) {
            return new DHKeyExchange(this);
        }
        throw new TransportException(name);
    }

    // compressionMethod 1 compresses, 0 decompresses
    private static Compression createCompression(String name, int compressionMethod) {
        // Any name other than the none algorithm gets zlib.
        Compression compression = name.equals(NullCompression.ALGORITHM)
                ? new NullCompression() : new ZlibCompression();
        compression.init(compressionMethod);
        return compression;
    }
}
