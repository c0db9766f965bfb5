/*
 * Connects the client end of a passive-mode data connection to the server's advertised host and
 * port, optionally through a proxy, and wraps it in TLS when useSsl is set. openConnection decides
 * whether the transfer command is sent before or after the connect. It reads the control reply
 * only when the command was actually sent. If connecting to the advertised host fails,
 * openDataSocket retries once on alternateHost and records that host on the control client through
 * FtpsClient.setPassiveHost.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

class FtpsClient$PassiveConnector implements FtpsClient$DataConnector
{

      public FtpsClient$PassiveConnector( FtpsClient client,
                                      FtpsClient parent,
                                    String host,
                                              String alternateHost,
                                              int port,
                                      int timeout,
                                      boolean useSSL,
                                              boolean connectBeforeCommand)
           {
             this.client = client;
             this.connectBeforeCommand = false;
             this.controlClient = parent;
               // Direct connection with no proxy. Send and receive buffer sizes are set later,
               // before each connect attempt in openDataSocket.
               parameters = new ConnectionParameters( host, port, timeout );
                   this.useSsl = useSSL;
                   this.alternateHost = alternateHost;
                      this.connectBeforeCommand = connectBeforeCommand;
           }

          public FtpsClient$PassiveConnector( FtpsClient client,
                                      FtpsClient parent,
                                    String host,
                                              String alternateHost,
                                              int port,
                                      int timeout,
                                      boolean useSSL,
                                    boolean connectBeforeCommand,
                                              String proxyHost,
                                              int proxyPort,
                                      String proxyAuthUsername,
                                              String proxyAuthPassword,
                                              String proxyAuthNtlmDomain)
           {
             this.client = client;
             this.connectBeforeCommand = false;
             this.controlClient = parent;
                      // The proxy settings apply only to the first connect attempt. The
                      // alternate-host retry in openDataSocket builds new parameters from host,
                      // port and timeout alone, so it connects directly.
                      parameters = new ConnectionParameters( host, port, timeout, proxyHost, proxyPort, proxyAuthUsername, proxyAuthPassword, proxyAuthNtlmDomain );
                   this.useSsl = useSSL;
                   this.alternateHost = alternateHost;
                       this.connectBeforeCommand = connectBeforeCommand;
           }

         public Socket openConnection(String command) throws FtpException
           {
              // Reading flowFlag once keeps every branch of this call consistent, even if the
              // static flag changes during the call.
              boolean flowFlag = Ftps.flowFlag;
              boolean sent = false;
               try
           {
                    if (!flowFlag)
                                       {
                                               // Normal order: the command is sent before
                                               // connecting. sent records that a reply must be read
                                               // in finally.
                                               if (!connectBeforeCommand)
                                               {
                                                          client.sendCommand(command);
                                                          sent = true;
                                               }
                                                }
                                      Socket socket = openDataSocket();
                    // With flowFlag false, this starting value is replaced by
                    // connectBeforeCommand. With flowFlag true, it stays useSsl and decides on its
                    // own whether the command goes after the connect.
                    boolean sendAfterConnect = useSsl;
                    if (!flowFlag)
                    {
                           if (useSsl)
                   {
                               // The handshake is started explicitly so TLS failures surface here
                               // as FtpException rather than on the first read. For example, with
                               // useSsl true and connectBeforeCommand true the order is: connect,
                               // wrap, handshake, configure, send command, read reply.
                               socket = FtpsClient.wrapSocket(client, socket, true);
                           ((SSLSocket)socket).startHandshake();
                             }
                   // Socket options are applied to the final socket, which is the TLS wrapper when
                   // useSsl is set.
                   FtpsClient.configureSocket(client, socket);
                           sendAfterConnect = connectBeforeCommand;
                    }
                    if (sendAfterConnect)
                    {
                           client.sendCommand(command);
                           sent = true;
                    }
                    return socket;
           }
               catch (Exception ex) {
                throw new FtpException(ex.getMessage(), ex);
               }
                finally
           {
                  // The reply is read only if the command went out, so a connect failure before
                  // sending never waits for a reply that will not come. On success the reply is
                  // read before the socket is returned.
                  if (sent)
                         client.readResponse();
           }
           }

          private Socket openDataSocket() throws FtpException
           {
                       try
           {
               // Buffer sizes come from the client on every call, so a change made between
               // transfers takes effect on the next connection.
               parameters.setSendBuffer(FtpsClient.getSendBufferSize(client));
                   parameters.setReceiveBuffer(FtpsClient.getReceiveBufferSize(client));
              return parameters.createSocket();
               }
                  catch (IOException e)
           {
                   String host = parameters.getHost();
                   if (!Ftps.flowFlag)
               {
                  // If the failing host is already the alternate, a retry would hit the same host,
                  // so the call fails at once.
                  if (host.equals(alternateHost)) {
                throw new FtpException(strings[1] +
                                       parameters.getHost(), e);
                    }
                 FtpsClient.getLogger(client).fine(strings[1] +
                                                     parameters.getHost() +
                                               strings[0] + alternateHost);
                  // Storing the alternate on the control client means later passive connections
                  // can use it directly.
                  FtpsClient.setPassiveHost(controlClient, alternateHost);
                 }
               try
           {
                 // parameters is replaced, so later calls on this connector also target
                 // alternateHost.
                 parameters = new ConnectionParameters(alternateHost,parameters.getPort(),
                                                               parameters.getConnectionTimeout());
                 parameters.setSendBuffer(FtpsClient.getSendBufferSize(client));
                      parameters.setReceiveBuffer(FtpsClient.getReceiveBufferSize(client));
                      return parameters.createSocket();
              }
                     catch (Exception ex) {
                     // The exception carries the retry's message but keeps the first IOException
                     // as its cause.
                     throw new FtpException(ex.getMessage(), e);
               }

           }
           }

       /**
        * There is nothing to release: the socket from openConnection is handed to the caller, and
        * this connector keeps no reference to it.
        */
       public void close()
           {
           }

         public void setConnectBeforeCommand(boolean connectBeforeCommand)
           {
                          // Takes effect on the next openConnection call.
                          this.connectBeforeCommand = connectBeforeCommand;
           }

        // decode the string table
        static
           {
              String table[] = new String[2];
              char chars[] = "".toCharArray();
              for (int i = 0; i < chars.length; i++)
            {
                  int key;
                  // The key repeats every five positions by i % 5, so position 7 uses the case 2
                  // key.
                  switch (i % 5)
                  {
                      case 0: key = 49; break;
                      case 1: key = 87; break;
                      case 2: key = 51; break;
                      case 3: key = 101; break;
                      default: key = 22; break;
                  }
                  chars[i] = (char) (chars[i] ^ key);
           }
              table[0] = new String(chars).intern();
              chars = "".toCharArray();
              for (int i = 0; i < chars.length; i++)
            {
                  int key;
                  switch (i % 5)
                  {
                      case 0: key = 49; break;
                      case 1: key = 87; break;
                      case 2: key = 51; break;
                      case 3: key = 101; break;
                      default: key = 22; break;
                  }
                  chars[i] = (char) (chars[i] ^ key);
         }
              table[1] = new String(chars).intern();
                strings = table;
           }

       final FtpsClient client;
           /**
            * Starts as the constructor argument and can be changed through
            * setConnectBeforeCommand.
            */
           private boolean connectBeforeCommand;
             /**
              * The control client that receives the alternate host after a failed connect.
              */
             private FtpsClient controlClient;
                private String alternateHost;
                private ConnectionParameters parameters;
                private final boolean useSsl;
            /**
             * Message texts for openDataSocket. Index 1 precedes the failing host, and index 0
             * precedes the alternate host in the log line.
             */
            private static final String strings[];
}
