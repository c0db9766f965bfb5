/*
 * Adapts an FtpBaseImplementation to the ClientProtocolInterpreter interface by forwarding
 * commands to it and returning server replies from it.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Preconditions;

final class FtpProtocolInterpreter implements ClientProtocolInterpreter {
  /**
   * The FTP Base Implementation used for connection and FTP command processing
   */
  private FtpBaseImplementation implementation;

  public FtpProtocolInterpreter(FtpBaseImplementation implementation) {
    Preconditions.checkNotNull(implementation);
    this.implementation = implementation;
  }

  public FtpBaseImplementation getImplementation() {
    return implementation;
  }

  public void sendCommand(String command) throws FtpException {
    implementation.sendCommand(command);
  }

  public String receiveReply() throws FtpException {
    // The reply is read from the server first, and only then is its text fetched with getResponse.
    implementation.readResponse();
    return implementation.getResponse();
  }

}
