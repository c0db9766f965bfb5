package com.elrorio.inet.sftp;

/**
 * Thrown when an operation is performed on a file that does not exist.
 */
public class SftpFileNotFoundException extends SftpException {


    private String filename;

    private static final String defaultMessage = "".intern();


    /**
     * Constructs a new SftpFileNotFoundException over the named file.
     * @param filename The name of the file causing the error.
     */
    public SftpFileNotFoundException(String filename) {
        super(defaultMessage);
        this.filename = filename;
    }


    /**
     * Returns the file causing this exception.
     * @return The file causing this exception.
     */
    public String getFilename() {
        return filename;
    }
}
