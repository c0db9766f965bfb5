package com.elrorio.inet.ftp;

import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;

/**
   * An FTP-secific implementation of the InputStream class. 
   * The sole purpose here is to allow for automatic disconnection of the
   * FTP object upon this stream's being closed. 
   */
  public class FtpInputStream extends InputStream {
    private InputStream inputStream;

    private boolean disconnectOnClose;

    private Ftp ftp = null;

    /**
     * Construct an FtpInputStream
     *
     * @param ftp an ftp object
     * @param autoConnect if true, the ftp will connect first.
     * @param disconnectOnClose boolean whether to disconnect once close is called
     * @param path the path of the file to use
     * @param offset the offset at which to start reading
     * @throws IOException
     * @throws FtpException
     */
    public FtpInputStream(
        Ftp ftp,
        boolean autoConnect,
        boolean disconnectOnClose,
        String path,
        long offset) throws IOException, FtpException {
      this.ftp = ftp;
      if (autoConnect) {
        this.ftp.connect();
      }
      inputStream = this.ftp.getInputStream(path, offset);
      this.disconnectOnClose = disconnectOnClose;
    }

    /** Reads the next byte of data from this FTP input stream.
     * @return the next byte of data, or <code>-1</code> if the end of the
     *             stream is reached.
     * @exception  IOException  if an I/O error occurs.
     */
    public int read() throws IOException {
      return inputStream.read();
    }

    /** Reads some number of bytes from the FTP input stream and stores them
     * into the buffer array <code>b</code>. The number of bytes
     * actually read is returned as an integer.
     *
     * @param      b   the buffer into which the data is read.
     * @return     the total number of bytes read into the buffer, or
     *             <code>-1</code> is there is no more data because the end of
     *             the stream has been reached.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.InputStream#read(byte[], int, int)
     */
    public int read(byte b[]) throws IOException {
      return inputStream.read(b);
    }

    /** Reads up to <code>len</code> bytes of data from the input stream into
     * an array of bytes. An attempt is made to read as many as
     * <code>len</code> bytes, but a smaller number may be read.
     * The number of bytes actually read is returned as an integer.
     *
     * @param      b     the buffer into which the data is read.
     * @param      off   the start offset in array <code>b</code>
     *                   at which the data is written.
     * @param      len   the maximum number of bytes to read.
     * @return     the total number of bytes read into the buffer, or
     *             <code>-1</code> if there is no more data because the end of
     *             the stream has been reached.
     * @exception  IOException  if an I/O error occurs.
     */
    public int read(byte b[], int off, int len) throws IOException {
      return inputStream.read(b, off, len);
    }

    /** Closes this input stream and releases any system resources associated
     * with the stream.
     */
    public void close() {
      IoUtils.closeQuietly(inputStream);
      if (disconnectOnClose) {
        ftp.disconnect();
      }
    }

    /** Returns the number of bytes that can be read from this input
     * stream without blocking.
     *
     * @return the number of bytes that can be read from the input stream
     *             without blocking.
     * @exception  IOException  if an I/O error occurs.
     */
    public synchronized int available() throws IOException {
      return inputStream.available();
    }

    /** Skips over and discards <code>n</code> bytes of data from the input
     * stream. The <code>skip</code> method may, for a variety of reasons, end
     * up skipping over some smaller number of bytes, possibly
     * <code>0</code>. The actual number of bytes skipped is returned.
     *
     * @param      n   the number of bytes to be skipped.
     * @return     the actual number of bytes skipped.
     * @exception  IOException  if an I/O error occurs.
     */
    public synchronized long skip(long n) throws IOException {
      return inputStream.skip(n);
    }
  }
