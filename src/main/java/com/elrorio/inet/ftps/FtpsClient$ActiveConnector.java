/*
 * Opens a local listening socket for an active-mode data connection, plain or TLS, bound to a port
 * within the requested range. The constructor binds the socket and sets its accept timeout from
 * the client's settings. openConnection sends the transfer command, waits for the server to
 * connect back, and then reads the server's reply. close releases the listener. In TLS mode the
 * server socket is switched to client mode, so each accepted connection runs the client side of
 * the handshake.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ServerSocketUtil;

import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

class FtpsClient$ActiveConnector implements FtpsClient$DataConnector
{

         public FtpsClient$ActiveConnector(FtpsClient client, int minPort, int maxPort, boolean secure,
                                      SSLContext sslContext) throws FtpException
           {
             this.client = client;
             try
           {
                          // The plain branch uses the default socket factory. The secure branch
                          // builds the socket from sslContext's server socket factory, so the
                          // given context supplies the certificates and protocols.
                          if (!secure)
               serverSocket = ServerSocketUtil.createServerSocket( minPort , maxPort );
             else
               {
               serverSocket = ServerSocketUtil.createServerSocket(sslContext.getServerSocketFactory(), minPort, maxPort);
               ((SSLServerSocket)serverSocket).setUseClientMode(true);
               }
                // Without this timeout, accept() in openConnection would block forever if the
                // server never connects. Any failure during creation or setup is rethrown as
                // FtpException carrying the original as its cause.
                applySoTimeout();
           }
                 catch(Exception ex)
           {
             throw new FtpException(ex.getMessage(), ex);
           }
           }

          private void applySoTimeout() throws FtpException
           {
              try
                   {
                      serverSocket.setSoTimeout( FtpsClient.getSettings(client).getTimeout() ) ;
                    }
                 catch(Exception ex)
                    {
                      throw new FtpException( ex.getMessage(), ex ) ;
                  }
           }

         public Socket openConnection( String command) throws FtpException
           {
             // The command goes first because the server only connects back after it receives the
             // transfer command.
             client.sendCommand( command ) ;
                  try
           {
               Socket socket = serverSocket.accept() ;
               // The handshake is started only when flowFlag is false and the accepted socket is
               // an SSLSocket, so TLS errors surface here as FtpException.
               if( !Ftps.flowFlag )
               {
                if(socket instanceof SSLSocket)
                           ((SSLSocket)socket).startHandshake() ;
               }
               return socket ;
           }
                catch(Exception ex)
           {
                  throw new FtpException( ex.getMessage(), ex ) ;
           }
               finally
           {
                  // The reply is read in finally, so it is consumed even when accept or the
                  // handshake fails. This keeps the control channel in step for the next command.
                  client.readResponse() ;
           }
           }

      public int getLocalPort()
           {
                  // Returns the port actually bound, which can be any value between minPort and
                  // maxPort.
                  return serverSocket.getLocalPort() ;
           }

        public void close()
           {
                         try
              {
                                 // Errors while closing are swallowed, so close never throws.
                                 serverSocket.close() ;
                       }
                  catch( Exception ignored )
              {
              }
           }

      final FtpsClient client;
           private final ServerSocket serverSocket;
}
