/*
 * Narrows SftpFile to SFTP 2 clients and parent files. All arguments are passed unchanged to the
 * SftpFile constructors, and the protected form also takes attributes already known.
 */
package com.elrorio.inet.sftp.v2;

import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;

/**
 * <p>
 * Represents a SFTP v2 File on a remote server.
 * </p>
 *
 */
public class SftpFile2 extends SftpFile {

    public SftpFile2(String path, SftpClient2 client) {
        super(path, client);
    }

    public SftpFile2(SftpFile2 parentFile, String path, SftpClient2 client) {
        super(parentFile, path, client);
    }

    protected SftpFile2(SftpFile2 parentFile, String path, SftpFileAttributes attrs, SftpClient2 client) {
        super(parentFile, path, attrs, client);
    }
}
