/*
 * The base for transfer modes: it keeps the owning Ftps and an integer mode code returned by
 * getCode, while subclasses implement transmit to copy a stream and return the bytes sent.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;

import java.io.InputStream;
import java.io.OutputStream;

abstract class Ftps$TransferMode
  {
    private final int code;
    final Ftps ftps;

    Ftps$TransferMode( Ftps ftps, int code )
    {
      this.ftps     = ftps;
      this.code     = code;
    }

    public int getCode()
    {
      return this.code;
    }

    public abstract long transmit( InputStream in, OutputStream out, String source_name, int direction, long limit, long initialPos )
      throws FtpException;
  }
