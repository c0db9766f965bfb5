/*
 * Builds an email message with a plain-text body, an HTML body and inline resources, each resource
 * read from a URL or a file and registered under a content ID. The setters and embed only record
 * values; getMessage assembles the parts on its first call and clears buildPending, so edits made
 * after that call do not change the output. Within getMessage, the text and HTML parts go into a
 * separate container message, each embedded resource is added directly to this message, and the
 * container is added last. The superclass then serializes the result.
 */
package com.elrorio.inet.email;

import com.elrorio.inet.mime.Attachment;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.activation.MimetypesFileTypeMap;

public class HtmlEmailMessage extends EmailMessage {
    /**
     * Keys are content ID strings and values are URL or File objects; re-embedding under the same
     * ID replaces the earlier entry, and Hashtable enumeration order is not insertion order.
     */
    private Hashtable embeddedParts = new Hashtable();
    /**
     * Both bodies start empty, so getMessage still builds a text part and an HTML part when a
     * setter was never called.
     */
    private String textBody = "";
    private String htmlBody = "";
    private boolean buildPending = true;
    /**
     * These constants are assigned once in the static initializer at the end of the class.
     */
    private static final String PART_HEADER_VALUE;
    private static final String CONTAINER_CONTENT_TYPE;
    private static final String HTML_CONTENT_TYPE;
    private static final String TEXT_CONTENT_TYPE;
    private static final String PART_HEADER_NAME;
    private static final String DEFAULT_CONTENT_TYPE;
    private static final String EMBED_ID_HEADER;
    private static final String BODY_ENCODING;

    public HtmlEmailMessage() throws MimeException {
    }

    @Override
    public void addAttachment(Attachment attachment) throws MimeException {
        super.addAttachment(attachment, false);
    }

    public void setTextBody(String textBody) {
        this.textBody = textBody;
    }

    public void setHtmlBody(String htmlBody) {
        this.htmlBody = htmlBody;
    }

    public void setHtmlBody(File file) throws IOException {
        // The String constructor decodes the bytes with the platform default charset, which may
        // differ from the charset the body is later sent in.
        this.htmlBody = new String(this.readFileBytes(file));
    }

    public void setTextBody(File file) throws IOException {
        this.textBody = new String(this.readFileBytes(file));
    }

    public void embed(URL url, String contentID) {
        this.embeddedParts.put(contentID, url);
    }

    public void embed(File file, String contentID) {
        this.embeddedParts.put(contentID, file);
    }

    @Override
    public byte[] getMessage() throws MimeException {
        boolean flag = EmailAddress.A;
        // Assembly happens only on the first successful call; later calls just reserialize the
        // parts already added.
        if (this.buildPending) {
            MimeMessage container = new MimeMessage();
            container.setContentType(CONTAINER_CONTENT_TYPE);

            try {
                MimeMessage textPart = new MimeMessage();
                textPart.setContentType(TEXT_CONTENT_TYPE);
                textPart.addHeader(new MimeHeader(PART_HEADER_NAME, PART_HEADER_VALUE));
                textPart.setBody(this.textBody, BODY_ENCODING);
                container.addPart(textPart);
            } catch (Exception e) {
                // A failure here is printed and skipped, so the message is still produced without
                // the text part.
                System.out.println(e);
            }

            try {
                MimeMessage htmlPart = new MimeMessage();
                htmlPart.setContentType(HTML_CONTENT_TYPE);
                htmlPart.addHeader(new MimeHeader(PART_HEADER_NAME, PART_HEADER_VALUE));
                htmlPart.setBody(this.htmlBody, BODY_ENCODING);
                container.addPart(htmlPart);
            } catch (Exception e) {
                System.out.println(e);
            }

            // Any failure while reading a resource is rethrown as a MimeException; the container
            // is then not added and buildPending stays true.
            try {
                Enumeration keys = this.embeddedParts.keys();

                while (!flag && keys.hasMoreElements()) {
                    String contentID = (String) keys.nextElement();
                    String contentType = "";
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    InputStream in = null;
                    Object o = this.embeddedParts.get(contentID);
                    if (flag) {
                        break;
                    }

                    if (o instanceof URL) {
                        URL u = (URL) this.embeddedParts.get(contentID);
                        URLConnection connection = u.openConnection();
                        // For URLs the type comes from the connection; for files it is guessed
                        // from the file name alone.
                        contentType = connection.getContentType();
                        in = connection.getInputStream();
                    } else {
                        File file = (File) this.embeddedParts.get(contentID);
                        in = new FileInputStream(file);
                        MimetypesFileTypeMap types = new MimetypesFileTypeMap();
                        contentType = types.getContentType(file.getName());
                    }

                    try {
                        while (!flag) {
                            int c1;
                            // Copies the stream one byte at a time into memory until read returns
                            // -1.
                            if ((c1 = in.read()) == -1) {
                                break;
                            }

                            data.write(c1);
                            if (flag) {
                                break;
                            }
                        }
                    } finally {
                        // Closing in finally frees the stream even when a read fails.
                        IoUtils.closeQuietly(in);
                    }

                    MimeMessage part = new MimeMessage();
                    if (!flag) {
                        // URLConnection.getContentType can return null, so a fixed default type is
                        // used instead.
                        if (contentType == null) {
                            contentType = DEFAULT_CONTENT_TYPE;
                        }

                        part.setContentType(contentType);
                        part.addHeader(EMBED_ID_HEADER, "" + contentID + "");
                    }

                    part.addHeader(new MimeHeader(PART_HEADER_NAME, PART_HEADER_VALUE));
                    part.setBody(data.toByteArray());
                    // Each resource becomes a sibling of the text/HTML container instead of a
                    // child of it.
                    super.addPart(part);
                    if (flag) {
                        break;
                    }
                }
            } catch (Exception e) {
                throw new MimeException(e.getMessage(), e);
            }

            // Added after the embedded parts, so the container is the last part of the message.
            super.addPart(container);
            this.buildPending = false;
        }

        return super.getMessage();
    }

    /**
     * Reads the whole file into memory one byte at a time and closes the stream whatever the
     * outcome.
     */
    private byte[] readFileBytes(File file) throws IOException {
        boolean flag = EmailAddress.A;
        FileInputStream is = null;

        byte[] bytes;
        try {
            is = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            int c;
            do {
                if (flag) {
                    return out.toByteArray();
                }

                if ((c = is.read()) == -1) {
                    break;
                }

                out.write(c);
            } while (!flag);

            bytes = out.toByteArray();
        } finally {
            IoUtils.closeQuietly(is);
        }

        return bytes;
    }

    // XOR mask applied to the character at the given position of an encoded string
    private static int mask(int index) {
        // The mask repeats every five positions; for example, index 7 gives 7 % 5 = 2 and
        // therefore 87.
        switch (index % 5) {
            case 0:
                return 14;
            case 1:
                return 125;
            case 2:
                return 87;
            case 3:
                return 1;
            default:
                return 62;
        }
    }

    static {
        // Each constant is built by XORing every character of its array with mask(position) and
        // then interning the resulting string.
        char[] c1 = "".toCharArray();

        for (int index = 0; index < c1.length; ++index) {
            c1[index] = (char) (c1[index] ^ mask(index));
        }

        PART_HEADER_VALUE = (new String(c1)).intern();
        c1 = "".toCharArray();

        for (int count = 0; count < c1.length; ++count) {
            c1[count] = (char) (c1[count] ^ mask(count));
        }

        CONTAINER_CONTENT_TYPE = (new String(c1)).intern();
        c1 = "".toCharArray();

        for (int character = 0; character < c1.length; ++character) {
            c1[character] = (char) (c1[character] ^ mask(character));
        }

        HTML_CONTENT_TYPE = (new String(c1)).intern();
        c1 = "".toCharArray();

        for (int sequence = 0; sequence < c1.length; ++sequence) {
            c1[sequence] = (char) (c1[sequence] ^ mask(sequence));
        }

        TEXT_CONTENT_TYPE = (new String(c1)).intern();
        c1 = "".toCharArray();

        for (int digit = 0; digit < c1.length; ++digit) {
            c1[digit] = (char) (c1[digit] ^ mask(digit));
        }

        PART_HEADER_NAME = (new String(c1)).intern();
        c1 = "".toCharArray();

        for (int end = 0; end < c1.length; ++end) {
            c1[end] = (char) (c1[end] ^ mask(end));
        }

        DEFAULT_CONTENT_TYPE = (new String(c1)).intern();
        c1 = "".toCharArray();

        for (int value = 0; value < c1.length; ++value) {
            c1[value] = (char) (c1[value] ^ mask(value));
        }

        EMBED_ID_HEADER = (new String(c1)).intern();
        c1 = "".toCharArray();

        for (int position = 0; position < c1.length; ++position) {
            c1[position] = (char) (c1[position] ^ mask(position));
        }

        BODY_ENCODING = (new String(c1)).intern();
    }
}
