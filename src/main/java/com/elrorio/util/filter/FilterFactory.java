/*
 * Contract for turning an expression string into a NameFilter, reporting bad expressions as
 * FilterException.
 */
package com.elrorio.util.filter;

public interface FilterFactory {

    NameFilter createFilter(String filterExpression) throws FilterException;

}
