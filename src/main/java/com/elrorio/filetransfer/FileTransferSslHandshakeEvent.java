/*
 * Wraps a JSSE HandshakeCompletedEvent as a file-transfer event, so listeners can read the
 * negotiated session, cipher suite, certificates and principals of a finished SSL handshake. Each
 * getter delegates to the wrapped event, and the peer-side getters turn SSLPeerUnverifiedException
 * into a null return. accept hands the event to the listener's sslHandshakeCompleted callback.
 * toString joins two labels, built once by decode in the static initializer, with the wrapped
 * event and the superclass text.
 */
package com.elrorio.filetransfer;

import com.elrorio.util.Checks;

import java.security.Principal;
import java.security.cert.Certificate;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.security.cert.X509Certificate;

public class FileTransferSslHandshakeEvent extends FileTransferEvent {

    /**
     * Every getter reads from this wrapped event, which is passed to Checks.notNull before it is
     * stored.
     */
    private final HandshakeCompletedEvent handshakeEvent;

    private static final String[] labels;

    public FileTransferSslHandshakeEvent(Object source, HandshakeCompletedEvent handshakeEvent) {
        super(source);
        Checks.notNull(handshakeEvent);
        this.handshakeEvent = handshakeEvent;
    }

    public SSLSession getSession() {
        return handshakeEvent.getSession();
    }

    public String getCipherSuite() {
        return handshakeEvent.getCipherSuite();
    }

    public Certificate[] getLocalCertificates() {
        return handshakeEvent.getLocalCertificates();
    }

    /**
     * Returns null instead of throwing when the peer was not verified, so callers must check the
     * result for null.
     */
    public Certificate[] getPeerCertificates() {
        try {
            return handshakeEvent.getPeerCertificates();
        } catch (SSLPeerUnverifiedException e) {
            return null;
        }
    }

    /**
     * Returns the older javax.security.cert chain type, and like the other peer getters it yields
     * null for an unverified peer.
     */
    public X509Certificate[] getPeerCertificateChain() {
        try {
            return handshakeEvent.getPeerCertificateChain();
        } catch (SSLPeerUnverifiedException e) {
            return null;
        }
    }

    public Principal getPeerPrincipal() {
        try {
            return handshakeEvent.getPeerPrincipal();
        } catch (SSLPeerUnverifiedException e) {
            return null;
        }
    }

    public Principal getLocalPrincipal() {
        return handshakeEvent.getLocalPrincipal();
    }

    /**
     * Accepting <code>accept()</code> call for event transfer.
     * Event transfer use <code>sslHandshakeCompleted()</code> method.
     *
     * @param listener FileTransferListener that need to accepted
     */
    @Override
    public void accept(FileTransferListener listener) {
        if (allowNullListener || listener != null) {
            listener.sslHandshakeCompleted(this);
        }
    }

    @Override
    public String toString() {
        // labels[0] comes before the handshake text and labels[1] before the superclass text;
        // class initialization fills labels before any instance exists.
        return new StringBuilder()
                .append(labels[0]).append(handshakeEvent)
                .append(labels[1]).append(super.toString())
                .toString();
    }

    static {
        String[] decoded = new String[2];
        decoded[0] = decode("");
        decoded[1] = decode("");
        labels = decoded;
    }

    // Decodes an encoded label with the repeating XOR key used by this class.
    private static String decode(String encoded) {
        // Each char is XORed with a key picked by its position mod 5, so the key repeats every
        // five chars; for example, position 7 gives 7 % 5 = 2, which picks key 103.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
