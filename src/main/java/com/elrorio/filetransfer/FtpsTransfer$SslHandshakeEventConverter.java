package com.elrorio.filetransfer;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

/**
 * Passes the completed SSL handshakes of an {@link com.elrorio.inet.ftps.Ftps}
 * connection on to the listeners of its {@link FtpsTransfer}.
 */
class FtpsTransfer$SslHandshakeEventConverter implements HandshakeCompletedListener {
    private final FtpsTransfer transfer;

    FtpsTransfer$SslHandshakeEventConverter(FtpsTransfer transfer) {
        this.transfer = transfer;
    }

    /**
     * JSSE may call this on a thread of its own, so transfer listeners can get this event off the
     * caller's thread.
     */
    public void handshakeCompleted(HandshakeCompletedEvent event) {
        transfer.raiseEvent(new FileTransferSslHandshakeEvent(transfer, event));
    }
}
