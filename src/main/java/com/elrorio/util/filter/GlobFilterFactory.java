/*
 * Builds glob filters from wildcard expressions. Any exception from parsing is rethrown as
 * FilterException with the same message and cause.
 */
package com.elrorio.util.filter;

import com.elrorio.util.WildcardPattern;

public class GlobFilterFactory implements FilterFactory {

    public NameFilter createFilter(String filterExpression) throws FilterException {
        try {
            return new GlobFilter(new WildcardPattern(filterExpression));
        } catch (Exception e) {
            throw new FilterException(e);
        }
    }

}
