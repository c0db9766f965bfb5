package com.elrorio.inet.ftps;

/**
 * Decides whether the server of an FTP/S connection is trusted once the
 * secure channel is established. Without a verifier the server certificate
 * is accepted.
 *
 * @see Ftps#setFtpsCertificateVerifier(FtpsCertificateVerifier)
 */
public interface FtpsCertificateVerifier {
    /**
     * @return <code>true</code> if the server may be trusted
     */
    boolean authorized();
}
