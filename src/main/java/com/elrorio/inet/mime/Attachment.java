package com.elrorio.inet.mime;

import com.elrorio.util.Preconditions;

import java.io.Serializable;

/**
 * Data to attach to a message as a part of its own, with its content type.
 */
public class Attachment implements Serializable {

    private final String contentType;
    private final byte[] data;

    /**
     * A null content type or data is rejected; the array is kept as given, so later changes by the
     * caller show through getData().
     */
    public Attachment(String contentType, byte[] data) {
        Preconditions.checkNotNull(contentType);
        Preconditions.checkNotNull(data);
        this.contentType = contentType;
        this.data = data;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getData() {
        return data;
    }
}
