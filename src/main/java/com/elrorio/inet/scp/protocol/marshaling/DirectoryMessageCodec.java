/*
 * Reads and writes the directory header line, which carries a mode and a directory name. read
 * takes one line through CodecBase.readLine, splits it on spaces and builds a DirectoryMessage
 * from the tokens. write formats the mode and name into a header, encodes it and appends the
 * end-of-line byte. Any exception while reading is rethrown as an IOException.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.DirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.ByteDecoder;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DirectoryMessageCodec extends CodecBase {
    /**
     * Index 0 is the header format, with the mode in the first slot and the name in the second;
     * index 1 is the charset name used to encode the header.
     */
    private static final String[] messages;

    static {
        // Both entries are built alike: each character is XORed with a key chosen by its index
        // modulo 5, and the result is interned.
        String[] strings = new String[2];
        char[] chars = "".toCharArray();
        for (int index = 0; chars.length > index; index++) {
            int key;
            switch (index % 5) {
                default:
                    key = 122;
                    break;
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 14;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        strings[0] = new String(chars).intern();
        chars = "".toCharArray();
        for (int index = 0; chars.length > index; index++) {
            int key;
            switch (index % 5) {
                default:
                    key = 122;
                    break;
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 14;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        strings[1] = new String(chars).intern();
        messages = strings;
    }

    public Message read(InputStream in) throws IOException {
        try {
            // The first token becomes the mode and the third becomes the name; the second is
            // skipped. For the tokens A B C, the mode is A and the name is C. If split yields
            // fewer than three tokens, the index access throws, and the catch converts that to an
            // IOException.
            String[] tokens = ByteDecoder.split(readLine(in), SPACE, false);

            String directoryName = tokens[2], directoryMode = tokens[0];

            return new DirectoryMessage(directoryName, directoryMode);
        } catch (Exception e) {
            throw IoUtils.toIOException(e);
        }
    }

    public void write(Message message, OutputStream out) throws IOException {
        // The cast expects a DirectoryMessage; any other Message fails with ClassCastException,
        // not IOException.
        DirectoryMessage directoryMessage = (DirectoryMessage) message;

        String header = String.format(messages[0], directoryMessage.mode, directoryMessage.name);
        out.write(ByteDecoder.getBytes(header, messages[1]));
        // The terminator is written on its own as a single byte, the same byte that readLine stops
        // at.
        out.write(EOL);
    }
}
