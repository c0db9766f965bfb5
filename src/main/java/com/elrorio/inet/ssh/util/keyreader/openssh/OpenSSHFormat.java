/*
 * Turns a PEM-style private key file into a key pair: the text is split into its BEGIN line,
 * headers and Base64 body, the body is decoded and, if a DEK-Info header is present, decrypted
 * with a cipher from the global CipherFactory, and the resulting Record goes to the subclass,
 * which builds the key spec for its algorithm. Any failure other than FormatException is rethrown
 * as a FormatException carrying only the message, so KeyPairAssembler can move on to its next
 * format.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

/**
 * The OpenSSH (PEM) private key format: a "-----BEGIN &lt;algorithm&gt; PRIVATE KEY-----" line, optional
 * headers (an encrypted key names its cipher and IV in "DEK-Info"), the Base64 body and an END line.
 */
public abstract class OpenSSHFormat implements KeyPairFormat {

    public static int state;

    private static final String BEGIN = "-----BEGIN ";
    private static final String END = "-----END ";
    private static final String KEY_SUFFIX = " PRIVATE KEY-----";
    private static final String ENCRYPTION_HEADER = "DEK-Info";
    private static final String TRIPLE_DES = "DES-EDE3-CBC";

    static {
        // Registers the DEK-Info 3DES name with a 24-byte key when a global factory exists and
        // does not already have that name.
        CipherFactory factory = CipherFactory.getGlobalInstance();
        if (factory != null && !factory.contains(TRIPLE_DES)) {
            factory.add(TRIPLE_DES, "DESede/CBC/PKCS5Padding", 24);
        }
    }

    public KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException {
        Preconditions.checkNotNull(data);
        Preconditions.checkNotNull(passphrase);
        try {
            return restoreKeyPair(parseRecord(data, passphrase)).toKeyPair();
        } catch (FormatException e) {
            throw e;
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            throw new FormatException(e.getMessage());
        }
    }

    protected abstract String getAlgorithm();

    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;

    private Record parseRecord(byte[] data, String passphrase) throws IOException, GeneralSecurityException {
        InputStream in = new ByteArrayInputStream(data);
        String line = ReadUtil.readLine(in);
        // The BEGIN line must name exactly this subclass's algorithm after trimming, so a file for
        // another algorithm fails here.
        if (line == null || !line.trim().equals(BEGIN + getAlgorithm() + KEY_SUFFIX)) {
            throw new FormatException(String.valueOf(line));
        }
        Map headers = new HashMap();
        StringBuffer body = new StringBuffer();
        while ((line = ReadUtil.readLine(in)) != null && !line.startsWith(END)) {
            int colon = line.indexOf(':');
            // A line with a colon counts as a header only until the first body line is seen; after
            // that every line, colon or not, is appended to the body.
            if (body.length() == 0 && colon > 0) {
                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            } else {
                body.append(line.trim());
            }
        }
        if (line == null) {
            throw new FormatException(END);
        }
        byte[] keyPairData = Base64.getMimeDecoder().decode(body.toString());
        String encryption = (String) headers.get(ENCRYPTION_HEADER);
        if (encryption != null) {
            int comma = encryption.indexOf(',');
            Preconditions.checkArgument(comma > 0, encryption);
            // The DEK-Info value is the cipher name, a comma and the IV in hex; the part before
            // the comma selects the cipher and the part after it becomes the IV bytes.
            byte[] iv = HexFormat.of().parseHex(encryption.substring(comma + 1));
            keyPairData = CipherFactory.getGlobalInstance()
                    .createDecipher(encryption.substring(0, comma), new KeyFactory(passphrase, iv))
                    .doFinal(keyPairData);
        }
        return new Record(keyPairData);
    }
}
