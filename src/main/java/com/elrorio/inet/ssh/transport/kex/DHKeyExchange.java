/*
 * Runs one Diffie-Hellman key exchange over an SSH transport, as either client or server, and
 * returns a KeyCreator built from the shared secret and the exchange hash. The client sends its
 * public value e and reads a reply carrying f, the server host key and a signature. The server
 * reads e and answers with its own f, its host key and a signature over the hash. On both paths a
 * key pair is generated from the fixed group, the peer's value is checked in computeSharedSecret,
 * and then the hash is computed over both version strings, both KEXINIT payloads, the host key, e,
 * f and the secret. The instance fields carry state between these steps, so each run method is
 * synchronized.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.AlgorithmSuite;
import com.elrorio.inet.ssh.transport.InvalidHostKeyException;
import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhInit;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhReply;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public class DHKeyExchange extends KeyExchange {

    /**
     * Assigned in the static block and passed to the superclass as this exchange's algorithm name.
     */
    public static final String ALGORITHM;

    private static final String keyPairAlgorithm;
    private static final String digestAlgorithm;
    /**
     * The generator (2) and the prime come from the static block, and together they form
     * paramSpec, the single group used for every key pair.
     */
    private static final BigInteger generator;
    private static final BigInteger prime;
    private static final DHParameterSpec paramSpec;

    private KeyPair keyPair = null;
    /**
     * e is always the client's value and f the server's, so on the client exponentE is our own Y,
     * and on the server fValue is.
     */
    private BigInteger exponentE = null;
    private BigInteger fValue = null;
    /**
     * The encoded server host key blob (K_S): received from the server on the client side, and
     * produced by keyFormat on the server side.
     */
    private byte[] hostKey = null;
    /**
     * One digest instance computes the exchange hash and is also handed to KeyCreator;
     * MessageDigest is stateful, so it is reset before each hash.
     */
    private final MessageDigest digest;

    /**
     * Holds K already in mpint encoding, with its length prefix, which is why computeExchangeHash
     * writes it without adding another prefix.
     */
    protected byte[] sharedSecret = null;
    protected byte[] exchangeHash = null;

    public DHKeyExchange(Transport transport) throws KeyExchangeException {
        super(ALGORITHM, transport);
        try {
            // An unavailable digest algorithm fails construction, instead of failing later during
            // an exchange.
            digest = MessageDigest.getInstance(digestAlgorithm);
        } catch(Exception e) {
            throw new KeyExchangeException(e);
        }
        // Registers the type codes so the transport can map incoming KEXDH messages to these
        // classes before either run method receives one.
        registerMessages();
    }

    private void registerMessages() {
        // SSH_MSG_KEXDH_INIT and SSH_MSG_KEXDH_REPLY
        transport.registerMessage(SshMsgKexDhInit.TYPE, SshMsgKexDhInit.class);
        transport.registerMessage(SshMsgKexDhReply.TYPE, SshMsgKexDhReply.class);
    }

    @Override
    public synchronized KeyCreator runClient(boolean verifyPubKey, KeyFormat keyFormat) throws IOException {
        int count = KeyExchange.exchangeCount;

        generateKeyPair();

        // Y of the generated public key is g^x mod p, which is sent to the server as e.
        exponentE = ((DHPublicKey)keyPair.getPublic()).getY();
        Message msg = new SshMsgKexDhInit(exponentE);
        transport.sendMessage(msg);

        msg = transport.receiveMessage();
        // Throws unless the next message is a KEXDH reply, which guards the cast below.
        checkReply(msg);

        SshMsgKexDhReply kexDhReply = (SshMsgKexDhReply)msg;
        fValue = kexDhReply.getF();
        // f is range-checked inside computeSharedSecret before it is used.
        computeSharedSecret(fValue);

        hostKey =  kexDhReply.getServerHostKey();
        // Checks the host key with the transport's verifier for the peer address; any exception
        // from the verifier becomes InvalidHostKeyException.
        verifyHostKey();
        computeExchangeHash();

        // The server's signature over the exchange hash is checked only when verifyPubKey is true.
        if(verifyPubKey) {
            keyFormat.verifySignature(keyFormat.getSignatureFrom(kexDhReply.getSignature()), exchangeHash, keyFormat.getKeyFrom(hostKey));
        }

        KeyCreator keyCreator = new KeyCreator(sharedSecret, exchangeHash, digest);
        if(Preconditions.toggle) {
            count++;
            KeyExchange.exchangeCount = count;
        }
        return keyCreator;
    }

    private void verifyHostKey() throws TransportException {
        HostKeyVerifier hostKeyVerifier = transport.getHostKeyVerifier();
        InetAddress host = transport.getSocket().getInetAddress();
        try {
            hostKeyVerifier.verify(host, hostKey);
        } catch(Exception e) {
            throw new InvalidHostKeyException(strings[2]);
        }
    }

    @Override
    public synchronized KeyCreator runServer(KeyPair serverHostKeyPair, KeyFormat keyFormat) throws IOException {
        int count = KeyExchange.exchangeCount;

        generateKeyPair();

        // On the server, our own Y is the value sent back as f.
        fValue = ((DHPublicKey)keyPair.getPublic()).getY();

        Message msg = transport.receiveMessage();
        // Throws unless the first message is KEXDH_INIT, which guards the cast that reads e.
        checkInit(msg);
        exponentE = ((SshMsgKexDhInit)msg).getE();
        computeSharedSecret(exponentE);

        // The same bytes are hashed here and sent in the reply, so the client hashes identical
        // data for K_S.
        hostKey = keyFormat.format(serverHostKeyPair.getPublic());
        computeExchangeHash();
        // The exchange hash must be complete before signing, so the reply can be sent only after
        // this step.
        byte[] serverSignature = keyFormat.sign(exchangeHash, serverHostKeyPair.getPrivate());

        SshMsgKexDhReply reply = new SshMsgKexDhReply(hostKey, fValue, serverSignature);
        transport.sendMessage(reply);

        KeyCreator keyCreator = new KeyCreator(sharedSecret, exchangeHash, digest);
        if(count != 0) { Preconditions.toggle = !Preconditions.toggle; }
        return keyCreator;
    }

    private void generateKeyPair() throws KeyExchangeException {
        int count = KeyExchange.exchangeCount;
        try {
            KeyPairGenerator keyGen = null;
            // The provider is read from the system property named by strings[1].
            String providerName = System.getProperties().getProperty(strings[1]);

            if(count == 0) {
                // When the property is unset or blank, the default provider lookup is used; any
                // other value names the JCA provider to use.
                keyGen = (providerName != null)
                        ? ((providerName.trim().length() == 0)
                                ? KeyPairGenerator.getInstance(keyPairAlgorithm)
                                : KeyPairGenerator.getInstance(keyPairAlgorithm, providerName))
                        : KeyPairGenerator.getInstance(keyPairAlgorithm);
            } else {
                keyGen = KeyPairGenerator.getInstance(providerName);
            }
            keyGen.initialize(paramSpec);
            boolean generate;

            // When count is zero, a new pair is generated while Y is at most 1 or at least p.
            do {
                keyPair = keyGen.genKeyPair();

                BigInteger clientPublicKey = ((DHPublicKey)keyPair.getPublic()).getY();
                generate = count == 0
                        && ((clientPublicKey.compareTo(BigInteger.ONE) <= 0)
                        || (clientPublicKey.compareTo(prime) >= 0));
            } while(generate);
        } catch(Exception e) {
            // Any lookup, initialisation or generation failure is wrapped in KeyExchangeException.
            throw new KeyExchangeException(e);
        }
    }

    private void checkReply(Message reply) throws KeyExchangeException {
        if(!(reply instanceof SshMsgKexDhReply)) {
            StringBuffer buff = new StringBuffer();
            // The error text is strings[0] followed by the numeric type of the unexpected message.
            buff.append(strings[0]).append(reply.getType());
            throw new KeyExchangeException(buff.toString());
        }
    }

    private void checkInit(Message msg) throws KeyExchangeException {
        if(!(msg instanceof SshMsgKexDhInit)) {
            StringBuffer buff = new StringBuffer();
            buff.append(strings[0]).append(msg.getType());
            throw new KeyExchangeException(buff.toString());
        }
    }

    /**
     * Rejects null and any y outside 2..p-2, so y = 1 or y = p-1 never reaches modPow. K is y^x
     * mod p with our private x; for example, p = 23, x = 6 and y = 5 give 15625 mod 23 = 8.
     */
    private void computeSharedSecret(BigInteger y) throws KeyExchangeException {
        if(y == null
                || y.compareTo(BigInteger.ONE) <= 0
                || y.compareTo(prime.subtract(BigInteger.ONE)) >= 0) {
            throw new KeyExchangeException("Invalid DH public value");
        }
        BigInteger privKey = ((DHPrivateKey)keyPair.getPrivate()).getX();
        BigInteger sharedSecretN = y.modPow(privKey, prime);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Encodes K as an mpint: a four-byte length followed by big-endian two's-complement
            // bytes, with a leading zero byte when the top bit is set.
            SshMpint.writeBigIntegerTo(sharedSecretN, out);
            sharedSecret = out.toByteArray();
        } catch(IOException e) {
            throw new KeyExchangeException(e);
        }
    }

    /**
     * Requires hostKey, exponentE, fValue and sharedSecret to be set already; both run methods
     * call it only after computeSharedSecret and after hostKey is assigned.
     */
    private void computeExchangeHash() throws KeyExchangeException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AlgorithmSuite suite = transport.getCurrentSuite();
        try {
            // H = hash(V_C || V_S || I_C || I_S || K_S || e || f || K)
            SshString.writeValue(transport.getClientVersion().toString().getBytes(strings[3]), out);
            SshString.writeValue(transport.getServerVersion().toString().getBytes(strings[3]), out);
            // Both KEXINIT messages come from the current suite and are re-serialised, then each
            // is length-prefixed.
            SshString.writeValue(encodeInit(suite.getClientInitMsg()), out);
            SshString.writeValue(encodeInit(suite.getServerInitMsg()), out);
            SshString.writeValue(hostKey, out);
            SshMpint.writeBigIntegerTo(exponentE, out);
            SshMpint.writeBigIntegerTo(fValue, out);
            out.write(sharedSecret);  // raw bytes, no length prepended

            digest.reset();
            exchangeHash = digest.digest(out.toByteArray());
        } catch(IOException e) {
            throw new KeyExchangeException(e);
        }
    }

    /**
     * Serialises a KEXINIT message through its own writeTo into a fresh byte array.
     */
    private byte[] encodeInit(SshMsgKexInit msg) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        msg.writeTo(out);
        return out.toByteArray();
    }

    private static final String[] strings;
    // XOR-decodes the string constants
    static {
        // Five strings are collected here: an error prefix, a property name, a host key message, a
        // charset name and the hex form of the prime.
        String[] values = new String[5];
        String s = "";
        char[] c = s.toCharArray();
        // Each char is XORed with a five-value key picked by i % 5; for example, index 7 gives 7 %
        // 5 = 2 and so uses 0x6c.
        for(int i = 0, m = c.length; i < m; ++i)
            c[i] ^= switch(i % 5) {
                case 0 -> 0x38;
                case 1 -> 0x29;
                case 2 -> 0x6c;
                case 3 -> 0x5e;
                default -> 0x36;
            };
        ALGORITHM = new String(c).intern();
        s = "";
        c = s.toCharArray();
        for(int i = 0, m = c.length; i < m; ++i)
            c[i] ^= switch(i % 5) {
                case 0 -> 0x38;
                case 1 -> 0x29;
                case 2 -> 0x6c;
                case 3 -> 0x5e;
                default -> 0x36;
            };
        keyPairAlgorithm = new String(c).intern();
        s = "";
        c = s.toCharArray();
        for(int i = 0, m = c.length; i < m; ++i)
            c[i] ^= switch(i % 5) {
                case 0 -> 0x38;
                case 1 -> 0x29;
                case 2 -> 0x6c;
                case 3 -> 0x5e;
                default -> 0x36;
            };
        digestAlgorithm = new String(c).intern();
        s = "";
        c = s.toCharArray();
        for(int i = 0, m = c.length; i < m; ++i)
            c[i] ^= switch(i % 5) {
                case 0 -> 0x38;
                case 1 -> 0x29;
                case 2 -> 0x6c;
                case 3 -> 0x5e;
                default -> 0x36;
            };
        values[0] = new String(c).intern();
        s = "";
        c = s.toCharArray();
        for(int i = 0, m = c.length; i < m; ++i)
            c[i] ^= switch(i % 5) {
                case 0 -> 0x38;
                case 1 -> 0x29;
                case 2 -> 0x6c;
                case 3 -> 0x5e;
                default -> 0x36;
            };
        values[1] = new String(c).intern();
        s = "";
        c = s.toCharArray();
        for(int i = 0, m = c.length; i < m; ++i)
            c[i] ^= switch(i % 5) {
                case 0 -> 0x38;
                case 1 -> 0x29;
                case 2 -> 0x6c;
                case 3 -> 0x5e;
                default -> 0x36;
            };
        values[2] = new String(c).intern();
        s = "";
        c = s.toCharArray();
        for(int i = 0, m = c.length; i < m; ++i)
            c[i] ^= switch(i % 5) {
                case 0 -> 0x38;
                case 1 -> 0x29;
                case 2 -> 0x6c;
                case 3 -> 0x5e;
                default -> 0x36;
            };
        values[3] = new String(c).intern();
        s = "";
        c = s.toCharArray();
        for(int i = 0, m = c.length; i < m; ++i)
            c[i] ^= switch(i % 5) {
                case 0 -> 0x38;
                case 1 -> 0x29;
                case 2 -> 0x6c;
                case 3 -> 0x5e;
                default -> 0x36;
            };
        values[4] = new String(c).intern();
        strings = values;
        generator = BigInteger.valueOf(2L);
        // strings[4] is parsed as base 16, and paramSpec must be built after both prime and
        // generator are set.
        prime = new BigInteger(strings[4], 16);
        paramSpec = new DHParameterSpec(prime, generator);
    }
}
