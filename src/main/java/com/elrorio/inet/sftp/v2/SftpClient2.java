/*
 * Fixes the client at protocol version 2. The public constructor calls setupReader before
 * initProtocol. The protected one only passes its version on and calls neither.
 */
package com.elrorio.inet.sftp.v2;

import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.util.connection.Connection;

import java.io.IOException;

/**
 * <p>
 * SFTP 2 version of the client.
 * </p>
 *
 */
public class SftpClient2 extends SftpClient {

    public static final int VERSION = 2;

    protected SftpClient2(int version, Connection connection, SftpConfiguration cfg) throws IOException {
        super(version, connection, cfg);
    }

    public SftpClient2(Connection connection, SftpConfiguration cfg) throws IOException {
        super(VERSION, connection, cfg);
        setupReader();
        initProtocol();
    }
}
