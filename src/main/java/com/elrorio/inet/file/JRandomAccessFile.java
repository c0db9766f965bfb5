/*
 * Declares read, write and positioning calls on the content of a JFile opened through
 * getRandomAccessFile.
 */
package com.elrorio.inet.file;

import java.io.IOException;

/**
 * Random access to the content of a {@link JFile}.
 */
public interface JRandomAccessFile {

  JFile getFile();

  void close() throws IOException;

  long getFilePointer() throws IOException;

  void setFilePointer(long index) throws IOException;

  int read() throws IOException;

  int read(byte[] b) throws IOException;

  int read(byte[] b, int off, int len) throws IOException;

  void write(int b) throws IOException;

  void write(byte[] b) throws IOException;

  void write(byte[] b, int off, int len) throws IOException;

}
