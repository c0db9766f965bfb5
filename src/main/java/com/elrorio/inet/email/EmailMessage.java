package com.elrorio.inet.email;

import com.elrorio.inet.mime.Attachment;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.util.Preconditions;

/**
 * A MIME e-mail message that can carry attachments.
 */
public class EmailMessage extends MimeMessage {

    public EmailMessage() throws MimeException {
    }

    /**
     * Attaches the data as a part of its own. A body set before the first attachment becomes the first part.
     *
     * @param attachment the data to attach
     */
    public void addAttachment(Attachment attachment) throws MimeException {
        addAttachment(attachment, true);
    }

    /**
     * Attaches the data as a part of its own.
     *
     * @param attachment the data to attach
     * @param bodyAsPart whether a body set before the first attachment is moved into a first part, so that it
     *                   is not left before the first boundary
     */
    public void addAttachment(Attachment attachment, boolean bodyAsPart) throws MimeException {
        Preconditions.checkNotNull(attachment);
        // Locks the message so the empty-parts check and both adds act as one step against other
        // threads calling this method.
        synchronized (this) {
            // The body moves only while there are no parts yet and it is not empty. For example, a
            // text body set first becomes part one and the attachment part two.
            if (bodyAsPart && this.parts.isEmpty() && this.definedBody != null && this.definedBody.length > 0) {
                MimeMessage body = new MimeMessage();
                // The body part keeps the message's content type. With none set, the part's type
                // is left as MimeMessage makes it.
                if (getContentType() != null) {
                    body.setContentType(getContentType());
                }
                body.setBody(this.definedBody);
                // Cleared so the body is not written twice: once as a part and once before the
                // first boundary.
                this.definedBody = null;
                addPart(body);
            }
            MimeMessage part = new MimeMessage();
            // Each attachment gets a part of its own, with the attachment's content type.
            part.setContentType(attachment.getContentType());
            part.setBody(attachment.getData());
            addPart(part);
        }
    }
}
