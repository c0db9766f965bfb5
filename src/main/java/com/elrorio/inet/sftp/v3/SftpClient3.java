package com.elrorio.inet.sftp.v3;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.RequestException;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.v2.SftpClient2;
import com.elrorio.inet.sftp.v3.packets.SshFxpReadlink;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.sftp.v3.packets.SshFxpSymlink;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Preconditions;

import java.io.IOException;

/**
 * <p>
 * SFTP 3 version of the client.
 * </p>
 *
 */
public class SftpClient3 extends SftpClient2 {

    public static final int VERSION = 3;

    // When set, the response type checks are skipped.
    public static boolean skipChecks;

    protected SftpClient3(int version, Connection connection, SftpConfiguration cfg) throws IOException {
        super(version, connection, cfg);
    }

    public SftpClient3(Connection connection, SftpConfiguration cfg) throws IOException {
        super(VERSION, connection, cfg);
        setupReader();
        initProtocol();
    }

    @Override
    protected void setupReader() {
        super.setupReader();
        this.registerPacket(SshFxpStatus2.TYPE, SshFxpStatus2.class);
    }

    /**
     * Get the specified file as JFile.
     *
     * @param path The path of the file.
     *
     * @return The file with specified path.
     */
    @Override
    public JFile getFile(String path) {
        Preconditions.checkNotNull(path);
        return new SftpFile3(path, this);
    }

    /**
     * Get the specified file as JFile using the parentFile.
     *
     * @param parentFile Parent file object to be used.
     * @param path The path of the file to get.
     *
     * @return The file with specified path using parent file.
     */
    @Override
    public JFile getFile(JFile parentFile, String path) {
        Preconditions.checkNotNull(parentFile);
        Preconditions.checkNotNull(path);
        Preconditions.checkArgument(parentFile instanceof SftpFile3, "");
        return new SftpFile3((SftpFile3)parentFile, path, this);
    }

    @Override
    public JFile getFile(JFile parentFile, String path, SftpFileAttributes attrs) {
        boolean skip = skipChecks;
        Preconditions.checkNotNull(parentFile);
        Preconditions.checkNotNull(path);
        Preconditions.checkArgument(parentFile instanceof SftpFile3, "");
        SftpFile3 file = new SftpFile3((SftpFile3)parentFile, path, attrs, this);
        if (Preconditions.flag) {
            skipChecks = !skip;
        }
        return file;
    }

    /**
     * Retrieves the given symbolic link.
     * @param linkPath The given link name.
     * @return The symbolic link.
     * @throws SftpException In case the protocol error occures.
     */
    public String readLink(String linkPath) throws SftpException {
        boolean skip = skipChecks;
        SshFxpReadlink request = new SshFxpReadlink(linkPath);

        SftpPacket response = sendRequest(request);

        assertNoError(request, response);
        if (!skip && !(response instanceof SshFxpName)) {
            throw new RequestException("", request, response);
        }

        SshFxpName packet = (SshFxpName)response;
        SftpName[] names = packet.getNames();
        if (!skip && names.length == 0) {
            throw new RequestException("", request, response);
        }

        String link = names[0].getFileName(getCharset());
        if (skip) {
            Preconditions.flag = !Preconditions.flag;
        }
        return link;
    }

    /**
     * Creates a symbolic link with given name.
     * @param linkName The name of the link to be created.
     * @param targetFileName the name of the target.
     * @throws SftpException in case of any SFTP protocol error.
     */
    public void symlink(String linkName, String targetFileName) throws SftpException {
        SshFxpSymlink request = new SshFxpSymlink(linkName, targetFileName);

        sendStatusRequest(request);
    }

    @Override
    protected void assertNoError(SftpPacket request, SftpPacket response) throws RequestException {
        if (!skipChecks && !(response instanceof SshFxpStatus2)) {
            return;
        }

        SshFxpStatus2 status = (SshFxpStatus2) response;

        throw new RequestException(status.getMessage(), request, response);
    }

    @Override
    protected void assertStatusOK(SftpPacket request, SftpPacket response) throws RequestException {
        if (!skipChecks && !(response instanceof SshFxpStatus2)) {
            throw new RequestException("", request, response);
        }

        SshFxpStatus2 status = (SshFxpStatus2)response;

        if (status.getCode() != 0) {
            throw new RequestException(status.getMessage(), request, response);
        }
    }
}
