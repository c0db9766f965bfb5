/*
 * Splits connection setup into two steps. createClient opens the FtpsClient for an Ftps, and
 * authenticate logs that client in with the user's credentials.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Logger;

import javax.net.ssl.SSLContext;

/**
 * Strategy used for authentication
 */
public interface Ftps$ConnectionStrategy {
    void authenticate(FtpsClient client, String user, String password, String account) throws FtpException;

    FtpsClient createClient(Ftps ftps, ConnectionParameters parameters, SSLContext context, String[] cipherSuites, Logger logger) throws FtpException;
}
