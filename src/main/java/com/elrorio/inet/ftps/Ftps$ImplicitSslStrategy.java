/*
 * An implicit-SSL connection strategy whose client is opened already protected through
 * FtpsClient.openProtected. authenticate first asks the client's certificate verifier, if one is
 * set, whether the certificate is authorized. If it is, login proceeds through the default
 * strategy, followed by bufferSize and protectionLevel('P'). If it is not, an FtpException with
 * failureMessage is thrown.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Logger;

import javax.net.ssl.SSLContext;

class Ftps$ImplicitSslStrategy extends Ftps$DefaultStrategy
  {
    private static final String failureMessage;

    @Override
    public void authenticate( FtpsClient client, String username, String password, String account )
      throws FtpException
    {
      // Stays true when no verifier is set, so login goes ahead without a certificate check.
      boolean authorized = true;
      FtpsCertificateVerifier verifier = client.getFtpsCertificateVerifier();
      if (verifier != null)
      {
        verifier = client.getFtpsCertificateVerifier();
        authorized = verifier.authorized();
      }

      if (authorized)
      {
        super.authenticate(client, username, password, account);
        // An FtpException from bufferSize or protectionLevel is ignored, so a completed login
        // still counts as success.
        try
        {
        //ensure that we have a PROT P - Private channel for upload/download
        client.bufferSize();
        client.protectionLevel('P');
        return;
        }
        catch (FtpException ignored) {
          return;
        }
      }
      throw new FtpException(failureMessage);
    }

    @Override
    public FtpsClient createClient( Ftps ftp, ConnectionParameters connectionParams, SSLContext sslContext, String[] cipherSuites, Logger logger )
      throws FtpException
    {
      return FtpsClient.openProtected(ftp, connectionParams, sslContext, cipherSuites, logger);
    }
    /**
     * Builds failureMessage by XOR-ing each character with a key chosen by index modulo 5.
     */
    static
    {
      char[] _ch   = "".toCharArray();
      int _cnt    = _ch.length;
      char[] _arr = _ch;
      int _ci     = 0;
      int i = 0;
  
      while ( (_cnt = _cnt) > _ci )
      {
        i = _ci++;
        char _tmp = _arr[i];
        int _i      = i % 5;
        char _tmp2;
        switch ( _i )
        {
          case 0:
            _tmp2 = 10;
            break;
          case 1:
            _tmp2 = 123;
            break;
          case 2:
            _tmp2 = 17;
            break;
          case 3:
            _tmp2 = 34;
            break;
          default:
            _tmp2 = 13;
        }
        _arr[i] = (char)(_tmp ^ _tmp2);
      }
  
      failureMessage = new String(_arr).intern();
    }
  
  }
