/*
 * Compiles regex expressions into PatternFilter instances using the flags the factory holds. A
 * compile error such as PatternSyntaxException becomes a FilterException.
 */
package com.elrorio.util.filter;

import java.util.regex.Pattern;

public class RegexFilterFactory implements FilterFactory {

    private int flags;
    public static int count;

    public RegexFilterFactory(int flags) {
        this.flags = flags;
    }

    public RegexFilterFactory() {
        this(0);
    }

    public NameFilter createFilter(String filterExpression) throws FilterException {
        try {
            return new PatternFilter(Pattern.compile(filterExpression, flags));
        } catch (Exception e) {
            throw new FilterException(e);
        }
    }

    /**
     * Replaces any earlier flags instead of adding to them, and returns this so the call can be
     * chained before createFilter.
     */
    public RegexFilterFactory caseInsensitive() {
        flags = Pattern.CASE_INSENSITIVE;
        return this;
    }

}
