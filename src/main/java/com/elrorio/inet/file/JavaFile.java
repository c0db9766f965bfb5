/*
 * Adapts java.io.File to the JFile interface: each instance wraps one path, answers existence,
 * type, size, hidden, read-only and modification-time queries from it, and returns fixed null,
 * zero or false values for owner, group, permissions, ACLs, access and creation times and the
 * other attribute flags. The setters for owner, group, permissions, ACLs, archive and immutable do
 * nothing. The sync flag is the only attribute kept, and it is held in memory. Listing and
 * recursive deletion build new JavaFile instances from child paths, rename requires the
 * destination to be a JavaFile too, and random access goes through JavaRandomAccessFile.
 */
package com.elrorio.inet.file;

import com.elrorio.util.Preconditions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * JFile implementation for the Java virtualfilesystem.
 */
public class JavaFile implements JFile {

  private final File    file;

  /**
   * Only setSync writes this and only isSync reads it; nothing passes it on to the file on disk.
   */
  private boolean       sync;

public JavaFile(String absolutePath) {
    Preconditions.checkNotNull(absolutePath);
    file = new File(absolutePath);
  }

/**
 * The child is resolved against parent.getPath(), which is the parent's absolute path; a parent
 * that is not a JavaFile is rejected by checkArgument.
 */
public JavaFile(JFile parent, String name) {
    Preconditions.checkNotNull(parent);
    Preconditions.checkNotNull(name);
    Preconditions.checkArgument(parent instanceof JavaFile, "");
    file = new File(parent.getPath(), name);
  }

  public String getFilename() {
    return file.getName();
  }

  public String getPath() {
    return file.getAbsolutePath();
  }

  public JFile getParentFile() {
    // File.getParent returns null for a root path, so a root yields null rather than a JavaFile.
    return file.getParent() == null ? null : new JavaFile(file.getParent());
  }

  public JFileType getType() {
    // Directory is tested before regular file; a missing path or any non-normal file maps to
    // UNKNOWN.
    return file.isDirectory() ? JFileType.DIRECTORY : file.isFile() ? JFileType.REGULAR : JFileType.UNKNOWN;
  }

  public boolean isDirectory() {
    return file.isDirectory();
  }

  public long getFilesize() {
    return file.length();
  }

  public String getOwner() {
    return null;
  }

  public void setOwner(String owner) {
  }

  public String getGroup() {
    return null;
  }

  public void setGroup(String group) {
  }

  public JFilePermissions getPermissions() {
    return null;
  }

  public void setPermissions(JFilePermissions permissions) {
  }

  public long getAccessTime() {
    return 0;
  }

  public long getAccessTimeNsec() {
    return 0;
  }

  public long getCreationTime() {
    return 0;
  }

  public long getCreationTimeNsec() {
    return 0;
  }

  public long getModificationTime() {
    // File.lastModified gives milliseconds, or 0 if the file is missing; integer division keeps
    // whole seconds, so 1500 ms becomes 1, and the sub-second part is lost because
    // getModificationTimeNsec returns 0.
    return file.lastModified() / 1000;
  }

  public long getModificationTimeNsec() {
    return 0;
  }

  public JAcl[] getAcl() {
    return null;
  }

  public void setAcl(JAcl[] acls) {
  }

  public boolean isReadOnly() {
    // canWrite is also false for a missing path, so a nonexistent file reports read-only.
    return !file.canWrite();
  }

  public boolean isSystem() {
    return false;
  }

  public boolean isHidden() {
    return file.isHidden();
  }

  public boolean isCaseInsensitive() {
    return false;
  }

  public boolean isArchive() {
    return false;
  }

  public void setArchive(boolean archive) {
  }

  public boolean isEncrypted() {
    return false;
  }

  public boolean isCompressed() {
    return false;
  }

  public boolean isSparse() {
    return false;
  }

  public boolean isSparce() {
    return false;
  }

  public boolean isAppendOnly() {
    return false;
  }

  public boolean isImmutable() {
    return false;
  }

  public void setImmutable(boolean immutable) {
  }

  public boolean isSync() {
    return sync;
  }

  public void setSync(boolean sync) {
    this.sync = sync;
  }

  public boolean exists() {
    return file.exists();
  }

  public void createNewFile() throws IOException {
    // The boolean from createNewFile is ignored, so an already existing file raises no exception.
    file.createNewFile();
  }

  public void createNewDirectory() throws IOException {
    // mkdir creates only the last path element; it fails if a parent is missing or the directory
    // exists, and that becomes an IOException carrying the path.
    if (!file.mkdir()) {
      throw new IOException(file.getPath());
    }
  }

  public void createNewLink(JFile target) throws IOException {
    throw new IOException("");
  }

  public void renameTo(JFile dest) throws IOException {
    Preconditions.checkArgument(dest instanceof JavaFile, "");
    if (!file.renameTo(((JavaFile) dest).file)) {
      throw new IOException(file.getPath());
    }
  }

  public void delete() throws IOException {
    // File.delete fails on a non-empty directory, which is why deleteRecursive empties directories
    // first.
    if (!file.delete()) {
      throw new IOException(file.getPath());
    }
  }

  public void deleteRecursive() throws IOException {
    if (file.isDirectory()) {
      // Children are removed depth first: subdirectories recurse, other entries are deleted
      // directly; the first failing delete throws and stops the walk, and entries already removed
      // stay gone.
      JFile[] list = listFiles();
      for (int i = 0; i < list.length; i++) {
        if (list[i].isDirectory()) {
          list[i].deleteRecursive();
        } else {
          list[i].delete();
        }
      }
    }
    // Runs for a plain file and for the directory once it has been emptied.
    delete();
  }

  public JFile[] listFiles() throws IOException {
    return listFiles(new WildcardFileFilter(""));
  }

  public JFile[] listFiles(JFileFilter filter) throws IOException {
    Preconditions.checkNotNull(filter);
    // File.listFiles returns null when the path is not a directory or cannot be read, and that
    // case becomes an IOException.
    File[] listing = file.listFiles();
    if (listing == null) {
      throw new IOException("");
    }
    List<JFile> results = new ArrayList<JFile>();
    for (int i = 0; i < listing.length; i++) {
      String filename = listing[i].getName();
      // The filter sees only the bare child name, not its full path.
      if (filter.accepts(filename)) {
        results.add(new JavaFile(listing[i].getPath()));
      }
    }
    return results.toArray(new JFile[results.size()]);
  }

  public JFile getLinkTarget() throws IOException {
    throw new IOException("");
  }

  public JRandomAccessFile getRandomAccessFile(JFileOpenFlags flags, JAcl.Mask mask) throws IOException {
    return new JavaRandomAccessFile(this, flags, mask);
  }

  public JFileSystem getFileSystem() {
    return JavaFileSystem.getInstance();
  }

}
