/*
 * Logs in over an existing control connection and opens clients without encryption. The AUTH
 * strategies extend this class and reuse both methods.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Logger;

import javax.net.ssl.SSLContext;

/**
 * Default authentication strategy.
 */
class Ftps$DefaultStrategy implements Ftps$ConnectionStrategy {
    public void authenticate(FtpsClient ftpsClient, String user, String password, String account) throws FtpException {
        // A reply code above 300, such as 331, makes it send the password. A code such as 230
        // means the login is already complete, so the password is never sent.
        if (ftpsClient.userName(user).getCode() > 300) {
            ftpsClient.password(password);
        }

        // The account step depends only on account being non-null, not on the earlier replies.
        if (account != null) {
            ftpsClient.account(account);
        }
    }

    public FtpsClient createClient(Ftps ftps, ConnectionParameters connectionParameters, SSLContext sslContext, String[] cipherSuites, Logger logger) throws FtpException {
        // The SSL context and cipher suites are passed along even though the connection opens
        // plain, so subclasses that secure it later have them available.
        return FtpsClient.openPlain(ftps, connectionParameters, sslContext, cipherSuites, logger);
    }
}
