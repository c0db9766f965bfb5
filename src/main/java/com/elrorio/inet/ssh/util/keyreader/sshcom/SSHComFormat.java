/*
 * Turns an ssh.com style private key file into a key pair: parseRecord checks the fixed BEGIN
 * line, gathers headers and the Base64 body up to END, then reads the decoded body as magic
 * number, a skipped int, a skipped string, the cipher name and the key data. An encrypted record
 * is decrypted with a passphrase-derived key before the subclass builds the key spec, and
 * non-format exceptions become a FormatException with the message only.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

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
import java.util.Map;

/**
 * The ssh.com private key format: BEGIN and END lines, "Name: value" headers (a trailing backslash
 * continues a value) and a Base64 body holding the magic number, the key type, the cipher name and
 * the possibly encrypted key data.
 */
public abstract class SSHComFormat implements KeyPairFormat {

    private static final int MAGIC = 0x3f6ff9eb;
    private static final String BEGIN = "---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----";
    private static final String END = "---- END SSH2 ENCRYPTED PRIVATE KEY ----";
    private static final String TRIPLE_DES = "3des-cbc";

    static {
        // Registers the 3des-cbc name as DESede in CBC mode without padding and with a 24-byte
        // key, when a global factory exists and lacks that name.
        CipherFactory factory = CipherFactory.getGlobalInstance();
        if (factory != null && !factory.contains(TRIPLE_DES)) {
            factory.add(TRIPLE_DES, "DESede/CBC/NoPadding", 24);
        }
    }

    public KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException {
        Preconditions.checkNotNull(data);
        Preconditions.checkNotNull(passphrase);
        try {
            Record record = parseRecord(data);
            if (record.isEncrypted()) {
                record = record.decrypt(CipherFactory.getGlobalInstance(), new KeyFactory(passphrase));
            }
            return restoreKeyPair(record).toKeyPair();
        } catch (FormatException e) {
            throw e;
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            throw new FormatException(e.getMessage());
        }
    }

    protected abstract String getAlgorithm();

    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;

    private Record parseRecord(byte[] data) throws IOException {
        InputStream in = new ByteArrayInputStream(data);
        String line = ReadUtil.readLine(in);
        if (line == null || !line.trim().equals(BEGIN)) {
            throw new FormatException(String.valueOf(line));
        }
        Map headers = new HashMap();
        StringBuffer body = new StringBuffer();
        // The END line is compared whole after trimming, unlike the OpenSSH reader, which only
        // checks its prefix.
        while ((line = ReadUtil.readLine(in)) != null && !line.trim().equals(END)) {
            int colon = line.indexOf(':');
            if (body.length() == 0 && colon > 0) {
                String name = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                // A value ending in a backslash drops it and gets the next line appended, trimmed;
                // for "Comment: abc\" followed by "def" the value is "abcdef". A continuation at
                // the end of the stream leaves line null, so the outer loop stops and END is
                // reported missing.
                while (value.endsWith("\\") && (line = ReadUtil.readLine(in)) != null) {
                    value = value.substring(0, value.length() - 1) + line.trim();
                }
                headers.put(name, value);
            } else {
                body.append(line.trim());
            }
        }
        if (line == null) {
            throw new FormatException(END);
        }
        DataReader reader = new DataReader(new ByteArrayInputStream(Base64.getMimeDecoder().decode(body.toString())));
        // A body whose first four bytes are not the magic number is rejected before any other
        // field is read.
        if (reader.readInt() != MAGIC) {
            throw new FormatException(BEGIN);
        }
        reader.readInt();
        reader.readString();
        String encryptionAlgorithm = reader.readString();
        return new Record(getAlgorithm(), encryptionAlgorithm, headers, reader.readStringAsByteArray());
    }
}
