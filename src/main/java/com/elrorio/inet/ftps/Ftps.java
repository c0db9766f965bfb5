package com.elrorio.inet.ftps;

import com.elrorio.util.LicenseChecker;

/**
 * FTP/S client.
 */
public class Ftps {
    public static boolean toggle;
    public static boolean flowFlag;

    public Ftps() {
        // check for valid license
        // if not valid, throw exception
        LicenseChecker LC = new LicenseChecker();
        if (!LC.isLicenseValid())
            throw new RuntimeException(LC.getMessages());
    }

    FtpsClient.Settings getClientSettings() {
        return new FtpsClient.Settings();
    }
}
