/*
 * Picks text or binary copying for each transfer from the file name alone. transmit looks up the
 * name's content type in a fresh javax.activation MimetypesFileTypeMap and parses it into a
 * MimeType. It then compares the primary type with the primaryType constant. A match hands the
 * streams to a new Ftps$TextMode and anything else to a new Ftps$BinaryMode. A content type that
 * fails to parse also leads to binary.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;

import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

/**
 * Used to auto detect whether a transfer should be done in ascii or binary mode.
 */
class Ftps$AutoMode extends Ftps$TransferMode {

    /**
     * The primary MIME type that selects text mode. It is built once in the static block and
     * compared with String.equals.
     */
    private static final String primaryType;
    
    static {
        char[] chars = "".toCharArray();

        for (int i = 0; chars.length > i; ++i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0
                                           ? 124
                                           : i % 5 == 1
                                             ? 77
                                             : i % 5 == 2
                                               ? 25
                                               : i % 5 == 3
                                                 ? 18
                                                 : 64));
        }

        primaryType = new String(chars).intern();
    }

    private final Ftps ftps;

    public Ftps$AutoMode(Ftps ftps) {
        super(ftps, Ftps.AUTO);
        this.ftps = ftps;
    }

    @Override
    public long transmit(InputStream inputStream, OutputStream outputStream, String fileName, int direction, long total, long offset) throws FtpException {
        // The delegate is rebuilt on every call, so no mode state carries from one transfer to the
        // next. All arguments, including total and offset, pass through unchanged.
        return selectMode(fileName).transmit(inputStream, outputStream, fileName, direction, total, offset);
    }

    private Ftps$TransferMode selectMode(String fileName) {
        return (isTextFile(fileName)) ? new Ftps$TextMode(ftps) : new Ftps$BinaryMode(ftps);
    }

    private boolean isTextFile(String fileName) {
        // A new map is built on every call. Names the map does not recognise get its default
        // content type, which then goes through the same comparison.
        MimetypesFileTypeMap mimetypesFileTypeMap = new MimetypesFileTypeMap();
        String contentType = mimetypesFileTypeMap.getContentType(fileName);

        try {
            MimeType mimeType = new MimeType(contentType);
            String type = mimeType.getPrimaryType();
            return type.equals(primaryType);
        } catch (MimeTypeParseException ignored) {
            // An unparsable content type counts as not text, so the file is copied in binary mode.
            return false;
        }
    }
}
