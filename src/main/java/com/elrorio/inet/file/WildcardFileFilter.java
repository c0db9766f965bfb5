/*
 * Accepts file names that match a wildcard pattern, using one WildcardPattern built in the
 * constructor; a JFile is matched by its filename only.
 */
package com.elrorio.inet.file;

import com.elrorio.util.Preconditions;
import com.elrorio.util.WildcardPattern;

/**
 * Wildcard filter based JFileFilter implementation.
 */
public class WildcardFileFilter implements JFileFilter {

  private final WildcardPattern matcher;

public WildcardFileFilter(String wildcard) {
    Preconditions.checkNotNull(wildcard);
    matcher = new WildcardPattern(wildcard);
  }

  public boolean accepts(JFile f) {
    return accepts(f.getFilename());
  }

  /**
   * Synchronized, so calls sharing this filter use its single matcher one at a time.
   */
  public synchronized boolean accepts(String f) {
    return matcher.matches(f);
  }

}
