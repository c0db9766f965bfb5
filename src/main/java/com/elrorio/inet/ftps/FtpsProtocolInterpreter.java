/*
 * Adapts an FtpsClient to ClientProtocolInterpreter by passing each command to the client's
 * control connection and returning each reply as text. A null client is rejected at construction.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.ClientProtocolInterpreter;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.Preconditions;

final class FtpsProtocolInterpreter implements ClientProtocolInterpreter
{

    public FtpsProtocolInterpreter( FtpsClient client)
    {
          Preconditions.checkNotNull(client);
           this.client = client;
    }

     public void sendCommand( String command) throws FtpException
     {
              client.sendCommand(command);
     }

    public String receiveReply() throws FtpException
  {
            // Reads one reply per call and converts the client's reply object to its string form.
            return client.readResponse().toString();
            }

     private FtpsClient client;
}
