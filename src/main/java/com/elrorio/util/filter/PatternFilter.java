/*
 * Name filter backed by a compiled regex. matches() requires the whole name to match, so the
 * pattern a.c accepts abc but not xabcx.
 */
package com.elrorio.util.filter;

import java.util.regex.Pattern;

public class PatternFilter implements NameFilter {

    private final Pattern pattern;
    private static final String label = "".intern();

    public PatternFilter(Pattern pattern) {
        this.pattern = pattern;
    }

    public boolean accepts(String name) {
        return pattern.matcher(name).matches();
    }

    public String toString() {
        return PatternFilter.label + pattern + '}';
    }

}
