package com.elrorio.inet.sftp;

/**
 * Thrown to indicate that the caller does not have permission to access the
 * specified resource.
 */
public class SftpPermissionDeniedException extends SftpException {


    private String resource;

    private static final String messagePrefix = "".intern();


    /**
     * Creates a new SftpPermissionDeniedException for the named resource.
     * @param resource The name of the resource.
     */
    public SftpPermissionDeniedException(String resource) {
        super(messagePrefix + resource);
        this.resource = resource;
    }


    /**
     * Returns the name of the resource.
     * @return The name of the resource.
     */
    public String getResource() {
        return resource;
    }
}
