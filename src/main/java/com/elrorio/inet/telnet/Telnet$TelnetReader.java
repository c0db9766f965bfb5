/*
 * Runs the receive loop of a Telnet connection. It reads the input one byte at a time, hands each
 * byte and the stream to a decoder chosen from the connection's character set, and passes the
 * resulting text to the Telnet through fireDataReceived. Multi-byte decoders read continuation
 * bytes from the same stream, so each loop pass starts after whatever the decoder consumed. Every
 * exit from run disconnects the Telnet.
 */
package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.InputStream;

public class Telnet$TelnetReader implements Runnable
{
    /**
     * Shared with the decoder on every call, so the reader and the decoder advance one stream
     * position.
     */
    InputStream input;
    /**
     * Chosen once in the constructor; every branch assigns it, so it is non-null once construction
     * finishes.
     */
    private Telnet$ByteDecoder decoder;
    final Telnet telnet;
    /**
     * Three charset names built in the static block; the first two select Telnet$UTF8Decoder and
     * the third selects Telnet$EUCKoreanDecoder.
     */
    private static final String[] strings;
    
    public Telnet$TelnetReader(final Telnet telnet, final InputStream input) {
        this.telnet = telnet;
        this.input = null;
        this.decoder = null;
        this.input = input;
        // Read only once, so a later change to the Telnet's character set does not switch the
        // decoder of an existing reader.
        String characterSet = telnet.getCharacterSet();
        if (characterSet == null) {
            this.decoder = new Telnet$DefaultDecoder(telnet);
            return;
        }
        // Trimming and lower-casing let a set name that differs only in case or surrounding spaces
        // still match.
        characterSet = characterSet.trim().toLowerCase();
        if (characterSet.equals(Telnet$TelnetReader.strings[0]) || characterSet.equals(Telnet$TelnetReader.strings[1])) {
            this.decoder = new Telnet$UTF8Decoder(telnet);
        }
        else if (characterSet.equals(Telnet$TelnetReader.strings[2])) {
            this.decoder = new Telnet$EUCKoreanDecoder(telnet);
        }
        else {
            this.decoder = new Telnet$DefaultDecoder(telnet);
        }
    }
    
    /**
     * The loop stops on end of stream (-1) or on a read of zero bytes; a nonzero Telnet.flag
     * limits it to a single pass.
     */
    public void run() {
        final int flag = Telnet.flag;
        final byte[] array = new byte[1];
        try {
            do {
                final int read = this.input.read(array);
                if (read == -1 || read == 0) {
                    break;
                }
                // Telnet$UTF8Decoder may read up to three more bytes and Telnet$EUCKoreanDecoder
                // one more before returning.
                this.telnet.fireDataReceived(this.decoder.getDecodedString(array, this.input));
            } while (flag == 0);
        }
        catch (IOException ex) {
            this.telnet.disconnect();
            return;
        }
        catch (Throwable t) {
            this.telnet.disconnect();
            throw t;
        }
        this.telnet.disconnect();
    }
    
    static {
        // The three names are built by XORing with a repeating five-value key and are stored by
        // index in the order the constructor compares them.
        final String[] texts = new String[3];
        final char[] charArray = "".toCharArray();
        for (int i = 0; i < charArray.length; ++i) {
            final char c = charArray[i];
            int n2;
            switch (i % 5) {
                case 0: {
                    n2 = 106;
                    break;
                }
                case 1: {
                    n2 = 126;
                    break;
                }
                case 2: {
                    n2 = 126;
                    break;
                }
                case 3: {
                    n2 = 105;
                    break;
                }
                default: {
                    n2 = 85;
                    break;
                }
            }
            charArray[i] = (char)(c ^ n2);
        }
        texts[0] = new String(charArray).intern();
        final char[] charArray2 = "".toCharArray();
        for (int j = 0; j < charArray2.length; ++j) {
            final char c2 = charArray2[j];
            int n5;
            switch (j % 5) {
                case 0: {
                    n5 = 106;
                    break;
                }
                case 1: {
                    n5 = 126;
                    break;
                }
                case 2: {
                    n5 = 126;
                    break;
                }
                case 3: {
                    n5 = 105;
                    break;
                }
                default: {
                    n5 = 85;
                    break;
                }
            }
            charArray2[j] = (char)(c2 ^ n5);
        }
        texts[1] = new String(charArray2).intern();
        final char[] charArray3 = "".toCharArray();
        for (int k = 0; k < charArray3.length; ++k) {
            final char c3 = charArray3[k];
            int n8;
            switch (k % 5) {
                case 0: {
                    n8 = 106;
                    break;
                }
                case 1: {
                    n8 = 126;
                    break;
                }
                case 2: {
                    n8 = 126;
                    break;
                }
                case 3: {
                    n8 = 105;
                    break;
                }
                default: {
                    n8 = 85;
                    break;
                }
            }
            charArray3[k] = (char)(c3 ^ n8);
        }
        texts[2] = new String(charArray3).intern();
        strings = texts;
    }
}
