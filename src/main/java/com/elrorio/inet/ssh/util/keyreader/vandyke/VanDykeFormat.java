/*
 * Turns a text-armoured key file into a KeyPair. restoreKeyPair(byte[], String) calls parseRecord,
 * which turns the bytes into text with charsetName and uses readLines to check and strip the
 * header and footer lines. parseHeaders then collects the leading name/value lines into a map, and
 * the remaining lines are base64-decoded and read field by field with DataReader into a Record.
 * Encrypted records are refused; otherwise the subclass's restoreKeyPair(Record) builds a
 * KeyPairSpec, and getAlgorithm supplies the algorithm name stored in the Record.
 */
package com.elrorio.inet.ssh.util.keyreader.vandyke;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.ssh.util.keyreader.sshcom.DataReader;
import com.elrorio.inet.util.Base64;
import com.elrorio.util.Preconditions;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class VanDykeFormat implements KeyPairFormat
{
    /**
     * Set once in the static block; the first line of the input must start with this text or
     * readLines rejects the input.
     */
    private static final String headerPrefix;
    /**
     * Set once in the static block; the last line of the input must start with this text.
     */
    private static final String footerPrefix;
    /**
     * parseHeaders uses this both as the separator between a header name and its value and as the
     * value stored when the separator is a line's last character.
     */
    private static final String empty = "";
    /**
     * Names the charset parseRecord uses to turn raw bytes into text; an unknown name throws there
     * and comes out as IllegalArgumentException.
     */
    private static final String charsetName;
    /**
     * One decoder per instance, used only by parseRecord to decode the joined body lines.
     */
    private final Base64 base64;
    /**
     * Copied into a local at the start of parseRecord, readLines, parseHeaders and equals; when
     * true, their loops stop after the first pass and equals skips its identity shortcut.
     */
    public static boolean debugMode;
    /**
     * Built in the static block; index 0 is used for malformed input, 1 for a missing header line
     * and 2 for an encrypted record.
     */
    private static final String[] messages;
    
    public VanDykeFormat() {
        this.base64 = new Base64();
    }
    
    /**
     * Both arguments must be non-null. Malformed data raises the IllegalArgumentException from
     * parseRecord, which is not caught here, so callers see that exception rather than a
     * FormatException.
     */
    public KeyPair restoreKeyPair(final byte[] data, final String passphrase) throws FormatException {
        Preconditions.checkNotNull(data);
        Preconditions.checkNotNull(passphrase);
        final Record record = this.parseRecord(data);
        try {
            // Encrypted records are refused with messages[2] before any key material is built.
            if (record.isEncrypted()) {
                throw new FormatException(VanDykeFormat.messages[2]);
            }
            // IOException and GeneralSecurityException from building the key are rewrapped as
            // FormatException with the same message.
            return this.restoreKeyPair(record).toKeyPair();
        }
        catch (IOException e) {
            throw new FormatException(e.getMessage());
        }
        catch (GeneralSecurityException e2) {
            throw new FormatException(e2.getMessage());
        }
    }
    
    /**
     * Given the parsed Record, returns the KeyPairSpec whose toKeyPair produces the result of the
     * public restoreKeyPair.
     */
    protected abstract KeyPairSpec restoreKeyPair(final Record record) throws IOException;
    
    /**
     * The name returned here is stored in every Record that parseRecord creates.
     */
    protected abstract String getAlgorithm();
    
    /**
     * Any exception during text decoding, the line checks or the field reads is replaced by
     * IllegalArgumentException carrying messages[0], so the messages[1] failure from readLines
     * also surfaces as messages[0].
     */
    private Record parseRecord(final byte[] data) {
        final boolean b = VanDykeFormat.debugMode;
        Preconditions.checkNotNull(data);
        try {
            String[] lines = this.readLines(new String(data, VanDykeFormat.charsetName));
            final HashMap headers = new HashMap();
            // n is the index of the first line without the separator, where the base64 body
            // begins.
            int n = this.parseHeaders(lines, headers);
            // everything after the headers is the base64 body
            StringBuffer sb = new StringBuffer();
            while (n < lines.length) {
                sb.append(lines[n]);
                ++n;
                if (b) {
                    break;
                }
            }
            // Body lines are joined with no separators before decoding, so the line breaks inside
            // the body do not change the decoded bytes.
            final byte[] decoded = this.base64.decode(sb.toString().toCharArray());
            final DataReader dataReader = new DataReader(new ByteArrayInputStream(decoded));
            // The leading int is read only to move past it; its value is not kept.
            dataReader.readInt();
            // Fields are read in this fixed order: public key, encryption algorithm name, private
            // key, check data; reading them in any other order would assign the wrong bytes to
            // each.
            final byte[] publicKeyData = dataReader.readStringAsByteArray();
            final String encryptionAlgorithm = dataReader.readString();
            final byte[] privateKeyData = dataReader.readStringAsByteArray();
            final byte[] checkData = dataReader.readStringAsByteArray();
            return new Record(this.getAlgorithm(), encryptionAlgorithm, headers, publicKeyData, privateKeyData, checkData);
        }
        catch (Exception e) {
            throw new IllegalArgumentException(VanDykeFormat.messages[0]);
        }
    }
    
    /**
     * Returns the lines between the header and the footer, with both removed. The header must be
     * the first line of the text and the footer the last.
     */
    private String[] readLines(final String text) throws IOException {
        final boolean b = VanDykeFormat.debugMode;
        final BufferedReader bufferedReader = new BufferedReader(new StringReader(text));
        final String line = bufferedReader.readLine();
        // A null first line, from text with no lines, fails the same check as a wrong prefix.
        boolean hasHeader = line != null && line.startsWith(VanDykeFormat.headerPrefix);
        if (!b) {
            if (hasHeader) {
                hasHeader = true;
            }
            else {
                hasHeader = false;
            }
        }
        Preconditions.checkArgument(hasHeader, VanDykeFormat.messages[1]);
        final List list = new ArrayList();
        String nextLine;
        // Collects every following line until readLine returns null, so the footer is the last
        // element when the loop ends; with no lines after the header, the removal below throws and
        // parseRecord reports messages[0].
        do {
            nextLine = bufferedReader.readLine();
            if (nextLine != null) {
                list.add(nextLine);
                if (b) {
                    break;
                }
                if (!b) {
                    continue;
                }
            }
            // the last line read must be the footer
            Preconditions.checkArgument(((String)list.remove(list.size() - 1)).startsWith(VanDykeFormat.footerPrefix), VanDykeFormat.messages[0]);
            break;
        } while (!b);
        return (String[])list.toArray(new String[list.size()]);
    }
    
    /**
     * Stores each leading line's trimmed name and trimmed value in headers, and a repeated name
     * overwrites the earlier value. An empty array, or one where every line has the separator,
     * makes the index run past the end and throw, which parseRecord turns into
     * IllegalArgumentException.
     */
    private int parseHeaders(final String[] lines, final Map headers) {
        final boolean b = VanDykeFormat.debugMode;
        int n = 0;
        int index = lines[n].indexOf(VanDykeFormat.empty);
        while (n < lines.length) {
            if (b || b) {
                return index;
            }
            if (index < 0) {
                break;
            }
            // For a line of length 10 with the separator at index 9, the test 9 < 9 fails, so the
            // value stored is the empty constant.
            headers.put(lines[n].substring(0, index).trim(), (index < lines[n].length() - 1) ? lines[n].substring(index + 1).trim() : VanDykeFormat.empty);
            index = lines[++n].indexOf(VanDykeFormat.empty);
            if (b) {
                break;
            }
        }
        return n;
    }
    
    /**
     * Objects are equal when they are the same object or have exactly the same runtime class, so
     * two separate instances of one subclass compare equal; null gives false.
     */
    @Override
    public boolean equals(Object o) {
        Object s = this;
        if (!VanDykeFormat.debugMode) {
            if (s == o) {
                return true;
            }
            s = o;
        }
        if (s == null) {
            return false;
        }
        return this.getClass().equals(o.getClass());
    }
    
    static {
        // Each constant is built by XORing its characters with a repeating five-value key, in this
        // order: headerPrefix, footerPrefix, charsetName, then the three messages.
        char[] charArray = "".toCharArray();
        for (int i = 0; i < charArray.length; ++i) {
            int key;
            switch (i % 5) {
                case 0: key = 15; break;
                case 1: key = 118; break;
                case 2: key = 78; break;
                case 3: key = 29; break;
                default: key = 114; break;
            }
            charArray[i] = (char)(charArray[i] ^ key);
        }
        headerPrefix = new String(charArray).intern();
        char[] charArray2 = "".toCharArray();
        for (int j = 0; j < charArray2.length; ++j) {
            int key;
            switch (j % 5) {
                case 0: key = 15; break;
                case 1: key = 118; break;
                case 2: key = 78; break;
                case 3: key = 29; break;
                default: key = 114; break;
            }
            charArray2[j] = (char)(charArray2[j] ^ key);
        }
        footerPrefix = new String(charArray2).intern();
        char[] charArray3 = "".toCharArray();
        for (int k = 0; k < charArray3.length; ++k) {
            int key;
            switch (k % 5) {
                case 0: key = 15; break;
                case 1: key = 118; break;
                case 2: key = 78; break;
                case 3: key = 29; break;
                default: key = 114; break;
            }
            charArray3[k] = (char)(charArray3[k] ^ key);
        }
        charsetName = new String(charArray3).intern();
        final String[] texts = new String[3];
        char[] charArray4 = "".toCharArray();
        for (int l = 0; l < charArray4.length; ++l) {
            int key;
            switch (l % 5) {
                case 0: key = 15; break;
                case 1: key = 118; break;
                case 2: key = 78; break;
                case 3: key = 29; break;
                default: key = 114; break;
            }
            charArray4[l] = (char)(charArray4[l] ^ key);
        }
        texts[0] = new String(charArray4).intern();
        char[] charArray5 = "".toCharArray();
        for (int n = 0; n < charArray5.length; ++n) {
            int key;
            switch (n % 5) {
                case 0: key = 15; break;
                case 1: key = 118; break;
                case 2: key = 78; break;
                case 3: key = 29; break;
                default: key = 114; break;
            }
            charArray5[n] = (char)(charArray5[n] ^ key);
        }
        texts[1] = new String(charArray5).intern();
        char[] charArray6 = "".toCharArray();
        for (int n2 = 0; n2 < charArray6.length; ++n2) {
            int key;
            switch (n2 % 5) {
                case 0: key = 15; break;
                case 1: key = 118; break;
                case 2: key = 78; break;
                case 3: key = 29; break;
                default: key = 114; break;
            }
            charArray6[n2] = (char)(charArray6[n2] ^ key);
        }
        texts[2] = new String(charArray6).intern();
        messages = texts;
    }
}
