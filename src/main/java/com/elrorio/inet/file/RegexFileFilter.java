/*
 * Accepts file names that match a regular expression, using a NameFilter built once by
 * RegexFilterFactory; a JFile is matched by its filename only.
 */
package com.elrorio.inet.file;

import com.elrorio.util.filter.NameFilter;
import com.elrorio.util.filter.RegexFilterFactory;

/**
 * Regular expression based JFileFilter implementation.
 */
public class RegexFileFilter implements JFileFilter {

  private final NameFilter matcher;

public RegexFileFilter(String regex) {
    try {
      matcher = new RegexFilterFactory().createFilter(regex);
    } catch (Exception e) {
      // Failures are rethrown unchecked with only the message; the original exception is not kept
      // as the cause.
      throw new RuntimeException(e.getMessage());
    }
  }

  public boolean accepts(JFile f) {
    return accepts(f.getFilename());
  }

  public synchronized boolean accepts(String f) {
    return matcher.accepts(f);
  }

}
