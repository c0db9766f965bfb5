package com.elrorio.inet.file;

/**
 * A virtual file system: hands out the {@link JFile}s it holds.
 */
public interface JFileSystem {

  JFile getFile(String path);

  /**
   * name is resolved relative to root, not as a full path.
   */
  JFile getFile(JFile root, String name);

}
