/*
 * Represents a remote file for an SFTP v3 session and adds symbolic-link support on top of
 * SftpFile2. Both link operations go through the shared client field: getLinkTarget sends a
 * readlink request and wraps the returned text as a new SftpFile3, and createNewLink sends a
 * symlink request. All constructors accept only an SftpClient3, which the link methods rely on
 * when they cast the client.
 */
package com.elrorio.inet.sftp.v3;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v2.SftpFile2;
import com.elrorio.util.Preconditions;

/**
 * <p>
 * Represents a SFTP v3 File on a remote server. Adds a createNewLink method.
 * </p>
 *
 */
public class SftpFile3 extends SftpFile2 {

    public SftpFile3(String path, SftpClient3 client) {
        super(path, client);
    }

    public SftpFile3(SftpFile3 parentFile, String path, SftpClient3 client) {
        super(parentFile, path, client);
    }

    protected SftpFile3(SftpFile3 parentFile,  String path, SftpFileAttributes attrs, SftpClient3 client) {
        super(parentFile, path, attrs, client);
    }

    @Override
    public JFile getLinkTarget() throws SftpException {
        SftpClient3 v3client = (SftpClient3)client;
        String link = v3client.readLink(path);

        // The link text is passed to getFile unchanged, so a relative target stays relative and is
        // not resolved against this file's directory.
        return client.getFile(link);
    }

    /**
     * If something already exists at this path, the method returns early and sends no request.
     * Otherwise this path becomes the link and the argument becomes the target.
     */
    public void createNewLink(String targetFileName) throws SftpException {
        Preconditions.checkNotNull(targetFileName);
        if (!SftpClient3.skipChecks) {
            if (exists()) {
                return;
            }
            SftpClient3 v3client = (SftpClient3)client;
            v3client.symlink(path, targetFileName);
        }
        // This step is skipped when the early return for an existing file is taken.
        initAbsolutePath();
    }
}
