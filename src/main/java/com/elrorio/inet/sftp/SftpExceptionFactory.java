package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.packets.SshFxpStatus;

/**
 * Maps the status code of a failed request to the exception that names its cause.
 */
public final class SftpExceptionFactory {

    /**
     * These are the SFTP status codes for a missing file and for denied permission.
     */
    private static final int SSH_FX_NO_SUCH_FILE = 2;
    private static final int SSH_FX_PERMISSION_DENIED = 3;

    private SftpExceptionFactory() {
    }

    /**
     * @param e the failed request
     * @param filename the file the request was about
     * @return an SftpFileNotFoundException or SftpPermissionDeniedException for those status codes, else {@code e}
     */
    public static SftpException getException(RequestException e, String filename) {
        if (e.getResponse() instanceof SshFxpStatus) {
            // A response that is not a status packet, or that has any other code, leaves e
            // unchanged.
            switch (((SshFxpStatus) e.getResponse()).getCode()) {
                case SSH_FX_NO_SUCH_FILE:
                    return new SftpFileNotFoundException(filename);
                case SSH_FX_PERMISSION_DENIED:
                    return new SftpPermissionDeniedException(filename);
            }
        }
        return e;
    }
}
