/*
 * Handles the end-of-directory marker, which on the wire is only a single end-of-line byte. read
 * consumes exactly one byte and throws an IOException unless that byte is the newline. write emits
 * that byte whatever the message holds.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.EndDirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.codec.standard.ByteSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EndDirectoryMessageCodec extends CodecBase {
    private static final String errorMessage;

    static {
        // Each character is XORed with a key picked by its index modulo 5, the same scheme the
        // other codecs use for their texts.
        char[] chars = "".toCharArray();
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            int key;
            switch (index % 5) {
                default:
                    key = 100;
                    break;
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 13;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        errorMessage = new String(chars).intern();
    }

    public Message read(InputStream in) throws IOException {
        // Masking with 0xff keeps the value in the range 0 to 255, so it compares directly with
        // the newline's code of 10.
        int next = ByteSerializer.readByte(in) & 0xff;

        if (next != EOL) throw new IOException(errorMessage);


        return new EndDirectoryMessage();
    }

    /**
     * The message is not examined, so every Message instance produces the same single byte.
     */
    public void write(Message message, OutputStream out) throws IOException {
        out.write(EOL);
    }
}
