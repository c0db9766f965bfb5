/*
 * Declares what a file system backend offers for one file or directory: reading and writing
 * metadata, creating, linking, renaming, deleting, listing and opening for random access. Most
 * calls declare IOException. JavaFileSystem hands out local instances, and JFileOutputStream
 * writes through getRandomAccessFile.
 */
package com.elrorio.inet.file;

import java.io.IOException;

/**
 * A file or directory of a virtual file system.
 */
public interface JFile {

  String getFilename();

  String getPath();

  JFile getParentFile();

  JFileType getType() throws IOException;

  boolean isDirectory() throws IOException;

  long getFilesize() throws IOException;

  String getOwner() throws IOException;

  void setOwner(String owner) throws IOException;

  String getGroup() throws IOException;

  void setGroup(String group) throws IOException;

  /**
   * The mode packs the type and the rights; JFilePermissions.toString renders it in the form
   * drwxr-xr-x.
   */
  JFilePermissions getPermissions() throws IOException;

  void setPermissions(JFilePermissions permissions) throws IOException;

  long getAccessTime() throws IOException;

  long getAccessTimeNsec() throws IOException;

  long getCreationTime() throws IOException;

  long getCreationTimeNsec() throws IOException;

  long getModificationTime() throws IOException;

  long getModificationTimeNsec() throws IOException;

  JAcl[] getAcl() throws IOException;

  void setAcl(JAcl[] acls) throws IOException;

  boolean isReadOnly() throws IOException;

  boolean isSystem() throws IOException;

  boolean isHidden() throws IOException;

  boolean isCaseInsensitive() throws IOException;

  boolean isArchive() throws IOException;

  void setArchive(boolean archive) throws IOException;

  boolean isEncrypted() throws IOException;

  boolean isCompressed() throws IOException;

  boolean isSparse() throws IOException;

  boolean isAppendOnly() throws IOException;

  boolean isImmutable() throws IOException;

  void setImmutable(boolean immutable) throws IOException;

  boolean isSync() throws IOException;

  void setSync(boolean sync) throws IOException;

  boolean exists() throws IOException;

  void createNewFile() throws IOException;

  void createNewDirectory() throws IOException;

  void createNewLink(JFile target) throws IOException;

  void renameTo(JFile dest) throws IOException;

  void delete() throws IOException;

  /**
   * Deletes this file, or this directory with everything below it.
   */
  void deleteRecursive() throws IOException;

  JFile[] listFiles() throws IOException;

  /**
   * The filter is a JFileFilter, which can judge an entry either by JFile or by name.
   */
  JFile[] listFiles(JFileFilter filter) throws IOException;

  JFile getLinkTarget() throws IOException;

  /**
   * The flags select the disposition and the append bit, and the mask selects the rights
   * requested; JFileOutputStream passes CREATE_TRUNCATE with WRITE_DATA.
   */
  JRandomAccessFile getRandomAccessFile(JFileOpenFlags flags, JAcl.Mask mask) throws IOException;

  /**
   * Links each file back to the JFileSystem that can resolve further paths next to it.
   */
  JFileSystem getFileSystem();

}
