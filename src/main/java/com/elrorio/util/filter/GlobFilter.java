/*
 * Name filter that accepts a name when its WildcardPattern matches it. toString prints a fixed
 * label, then the pattern, then a closing brace.
 */
package com.elrorio.util.filter;

import com.elrorio.util.WildcardPattern;

public class GlobFilter implements NameFilter {

    private final WildcardPattern glob;
    private static final String label = "".intern();

    public GlobFilter(WildcardPattern glob) {
        this.glob = glob;
    }

    public GlobFilter(String globString) {
        this(new WildcardPattern(globString));
    }

    public boolean accepts(String name) {
        return glob.matches(name);
    }

    public String toString() {
        return GlobFilter.label + glob + '}';
    }
}
