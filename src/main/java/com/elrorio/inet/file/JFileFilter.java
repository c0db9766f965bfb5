package com.elrorio.inet.file;

/**
 * Selects files by name.
 */
public interface JFileFilter {

  /**
   * Two forms, so a caller can filter by file or by a bare name such as one from a listing.
   */
  boolean accepts(JFile f);

  boolean accepts(String f);

}
