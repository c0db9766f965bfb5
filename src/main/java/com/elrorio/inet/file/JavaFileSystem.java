/*
 * Singleton JFileSystem whose getFile methods each build a new JavaFile, either from a path or
 * from a parent and a name.
 */
package com.elrorio.inet.file;

/**
 * JFileSystem implementation for the local file system.
 */
public class JavaFileSystem implements JFileSystem {

  private static final JavaFileSystem INSTANCE = new JavaFileSystem();

  public static JavaFileSystem getInstance() {
    return INSTANCE;
  }

  /**
   * Private, so INSTANCE stays the only instance.
   */
  private JavaFileSystem() {
  }

  public JFile getFile(String path) {
    return new JavaFile(path);
  }

  public JFile getFile(JFile root, String name) {
    return new JavaFile(root, name);
  }

}
