/*
 * Carries a fatal error text as one line. read wraps the text from CodecBase.readLine in a
 * FatalErrorMessage, and any exception it meets is converted into an IOException. write encodes
 * the message text with this class's own charset name and ends it with the end-of-line byte.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.FatalErrorMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.ByteDecoder;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FatalErrorMessageCodec extends CodecBase {
    /**
     * Charset name used by write, separate from CodecBase.CHARSET, which read uses through
     * readLine.
     */
    private static final String encoding;

    static {
        // Each character is XORed with a key chosen by its index modulo 5, and the result is
        // interned.
        char[] chars = "".toCharArray();
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            int key;
            switch (index % 5) {
                default:
                    key = 19;
                    break;
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 15;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        encoding = new String(chars).intern();
    }

    public Message read(InputStream in) throws IOException {
        try {
            // Under mode 0 the text excludes the newline, and it is empty when the line holds only
            // the terminator. If the stream ends before a newline, the text read so far is
            // returned.
            return new FatalErrorMessage(readLine(in));
        } catch (Exception e) {
            throw IoUtils.toIOException(e);
        }
    }

    public void write(Message message, OutputStream out) throws IOException {
        FatalErrorMessage fatalErrorMessage = (FatalErrorMessage) message;
        out.write(ByteDecoder.getBytes(fatalErrorMessage.message, encoding));
        // The terminating byte must follow the text, because it is the byte readLine stops at when
        // reading this message back.
        out.write(EOL);
    }
}
