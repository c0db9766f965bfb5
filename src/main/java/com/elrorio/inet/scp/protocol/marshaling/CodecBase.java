/*
 * Provides the common base for the message serializers in this package. It holds the end-of-line
 * character, a space separator and a charset name, and gives subclasses a line reader and an
 * end-of-stream test to use in their read methods. The static mode field is also read by
 * CommandFormat and CommandLineFormat, so one value switches the behaviour of all of them.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.ByteDecoder;
import com.elrorio.util.codec.Serializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class CodecBase implements Serializer<Message> {
    protected static final char EOL;
    // Global switch; any value other than 0 selects the alternative code paths.
    public static int mode;
    protected static final String CHARSET;
    protected static final String SPACE;

    static {
        EOL = '\n';
        SPACE = " ";
        // XOR-masked string, unmasked with a five byte key
        char[] chars = "".toCharArray();
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            int key;
            // Index positions 0 to 3 of each group of five take their own keys, and position 4
            // falls to the default of 127; each character is XORed with its key and the result is
            // interned.
            switch (index % 5) {
                default:
                    key = 127;
                    break;
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 20;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        CHARSET = new String(chars).intern();
    }

    /**
     * Collects bytes until the end-of-line byte or end of stream; the newline itself is consumed
     * but not kept. The collected bytes are then decoded with CHARSET. Under mode 0 this reads a
     * whole line: the bytes 'D', '0', '\n' give the two bytes D and 0 to decode and leave the
     * stream just after the newline. Under any other mode the loop stops after the first stored
     * byte.
     */
    protected String readLine(InputStream in) throws IOException {
        int runs = mode;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int next;
        while (!eof(next = in.read())) {
            if (next == EOL) break; else buffer.write(next);
            if (runs != 0) break;
        }
        return ByteDecoder.decode(buffer.toByteArray(), CHARSET);
    }

    /**
     * Under mode 0 only -1 counts as end of stream. Otherwise the low bit of the token decides, so
     * an odd byte such as 0x41 also ends reading.
     */
    protected boolean eof(int token) {
        int result = token;
        if (mode == 0) {
            result = token == -1 ? 1 : 0;
        }
        return (result & 1) != 0;
    }
}
