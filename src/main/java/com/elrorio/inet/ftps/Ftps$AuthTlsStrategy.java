/*
 * Upgrades a plain control connection to a secured one and then logs in, using the login steps
 * inherited from Ftps$DefaultStrategy. It differs from the SSL variant only in which entry of
 * messages it uses. messages[1] is passed to authorize. The server is accepted when no
 * FtpsCertificateVerifier is set or when the verifier's authorized() returns true. After
 * acceptance the user, password and account steps run, then bufferSize, then protection level 'P'.
 * On refusal messages[0] is thrown. When the shared Ftps.toggle is true the branches change, and
 * the method ends in the throw.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;

/**
 * Strategy for TLS Authentication
 */
class Ftps$AuthTlsStrategy extends Ftps$DefaultStrategy {
    /**
     * Filled once by the static block. Unlike the SSL strategy, index 1 goes to authorize and
     * index 0 is the failure message.
     */
    private static final String[] messages;
    
    static {
        char[] chars = "".toCharArray();

        for (int i = 0; chars.length > i; ++i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0
                                           ? 11
                                           : i % 5 == 1
                                             ? 34
                                             : i % 5 == 2
                                               ? 21
                                               : i % 5 == 3
                                                 ? 21
                                                 : 19));
        }

        String first = new String(chars).intern();
        chars = "".toCharArray();

        for (int i = 0; chars.length > i; ++i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0
                                           ? 11
                                           : i % 5 == 1
                                             ? 34
                                             : i % 5 == 2
                                               ? 21
                                               : i % 5 == 3
                                                 ? 21
                                                 : 19));
        }

        String second = new String(chars).intern();
        messages = new String[]{ first, second };
    }

    Ftps$AuthTlsStrategy() {
    }

    @Override
    public void authenticate(FtpsClient ftpsClient, String user, String password, String account) throws FtpException {
        boolean toggle = Ftps.toggle;
        // Runs before any login data is sent, so the credentials go out only after authorize has
        // returned.
        ftpsClient.authorize(messages[1]);

        boolean trusted = true;
        FtpsCertificateVerifier verifier = ftpsClient.getFtpsCertificateVerifier();
        boolean authorized;

        // without a verifier the server certificate is accepted
        check: {
            if (!toggle) {
                if (verifier == null) {
                    authorized = trusted;

                    break check;
                }

                verifier = ftpsClient.getFtpsCertificateVerifier();
            }

            // Consulted only when a verifier is set. A false result leaves trusted false, so the
            // login is skipped and the exception is thrown.
            authorized = verifier.authorized();

            if (!toggle) {
                if (!authorized) {
                    trusted = false;
                }

                authorized = trusted;
            }
        }

        if (authorized) {
            // After login, bufferSize is called before protectionLevel('P'); both run only after a
            // successful login.
            super.authenticate(ftpsClient, user, password, account);
            ftpsClient.bufferSize();

            if (!toggle) {
                // the data channel must be private
                ftpsClient.protectionLevel('P');

                return;
            }
        }

        // Reached on rejection, and also whenever Ftps.toggle is true, because only the
        // toggle-false branch returns early.
        throw new FtpException(messages[0]);
    }
}
